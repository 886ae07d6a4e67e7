/*
 * Builds, for one format code, an insertion-ordered map from keys to texts taken from an exam XML
 * and exposes it through the CamposImportacao getters. The constructor first stores the general
 * exam tags, then only the formato block whose codigoFormato equals the given version adds its
 * name and, per campo, three entries keyed by the field id. The no-argument constructor leaves the
 * map empty and every other field null.
 */
package evtevex.laboratorio.util.parsers.mercolabws.resultado;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.StringUtil;

import java.util.LinkedHashMap;

/**
 * Guarda os pares campo/valor extraídos do XML do exame para uma versão
 * (código de formato) específica.
 */
public class CamposImportacaoMercolab implements CamposImportacao {

    /**
     * Keys for the general exam data; each also matches the XML tag it is read from.
     */
    public static final String LINHA_CODIGO_EXAME = "codigoExame";
    public static final String LINHA_DESCRICAO_EXAME = "descricaoExame";
    public static final String LINHA_DESCRICAO_MATERIAL = "descricaoMaterial";
    public static final String LINHA_METODO = "metodo";
    public static final String LINHA_NOTA = "nota";

    /**
     * Keys for format-level data; codigoFormato holds the requested version, the others are filled
     * from the matching formato block.
     */
    public static final String LINHA_COD_FORMATO = "codigoFormato";
    public static final String LINHA_ID_CAMPO = "idCampo";
    public static final String LINHA_NOME_CAMPO = "nomeCampo";
    public static final String LINHA_NOME_FORMATO = "nomeFormato";
    public static final String LINHA_UN_MEDIDA = "unidadeMedida";
    public static final String LINHA_VALOR_REF = "valorReferencia";

    /**
     * LinkedHashMap para manter a ordem de entrada dos campos na hash
     */
    LinkedHashMap<String, String> linhas = new LinkedHashMap<String, String>();

    private String versao;

    private String codigoExame;

    private String codigoExamePai;

    private Integer codigoMaterialPai;

    public CamposImportacaoMercolab() {}

    /**
     * 
     * @param xml
     * @param codigoLabExterno
     * @param codigoExameLabApoio
     * @param codigoExamePai
     * @param versao
     *            código do formato cujos campos são carregados
     * @param codigoMaterialPai
     */
    public CamposImportacaoMercolab(String xml, String codigoLabExterno, String codigoExameLabApoio, String codigoExamePai,
            String versao, Integer codigoMaterialPai) {

        this.codigoExamePai = codigoExamePai;
        this.codigoExame = codigoExameLabApoio;
        this.versao = versao;
        this.codigoMaterialPai = codigoMaterialPai;

        // dados gerais do exame, obtidos do xml
        linhas.put("", "Nenhum");
        linhas.put(LINHA_CODIGO_EXAME, StringUtil.getValor(xml, "codigoExame"));
        linhas.put(LINHA_DESCRICAO_EXAME, StringUtil.getValor(xml, "descricaoExame"));
        linhas.put(LINHA_DESCRICAO_MATERIAL, StringUtil.getValor(xml, "descricaoMaterial"));
        linhas.put(LINHA_METODO, StringUtil.getValor(xml, "metodo"));
        linhas.put(LINHA_NOTA, StringUtil.getValor(xml, "nota"));

        // add cod formato
        linhas.put(LINHA_COD_FORMATO, versao);

        // adiciona os campos do formato correspondente à versão
        String[] formatos = StringUtil.getValores(xml, "formato");
        for (String formato : formatos) {
            String codFormatoXML = StringUtil.getValor(formato, LINHA_COD_FORMATO);
            
            // versao must not be null, as equals is called on it; formatos with another code are
            // skipped, and if several share the code, later ones overwrite earlier keys while
            // LinkedHashMap keeps each key at its first position.
            if (versao.equals(codFormatoXML)) {

                // nome do formato
                linhas.put(LINHA_NOME_FORMATO, StringUtil.getValor(formato, "nomeFormato"));

                // campos especificos do formato
                String[] campos = StringUtil.getValores(formato, "campo");
                for (String campo : campos) {
                    String idCampo = StringUtil.getValor(campo, LINHA_ID_CAMPO);
                    
                    // For a campo with idCampo "X1" this yields "X1" -> nomeCampo,
                    // "unidadeMedida_X1" -> unit and "valorReferencia_X1" -> reference value; an
                    // id equal to a general key such as "metodo" overwrites that entry.
                    linhas.put(StringUtil.getValor(campo, LINHA_ID_CAMPO),
                               StringUtil.getValor(campo, LINHA_NOME_CAMPO));
                    
                    linhas.put(LINHA_UN_MEDIDA + "_" + idCampo,  StringUtil.getValor(campo, LINHA_UN_MEDIDA));
                    linhas.put(LINHA_VALOR_REF + "_" + idCampo,  StringUtil.getValor(campo, LINHA_VALOR_REF));
                }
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

    /**
     * Returns the parent exam code, while getCodigoExameLabExterno returns the code passed in as
     * codigoExameLabApoio.
     */
    @Override
    public Object getCodigoExame() {
        return codigoExamePai;
    }

    @Override
    public Integer getMaterialPaiDesm() {
        return codigoMaterialPai;
    }

    /**
     * Returns the format code, which is null for an instance built with the no-argument
     * constructor.
     */
    @Override
    public String toString() {
        return getVersao();
    }

}
