/*
 * Adapts a parsed ExameMatrix to the CamposImportacao interface. The constructor flattens the
 * exam's fields into an ordered code-to-comment map and records the exam code, a version and the
 * parent exam and material codes, which the getters then return unchanged.
 */
package evtevex.laboratorio.util.parsers.matrix;

import evtevex.laboratorio.util.parsers.CamposImportacao;

import java.util.LinkedHashMap;

class CamposImportacaoMatrix implements CamposImportacao {

    /**
     * Insertion order is kept, so the "Nenhum" entry comes first and the fields follow in exam
     * order; a repeated code replaces the earlier comment but keeps its first position.
     */
    LinkedHashMap<java.lang.String, java.lang.String> linhas = new LinkedHashMap<String, String>();
    private String versao;
    private String codigoExame;
    private String codigoExamePai;
    private Integer codigoMaterialPai;

    public CamposImportacaoMatrix(ExameMatrix exame, String codigoExamePai, Integer codigoMaterialPai) {
        this.codigoExamePai = codigoExamePai;
        this.codigoMaterialPai = codigoMaterialPai;

        linhas.put("", "Nenhum");
        this.codigoExame = String.valueOf(exame.getCodigoExame());
        // versao is overwritten on every pass, so the last field's version wins; with no fields it
        // stays null.
        for (CampoMatrix campo : exame.getCampos()) {
            this.versao = campo.getVersao();
            linhas.put(campo.getCodigo(), campo.getComentario());
        }
    }

    @Override
    public Object getCamposImportacao() {
        return linhas;
    }

    @Override
    public String getCodigoExameLabExterno() {
        return codigoExame;
    }

    @Override
    public String getVersao() {
        return versao;
    }

    @Override
    public Object getCodigoExame() {
        return codigoExamePai;
    }

    @Override
    public Integer getMaterialPaiDesm() {
        return codigoMaterialPai;
    }
}
