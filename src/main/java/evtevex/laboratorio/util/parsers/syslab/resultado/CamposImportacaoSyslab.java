/*
 * Turns a Syslab form XML into an ordered map of field codes to labels for result import. The
 * constructor reads the form version and each campo's nome/descricao pair, putting a blank
 * "Nenhum" entry first and the Unidade and reference-value entries last. The getters hand back
 * that map and the codes given at construction.
 */
package evtevex.laboratorio.util.parsers.syslab.resultado;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.StringUtil;

import java.util.LinkedHashMap;

class CamposImportacaoSyslab implements CamposImportacao {

    /**
     * Insertion order is kept, so the blank entry stays first, then fields in XML order.
     * Re-putting an existing key (e.g. a campo named Unidade) changes its label but not its
     * position.
     */
    LinkedHashMap<String, String> linhas = new LinkedHashMap<String,String>();
    private String versao;
    private String codigoExame;
    private String codigoExamePai;
    private Integer codigoMaterialPai;

    public CamposImportacaoSyslab(String xml, String xmlExameLabApoio, String codigoLabExterno, String codigoExameLabApoio, String codigoExamePai, Integer codigoMaterialPai) {
        this.codigoExamePai = codigoExamePai;
        this.codigoMaterialPai = codigoMaterialPai;
        codigoExame = codigoExameLabApoio;
        versao = StringUtil.getValor(xml, "codFormulario");
        linhas.put("", "Nenhum");
        for (String campo : StringUtil.getValores(xml, "campo")) {
            linhas.put(StringUtil.getValor(campo, "nome"), StringUtil.getValor(campo, "descricao"));
        }
        linhas.put("Unidade", "Unidade");
        linhas.put("TxtReferencia", "Valor de referência");
    }

    @Deprecated
    private void carregaTemposLinhas(String linha, String descricao, String xml){
    }

    /**
     * Returns the live map held by this object, so changes made by a caller are seen here.
     */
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

    /**
     * Gives the parent exam code, not codigoExame, which is served by getCodigoExameLabExterno.
     */
    @Override
    public Object getCodigoExame() {
        return codigoExamePai;
    }

    @Override
    public Integer getMaterialPaiDesm() {
        return codigoMaterialPai;
    }
}
