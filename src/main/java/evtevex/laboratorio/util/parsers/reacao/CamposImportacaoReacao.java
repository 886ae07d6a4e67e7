/*
 * Exposes the fields of one parsed Reação exam as an ordered code-to-comment map for import
 * mapping, together with the parent exam code and parent material passed in by the caller.
 */
package evtevex.laboratorio.util.parsers.reacao;

import evtevex.laboratorio.util.parsers.CamposImportacao;

import java.util.LinkedHashMap;

class CamposImportacaoReacao implements CamposImportacao {

    LinkedHashMap<String, String> linhas = new LinkedHashMap<String, String>();
    String codigoExamePai;
    private Integer codigoMaterialPai;

    public CamposImportacaoReacao(ExameReacao exame, String codigoExamePai, Integer codigoMaterialPai) {
        this.codigoExamePai = codigoExamePai;
        this.codigoMaterialPai = codigoMaterialPai;
        // Inserted first so the blank "Nenhum" choice stays at the head of the insertion-ordered
        // map; a repeated field code later replaces its comment but keeps its first position.
        linhas.put("", "Nenhum");
        for (CampoReacao campo : exame.getCampos()) {
            linhas.put(campo.getCodigo(), campo.getComentario());
        }
    }

    @Override
    public Object getCamposImportacao() {
        return linhas;
    }

    @Override
    public String getCodigoExameLabExterno() {
        return null;
    }

    @Override
    public String getVersao() {
        return null;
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
