/*
 * Holds exam and material codes and descriptions for one external lab, together with the tag names
 * used to read that lab's XML. Unlike the annotated VOs beside it, this class has no database
 * annotations and does not extend AbstractThreadVO. getExamesImportados delegates loading to a
 * service and flattens the returned map into a list. isXmlValido checks that the XML has a
 * non-blank codigo inside a non-blank saomarcos element.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.service.integracaolaboratorioexterno.ExameSaoMarcosService;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExameSaoMarcosVO {
    
    /**
     * These are the element names passed to StringUtil.getValor and related parsing. A lookup only
     * matches when the string here equals the tag in the XML exactly.
     */
    public static final String TAGLOTE = "lote";
    public static final String TAGCODIGO = "codigo";
    public static final String TAGCHAVE = "chave";
    public static final String TAGVALIDADECHAVE = "validadeChave";
    public static final String TAGSENHA = "senha";
    public static final String TAGENDERECOWEBSERVICE = "enderecoWebService";
    public static final String TAGENVIARLOTEWEBSERVICE = "enviarLoteWebService";
    public static final String TAGENVIOAUTOMATICO = "envioAutomatico";
    public static final String TAGSAOMARCOS = "saomarcos";
    public static final String TAGEXAME = "exame";
    public static final String TAGDESCRICAO = "descricao";
    public static final String TAGMATERIAL = "material";
    public static final String TAGDESCMATERIAL = "desc_material";
    public static final String TAGDADOSADICIONAIS = "dados_adicionais";
    /**
     * TAGDADOSADICIONAl and TAGDADOSADICIONAIS differ by one letter in their names and map to
     * different tags, dados_adicional and dados_adicionais. Pick the constant by the tag needed.
     */
    public static final String TAGDADOSADICIONAl = "dados_adicional";
    public static final String TAGDADO = "dado";
    public static final String TAGRESULTADO = "resultado";
    public static final String TAGRESULTADOS = "resultados";
    public static final String TAGOBSERVACAO = "observacao";
    public static final String TAGDATARESULTADO = "dataresultado";
    public static final String TAGCAMPO = "campo";
    public static final String TAGATRIBUTO = "atributo";
    /**
     * The value nome-parametro does not follow the constant's name. Code reading that element must
     * use this constant rather than a literal built from the name.
     */
    public static final String TAGDESCRICAOATRIBUTO = "nome-parametro";
    public static final String TAGLINHARESULTADO = "linharesultado";
    public static final String TAGMETODO = "metodo";
    public static final String TAGCONCLUSAO = "conclusao";
    public static final String TAGVALORREFERENCIA = "vlr_referencia";
    
    /**
     * These names are not prefixed with TAG but are plain string keys of the same kind.
     */
    public static final String TIPO_IMPRESSAO = "tipoImpressao";
    public static final String MODELO = "modelo";
    public static final String MODELO_GRAFICO = "modeloGrafico";
    public static final String MODELO_TERMICO = "modeloTermico";
    public static final String DOCUMENTO = "documento";
    public static final String CABECALHO = "cabecalho";
    public static final String ETIQUETA = "etiqueta";
    public static final String SUMARIO = "sumario";
    
    /**
     * Four int constants numbered 0 to 3 are kept apart from the string tags above despite sharing
     * the TAG prefix. Their values must stay distinct from one another.
     */
    public static final int TAGMNEMONICOEXAME = 0;
    public static final int TAGDESCRICAOEXAME = 1;
    public static final int TAGMNEMONICOMATERIAL = 2;
    public static final int TAGDESCRICAOMATERIAL = 3;
    
    /**
     * The Unicode escapes keep the accented characters correct whatever encoding the source file
     * is read with.
     */
    public static final String NOMELABORATORIO = "Laborat\u00f3rio S\u00e3o Marcos";
    
    /**
     * The instance fields are plain holders with no validation. The service fills them, and the
     * accessors below read and replace them.
     */
    private Integer filCodigo;
    private Integer laeCodigo;
    private String smaCodExame;
    private String smaCodMaterial;
    private String descricaoExame;
    private String smaDescricaoMaterial;
    private String smaxml;

    /**
     * @return the filCodigo
     */
    public Integer getFilCodigo() {
        return filCodigo;
    }

    /**
     * @param filCodigo the filCodigo to set
     */
    public void setFilCodigo(Integer filCodigo) {
        this.filCodigo = filCodigo;
    }

    /**
     * @return the laeCodigo
     */
    public Integer getLaeCodigo() {
        return laeCodigo;
    }

    /**
     * @param laeCodigo the laeCodigo to set
     */
    public void setLaeCodigo(Integer laeCodigo) {
        this.laeCodigo = laeCodigo;
    }

    /**
     * @return the smaCodExame
     */
    public String getSmaCodExame() {
        return smaCodExame;
    }

    /**
     * @param smaCodExame the smaCodExame to set
     */
    public void setSmaCodExame(String smaCodExame) {
        this.smaCodExame = smaCodExame;
    }

    /**
     * @return the smaCodMaterial
     */
    public String getSmaCodMaterial() {
        return smaCodMaterial;
    }

    /**
     * @param smaCodMaterial the smaCodMaterial to set
     */
    public void setSmaCodMaterial(String smaCodMaterial) {
        this.smaCodMaterial = smaCodMaterial;
    }

    /**
     * @return the descricaoExame
     */
    public String getDescricaoExame() {
        return descricaoExame;
    }

    /**
     * @param descricaoExame the descricaoExame to set
     */
    public void setDescricaoExame(String descricaoExame) {
        this.descricaoExame = descricaoExame;
    }

    /**
     * @return the smaDescricaoMaterial
     */
    public String getSmaDescricaoMaterial() {
        return smaDescricaoMaterial;
    }

    /**
     * @param smaDescricaoMaterial the smaDescricaoMaterial to set
     */
    public void setSmaDescricaoMaterial(String smaDescricaoMaterial) {
        this.smaDescricaoMaterial = smaDescricaoMaterial;
    }

    /**
     * @return the smaxml
     */
    public String getSmaxml() {
        return smaxml;
    }

    /**
     * @param smaxml the smaxml to set
     */
    public void setSmaxml(String smaxml) {
        this.smaxml = smaxml;
    }
    
    /**
     * Builds a fresh list from the service's map of exams. The map keys are discarded, and the
     * list order follows the map's key iteration order. Integer.valueOf parses codigoLabExterno,
     * so "12" passes 12 while "abc" or null throws NumberFormatException before any loading
     * starts. codigoFilial is passed on unparsed.
     */
    public static List<ExameSaoMarcosVO> getExamesImportados(String codigoLabExterno, String codigoFilial) throws NumberFormatException, SQLException{
        ExameSaoMarcosService serviceExameSaoMarcos = new ExameSaoMarcosService();
        // The service keys its results by String, so duplicate keys collapse into one entry before
        // this method sees them.
        Map<String, ExameSaoMarcosVO> listaExames = serviceExameSaoMarcos.loadExamesSaoMarcos(Integer.valueOf(codigoLabExterno), codigoFilial);
        List<ExameSaoMarcosVO> exames = new ArrayList<ExameSaoMarcosVO>();
        // Walking keySet and calling get copies each value once. A key mapped to null adds a null
        // element to the list.
        for(String keySet : listaExames.keySet()) {
            exames.add(listaExames.get(keySet));
        }
        return exames;
    }
    
    /**
     * Returns true only when both extractions yield text after trimming. For example, XML whose
     * codigo holds only spaces returns false, as does XML with codigo outside the saomarcos
     * element. The codigo lookup runs on the extracted saomarcos content, not on the whole
     * document.
     */
    public static boolean isXmlValido(String xml){
        String valorSaoMarcos = StringUtil.getValor(xml, TAGSAOMARCOS);
        // The null check comes first so that trim is never called on a missing value.
        if(valorSaoMarcos != null && valorSaoMarcos.trim().length() > 0){
            String valorExame = StringUtil.getValor(valorSaoMarcos, TAGCODIGO);
            if(valorExame != null && valorExame.trim().length() > 0){
                return true;
            }
        }
        return false;
    }
}
