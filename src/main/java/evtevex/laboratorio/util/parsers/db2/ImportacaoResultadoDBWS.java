/*
 * Imports exam results that an external lab returns through its web service into local
 * requisitions, and records the samples that lab still lists as pending. A dialog selects a
 * period, a single requisition or the pending batch. The reply XML is split into Registro maps by
 * parseResultadoWS and parserExamesResultadoWS. processaResultados and processarResultados then
 * walk each requisition and each exam. For each exam the code finds the matching local record,
 * builds the result through Resultado, saves it, exports it and reports it in the log and the
 * report model. The inherited requisicoes field and the requisicoesNotificar map carry data
 * between these steps, and the isWebService flag is reset after each button action.
 */
package evtevex.laboratorio.util.parsers.db2;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.db2.DBComunicacao;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.bean.cadastro.exame.MotivoRecoletaBean;
import evtevex.model.bean.loteexterno.LoteExternoRequisicaoRastreioBean;
import evtevex.service.integracaolaboratorioexterno.LoteExternoRequisicaoRastreioService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JPanel;

import org.apache.http.ParseException;

@SuppressWarnings("PMD.AssignmentInOperand")
public class ImportacaoResultadoDBWS extends ImportacaoResultadoDB {
    /**
     * Decided once, when the object is created, by whether a file named debug.evtevex exists in
     * the user's home directory. When it is true, the request and reply XML of the period and
     * requisition calls are printed to standard output.
     */
    boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug"
            + ".evtevex");
    private static final String MET_CODIGO = "met_codigo";
    private static final String MCO_CODIGO = "mco_codigo";
    private static final String REQ_CODIGO = "req_codigo";
    /**
     * Key and SQL alias for the material code of the lab-side child exam. It is filled when an
     * exam is split into parent and children, and several key builders prefer it over MCO_CODIGO
     * for child records.
     */
    private static final String MCO_KODIGO = "mco_kodigo";
    private static final String EXA_CODIGO = "exa_codigo";
    private static final String FIL_CODIGO = "fil_codigo";
    private static final String FORMATO_DATA = "yyyy-MM-dd";
    private static final String ELE_XMLLABEXTERNO = "ele_xmllabexterno";
    /**
     * Failures are told apart only by looking for this text inside the exception message. Only
     * that case shows MENSAGEM_ERRO_CONEXAO; every other failure in the web service methods ends
     * without a message.
     */
    private static final String UNKNOWN_HOST_EXCEPTION = "java.net.UnknownHostException";
    private static final String MENSAGEM_ERRO_CONEXAO = "Não foi possível obter a comunicação com Webservice do Diagnóstico Brasil. (Verifique sua conexão com a internet)";
    /**
     * The leading newline makes each status line start on its own line, because
     * setTextoInformacoes is called with false to append.
     */
    private static final String RECEBENDO_DADOS_DO_SERVIDOR = "\nRecebendo dados do servidor";

    /**
     * Copy of the lab code given to the constructor. It is used by buscaSequenciasLotes and
     * gravarRastreabilidade, while the result-matching code reads the inherited codigoLabExterno.
     */
    private int labExternoCodigo = 0;
    /**
     * Filter XML built by the last successful pending query. actionPerformed writes it to the user
     * parameters on close, and only when it is not empty.
     */
    private String xmlConsultarPendencias = "";
    /**
     * Configuration text of the lab passed to the constructor. Every DBComunicacao and every
     * generated request XML is built from it, and each request method reads solicitarCNES from it
     * again.
     */
    private String configuracaoLab = null;
    /**
     * Filled by processarExames with one entry per saved exam, keyed by getChaveFilReq. Several
     * exams of one requisition therefore collapse into one entry. The map is passed whole to
     * ResultadosUtil.enviarNotificacoes after the requisition loop.
     */
    private HashMap<String,String> requisicoesNotificar = new HashMap<>();
    /**
     * Chooses between the V3 and V2 tag sets when parsing replies in parseResultadoWS,
     * parserExamesResultadoWS and consultarPendenciasWebService. It is set only in the
     * constructor.
     */
    private boolean isCnes = false;

    public ImportacaoResultadoDBWS(int codigoLabExterno, LaboratorioExterno lab) {
        super("Importação de resultados", "Importação de resultados do Laboratório DB a partir do Web Service", codigoLabExterno,
            Protocolo.DB, new JPanel(new FlowLayout(FlowLayout.RIGHT)));

        // Both web service buttons go into the extra panel on the right. The plain import button
        // is relabelled to show that it reads a file instead.
        buttonImportarWS.setEnabled(true);
        buttonImportarWS.setVisible(true);

        buttonConsultarPendencias.setEnabled(true);
        buttonConsultarPendencias.setVisible(true);

        buttonImportar.setText("Importar Arquivo");

        getPanelAdicional().add(buttonImportarWS);
        getPanelAdicional().add(buttonConsultarPendencias);

        // Called before labExternoCodigo and configuracaoLab are assigned. It receives the code
        // directly, so it does not depend on those fields.
        pegaDadosConferencia(codigoLabExterno);
        labExternoCodigo = codigoLabExterno;

        // Later requests use this configuration from the argument. The isCnes field below is
        // derived from the inherited labExterno configuration instead.
        configuracaoLab = lab.configuracao;

        // If solicitarCNES is missing or blank the flag is false. Otherwise it is the negation of
        // StringUtil.getBoolean, so a value that getBoolean reads as false yields true and the V3
        // tags are used.
        isCnes = StringUtil.getValor(labExterno.configuracao,"solicitarCNES").trim().length() > 0 ? !StringUtil.getBoolean(labExterno.configuracao,"solicitarCNES") : false;
    }

    /**
     * Requests all reports released between two dates, then parses and processes them in one pass.
     * On any exception it returns before touching requisicoes, so nothing from an earlier run is
     * processed again.
     */
    private void solicitarWebService(String dataInicial, String dataFinal) {
        setTextoInformacoes("Iniciando comunicação com o Webservice");
        String[] retornoResultados;
        try {
            // Both dates are reformatted to yyyy-MM-dd before they go into the request XML.
            String xml = GeradorXmlImportacaoDB.gerarXmlEnviaLaudoAtendimentoPorPeriodo(configuracaoLab,
                 Funcoes.formataData(FORMATO_DATA, dataInicial), Funcoes.formataData(FORMATO_DATA, dataFinal));

            // This local flag shadows the field. It picks the reply tag and is passed to the call,
            // while the nested parsing in parseResultadoWS still reads the field set in the
            // constructor.
            boolean isCnes = StringUtil.getValor(configuracaoLab,"solicitarCNES").trim().length() > 0 ? !StringUtil.getBoolean(configuracaoLab,"solicitarCNES") : false;
            if(debug){
                System.out.println("------------Solicitar resultado por periodo -------------------");
                System.out.println("::::Envio::::"); System.out.println(xml);
            }
            DBComunicacao comunicacao = new DBComunicacao(configuracaoLab);
            String retornodb = comunicacao.enviaLaudoAtendimentoPorPeriodo(xml, isCnes);
            if(debug) {
                System.out.println("::::Retorno:::");
                System.out.println(retornodb);
            }
            // Splits the raw reply into one string per attended requisition, using the V3 or V2
            // result tag according to the flag.
            retornoResultados = isCnes ? StringUtil.getValores(retornodb, DBCamposRetornoLaudoAtendimento.TAG_RESULTADO_V3.getTag()) : StringUtil.getValores(retornodb, DBCamposRetornoLaudoAtendimento.TAG_RESULTADO_V2.getTag());
        } catch (Exception e) {
            if(e.getMessage().contains(UNKNOWN_HOST_EXCEPTION)){
                setTextoInformacoes(MENSAGEM_ERRO_CONEXAO);
            }
            return;
        }
        // Both a null reply and a reply without result blocks give the same "no results" message.
        // The message also appears when parseResultadoWS rejects every block.
        if (retornoResultados != null && retornoResultados.length > 0) {
            setTextoInformacoes(RECEBENDO_DADOS_DO_SERVIDOR, false);
            // Stored in the inherited requisicoes field before processing, as the other request
            // paths also do.
            requisicoes = parseResultadoWS(retornoResultados);
            if (requisicoes.isEmpty()) {
                setTextoInformacoes("Não há resultados para serem importados no período");
            } else {
                processaResultados( requisicoes);
            }
        } else {
            setTextoInformacoes("Não há resultados para serem importados no período");
        }
    }

    /**
     * Builds the tube code by zero-padding filial and requisition to their configured widths. For
     * example, filial "1" and requisition "345" with widths 2 and 6 give "01000345". The batch
     * sequence, when there is one, is appended later after a dot.
     */
    private void solicitarWebServiceRequisicao(String codigoFilial, String codigoRequisicao, Statement stSequencias) {
        String filialRequisicao = Funcoes.preencheZero(codigoFilial, ParametrosGerais.getDigitosTuboFilial());
        filialRequisicao += Funcoes.preencheZero(codigoRequisicao, ParametrosGerais.getDigitosTuboRequisicao());
        String requisicao = codigoRequisicao;
        try {
            // With grouping on, the requisition becomes a comma list of all linked guides. That
            // list is used only in the SQL IN clause; the tube code still uses the requisition
            // typed by the user.
            boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || labExterno.agruparMultiguias;
            if (agruparMultiguias) {
                Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(codigoFilial, codigoRequisicao, true);
                requisicao = StringUtil.implode(Arrays.asList(multiguias), ",");
            }

            // An empty list means the requisition was never sent in an active batch for this lab.
            // In that case no request is made and no message is shown.
            List<String> sequencias = buscaSequenciasLotes(codigoFilial, requisicao, stSequencias);
            if (!sequencias.isEmpty()) {
                for (String seq : sequencias) {
                    // Numbered sequences are requested as "tube.seq", for example "01000345.2". A
                    // null sequence requests the bare tube, which matches how parseResultadoWS
                    // splits the returned number on the dot.
                    if (!StringUtil.isEmpty(seq)) {
                        solicitandoResultadosDB(filialRequisicao.concat(".").concat(seq));
                    } else {
                        solicitandoResultadosDB(filialRequisicao);
                    }
                }
            }
        } catch (Exception e) {
            if (e.getMessage().contains(UNKNOWN_HOST_EXCEPTION)){
                setTextoInformacoes(MENSAGEM_ERRO_CONEXAO);
            }
        }
    }

    /**
     * Requests the report for one tube or "tube.seq" and processes it at once. Each call
     * overwrites requisicoes, so a requisition with several sequences is processed in several
     * separate processaResultados runs. Exceptions go up to solicitarWebServiceRequisicao.
     */
    private void solicitandoResultadosDB(String filialRequisicao)
            throws XMLStringBuilderException, ParseException, IOException {
        String xml = GeradorXmlImportacaoDB.gerarXmlEnviarLaudo(configuracaoLab, filialRequisicao);
        boolean isCnes = StringUtil.getValor(configuracaoLab,"solicitarCNES").trim().length() > 0 ? !StringUtil.getBoolean(configuracaoLab,"solicitarCNES") : false;
        if(debug){
            System.out.println("------------Solicitar resultado por requisição -------------------");
            System.out.println("::::Envio::::");
            System.out.println(xml);
        }
        DBComunicacao comunicacao = new DBComunicacao(configuracaoLab);
        String retornoDB = comunicacao.enviaLaudoAtendimento(xml, isCnes);
        if(debug) {
            System.out.println("::::Retorno:::");
            System.out.println(retornoDB);
        }
        String[] valores = isCnes ? StringUtil.getValores(retornoDB, DBCamposRetornoLaudoAtendimento.TAG_RESULTADO_V3.getTag()) : StringUtil.getValores(retornoDB, DBCamposRetornoLaudoAtendimento.TAG_RESULTADO_V2.getTag());
        setTextoInformacoes(RECEBENDO_DADOS_DO_SERVIDOR, false);
        requisicoes = parseResultadoWS(valores);
        if (requisicoes.isEmpty()) {
            setTextoInformacoes("Não há resultados para serem importados para a requisição "
                    + filialRequisicao);
        } else {
            processaResultados( requisicoes);
        }
    }

    /**
     * Lists the distinct batch sequence numbers of the requisition or guide list for this lab,
     * ignoring reversed rows. A null or empty sequence is kept once, as null. For example, rows
     * "1", "1", null and "2" become ["1", null, "2"].
     */
    private List<String> buscaSequenciasLotes(String codigoFilial, String codigoRequisicao, Statement st)
            throws SQLException {
        List<String> sequencias = new ArrayList<>();
        StringBuilder bui = new StringBuilder();
        bui.append("select leq_sequencialrequisicao as sequencial from loteexternorequisicao ");
        bui.append(" where fil_codigo = ").append(codigoFilial);
        bui.append(" and req_codigo in (").append(codigoRequisicao);
        bui.append(") and lae_codigo = ").append(labExternoCodigo);
        // Only rows without a reversing user and without a reversal date count. The ordering makes
        // the requests go out in sequence order.
        bui.append(" and usr_codestorno is null and leq_dataestorno is null order by leq_sequencialrequisicao ");
        ResultSet rs = st.executeQuery(bui.toString());
        while (rs.next()) {
            if (!StringUtil.isEmpty(rs.getString("sequencial"))) {
                if (!sequencias.contains(rs.getString("sequencial"))) {
                    sequencias.add(rs.getString("sequencial"));
                }
            } else {
                if (!sequencias.contains(null)) {
                    sequencias.add(null);
                }
            }
        }
        return sequencias;
    }

    /**
     * Asks for the batch of results the lab has waiting, with no date or requisition filter. A
     * null reply is reported as "no results" and is not parsed.
     */
    private void solicitarWebServiceLote() {
        try {
            String xml = GeradorXmlImportacaoDB.gerarXmlEnviaLoteResultados(configuracaoLab);
            boolean isCnes = StringUtil.getValor(configuracaoLab,"solicitarCNES").trim().length() > 0 ? !StringUtil.getBoolean(configuracaoLab,"solicitarCNES") : false;
            DBComunicacao comunicacao = new DBComunicacao(configuracaoLab);
            String retornoDB = comunicacao.enviaLoteResultados(xml, isCnes);
            setTextoInformacoes(RECEBENDO_DADOS_DO_SERVIDOR, false);
            if (retornoDB == null) {
                setTextoInformacoes("Não há resultados para serem importados");
                return;
            }
            String[] listaResultados = isCnes ? StringUtil.getValores(retornoDB,
                     DBCamposRetornoLaudoAtendimento.TAG_RESULTADO_V3.getTag()) : StringUtil.getValores(retornoDB,
                     DBCamposRetornoLaudoAtendimento.TAG_RESULTADO_V2.getTag());

            requisicoes = parseResultadoWS(listaResultados);
            if (requisicoes.isEmpty()) {
                setTextoInformacoes("Não há resultados para serem importados");
            } else {
                processaResultados( requisicoes);
            }
        } catch (Exception e) {
            if(e.getMessage().contains(UNKNOWN_HOST_EXCEPTION)){
                setTextoInformacoes(MENSAGEM_ERRO_CONEXAO);
            }
        }
    }

    /**
     * Wraps one processing run. Progress runs from zero to the number of requisitions.
     * Conexao.arquivaSQL is called when the run succeeds, and Conexao.anulaSQL when any exception
     * escapes. All three statements are closed in every case.
     */
    private void processaResultados(List<Registro> requisicoes) {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        Statement st3 = Conexao.getStatement();
        // Only the first statement is checked. When it is null the whole run is skipped without a
        // message.
        if (st == null) {
            return;
        }
        try {
            progress.setValue(0);
            progress.setMaximum(requisicoes.size());
            progress.setVisible(true);
            processarResultados(requisicoes, st, st2, st3);
            Conexao.arquivaSQL();
            // The print button is enabled only when the run left at least one row in the report
            // model.
            buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > 0);
        } catch(Exception e) {
            try {
                // The error dialog appears only if anulaSQL itself throws, and it shows the
                // message of the original exception.
                Conexao.anulaSQL();
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoDB: "
                        + "286");
            }
        } finally {
            Conexao.fecharStatement(st, st2, st3);
        }
        progress.setVisible(false);
        requisicoes = null;
    }

    @Override
    protected void processarResultados(List<Registro> requisicoes, Statement st, Statement st2, Statement st3) throws Exception {
        // A tube is accepted only with exactly filial width plus requisition width digits. With
        // widths 2 and 6, "01000345" passes and "1000345" is reported as not found.
        // parseResultadoWS accepted any length from this minimum up, so longer tubes are reported
        // here.
        int qtdeDigitos = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
        for (Registro requisicao : requisicoes) {
            progress.setValue(progress.getValue() + 1);
            List<Registro> exames = requisicao.getValor("ListaResultadoProcedimentos", List.class);
            String tubo = requisicao.getValor("NumeroAtendimentoApoiado").toString();
            // tubo ausente ou com tamanho diferente do configurado
            if (Funcoes.textoVazio(tubo) || tubo.length() != qtdeDigitos) {
                setTextoInformacoes(
                        "\nRequisição não localizada: " + tubo + " - Validar se foi inserida manualmente no site do DB.",
                        false);
            } else {
                processarExames(st, st2, st3, requisicao, exames, tubo);
            }
        }
        // Runs once after every requisition has been handled, so notifications cover all exams
        // saved in this run.
        ResultadosUtil.enviarNotificacoes(st, st2, requisicoesNotificar, this.conferirAutomatico,  this.codigoUsuarioConferenciaAutomatica, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), ParametrosGerais.getConferencia());
    }

    /**
     * Handles every exam returned for one tube. The tube is split into filial and requisition; for
     * example, "01000345" becomes "01" and "000345". The list of split (parent/child) exams is
     * loaded once, up front, and processandoDesmembrados removes children from it as they are
     * saved, so the last child of a parent sees an empty child list. The method returns that list
     * after all changes.
     */
    private List<ExameDesmembrado> processarExames(Statement st, Statement st2, Statement st3, Registro requisicao,
            List<Registro> exames, String tubo) throws Exception {
        String filCodigo = tubo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String reqCodigo = tubo.substring(ParametrosGerais.getDigitosTuboFilial());
        Integer[] multiguias = verificarRequisicaoMultiguia(filCodigo, reqCodigo);
        // Called before the loop because it rewrites exa_codigo, mco_codigo and ele_xmllabexterno
        // of each reply exam that matches a split exam. Later lookups rely on those rewritten
        // codes.
        List<ExameDesmembrado> desmembradosRetornoDB = getExamesDesmembradosRetornoDB(st, filCodigo, reqCodigo, exames, requisicao.getString("sequencia"));

        for (Registro exResultado : exames) {
            String exameMaterial = service.buscaCodigoExameAssociadoComDesm(filCodigo, multiguias, exResultado);

            if (!Funcoes.textoVazio(exameMaterial)) {
                // The service returns "exam-material". For example, "123-4" gives exam "123" and
                // material "4".
                String exaCodigo = exameMaterial.split("-")[0];
                String mcoCodigo = exameMaterial.split("-")[1];
                String situacaoExame = service.pesquisarSituacaoExame(filCodigo, labExterno.codigoLab, multiguias,
                        exaCodigo, mcoCodigo);

                // An exam goes on only when its situation is blank, is "P" (the partial state this
                // code writes), or is one of the already-launched situations. Any other situation
                // is logged with its description and skipped.
                if (!Funcoes.textoVazio(situacaoExame) && !situacaoExame.equals("P") && !isSituacoesLancadas(situacaoExame)) {
                    String descricaoSituacao = Tipos.tipoSituacaoExame(situacaoExame);
                    setTextoInformacoes("\nExame " + exaCodigo + " " + descricaoSituacao, false);
                    continue;
                }
                // Yields zero or more local records for this reply exam. A split exam can give one
                // record per parent, each tagged with examePai, materialPai and exameFilho.
                LinkedList<Registro> listaRegistros = processarPaiFilhos(st, requisicao, exResultado, filCodigo, reqCodigo);

                for (Registro registroExame : listaRegistros) {
                    // exame não traz na requisição
                    if (validarExameRegistro(requisicao, exResultado, registroExame)) {
                        continue;
                    }

                    // For child records the exam code is swapped to the parent's, so the saved
                    // exam, the formatting and the requisition data are looked up under the
                    // parent.
                    if (registroExame.getValor("examePai") != null) {
                        registroExame.setValor(EXA_CODIGO, registroExame.getString("examePai"));
                    }

                    boolean salvaParcial = registroExame.getBoolean("exa_salvaparcial");
                    Registro exameSalvo = ParserImportacaoDB.getExame(
                            registroExame.getString(ELE_XMLLABEXTERNO),
                            registroExame.getString(EXA_CODIGO), registroExame.getString(MCO_CODIGO));

                    // The lab is looked up again per exam with the filial, because the PDF import
                    // setting may differ by filial.
                    LaboratorioExterno lab = LaboratorioExterno.getLabExterno(String.valueOf(codigoLabExterno), filCodigo);
                    boolean isImportarResultadoPdfExame = exameSalvo.getString("formato_pdf").equalsIgnoreCase("SIM");
                    boolean isImportarResultadoPdfLabExterno = StringUtil.getBoolean(lab.configuracao, "importarResultadoPdf");
                    // When PDF import is set on the lab or on the exam, and this run came from the
                    // web service, the PDF path replaces the text result entirely.
                    if (isWebService && (isImportarResultadoPdfLabExterno || isImportarResultadoPdfExame)) {
                        processaResultadoPdf(st, requisicao, exResultado, registroExame, exameSalvo, lab, desmembradosRetornoDB);
                        continue;
                    }

                    // Partial records already carry a formatacao built by
                    // localizaExameRequisicaoWS from the stored result. Other records get their
                    // layout from localizarFormatacao.
                    boolean salvoParcial = registroExame.getString("exr_situacao").equals("P");
                    Registro formatacao = salvoParcial ? (Registro) registroExame.getValor("formatacao")
                        : localizarFormatacao(registroExame);

                    if (formatacao == null || Funcoes.textoVazio(formatacao.getString("formato"))) {
                        setTextoInformacoes("\nNão foi possível importar: " + registroExame.getString(REQ_CODIGO)
                                + "|" + registroExame.getString(EXA_CODIGO)
                                + " - Modelo de laudo do exame não configurado", false);
                        continue;
                    }

                    Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(
                            registroExame.getString(REQ_CODIGO),
                            registroExame.getString(EXA_CODIGO),
                            registroExame.getString(MCO_CODIGO),
                            registroExame.getString(FIL_CODIGO), false, false);

                    complementandoDados(requisicao, exResultado, exameSalvo, dados);

                    Map<String, Registro> resultados = (Map<String, Registro>) exResultado.getValor("ListaResultadoTexto", Map.class);
                    Map<String, Registro> resultadosImagem = (Map<String, Registro>) exResultado.getValor("ListaResultadoImagem",
                            Map.class);
                    Map<String, Registro> parametros = (Map<String, Registro>) exameSalvo.getValor("parametros", Map.class);

                    // Skipped only when both maps are null, or when both are present and empty.
                    // The message quotes the lab's attendance number so it can be traced.
                    if ((resultados == null && resultadosImagem == null)
                            || (resultados != null && resultados.isEmpty() && resultadosImagem != null
                            && resultadosImagem.isEmpty())) {
                        setTextoInformacoes("\nNão foi possível importar: " + registroExame.getString(REQ_CODIGO) + "|" + registroExame.getString(EXA_CODIGO)
                                + " - arquivo de xml não possui resultado verifique com o laboratório de apoio (número do atendimento DB = "
                                + requisicao.getString("NumeroAtendimentoDB") + ") ",
                                false);
                        continue;
                    }
                    // Fills dados with parameter values, references and units, and builds the
                    // current-result XML. Images are added afterwards under their parameter codes.
                    String resultadoAtual = processaResultado(requisicao, exResultado, registroExame, dados, resultados,
                            parametros);
                    processaResultadoImagem(registroExame, dados, resultadosImagem);

                    // resultados anteriores do paciente para o exame
                    Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(
                            registroExame.getString(FIL_CODIGO),
                            registroExame.getString(REQ_CODIGO),
                            registroExame.getString("pac_codigo"),
                            registroExame.getString(EXA_CODIGO),
                            registroExame.getString(MCO_CODIGO),
                            registroExame.getString(MET_CODIGO));

                    // Requisition data is merged into the same map after the lab values, so a key
                    // present in both ends up with the requisition value.
                    dados.putAll(RecepcaoUtil.preencheHashDados(
                            registroExame.getString(FIL_CODIGO),
                            registroExame.getString(REQ_CODIGO),
                            registroExame.getString(EXA_CODIGO),
                            registroExame.getString(MCO_CODIGO)));

                    Map<String, Map<String, String>> historicos = getHistoricosPorExame(
                            registroExame.getString(EXA_CODIGO), registroExame.getString(FIL_CODIGO));
                    // Falls back to the histories of the filial when the exam-specific lookup
                    // gives a map whose per-code history is empty.
                    if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()) {
                        historicos = getHistoricosPorFilial(registroExame.getString(FIL_CODIGO));
                    }

                    Map<String, Object> resposta = Resultado.getCamposResultado(registroExame.getString("exr_resposta"));
                    Resultado res = new Resultado(null,
                            formatacao.getString("formato"),
                            dados,
                            resposta,
                            historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"),
                            resAnterior, null, true,
                            ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1, false,
                            resultadoAtual);

                    // The components must be updated before verificarCondicao so that the
                    // condition sees the imported values. When the condition fails, nothing is
                    // saved and the exam is reported as CONDICAO_INSATISFEITA.
                    res.atualizarComponentes();
                    if(!res.verificarCondicao()) {
                        adicionarAoModeloRelatorio(registroExame, requisicao, exResultado,Situacao.CONDICAO_INSATISFEITA);
                        setTextoInformacoesPadrao("Resultado recebido para", registroExame, Situacao.CONDICAO_INSATISFEITA);
                        continue;
                    }

                    boolean completo = true;
                    boolean processouTodosResultadosDesmembradosDB = false;

                    // True only when this record is the child that empties its parent's remaining
                    // child list.
                    processouTodosResultadosDesmembradosDB = processandoDesmembrados(desmembradosRetornoDB, registroExame, processouTodosResultadosDesmembradosDB);

                    // When the last child arrives for an exam that cannot be saved partially, an
                    // incomplete overall result removes the stored partial result. The exam is
                    // then reported as incomplete instead of being saved.
                    if (processouTodosResultadosDesmembradosDB && !salvaParcial) {
                        boolean resultadoCompleto = res.resultadoCompleto(salvaParcial);
                        ExameDesmembrado examePai = new ExameDesmembrado(registroExame.getString("examePai"), registroExame.getInt("materialPai"));

                        if (!resultadoCompleto && desmembradosRetornoDB.contains(examePai)) {
                            service.removerResultadoParcial(registroExame, st);
                            setTextoInformacoesPadrao("Não foi possível importar", registroExame, Situacao.RESULTADO_INCOMPLETO);
                            continue;
                        }
                    }
                    // Decides completeness. A child that is not the last is saved as partial and
                    // is not the last import. The last child is complete if Resultado says so. A
                    // plain exam that allows partial saving depends on resultadoCompleto(true).
                    // Any other exam counts as complete.
                    boolean importacaoUltimo = true;
                    if (registroExame.getValor("examePai") != null && !processouTodosResultadosDesmembradosDB) {
                        completo = false;
                        importacaoUltimo = false;
                    } else if (registroExame.getValor("examePai") != null && processouTodosResultadosDesmembradosDB) {
                        completo = res.resultadoCompleto(salvaParcial);
                    } else if (salvaParcial) {
                        completo = res.resultadoCompleto(true);
                        importacaoUltimo = res.resultadoCompleto(true);
                    }
                    res.setImportacaoUltimo(importacaoUltimo);
                    // The full result is written only when complete; otherwise the partial form is
                    // written.
                    String resultado = completo ? res.getResultado() : res.getResultadoParcial();
                    Util.gravaAlteracaoExameRequisicao(st, registroExame.getString(REQ_CODIGO),
                            registroExame.getString(EXA_CODIGO), registroExame.getString(MCO_CODIGO));

                    boolean marcarConferido = false;
                    // Automatic conference is tried only for complete results, with the feature on
                    // and a user configured.
                    if (this.conferirAutomatico && codigoUsuarioConferenciaAutomatica != null && completo)
                    	marcarConferido = conferenciaAutomatica(requisicao, exResultado, registroExame, res);

                    // Records the lab's attendance number against the requisition only when that
                    // link does not exist yet.
                    if (!(existeRequisicaoLabExterno(registroExame.getInt(FIL_CODIGO), codigoLabExterno,
                            registroExame.getInt(REQ_CODIGO), requisicao.getString("cd_db")))) {
                        inserirDadosRequisicao(st, codigoLabExterno, requisicao.getString("NumeroAtendimentoDB"),
                                registroExame.getString(FIL_CODIGO), registroExame.getInt(REQ_CODIGO));
                    }
                    // Situation written with the result: "L" when complete, "P" otherwise.
                    String novaSituacao = completo ? "L" : "P";
                    boolean validacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;
                    boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;

                    String exameFilho = "";
                    String xmlCnesDesm = "";
                    // For children, the executing-lab CNES XML already stored is loaded and the
                    // parent code is set again just before saving, so the row saved is the
                    // parent's.
                    if (registroExame.getValor("examePai") != null) {
                        xmlCnesDesm = DBUtil.buscaCnesLabExternoExecutante(registroExame, st3);
                        exameFilho = registroExame.getString("exameFilho");
                        registroExame.setValor(EXA_CODIGO, registroExame.getString("examePai"));
                    }

                    // One responsavelExecucao block is added per child. It is appended only when
                    // the exact same text is not already in the stored XML, which keeps repeated
                    // imports from adding duplicate blocks.
                    String xmlCnes = construirXmlCnes(exameFilho, exResultado.getString("CNES"));
                    if (!xmlCnesDesm.contains(xmlCnes)) {
                        xmlCnesDesm += xmlCnes;
                    }

                    salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString(MET_CODIGO), registroExame, registroExame,
                    		marcarConferido, codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, xmlCnesDesm);

                    exportacaoWeb(st, st2, st3, registroExame, formatacao, resultado, novaSituacao);

                    Situacao isExameConferido = marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO;
                    adicionarAoModeloRelatorio(registroExame, requisicao, exResultado,
                            (completo ? isExameConferido : Situacao.LANCADO_PARCIALMENTE));

                    // Both values come from the sample date when the parameter asks for it;
                    // otherwise both use the current time.
                    Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? registroExame.getDate("exr_datamaterial") : new Date();
                    Date horaColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? registroExame.getDate("exr_datamaterial") : new Date();
                    // The controls table is updated only for complete results, using the previous
                    // result found for that date.
                    if (completo) {
                        atualizarTabelaExamesControle(st, registroExame, res.getResultadoAnterior(dataColeta, horaColeta));
                    }
                    ExportaWeb.atualizaPaginaOrdemExameWeb(st, registroExame.getString(FIL_CODIGO),
                            registroExame.getString(REQ_CODIGO), Variaveis.codigoBaseWeb);
                    editarRequisicaoExportaFiliais(st, registroExame);
                    DBUtil.setExameSituacaoInterfaceamento(st, registroExame.getString(FIL_CODIGO),
                            registroExame.getString(REQ_CODIGO), registroExame.getString(EXA_CODIGO),
                            registroExame.getString(MCO_CODIGO), 8);
                    String exameImportado = registroExame.getString(EXA_CODIGO);

                    // For child records the log shows the parent code followed by the lab's cd_db
                    // code in parentheses.
                    if (!Funcoes.textoVazio(registroExame.getString("exameFilho"))) {
                        String codExame = StringUtil.getValor(registroExame.getString(ELE_XMLLABEXTERNO), "cd_db");
                        exameImportado += "(" + codExame + ")";
                    }
                    String situacaoExameConferidoDescricao = marcarConferido ? Situacao.CONFERIDO.descricao : Situacao.LANCADO.descricao;
                    // Called after each saved exam, in addition to the call at the end of
                    // processaResultados.
                    Conexao.arquivaSQL();
                    setTextoInformacoes("\nResultado recebido para: "
                        + Funcoes.preencheZero(registroExame.getString(FIL_CODIGO),
                        ParametrosGerais.getDigitosTuboFilial())
                        + Funcoes.preencheZero(registroExame.getString(REQ_CODIGO),
                        ParametrosGerais.getDigitosTuboRequisicao()) + "|"
                        + exameImportado + " - "
                        + (completo ? situacaoExameConferidoDescricao : Situacao.LANCADO_PARCIALMENTE.descricao),
                        false);

                    requisicoesNotificar.put(getChaveFilReq(registroExame.getString(FIL_CODIGO),registroExame.getString(REQ_CODIGO)),registroExame.getString("req_codigo"));

                }
            } else {
                setTextoInformacoes(
                        "\nDados de exame para a requisição: " + tubo + " não localizado.",
                        false);
            }
        }
        return desmembradosRetornoDB;
    }

    /**
     * Builds one responsavelExecucao XML block with the child exam code (empty for plain exams),
     * the DBV2 protocol description and the executing lab's CNES. processarExames compares this
     * text against the stored XML to avoid duplicates.
     */
    private static String construirXmlCnes(String exame, String cnesExecutante) throws XMLStringBuilderException {
        XMLStringBuilder xml = new XMLStringBuilder(true);
        xml.abrir("responsavelExecucao");
        xml.escrever("exame", exame);
        xml.escrever("protocolo", Protocolo.DBV2.getDescricao());
        xml.escrever("CNESLabExecutante", cnesExecutante);
        xml.fechar("responsavelExecucao");
        return xml.toString();
    }

    /**
     * Removes the current child, matched by exam code and by the mco_kodigo material, from the
     * matching parent in the shared list. It returns true once that parent has no children left.
     * For example, a parent with children A and B returns false for A and true for B. The incoming
     * flag is returned unchanged when the record is not a child.
     */
    private boolean processandoDesmembrados(List<ExameDesmembrado> desmembradosRetornoDB, Registro registroExame, boolean processouTodosResultadosDesmembradosDB) {
        if (registroExame.getValor("examePai") != null) {
            for (ExameDesmembrado desmReq : desmembradosRetornoDB) {
                if(desmReq.getCodigoExame().equals(registroExame.getString("examePai"))
                    && desmReq.getCodigomaterial() == registroExame.getInt("materialPai")) {
                    desmReq.getFilhos().removeIf(filho -> filho.getCodigoExame().equals(registroExame.getString("exameFilho"))
                            && filho.getCodigomaterial() == registroExame.getInt(MCO_KODIGO));
                    if (desmReq.getFilhos().isEmpty()) {
                        processouTodosResultadosDesmembradosDB = true;
                    }
                }
            }
        }
        return processouTodosResultadosDesmembradosDB;
    }

    /**
     * Copies the lab-level fields of the attendance and the exam into dados for the report layout.
     * The method returns the metodologia it chose.
     */
    private String complementandoDados(Registro requisicao, Registro exResultado, Registro exameSalvo,
            Map<String, Object> dados) {
        dados.put("NumeroAtendimentoDB", requisicao.getString("NumeroAtendimentoDB"));
        dados.put("ds_exame", exameSalvo.getString("ds_exame"));
        dados.put("CodigoExameDB", exameSalvo.getString("cd_db"));
        // The methodology sent by the lab wins; when it is blank, the one stored on the saved exam
        // is used.
        String metodologia = Funcoes.textoVazio(exResultado.getString("DescricaoMetodologia"))?exameSalvo.getString("metodologia"): exResultado.getString("DescricaoMetodologia");
        dados.put("metodologia",metodologia);
        dados.put("material", exResultado.getString("material"));
        dados.put("Observacao1", exResultado.getString("Observacao1"));
        dados.put("Observacao2", exResultado.getString("Observacao2"));
        dados.put("Observacao3", exResultado.getString("Observacao3"));
        dados.put("Observacao4", exResultado.getString("Observacao4"));
        dados.put("Observacao5", exResultado.getString("Observacao5"));
        dados.put("CNES", exResultado.getString("CNES"));
        dados.put("NomeLiberadorClinico", exResultado.getString("NomeLiberadorClinico"));
        dados.put("DataHoraLiberacaoClinica", exResultado.getString("DataHoraLiberacaoClinica"));
        return metodologia;
    }

    /**
     * Imports the exam as a PDF instead of text values. For a split exam it sends the cd_db code
     * of every child of the parent, matched by exam code only. Otherwise it sends the single cd_db
     * of the saved exam. The lab number gets ".seq" appended when the requisition came from a
     * numbered batch.
     */
    private void processaResultadoPdf(Statement st, Registro requisicao, Registro exResultado, Registro registroExame,
            Registro exameSalvo, LaboratorioExterno lab, List<ExameDesmembrado> desmembradosRetornoDB)
            throws Exception {
        List<String> codigoExameDBTemp = new ArrayList<>();
        for (ExameDesmembrado desm : desmembradosRetornoDB) {
            if (desm.getCodigoExame().equals(registroExame.getString("examePai"))) {
                for (Exame filho : desm.getFilhos()) {
                    codigoExameDBTemp.add(StringUtil.getValor(filho.getXmlLabExterno(), "cd_db"));
                }
            }
        }
        String[] codigoExameDB = !codigoExameDBTemp.isEmpty() ? codigoExameDBTemp.toArray(
                new String[0]) : new String[] {exameSalvo.getString("cd_db")};
        String codigoApoiado = StringUtil.getValor(lab.configuracao, "codigo");
        String enderecoWS = StringUtil.getValor(lab.configuracao, "enderecoWebService");
        String sequencia = requisicao.getString("sequencia");
        String numeroAtendimentoApoiado = requisicao.getString("NumeroAtendimentoApoiado")
            + (Funcoes.textoVazio(sequencia) ? "" : ("." + sequencia));
        boolean resultadoImportado = importarResultadoPdfDb(codigoExameDB, registroExame, codigoApoiado,
                numeroAtendimentoApoiado, enderecoWS, lab.configuracao);

        // Used only for the log message. The report row is always LANCADO.
        boolean conferido = conferirAutomatico && !StringUtil.isEmpty(codigoUsuarioConferenciaAutomatica);
        // Nothing is linked or reported when the PDF import returns false.
        if (resultadoImportado) {
            if (!(existeRequisicaoLabExterno(registroExame.getInt(FIL_CODIGO), codigoLabExterno,
                    registroExame.getInt(REQ_CODIGO), requisicao.getString("cd_db")))) {
                inserirDadosRequisicao(st, codigoLabExterno, requisicao.getString("NumeroAtendimentoDB"),
                        registroExame.getString(FIL_CODIGO), registroExame.getInt(REQ_CODIGO));
            }
            adicionarAoModeloRelatorio(registroExame, requisicao, exResultado, Situacao.LANCADO);
            setTextoInformacoesPadrao("Resultado recebido para", registroExame, conferido ? Situacao.CONFERIDO : Situacao.LANCADO);
        }
    }

    /**
     * Runs only for filials that export to the web base. It builds the web result map and exports
     * it. When the filial is set to generate PDFs, it also sends the requisition's PDF result.
     */
    private void exportacaoWeb(Statement st, Statement st2, Statement st3, Registro registroExame, Registro formatacao, String resultado, String novaSituacao) throws Exception {
        if (exportarBaseWeb(registroExame.getString(FIL_CODIGO))) {
            Map<String, Object> mapa = ResultadosUtil.geraResultadoParaWeb(st, st2, st3,
                registroExame.getString(FIL_CODIGO), registroExame.getString(REQ_CODIGO),
                registroExame.getString(EXA_CODIGO), registroExame.getString(MCO_CODIGO),
                resultado, false, -1, true, false, false, null);
            exportarParaWeb(st, getCodigoBaseWeb(registroExame.getString(FIL_CODIGO)), novaSituacao, registroExame,
                    mapa, resultado, formatacao.getString("formatotexto"));
            if (ExportaWeb.isGerarPdfResultado(st2, registroExame.getString(FIL_CODIGO))) {
                ExportaWeb.enviarResultadoPDF(st2, registroExame.getString(FIL_CODIGO), registroExame.getString(REQ_CODIGO),
                    getCodigoBaseWeb(registroExame.getString(FIL_CODIGO)));
            }
        }
    }

    /**
     * Interprets verificarValidacao. A value of 1 marks the exam as conferred. A value of 2 leaves
     * it unconferred without a message. Any other value reports VALIDACAO_INSATISFEITA and logs
     * the validation message when one exists.
     */
    private boolean conferenciaAutomatica(Registro requisicao, Registro exResultado, Registro registroExame, Resultado res) {
        int verificacao = res.verificarValidacao();
        boolean marcarConferido = verificacao == 1;
        if (!marcarConferido && verificacao != 2) {
            adicionarAoModeloRelatorio(registroExame, requisicao, exResultado,Situacao.VALIDACAO_INSATISFEITA);
            setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: "
                        + registroExame.getString(REQ_CODIGO) + "|"
                        + registroExame.getString(EXA_CODIGO)
                        + (!Funcoes.textoVazio(res.getMensagemValidacao())
                        ? " - " + res.getMensagemValidacao() : ""),
                        false);
        }
        return marcarConferido;
    }

    /**
     * Both branches reject tubes whose length differs from the configured total or that are not
     * numeric. With grouping, every linked guide is searched; otherwise only the requisition
     * itself, for example "000345" giving guide 345.
     */
    @Override
    protected LinkedList<Registro> processarPaiFilhos(Statement st, Registro requisicao, Registro exResultado, String filCodigo, String reqCodigo) throws Exception {
        LinkedList<Registro> retorno = new LinkedList<>();
        Integer[] multiguias = null;
        Registro reg = null;
        int tamTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
        boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || labExterno.agruparMultiguias;
        if (agruparMultiguias) {
            if (requisicao.getValor("NumeroAtendimentoApoiado").toString().length() != tamTubo
                    || !Funcoes.isNumeric(requisicao.getValor("NumeroAtendimentoApoiado").toString())) {
                setTextoInformacoes("\nCódigo da requisição recebida é incompativel com as configuraçõ"
                        + "es de tubo: " + requisicao.getValor("NumeroAtendimentoApoiado").toString(), false);
                return retorno;
            }

            multiguias = RecepcaoUtil.verificaMultiGuias(filCodigo, reqCodigo, true);
        } else {
            if (requisicao.getValor("NumeroAtendimentoApoiado").toString().length() != tamTubo
                    || !Funcoes.isNumeric(requisicao.getValor("NumeroAtendimentoApoiado").toString())) {
                setTextoInformacoes("\nCódigo da requisição recebida é incompativel com as configuraçõ"
                        + "es de tubo: " + requisicao.getValor("NumeroAtendimentoApoiado").toString(), false);
                return retorno;
            }

            multiguias = new Integer[] {Integer.parseInt(reqCodigo)};
        }
        for (Integer multiguia : multiguias) {
            // reg is carried through the calls, so after the loop it holds the last record found,
            // or null. That value is used for the not-found report row.
            reg = preencheRegistroExame(st, requisicao, exResultado, filCodigo, retorno, reg, multiguia);
        }
        // An empty list means no guide of the requisition has this lab exam. The message splits
        // the tube back into filial and requisition for the user.
        if (retorno.isEmpty()) {// Não é um exame da requisição localizada
            String req = requisicao.getString("NumeroAtendimentoApoiado");
            setTextoInformacoes("\nNão foi possível importar: Não existe o exame "
                + exResultado.getString("CodigoExameDB").toUpperCase()
                +  " na requisição do "
                + "Evtevex Fil.:"
                + req.substring(0, ParametrosGerais.getDigitosTuboFilial()) + " Req.: "
                + req.substring(ParametrosGerais.getDigitosTuboFilial()) + ". Código DB: "
                + requisicao.getString("NumeroAtendimentoDB"), false);
            adicionarAoModeloRelatorio(reg, requisicao, exResultado, Situacao.NAO_LOCALIZADO);
        }
        return retorno;
    }

    /**
     * True when the requisition has an active, not yet launched row for the exam and material
     * currently in exResultado. At this point those codes are the child codes written by
     * buscaDadosExameAssociadoWS. Any exception gives false, and the statement opened here is
     * always closed.
     */
    protected boolean verificaExameFilhoRepetido(Registro exResultado, Registro requisicao, String filCodigo) {
        Statement st = Conexao.getStatement();
        try {
            String req = requisicao.getString("NumeroAtendimentoApoiado");
            req = req.substring(ParametrosGerais.getDigitosTuboFilial());
            StringBuilder sql = new StringBuilder(" select req_codigo, exa_codigo from examerequisicao ");
            sql.append(" where exr_excluido = false ");
            sql.append(" and fil_codigo = ").append(filCodigo);
            sql.append(" and exa_codigo = '").append(exResultado.getString(EXA_CODIGO)).append("'");
            sql.append(" and mco_codigo = '").append(exResultado.getString(MCO_CODIGO)).append("'");
            sql.append(" and req_codigo = ").append(req);
            sql.append(" and exr_situacao <> '").append("L").append("'");
            ResultSet rs = Conexao.executeQuery(st, sql);
            return rs.next();
        } catch (Exception e) {
            return false;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Searches one guide of the requisition. NumeroAtendimentoApoiado is rewritten to filial plus
     * this guide, padded to the configured widths, so that localizaExameRequisicaoWS queries this
     * guide; the original value is restored before returning. Split exams give one record per
     * parent, and other exams give at most one plain record.
     */
    private Registro preencheRegistroExame(Statement st, Registro requisicao, Registro exResultado, String filCodigo, LinkedList<Registro> retorno, Registro reg, Integer multiguia) throws SQLException {
        String codigoEvtevexAux = (String) requisicao.getValor("NumeroAtendimentoApoiado");
        requisicao.setValor("NumeroAtendimentoApoiado",
                StringUtil.preencheString(filCodigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1) +
                        StringUtil.preencheString(multiguia.toString(), ParametrosGerais.getDigitosTuboRequisicao(), '0', 1));

        if (buscaDadosExameAssociadoWS(filCodigo, multiguia.toString(), exResultado, requisicao.getString("sequencia"))) {
            List<ExameDesmembrado> listaExamesPai = service.getExamesDesmembradosDBWS(filCodigo, multiguia.toString(),
                    String.valueOf(codigoLabExterno), (String) exResultado.getValor(EXA_CODIGO),
                    exResultado.getValor(MCO_CODIGO).toString());
            for (ExameDesmembrado pai : listaExamesPai) {
                // When the child exam also sits on the requisition as an unlaunched row of its
                // own, that row is added as a plain exam besides the split one.
                if(verificaExameFilhoRepetido(exResultado, requisicao, filCodigo)) {
                    adicionaResultadoExameSimples(st, requisicao, exResultado, retorno);
                }

                // localizaExameRequisicaoWS overwrites exa_codigo in exResultado with the row it
                // finds. The child code is saved here and restored below.
                String codigoEvtevexTemp = (String) exResultado.getValor(EXA_CODIGO);
                reg = localizaExameRequisicaoWS(requisicao, exResultado, st, true);
                if(reg != null) {
                    // The record takes the first child of the parent as its exam and lab XML, and
                    // keeps the parent's exam and material for the completeness checks in
                    // processarExames.
                    reg.setValor(EXA_CODIGO, pai.getFilhos().get(0).getCodigoExame());
                    reg.setValor(ELE_XMLLABEXTERNO, pai.getFilhos().get(0).getXmlLabExterno());
                    reg.setValor("examePai", pai.getCodigoExame());
                    reg.setValor("materialPai", pai.getCodigomaterial());
                    reg.setValor("exameFilho", pai.getFilhos().get(0).getCodigoExame());
                    exResultado.setValor(EXA_CODIGO, codigoEvtevexTemp);
                    exResultado.setValor("examePai", pai.getCodigoExame());
                    retorno.add(reg);
                }
            }
        }else {
            adicionaResultadoExameSimples(st, requisicao, exResultado, retorno);
        }
        requisicao.setValor("NumeroAtendimentoApoiado", codigoEvtevexAux);
        return reg;
    }

    private void adicionaResultadoExameSimples(Statement st, Registro requisicao, Registro exResultado, LinkedList<Registro> retorno) throws SQLException {
        Registro exameSeparado = localizaExameRequisicaoWS(requisicao, exResultado, st, false);
        if (exameSeparado != null) {
            retorno.add(exameSeparado);
        }
    }

    /**
     * Loads the split parents that match one reply exam. Grouping comes from the global parameter
     * or from a per-requisition check. When several guides match, the list of the last matching
     * guide replaces the earlier ones.
     */
    private List<ExameDesmembrado> carregarDesmembradosPorRequisicaoWS(Statement st, String filCodigo, String reqCodigo,
            Registro resultadoDB, String sequencia) throws SQLException {
        Integer[] multiguias = null;
        boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filCodigo, reqCodigo);
        multiguias = agruparMultiguias ? RecepcaoUtil.verificaMultiGuias(filCodigo, reqCodigo, true) :
                new Integer[] { Integer.parseInt(reqCodigo) };
        List<ExameDesmembrado> desmembrados = new ArrayList<>();
        for (Integer multiguia : multiguias) {
            if (buscaDadosExameAssociadoWS(filCodigo, multiguia.toString(), resultadoDB, sequencia)) {
                desmembrados = service.getExamesDesmembradosDBWS(filCodigo, multiguia.toString(),
                        String.valueOf(codigoLabExterno), (String) resultadoDB.getValor(EXA_CODIGO),
                        resultadoDB.getValor(MCO_CODIGO).toString());
            }
        }
        return desmembrados;
    }

    /**
     * Merges the split parents of all reply exams of the requisition into one list. When a loaded
     * parent is already in the list, its children are merged into the existing entry; otherwise
     * the whole loaded list is added. Each call also rewrites the codes of the reply exam, as
     * buscaDadosExameAssociadoWS does.
     */
    protected List<ExameDesmembrado> getExamesDesmembradosRetornoDB(Statement st, String filCodigo, String reqCodigo, List<Registro> exames, String sequencia) throws Exception {
        List<ExameDesmembrado> desmembradosRequisicao = new ArrayList<>();
        for (Registro resultadoDB : exames) {
            List<ExameDesmembrado> desmembrados = carregarDesmembradosPorRequisicaoWS(st, filCodigo,
            reqCodigo, resultadoDB, sequencia);
            for (ExameDesmembrado desmembrado : desmembrados) {
                if (desmembradosRequisicao.contains(desmembrado)) {
                    buscaExamesFilhosDesm(desmembradosRequisicao, desmembrado);
                } else {
                    desmembradosRequisicao.addAll(desmembrados);
                }
            }
        }
        return desmembradosRequisicao;
    }

    /**
     * Adds to every equal parent in the list the children it does not yet contain, with equality
     * decided by ExameDesmembrado and Exame.
     */
    private void buscaExamesFilhosDesm(List<ExameDesmembrado> desmembradosRequisicao, ExameDesmembrado desmembrado) {
        for (ExameDesmembrado desmReq : desmembradosRequisicao) {
            if(desmReq.equals(desmembrado)) {
                for (Exame filhoDesm : desmembrado.getFilhos()) {
                    if (!desmReq.getFilhos().contains(filhoDesm)) {
                        desmReq.getFilhos().add(filhoDesm);
                    }
                }
            }
        }
    }

    /**
     * Finds the local requisition-exam row for one reply exam in the tube's filial, requisition
     * and batch sequence. Only the first matching row is used. It sets layout, header and a
     * formatacao built from the stored result, then writes the row's exam and material codes back
     * into the reply exam. It returns null when the tube is too short, when filial or requisition
     * are not numeric, or when no row matches.
     */
    private Registro localizaExameRequisicaoWS(Registro requisicao, Registro exame, Statement st, boolean desmembrado) throws SQLException {
        String fil = "";
        Registro reg = null;
        String req = requisicao.getString("NumeroAtendimentoApoiado");
        // A tube shorter than the two widths combined is reported here as having no requisition
        // code. Longer tubes still get split at the filial width.
        if (Funcoes.textoVazio(req)
                || req.length() < ParametrosGerais.getDigitosTuboFilial()
                + ParametrosGerais.getDigitosTuboRequisicao()) {
            adicionarAoModeloRelatorio(reg, requisicao, exame, Situacao.CONDICAO_INSATISFEITA);
            setTextoInformacoes("\nNão foi possível importar: Sem código de requisição no Evtevex. Código DB: "
                    + requisicao.getString("NumeroAtendimentoApoiado"), false);
        } else {
            fil = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
            req = req.substring(ParametrosGerais.getDigitosTuboFilial());
            if (Funcoes.isNumeric(fil) && Funcoes.isNumeric(req)) {
                StringBuilder sql = new StringBuilder("select \n");
                sql.append("  a.").append(FIL_CODIGO).append(", a.").append(REQ_CODIGO).append(", a.des_codigo, a.con_codigo, a.pac_codigo, \n");
                sql.append("  b.exa_codigo,b.exr_resposta, b.mco_codigo, b.").append("exr_situacao").append(", pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, COALESCE(g.met_codigo, b.met_codigo) as met_codigo, \n");
                sql.append("  a.req_idade, a.req_anomes, b.exr_datamaterial, \n");
                sql.append("  d.").append("exa_salvaparcial").append(", g.").append(ELE_XMLLABEXTERNO).append(", a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, \n");
                sql.append("  a.req_guia, b.exr_solicitadotiss, b.exr_codautorizacao, ge.mco_codigo as mco_kodigo \n");
                sql.append("from requisicao a \n");
                sql.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
                sql.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
                sql.append("left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
                sql.append("left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo "
                        + "and b.mco_codigo = e.mco_codigo \n");
                sql.append("left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f"
                        + ".req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo \n");

                sql.append("left join loteexternorequisicao t on b.fil_codigo = t.fil_kodigo and b.req_codigo = t.req_codigo and f.lex_codigo = t.lex_codigo \n");

                sql.append("left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = "
                        + "g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo \n");
                sql.append(
                        "left join examematcoletalabextdesm ed on e.fil_codigo = b.fil_codigo and b.mco_codigo = ed"
                                + ".mco_codigo and ed.exa_codigo = b.exa_codigo \n");
                sql.append(
                        "left join examematcoletalabexterno ge on f.fil_codigo = ge.fil_codigo and ed.exa_kodigo = ge"
                                + ".exa_codigo and ed.mco_kodigo = ge.mco_codigo and f.lae_codigo = ge.lae_codigo \n");
                sql.append("where \n");
                sql.append("  a.").append(FIL_CODIGO).append(" = ").append(fil).append(" and \n");
                sql.append("  a.").append(REQ_CODIGO).append(" = ").append(req).append(" and \n");
                // With a sequence, only the batch row with that number matches. Without one, only
                // rows whose sequence is null match, so plain and numbered sends are never mixed.
                if (!StringUtil.isEmpty(requisicao.getString("sequencia"))) {
                    sql.append("  t.leq_sequencialrequisicao = ").append(requisicao.getString("sequencia")).append(" and \n");
                } else {
                    sql.append("  t.leq_sequencialrequisicao is null and \n");
                }
                sql.append("  a.").append("req_excluida").append(" = false and b.exr_excluido = false \n");
                sql.append(" and f.ler_datahoraestorno is null and f.usr_codestorno is null \n");
                // When the reply exam already has local codes, the query matches them directly.
                // Plain exams use the requisition row, preferring mco_kodigo as material. Split
                // exams use the child columns of examematcoletalabextdesm.
                if (!Funcoes.textoVazio(exame.getString(EXA_CODIGO)) && !Funcoes.textoVazio(exame.getString(MCO_CODIGO))) {
                    if (!desmembrado) {
                        sql.append(" and b.exa_codigo = '").append(exame.getString(EXA_CODIGO)).append("'");
                        String material = exame.possuiCampo(MCO_KODIGO) &&
                                !StringUtil.isEmpty(exame.getString(MCO_KODIGO)) ? exame.getString(MCO_KODIGO) :
                                exame.getString(MCO_CODIGO);

                        sql.append(" \n").append(" and b.mco_codigo = ").append(material).append(" \n");
                    } else {
                        sql.append(" and ed.exa_kodigo = '").append(exame.getString(EXA_CODIGO)).append("'");
                        sql.append(" and ed.mco_kodigo = ").append(exame.getString(MCO_CODIGO)).append("");
                    }
                } else {
                    // Without local codes the exam is matched by its lab code inside the stored
                    // lab XML: a case-insensitive pattern such as '%<cd_db>GLI</cd_db>%', with
                    // single quotes doubled. Split lookups also try the child's lab XML.
                    sql.append("  and ((g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' \n");
                    sql.append("  and upper(g.ele_xmllabexterno) ilike '%<").append("cd_db").append(">").append(exame.getString("CodigoExameDB").toUpperCase().replace("'", "''")).append("</").append("cd_db").append(">%')");

                    if (desmembrado) {
                        sql.append("  or (ge.ele_xmllabexterno is not null and ge.ele_xmllabexterno <> '' \n");
                        sql.append("  and upper(ge.ele_xmllabexterno) ilike '%<").append("cd_db").append(">").append(exame.getString("CodigoExameDB").toUpperCase().replace("'", "''")).append("</").append("cd_db").append(">%')");
                    }

                    sql.append(")");
                }
                ResultSet res = Conexao.executeQuery(st, sql.toString());

                if (res.next()) {
                    reg = new Registro(res);
                    reg.setValor("codigo-layout", ExameUtil.getCodigoLayout(fil, res.getString("con_codigo"),
                            res.getString("des_codigo")));
                    reg.setValor("cabecalho", ExameUtil.getCabecalhoRodape(fil, reg.getString("codigo-layout")));
                    Registro formatacao = new Registro();
                    // The stored result becomes the layout of a partial exam. processarExames uses
                    // it instead of localizarFormatacao when the situation is "P".
                    formatacao.setValor("formato", reg.getValor("exr_resultado"));
                    formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
                    reg.setValor("formatacao", formatacao);
                    exame.setValor("exa_codigo", res.getString(EXA_CODIGO));
                    exame.setValor("mco_codigo", res.getString(MCO_CODIGO));
                    exame.setValor(MCO_KODIGO, res.getString(MCO_KODIGO));
                    return reg;
                }
            } else {
                adicionarAoModeloRelatorio(reg, requisicao, exame, Situacao.CONDICAO_INSATISFEITA);
                setTextoInformacoes("\nNão foi possível importar: Filial ou requisição incorreta. Código DB: "
                        + requisicao.getString("NumeroAtendimentoApoiado"), false);
                return null;
            }
        }
        return null;
    }

    /**
     * Confirms that the exam is set up for this lab. It first looks for the lab XML of the exam
     * under the child material or the exam's own material. It then reads cd_exame and material
     * from that XML and requires a matching examesdb row. Both XMLs are stored in reg, and the
     * method returns true only when both lookups succeed.
     */
    protected boolean exameRelacionadoWS(Registro reg) throws SQLException {
        if (reg != null) {
            String fil = reg.getString(FIL_CODIGO);
            String exa = reg.getString(EXA_CODIGO);
            String mcoFilho = reg.getString(MCO_KODIGO);
            String mco = reg.getString(MCO_CODIGO);
            StringBuilder sql = new StringBuilder("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
            sql.append(" where ").append(FIL_CODIGO).append(" = ").append(fil);
            sql.append(" and ").append(EXA_CODIGO).append(" = '").append(exa).append("' ");
            sql.append(" and ");
            // With a child material the filter becomes "(mco_codigo = child or mco_codigo = own)";
            // otherwise only the exam's own material is used.
            if (!StringUtil.isEmpty(mcoFilho)) {
                sql.append(" (mco_codigo = ").append(mcoFilho).append(" or ");
            }
            sql.append(" mco_codigo = ").append(mco);
            if (!StringUtil.isEmpty(mcoFilho)) {
                sql.append(") ");
            }
            sql.append(" and lae_codigo = ").append(codigoLabExterno);
            sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");

            Statement st = Conexao.getStatement();
            try {
            ResultSet rs = st.executeQuery(sql.toString());
            // The lab code is checked again on the row, although the query already filters by it.
            // The second query runs on the same statement, so the first result set is replaced.
            if (rs.next() && rs.getInt("lae_codigo") == codigoLabExterno) {
                String xml = rs.getString(ELE_XMLLABEXTERNO);
                reg.setValor(ELE_XMLLABEXTERNO, xml);
                exa = StringUtil.getValor(xml, "cd_exame");
                mco = StringUtil.getValor(xml, "material");

                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append("select edb_xml from examesdb where ").append(FIL_CODIGO).append(" = ").append(fil);
                sqlBuilder.append(" and lae_codigo = ").append(codigoLabExterno);
                sqlBuilder.append(" and edb_codexame = '").append(exa);
                sqlBuilder.append("' and edb_descricaomaterial = '").append(mco).append("' ");

                rs = st.executeQuery(sqlBuilder.toString());
                if (rs.next()) {
                    reg.setValor("edb_xml", rs.getString("edb_xml"));
                    return true;
                }
            }
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        return false;
    }

    /**
     * True when the requisition holds an exam split into lab-side parts, and one part's lab XML
     * carries the reply's cd_db in the given batch sequence. On a match, the reply exam's codes
     * and lab XML are replaced by that child's. Both the result set and the statement are closed
     * in every case.
     */
    private boolean buscaDadosExameAssociadoWS(String filCodigo, String reqCodigo, Registro exResultado, String sequencia) throws SQLException {
        StringBuilder sql = new StringBuilder();
            sql.append(" SELECT a.exa_codigo as examepai, ");
            sql.append(" e.exa_kodigo as examefilho, ");
            sql.append(" a.mco_codigo, e.mco_kodigo as materialFilho, ");
            sql.append(" p.ele_xmllabexterno ");
            sql.append(" FROM examerequisicao a ");
            sql.append(" JOIN examematcoletalabextdesm e ON a.fil_codigo = e.fil_codigo ");
            sql.append(" AND a.exa_codigo = e.exa_codigo ");
            sql.append(" AND a.mco_codigo = e.mco_codigo ");
            sql.append(" JOIN examematcoletalabexterno p ON e.fil_codigo = p.fil_codigo ");
            sql.append(" AND e.exa_kodigo = p.exa_codigo "); //codigo do exame do lab externo
            sql.append(" AND e.mco_kodigo = p.mco_codigo "); //codigo do material do lab externo
            sql.append(" AND e.lae_codigo = p.lae_codigo ");
            sql.append(" LEFT join loteexternoexamerequisicao f on a.fil_codigo = f.fil_kodigo and a.req_codigo = f.req_codigo and a.exa_codigo = f.exa_codigo and a.mco_codigo = f.mco_codigo ");
            sql.append(" LEFT join loteexternorequisicao t on a.fil_codigo = t.fil_kodigo and a.req_codigo = t.req_codigo and f.lex_codigo = t.lex_codigo \n");
            sql.append(" WHERE a.").append(FIL_CODIGO).append(" = ").append(filCodigo);
            sql.append(" AND a.").append(REQ_CODIGO).append(" =").append(reqCodigo);
            // Same case-insensitive cd_db pattern as in localizaExameRequisicaoWS, with single
            // quotes doubled.
            sql.append(" AND upper(p.ele_xmllabexterno) ilike '%<").append("cd_db").append(">").append(exResultado.getString("CodigoExameDB").toUpperCase().replace("'", "''")).append("</").append("cd_db").append(">%'");
            sql.append(" AND p.ele_xmllabexterno is not null and p.ele_xmllabexterno <> '' ");
            if (!StringUtil.isEmpty(sequencia)) {
                sql.append("  and t.leq_sequencialrequisicao = ").append(sequencia);
            } else {
                sql.append("  and t.leq_sequencialrequisicao is null ");
            }

        Statement st = Conexao.getStatement();
        ResultSet resultSet = null;

        try {
            resultSet = Conexao.executeQuery(st, sql);
            if (resultSet.next()) {
                exResultado.setValor(EXA_CODIGO, resultSet.getString("examefilho"));
                exResultado.setValor(MCO_CODIGO, resultSet.getString("materialFilho"));
                exResultado.setValor(ELE_XMLLABEXTERNO, resultSet.getString(ELE_XMLLABEXTERNO));
                return true;
            }
            return false;
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Puts each image value into dados under its parameter code, and also passes the entry to
     * adicionaValorExameDesmembradoWS for the keyed form. A null or empty map adds nothing.
     */
    private void processaResultadoImagem(Registro registroExame, Map<String, Object> dados, Map<String, Registro> resultadosImagem) {
        if (null != resultadosImagem && !resultadosImagem.isEmpty()) {
            for (Map.Entry<String, Registro> item : resultadosImagem.entrySet()) {
                String imagemResultado = resultadosImagem.get(item.getKey()).getString("ValorResultadoImagem");
                dados.put(item.getKey(), imagemResultado);
                adicionaValorExameDesmembradoWS(registroExame, dados, resultadosImagem.get(item.getKey()));
            }
        }
    }

    private String processaResultado(Registro requisicao, Registro exResultado, Registro registroExame, Map<String, Object> dados, Map<String, Registro> resultados, Map<String, Registro> parametros) {
        String resultadoAtual = "";
        if (null != resultados && !resultados.isEmpty()) {
            for (String key : resultados.keySet()) {
                String exaEvtevex = registroExame.getString("examePai");
                if (Funcoes.textoVazio(exaEvtevex)) {
                    resultadoAtual = gerarResultadoAtual(dados, resultados, parametros, key, registroExame, resultadoAtual, false);
                } else {
                    Map<String, Registro> resultadosFilho = (Map<String, Registro>) exResultado.getValor
                        ("ListaResultadoTexto", Map.class);
                    Map<String, Registro> resultadosImagemFilho = (Map<String, Registro>) exResultado.getValor
                        ("ListaResultadoImagem", Map.class);
                    Map<String, Registro> parametrosFilho = (Map<String, Registro>) exResultado.getValor("parametros",
                        Map.class);
                    for (String k : resultadosFilho.keySet()) {
                        resultadoAtual = gerarResultadoAtual(dados, resultadosFilho, parametrosFilho, k,
                                exResultado, resultadoAtual, true);
                        dados.put("NumeroAtendimentoDB@" + exResultado.getString(EXA_CODIGO) + "#" + exResultado.getString(MCO_KODIGO),
                                requisicao.getString("NumeroAtendimentoDB"));
                    }
                    processaResultadoImagem(registroExame, dados, resultadosImagemFilho);
                }
            }
        }
        return resultadoAtual;
    }

    /**
     * Stores a parameter value under "parameter@exam#material". For example, parameter "GLIC",
     * exam "12" and material "3" give "GLIC@12#3". Child records use mco_kodigo as material when
     * present, and nothing is stored when the exam code is blank.
     */
    protected void adicionaValorExameDesmembradoWS(Registro reg, Map<String, Object> dados, Registro linha) {
        String mcoCodigo = !Funcoes.textoVazio(reg.getString("examePai")) && !Funcoes.textoVazio(reg.getString(MCO_KODIGO))
                ? reg.getString(MCO_KODIGO) :
                reg.getString(MCO_CODIGO);
        if (reg.getString(EXA_CODIGO) != null && !Funcoes.textoVazio(reg.getString(EXA_CODIGO))) {
            String chaveResultado = linha.getString("CodigoParametroDB") + "@" + reg.getString(EXA_CODIGO) + "#" + mcoCodigo;
            dados.put(chaveResultado, linha.getValor("ValorResultado"));
        }
    }

    /**
     * Stores one parameter in dados and adds it to the current-result XML. NotaFixa keeps its
     * description instead of its value. A missing reference or unit is taken from the configured
     * parameters of the saved exam. Plain exams use keys such as "valorRef_HB" and "unidade_HB";
     * split children use "valorRef_HB@exam#material", plus their exam-level fields under the same
     * suffix.
     */
    @Override
    protected String gerarResultadoAtual(Map<String, Object> dados, Map<String, Registro> resultados, Map<String, Registro> parametros, String key, Registro reg, String resultadoAtual, boolean isDesm) {
        String valorResultado = resultados.get(key).getString("ValorResultado");
        String valorRef = resultados.get(key).getString("valorReferencia");
        String unidadeMedida = resultados.get(key).getString("UnidadeMedida");

        if(key.equals("NotaFixa")) {
            String descricaoParametro = resultados.get(key).getString("DescricaoParametrosDB");
            dados.put(key, descricaoParametro);
        } else {
            dados.put(key, valorResultado);
        }

        // The fallback is used only when the lab sent no reference and the parameter has a
        // configured reference record.
        if(Funcoes.textoVazio(valorRef) && parametros != null && parametros.containsKey(key) && parametros.get(key).getValor("valorReferencia", Registro.class) != null){
            valorRef = parametros.get(key).getValor("valorReferencia", Registro.class).getString("valorRef");
        }

        if(Funcoes.textoVazio(unidadeMedida) && parametros != null && parametros.containsKey(key)){
            unidadeMedida = parametros.get(key).getString("unidade");
        }

        String mcoCodigo = !Funcoes.textoVazio(reg.getString("examePai")) && !Funcoes.textoVazio(reg.getString(MCO_KODIGO)) ?
                reg.getString(MCO_KODIGO) : reg.getString(MCO_CODIGO);

        if (isDesm) {
            dados.put("ds_exame" + "@" + reg.getString(EXA_CODIGO) + "#" + mcoCodigo, reg.getString("ds_exame"));
            dados.put("valorRef_" + key + "@" + reg.getString(EXA_CODIGO) + "#" + mcoCodigo, valorRef);
            dados.put("unidade_" + key + "@" + reg.getString(EXA_CODIGO) + "#" + mcoCodigo, unidadeMedida);
            dados.put("CodigoExameDB" + "@" + reg.getString(EXA_CODIGO) + "#" + mcoCodigo, reg.getString("CodigoExameDB"));
            dados.put("metodologia" + "@" + reg.getString(EXA_CODIGO) + "#" + mcoCodigo, reg.getString("DescricaoMetodologia"));
            dados.put("material" + "@" + reg.getString(EXA_CODIGO) + "#" + mcoCodigo, reg.getString("material"));
            dados.put("Observacao1" + "@" + reg.getString(EXA_CODIGO) + "#" + mcoCodigo, reg.getString("Observacao1"));
            dados.put("Observacao2" + "@" + reg.getString(EXA_CODIGO) + "#" + mcoCodigo, reg.getString("Observacao2"));
            dados.put("Observacao3" + "@" + reg.getString(EXA_CODIGO) + "#" + mcoCodigo, reg.getString("Observacao3"));
            dados.put("Observacao4" + "@" + reg.getString(EXA_CODIGO) + "#" + mcoCodigo, reg.getString("Observacao4"));
            dados.put("Observacao5" + "@" + reg.getString(EXA_CODIGO) + "#" + mcoCodigo, reg.getString("Observacao5"));
            dados.put("CNES" + "@" + reg.getString(EXA_CODIGO) + "#" + mcoCodigo, reg.getString("CNES"));
            dados.put("NomeLiberadorClinico" + "@" + reg.getString(EXA_CODIGO) + "#" + mcoCodigo, reg.getString("NomeLiberadorClinico"));
            dados.put("DataHoraLiberacaoClinica" + "@" + reg.getString(EXA_CODIGO) + "#" + mcoCodigo, reg.getString("DataHoraLiberacaoClinica"));
        } else {
            dados.put(String.format("%s_%s", "valorRef", key), valorRef);
            dados.put(String.format("%s_%s", "unidade", key), unidadeMedida);
        }
        resultadoAtual = getXmlResultadoAtual(reg, resultadoAtual, valorResultado);

        adicionaValorExameDesmembradoWS(reg, dados, resultados.get(key));

        return resultadoAtual;
    }

    /**
     * Returns true when the exam must be skipped. The checks run in order: missing record, already
     * launched, no sample collected (unless the exam is partial), and no relation for this lab.
     * Each rejection except the first logs and reports its own reason.
     */
    private boolean validarExameRegistro(Registro requisicao, Registro exResultado, Registro registroExame) throws SQLException {
      // exame não traz na requisição
      if (registroExame == null) {
          return true;
      }

      if (exameLancado(registroExame)) {
          setTextoInformacoesPadrao("Requisição do DB", registroExame, Situacao.JA_LANCADO);
          adicionarAoModeloRelatorio(registroExame, requisicao, exResultado,Situacao.JA_LANCADO);
          return true;
      }

      if (!exameColetado(registroExame) && !registroExame.getString("exr_situacao").equals("P")) {
          setTextoInformacoesPadrao("Requisição do DB", registroExame, Situacao.SEM_MATERIAL);
          adicionarAoModeloRelatorio(registroExame, requisicao, exResultado,Situacao.SEM_MATERIAL);
          return true;
      }
      if(!exameRelacionadoWS(registroExame)){
          adicionarAoModeloRelatorio(registroExame, requisicao, exResultado,Situacao.SEM_RELACIONAMENTO);
          setTextoInformacoesPadrao("Não foi possível importar", registroExame,Situacao.SEM_RELACIONAMENTO);
          return true;
      }
      return false;
    }

    /**
     * Formats one log line. For example, "Resultado recebido para", filial "1", requisition "345",
     * exam "12" and widths 2 and 6 give "Resultado recebido para: 01000345|12 - " followed by the
     * description of the situation. When the record has an examePai field, the exam shows as
     * "parent(exam)".
     */
    @Override
    protected void setTextoInformacoesPadrao(String mensagem, Registro registroExame, Situacao situacao) {
        String codFilial = Funcoes.preencheZero(registroExame.getString(FIL_CODIGO),
                ParametrosGerais.getDigitosTuboFilial());
        String codRequisicao = Funcoes.preencheZero(registroExame.getString(REQ_CODIGO),
                ParametrosGerais.getDigitosTuboRequisicao());
        String codExame = registroExame.possuiCampo("examePai") ?
                registroExame.getString("examePai") + "(" + registroExame.getString(EXA_CODIGO) + ")"
                :registroExame.getString(EXA_CODIGO);
        String texto = String.format("\n%s: %s%s|%s - %s",
                mensagem,
                codFilial,
                codRequisicao,
                codExame,
                situacao.descricao);
        setTextoInformacoes(texto,false);
    }

    /**
     * Turns each attendance block of the reply into a Registro with the lab and local numbers, the
     * batch sequence and the list of exams. A block is kept only when its tube is non-empty,
     * numeric and at least as long as both widths, and its sequence is empty or numeric. Rejected
     * blocks are dropped without a message.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<Registro> parseResultadoWS(String[] retornoResultados) {
        ArrayList<Registro> listaRequisicoes = new ArrayList<>();
        int qtdeDigitos = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
        for (String atendimento : retornoResultados) {
            String numeroAtendimentoEvtevex = StringUtil.getValor(atendimento,
                    DBCamposRetornoLaudoAtendimento.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag());
            // A number such as "01000345.2" gives tube "01000345" and sequence "2". Without a dot,
            // the sequence is empty.
            String sequencia = numeroAtendimentoEvtevex.contains(".") ? numeroAtendimentoEvtevex.split("\\.")[1] : "";
            numeroAtendimentoEvtevex = numeroAtendimentoEvtevex.contains(".") ? numeroAtendimentoEvtevex.split("\\.")[0] : numeroAtendimentoEvtevex;
            // Dots and commas are stripped before validation, but the Registro keeps the number as
            // received before the dot.
            String tubo = StringUtil.limpaString(numeroAtendimentoEvtevex, new String[] {".", ","});
            if (!Funcoes.textoVazio(tubo)
                    && tubo.length() >= qtdeDigitos
                    && Funcoes.isNumeric(tubo)
                    && (StringUtil.isEmpty(sequencia) || Funcoes.isNumeric(sequencia))) {

                Registro reg = new Registro();
                reg.setValor("NumeroAtendimentoDB", StringUtil.getValor(atendimento, DBCamposRetornoLaudoAtendimento.TAG_NUMERO_ATENDIMENTO_DB.getTag()));
                reg.setValor("NumeroAtendimentoApoiado", numeroAtendimentoEvtevex);
                reg.setValor("RGPacienteApoiado",
                        StringUtil.getValor(atendimento, DBCamposRetornoLaudoAtendimento.TAG_NUMERO_CPF.getTag()));
                reg.setValor("Peso", StringUtil.getValor(atendimento, DBCamposRetornoLaudoAtendimento.TAG_PESO.getTag()));
                reg.setValor("RGPacienteApoiado",
                        StringUtil.getValor(atendimento, DBCamposRetornoLaudoAtendimento.TAG_RG_PACIENTE_APOIOADO.getTag()));


                reg.setValor("RGPacienteDB",
                        StringUtil.getValor(atendimento, DBCamposRetornoLaudoAtendimento.TAG_RG_PACIENTE_DB.getTag()));

                reg.setValor("sequencia",sequencia );
                String[] resultadosExames = isCnes ? StringUtil.getValores(atendimento,
                         DBCamposRetornoLaudoAtendimento.TAG_RESULTADO_PROCEDIMENTOS_V3.getTag()) :
                        StringUtil.getValores(atendimento,
                         DBCamposRetornoLaudoAtendimento.TAG_RESULTADO_PROCEDIMENTOS_V2.getTag());
                ArrayList<Registro> listaExames = new ArrayList<>();

                parserExamesResultadoWS(resultadosExames, listaExames);

                reg.setValor("ListaResultadoProcedimentos", listaExames);

                listaRequisicoes.add(reg.clone());
            }
        }
        return listaRequisicoes;
    }

    /**
     * Converts each exam block into a Registro with its lab code, material, methodology,
     * observations and CNES. It also builds two maps keyed by the parameter code, one for text
     * results and one for image results. When a parameter code repeats, the later entry replaces
     * the earlier one in the same map.
     */
    private void parserExamesResultadoWS(String[] resultadosExames, ArrayList<Registro> listaExames) {
        Registro exame;
        for (String exameResult : resultadosExames) {
            exame = new Registro();
            exame.setValor("CodigoExameDB",
                    StringUtil.getValor(exameResult, DBCamposRetornoLaudoAtendimento.TAG_CODIGO_EXAME_DB.getTag()));
            exame.setValor("material",
                    StringUtil.getValor(exameResult, DBCamposRetornoLaudoAtendimento.TAG_MATERIAL_EXAME.getTag()));
            exame.setValor("VersaoLaudo", StringUtil.getValor(exameResult,
                    DBCamposRetornoLaudoAtendimento.TAG_VERSAO_LAUDO.getTag()));
            exame.setValor("DescricaoMetodologia", StringUtil.getValor(exameResult,
                    DBCamposRetornoLaudoAtendimento.TAG_DESCRICAO_METODOLOGIA.getTag()));
            exame.setValor("DescricaoRegiaoColeta", StringUtil.getValor(exameResult,
                    DBCamposRetornoLaudoAtendimento.TAG_DESCRICAO_REGIAO_COLETA.getTag()));
            exame.setValor("DataHoraLiberacaoClinica", StringUtil.getValor(exameResult,
                    DBCamposRetornoLaudoAtendimento.TAG_DATA_HORA_LIBERACAO_CLINICA.getTag()));
            exame.setValor("NomeLiberadorClinico", StringUtil.getValor(exameResult,
                    DBCamposRetornoLaudoAtendimento.TAG_NOME_LIBERADOR_CLINICO.getTag()));
            exame.setValor("Observacao1", StringUtil.getValor(exameResult,
                    DBCamposRetornoLaudoAtendimento.TAG_OBSERVACAO_1.getTag()));
            exame.setValor("Observacao2", StringUtil.getValor(exameResult,
                    DBCamposRetornoLaudoAtendimento.TAG_OBSERVACAO_2.getTag()));
            exame.setValor("Observacao3", StringUtil.getValor(exameResult,
                    DBCamposRetornoLaudoAtendimento.TAG_OBSERVACAO_3.getTag()));
            exame.setValor("Observacao4", StringUtil.getValor(exameResult,
                    DBCamposRetornoLaudoAtendimento.TAG_OBSERVACAO_4.getTag()));
            exame.setValor("Observacao5", StringUtil.getValor(exameResult,
                    DBCamposRetornoLaudoAtendimento.TAG_OBSERVACAO_5.getTag()));
            exame.setValor("CNES", StringUtil.getValor(exameResult,
                    DBCamposRetornoLaudoAtendimento.TAG_UNIDADE_RESPONSAVEL.getTag()));

            String[] resultadosTexto = isCnes ? StringUtil.getValores(exameResult,
                     DBCamposRetornoLaudoAtendimento.TAG_RESULTADO_TEXTO_V3.getTag()) :
                    StringUtil.getValores(exameResult,
                            DBCamposRetornoLaudoAtendimento.TAG_RESULTADO_TEXTO_V2.getTag());
            Registro res;
            Map<String, Registro> mapResultadosTexto = new HashMap<>();
            for (String resultadoExame : resultadosTexto) {
                res = new Registro();
                res.setValor("CodigoParametroDB", StringUtil.getValor(resultadoExame,
                        DBCamposRetornoLaudoAtendimento.TAG_CODIGO_PARAMETRO_DB.getTag()));
                res.setValor("DescricaoParametrosDB", StringUtil.getValor(resultadoExame,
                        DBCamposRetornoLaudoAtendimento.TAG_DESCRICAO_PARAMETRO_DB.getTag()));
                res.setValor("ValorResultado",
                        StringUtil.getValor(resultadoExame, DBCamposRetornoLaudoAtendimento.TAG_VALOR_RESULTADO.getTag()));
                res.setValor("UnidadeMedida", StringUtil.getValor(resultadoExame,
                        DBCamposRetornoLaudoAtendimento.TAG_UNIDADE_MEDIDA.getTag()));
                res.setValor("valorReferencia", StringUtil.getValor(resultadoExame,
                        DBCamposRetornoLaudoAtendimento.TAG_VALOR_REFERENCIA.getTag()));
                mapResultadosTexto.put(res.getString("CodigoParametroDB"), res);
            }
            exame.setValor("ListaResultadoTexto", mapResultadosTexto);

            Registro registroExame;
            Map<String, Registro> mapResultadosImagem = new HashMap<>();
            String[] resultadosImagem = isCnes ?  StringUtil.getValores(exameResult, DBCamposRetornoLaudoAtendimento.TAG_RESULTADO_IMAGEM_V3.getTag())
                    : StringUtil.getValores(exameResult, DBCamposRetornoLaudoAtendimento.TAG_RESULTADO_IMAGEM_V2.getTag());
            for (String resultadoImagem : resultadosImagem) {
                registroExame = new Registro();
                registroExame.setValor("CodigoParametroDB", StringUtil.getValor(resultadoImagem,DBCamposRetornoLaudoAtendimento.TAG_CODIGO_PARAMETRO_DB.getTag()));
                String valorResultadoImagem = StringUtil.getValor(resultadoImagem, DBCamposRetornoLaudoAtendimento.TAG_VALOR_RESULTADO_IMAGEM.getTag());
                // An empty image value leaves the entry without ValorResultadoImagem. Values the
                // Base64 decoder accepts are stored as String; any other value is stored as its
                // bytes in the platform's default charset.
                if (!Funcoes.textoVazio(valorResultadoImagem)) {
                	if (isBase64(valorResultadoImagem)) {
                		registroExame.setValor("ValorResultadoImagem", valorResultadoImagem);
                	} else {
                		byte[] valorResultadoBase64 = valorResultadoImagem.getBytes();
                		registroExame.setValor("ValorResultadoImagem", valorResultadoBase64);
                	}
                }
                mapResultadosImagem.put(registroExame.getString("CodigoParametroDB"), registroExame);
            }
            exame.setValor("ListaResultadoImagem", mapResultadosImagem);
            listaExames.add(exame.clone());
        }
    }

    /**
     * Acts only while isWebService is set and clears it afterwards, so each button press runs
     * once. The chosen option in the dialog decides between period, single requisition and pending
     * batch. A cancelled dialog does nothing.
     */
    @Override
    protected void importarResultadoWs() {

        if (isWebService) {
            this.requisicoes = null;
            SolicitaPeriodo solicita = SolicitaPeriodo.novaInstancia(getTopLevelAncestor());
            solicita.setVisible(true);

            if (solicita.isOk()) {
                if (solicita.isPeriodoSelecionado()) {
                    solicitarWebService(solicita.getDataInicial(), solicita.getDataFinal());
                } else if (solicita.isRequisicaoSelecionado()) {
                    // The requisition path gets a fresh statement that buscaSequenciasLotes uses
                    // to read the batch sequences.
                    solicitarWebServiceRequisicao(solicita.getFiltroFilial(), solicita.getFiltroRequisicao(), Conexao.getStatement());
                } else if (solicita.isLoteSelecionado()) {
                    solicitarWebServiceLote();
                }
            }
            isWebService = false;
        }
    }

    /**
     * Saves the last pending-query filter before closing. Every other source goes to the parent's
     * handler.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonFechar) {
            salvarUltimoFiltroConsultarPendencias();
            fechar();
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Does nothing when no pending query has built a filter in this screen. Otherwise it stores
     * the filter and writes the user parameters.
     */
    private void salvarUltimoFiltroConsultarPendencias() {
        if (! Funcoes.textoVazio(xmlConsultarPendencias)) {
            ParametrosUsuarios.setValor("ImportarResultadosDB.consultarPendencias", xmlConsultarPendencias);
            ParametrosUsuarios.salvarParametros(true);
        }
    }

    /**
     * Like importarResultadoWs, it runs only while isWebService is set and clears the flag
     * afterwards. The query runs only when the dialog is confirmed, with its dates, the
     * recollection checkbox and the chosen reason.
     */
    @Override
    protected void consultarPendencias() {
        if (isWebService) {
            amostrasPendentes = null;
            ConsultarPendenciasDB consultarDB = ConsultarPendenciasDB.novaInstancia(getTopLevelAncestor());
            consultarDB.setVisible(true);

            if (consultarDB.isOk())
                consultarPendenciasWebService(consultarDB.getDataInicial(), consultarDB.getDataFinal(),
                        consultarDB.getCheckMarcarRecoleta(), consultarDB.getComboMotivos());

            isWebService = false;
        }
    }

    /**
     * Lists the procedures the lab still holds for the period. If any order has no lab attendance
     * number, the run stops with a "no pending" message before anything is recorded. Otherwise it
     * stores the orders, records tracking and builds the filter XML that is saved on close.
     */
    private void consultarPendenciasWebService(String dataInicial, String dataFinal, boolean marcarExameRecoleta, MotivoRecoletaBean motivo) {
        setTextoInformacoes("Solicitando as pendências. Aguarde...", false);
        String retornoPendencias;
        String[] listaPedidos;
        try {
            DBComunicacao db = new DBComunicacao(this.configuracaoLab);
            retornoPendencias = db.listaProcedimentosPendentes(GeradorXmlImportacaoDB.gerarXmlListaProcedimentosPendentes(
                this.configuracaoLab,
                Funcoes.formataData(FORMATO_DATA, dataInicial),
                Funcoes.formataData(FORMATO_DATA, dataFinal)));
            // Uses the isCnes field from the constructor, unlike the result requests, which
            // recompute the flag from configuracaoLab.
            listaPedidos = isCnes ? StringUtil.getValores(retornoPendencias, DBCamposRetornoLaudoAtendimento.TAG_PEDIDOS_MMP_V3.getTag()) :
                    StringUtil.getValores(retornoPendencias, DBCamposRetornoLaudoAtendimento.TAG_PEDIDOS_MMP_V2.getTag());

            for (String pedido : listaPedidos) {
                // Objects.isNull treats only a null value as missing; an empty number passes this
                // check.
                if (Objects.isNull(StringUtil.getValor(pedido, DBCamposRetornoLaudoAtendimento.TAG_NUMERO_ATENDIMENTO_DB.getTag()))) {
                    setTextoInformacoes("Não há pendências para serem importadas no período", false);
                    return;
                }
            }

            amostrasPendentes = listaPedidos;
            gravarRastreabilidade(marcarExameRecoleta, motivo);
            gerarXmlConsultaPendencias(dataFinal, marcarExameRecoleta, motivo);
        } catch (Exception e) {
            if(e.getMessage().contains(UNKNOWN_HOST_EXCEPTION)){
                setTextoInformacoes(MENSAGEM_ERRO_CONEXAO);
            }
        }
    }

    /**
     * Builds the filter XML with the final date as typed and the recollection flag as "true" or
     * "false". The reason code is added only when recollection is marked and a reason was chosen.
     * When closing the XML fails, the previous filter is kept.
     */
    private void gerarXmlConsultaPendencias(String dataFinal, boolean marcarExameRecoleta, MotivoRecoletaBean motivo) {
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir("consultarPendencias");
        xml.escrever("dataFinal", dataFinal);
        xml.escrever("marcarRecoleta", String.valueOf(marcarExameRecoleta));
        if (marcarExameRecoleta && motivo != null) {
            xml.escrever("codigoMotivoRecoleta", motivo.getCodigo().toString());
        }

        try {
            xml.fechar("consultarPendencias");
            xmlConsultarPendencias = xml.toString();
        } catch (XMLStringBuilderException ignored) {
        }
    }

    /**
     * Sends the valid samples to the tracking service with this lab and the default filial. It
     * then logs one line per returned entry, such as "number - patient - exam - status", followed
     * by " - Recoleta" or " - Exame com Resultado" when those flags are set. The run ends with a
     * "finished" line.
     */
    private void gravarRastreabilidade(boolean marcarExameRecoleta, MotivoRecoletaBean motivo) throws SQLException {
        LoteExternoRequisicaoRastreioService requisicaoRastreioService = new LoteExternoRequisicaoRastreioService();

        List<String> amostrasEvtevex = adicionarAmostrasValidas();
        List<LoteExternoRequisicaoRastreioBean> rastreiosLote = requisicaoRastreioService.registraPendencias(amostrasEvtevex,
                this.labExternoCodigo, Variaveis.filialPadrao, marcarExameRecoleta, motivo);

        rastreiosLote.forEach(rastreio -> {
            StringBuilder linhaInformacaoImportacao = new StringBuilder();
            linhaInformacaoImportacao.append(System.lineSeparator());
            linhaInformacaoImportacao.append(rastreio.getNumeroAtendimentoApoiado()).append(" - ");
            linhaInformacaoImportacao.append(rastreio.getNomePaciente()).append(" - ");
            linhaInformacaoImportacao.append(rastreio.getCodigoExame()).append(" - ").append(rastreio.getDescricaoStatus());
            linhaInformacaoImportacao.append((rastreio.isPodeAlterarParaRecoleta() ? " - Recoleta" : ""));
            linhaInformacaoImportacao.append((rastreio.isExameComResultado() ? " - Exame com Resultado" : ""));

            setTextoInformacoes(linhaInformacaoImportacao.toString(), false);
        });

        setTextoInformacoes("\nConsulta finalizada.", false);
    }

    /**
     * Keeps only samples whose local number has exactly the filial plus requisition width. With
     * widths 2 and 6, "01000345" is kept and "0100034" is logged as invalid and dropped.
     */
    private List<String> adicionarAmostrasValidas() {
        List<String> amostrasEvtevex = new ArrayList<>();
        int tamanhoCodigoEvtevex = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();

        for (String amostra : amostrasPendentes) {
            String numeroApoiado = StringUtil.getValor(amostra, DBCamposRetornoLaudoAtendimento.TAG_NUMERO_ATENDIMENTO_APOIADO.getTag());

            if (numeroApoiado.length() == tamanhoCodigoEvtevex) {
                amostrasEvtevex.add(amostra);
            } else {
                setTextoInformacoes("\nCódigo da requisição inválida ou em tamanho diferente do Evtevex " + numeroApoiado, false);
            }
        }

        return amostrasEvtevex;
    }
    /**
     * True when java.util.Base64's basic decoder accepts the text. Characters outside its
     * alphabet, such as a space or "*", make it throw, and the method then returns false.
     */
    public static boolean isBase64(String valor) {
        try {
           Base64.getDecoder().decode(valor);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
