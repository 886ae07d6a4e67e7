/*
 * Models one external lab exam, identified by an exam code plus a material code, and converts it
 * between several XML shapes and database rows. Instances can come from source exam XML with
 * MNEXA, MNMAT and MATREAL tags, from this class's own ehp XML, from rows of the examespardini
 * table, or from explicit values. Each XML path fills the codes and then builds the xmlDetalhes
 * buffer: description, admissible origin, sample group, real materials with their preservatives,
 * and complementary information items. getXMLExame writes the ehp document that carregarXMLExame
 * reads back, and equality uses only the exam and material codes.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.service.cadastro.exame.LabExternoService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("all")
public class ExameHPardini {

    // TAGS
    public static final String TAG_EHP = "ehp";
    /**
     * These flags and the selection tags below are written by getXMLExame inside ehp, after the
     * exame element, and carregarXMLExame reads them back from the ehp content.
     */
    public static final String TAG_UTILIZAR_MAT_REQUISICAO = "utilizar-mat-requisicao";
    public static final String TAG_MATERIAL_ESPEC_CONFIGURACAO = "material-espec-configuracao";

    public static final String TAG_MATERIAL_SELECIONADO = "material-selecionado";
    public static final String TAG_CONSERVANTE_SELECIONADO = "conservante-selecionado";
    public static final String TAG_CONDICAO_SELECIONADA = "condicao-selecionada";
    public static final String TAG_NUMERO_AMOSTRA = "numero-amostra";

    /**
     * Tags written inside the exame element and the detalhes block; desc-mat-real, mat-real and
     * conservante are written only by carregarDetalhesMaterialReal into the detalhes block.
     */
    public static final String TAG_EXAME = "exame";
    public static final String TAG_DESCRICAO_EXAME = "descricao-exame";
    public static final String TAG_CODIGO_EXAME = "codigo-exame";
    public static final String TAG_CODIGO_MATERIAL = "codigo-material";
    public static final String TAG_INFO_COMPLEMENTAR = "info-complementar";
    public static final String TAG_CONSERVANTE = "conservante";
    public static final String TAG_DESCRICAO_MATERIAL_REAL = "desc-mat-real";
    public static final String TAG_MATERIAL_REAL = "mat-real";
    public static final String TAG_ORIGEM_ADMISSIVEL = "ori-admissivel";
    public static final String TAG_DETALHES = "detalhes";
    public static final String TAG_SUPEREXAME = "SuperExame";
    public static final String TAG_GRUPO_AMOSTRA = "grupo-amostra";
    public static final String TAG_FORMATO_PDF = "formato_pdf";
    /**
     * AMOSTRA and GRUPO are tags of the source exam XML, read by the (xmlExame, solucao)
     * constructor rather than written by this class.
     */
    public static final String TAG_AMOSTRA = "AMOSTRA";
    private static final String TAG_GRUPO = "GRUPO";

    /**
     * Set only by the (xmlExame, solucao) constructor, from whether the source XML has a non-empty
     * AMOSTRA value; when true, getXMLExame also writes grupo-amostra directly in the exame
     * element.
     */
    private boolean contemTagAmostra = false;

    // INFOMAÇÕES COMPLEMENTARES
    public static final String PESO = "Peso";
    public static final String ALTURA = "Altura";
    public static final String VOLUME_DIURESE = "VolumeDiurese";
    public static final String TEMPO_DIURESE = "TempoDiurese";
    public static final String PESO_AMOSTRA = "PesoAmostra";
    public static final String TEMPO_AMOSTRA = "TempoAmostra";
    public static final String LINFOCITOS_ABSOLUTO = "LinfocitosAbsoluto";
    public static final String INFO_COMP = "infoComp";
    public static final String HEMATOCRITO = "Hematocrito";
    public static final String GLICEMIA = "Glicemia";
    public static final String SEMANA_GESTACAO = "SemanaGestacao";
    public static final String SEXO_COLHEDOR = "SexoColhedor";
    public static final String DATA_SINTOMA = "DataSintoma";
    public static final String MUNICIPIO_RESIDENCIA = "MunicipioResidencia";
    public static final String APRESENTOU_SINTOMA = "Sintoma";
    /**
     * formato_pdf is stored as SIM or NAO, and carregarXMLExame sets formatoPDF only when the
     * stored text equals SIM exactly.
     */
    private static final String SIM = "SIM";
    private static final String NAO = "NAO";
    /**
     * The pattern accepts what the format produces for 2 to 7: String.format(TEMPO_N_AMOSTRA, 3)
     * gives Tempo3aAmostra, which matches, while 8 gives Tempo8aAmostra, which does not.
     */
    public static final String TEMPO_N_AMOSTRA_REGEX = "Tempo[2-7]aAmostra";
    public static final String TEMPO_N_AMOSTRA = "Tempo%daAmostra";

    /**
     * Local exam, material and lab codes; the ResultSet constructor fills all three, while
     * getExamesImportados and setCodLabExterno fill only the lab code.
     */
    public String codExaEvtevex = "";
    public String codMatEvtevex = "";
    public String codLabExterno = "";

    /**
     * User selection state; getXMLExame serializes all of it except isSelecionado, so
     * isSelecionado does not survive an XML round trip.
     */
    private boolean isSelecionado = false;
    private boolean utilizarMatRequisicao;
    private boolean materialEspecConfig;
    private String materialSelecionado = "";
    private String conservanteSelecionado = "";
    private boolean condicaoSelecionada;
    private String numeroAmostra = "";

    /**
     * Exam and material mnemonics; equals and hashCode call methods on both, so a null here makes
     * them throw.
     */
    private String mncMaterial = "";
    private String mncExame = "";
    private String descExame;
    /**
     * Detalhes content without its wrapper tag; getXMLDetalhes and getXMLExame add the detalhes
     * wrapper when writing it out.
     */
    private XMLStringBuilder xmlDetalhes = new XMLStringBuilder();
    /**
     * Stays null until setSuperExame is called; getSuperExame reads it.
     */
    private XMLStringBuilder superExame;
    private List<MatRealHPardini> matReais;
    private List<String> infoComp;

    private String grupoAmostra = null;
    private String xmlAmostra = "";
    /**
     * Set from the (xmlExame, solucao) constructor; when true, carregaInfoAdicionalSolucao may add
     * default info items.
     */
    private boolean solucao = false;
    private boolean formatoPDF;

    private LabExternoService labExternoService = new LabExternoService();

    /**
     * Used by novaInstancia and getExamesImportados, which fill the fields right after
     * construction.
     */
    private ExameHPardini() {
    }

    /**
     * Builds an exam from explicit values. The exam and material codes, exam description and
     * sample group are stored, and materialDiversos becomes utilizarMatRequisicao. A single real
     * material is built from codMat and descMat. Neither xmlDetalhes nor infoComp is filled here.
     */
    public ExameHPardini(String descMatLab, String codExmLab, String descExmLab, String codExm, String codMat,
                         String descMat, String descExm, String codigoFormato, boolean altura, boolean hematocrito,
                         boolean linfocitosAbsoluto, boolean glicemia, boolean peso, boolean pesoAmostra, boolean tempoAmostra,
                         boolean tempoDiurese, boolean volumeDiurese, String grupo, String regiao, String conservante,
                         String condicao, boolean grafico, boolean imagem, boolean curva,
                         boolean materialDiversos) {
        this.mncExame = codExm;
        this.mncMaterial = codMat;
        this.descExame = descExm;
        this.grupoAmostra = grupo;
        this.utilizarMatRequisicao = materialDiversos;
        // The preservative list gets one entry when conservante has text, as judged by
        // Funcoes.textoVazio, and stays empty otherwise.
        ArrayList<String> conservantes = new ArrayList<String>();
        if (!Funcoes.textoVazio(conservante)) {
            conservantes.add(conservante);
        }
        this.matReais = new ArrayList<MatRealHPardini>();
        this.matReais.add(new MatRealHPardini(codMat, descMat, conservantes));
    }

    /**
     * Rebuilds an instance from the ehp XML that getXMLExame produces; xml is checked with
     * Funcoes.validarNaoNull before it is parsed.
     */
    public static ExameHPardini novaInstancia(String xml) {

        Funcoes.validarNaoNull(xml, "xml");
        ExameHPardini exa = new ExameHPardini();
        exa.carregarXMLExame(xml);

        return exa;
    }

    /**
     * Builds an exam from source exam XML. MNEXA, MNMAT and DESCEXA give the codes and
     * description, and the AMOSTRA block gives the sample group. MATREAL or MATERIAL entries
     * become real materials, and INFOCOMP entries become the info list. The detalhes buffer is
     * then assembled from these values.
     */
    public ExameHPardini(String xmlExame, boolean solucao) {
        this.contemTagAmostra = !Funcoes.textoVazio(StringUtil.getValor(xmlExame, TAG_AMOSTRA));
        this.solucao = solucao;
        Funcoes.validarNaoNull(xmlExame, "xmlExame");
        this.mncMaterial = StringUtil.getValor(xmlExame, "MNMAT");
        this.mncExame = StringUtil.getValor(xmlExame, "MNEXA");
        this.descExame = StringUtil.getValor(xmlExame, "DESCEXA");
        if (this.contemTagAmostra) {
            this.xmlAmostra = StringUtil.getValor(xmlExame, TAG_AMOSTRA);
            this.grupoAmostra = StringUtil.getValor(xmlAmostra, TAG_GRUPO);
        }
        this.matReais = new ArrayList<MatRealHPardini>();
        // Sem a tag MATREAL, os materiais vêm da tag MATERIAL
        String[] matReal = StringUtil.getValores(xmlExame, "MATREAL");
        if (matReal == null || matReal.length == 0) {
            matReal = StringUtil.getValores(xmlExame, "MATERIAL");
        }
        for (String material : matReal) {
            this.matReais.add(new MatRealHPardini(material, false));
        }
        // This list is what carregaInfoAdicionalSolucao checks for emptiness and may extend, and
        // what the else branch below writes.
        this.infoComp = StringUtil.getListValores(xmlExame, "INFOCOMP");
        try {
            // The detalhes buffer is written in a fixed order: description, admissible origin,
            // optional sample group, real materials, then complementary info items.
            this.xmlDetalhes.escrever(TAG_DESCRICAO_EXAME, StringUtil.getValor(xmlExame, "DESCEXA"));
            this.xmlDetalhes.escrever(TAG_ORIGEM_ADMISSIVEL,
                    StringUtil.getValor(xmlExame, "ORIGEMADMISSIVEL"));
            if (this.contemTagAmostra) {
                this.xmlDetalhes.escrever(TAG_GRUPO_AMOSTRA, this.grupoAmostra);
            }
            // carregaInfoAdicionalSolucao has to run before the info items are written, so any
            // defaults it adds to infoComp reach the else branch below.
            this.carregarDetalhesMaterialReal();
            this.carregaInfoAdicionalSolucao();
            String[] infoAdicionais = StringUtil.getValores(xmlExame, "INFOCOMP");
            // && binds tighter than ||, so this reads as (INFOCOMP present) or (not solucao). For
            // example, with solucao true and no INFOCOMP tags, the else branch writes infoComp,
            // which may then hold the defaults added by carregaInfoAdicionalSolucao.
            if (infoAdicionais != null && infoAdicionais.length != 0 || !this.solucao) {
                for (String info : infoAdicionais) {
                    this.xmlDetalhes.escrever(TAG_INFO_COMPLEMENTAR, info);
                }
            } else {
                for (String info : this.infoComp) {
                    this.xmlDetalhes.escrever(TAG_INFO_COMPLEMENTAR, info);
                }
            }
        } catch (XMLStringBuilderException e) {
            // A builder failure is only logged; the object keeps whatever fields and detalhes were
            // set before the failure.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "ExameHPardini: 96");
        }
    }

    /**
     * Reads the current row: local exam, material and lab codes come from their columns, and
     * everything else comes from the ehp XML stored in ele_xmllabexterno.
     */
    ExameHPardini(ResultSet res) throws SQLException {
        Funcoes.validarNaoNull(res, "res");
        this.codExaEvtevex = res.getString("exa_codigo");
        this.codMatEvtevex = res.getString("mco_codigo");
        this.codLabExterno = res.getString("lae_codigo");

        this.carregarXMLExame(res.getString("ele_xmllabexterno"));
    }

    public void setMncMaterial(String mncMaterial) {
        this.mncMaterial = mncMaterial;
    }

    public void setMncExame(String mncExame) {
        this.mncExame = mncExame;
    }

    public void setDescExame(String descExame) {
        this.descExame = descExame;
    }

    /**
     * Serializes the instance as ehp holding an exame element (codes, description, optional sample
     * group, detalhes), followed by the selection flags and formato_pdf; carregarXMLExame parses
     * this same layout. On a builder error the message is logged and whatever was written so far
     * is returned.
     */
    public String getXMLExame() {
        // escrever xml do exame.
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir(TAG_EHP);
            xml.abrir(TAG_EXAME);
            xml.escrever(TAG_CODIGO_EXAME, this.mncExame);
            xml.escrever(TAG_CODIGO_MATERIAL, this.mncMaterial);
            xml.escrever(TAG_DESCRICAO_EXAME, this.descExame);
            if (this.contemTagAmostra) {
                xml.escrever(TAG_GRUPO_AMOSTRA, this.grupoAmostra);
            }
            xml.escrever(TAG_DETALHES, this.xmlDetalhes);
            xml.fechar(TAG_EXAME);
            xml.escrever(TAG_UTILIZAR_MAT_REQUISICAO, String.valueOf(utilizarMatRequisicao));
            xml.escrever(TAG_CONDICAO_SELECIONADA, String.valueOf(condicaoSelecionada));
            xml.escrever(TAG_NUMERO_AMOSTRA, numeroAmostra);
            xml.escrever(TAG_MATERIAL_ESPEC_CONFIGURACAO, String.valueOf(materialEspecConfig));
            xml.escrever(TAG_MATERIAL_SELECIONADO, materialSelecionado);
            xml.escrever(TAG_CONSERVANTE_SELECIONADO, conservanteSelecionado);
            xml.escrever(TAG_FORMATO_PDF, formatoPDF ? SIM : NAO);
            xml.fechar(TAG_EHP);
        } catch (XMLStringBuilderException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "ExameHPardini: 153");
        }
        return xml.getXML();
    }

    /**
     * Returns true only when the text has a non-blank ehp value that itself contains a non-blank
     * exame value; whitespace-only content counts as missing.
     */
    public static boolean isXmlValido(String xml) {
        String valorEhp = StringUtil.getValor(xml, TAG_EHP);

        if (valorEhp != null && valorEhp.trim().length() > 0) {
            String valorExame = StringUtil.getValor(valorEhp, TAG_EXAME);

            if (valorExame != null && valorExame.trim().length() > 0) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Compares the codigo-exame and codigo-material values found in xml with this instance's
     * codes; both must match exactly, including case.
     */
    public boolean mesmoExame(String xml) {
        return StringUtil.getValor(xml, TAG_CODIGO_EXAME).equals(mncExame)
                && StringUtil.getValor(xml, TAG_CODIGO_MATERIAL).equals(mncMaterial);
    }

    /**
     * Collects one exam per row into a HashSet, so rows with the same exam and material codes
     * collapse into one element through equals and hashCode.
     */
    public static Set<ExameHPardini> getExames(ResultSet res) throws SQLException {
        Funcoes.validarNaoNull(res, "res");
        Set<ExameHPardini> list = new HashSet<ExameHPardini>();
        // first() moves to the first row and returns false for an empty result, so the do-while
        // handles that row before calling next(); JDBC throws SQLException from first() on a
        // forward-only result set.
        if (res.first()) {
            do {
                list.add(new ExameHPardini(res));
            } while (res.next());
        }

        return list;
    }

    /**
     * Loads the exams imported for the given lab at the default branch, ordered by description,
     * building each from its code columns plus the detalhes in ehp_xml. The list is empty when
     * there is no statement or the code is null or not an integer; if the query fails, it holds
     * only the rows read before the failure.
     */
    public static List<ExameHPardini> getExamesImportados(String codigoLabExterno) {
        List<ExameHPardini> exames = new ArrayList<ExameHPardini>();
        Statement st = Conexao.getStatement();
        StringBuilder bui = new StringBuilder();
        // O código do laboratório entra direto no SQL, então só aceita números
        if (st != null && codigoLabExterno != null && codigoLabExterno.matches("-?\\d+")) {
            try {
                bui.append("select * \n");
                bui.append("from examespardini \n");
                bui.append("where fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                bui.append("      lae_codigo = ").append(codigoLabExterno).append(" \n");
                bui.append("order by ehp_descricaoexame");
                ResultSet res = Conexao.executeQuery(st, bui.toString());

                while (res.next()) {
                    ExameHPardini exa = new ExameHPardini();
                    exa.mncExame = res.getString("ehp_codexame");
                    exa.mncMaterial = res.getString("ehp_codmaterial");
                    exa.descExame = res.getString("ehp_descricaoexame");
                    exa.codLabExterno = codigoLabExterno;
                    // Only the detalhes part of ehp_xml is parsed here, so selection flags stored
                    // there are not loaded and keep their defaults.
                    exa.carregarXMLDetalhes(res.getString("ehp_xml"));
                    exames.add(exa);
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + bui.toString(),
                        e.getStackTrace(), "ExameHPardini: 156");
            } finally {
                try {
                    st.close();
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                            "ExameHPardini: 156");
                }
            }
        }
        return exames;
    }

    public String getMnemonicoMaterial() {
        return this.mncMaterial;
    }

    public String getMnemonicoExame() {
        return this.mncExame;
    }

    public String getDescricaoExame() {
        return this.descExame;
    }

    /**
     * Returns the detalhes buffer wrapped in its detalhes tag, the form that setXMLDetalhes and
     * carregarXMLDetalhes unwrap.
     */
    public String getXMLDetalhes() {
        XMLStringBuilder temp = new XMLStringBuilder();
        temp.escrever(TAG_DETALHES, this.xmlDetalhes);

        return temp.getXML();
    }

    public List<MatRealHPardini> getMateriaisReais() {
        return this.matReais;
    }

    /**
     * Exact-match lookup that needs infoComp to have been loaded by one of the XML or row loaders.
     */
    public boolean contemInfoComp(String valor) {
        return this.infoComp.contains(valor);
    }

    public List<String> getInformacoesComplementares() {
        return infoComp;
    }

    /**
     * Two exams are equal when both exam and material codes match, regardless of descriptions,
     * details or selection state.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ExameHPardini) {
            ExameHPardini ep = (ExameHPardini) o;
            return this.mncExame.equals(ep.mncExame) && this.mncMaterial.equals(ep.mncMaterial);
        }

        return false;
    }

    /**
     * Sums the hashes of the two codes, so equal code pairs always hash alike; swapped pairs, such
     * as exam A with material B and exam B with material A, also collide but stay unequal.
     */
    @Override
    public int hashCode() {
        return this.mncExame.hashCode() + this.mncMaterial.hashCode();
    }

    /**
     * Reads the flags, selections, codes, description, sample group and PDF flag from the ehp
     * content, then hands that same content to carregarXMLDetalhes.
     */
    private void carregarXMLExame(String xml) {
        String exame = StringUtil.getValor(xml, TAG_EHP);
        this.utilizarMatRequisicao = StringUtil.getBoolean(exame, TAG_UTILIZAR_MAT_REQUISICAO);
        this.condicaoSelecionada = StringUtil.getBoolean(exame, TAG_CONDICAO_SELECIONADA);
        this.materialEspecConfig = StringUtil.getBoolean(exame, TAG_MATERIAL_ESPEC_CONFIGURACAO);
        this.materialSelecionado = StringUtil.getValor(exame, TAG_MATERIAL_SELECIONADO);
        this.conservanteSelecionado = StringUtil.getValor(exame, TAG_CONSERVANTE_SELECIONADO);
        this.numeroAmostra = StringUtil.getValor(exame, TAG_NUMERO_AMOSTRA);
        this.mncExame = StringUtil.getValor(exame, TAG_CODIGO_EXAME);
        this.mncMaterial = StringUtil.getValor(exame, TAG_CODIGO_MATERIAL);
        this.descExame = StringUtil.getValor(exame, TAG_DESCRICAO_EXAME);
        this.grupoAmostra = StringUtil.getValor(exame, TAG_GRUPO_AMOSTRA);
        this.formatoPDF = StringUtil.getValor(exame, TAG_FORMATO_PDF).equals(SIM);
        carregarXMLDetalhes(exame);
    }

    /**
     * Rebuilds materials, info items and the detalhes buffer from XML that contains a detalhes
     * block; a repeat call replaces rather than appends, because the buffer is cleared first.
     */
    public void carregarXMLDetalhes(String xml) {
        try {
            String detalhes = StringUtil.getValor(xml, TAG_DETALHES);
            this.infoComp = StringUtil.getListValores(detalhes, TAG_INFO_COMPLEMENTAR);
            // Real materials are read from the whole xml passed in, not just from its detalhes
            // part.
            this.matReais = MatRealHPardini.getMateriaisReais(xml);
            this.xmlDetalhes.limpar();
            this.xmlDetalhes.escrever(TAG_DESCRICAO_EXAME,
                    StringUtil.getValor(detalhes, TAG_DESCRICAO_EXAME));
            this.xmlDetalhes.escrever(TAG_ORIGEM_ADMISSIVEL,
                    StringUtil.getValor(detalhes, TAG_ORIGEM_ADMISSIVEL));
            this.xmlDetalhes.escrever(TAG_GRUPO_AMOSTRA,
                    StringUtil.getValor(detalhes, TAG_GRUPO_AMOSTRA));
            // The sample group is taken from detalhes here, overwriting the value carregarXMLExame
            // read just before.
            this.grupoAmostra = StringUtil.getValor(detalhes, TAG_GRUPO_AMOSTRA);
            this.carregarDetalhesMaterialReal();
            this.carregaInfoAdicionalSolucao();
            for (String info : this.infoComp) {
                this.xmlDetalhes.escrever(TAG_INFO_COMPLEMENTAR, info);
            }
        } catch (XMLStringBuilderException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                    "ExameHPardini: 348");
        }
    }

    /**
     * Adds Peso, Altura and VolumeDiurese only for solucao instances with no info items and a
     * material code of U followed by exactly two digits. U24 passes: it has length 3 and 24
     * matches. U2 fails the length test, and U123 fails the two-digit pattern.
     */
    private void carregaInfoAdicionalSolucao() {
        if (this.isSolucao() && this.infoComp.isEmpty() && this.getMnemonicoMaterial().length() > 2
                && this.getMnemonicoMaterial().charAt(0) == 'U'
                && this.getMnemonicoMaterial().substring(1).matches("\\d[0-9]")) {
            this.infoComp.add(PESO);
            this.infoComp.add(ALTURA);
            this.infoComp.add(VOLUME_DIURESE);
        }
    }

    /**
     * Appends one mat-real block, holding the description and each preservative, for every real
     * material for which MatRealHPardini.validaMaterialDuplicado returns true. That check receives
     * the desc-mat-real value currently found in xmlDetalhes, which blocks written in earlier
     * iterations can change.
     */
    private void carregarDetalhesMaterialReal() throws XMLStringBuilderException {
        for (MatRealHPardini matReal : this.matReais) {
            if (MatRealHPardini.validaMaterialDuplicado(
                    StringUtil.getValor(this.xmlDetalhes.toString(), TAG_DESCRICAO_MATERIAL_REAL),
                    matReal.getDescricaoMatReal())) {
                this.xmlDetalhes.abrir(TAG_MATERIAL_REAL);
                this.xmlDetalhes.escrever(TAG_DESCRICAO_MATERIAL_REAL,
                        matReal.getDescricaoMatReal());
                for (String conservante : matReal.getConservantes()) {
                    this.xmlDetalhes.escrever(TAG_CONSERVANTE, conservante);
                }
                this.xmlDetalhes.fechar(TAG_MATERIAL_REAL);
            }
        }
    }

    public void setSelecionado(boolean isSelecionado) {
        this.isSelecionado = isSelecionado;
    }

    public boolean isSelecionado() {
        return this.isSelecionado;
    }

    public void setUtilizarMatRequisicao(boolean utilizarMatRequisicao) {
        this.utilizarMatRequisicao = utilizarMatRequisicao;
    }

    public boolean utilizarMatRequisicao() {
        return this.utilizarMatRequisicao;
    }

    public boolean isCondicaoSelecionada() {
        return condicaoSelecionada;
    }

    public void setCondicaoSelecionada(boolean condicaoSelecionada) {
        this.condicaoSelecionada = condicaoSelecionada;
    }

    public void setMaterialEspecConfig(boolean materialEspecConfig) {
        this.materialEspecConfig = materialEspecConfig;
    }

    public boolean materialEspecConfiguracao() {
        return this.materialEspecConfig;
    }

    public void setMaterialSelecionado(String materialSelecinado) {
        this.materialSelecionado = materialSelecinado;
    }

    public String getMaterialSelecinado() {
        return materialSelecionado;
    }

    public void setConservanteSelecionado(String conservanteSelecionado) {
        this.conservanteSelecionado = conservanteSelecionado;
    }

    public String getConservanteSelecionado() {
        return conservanteSelecionado;
    }

    public String getGrupoAmostra() {
        return grupoAmostra;
    }

    public void setCodLabExterno(String codLabExterno) {
        this.codLabExterno = codLabExterno;
    }

    private boolean isSolucao() {
        return solucao;
    }

    private void setSolucao(boolean solucao) {
        this.solucao = solucao;
    }

    public String getNumeroAmostra() {
        return numeroAmostra;
    }

    public void setNumeroAmostra(String numeroAmostra) {
        this.numeroAmostra = numeroAmostra;
    }

    public boolean isFormatoPDF() {
        return formatoPDF;
    }

    public void setFormatoPDF(boolean formatoPDF) {
        this.formatoPDF = formatoPDF;
    }

    /**
     * Replaces the buffer with the inner content of the detalhes tag in xml, the inverse of the
     * wrapping done by getXMLDetalhes.
     */
    public void setXMLDetalhes(String xml) {
        XMLStringBuilder temp = new XMLStringBuilder();
        temp.escrever(StringUtil.getValor(xml, TAG_DETALHES));
        this.xmlDetalhes = temp;
    }

    /**
     * Builds a detalhes block from xmlDetalhes and a SuperExame block from xmlSuperExame; it reads
     * only its arguments, not this instance's fields.
     */
    public String getXMLEHP(String xmlDetalhes, String xmlSuperExame) {
        XMLStringBuilder temp = new XMLStringBuilder();

        temp.escrever(TAG_DETALHES, StringUtil.getValor(xmlDetalhes, TAG_DETALHES));

        temp.escrever(TAG_SUPEREXAME, StringUtil.getValor(xmlSuperExame, TAG_SUPEREXAME, false, null, false));

        StringUtil.preencheCData(temp.toString());
        return temp.toString();
    }

    /**
     * Looks up the examespardini row matching the branch, the lab and the exam's material and exam
     * codes, and returns a builder holding that row's SuperExame block. The builder is empty when
     * no statement is available or no row matches.
     */
    public static XMLStringBuilder getDadosSuperExame(int codigoLabExterno, ExameHPardini exmHP)
            throws SQLException {
        Statement st = Conexao.getStatement();

        XMLStringBuilder xmlSuperExame = new XMLStringBuilder();

        StringBuilder bui = new StringBuilder();
        if (st != null) {
            try {
                bui.append("select * ");
                bui.append("from examespardini ");
                bui.append("where fil_codigo = ").append(Variaveis.filialPadrao);
                bui.append(" and lae_codigo = ").append(codigoLabExterno);
                // The text codes go through StringUtil.textoDBEscape before being concatenated
                // into the SQL; the lab code is an int.
                bui.append(" and ehp_codmaterial = ")
                        .append(StringUtil.textoDBEscape(exmHP.getMnemonicoMaterial()));
                bui.append(" and ehp_codexame = ")
                        .append(StringUtil.textoDBEscape(exmHP.getMnemonicoExame()));
                ResultSet res = Conexao.executeQuery(st, bui.toString());
                // Only the first matching row is used.
                if (res.next()) {
                    xmlSuperExame.escrever(TAG_SUPEREXAME,
                            StringUtil.getValor(res.getString("ehp_xml"), TAG_SUPEREXAME, false, null, false));
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + bui.toString(),
                        e.getStackTrace(), "ExameHPardini: 156");
            } finally {
                // Unlike in getExamesImportados, a close failure here propagates as SQLException
                // to the caller.
                st.close();
            }
        }
        return xmlSuperExame;
    }

    public void setSuperExame(XMLStringBuilder superExame) {
        this.superExame = superExame;

    }

    /**
     * Copies the super exam content into a fresh builder and returns its XML; setSuperExame must
     * be called first, since the field starts null.
     */
    public String getSuperExame() {
        XMLStringBuilder temp = new XMLStringBuilder();
        temp.escrever(this.superExame.toString());
        return temp.getXML();
    }
}
