/*
 * Builds the importable fields for one version of a Shift exam from the exam's stored XML text.
 * The constructor scans the "versao" blocks, and for each block whose codigoVersao equals the
 * requested one it reads every "campos" block. Each alias in those blocks gets its description
 * plus seven derived keys, and then three result entries are added for date, time and responsible
 * person. The getters expose the map, the requested version code, and the exam and material codes;
 * toString shows the version.
 */
package evtevex.laboratorio.util.parsers.shift;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.LinkedHashMap;

public class CamposImportacaoShift implements CamposImportacao {

    private String versao;
    private String codigoExame;
    private String codigoExamePai;
    private Integer codigoMaterialPai;
    LinkedHashMap<String, String> linhas = new LinkedHashMap<>();

    /**
     * Leaves the map empty and every code null.
     */
    public CamposImportacaoShift() {
    }

    public CamposImportacaoShift(String xmlShift, String codigoExamePai, String codigoExame, Integer codigoMaterialPai,
                                 String codigoVersao) {
        // When codigoExame is given, it becomes both the returned exam code and the external exam
        // code. Otherwise the parent code is returned here, and the external code is read from the
        // XML's "codigo" tag.
        this.codigoExamePai = !Funcoes.textoVazio(codigoExame) ? codigoExame : codigoExamePai;
        this.codigoMaterialPai = codigoMaterialPai;
        this.codigoExame = !Funcoes.textoVazio(codigoExame) ? codigoExame : StringUtil.getValor(xmlShift, "codigo");
        this.versao = codigoVersao;

        // The empty key is placed first as the "Nenhum" option, and the LinkedHashMap keeps it
        // there.
        linhas.put("", "Nenhum");
        String[] linhasVersao = StringUtil.getValores(xmlShift, "versao");
        for (String linha : linhasVersao) {
            String codVersao = StringUtil.getValor(linha, "codigoVersao");
            // equals is called on the requested code, so codigoVersao must not be null. For
            // example, a request for "2" uses only the blocks whose codigoVersao is "2".
            if (codigoVersao.equals(codVersao)) {
                String[] linhasCampos = StringUtil.getValores(linha, "campos");
                for (String linhaCamp : linhasCampos) {
                    String exame = StringUtil.getValor(linhaCamp, "apelido");
                    linhas.put(exame, StringUtil.getValor(linhaCamp, "desc_apelido"));
                    // For the alias "GLI", this adds "unidadeMedida_GLI" labelled "Unidade de
                    // medida GLI", and the six lines below follow the same pattern with their own
                    // prefixes.
                    linhas.put("unidadeMedida_" + exame, "Unidade de medida " + exame);
                    linhas.put("valorReferencia_" + exame, "Valor de referência " + exame);
                    linhas.put("metodologia_" + exame, "Metodologia " + exame);
                    linhas.put("culturaPositiva_" + exame, "Cultura positiva " + exame);
                    linhas.put("tsaRealizado_" + exame, "TSA realizado " + exame);
                    linhas.put("notaLaudo_" + exame, "Nota laudo " + exame);
                    linhas.put("arquivoBase64_" + exame, "Arquivo em base64 " + exame);
                }
                // "resultado" is read from the whole XML rather than from the version block, so
                // every version gets the same three entries. If several blocks match, these keys
                // are simply written again.
                String resultado = StringUtil.getValor(xmlShift, "resultado");
                linhas.put(StringUtil.getValor(resultado, "data"), StringUtil.getValor(resultado, "desc_data"));
                linhas.put(StringUtil.getValor(resultado, "hora"), StringUtil.getValor(resultado, "desc_hora"));
                linhas.put(StringUtil.getValor(resultado, "responsavel"), StringUtil.getValor(resultado, "desc_responsavel"));
            }
        }

    }

    @Override
    public String getVersao() {
        return versao;
    }

    @Override
    public String getCodigoExameLabExterno() {
        return codigoExame;
    }

    @Override
    public Object getCamposImportacao() {
        return linhas;
    }

    @Override
    public Object getCodigoExame() {
        return this.codigoExamePai;
    }

    @Override
    public Integer getMaterialPaiDesm() {
        return codigoMaterialPai;
    }

    @Override
    public String toString(){
        return getVersao();
    }
}
