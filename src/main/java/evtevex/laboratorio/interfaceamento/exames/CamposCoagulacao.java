/*
 * Maps coagulation result keys to display labels. getValue walks the constants in declaration
 * order and compares each key ignoring case. It returns the first matching label, or the fixed
 * text Campo não configurado. when nothing matches, including when the key is null.
 */
package evtevex.laboratorio.interfaceamento.exames;

public enum CamposCoagulacao {

    TIME("time", "Time"),
    RADIO("ratio", "Ratio"),
    INR("inr", "INR"),
    ACTIVITY("acl_activity", "Activity"),
    CONCENTRATION("concentration", "Concentration"),
    ATIVIDADE_CONCENTRACAO("ativiade_concentracao", "Percentagem da atividade/concentração"),
    DFBG("dFbg", "Fribrinogênio Derivado");
    private String key;
    private String Descricao;

    CamposCoagulacao(String key, String Descricao) {

        this.key = key;
        this.Descricao = Descricao;
    }

    public static String getValue(String key) {
        for (CamposCoagulacao c : CamposCoagulacao.values()) {
            // The lookup uses the key text, not the constant name: getValue("RATIO") returns
            // Ratio, and getValue("RADIO") finds nothing.
            if (c.key.equalsIgnoreCase(key)) {
                return c.Descricao;
            }
        }
        return "Campo não configurado.";
    }
}
