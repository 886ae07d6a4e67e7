/*
 * Maps the analyzer's result keys to field descriptions; getValue matches ignoring case, so "cl"
 * yields "CL", and returns "Campo não configurado." for any unknown key.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus3;

public enum CamposHumalytePlus3 {

    ELETROLITOS_POTASSIO("K", "K"),
    ELETROLITOS_SODIO("Na", "Na"),
    ELETROLITOS_CLORETO("CL", "CL"),
    ELETROLITOS_CALCIO("CA", "CA"),
    ELETROLITOS_PH("pH", "pH");

    private String key;
    private String descricao;

    private CamposHumalytePlus3(String key, String descricao) {
        this.key = key;
        this.descricao = descricao;
    }

    public static String getValue(String key) {
        for (CamposHumalytePlus3 c : CamposHumalytePlus3.values()) {
            if (c.key.equalsIgnoreCase(key)) {
                return c.descricao;
            }
        }
        return "Campo não configurado.";
    }
}
