/*
 * Builds the choices for mapping an exam's fields: an ordered map from key to label. It starts
 * with four fixed entries (the empty key for none, then result, comment and method) and adds one
 * entry for every field of the given ExameRede. The map is exposed through the CamposImportacao
 * interface along with the parent exam code and material.
 */
package evtevex.laboratorio.util.parsers.rede;

import evtevex.laboratorio.util.parsers.CamposImportacao;

import java.util.LinkedHashMap;

class CamposImportacaoRede implements CamposImportacao {

    /**
     * LinkedHashMap keeps insertion order, so the fixed entries are listed first. A field whose
     * code repeats an earlier key replaces that label but keeps the earlier position.
     */
    LinkedHashMap<String, String> linhas;
    private String codigoExame;
    private String codigoExamePai;
    private Integer codigoMaterialPai;

    public CamposImportacaoRede(ExameRede exame, String codigoExamePai, Integer codigoMaterialPai) {
        linhas = new LinkedHashMap<String, String>();

        this.codigoExamePai = codigoExamePai;
        this.codigoMaterialPai = codigoMaterialPai;

        linhas.put("", "Nenhum");
        linhas.put(CampoRede.TAG_RESULTADO, "Valor do Resultado do Exame");
        linhas.put(CampoRede.TAG_COMETARIO, "Comentário geral do exame");
        linhas.put(CampoRede.TAG_METODO, "Método utilizado na realização do exame");

        for (CampoRede campo : exame.getCampos()) {
            linhas.put(campo.getCodigo(), campo.getComentario());
        }
    }

    public Object getCamposImportacao() {
        return linhas;
    }

    public String getCodigoExameLabExterno() {
        return codigoExame;
    }

    public String getVersao() {
        return null;
    }

    public Object getCodigoExame() {
        return codigoExamePai;
    }

    public Integer getMaterialPaiDesm() {
        return codigoMaterialPai;
    }
}
