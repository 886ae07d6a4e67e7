/*
 * Turns one format fragment of an exam's XML into an ordered map of importable result fields,
 * where each key is a field kind joined to an item number and each value is that item's text. The
 * second constructor fills the map in a fixed order: a placeholder entry first, then four entries
 * per field element, then the two observation entries. The getters hand back the map together with
 * the codes, version and material passed in. The no-argument constructor leaves the map and every
 * other field empty or null.
 */
package evtevex.laboratorio.util.parsers.indlab.resultado;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.StringUtil;

import java.util.LinkedHashMap;

public class CamposImportacaoIndlab implements CamposImportacao {

    /**
     * Insertion order is kept, so the dialog that lists these keys shows them in the order in
     * which they were added.
     */
    LinkedHashMap<String, String> linhas = new LinkedHashMap<String, String>();

    private String versao;

    private String codigoExame;

    private String codigoExamePai;

    private Integer codigoMaterialPai;

    public CamposImportacaoIndlab() {

    }

    /**
     * Example: a field whose itemNumero is "3" adds the keys itemNome_3, unidadeMedida_3,
     * valorReferencia_3 and metodologia_3.
     */
    public CamposImportacaoIndlab(String xml, String codigoLabExterno, String codigoExameLabApoio, String codigoExamePai,
                                  String versao, Integer codigoMaterialPai) {
        this.codigoExamePai = codigoExamePai;
        this.codigoExame = codigoExameLabApoio;
        this.versao = versao;
        this.codigoMaterialPai = codigoMaterialPai;
        // The empty key comes first, so a user can choose "Nenhum" as the first row, meaning no
        // field.
        linhas.put("", "Nenhum");
        String[] campos = StringUtil.getValores(xml, "campo");
        for (String campo : campos) {
            String itemNumero = StringUtil.getValor(campo, "itemNumero");
            // If two fields share an itemNumero, the later values replace the earlier ones but
            // keep their first position in the map.
            linhas.put("itemNome_" + itemNumero, StringUtil.getValor(campo, "itemNome"));
            linhas.put("unidadeMedida_" + itemNumero, StringUtil.getValor(campo, "unidadeMedida"));
            linhas.put("valorReferencia_" + itemNumero, StringUtil.getValor(campo, "valorReferencia"));
            linhas.put("metodologia_" + itemNumero, StringUtil.getValor(campo, "metodologia"));
        }
        linhas.put("observacoesFixas", StringUtil.getValor(xml, "observacoesFixas"));
        linhas.put("observacoesVariaveis", StringUtil.getValor(xml, "observacoesVariaveis"));
    }

    @Deprecated
    private void carregaTemposLinhas(String linha, String descricao, String xml) {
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

    @Override
    public String toString() {
        return getVersao();
    }
}
