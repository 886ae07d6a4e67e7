/*
 * Turns the convênio's pending export records into one result XML per requisition, exam and
 * material, writes each to a local folder, and then uploads the folder's XML files to the
 * operator's FTP server. integrarOperadora starts a run. It calls integrarDados, which calls
 * geraArquivosExportacao to query the pending records and hand each to geraXmlResultado.
 * geraXmlResultado reads the result from the database and maps its fields through a per-exam
 * layout taken from getXMLRelacionamentoLaudo and getMapaResultado. enviaArquivosFtp then uploads
 * the files. Problems go into the shared erros lists as exceptions built by montaExcecao rather
 * than being thrown, and the status icon and hint on Laboratorio follow each stage.
 */
package evtevex.integracaooperadoras.sistemas.unimed.ibitinga;

import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.FtpUtil;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Window;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * codigoConvenio and erros are inherited fields; the constructor sets the first, and
 * integrarOperadora creates or clears the second before each run.
 */
public class IntegracaoOperadoraUnimedIbitinga extends AbstractIntegracaoOperadora {

    private String xmlConfiguracao;
    /**
     * Checked once per instance: debug output is on only while a file named debug.evtevex exists in
     * the user's home folder when the object is built.
     */
    private final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
    /**
     * Version and encoding passed to escreveHeader for every generated result document.
     */
    private static final String VERSAO_XML = "1.0";
    private static final String ENCODING_XML = "ISO-8859-1";
    /**
     * Tag names the constructor reads from the integracaooperadora element of the configuration
     * XML.
     */
    private static final String TAG_LOCAL_PASTA = "pastaLocal";
    private static final String TAG_FTP_PASTA = "pastaFtp";
    private static final String TAG_LOGIN = "login";
    private static final String TAG_SENHA = "senha";
    private static final String TAG_FTP = "enderecoFtp";
    private static final String TAG_CODIGO_LABORATORIO = "laboratorio";
    /**
     * Tag names of the output document, in the nesting order geraXmlResultado writes them:
     * resultado, then the header fields, then procedimento with its codigo, descricao, repeated
     * campo/valor/unidade triples and the laudo.
     */
    public static final String TAG_UNIMED_IBITINGA_RESULTADO = "resultado";
    /* Parâmetros de resultado. */
    public static final String TAG_UNIMED_IBITINGA_LABORATORIO = "laboratorio";
    public static final String TAG_UNIMED_IBITINGA_DATA = "data";
    public static final String TAG_UNIMED_IBITINGA_GUIA = "guia";
    public static final String TAG_UNIMED_IBITINGA_SENHA = "senha";
    public static final String TAG_UNIMED_IBITINGA_CARTAO = "cartao";
    public static final String TAG_UNIMED_IBITINGA_BENEFICIARIO = "beneficiario";
    public static final String TAG_UNIMED_IBITINGA_PROCEDIMENTOS = "procedimentos";
    public static final String TAG_UNIMED_IBITINGA_PROCEDIMENTO = "procedimento";
    public static final String TAG_UNIMED_IBITINGA_PROCEDIMENTO_CODIGO = "codigo";
    public static final String TAG_UNIMED_IBITINGA_PROCEDIMENTO_DESCRICAO = "descricao";
    public static final String TAG_UNIMED_IBITINGA_PROCEDIMENTO_LAUDO = "laudo";
    public static final String TAG_UNIMED_IBITINGA_PROCEDIMENTO_CAMPO = "campo";
    public static final String TAG_UNIMED_IBITINGA_PROCEDIMENTO_VALOR = "valor";
    public static final String TAG_UNIMED_IBITINGA_PROCEDIMENTO_UNIDADE = "unidade";
    /**
     * Status texts shown through Laboratorio while a run moves between generating, sending and
     * stopped.
     */
    private static final String HINT_EXECUTANDO = "CONECTADO COM O FTP DO UNIMED IBITINGA";
    private static final String HINT_PARADO = "SEM CONEXÃO COM FTP DA UNIMED IBITINGA";
    private static final String HINT_GERANDO = "GERANDO ARQUIVOS PARA ENVIAR";
    private static final String HINT_ENVIANDO = "ENVIANDO ARQUIVOS";
    /**
     * Process names that montaExcecao upper-cases and puts at the front of each error message.
     */
    private static final String PROCESSO_CARREGAR_PARAMETROS = "carregando parâmetros";
    private static final String PROCESSO_MONTA_LINHA = "montando linha de resultado";
    /**
     * These stay null when the configuration XML or its integracaooperadora element is empty, and
     * the run checks some of them before using them.
     */
    private String codigoLoginConfiguracao = null;
    private String senhaLoginConfiguracao = null;
    private String codigoLaboratorioConfiguracao = null;
    private String enderecoFtp = null;
    private String pastaFtp = null;
    private String pastaLocal = null;

    /**
     * Splits the configuration once at construction, so a changed configuration takes effect only
     * in a new instance.
     */
    public IntegracaoOperadoraUnimedIbitinga(String xml, int codigoConvenio) {
        xmlConfiguracao = xml;
        this.codigoConvenio = codigoConvenio;
        if (!Funcoes.textoVazio(xml)) {
            // Narrows the text to the inner integracaooperadora element; every value below is read
            // from that element.
            xml = StringUtil.getValor(xml, "integracaooperadora");
            if (!Funcoes.textoVazio(xml)) {
                // Login, password, FTP address and FTP folder are stripped of CDATA wrappers,
                // while the laboratory code and local folder are taken as written.
                codigoLoginConfiguracao = StringUtil.limpaCdata(StringUtil.getValor(xml, TAG_LOGIN));
                senhaLoginConfiguracao = StringUtil.limpaCdata(StringUtil.getValor(xml, TAG_SENHA));
                codigoLaboratorioConfiguracao = StringUtil.getValor(xml, "codigoLaboratorio");
                enderecoFtp = StringUtil.limpaCdata(StringUtil.getValor(xml, TAG_FTP));
                pastaFtp = StringUtil.limpaCdata(StringUtil.getValor(xml, TAG_FTP_PASTA));
                // The trailing separator lets later code build paths by plain concatenation, as in
                // pastaLocal + nomeArquivo.
                pastaLocal = StringUtil.getValor(xml, TAG_LOCAL_PASTA) + File.separatorChar;
            }
        }
    }

    /**
     * Returns an empty builder whenever the record can't be turned into a document, and records
     * the reason in erros. The caller treats an empty builder as nothing to export.
     */
    private static XMLStringBuilder geraXmlResultado(String filial, String codigoRequisicao, String codigoExame, String codigoMaterial, DadosErrosIntegracaoOperadora erros) throws IntegracaoOperadoraException {
        XMLStringBuilder xml = new XMLStringBuilder();
        // Requisition and material are put into the SQL without quotes, so they must be non-empty
        // and numeric before the query is built.
        if (Funcoes.textoVazio(codigoRequisicao) || !Funcoes.isNumeric(codigoRequisicao) || Funcoes.textoVazio(codigoMaterial) || !Funcoes.isNumeric(codigoMaterial)) {
            erros.errosProcesso.add(montaExcecao(new Exception(), null, "Requisição: " + codigoRequisicao + ", material: " + codigoMaterial + " inválidos para o exame: " + codigoExame, PROCESSO_MONTA_LINHA));
            return xml;
        }
        // The exam code goes inside single quotes in the query, so each quote in it is doubled;
        // O'X becomes O''X.
        String codigoExameSql = (codigoExame == null) ? null : codigoExame.replace("'", "''");
        StringBuilder bui = new StringBuilder();
        bui.append("select ");
        bui.append("con.con_integracaooperadora as xml,");
        bui.append("exr.exr_data as data,");
        // The exam's own guide is preferred when it has non-blank text; a guide of only spaces
        // trims to '' and NULLIF turns it into null, so the requisition's guide is used.
        bui.append("COALESCE(NULLIF(TRIM(exr.exr_guia), ''), req.req_guia) as guia,");
        bui.append("exr.exr_codautorizacao as senha,");
        bui.append("req.req_matricula as cartao,");
        bui.append("pac.pac_nome as beneficiario,");
        bui.append("dtp.dtp_codamb as codigo,");
        bui.append("exa.exa_descricao as descricao,");
        bui.append("ert.ert_resultado as resultado,");
        bui.append("req.req_codigo as requisicao,");
        bui.append("exr.exa_codigo as codigoexame,");
        bui.append("exr.mco_codigo as material, ");
        bui.append("exr_integracaohospital as xmlIbitinga,");
        bui.append("exr.met_codigo as codigoMetodologia,");
        bui.append("req.req_idade as idadePaciente, ");
        bui.append("ert.fil_codigo as codigoFilial, ");
        bui.append("req.con_codigo as codigoConvenio, ");
        bui.append("req.des_codigo as codigoDestino, ");
        bui.append("req.req_anomes as tipoIdadePaciente ");
        // All joins are left joins, so a missing requisition, price table or procedure row yields
        // nulls rather than no row; the null check on guia, cartao and codigo catches the ones
        // that matter.
        bui.append("from examerequisicaoresultado ert ");
        bui.append("left join requisicao req on req.fil_codigo = ert.fil_codigo and ert.req_codigo = req.req_codigo ");
        bui.append("left join examerequisicao exr on exr.fil_codigo = ert.fil_codigo and ert.req_codigo = exr.req_codigo and exr.exa_codigo = ert.exa_codigo and ert.mco_codigo = exr.mco_codigo ");
        bui.append("left join exames exa on exa.fil_codigo = ert.fil_codigo and   exa.exa_codigo = ert.exa_codigo ");
        bui.append("left join convenios con on exa.fil_codigo = con.fil_codigo and con.con_codigo = req.con_codigo ");
        bui.append("left join tabelaprecoexames tpe on tpe.fil_codigo = con.fil_codigo and con.tpe_codigo = tpe.tpe_codigo ");
        bui.append("left join detalhetabelapreco dtp on tpe.fil_codigo = dtp.fil_codigo and dtp.tpe_codigo = tpe.tpe_codigo and ert.exa_codigo = dtp.exa_codigo and ert.mco_codigo = dtp.mco_codigo ");
        bui.append("left join paciente pac on pac.fil_codigo = ert.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        bui.append(" where ert.fil_codigo = ").append(filial);
        bui.append(" and ert.req_codigo = ").append(codigoRequisicao);
        bui.append(" and ert.mco_codigo = ").append(codigoMaterial);
        bui.append(" and ert.exa_codigo = '").append(codigoExameSql).append("'");
        // A second statement is needed because getXMLRelacionamentoLaudo runs its queries while rs
        // is still open, and a new query on stResultado would close rs.
        Statement stResultado = ConexaoTemporaria.getStatement();
        Statement stTemp = ConexaoTemporaria.getStatement();
        ArrayList<String> examesSemRelacionamento = new ArrayList<>();
        try {
            ResultSet rs = ConexaoTemporaria.executeQuery(stResultado, bui);
            // Only the first matching row is used, and a row with blank result text produces no
            // document and no error.
            if (rs.next() && !Funcoes.textoVazio(rs.getString("resultado"))) {
                Map<String, Object> mapaResultado = getMapaResultado(rs);
                // An empty field map is reported but processing goes on, so each mapped line then
                // reports its own missing value.
                if ((mapaResultado == null) || (mapaResultado.size() == 0)) {
                    erros.errosProcesso.add(montaExcecao(new Exception(), null, "Requisição: " + rs.getString("requisicao") + " Não há campos no resultado do exame: " + rs.getString("codigoexame") + ", material: " + rs.getString("material"), PROCESSO_MONTA_LINHA));
                }
                String[] linhas = null;
                // A null layout means the exam has no field mapping for this convênio; no document
                // is written for it.
                String xmlRelacionamentoLaudo = getXMLRelacionamentoLaudo(stTemp, rs);
                if (xmlRelacionamentoLaudo == null) {
                    examesSemRelacionamento.add("Exame sem relacionamento de campos: " + rs.getString("codigoexame") + "- Material: " + rs.getString("material"));
                } else {
                    linhas = StringUtil.getValores(xmlRelacionamentoLaudo, "linha");
                    String campo = "";
                    String valorResultado = "";
                    String unidadeMedida = "";
                    // Guide, card and procedure code are required by the output, so any of them
                    // missing drops the whole record.
                    if ((rs.getString("guia") == null) || (rs.getString("cartao") == null) || (rs.getString("codigo") == null)) {
                        erros.errosProcesso.add(montaExcecao(new Exception(), null, "Requisição: " + rs.getString("requisicao") + ", sem guia, cartão ou código do procedimento no exame: " + rs.getString("codigoexame") + ", material: " + rs.getString("material"), PROCESSO_MONTA_LINHA));
                        return xml;
                    }
                    xml.abrir(TAG_UNIMED_IBITINGA_RESULTADO);
                    xml.escreveHeader(VERSAO_XML, ENCODING_XML);
                    xml.escrever(TAG_UNIMED_IBITINGA_LABORATORIO, StringUtil.getValor(rs.getString("xml"), "codigoLaboratorio"));
                    // The execution timestamp is written as 14 digits, from year down to seconds,
                    // with no separators.
                    xml.escrever(TAG_UNIMED_IBITINGA_DATA, Funcoes.formataData("yyyyMMddHHmmss", rs.getTimestamp("data")));
                    // Punctuation is stripped from the guide but spaces survive until the final
                    // trim; "12.345-6" becomes "123456". Card and procedure code lose spaces as
                    // well.
                    xml.escrever(TAG_UNIMED_IBITINGA_GUIA, rs.getString("guia").replaceAll("[^a-zA-Z0-9 ]", "").trim());
                    xml.escreverCData(TAG_UNIMED_IBITINGA_SENHA, rs.getString("senha"));
                    xml.escrever(TAG_UNIMED_IBITINGA_CARTAO, rs.getString("cartao").replaceAll("[^a-zA-Z0-9]", "").trim());
                    xml.escreverCData(TAG_UNIMED_IBITINGA_BENEFICIARIO, rs.getString("beneficiario"));
                    xml.abrir(TAG_UNIMED_IBITINGA_PROCEDIMENTO);
                    xml.escrever(TAG_UNIMED_IBITINGA_PROCEDIMENTO_CODIGO, rs.getString("codigo").replaceAll("[^a-zA-Z0-9]", "").trim());
                    xml.escreverCData(TAG_UNIMED_IBITINGA_PROCEDIMENTO_DESCRICAO, rs.getString("descricao"));
                    // campo, valorResultado and unidadeMedida are declared outside the loop. They
                    // are cleared for each line, so a line that sets no value or unit writes an empty one.
                    for (String linha : linhas) {
                        valorResultado = "";
                        unidadeMedida = "";
                        // Each layout line names the output label, the result field that holds the
                        // value, and the unit.
                        campo = StringUtil.getValor(linha, ConfiguradorResultadoIbitinga.CamposResultado.DESCRICAO.getTag());
                        String campoResultado = StringUtil.getValor(linha, ConfiguradorResultadoIbitinga.CamposResultado.RESULTADO.getTag());
                        if (!Funcoes.textoVazio(campoResultado)) {
                            // The configured field name is lower-cased before the lookup, so a
                            // line naming "Hemoglobina" reads the map key "hemoglobina".
                            if ((mapaResultado == null) || (mapaResultado.get(campoResultado.toLowerCase()) == null)) {
                                erros.errosProcesso.add(montaExcecao(new Exception(), null, "Requisição: " + rs.getString("requisicao") + ", não há valor para o campo \"" + campoResultado + "\" (configurado como campo de resultado) no exame: " + rs.getString("codigoexame") + ", material: " + rs.getString("material"), PROCESSO_MONTA_LINHA));
                            } else {
                                valorResultado = mapaResultado.get(campoResultado.toLowerCase()).toString();
                            }
                        }
                        String campoUnidadeMedida = StringUtil.getValor(linha, ConfiguradorResultadoIbitinga.CamposResultado.UNID_MEDIDA.getTag());
                        if (!Funcoes.textoVazio(campoUnidadeMedida)) {
                            if (campoUnidadeMedida == null) {
                                erros.errosProcesso.add(montaExcecao(new Exception(), null, "Não há valor para o campo \"" + campoUnidadeMedida + "\" (configurado como campo de unidade de medida).", PROCESSO_MONTA_LINHA));
                            } else if ((mapaResultado != null) && (mapaResultado.get(campoUnidadeMedida.toLowerCase()) != null)) {
                                unidadeMedida = mapaResultado.get(campoUnidadeMedida.toLowerCase()).toString();
                            } else {
                                unidadeMedida = campoUnidadeMedida;
                            }
                        }
                        xml.escreverCData(TAG_UNIMED_IBITINGA_PROCEDIMENTO_CAMPO, campo);
                        xml.escreverCData(TAG_UNIMED_IBITINGA_PROCEDIMENTO_VALOR, valorResultado);
                        xml.escreverCData(TAG_UNIMED_IBITINGA_PROCEDIMENTO_UNIDADE, unidadeMedida);
                    }
                    // The laudo is the HTML rendering of the full stored result, placed after all
                    // field triples and inside procedimento.
                    String resultadoHTML = Resultado.getResultadoHTML(rs.getString("resultado"), null, rs.getString("requisicao"), rs.getString("codigoexame"), rs.getString("material"), "", true, 0, 0, false).get("laudo").toString();
                    xml.escreverCData(TAG_UNIMED_IBITINGA_PROCEDIMENTO_LAUDO, resultadoHTML);
                    xml.fechar(TAG_UNIMED_IBITINGA_PROCEDIMENTO);
                    xml.fechar(TAG_UNIMED_IBITINGA_RESULTADO);
                }
            }
            // The message for an exam with no mapping is reported here after the main block, one
            // entry per call.
            if (!examesSemRelacionamento.isEmpty()) {
                erros.errosProcesso.add(montaExcecao(new Exception(), null, "Exame sem relacionamento de campos: " + rs.getString("codigoexame") + "- Material: " + rs.getString("material"), PROCESSO_MONTA_LINHA));
            }
        } catch (SQLException e2) {
            erros.errosProcesso.add(montaExcecao(e2, null, "", PROCESSO_MONTA_LINHA));
        } catch (XMLStringBuilderException e) {
            erros.errosProcesso.add(montaExcecao(e, null, "", PROCESSO_MONTA_LINHA));
        }
        return xml;
    }

    private void debug(String mensagem) {
        if (DEBUG) {
            System.out.println("Debug: " + mensagem);
        }
    }

    /**
     * Finds the export layout for the row's branch, convênio and destination, then the mapping for
     * the patient's age, exam, material and methodology in that layout. It returns only the inner
     * integracaoibitinga element, or null when either level is empty.
     */
    private static String getXMLRelacionamentoLaudo(Statement st, ResultSet rs) throws IntegracaoOperadoraException {
        try {
            String codigoLayoutConvenio = ExameUtil.getCodigoLayout(rs.getString("codigoFilial"), rs.getString("codigoConvenio"), rs.getString("codigoDestino"), st);
            String xmlLayout = ExameUtil.pegaRelacionamentoExportaTextoIdade(rs.getString("codigoFilial"), rs.getInt("idadePaciente"), rs.getString("tipoIdadePaciente"), codigoLayoutConvenio, rs.getString("codigoExame"), rs.getInt("material"), rs.getString("codigoMetodologia"), st);
            if (Funcoes.textoVazio(xmlLayout)) {
                return null;
            }
            xmlLayout = StringUtil.getValor(xmlLayout, "integracaoibitinga");
            if (!Funcoes.textoVazio(xmlLayout)) {
                return xmlLayout;
            }
        } catch (Exception e) {
            // Any failure, including a missing column, is wrapped so the caller records one
            // uniform error.
            throw montaExcecao(e, null, "Não foi possível buscar o XML de associação de resultado.\n" + e.getMessage(), PROCESSO_MONTA_LINHA);
        }
        return null;
    }

    /**
     * Parses the stored result text into field names and values; geraXmlResultado looks fields up
     * in this map by name.
     */
    private static Map<String, Object> getMapaResultado(ResultSet rs) throws IntegracaoOperadoraException {
        try {
            return Resultado.getTodosCamposResultado(rs.getString("resultado"), false);
        } catch (Exception e) {
            throw montaExcecao(e, null, "Não foi possível buscar os campos de resultado.\n" + e.getMessage(), PROCESSO_MONTA_LINHA);
        }
    }

    /**
     * Returns the edited configuration only when the window closes with OK; otherwise the original
     * text comes back unchanged.
     */
    @Override
    public String configurar(Window parent, String xmlConfig) {
        ConfiguradorIntegracaoOperadoraUnimedIbitinga janelaConfiguracao = ConfiguradorIntegracaoOperadoraUnimedIbitinga.novaInstancia(parent);
        janelaConfiguracao.setXML(xmlConfig);
        janelaConfiguracao.setVisible(true);
        if (janelaConfiguracao.getOK()) {
            return janelaConfiguracao.getXML();
        }
        return xmlConfig;
    }

    @Override
    public String getNomeIntegracaoOperadora() {
        return FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.IBI.getDescricao();
    }

    @Override
    public DadosErrosIntegracaoOperadora integrarOperadora() {
        if (erros == null) {
            erros = new DadosErrosIntegracaoOperadora();
        } else {
            erros.errosEnvioResultado.clear();
            erros.errosLogin.clear();
            erros.errosProcesso.clear();
        }
        int erro = 0;
        String mensagem = "";
        try {
            mensagem = integrarDados();
            // integrarDados reports failure through a non-empty message rather than an exception,
            // so it is recorded here as a connection error.
            if (!Funcoes.textoVazio(mensagem)) {
                erros.errosProcesso.add(montaExcecao(new Exception(), null, "Não foi possivel conectar ao Ftp da Unimed Ibitinga. ERRO: (" + mensagem + ")", ""));
            }
        } catch (Exception e) {
            Laboratorio.setIconeIntegracaoOperadora(this, ICONE_PARADO);
            Laboratorio.setHintIntegracaoOperadora(this, HINT_PARADO);
            // A numeric message is read as an FTP reply code; any other text leaves erro at 0 and
            // falls to the default branch.
            if (Funcoes.isNumeric(mensagem)) {
                erro = Integer.parseInt(mensagem);
            }
            // códigos de resposta FTP
            switch (erro) {
                case 421:
                    erros.errosProcesso.add(montaExcecao(new Exception(), null, "Não foi possivel conectar ao Ftp da Unimed Ibitinga.", ""));
                    break;
                case 452:
                    erros.errosProcesso.add(montaExcecao(new Exception(), null, "Espaço insuficiente no servidor. Entre em contato com a Unimed Ibitinga.", ""));
                    break;
                case 530:
                    erros.errosProcesso.add(montaExcecao(new Exception(), null, "Usuário ou senha do FTP estão incorretos.", ""));
                    break;
                case 532:
                    erros.errosProcesso.add(montaExcecao(new Exception(), null, "Laboratório não autorizado para enviar arquivo. Entre em contato com a Unimed Ibitinga.", ""));
                    break;
                default:
                    erros.errosProcesso.add(montaExcecao(new Exception(), null, "Não foi possivel conectar ao Ftp da Unimed Ibitinga. ERRO: (" + erro + ")", mensagem));
                    break;
            }
            return erros;
        }
        // A missing FTP address is recorded as a parameter-loading error after the run.
        if (Funcoes.textoVazio(enderecoFtp)) {
            erros.errosProcesso.add(montaExcecao(new Exception(), null, "Não foi possivel conectar ao Ftp da Unimed Ibitinga.", PROCESSO_CARREGAR_PARAMETROS));
            return erros;
        }
        return erros;
    }

    /**
     * Generates the pending files first, then uploads every file in the local folder. Files left
     * from earlier runs whose upload failed are included. Returns an empty string on success, or
     * an error text.
     */
    private String integrarDados() {
        int erro = 0;
        Laboratorio.setIconeIntegracaoOperadora(this, ICONE_EXECUTANDO);
        Laboratorio.setHintIntegracaoOperadora(this, HINT_GERANDO);
        File exportar[];
        File diretorio;
        FtpUtil ftp = null;
        String mensagemErro = "";
        try {
            geraArquivosExportacao(Variaveis.filialPadrao);
            // No FTP connection is opened when the local folder is unset, missing or empty.
            if (!Funcoes.textoVazio(pastaLocal)) {
                diretorio = new File(pastaLocal);
                if (diretorio.exists()) {
                    exportar = diretorio.listFiles();
                    if (null != exportar && exportar.length > 0) {
                        ftp = new FtpUtil(enderecoFtp, codigoLoginConfiguracao, senhaLoginConfiguracao);
                        if (ftp.isConnected()) {
                            Laboratorio.setIconeIntegracaoOperadora(this, ICONE_EXECUTANDO);
                            Laboratorio.setHintIntegracaoOperadora(this, HINT_ENVIANDO);
                            enviaArquivosFtp(exportar, ftp);
                            ftp.desconectar();
                        } else {
                            // The FTP error code is returned as text, and integrarOperadora puts
                            // it inside its generic connection message.
                            erro = ftp.erroFtp();
                            mensagemErro = String.valueOf(erro);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The exception's message is what the caller reports.
            if (ftp != null) {
                erro = ftp.erroFtp();
            }
            mensagemErro = e.getMessage();
        }
        // The stopped icon and hint are set whether the run succeeded or failed.
        Laboratorio.setIconeIntegracaoOperadora(this, ICONE_PARADO);
        Laboratorio.setHintIntegracaoOperadora(this, HINT_PARADO);
        return mensagemErro;
    }

    /**
     * Uploads only regular files whose extension is xml in any case; "a.XML" matches. A name with
     * no dot is compared whole, since lastIndexOf gives -1 and the substring starts at 0. A file
     * is deleted only after a successful upload, so failed files stay for the next run.
     */
    private void enviaArquivosFtp(File[] exportar, FtpUtil ftp) throws Exception {
        for (File arquivo : exportar) {
            String nomeArquivo = arquivo.getName();
            if (((arquivo.isFile()) && ((nomeArquivo.substring(nomeArquivo.lastIndexOf(".") + 1)).equalsIgnoreCase("XML")))) {
                if (ftp.uploadAquivo(pastaLocal + nomeArquivo, nomeArquivo, pastaFtp)) {
                    arquivo.delete();
                }
            }
        }
    }

    /**
     * Reads the convênio's unexported records for the branch and writes one file per record that
     * yields a document. It marks each written record as exported and returns how many pending
     * records were read, whether or not files came from them.
     */
    private int geraArquivosExportacao(String filial) throws IntegracaoOperadoraException {
        StringBuilder bui = new StringBuilder();
        Statement st = ConexaoTemporaria.getStatement();
        Statement st2 = ConexaoTemporaria.getStatement();
        int qtdeLogs = 0;
        bui.setLength(0);
        bui.append("select ");
        bui.append("eio_codigo as codigoExp,");
        bui.append("eio_operacao as xmlExp");
        bui.append(" from exportaintegracaooperadora ");
        bui.append(" where fil_codigo = ").append(filial);
        bui.append(" and con_codigo = ").append(codigoConvenio);
        // Records stay pending until a file is written for them, so records that fail are read
        // again on every run.
        bui.append(" and eio_exportado = false");
        try {
            ResultSet rs = ConexaoTemporaria.executeQuery(st, bui);
            while (rs.next()) {
                qtdeLogs++;
                String xmlExp = rs.getString("xmlExp");
                // Each record's operation XML carries the requisition, exam and material codes as
                // codreq, codexa and codmat.
                String codigoRequisicao = StringUtil.getValor(xmlExp, "codreq");
                String codigoExame = StringUtil.getValor(xmlExp, "codexa");
                String codigoMaterial = StringUtil.getValor(xmlExp, "codmat");
                XMLStringBuilder xml = geraXmlResultado(filial, codigoRequisicao, codigoExame, codigoMaterial, erros);
                // Only a non-empty document is written and marked exported; records that produce
                // nothing stay pending.
                if ((null != xml) && (!xml.vazio())) {
                    // The name is the local folder, the laboratory code, an underscore, a 14-digit
                    // timestamp and .xml; for laboratory 123 it reads 123_ followed by the
                    // timestamp and .xml.
                    String fileName = String.format("%s%s_%s%s", pastaLocal, codigoLaboratorioConfiguracao, Funcoes.formataData("ddMMyyyyHHmmss", new Date()), ".xml");
                    StringUtil.escreverArquivoTexto(fileName, xml.getXML());
                    bui.setLength(0);
                    bui.append("update exportaintegracaooperadora set ");
                    bui.append(" eio_exportado = true ");
                    bui.append(" where fil_codigo = ").append(filial);
                    bui.append(" and con_codigo = ").append(codigoConvenio);
                    bui.append(" and eio_codigo = ").append(rs.getInt("codigoExp"));
                    ConexaoTemporaria.executeUpdate(st2, bui);
                    ConexaoTemporaria.arquivaSQL();
                    // The timestamp in the name has only second resolution, so waiting one second
                    // keeps the next file from taking the same name and overwriting this one.
                    Thread.sleep(1000);
                }
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        } catch (InterruptedException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        } catch (IntegracaoOperadoraException e) {
            erros.errosProcesso.add(e);
        } catch (Exception e) {
            Funcoes.mensagem(null, "Não foi possível gravar o log de comunicação.\nMensagem: " + e.getMessage(), Funcoes.MENSAGEM_ERRO);
        }
        return qtdeLogs;
    }

    /**
     * Builds one message in the form PROCESS - cause - message. When the cause is an SQLException
     * it adds the last SQL command, and when a log is given it adds the log's record data. The new
     * exception keeps the cause's stack trace.
     */
    private static IntegracaoOperadoraException montaExcecao(Exception excecao, LogIntegracaoOperadora log, String mensagemErro, String nomeProcesso) {
        StringBuilder buf = new StringBuilder();
        if (nomeProcesso != null) {
            buf.append(nomeProcesso.toUpperCase());
        }
        // A cause that is already an IntegracaoOperadoraException contributes its own message
        // text, not its toString, so errors wrapped twice don't repeat the class name.
        if (excecao instanceof IntegracaoOperadoraException) {
            buf.append(" - ").append(((IntegracaoOperadoraException) excecao).getMensagemErro());
        } else {
            if (excecao != null) {
                buf.append(" - ").append(excecao.toString());
            }
            if (excecao instanceof SQLException) {
                buf.append("\nÚltimo comando: ").append(ConexaoTemporaria.getUltimoComando());
            }
        }
        if (mensagemErro != null) {
            buf.append(" - ").append(mensagemErro);
        }
        if (log != null) {
            buf.append("\nDADOS DO LOG: filial = ").append(log.getCodigoFilial()).append(", requisição = ").append(log.getCodigoRequisicao());
            buf.append(", exame = ").append(log.getCodigoExame()).append(", material = ").append(log.getCodigoMaterial()).append(".");
        }
        IntegracaoOperadoraException novaExcecao = new IntegracaoOperadoraException(excecao, buf.toString(), nomeProcesso, log);
        if (excecao != null) {
            novaExcecao.setStackTrace(excecao.getStackTrace());
        }
        return novaExcecao;
    }
}
