/*
 * Imports laboratory results from an external XML format, either from a file the user picks or
 * from per-request web-service downloads over a chosen period, and writes them into the exam
 * requests of the local database. parse and its parseX helpers first fill the exam catalog
 * (examesCadastro), patients, technical signers and RequisicaoAlvaro objects. processarResultados
 * then walks each request's exams, skipping those whose status or layout forbids import. Each
 * remaining exam is stored as a PDF (web-service runs only) or as text: a dados map is filled and
 * handed to Resultado, and the formatted result is saved, exported and reported. The per-request
 * lists, the notification map and the history caches are instance state shared by these steps, so
 * a run must parse before it processes.
 */
package evtevex.laboratorio.util.parsers.alvaro;

import org.apache.pdfbox.util.Charsets;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.laboratorio.util.parsers.alvaro.resultado.InformaPeriodoImportacaoAlvaro;
import evtevex.model.vo.consultas.ConfiguracaoExameAlvaroVO;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.service.triagem.LoteExternoExameRequisicaoService;
import evtevex.service.util.parsers.alvaro.ImportacaoResultadoAlvaroService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ImportacaoResultadoAlvaro extends AbstractImportadorResultadoLabExterno {
    /**
     * Outcome of one exam in the printable import report; descricao is the text written in the
     * report's situation column.
     */
    enum Situacao {

        LANCADO("Lançado"), 
        CONFERIDO("Conferido"), 
        LANCADO_PARCIALMENTE("Lançado Parcialmente"),
        NAO_LOCALIZADO("Não Localizado"),
        JA_LANCADO("Já lançado"),
        VERSAO_INCOMPATIVEL("Versão incompatível"),
        CONDICAO_INSATISFEITA("Condição insatisfeita"), 
        VALIDACAO_INSATISFEITA("Expressão de validação insatisfeita"), 
        SEM_RELACIONAMENTO("Sem relacionamento"), 
        SEM_MATERIAL("Sem material"), 
        LAYOUT_ATUALIZADO("Layout atualizado, mas não relacionado");

        String descricao;
        Situacao(String descricao) {
            this.descricao = descricao;
        }
    }

    /**
     * Expected value of the versao attribute on a resultados element; parse stops reading at that
     * level when it differs.
     */
    private static String VERSAO = "20060809";
    /**
     * Keys under which localizaExameRequisicao stores the current result format, its formatting
     * record, the layout code and the header on the exam Registro.
     */
    private static final String FORMATO = "formato";
    private static final String FORMATACAO = "formatacao";
    private static final String CODIGO_LAYOUT = "codigo-layout";
    private static final String CABECALHO     = "cabecalho";
    private static final String FORMATO_TEXTO = "formatotexto";
    private static final String VERSAO_EXAME = "versaoExameLabExterno";

    /**
     * Lab settings for the default branch, loaded in both constructors; importarResultadoWs reads
     * its configuracao text and the remaining code reads codigoLab and agruparMultiguias.
     */
    private LaboratorioExterno labExterno = null;
    /**
     * Patients from the pacientes block, searched by locatePaciente through codigo_aol when a
     * solicitacao is parsed.
     */
    private ArrayList<PacienteAlvaro> pacientes = new ArrayList<PacienteAlvaro>();
    /**
     * Requests built by parseSolicitacao; processarResultados consumes them and replaces the list
     * with an empty one in its finally block, so each file starts fresh.
     */
    protected ArrayList<RequisicaoAlvaro> requisicoes = new ArrayList<RequisicaoAlvaro>();

    /**
     * Branch/request key to request code for every request that received a result; handed to
     * ResultadosUtil.enviarNotificacoes at the end of processarResultados.
     */
    private HashMap<String,String> requisicoesNotificar = new HashMap<String, String>();
    /**
     * Signers keyed by their council code (the codigo attribute), looked up by the
     * responsaveltecnicodocumento attribute of each result exam.
     */
    private Map<String, ResponsavelTecnico> responsaveisTecnicos = new HashMap<>();
    /**
     * Catalog exams keyed by the external exam code; parseExameResultado drops any result whose
     * code is not here, so catalog elements must come before the solicitacao elements in the XML.
     */
    private Map<String, ExameAlvaro> examesCadastro = new HashMap<String, ExameAlvaro>();


    /**
     * Exams selected for the web-service period, set anew by each importarResultadoWs; they drive
     * which external request ids are downloaded.
     */
    private List<ConfiguracaoExameAlvaroVO> examesComLote;
    /**
     * Subset of examesComLote flagged for PDF results; importouResultadoEmPDF and importaEmPDF
     * match incoming exams against it.
     */
    private List<ConfiguracaoExameAlvaroVO> examesImportarPDF;
    /**
     * Exam count estimated from the downloaded XML texts, used as the progress bar maximum in
     * web-service imports.
     */
    private int qtdeExamesImportados;

    //Services
    public LoteExternoExameRequisicaoService loteExternoExameRequisicaoService = new LoteExternoExameRequisicaoService();

    //Componentes
    protected JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);
    protected JButton buttonImportarWS = ComponenteFactory.novoJButton("Importar Webservice", 'W', this);

    //Modelos
    protected ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();
    private final ImportacaoResultadoAlvaroService service;

    // Variaveis
    protected boolean adicionarEnterNaTagResultado = false;
    /**
     * Automatic checking only applies when this flag is on and codigoUsuarioConferenciaAutomatica
     * is set; both come from the labexterno row in jbInit.
     */
    private boolean conferirAutomatico = false;
    private boolean enviarUsandoWS = false;
    private String codigoUsuarioConferenciaAutomatica = null;
    
    protected Protocolo protocolo = Protocolo.Alvaro;

    public int codigoLabExterno;

    /**
     * Exam codes stored as PDF for the request being processed; also consulted so a text import of
     * the same exam is skipped.
     */
    private List<String> examesRequisicaoImportadosPDF; //Controla os exames com resultado no formato PDF
    /**
     * Request code to exam codes imported as text; validaSituacaoExame reads the entry for the
     * request, so processarResultados puts an empty list before saving.
     */
    private HashMap<String, List<String>> requisicoesImportadas;
    private List<String> examesRequisicaoImportadosTexto;

    //Cache de historicos
    private Map<String, Map<String, Map<String, String>>> historicosExame = null;
    private Map<String, Map<String, Map<String, String>>> historicosExameFilial = null;

    /**
     * Builds the panel for a lab code with the default title and protocol, loads that lab for the
     * default branch and reads its import settings through jbInit.
     */
    public ImportacaoResultadoAlvaro(int codigoLabExterno) {
        super("Importação de resultados", "Importação de resultados do Laboratório Alvaro a partir de arquivo XML", codigoLabExterno, Protocolo.Alvaro, new JPanel(new FlowLayout(FlowLayout.RIGHT)));
        this.service = new ImportacaoResultadoAlvaroService();
        this.codigoLabExterno = codigoLabExterno;
        this.labExterno = LaboratorioExterno.getLabExterno(Integer.toString(codigoLabExterno), Variaveis.filialPadrao);
        this.historicosExame = null;
        this.historicosExameFilial = null;
        jbInit(codigoLabExterno);
    }
    
    /**
     * Same setup as the other constructor but lets a caller supply title, description and
     * protocol, which is then used in messages and the file filter.
     */
    public ImportacaoResultadoAlvaro(int codigoLabExterno, String titulo, String descricao, Protocolo protocolo) {
        super(titulo, descricao, codigoLabExterno, protocolo, new JPanel(new FlowLayout(FlowLayout.RIGHT)));
        this.codigoLabExterno = codigoLabExterno;
        this.protocolo = protocolo;
        this.service = new ImportacaoResultadoAlvaroService();
        this.labExterno = LaboratorioExterno.getLabExterno(Integer.toString(codigoLabExterno), Variaveis.filialPadrao);
        this.historicosExame = null;
        this.historicosExameFilial = null;
        jbInit(codigoLabExterno);
    }

    /**
     * Adds the print button and reads the lab row for the default branch; the settings found there
     * decide automatic checking and whether the web-service button appears.
     */
    private void jbInit(int codigoLabExterno) {
        getPanelAdicional().add(buttonImprimir);
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder("select lae_configuracao, coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, usr_codconferir from labexterno ");
        buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("   and lae_codigo = ").append(codigoLabExterno);
        try {
            ResultSet rs = Conexao.executeQuery(st, buf);
            if (rs.next()) {
                // processarEnter is only applied when the key is present with a non-blank value,
                // so a missing key keeps the default of false.
                if (!DBUtil.campoNull(rs.getString("lae_configuracao"))) {
                    if (StringUtil.getValor(rs.getString("lae_configuracao"), "processarEnter").trim().length() > 0) {
                        adicionarEnterNaTagResultado = StringUtil.getBoolean(rs.getString("lae_configuracao"), "processarEnter");
                    }
                }
                enviarUsandoWS = StringUtil.getBoolean(rs.getString("lae_configuracao"), "enviarLoteWebService");
                conferirAutomatico = rs.getBoolean("lae_conferirautomatico");
                // A null or blank usr_codconferir leaves the user null, which turns off automatic
                // checking in isMarcarConferido and conferenciaAutomatica.
                codigoUsuarioConferenciaAutomatica = !DBUtil.campoNull(rs.getString("usr_codconferir")) && ! Funcoes.textoVazio(rs.getString("usr_codconferir")) ? rs.getString("usr_codconferir") : null;
                
                // The service receives the same checking settings so that its PDF saves follow the
                // same rule as the text imports.
                service.setConferirAutomatico(conferirAutomatico);
                service.setCodigoUsuarioConferenciaAutomatica(codigoUsuarioConferenciaAutomatica);
                
            }
            // The file button is removed and added again after the web-service button so both
            // appear, in that order, in the right-aligned panel.
            if (enviarUsandoWS) {
                getPanelAdicional().add(buttonImportarWS);
                getPanelAdicional().remove(buttonImportar);
                buttonImportar.setText("Importar Arquivo");
                getPanelAdicional().add(buttonImportar);
            }
        } catch (Exception e) {
            // Any failure here is shown to the user and the panel keeps its defaults: no
            // web-service button and no automatic checking.
            e.printStackTrace();
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro (128)");
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Web-service import: asks for a period or request, selects matching exams, downloads one XML
     * per external request id, then processes each saved file with importacaoWS set so PDF imports
     * are tried first.
     */
    @Override
    protected void importarResultadoWs() {
        // Without an enderecoResultado address in the lab configuration nothing is requested.
        String urlResultados = StringUtil.getValor(labExterno.configuracao, "enderecoResultado");
        if (Funcoes.textoVazio(urlResultados)) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Web Service Resultado não configurado no Laboratório Externo.", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // A modal dialog; cancelling it (isOk false) ends the import before any query.
        InformaPeriodoImportacaoAlvaro periodoImportacao = InformaPeriodoImportacaoAlvaro.novaInstancia(getTopLevelAncestor(), codigoLabExterno);
        periodoImportacao.setVisible(true);
        if (!periodoImportacao.isOk()) {
            return;
        }
        setTextoInformacoes("Aguarde... Consultando resultados\n");
        try {
            // The lists and counter are reset first so a failed query cannot leave the previous
            // run's exams in place.
            this.examesComLote = new ArrayList<>();
            this.examesImportarPDF = new ArrayList<>();
            this.qtdeExamesImportados = 0;
            // The importarResultadoPdf key turns on PDF results for all exams; the service uses it
            // when selecting the period's exams.
            boolean todosEmpdf = Boolean.valueOf(StringUtil.getValor(labExterno.configuracao, "importarResultadoPdf"));
            this.examesComLote = service.getExamesPorPeriodo(periodoImportacao, todosEmpdf);
            if (examesComLote.isEmpty()) {
                setTextoInformacoes("Não há resultados para serem importados\n", false);
                return;
            }
            // Only exams whose configuration asks for a PDF result go to examesImportarPDF; the
            // others are imported as text.
            this.examesImportarPDF = examesComLote.stream().filter(e -> e.isResultadoEmPDF()).collect(Collectors.toList());

            String mensagem = (periodoImportacao.filtroRequisicaoSelecionado() ? "\nSolicitando resultados da Requisição: " + periodoImportacao.getFiltroRequisicao()+"\n" : ("\nSolicitando os resultados do Período informado...\n"));
            setTextoInformacoes(mensagem, false);
            
            // Also fills qtdeExamesImportados, which must happen before the progress bar is sized
            // on the next line.
            List<File> resultadosImportados = getResultadosImportados(this.labExterno, periodoImportacao.isSolicitarValorReferencia());
            iniciarBarraDeProgresso(qtdeExamesImportados);
            // Each saved file is parsed and processed in full, with its own notifications, before
            // the next one.
            for (File arquivoSalvo : resultadosImportados) {
                processarResultados(arquivoSalvo, true);
            }
        } catch (Exception e) {
            // Errors are only printed; the completion message and hiding of the progress bar still
            // run.
            e.printStackTrace();
        }
        setTextoInformacoes("\nImportação Finalizada!", false);
        progress.setVisible(false);
    }

    /**
     * Resets the shared progress bar to zero with the given maximum and shows it; callers then
     * step it once per exam.
     */
    private void iniciarBarraDeProgresso(int totalBarraProgresso) {
        progress.setValue(0);
        progress.setMaximum(totalBarraProgresso);
        progress.setVisible(true);
    }

    /**
     * Downloads the result XML for each distinct external request id in examesComLote and saves
     * each usable answer to a file through the service.
     */
    private List<File> getResultadosImportados(LaboratorioExterno lab, boolean solicitarValorReferencia) throws Exception {
        // Several exams can share one external request id, so ids are de-duplicated to download
        // each request once.
        List<String> idsAlvaro = examesComLote.stream().map(exame -> exame.getCodReqApoio()).distinct().collect(Collectors.toList());
        List<File> resultadosImportados = new ArrayList<File>();
        for (String idAlvaro : idsAlvaro) {
            // The false flag and empty exam code ask for the whole request as XML rather than a
            // single exam's PDF.
            byte[] resultado = service.solicitarResultadoAlvaro(lab, idAlvaro, false, "", solicitarValorReferencia);
            if (resultado.length > 0) {
                String xml = new String(resultado, Charsets.UTF_8);
                // Only answers that start with this exact UTF-8 XML declaration are kept; any
                // other answer, such as an error text, is skipped without a message.
                if(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
                    // A text containing the marker four times splits into five pieces, adding 5 /
                    // 2 = 2 to the counter through integer division.
                    String[] contExamesXML = xml.split("<exame codigo=");
                    this.qtdeExamesImportados += contExamesXML.length / 2;
                    File arquivoSalvo = service.salvarArquivoResultado(xml, lab);
                    resultadosImportados.add(arquivoSalvo);
                }
            }
        }
        return resultadosImportados;
    }
    
    /**
     * File import: lets the user choose an XML file, has the service rewrite it according to
     * adicionarEnterNaTagResultado, writes that text back over the chosen file and processes it
     * without web-service PDF handling.
     */
    @Override
    protected void importarResultado() {
        // Sai se não for permitido conferir/gerar PDF na filial
        if (!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao)) {
            return;
        }
        setTextoInformacoes("");
        JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        // Removing the accept-all filter leaves only XML files selectable.
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. " + protocolo.getCodigo() + " (*.xml)", "xml"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                String novoArquivo = service.adicionarEnterNatagResultado(adicionarEnterNaTagResultado, chooser);
                // A blank rewritten text means nothing is written and nothing is processed.
                if (!Funcoes.textoVazio(novoArquivo)) {
                    StringUtil.escreverArquivoTexto(chooser.getSelectedFile().getPath(), novoArquivo);
                    processarResultados(chooser.getSelectedFile(), false);
                }
            } catch (Exception e) {
                // Any failure in rewriting or processing ends in one message carrying the
                // exception text.
                Funcoes.mensagem(this, "Não foi possível importar os resultados.\nMensagem: " + e.getMessage(), JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Thread body started from actionPerformed; the isWebService flag chooses the import path and
     * is cleared afterwards so the next plain start reads a file.
     */
    @Override
    public void run() {
        if(isWebService){
            this.importarResultadoWs();
        } else {
            this.importarResultado();
        }
            
        isWebService = false;
        // Buttons were disabled before the thread started and are enabled again only here, after
        // either path finishes.
        habilitarBotoes(true);
    }
    
    /**
     * Parses the file into a DOM document; on failure shows the parser message and returns null,
     * which processarResultados reports as an unreadable file.
     */
    private Document analisarXML(File arquivo) {
        Document doc = null;
        try {
            try {
                doc = XMLUtil.analisarXML(arquivo);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n" + e.getMessage(), e.getStackTrace());
            }
        } catch (Throwable e) {
        }
        return doc;
    }

    private boolean possuiExameRepetido(String filial, String requisicao, String codExame) {
        boolean retorno = false;
        StringBuilder sql = new StringBuilder();
        sql.append("select count(*) as resultado from loteexternoexamerequisicaodesm l where fil_codigo = ");
        sql.append(filial);
        sql.append(" and req_codigo = ");
        sql.append(requisicao);
        sql.append(" and exa_kodigo = '");
        sql.append(codExame).append("'");
        Statement st = Conexao.getStatement();
        int contador = 0;
        try {
            ResultSet rs = Conexao.executeQuery(st, sql.toString());
            if (rs.next()) {
                return rs.getInt("resultado") > 1;
                
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Core loop: parses the document into requisicoes, then for each exam of each request decides
     * skip, PDF or text import, saves it, and finally sends notifications and finishes the SQL
     * batch.
     */
    private void processarResultados(File arquivo, boolean importacaoWS) {
        Document doc = analisarXML(arquivo);
        if (doc == null) {
            setTextoInformacoes("Não foi possível analisar o arquivo: " + arquivo.getPath());
            return;
        }
        Element raiz = doc.getDocumentElement();
        // Parsing fills examesCadastro, pacientes, responsaveisTecnicos and requisicoes;
        // everything below reads those fields.
        this.parse(XMLUtil.getElementosFilhos(raiz));

        if (requisicoes == null || requisicoes.isEmpty()) {
            setTextoInformacoes("O arquivo informado não possui requisições a serem importadas!");
            return;
        }
        Statement st  = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        // Without a statement the method returns quietly, leaving requisicoes filled.
        if (st == null) {
            return;
        }
        // Web-service runs have already sized the bar from all downloaded files, so it is only
        // sized per file for file imports.
        if(!importacaoWS) {
            iniciarBarraDeProgresso((int) requisicoes.stream().map(requisicao -> requisicao.exames).flatMap(a -> a.stream()).count());
        }
        LinkedList<Registro> listaRegistros = new LinkedList<>();
        try {
            for (RequisicaoAlvaro reqAlvaro: requisicoes) {
                // These lists are per request: PDF and text exam codes from one request must not
                // block the same codes in the next.
                examesRequisicaoImportadosPDF = new ArrayList<>();
                examesRequisicaoImportadosTexto = new ArrayList<>();
                requisicoesImportadas = new HashMap<>(); //Map<Requisição, códigos dos exames importados>
                for (ExameResultadoAlvaro exResultado : reqAlvaro.exames) {
                    progress.setValue(progress.getValue() + 1);
                    // codigoEvtevex is the branch code followed by the request code; with a branch
                    // width of 2, "01004512" gives branch "01" and request "004512".
                    String filCodigo = reqAlvaro.codigoEvtevex.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    String reqCodigo = reqAlvaro.codigoEvtevex.substring(ParametrosGerais.getDigitosTuboFilial());
                    // A code no longer than the branch width leaves an empty request part, so the
                    // exam is skipped with a message.
                    if (Funcoes.textoVazio(reqCodigo)) {
                        setTextoInformacoes(String.format("\nNão foi possível importar: Código incorreto da requisição Evtevex. Código do Álvaro: %s", reqAlvaro.codigoAlvaro), false);
                        continue;
                    }
                    String exaCodigo = exResultado.codigoEvtevex;
                    String matCodigo = exResultado.materialEvtevex;

                    // Holds only this request when guides are not grouped, otherwise all guides
                    // grouped with it.
                    Integer[] multiguias = verificarRequisicaoMultiguia(filCodigo, reqCodigo);
                    String situacaoExame = service.pesquisarSituacaoExame(filCodigo, labExterno.codigoLab, multiguias, exaCodigo, matCodigo);
                    // An empty status or "P" lets the import go on; any other status is reported
                    // with its description and the exam is skipped.
                    if (!Funcoes.textoVazio(situacaoExame) && !situacaoExame.equals("P")) {
                        String descricaoSituacao = Tipos.tipoSituacaoExame(situacaoExame);
                        setTextoInformacoes(String.format("\nExame %s (%s, %s) %s", exaCodigo, filCodigo, reqCodigo, descricaoSituacao), false);
                        continue;
                    }
                    // Exams whose reference value holds a table layout are never imported as text
                    // or PDF.
                    if (exResultado.temTableNaReferencia()) {
                        setTextoInformacoes(String.format("\nExame %s (%s, %s), não será importado (configuração HTML no valor de referência)", exaCodigo, filCodigo, reqCodigo), false);
                        continue;
                    }
                    // When the PDF import succeeds, or this exam was already stored as PDF for
                    // this request, the text import is skipped.
                    if (importouResultadoEmPDF(reqAlvaro, exResultado, importacaoWS) || examesRequisicaoImportadosPDF.contains(exResultado.codigoEvtevex)) {
                        continue;
                        //verifica se o exame vai ser importado em PDF
                        //se nao for importa o resultado em TEXTO
                    } else {
                        // Can return the exam row itself, the parent row of a split exam, or both,
                        // for each guide.
                        listaRegistros = processarPaiFilhos(st, reqAlvaro, exResultado, filCodigo, reqCodigo);
                        if (listaRegistros == null || listaRegistros.size() == 0) {
                            setTextoInformacoes(String.format("\nNão foi possível importar: Não existe o exame na requisição do Evtevex Fil.: %s Req.: %s. Código %s:%s ",filCodigo, reqCodigo, protocolo.getDescricao(), reqAlvaro.codigoAlvaro), false);
                            adicionarAoModeloRelatorio(reqAlvaro.codigoEvtevex, exResultado.codigoEvtevex, exResultado.materialEvtevex, Situacao.NAO_LOCALIZADO);
                            continue;
                        }
                        // Creates the entry that validaSituacaoExame reads, so it must be put
                        // before any save for this request.
                        requisicoesImportadas.put(reqCodigo, new ArrayList<String>());
                        for (Registro reg : listaRegistros) {
                            salvarResultadoImportado(st, reg, reqAlvaro, exResultado, filCodigo, reqCodigo);

                            //  Realiza a importação para os exames repetidos:
                            ArrayList<String> multiguiasRepetidasTemp = validaExameMultiguiaRepetido(multiguias, reg);
                            if (!multiguiasRepetidasTemp.isEmpty()) {
                                for (String multiguiaRepetida : multiguiasRepetidasTemp) {
                                    if (!requisicoesImportadas.containsKey(multiguiaRepetida)) {
                                        requisicoesImportadas.put(multiguiaRepetida, new ArrayList<String>());
                                    }
                                    salvarResultadoImportado(st, reg, reqAlvaro, exResultado, filCodigo, multiguiaRepetida);
                                }
                            }
                        }
                    }
                }
            }
            // Runs once per file after all exams, so each request is notified once however many
            // exams it received.
            ResultadosUtil.enviarNotificacoes(st, st2, requisicoesNotificar, conferirAutomatico, codigoUsuarioConferenciaAutomatica, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), ParametrosGerais.getConferencia());

            // On success the SQL batch is finished with arquivaSQL; any exception instead calls
            // anulaSQL and shows the error.
            Conexao.arquivaSQL();
            // Printing is enabled as soon as the report holds at least one row, including rows for
            // skipped exams.
            buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > 0);
            if(!importacaoWS) {
                progress.setVisible(false);
            }
        } catch (Exception e) {
            try {
                Conexao.anulaSQL();
            } catch (Exception e1) {
            }
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro: 69");
        } finally {
            Conexao.fecharStatement(st, st2);
            requisicoes = new ArrayList<>();
        }
    }

    /**
     * Imports one located exam row as text: validates it, picks its formatting, fills the dados
     * map from the XML exam, builds the Resultado and hands the outcome to
     * finalizarImportacaoExame.
     */
    private void salvarResultadoImportado(Statement st, Registro reg, RequisicaoAlvaro reqAlvaro, ExameResultadoAlvaro exResultado, String filCodigo, String reqCodigo) throws Exception {
        // Split exams are tracked as child-parent, so child "A1" of parent "B2" is recorded as
        // "A1-B2" and a plain exam as "A1".
        String codExame = Funcoes.textoVazio(reg.getString("examePai")) ? reg.getString("exa_codigo") : reg.getString("exa_codigo") + "-" + reg.getString("examePai");
        if (!validaSituacaoExame(reg, reqCodigo, codExame, reqAlvaro, exResultado)) {
            return;
        }

        // From here on a split exam is handled under its parent code, whose layout holds the
        // child's fields.
        if (reg.getValor("examePai") != null) {
            reg.setValor("exa_codigo", reg.getString("examePai"));
        }

        // A partial ("P") row reuses the formatting localizaExameRequisicao built from its stored
        // result; other rows look the formatting up afresh.
        Registro formatacao = reg.getString("exr_situacao").equals("P") ? (Registro) reg.getValor("formatacao") : localizarFormatacao(reg);
        if (!validaFormatacaoResultado(reg, formatacao)) {
            return;
        }

        // The exam layout saved with the lab mapping is the base; the catalog entry from this XML
        // can supply a newer reference value.
        ExameAlvaro exAlvaroSalvo = new ExameAlvaro(reg.getString("ele_xmllabexterno"));
        ExameAlvaro exAlvaroNovo = examesCadastro.get(exResultado.codigo);
        // Base map of request and exam data; the adiciona* helpers add the imported values under
        // the keys the result format reads.
        Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("fil_codigo"), false, false);

        String resultadoAtual = "";
        adicionaTempoResultado(reg, reqAlvaro, exResultado, exAlvaroSalvo, dados, resultadoAtual);
        if (!exResultado.antibiograma.isEmpty()) {
            adicionaAntibiograma(reg, exResultado, dados, exAlvaroSalvo);
        }
        if (!Funcoes.textoVazio(exResultado.grafico)) {
            adicionaGrafico(reg, exResultado, dados);
        }
        if(reg.getValor("examePai") != null) {
            adicionaDadosExamePai(reg, reqAlvaro, exResultado, exAlvaroSalvo, exAlvaroNovo, dados);
        } else {
            adicionaDadosExame(reqAlvaro, exResultado, exAlvaroSalvo, exAlvaroNovo, dados);
        }

        // Earlier results of the same patient and exam, passed to Resultado for formulas that
        // compare with previous values.
        Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(filCodigo, reg.getString("req_codigo"), reg.getString("pac_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("met_codigo"));
        dados.putAll(RecepcaoUtil.preencheHashDados(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo")));

        // Histories for this exam, or for the whole branch when the exam has none by code.
        Map<String, Map<String, String>> historicos = getHistoricoExame(reg);
        Resultado res = getResultadoAtualizado(formatacao, dados, resAnterior, historicos);

        // A failed display condition stops this exam with a report row and nothing is written.
        if (!res.verificarCondicao()) {
            adicionarAoModeloRelatorio(reqAlvaro.codigoEvtevex, exResultado.codigoEvtevex, exResultado.materialEvtevex, Situacao.CONDICAO_INSATISFEITA);
            setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Condição insatisfeita", false);
            return;
        }

        // Complete results are written with status "L" and the full text; incomplete ones with "P"
        // and the partial text.
        boolean completo = isResultadoCompleto(reg, res);
        String novaSituacao = completo ? "L" : "P";
        String resultado = completo ? res.getResultado() : res.getResultadoParcial();

        // Called before the save so the change to the exam request is recorded.
        Util.gravaAlteracaoExameRequisicao(st, reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));

        boolean marcarConferido = isMarcarConferido(reg, reqAlvaro, exResultado, res, completo);
        // Automatic checking turns a complete result into "C"; an incomplete one stays "P".
        if (marcarConferido) {
            novaSituacao = completo ? "C" : "P";
        }
        finalizarImportacaoExame(reg, res, reqAlvaro, novaSituacao, resultado, formatacao, exResultado);
    }

    /**
     * Returns the histories keyed by code and by mnemonic for the row's exam; when the by-code map
     * is empty the branch-wide histories are used instead.
     */
    private Map<String, Map<String, String>> getHistoricoExame(Registro reg) {
        Map<String, Map<String, String>> historicos = getHistoricosPorExame(reg.getString("exa_codigo"), reg.getString("fil_codigo"));
        if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()) {
            historicos = getHistoricosPorFilial(reg.getString("fil_codigo"));
        }
        return historicos;
    }

    /**
     * Exams that may be saved partially are tested with resultadoCompleto(true) and, if that
     * fails, with resultadoCompleto(false); all other exams always count as complete.
     */
    private boolean isResultadoCompleto(Registro reg, Resultado res) {
        boolean completo = true;
        if (reg.getBoolean("exa_salvaparcial")) {
            completo = res.resultadoCompleto(true);
        }
        if (!completo && reg.getBoolean("exa_salvaparcial")) {
            completo = res.resultadoCompleto(false);
        }
        return completo;
    }

    /**
     * Writes the result and its side effects: links the lab request if needed, saves the exam
     * request, exports to the web base, adds the report row, updates collection data for complete
     * results and logs the receipt.
     */
    private void finalizarImportacaoExame(Registro reg, Resultado res, RequisicaoAlvaro reqAlvaro, String novaSituacao, String resultado, Registro formatacao, ExameResultadoAlvaro exResultado) throws Exception {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        Statement st3 = Conexao.getStatement();
        // Completeness and checking are worked out again here from the same row and result.
        boolean completo = isResultadoCompleto(reg, res);
        boolean marcarConferido = isMarcarConferido(reg, reqAlvaro, exResultado, res, completo);
        boolean validacaoResultadoCritico = (res.verificarValidacaoResultadoCritico() == 1);
        // The external request id is linked to the local request only the first time a result for
        // it arrives.
        if (!existeRequisicaoLabExterno(reg.getInt("fil_codigo"), codigoLabExterno, reg.getInt("req_codigo"), reqAlvaro.codigoAlvaro)) {
            inserirDadosRequisicao(st, codigoLabExterno, reqAlvaro.codigoAlvaro, reg.getString("fil_codigo"), reg.getInt("req_codigo"));
        }
        boolean validacaoCompulsoria = (res.verificarValidacaoCompulsoria() == 1);
        // The row is passed twice because it serves both as exam data and as request data in the
        // shared save routine.
        salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString("met_codigo"), reg, reg, marcarConferido, codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, null);
        // Export to the web base is only done for branches configured for it.
        if (exportarBaseWeb(reg.getString("fil_codigo"))) {
            exportarResultado(st, st2, st3, reg, reg.getString("fil_codigo"), formatacao, novaSituacao, resultado);
        }
        adicionarAoModeloRelatorio(reqAlvaro.codigoEvtevex, exResultado.codigoEvtevex, exResultado.materialEvtevex, getSituacaoExame(marcarConferido, completo));
        // Collection data and earlier-result tables are only updated for complete results.
        if (completo) {
            atualizarDataHoraColeta(st, reg, res);
        }

        ExportaWeb.atualizaPaginaOrdemExameWeb(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), getCodigoBaseWeb(reg.getString("fil_codigo")));
        editarRequisicaoExportaFiliais(st2, reg);
        atualizarSituacaoExameInterfaceamento(st, reg);
        // Must run last: it records the exam in requisicoesImportadas so later rows for the same
        // request are not imported again.
        confirmarRecebimentoResultado(reg, reg.getString("req_codigo"), completo, marcarConferido);
        Conexao.fecharStatement(st, st2, st3);
    }

    /**
     * Complete results are reported as checked or released; incomplete ones always as partially
     * released.
     */
    private Situacao getSituacaoExame(boolean marcarConferido, boolean completo) {
        return completo ? isExameConferido(marcarConferido) : Situacao.LANCADO_PARCIALMENTE;
    }
    /**
     * Checks automatically only when the feature is on, a user is set and the result is complete;
     * validation code 1 means checked, 2 means leave unchecked silently, and any other code adds a
     * report row and a message.
     */
    private boolean isMarcarConferido(Registro reg, RequisicaoAlvaro reqAlvaro, ExameResultadoAlvaro exResultado, Resultado res, boolean completo) {
        boolean marcarConferido = false;
        if (conferirAutomatico && (codigoUsuarioConferenciaAutomatica != null) && completo) {
            int verificacao = res.verificarValidacao();
            marcarConferido = (verificacao == 1);
            if (!marcarConferido && (verificacao != 2)) {
                adicionarAoModeloRelatorio(reqAlvaro.codigoEvtevex, exResultado.codigoEvtevex, exResultado.materialEvtevex, Situacao.VALIDACAO_INSATISFEITA);
                setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + (!Funcoes.textoVazio(res.getMensagemValidacao()) ? " - " + res.getMensagemValidacao() : ""), false);
            }
        }
        return marcarConferido;
    }

    /**
     * Logs the receipt with branch and request zero-padded to the tube widths, marks the exam as
     * imported for this request and queues the request for notification.
     */
    private void confirmarRecebimentoResultado(Registro reg, String reqCodigo, boolean completo, boolean marcarConferido) {
        setTextoInformacoes("\nResultado recebido para: " + Funcoes.preencheZero(reg.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(reg.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao()) + "|" + reg.getString("exa_codigo") + " - " + getSituacaoExame(marcarConferido, completo), false);
        // The same list object is put for the request, so every text exam imported for it
        // accumulates in one list.
        examesRequisicaoImportadosTexto.add(reg.getString("exa_codigo"));
        requisicoesImportadas.put(reqCodigo, examesRequisicaoImportadosTexto);
        // Atualiza mapa de requisições para notificar
        requisicoesNotificar.put(Funcoes.getChaveFilReq(String.valueOf(reg.getString("fil_codigo")), reqCodigo), reqCodigo);
    }

    /**
     * Both date and time come from the material date when the global setting uses collection
     * dates; otherwise both are the current moment.
     */
    private void atualizarDataHoraColeta(Statement st, Registro reg, Resultado res) throws ParseException, SQLException {
        Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();
        Date horaColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();
        atualizarTabelaExamesControle(st, reg, res.getResultadoAnterior(dataColeta, horaColeta));
    }

    /**
     * Builds the web version of the result, pushes it to the branch's web base and, when the
     * branch asks for PDFs, sends the request's PDF as well.
     */
    private void exportarResultado(Statement st, Statement st2, Statement st3, Registro reg, String filCodigo, Registro formatacao, String novaSituacao, String resultado) throws Exception {
        Map<String, Object> mapa = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, filCodigo, reg.getString("req_codigo"),
                reg.getString("exa_codigo"), reg.getString("mco_codigo"), resultado, false, -1, true, false, false, null);
        exportarParaWeb(st, getCodigoBaseWeb(filCodigo), novaSituacao, reg, mapa, resultado, formatacao.getString("formato"));
        if (ExportaWeb.isGerarPdfResultado(st2, filCodigo)) {
            ExportaWeb.enviarResultadoPDF(st2, filCodigo, reg.getString("req_codigo"), getCodigoBaseWeb(filCodigo));
        }
    }

    /**
     * A graph from the result curves is stored as base64 image data; split exams key it as
     * grafico@child#material so the parent layout can hold one per child.
     */
    private void adicionaGrafico(Registro reg, ExameResultadoAlvaro exResultado, Map<String, Object> dados) {
        if(reg.getValor("examePai") != null) {
            String chave = "grafico@"  + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
            dados.put(chave, getGrafico(exResultado.grafico));
        } else {
            dados.put("grafico", getGrafico(exResultado.grafico));
        }
    }

    /**
     * Formats the antibiogram as fixed-width text lines using column widths from the saved layout,
     * falling back to 35, 15 and 9 characters.
     */
    private void adicionaAntibiograma(Registro reg, ExameResultadoAlvaro exResultado, Map<String, Object> dados, ExameAlvaro exameAlvSalvo) {
        String antibioticoCaracteres = !Funcoes.textoVazio(exameAlvSalvo.getAntibiograma().getAntibiotico()) ? exameAlvSalvo.getAntibiograma().getAntibiotico() : "35";
        String resistenciaCaracteres = !Funcoes.textoVazio(exameAlvSalvo.getAntibiograma().getResistencia()) ? exameAlvSalvo.getAntibiograma().getResistencia() : "15";
        String micCaracteres         = !Funcoes.textoVazio(exameAlvSalvo.getAntibiograma().getMic()) ? exameAlvSalvo.getAntibiograma().getMic() : "9";
        
        StringBuilder antibiogramaFormatado = new StringBuilder();
        // With default widths this builds "%1$-35s%2$-15s%3$9s\r\n": antibiotic and resistance
        // left-aligned and padded, MIC right-aligned in 9 columns; leading zeros are stripped from
        // the widths first, so "035" becomes 35.
        String format = "%1$-" +StringUtil.removeZerosEsquerda(antibioticoCaracteres) + "s" + "%2$-" + StringUtil.removeZerosEsquerda(resistenciaCaracteres) + "s" + "%3$" + StringUtil.removeZerosEsquerda(micCaracteres) + "s\r\n";
        for (Antibiograma anti: exResultado.antibiograma) {
            antibiogramaFormatado.append(String.format(format, anti.getAntibiotico(), anti.getResistencia(), anti.getMic()));
        }
        // Split exams key the text by child and material; plain exams use the single key
        // antibiogramas.
        if(reg.getValor("examePai") != null) {
            String chave = "antibiogramas@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
            dados.put(chave, antibiogramaFormatado.toString());
        } else {
            dados.put("antibiogramas", antibiogramaFormatado.toString());
        }
    }

    /**
     * A missing formatting record ends the import of this exam with a message but no report row.
     */
    private boolean validaFormatacaoResultado(Registro reg, Registro formatacao) {
        if (formatacao == null) {
            setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Formatação não encontrada", false);
            return false;
        }
        return true;
    }

    /**
     * Copies each result line of the XML exam into dados, choosing keys by how the line relates to
     * sample times, then adds its complementary fields.
     */
    private void adicionaTempoResultado(Registro reg, RequisicaoAlvaro reqAlvaro, ExameResultadoAlvaro exResultado, ExameAlvaro exAlvaroSalvo, Map<String, Object> dados, String resultadoAtual) {
        for (LinhaResultadoAlvaro linha : exResultado.linhasResultado) {
            LinhaResultado linhaEstrutura = exAlvaroSalvo.getLinha(linha.codigo);
            // Lines whose saved layout lists time points go to adicionaTempoMuitasLinhas.
            if ((linhaEstrutura != null) && !linhaEstrutura.getTempos().isEmpty()) {
                adicionaTempoMuitasLinhas(reg, reqAlvaro, exResultado, dados, linha, linhaEstrutura);
            } else if (!linha.codigoAmostra.equals("0") && reqAlvaro.amostras.get(linha.codigoAmostra) != null && reqAlvaro.amostras.get(linha.codigoAmostra).descricao.equals("basal")){
                resultadoAtual = adicionaTempoBasal(reg, exResultado, dados, resultadoAtual, linha);
                adicionaValorExameDesmembrado(reg, dados, linha);
            } else  {
                resultadoAtual = adicionaTempo(reg, exResultado, dados, resultadoAtual, linha);
                adicionaValorExameDesmembrado(reg, dados, linha);
            }
            // Complementary fields are keyed as line code, underscore, field code, so field "OBS"
            // of line "HB" becomes "HB_OBS".
            for (CampoResultadoAlvaro campo: linha.camposCompl) {
                dados.put(linha.codigo+"_"+campo.codigo, campo.resultado);
            }
        }
    }

    /**
     * Stores the line under the time point whose name equals the description of the line's sample,
     * for example "HB_tempo_30" for a sample described as "30"; the loop stops at the first match.
     */
    private void adicionaTempoMuitasLinhas(Registro reg, RequisicaoAlvaro reqAlvaro, ExameResultadoAlvaro exResultado, Map<String, Object> dados, LinhaResultadoAlvaro linha, LinhaResultado linhaEstrutura) {
        for(String tempo: linhaEstrutura.getTempos()) {
            String descricao = tempo;
            AmostraAlvaro amostra = reqAlvaro.amostras.get(linha.codigoAmostra);
            if ((amostra == null) || !descricao.equals(amostra.descricao)) {
                continue;
            }
            dados.put(linha.codigo+"_tempo_" + tempo, linha.resultado);
            // The plain per-time unit key is only written when the exam has a single result line.
            if (exResultado.linhasResultado.size() == 1) {
                dados.put("unidade_tempo_"+tempo, linha.unidade);
            }
            dados.put("unidade_"+linha.codigo+"_tempo_" + tempo, linha.unidade);
            adicionaValorExameDesmembrado(reg, dados, linha);
            break;
        }
    }

    /**
     * Stores a plain result line; a line from sample "0" also gets the key code_tempo_0 so
     * time-based layouts can read it.
     */
    private String adicionaTempo(Registro reg, ExameResultadoAlvaro exResultado, Map<String, Object> dados, String resultadoAtual, LinhaResultadoAlvaro linha) {
        if (linha.codigoAmostra.equals("0")) {
            dados.put(linha.codigo+"_tempo_"+linha.codigoAmostra, linha.resultado);
        }
        dados.put(linha.codigo, linha.resultado);
        // With a single line its unit also goes under the generic unidade key; with several lines
        // only the per-line keys unidade_code exist.
        if (exResultado.linhasResultado.size() == 1) {
            dados.put("unidade", linha.unidade);
        }
        dados.put("unidade_"+linha.codigo, linha.unidade);
        resultadoAtual = getXmlResultadoAtual(reg, resultadoAtual, linha);
        return resultadoAtual;
    }

    /**
     * Same as adicionaTempo but always writes both code_tempo_0 and code_tempo_basal so layouts
     * can use either name for the basal sample.
     */
    private String adicionaTempoBasal(Registro reg, ExameResultadoAlvaro exResultado, Map<String, Object> dados, String resultadoAtual, LinhaResultadoAlvaro linha) {
        dados.put(linha.codigo+"_tempo_0", linha.resultado);
        dados.put(linha.codigo+"_tempo_basal", linha.resultado);
        dados.put(linha.codigo, linha.resultado);
        if (exResultado.linhasResultado.size() == 1) {
            dados.put("unidade", linha.unidade);
        }
        dados.put("unidade_"+linha.codigo, linha.unidade);
        resultadoAtual = getXmlResultadoAtual(reg, resultadoAtual, linha);
        return resultadoAtual;
    }

    private Situacao isExameConferido(boolean marcarConferido) {
        return marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO;
    }

    /**
     * Builds the result in two passes: the first Resultado computes from dados alone, and its
     * output is given to a second Resultado that also has histories and earlier results.
     */
    private Resultado getResultadoAtualizado(Registro formatacao, Map<String, Object> dados, Map<Integer, String> resAnterior, Map<String, Map<String, String>> historicos) {
        Resultado res = new Resultado(formatacao.getString("formato"), dados);
        res.atualizarComponentes();
        // The ordering argument is 0 when earlier exams are ordered by the "C" setting, otherwise
        // 1.
        res = new Resultado(null, formatacao.getString("formato"), dados, null, historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"), resAnterior, null, true, ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1, false, res.getResultado());
        res.atualizarComponentes();
        return res;
    }

    /**
     * Decides whether a located row may be written: not already imported in this request, not
     * already released, collected or partial, and mapped to this lab; each refusal except the
     * first adds a report row.
     */
    private boolean validaSituacaoExame(Registro reg, String reqCodigo, String codExame, RequisicaoAlvaro reqAlvaro, ExameResultadoAlvaro exResultado) throws SQLException {
        if (reg == null || requisicoesImportadas.get(reqCodigo).contains(codExame) || examesRequisicaoImportadosPDF.contains(reqCodigo)) {
            return false;
        }
        if (exameLancado(reg)) {
            setTextoInformacoes(String.format("\nRequisição do %s: %s exame %s %s - requisição %s", protocolo.getDescricao(), reqAlvaro.codigoAlvaro, exResultado.codigo, Situacao.JA_LANCADO.descricao, reg.getInt("req_codigo")), false);
            adicionarAoModeloRelatorio(reqAlvaro.codigoEvtevex, exResultado.codigoEvtevex, exResultado.materialEvtevex, Situacao.JA_LANCADO);
            return false;
        }
        // Rows with a non-empty status other than "P" count as not collected and are refused as
        // having no material.
        if (!exameColetado(reg) && !reg.getString("exr_situacao").equals("P")) {
            setTextoInformacoes(String.format("\nRequisição do %s: %s exame %s %s", protocolo.getDescricao(), reqAlvaro.codigoAlvaro, exResultado.codigo, Situacao.SEM_MATERIAL.descricao), false);
            adicionarAoModeloRelatorio(reqAlvaro.codigoEvtevex, exResultado.codigoEvtevex, exResultado.materialEvtevex, Situacao.SEM_MATERIAL);
            return false;
        }
        //Verifica se o exame está relacionado
        if (!exameRelacionado(reg)) {
            adicionarAoModeloRelatorio(reqAlvaro.codigoEvtevex, exResultado.codigoEvtevex, exResultado.materialEvtevex, Situacao.SEM_RELACIONAMENTO);
            setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Sem relacionamento", false);
            return false;
        }

        return true;
    }

    private void adicionaDadosExamePai(Registro reg, RequisicaoAlvaro reqAlvaro, ExameResultadoAlvaro exResultado, ExameAlvaro exAlvaroSalvo, ExameAlvaro exAlvaroNovo, Map<String, Object> dados) {
        String chave = "codigo@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
        dados.put(chave, reqAlvaro.codigoAlvaro);

        chave = "codigo_aol@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
        dados.put(chave, reqAlvaro.codigoAOL);

        chave = "observacao@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
        dados.put(chave, exResultado.observacao);

        chave = "metodologia@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
        dados.put(chave, exResultado.metodo);

        chave = "data_rst@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
        dados.put(chave, exResultado.dataResultado);

        chave = "CNES@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
        dados.put(chave, reqAlvaro.cnes);

        chave = "desc_exame@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
        dados.put(chave, exAlvaroSalvo.getDescricao());

        chave = "cod_exame_alv@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
        dados.put(chave, exAlvaroSalvo.getCodigo());

        chave = "data_alt@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
        dados.put(chave, exAlvaroSalvo.getDataAlteracao());

        chave = "valor_ref@"  + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
        // The reference value in the result wins; otherwise the catalog value is used when present
        // and different from the saved one, else the saved value.
        if (!Funcoes.textoVazio(exResultado.valorReferencia)) {
            dados.put(chave, exResultado.valorReferencia);
        } else {
            dados.put(chave, (exAlvaroNovo != null && exAlvaroNovo.getValorReferencia() != null) && !exAlvaroNovo.getValorReferencia().equals(exAlvaroSalvo.getValorReferencia()) ? exAlvaroNovo.getValorReferencia() : exAlvaroSalvo.getValorReferencia());
        }

        chave = "cod_mat_alv@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
        dados.put(chave, exAlvaroSalvo.getMaterial());

        chave = "assinatura_tecnico_responsavel@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
        dados.put(chave, exResultado.assinaturaResponsavelTecnico);

        chave = "nome_tecnico_responsavel@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
        dados.put(chave, exResultado.nomeResponsavelTecnico);

        chave = "codigo_tecnico_responsavel@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
        dados.put(chave, exResultado.documentoResponsavelTecnico);

        // Per-line method, reference value and unit are keyed by line code as well as child and
        // material.
        for (LinhaResultadoAlvaro linhaRes: exResultado.linhasResultado) {
            chave = "metodologia_"+linhaRes.codigo+"@"+ reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
            dados.put(chave, linhaRes.metodo);

            chave = "valorRef_"+linhaRes.codigo+"@"+ reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
            dados.put(chave, linhaRes.valorReferencia);

            chave = "unidade_" + linhaRes.codigo + "@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
            dados.put(chave, linhaRes.unidade);
        }
    }

    /**
     * Fills dados for a plain exam with request ids, observation, method, dates, CNES, descriptive
     * catalog data, signer data and per-line method and reference values.
     */
    private void adicionaDadosExame(RequisicaoAlvaro reqAlvaro, ExameResultadoAlvaro exResultado, ExameAlvaro exAlvaroSalvo, ExameAlvaro exAlvaroNovo, Map<String, Object> dados) {
        dados.put("codigo", reqAlvaro.codigoAlvaro);
        dados.put("codigo_aol", reqAlvaro.codigoAOL);
        dados.put("observacao", exResultado.observacao);
        dados.put("metodologia", exResultado.metodo);
        dados.put("data_rst", exResultado.dataResultado);
        dados.put("CNES", reqAlvaro.cnes);
        dados.put("desc_exame", exAlvaroSalvo.getDescricao());
        dados.put("cod_exame_alv", exAlvaroSalvo.getCodigo());
        dados.put("data_alt", exAlvaroSalvo.getDataAlteracao());
        atribuiAssinaturaExame(exResultado, dados);

        for (LinhaResultadoAlvaro linhaRes: exResultado.linhasResultado) {
            dados.put("metodologia_"+linhaRes.codigo, linhaRes.metodo);
            dados.put("valorRef_"+linhaRes.codigo, linhaRes.valorReferencia);
        }

        //Utiliza o valor de referencia do resultado ou, na falta, o do cadastro do exame
        if (!Funcoes.textoVazio(exResultado.valorReferencia)) {
            dados.put("valor_ref", exResultado.valorReferencia);
        } else {
            // The catalog value from this XML is taken only when non-null and different from the
            // saved layout's value; otherwise the saved value stays.
            dados.put("valor_ref", (exAlvaroNovo != null && exAlvaroNovo.getValorReferencia() != null) && !exAlvaroNovo.getValorReferencia().equals(exAlvaroSalvo.getValorReferencia()) ? exAlvaroNovo.getValorReferencia() : exAlvaroSalvo.getValorReferencia());
        }

        dados.put("cod_mat_alv", exAlvaroSalvo.getMaterial());
    }

    /**
     * Signer data is written twice: keyed by exam and material, and under plain keys for layouts
     * that hold a single exam.
     */
    private void atribuiAssinaturaExame(ExameResultadoAlvaro exResultado, Map<String, Object> dados) {
        //Adiciona a assinatura do tecnico responsavel
        dados.put("assinatura_tecnico_responsavel@" + exResultado.codigoEvtevex + "#" + exResultado.materialEvtevex, exResultado.assinaturaResponsavelTecnico);
        dados.put("nome_tecnico_responsavel@" + exResultado.codigoEvtevex + "#" + exResultado.materialEvtevex, exResultado.nomeResponsavelTecnico);
        dados.put("codigo_tecnico_responsavel@" + exResultado.codigoEvtevex + "#" + exResultado.materialEvtevex, exResultado.documentoResponsavelTecnico);

        dados.put("assinatura_tecnico_responsavel", exResultado.assinaturaResponsavelTecnico);
        dados.put("nome_tecnico_responsavel", exResultado.nomeResponsavelTecnico);
        dados.put("codigo_tecnico_responsavel", exResultado.documentoResponsavelTecnico);
    }

    /**
     * Returns every grouped guide of the request when guides are grouped globally or for this lab,
     * otherwise only the request itself.
     */
    private Integer[] verificarRequisicaoMultiguia(String codFilial, String codRequisicao) throws SQLException {
        Integer[] multiguias = null;
        if (ParametrosGerais.isAgruparGuiasInterface() || labExterno.agruparMultiguias) {
            multiguias = RecepcaoUtil.verificaMultiGuias(codFilial, codRequisicao, true);
        } else {
            multiguias = new Integer[]{Integer.parseInt(codRequisicao)};
        }
        return multiguias;
    }

    /**
     * Tries to store this exam's result as a PDF during web-service runs; handles split exams by
     * joining every child's PDF into one parent PDF, then falls back to a plain exam PDF.
     */
    private boolean importouResultadoEmPDF(RequisicaoAlvaro reqAlvaro, ExameResultadoAlvaro exResultado, boolean importacaoWS) throws Exception {
        boolean importouPDF = false;
        // File imports, an empty PDF list or an exam not configured for PDF return false, so the
        // caller imports text.
        if (importacaoWS && null != examesImportarPDF && !examesImportarPDF.isEmpty() && importaEmPDF(reqAlvaro, exResultado)) {
            // The report shows checked when automatic checking is configured, otherwise released.
            Situacao situacaoExamePDF = conferenciaAutomatica() ? Situacao.CONFERIDO : Situacao.LANCADO;
            List<String> situacoes = getSituacoesExamePronto();
            List<ConfiguracaoExameAlvaroVO> examesDesmPDF = new ArrayList<>();
            Integer codFilial = Integer.valueOf(reqAlvaro.codigoEvtevex.substring(0, ParametrosGerais.getDigitosTuboFilial()));
            Integer codRequisicao = Integer.valueOf(reqAlvaro.codigoEvtevex.substring(ParametrosGerais.getDigitosTuboFilial()));
            String codExame = exResultado.codigoEvtevex;
            String codMaterial = exResultado.materialEvtevex;
            boolean exameDesm = false;
            Integer requisicao = codRequisicao;
            // Only split-exam configurations whose exam is not yet in a finished status are
            // considered.
            examesDesmPDF = examesImportarPDF.stream().filter(e -> !Funcoes.textoVazio(e.getCodExameDesm()) && !situacoes.contains(e.getSituacaoExame())).collect(Collectors.toList());
            for (ConfiguracaoExameAlvaroVO exmDesm : examesDesmPDF) {
                Integer[] multiguiasArray = RecepcaoUtil.verificaMultiGuias(String.valueOf(codFilial), String.valueOf(codRequisicao), true);
                // With grouped guides a configuration on another guide of the same group moves the
                // target request to that guide.
                if(isAgruparMultiguias(String.valueOf(codFilial), multiguiasArray) && validaRequisicaoMultiguia(codFilial, codRequisicao, exmDesm)) {
                    requisicao = exmDesm.getCodRequisicao();
                }
                // The exam is treated as split only when one configuration matches branch, target
                // request, child exam and child material.
                if(exmDesm.getCodFilial().equals(codFilial) && exmDesm.getCodRequisicao().equals(requisicao) && exmDesm.getCodExameDesm().equals(codExame) && exmDesm.getCodMaterialDesm().equals(codMaterial)) {
                    exameDesm = true;
                    break;
                }
            }
            if(!examesDesmPDF.isEmpty() && exameDesm) {
                // Counts per parent key "branchrequest|parentExam|parentMaterial"; the count is
                // how many child PDFs must arrive before the parent is saved.
                HashMap<String, Integer> examesDesmPDfComResultado = service.contarExamesDesmembradosComResultado(examesDesmPDF);
                byte[] resultadosDesmembradosPDF = null;
                for (Map.Entry<String, Integer> desmPDF : examesDesmPDfComResultado.entrySet()) {
                    Integer contadorConferidos = desmPDF.getValue();
                    String codFilReq = desmPDF.getKey().split("\\|")[0];
                    Integer codFil = Integer.valueOf(codFilReq.substring(0, ParametrosGerais.getDigitosTuboFilial()));
                    Integer codReq = Integer.valueOf(codFilReq.substring(ParametrosGerais.getDigitosTuboFilial()));
                    String codExamePai = desmPDF.getKey().split("\\|")[1];
                    String codMaterialPai = desmPDF.getKey().split("\\|")[2];
                    // Only the entry for this branch and target request is worked on, and only if
                    // its parent has not been saved yet in this request.
                    if (codFilial.equals(codFil) && (requisicao.equals(codReq)) && (!examesRequisicaoImportadosPDF.contains(codExamePai))) {
                        for (ConfiguracaoExameAlvaroVO exame : examesDesmPDF) {
                            if (validaFilialRequisicao(codFilial, requisicao, codExamePai, codMaterialPai, exame)) {
                                // The true flag with the exam's external code asks for that single
                                // exam as a PDF.
                                byte[] resultado = service.solicitarResultadoAlvaro(labExterno, exame.getCodReqApoio(), true, exame.getCodExmApoio(), false);
                                if (resultado.length > 0) {
                                    // Each child PDF is appended to the joined document and lowers
                                    // the pending count by one.
                                    resultadosDesmembradosPDF = ResultadosUtil.concatenarPdfs(resultadosDesmembradosPDF, resultado, "Resultado");
                                    contadorConferidos--;
                                }
                            }
                        }
                        // The parent is saved only when the joined PDF passes the integrity check
                        // and every counted child arrived, so a count of 3 needs all three
                        // downloads.
                        if (ResultadosUtil.verificaIntegridadePDFImportado(resultadosDesmembradosPDF) && contadorConferidos == 0
                                && service.resultadoSalvoEmPDF(codFil, codReq, codExamePai, codMaterialPai, resultadosDesmembradosPDF)) {
                            setTextoInformacoes(String.format("\nResultado recebido para: %s%s|%s - Formato PDF - ", Funcoes.preencheZero(codFil, ParametrosGerais.getDigitosTuboFilial()), Funcoes.preencheZero(codReq, ParametrosGerais.getDigitosTuboRequisicao()), codExamePai, situacaoExamePDF.descricao), false);
                            adicionarAoModeloRelatorio(codFilReq, codExamePai, codMaterialPai, situacaoExamePDF);
                            examesRequisicaoImportadosPDF.add(codExamePai);
                            importouPDF = true;
                        }
                    } else {
                        // A parent saved earlier in this request also counts as imported for this
                        // child.
                        if (examesRequisicaoImportadosPDF.contains(codExamePai)) {
                            importouPDF = true;
                        }

                    }
                }
            }
            // Exams not yet stored as PDF are tried as single exams.
            if (!examesRequisicaoImportadosPDF.contains(codExame)) {
                importouPDF = importaResultadoExameSimples(importouPDF, situacaoExamePDF, codFilial, codRequisicao, codExame, codMaterial, false);
            }
            return importouPDF;
        }
        return false;
    }

    /**
     * Downloads and stores the PDF of one plain exam; the first configuration that matches branch,
     * request, exam and material and yields a valid, saved PDF ends the loop.
     */
    private boolean importaResultadoExameSimples(boolean importouPDF, Situacao situacaoExamePDF, Integer codFilial, Integer codRequisicao, String codExame, String codMaterial, boolean solicitarValorReferencia) throws SQLException, Exception {
        for (ConfiguracaoExameAlvaroVO exame : examesImportarPDF) {
            // When no configuration has this exam code the loop ends at once and nothing is
            // imported.
            if (!examesImportarPDF.stream().anyMatch(e -> e.getCodExame().equals(codExame))) {
                break;
            }
            if (!validaFilialRequisicao(codFilial, codRequisicao, codExame, codMaterial, exame)) {
                continue;
            }
            byte[] resultado = service.solicitarResultadoAlvaro(labExterno, exame.getCodReqApoio(), true, exame.getCodExmApoio(), solicitarValorReferencia);
            if (!ResultadosUtil.verificaIntegridadePDFImportado(resultado)) {
                continue;
            }
            Integer[] multiguiasArray = RecepcaoUtil.verificaMultiGuias(String.valueOf(codFilial), String.valueOf(codRequisicao), true);
            // With grouped guides the PDF is saved under the request of the matching
            // configuration.
            if  (isAgruparMultiguias(String.valueOf(codFilial), multiguiasArray)) {
                codRequisicao = exame.getCodRequisicao();
            } 
            if (!service.resultadoSalvoEmPDF(codFilial, codRequisicao, codExame, codMaterial, resultado)) {
                continue;
            }
            setTextoInformacoes(String.format("\nResultado recebido para: %s%s|%s - Formato PDF - ", Funcoes.preencheZero(codFilial, ParametrosGerais.getDigitosTuboFilial()), Funcoes.preencheZero(codRequisicao, ParametrosGerais.getDigitosTuboRequisicao()), codExame, situacaoExamePDF.descricao), false);
            adicionarAoModeloRelatorio(String.valueOf(codFilial), codExame, codMaterial, situacaoExamePDF);
            importouPDF = true;
            examesRequisicaoImportadosPDF.add(codExame);
            // The request is queued for notification just as for text imports.
            requisicoesNotificar.put(Funcoes.getChaveFilReq(String.valueOf(codFilial), String.valueOf(codRequisicao)), String.valueOf(codRequisicao));
            break;
        }
        return importouPDF;
    }

    /**
     * True when the configuration belongs to the request (or its guide group) and names exactly
     * this exam and material.
     */
    private boolean validaFilialRequisicao(Integer codFilial, Integer codRequisicao, String codExamePai, String codMaterialPai, ConfiguracaoExameAlvaroVO exame) throws SQLException {
        return validaRequisicaoMultiguia(codFilial, codRequisicao, exame) && 
               exame.getCodExame().equals(codExamePai) && 
               exame.getCodMaterial().equals(codMaterialPai);
    }

    /**
     * True when a PDF configuration for this request matches the incoming exam, comparing the
     * child exam and material of split exams and the plain codes otherwise.
     */
    private boolean importaEmPDF(RequisicaoAlvaro reqAlvaro, ExameResultadoAlvaro exResultado) throws SQLException {
        Integer codFilial = Integer.valueOf(reqAlvaro.codigoEvtevex.substring(0, ParametrosGerais.getDigitosTuboFilial()));
        Integer codRequisicao = Integer.valueOf(reqAlvaro.codigoEvtevex.substring(ParametrosGerais.getDigitosTuboFilial()));
        for (ConfiguracaoExameAlvaroVO exame : examesImportarPDF) {
            String codExame = Funcoes.textoVazio(exame.getCodExameDesm())? exame.getCodExame() : exame.getCodExameDesm();
            String codMaterial = Funcoes.textoVazio(exame.getCodMaterialDesm())? exame.getCodMaterial() : exame.getCodMaterialDesm();
            if (validaRequisicaoMultiguia(codFilial, codRequisicao, exame) && exResultado.codigoEvtevex.equals(codExame) && exResultado.materialEvtevex.equals(codMaterial)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With grouped guides any guide of the group may match the configuration's request; otherwise
     * branch and request must both match.
     */
    private boolean validaRequisicaoMultiguia(Integer codFilial, Integer codRequisicao, ConfiguracaoExameAlvaroVO exame) throws SQLException {
        Integer[] multiguiasArray = RecepcaoUtil.verificaMultiGuias(String.valueOf(codFilial), String.valueOf(codRequisicao), true);
        if (isAgruparMultiguias(String.valueOf(codFilial), multiguiasArray)) {
            List<Integer> multiguias = Arrays.asList(multiguiasArray);
            return multiguias.stream().anyMatch(e -> codFilial.equals(exame.getCodFilial()) && e.equals(exame.getCodRequisicao()));
        }
        return codFilial.equals(exame.getCodFilial()) && codRequisicao.equals(exame.getCodRequisicao());
    }

    /**
     * Guides count as grouped when the global interface setting says so or the database says this
     * lab groups them for these guides.
     */
    private boolean isAgruparMultiguias(String codigoFilial, Integer[] multiguias) throws SQLException {
        return ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), codigoFilial, multiguias);
    }
    
    /**
     * Statuses treated as finished; split-exam configurations in these statuses are left out of
     * PDF imports.
     */
    private List<String> getSituacoesExamePronto() {
        List<String> situacoes = new ArrayList<>();
        situacoes.add("L");
        situacoes.add("C");
        situacoes.add("I");
        situacoes.add("E");
        situacoes.add("O");
        return situacoes;
    }
    
    /**
     * Appends the line result wrapped in a tag named after the child exam, or the exam itself, in
     * lower case, so result "90" for exam "GLI" adds "<gli>90</gli>".
     */
    private String getXmlResultadoAtual(Registro reg, String resultadoAtual, LinhaResultadoAlvaro linha) {
        String tag = reg.getValor("exameFilho") == null ? reg.getValor("exa_codigo").toString() : reg.getValor("exameFilho").toString();
        tag = (tag.toLowerCase());
        
        resultadoAtual += "<" + tag + ">";
        resultadoAtual += linha.resultado;
        resultadoAtual += "</" + tag + ">";
        return resultadoAtual;
    }

    /**
     * For children of split exams also stores the line result as code@child#material and its unit
     * as unidade@child#material.
     */
    private void adicionaValorExameDesmembrado(Registro reg, Map<String, Object> dados, LinhaResultadoAlvaro linha) {
        if(reg.getValor("examePai") != null) {
            String chave = linha.codigo.trim() + "@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
            dados.put(chave, linha.resultado);

            chave = "unidade".trim() + "@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
            dados.put(chave, linha.unidade);
        }
    }

    /**
     * Finds the rows to write for one XML exam: for each guide, the exam row itself and, when the
     * exam is a child of a split exam, the parent row relabelled with the child's code and layout.
     */
    private LinkedList<Registro> processarPaiFilhos(Statement st, RequisicaoAlvaro reqAlvaro, ExameResultadoAlvaro exResultado, String fil_codigo, String req_codigo) throws Exception {
        LinkedList<Registro> retorno = new LinkedList<>();
        Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(fil_codigo, req_codigo, true);
        // Without grouping only the request's own code is searched.
        boolean agruparMultiguia = ParametrosGerais.isAgruparGuiasInterface() || labExterno.agruparMultiguias;
        if (!agruparMultiguia) {
            multiguias = new Integer[]{Integer.parseInt(req_codigo)};
        }
        // Nothing is returned unless some guide has an active, non-reversed external lot, which
        // leads the caller to report the exam as not found.
        ArrayList<Registro> reqLote = ImportacaoResultadoAlvaro.verificaRequisicoesComLote(null, multiguias, fil_codigo);
        if(!reqLote.isEmpty()) {
            for (Integer multiguia: multiguias) {
                String codigoEvtevexAux = reqAlvaro.codigoEvtevex;
                // The request code is rewritten for each guide, padded to the tube widths, so the
                // lookups below search that guide; it is restored after each guide.
                reqAlvaro.codigoEvtevex = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1) + StringUtil.preencheString(multiguia.toString(), ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
                Registro exameSeparado = localizaExameRequisicao(reqAlvaro, exResultado, st);
                if(exameSeparado != null) {
                    retorno.add(exameSeparado);
                }
                ExameDesmembrado pai = this.getExamesDesmembrados(fil_codigo, multiguia.toString(), String.valueOf(codigoLabExterno), exResultado.codigoEvtevex, exResultado.materialEvtevex);
                if(existePai(pai)) {
                    String codigoEvtevexTemp = exResultado.codigoEvtevex;
                    // The lookup is run with the parent exam code so the parent row is found.
                    exResultado.codigoEvtevex = pai.getCodigoExame();
                    Registro reg = localizaExameRequisicao(reqAlvaro, exResultado, st);
                    if (reg != null) {
                        // The parent row takes the first child's code and layout, and
                        // examePai/exameFilho mark it for the keyed dados entries and the parent
                        // swap in salvarResultadoImportado.
                        reg.setValor("exa_codigo", pai.getFilhos().get(0).getCodigoExame());
                        reg.setValor("ele_xmllabexterno", pai.getFilhos().get(0).getXmlLabExterno());
                        reg.setValor("examePai", pai.getCodigoExame());
                        reg.setValor("exameFilho", pai.getFilhos().get(0).getCodigoExame());
                        exResultado.codigoEvtevex = codigoEvtevexTemp;
                        retorno.add(reg);
                    }
                }
                reqAlvaro.codigoEvtevex = codigoEvtevexAux;
            }
        }
        return retorno;
    }
    
    /**
     * Returns the active external lot rows (leq_dataestorno empty) for the branch and the given
     * guides, with their web-service return; errors are shown and give an empty list.
     */
    public static ArrayList<Registro> verificaRequisicoesComLote(List<Registro> listaRequisicoes, Integer[] multiguias, String filial) {
        ArrayList<Registro> lista = new ArrayList<Registro>();
        Statement st = Conexao.getStatement();

        StringBuilder buf = new StringBuilder();
        buf.append("select distinct lot.leq_retornows as retornoWs, lot.lex_codigo ");
        buf.append("  from loteexternorequisicao lot ");
        buf.append(" where lot.fil_kodigo = ").append(filial);
        buf.append("   and lot.req_codigo in (").append(StringUtil.implode(Arrays.asList(multiguias), ",")).append(") ");
        buf.append("   and lot.leq_dataestorno is null ");
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            while (rs.next()) {
                lista.add(new Registro(rs));
            }
            rs.close();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Nâo foi possível verificar lote externo.\n" + e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
        return lista;
    }
    
    /**
     * Builds a graph image from the curve points: each ';'-separated item is a one-letter flag
     * followed by a hex value; values are scaled against the highest one and the image is returned
     * base64-encoded.
     */
    private String getGrafico(String pontos) {

        List<String[]> coordenadas = new LinkedList<String[]>();

        Double pontoMaisAlto = 0D;
        for (String hex: pontos.split(";")) {
            Double ponto = ponto(hex.substring(1));
            if (ponto > pontoMaisAlto) {
                pontoMaisAlto = ponto;
            }
            coordenadas.add(new String[] {hex.substring(0,1), String.valueOf(ponto)});
        }

        Image i = Toolkit.getDefaultToolkit().createImage(criarImagem(coordenadas, pontoMaisAlto).getSource());
        return new Base64().encodeAsString(ImagemUtils.imageToByte(i));
    }

    /**
     * Converts the hex digits of one point; characters outside 0-9 and upper-case A-F count as
     * zero and the weighted sum is divided by 100.
     */
    private Double ponto(String ponto) {
        Double ret = 0D;
        String hex = "0123456789ABCDEF";
        int x = ponto.length();
        for(int i=0; i<ponto.length(); i++) {
            int pos = hex.indexOf(String.valueOf(ponto.charAt(i)));
            pos = pos == -1 ? 0 : pos;
            Double d = Math.pow(Double.parseDouble("16"), Double.parseDouble(String.valueOf(x)));
            ret += pos * d;
            x--;
        }
        return ret / 100.0;
    }

    /**
     * Draws the curve on a white 640x480 canvas: points are spread evenly across the width in
     * order, and heights are scaled so the highest point reaches the top, while a value of 0 sits
     * at y 479.
     */
    private BufferedImage criarImagem(List<String[]> coordenadas, double pontoMaisAlto) {
        BufferedImage b = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics g = b.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 480);
        g.setColor(Color.BLACK);

        int px1 = 0;
        int py1 = 480;

        int max = coordenadas.size();
        int pos = 0;
        for (String[] coordenada: coordenadas) {
            // With 4 points the third (pos 2) is drawn at x = 2 * 640 / 4 = 320.
            int px2 = Math.round((pos * 640) / max);
            int py2 = (int)(480 - Math.round((Double.parseDouble(coordenada[1]) * 480) / pontoMaisAlto)-1);
            g.drawLine(px1, py1, px2, py2);
            // Points flagged "B" also get a line from the bottom edge, marking them on the curve.
            if (coordenada[0].equals("B")) {
                g.drawLine(px1, 480, px2-1, py2);
            }
            px1 = px2 + 1;
            py1 = py2;
            pos++;
        }
        return b;
    }

    /**
     * Loads the catalog XML of an external exam for a branch; returns null when there is no row or
     * on an error, which is shown to the user.
     */
    public ExameAlvaro getExameAlvaro(String codigoFilial, String codigoExameAlvaro){
        Statement st = Conexao.getStatement();
        try {
            String sql = "select alv_xml from examesalvaro where fil_codigo = " + codigoFilial + " and alv_codexame = '" + StringUtil.textoDB(codigoExameAlvaro) + "'";
            ResultSet rs = st.executeQuery(sql);
            if(!rs.next()){
                return null;
            }
            return new ExameAlvaro(rs.getString("alv_xml"));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro: 237");
        } finally {
            Conexao.fecharStatement(st);
        }
        return null;
    }

    /**
     * Stamps the exam's change date into both the lab mapping XML and the catalog XML stored for
     * it; exam and material codes come from the mapping XML.
     */
    public void atualizaVersaoLayoutExame(Registro reg, ExameResultadoAlvaro exame) {
        Statement st = Conexao.getStatement();
        try {
            ExameAlvaro exaAlvaro = new ExameAlvaro(reg.getString("ele_xmllabexterno"));
            exaAlvaro.setDataAlteracao(exame.dataAlteracao);

            String exa = StringUtil.getValor(reg.getString("ele_xmllabexterno"), "codigo");
            String mco = StringUtil.getValor(reg.getString("ele_xmllabexterno"), "material");

            StringBuilder bui = new StringBuilder("");
            bui.append("update examematcoletalabexterno set \n");
            bui.append("  ele_xmllabexterno = '").append(StringUtil.textoDB(exaAlvaro.getXml())).append("' \n");
            bui.append("where \n");
            bui.append("  fil_codigo = ").append(reg.getString("fil_codigo")).append(" and \n");
            bui.append("  exa_codigo = '").append(exa).append("' and \n");
            bui.append("  mco_codigo = ").append(mco).append(" and \n");
            bui.append("  lae_codigo = ").append(codigoLabExterno).append(" \n");
            Conexao.executeUpdate(reg.getString("fil_codigo"), st, bui.toString());

            exaAlvaro = null;
            exaAlvaro = new ExameAlvaro(reg.getString("alv_xml"));
            exaAlvaro.setDataAlteracao(exame.dataAlteracao);

            bui.setLength(0);
            bui.append("update examesalvaro set alv_xml = '").append(StringUtil.textoDB(exaAlvaro.getXml())).append("' ");
            bui.append(" where fil_codigo = ").append(reg.getString("fil_codigo"));
            bui.append(" and lae_codigo = ").append(codigoLabExterno);
            bui.append(" and alv_codexame = '").append(exa).append("'");
            bui.append(" and alv_codmaterial = '").append(mco).append("' ");
            Conexao.executeUpdate(reg.getString("fil_codigo"), st, bui.toString());

        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro: 268");
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Access-module code of this screen.
     */
    public static long getModuloAcesso() {
        return 904000201l;
    }

    /**
     * Walks the elements in document order: catalog exams, patients, signers and solicitacoes go
     * to their parsers, and any other element with children is searched recursively.
     */
    protected void parse(List<Element> elements) {
        for(Element e: elements) {
            if(e.getNodeName().equalsIgnoreCase("resultados")) {
                // A version mismatch shows a message and stops reading the remaining elements at
                // this level.
                if(!e.getAttribute("versao").equalsIgnoreCase(VERSAO)) {
                    setTextoInformacoes("O arquivo selecionado não é um XML de resultado válido");
                    return;
                }
            } else if (e.getNodeName().equalsIgnoreCase("exame")) {
                parseExameCadastro(e);
            } else if (e.getNodeName().equalsIgnoreCase("pacientes")) {
                parsePacientes(XMLUtil.getElementosFilhos(e));
            } else if (e.getNodeName().equalsIgnoreCase("responsaveisTecnicosAssinatura")) {
                parseResponsaveisTecnicos(XMLUtil.getElementosFilhos(e));
            } else if(e.getNodeName().equalsIgnoreCase("solicitacao")) {
                parseSolicitacao(e);
            } else if (e.hasChildNodes()) {
                parse(XMLUtil.getElementosFilhos(e));
            }
        }
    }

    /**
     * Stores each signer by its codigo attribute with the trimmed base64 signature text when
     * present; a later signer with the same code replaces the earlier one.
     */
    private void parseResponsaveisTecnicos(List<Element> elements) {
        for(Element e : elements) {
            ResponsavelTecnico responsavel = new ResponsavelTecnico();
            responsavel.setConselho(e.getAttribute("codigo"));
            if (!Funcoes.textoVazio(e.getTextContent())) {
                responsavel.setAssinaturaBase64(e.getTextContent().trim());
            }
            responsaveisTecnicos.put(responsavel.getConselho(), responsavel);
        }
    }

    /**
     * Reads one catalog exam with its result lines, reference value and antibiogram column widths,
     * and stores it by code, replacing any earlier entry with that code.
     */
    private void parseExameCadastro(Element element) {
        ExameAlvaro exame = new ExameAlvaro();
        String codigoExame = element.getAttribute("codigo");
        exame.setCodigo(codigoExame);
        exame.setDescricao(element.getAttribute("descricao"));
        exame.setDataAlteracao(element.getAttribute("dataalteracao"));

        List<Element> list = XMLUtil.getElementosFilhos(element);
        for(Element e: list) {
            if(e.getNodeName().equalsIgnoreCase("linhasresultado")) {
                for(Element l: XMLUtil.getElementosFilhos(e)) {
                    LinhaResultado linha = new LinhaResultado();
                    linha.setCodigo(l.getAttribute("codigo"));
                    linha.setDescricao(l.getAttribute("descricao"));
                    linha.setUnidade(l.getAttribute("unidade"));
                    exame.getLinhasResultado().add(linha);
                }
            } else if(e.getNodeName().equalsIgnoreCase("valorreferencia")) {
                if (!Funcoes.textoVazio(e.getTextContent())) {
                    exame.setValorReferencia(e.getTextContent().trim());
                }
            } else if (e.getNodeName().equalsIgnoreCase("antibiograma")) {
                Antibiograma anti = new Antibiograma();
                anti.setAntibiotico(e.getAttribute("antibiotico"));
                anti.setResistencia(e.getAttribute("resistencia"));
                anti.setMic(e.getAttribute("mic"));
                exame.setAntibiograma(anti);
            }
        }
        examesCadastro.put(codigoExame,  exame);
    }

    /**
     * Adds every patient element as read; codigo_aol is the field used later to attach patients to
     * requests.
     */
    private void parsePacientes(List<Element> elements) {
        for(Element e: elements) {
            PacienteAlvaro paciente = new PacienteAlvaro();
            paciente.codigoAlvaro = e.getAttribute("codigo");
            paciente.codigoEvtevex = e.getAttribute("codigo_lis");
            paciente.codigoAOL = e.getAttribute("codigo_aol");
            paciente.dataNascimento = e.getAttribute("datanasc");
            paciente.nome = e.getAttribute("nome");
            paciente.sexo = e.getAttribute("sexo");
            pacientes.add(paciente);
        }
    }

    /**
     * Builds one request from a solicitacao element and its samples, exams and CNES; requests
     * whose local code is not all digits are reported and left out.
     */
    private void parseSolicitacao(Element element) {
        RequisicaoAlvaro requisicao = new RequisicaoAlvaro();
        requisicao.codigoAlvaro = element.getAttribute("codigo");
        requisicao.codigoEvtevex  = element.getAttribute("codigo_lis");
        requisicao.codigoAOL = element.getAttribute("codigo_aol");
        requisicao.paciente = locatePaciente(element.getAttribute("paciente"));

        if (!Funcoes.isNumeric(requisicao.codigoEvtevex) || !validaCodigoRequisicao(requisicao.codigoEvtevex)) {
            setTextoInformacoes("\nNão foi possível importar: Código incorreto da requisição Evtevex. " + requisicao.codigoEvtevex + " Código no Álvaro: " + requisicao.codigoAlvaro, false);
            return;
        }
        // Local exam/material codes by external exam code, used when a result line has no id_lis.
        HashMap<String, String> examesEvtevex = localizaExameEvtevex(requisicao, element.getAttribute("paciente"));
        List<Element> list = XMLUtil.getElementosFilhos(element);
        requisicao.exames = new ArrayList<ExameResultadoAlvaro>();
        for (Element e: list) {
            if (e.getNodeName().equalsIgnoreCase("amostras")) {
                this.parseAmostras(XMLUtil.getElementosFilhos(e), requisicao);
            } else if(e.getNodeName().equalsIgnoreCase("exame")) {
                parseExameResultado(e, requisicao, examesEvtevex);
            } else if(e.getNodeName().equalsIgnoreCase("local-CNES")) {
                if(!Funcoes.textoVazio(e.getTextContent())) {
                    requisicao.cnes = trocaCaracteres(e.getTextContent());
                }
            }
        }
        requisicoes.add(requisicao);
    }

    /**
     * True only for a non-empty string of digits, so "00123" passes and "12A" or "" do not.
     */
    private boolean validaCodigoRequisicao(String codigoRequisicao) {
        if (!Funcoes.textoVazio(codigoRequisicao) && codigoRequisicao.matches("[0-9]+")) {
            return true;
        }
        return false;
    }

    /**
     * Needs both name and document; returns the signer stored under the document code with its
     * name set, or null when unknown.
     */
    private ResponsavelTecnico getResponsavelTecnico(String nome, String documento) {
        if (responsaveisTecnicos == null || responsaveisTecnicos.isEmpty() || Funcoes.textoVazio(nome) || Funcoes.textoVazio(documento)) {
            return null;
        }
        ResponsavelTecnico responsavelTecnico = responsaveisTecnicos.get(documento);
        if (responsavelTecnico != null) {
            responsavelTecnico.setNome(nome);
            return responsavelTecnico;
        }
        return null;
    }

    /**
     * Converts one result exam of a request into an ExameResultadoAlvaro, taking dates and
     * descriptions from the catalog, lines and units from the XML, and local codes from id_lis or
     * the database map.
     */
    private void parseExameResultado(Element e, RequisicaoAlvaro requisicao, HashMap<String, String> examesEvtevex) {
        String codigoExame = e.getAttribute("codigo");
        // Results for exams missing from the catalog are dropped silently.
        if (!examesCadastro.containsKey(codigoExame)) {
            return;
        }
        ExameAlvaro exameCadastro = examesCadastro.get(codigoExame);
        ExameResultadoAlvaro exame = new ExameResultadoAlvaro();
        exame.codigo = codigoExame;
        exame.dataResultado = e.getAttribute("dataresultado");

        ResponsavelTecnico respTec = getResponsavelTecnico(e.getAttribute("responsaveltecnico"), e.getAttribute("responsaveltecnicodocumento"));
        if (respTec != null) {
            exame.assinaturaResponsavelTecnico = respTec.getAssinaturaBase64();
            exame.nomeResponsavelTecnico = respTec.getNome();
            exame.documentoResponsavelTecnico = respTec.getConselho();
        }

        if (!Funcoes.textoVazio(e.getAttribute("metodo"))) {
            exame.metodo = removeCaracteresMetodo(e.getAttribute("metodo"));
        }
        exame.normal = e.getAttribute("normal");
        exame.dataAlteracao = exameCadastro.getDataAlteracao();
        exame.descricao = exameCadastro.getDescricao();

        StringBuilder observacao = new StringBuilder();
        // Observations of the exam and of each result line are joined, one per line, into a single
        // text.
        if(!Funcoes.textoVazio(e.getAttribute("observacao"))) {
            observacao.append(trocaCaracteres(e.getAttribute("observacao")+"\n"));
        }

        List<Element> elements = XMLUtil.getElementosFilhos(e);
        String grafico = null;
        for (Element ele: elements) {
            if (ele.getNodeName().equals("valorreferencia") && !Funcoes.textoVazio(ele.getTextContent())) {
                exame.valorReferencia = trocaCaracteres(ele.getTextContent());
            } else if (ele.getNodeName().equals("resultado")) {
                LinhaResultadoAlvaro linha = new LinhaResultadoAlvaro();
                linha.codigo = ele.getAttribute("linharesultado");
                linha.codigoAmostra = ele.getAttribute("amostra");
                linha.resultado = trocaCaracteres(ele.getAttribute("resultado"));
                linha.metodo = ele.getAttribute("metodo");
                // The unit comes from the catalog line with the same code, ignoring case; lines
                // without a match keep no unit.
                for (LinhaResultado b: exameCadastro.getLinhasResultado()) {
                    if(linha.codigo.equalsIgnoreCase(b.getCodigo())) {
                        linha.unidade = b.getUnidade();
                        break;
                    }
                }
                if(!Funcoes.textoVazio(ele.getAttribute("observacao"))) {
                    observacao.append(trocaCaracteres(ele.getAttribute("observacao")+"\n"));
                }
                // id_lis holds "exam|material"; "123|4" gives exam "123" and material "4". A value
                // without '|' in a position after the first falls back to the database map, and
                // without either the local codes stay unset.
                String lis = ele.getAttribute("id_lis");
                int index = lis.indexOf("|");
                if(index > 0) {
                    exame.codigoEvtevex = lis.substring(0, lis.indexOf("|"));
                    exame.materialEvtevex = lis.substring(lis.indexOf("|")+1);
                } else if(examesEvtevex.containsKey(exame.codigo)) {
                    lis = examesEvtevex.get(exame.codigo);
                    exame.codigoEvtevex = lis.substring(0, lis.indexOf("|"));
                    exame.materialEvtevex = lis.substring(lis.indexOf("|")+1);
                }
                exame.linhasResultado.add(linha);
                if (ele.getChildNodes() != null && ele.getChildNodes().getLength()>0) {
                    for(int i=0;i<ele.getChildNodes().getLength();i++) {
                        Node no = ele.getChildNodes().item(i);
                        // A valorreferencia child sets the reference value of that line only.
                        if (no.getNodeName().equals("valorreferencia")) {
                            linha.valorReferencia = no.getTextContent();
                        }
                    }
                }
            } else if (ele.getNodeName().equals("camposcomplementares")) {
                for (Element element: XMLUtil.getElementosFilhos(ele)) {
                    CampoResultadoAlvaro campo = new CampoResultadoAlvaro();
                    campo.codigo = element.getAttribute("codigo");
                    campo.resultado = trocaCaracteres(element.getAttribute("resultado"));
                    // Complementary fields belong to the line read just before them; when no line
                    // has been read yet they are ignored.
                    if (!exame.linhasResultado.isEmpty()) {
                        exame.linhasResultado.get(exame.linhasResultado.size() -1 ).camposCompl.add(campo);
                    }
                }
            } else if (ele.getNodeName().equals("antibiograma")) {
                CampoResultadoAlvaro campo = new CampoResultadoAlvaro();
                for (Element element: XMLUtil.getElementosFilhos(ele)) {
                    Antibiograma anti = new Antibiograma();
                    anti.setAntibiotico(element.getAttribute("antibiotico"));
                    anti.setResistencia(campo.getResistencia(element.getAttribute("resistencia")));
                    anti.setMic(element.getAttribute("mic"));
                    exame.antibiograma.add(anti);
                }
            } else if (ele.getNodeName().equals("curvas")) {
                // Only the pontos of the last curve are kept.
                for (Element element: XMLUtil.getElementosFilhos(ele)) {
                    grafico = element.getAttribute("pontos");
                }
            }
            // Any child element with a metodo attribute replaces the exam method with the raw
            // attribute value.
            if (!Funcoes.textoVazio(ele.getAttribute("metodo"))) {
                exame.metodo = ele.getAttribute("metodo");
            }
        }
        exame.observacao = observacao.toString();
        exame.grafico = grafico;
        requisicao.exames.add(exame);
    }

    /**
     * Queries the local request's exams sent to this lab that have a mapping layout and returns a
     * map from the external exam code in that layout to "exam|material"; a later row with the same
     * external code replaces an earlier one.
     */
    private HashMap<String, String> localizaExameEvtevex(RequisicaoAlvaro requisicao, String paciente)
    {
        String fil = Funcoes.getFilialRequisicao(requisicao.codigoEvtevex)[0];
        String req = Funcoes.getFilialRequisicao(requisicao.codigoEvtevex)[1];
        Statement st = Conexao.getStatement();
        HashMap<String, String> retorno = new HashMap<String, String>();
        StringBuilder sql = new StringBuilder ("select \n");
        sql.append("  f.ele_xmllabexterno , b.exa_codigo, b.mco_codigo \n");
        sql.append("from requisicao a \n");
        sql.append(" join examerequisicao b  on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
        sql.append(" join loteexternoexamerequisicao c  on a.fil_codigo = c.fil_kodigo and a.req_codigo = c.req_codigo and b.exa_codigo = c.exa_codigo and b.mco_codigo = c.mco_codigo \n");
        sql.append("left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
        sql.append("left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo \n");
        sql.append("left join examematcoletalabexterno f on e.fil_codigo = f.fil_codigo and e.exa_codigo = f.exa_codigo and e.mco_codigo = f.mco_codigo and c.lae_codigo = f.lae_codigo ");
        sql.append("where \n");
        sql.append("  a.fil_codigo = ").append(StringUtil.textoDBEscape(fil)).append(" and \n");
        sql.append("  a.req_codigo = ").append(StringUtil.textoDBEscape(req)).append(" and \n");

        // The patient filter is added only when the solicitacao names a patient; otherwise a
        // message is logged and the query runs without it.
        if(!Funcoes.textoVazio(paciente)) {
            sql.append("  a.pac_codigo = ").append(StringUtil.textoDBEscape(paciente)).append(" and \n");
        } else {
            setTextoInformacoes("\nSem o código do paciente na requisição do Evtevex. : " + requisicao.codigoEvtevex, false);
        }
        sql.append("  c.lae_codigo = ").append(codigoLabExterno).append(" and \n");
        sql.append("  a.req_excluida = false and b.exr_excluido = false and \n");
        sql.append("  f.ele_xmllabexterno is not null and f.ele_xmllabexterno <> '' ");

        try {
            ResultSet res = Conexao.executeQuery(st, sql.toString());
            StringBuilder buf = new StringBuilder();
            while(res.next()) {
                buf.setLength(0);
                // The external code is read from the codigo entry nested under exame under alvaro
                // in the mapping text; rows without it are skipped.
                String exameAlvaro = StringUtil.getValor(StringUtil.getValor(StringUtil.getValor(res.getString("ele_xmllabexterno"), "alvaro"), "exame"),"codigo");
                buf.append(res.getString("exa_codigo")).append("|").append(res.getString("mco_codigo"));
                if(!Funcoes.textoVazio(exameAlvaro)) {
                    retorno.put(exameAlvaro, buf.toString());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Turns line-break entity fragments in texts from the XML into newline characters; null stays
     * null.
     */
    private String trocaCaracteres(String texto) {
        if (texto == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        String[] caracteres = texto.split(";");
        boolean isFim = false;
        for(int i =0; i< caracteres.length; i++) {
            if(!isFim && caracteres[i].equals("&#xD") || caracteres[i].equals("&#xA")) {
                if(i + 1 < caracteres.length && !caracteres[i+1].equals("&#xD") && !caracteres[i+1].equals("&#xA")) {
                    isFim = true;
                }
            } else {
                buf.append(caracteres[i]);
            }
        }
        texto = buf.toString();
        texto = texto.replace("&#xD", "\n");
        texto = texto.replace("&#xA", "\n");
        texto = texto.replace("&amp;#xA;", "\n");
        texto = texto.replace("&amp;#xD;", "\n");
        return texto;
    }

    /**
     * Removes line-break entity fragments from a method text instead of turning them into
     * newlines, so the method stays on one line.
     */
    private String removeCaracteresMetodo(String texto) {
        if (texto == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        String[] caracteres = texto.split(";");
        for(int i =0; i< caracteres.length; i++) {
            if(!caracteres[i].equals("&#xD") && !caracteres[i].equals("&#xA")) {
                buf.append(caracteres[i]);
            }
        }
        texto = buf.toString();
        texto = texto.replace("&#xD", "");
        texto = texto.replace("&#xA", "");
        texto = texto.replace("&amp;#xA;", "");
        texto = texto.replace("&amp;#xD;", "");
        return texto;
    }

    /**
     * Stores each sample by its codigo; adicionaTempoResultado matches result lines to samples
     * through this map.
     */
    private void parseAmostras(List<Element> elements, RequisicaoAlvaro requisicao)
    {
        for (Element e: elements) {
            AmostraAlvaro amostra = new AmostraAlvaro();
            String codigo = e.getAttribute("codigo");
            amostra.codigo = codigo;
            amostra.descricao = e.getAttribute("descricao");
            amostra.material = e.getAttribute("material");
            requisicao.amostras.put(codigo, amostra);
        }
    }


    /**
     * Returns the first patient whose codigo_aol equals the given code ignoring case, or null.
     */
    private PacienteAlvaro locatePaciente(String paciente) {
        for (PacienteAlvaro p: pacientes) {
            if (p.codigoAOL.equalsIgnoreCase(paciente)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Finds the local exam request row for the request and exam codes and enriches it with layout,
     * header and current formatting; every failure adds a report row and returns null.
     */
    private Registro localizaExameRequisicao(RequisicaoAlvaro requisicao, ExameResultadoAlvaro exame, Statement st) throws SQLException {
        String fil = "";
        String req = requisicao.codigoEvtevex;
        String exa = exame.codigoEvtevex;
        String mco = exame.materialEvtevex;
        // The code must be at least as long as branch plus request widths, and exam and material
        // must be known, before any query runs.
        if (!Funcoes.textoVazio(req) && req.length() >= ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
            if (!Funcoes.textoVazio(exa) && !Funcoes.textoVazio(mco)) {
                fil   = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
                req   = req.substring(ParametrosGerais.getDigitosTuboFilial());
                // A request that does not contain this exam and material returns null without a
                // message.
                if (!new ExameRequisicaoService().examePossuiExameRequisicao(st, fil, req, exa, mco)) {
                    return null;
                }
                StringBuilder sql = getSqlLocalizaExame(fil, req, exa, mco);
                ResultSet res = Conexao.executeQuery(st, sql.toString());
                if(res.next()){
                    Registro reg = new Registro(res);
                    reg.setValor(CODIGO_LAYOUT, ExameUtil.getCodigoLayout(fil, res.getString("con_codigo"), res.getString("des_codigo")));
                    reg.setValor(CABECALHO, ExameUtil.getCabecalhoRodape(fil, reg.getString(CODIGO_LAYOUT)));
                    // The stored result and method form the formatting record reused for partial
                    // ("P") rows in salvarResultadoImportado.
                    Registro formatacao = new Registro();
                    formatacao.setValor(FORMATO, reg.getValor("exr_resultado"));
                    formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
                    reg.setValor(FORMATACAO, formatacao);
                    return reg;
                } else {
                    setTextoInformacoes(String.format("\nNão foi possível importar: Não existe o exame na requisição do Evtevex Fil.: %s Req.: %s. %s :%s ",fil, req, protocolo.getDescricao(), requisicao.codigoAlvaro), false);
                    adicionarAoModeloRelatorio(requisicao.codigoEvtevex, exame.codigoEvtevex, exame.materialEvtevex, Situacao.NAO_LOCALIZADO);
                }
            } else {
                adicionarAoModeloRelatorio(requisicao.codigoEvtevex, exame.codigoEvtevex, exame.materialEvtevex,Situacao.CONDICAO_INSATISFEITA);
                setTextoInformacoes("\nNão foi possível importar: Não existe o exame na requisição do Evtevex. " + protocolo.getDescricao() + " : " + requisicao.codigoAlvaro, false);
            }
        } else {
            adicionarAoModeloRelatorio(requisicao.codigoEvtevex, exame.codigoEvtevex, exame.materialEvtevex,Situacao.CONDICAO_INSATISFEITA);
            setTextoInformacoes("\nNão foi possível importar: Sem código de requisição no Evtevex. " + protocolo.getDescricao() + " : " + requisicao.codigoAlvaro, false);
        }
        return null;
    }

    /**
     * Query for one exam of a request sent to this lab; it returns a null examePai column so the
     * row always has that key. Protected so the query can be replaced.
     */
    protected StringBuilder getSqlLocalizaExame(String fil, String req, String exa, String mco) {
        StringBuilder sql = new StringBuilder("select \n");
        sql.append(" a.fil_codigo, a.req_codigo, a.req_guia, a.des_codigo, a.con_codigo, a.pac_codigo, a.req_idade, a.req_anomes, \n");
        // The method configured in the lab mapping takes precedence over the one on the exam
        // request.
        sql.append(" b.exa_codigo, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, COALESCE(g.met_codigo, b.met_codigo) as met_codigo, \n");
        sql.append(" c.pac_idade, c.pac_anomes, b.exr_datamaterial, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, \n");
        sql.append(" b.exr_solicitadotiss, b.exr_codautorizacao, d.exa_salvaparcial, g.ele_xmllabexterno, h.lae_configuracao, null as examePai \n");
        sql.append(" from requisicao a \n");
        sql.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
        sql.append(" left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
        sql.append(" left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
        sql.append(" left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo \n");
        sql.append(" left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo \n");
        sql.append(" left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo and g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' \n");
        sql.append(" left join labexterno h on g.fil_codigo = h.fil_codigo and g.lae_codigo = h.lae_codigo \n");
        sql.append("where \n");
        sql.append("  a.fil_codigo = ").append(StringUtil.textoDBEscape(fil)).append(" and \n");
        sql.append("  a.req_codigo = ").append(StringUtil.textoDBEscape(req)).append(" and \n");
        sql.append("  b.exa_codigo = ").append(StringUtil.textoDBEscape(exa)).append(" and \n");
        sql.append("  b.mco_codigo = ").append(StringUtil.textoDBEscape(mco)).append(" and \n");
        sql.append("  f.lae_codigo = ").append(codigoLabExterno);
        sql.append("  and a.req_excluida = false and b.exr_excluido = false \n");
        return sql;
    }
    private boolean validaExameRelacionamento(ExameResultadoAlvaro exame, Statement st, String fil_codigo) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("select count(mco_codigo) as count from examematcoleta where fil_codigo = ");
        sql.append(fil_codigo);
        sql.append(" and exa_codigo = ");
        sql.append(StringUtil.textoDBEscape(exame.codigoEvtevex));
        sql.append(" and mco_codigo = ");
        sql.append(StringUtil.textoDBEscape(exame.materialEvtevex));
        if (!Funcoes.textoVazio(exame.codigoEvtevex) && !Funcoes.textoVazio(exame.materialEvtevex)) {
            ResultSet rs = Conexao.executeQuery(st, sql.toString());
            if (rs.next()) {
                return rs.getInt("count") == 1;
            }
        }
        return false;
    }

    /**
     * Adds one row per guide to the printable report; when the exam is not among the guide's exam
     * codes, the row is written for its parent split exam instead.
     */
    private void adicionarAoModeloRelatorio(String codigoEvtevex, String codExameEvtevex, String codMaterialEvtevex, Situacao situacao) {
        if (validaTamanhoTubo(codigoEvtevex)) {
            return;
        }
        String fil_codigo = codigoEvtevex.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String req_codigo = codigoEvtevex.substring(ParametrosGerais.getDigitosTuboFilial());
        boolean agruparMultiguia = false;
        Integer[] multiguias = {Integer.parseInt(req_codigo)};
        try {
            // Grouping is checked globally or for this lab; on error the request alone is
            // reported.
            agruparMultiguia = ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), fil_codigo, req_codigo);
            if (agruparMultiguia) {
                multiguias = RecepcaoUtil.verificaMultiGuias(fil_codigo, req_codigo, true);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), null);
        }

        Statement st = Conexao.getStatement();
        String exames = "";
        for (Integer multiguia : multiguias) {
            try {
                exames = BDUtil.getCodigoExames(fil_codigo, multiguia.toString(), st);
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), null);
            }

            if (validaExame(codExameEvtevex, codMaterialEvtevex) && !exames.contains(codExameEvtevex)) {
                ExameDesmembrado pai = this.getExamesDesmembrados(fil_codigo, multiguia.toString(), String.valueOf(codigoLabExterno), codExameEvtevex, codMaterialEvtevex);
                if (existePai(pai)) {
                    RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, fil_codigo, multiguia.toString(), pai.getCodigoExame(), Integer.valueOf(pai.getCodigomaterial()), situacao.descricao, true);
                }
            } else if (validaExame(codExameEvtevex, codMaterialEvtevex)) {
                // The material code must be numeric here, as it is parsed into an Integer for the
                // report.
                RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, fil_codigo, multiguia.toString(), codExameEvtevex, Integer.valueOf(Integer.parseInt(codMaterialEvtevex)), situacao.descricao, true);
            }
        }
        Conexao.fecharStatement(st);
    }


    private boolean existePai(ExameDesmembrado pai) {
        return pai != null;
    }

    private boolean validaExame(String codExameEvtevex, String codmaterialEvtevex) {
        return !Funcoes.textoVazio(codExameEvtevex) && !Funcoes.textoVazio(codmaterialEvtevex);
    }

    private boolean validaTamanhoTubo(String codigoEvtevex) {
        return codigoEvtevex.length() < (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboFilial());
    }

    /**
     * True for statuses L, C, I, E and O; empty status or no row gives false.
     */
    private boolean exameLancado(Registro reg) {
        if (reg == null || Funcoes.textoVazio(reg.getString("exr_situacao"))) {
            return false;
        }
        String sit= reg.getString("exr_situacao");
        return (sit.equals("L")  || sit.equals("C")    || sit.equals("I") || sit.equals("E") || sit.equals("O"));
    }

    /**
     * True only when the row exists and its status is empty.
     */
    private boolean exameColetado(Registro reg) {
        return (reg != null) && Funcoes.textoVazio(reg.getString("exr_situacao"));
    }

    /**
     * Lists other guides of the group holding the same exam and material, using the parent code
     * for split exams, so the caller can write the result to them too.
     */
    private ArrayList<String> validaExameMultiguiaRepetido(Integer[] multiguias, Registro reg) throws SQLException {
        Statement st = Conexao.getStatement();
        ArrayList<String> multiguiasRepetidas = new ArrayList<>();
        String requisicaoCodigo = reg.getString("req_codigo");
        String codExame = reg.getString("exa_codigo");
        if (!Funcoes.textoVazio(reg.getString("examePai"))) {
            codExame = reg.getString("examePai");
        }
        StringBuilder sql = new StringBuilder(" select req_codigo, exa_codigo from examerequisicao ");
        sql.append(" where exr_excluido = false ");
        sql.append(" and fil_codigo = ").append(reg.getString("fil_codigo"));
        sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codExame));
        sql.append(" and mco_codigo = ").append(reg.getString("mco_codigo"));
        // One guide queries only the row's request; several guides build an IN list, and the
        // trailing comma is removed, so guides 10 and 11 give "in ( 10,11)".
        if (multiguias.length == 1) {
            sql.append(" and req_codigo = ").append(requisicaoCodigo);
        } else {
            sql.append(" and req_codigo in ( ");
            for (Integer guia : multiguias) {
                sql.append(guia).append(",");
            }
            sql.replace(sql.length() - 1, sql.length(), "");
            sql.append(")");
        }
        ResultSet rs = Conexao.executeQuery(st, sql);
        while (rs.next()) {
            if (!rs.getString("req_codigo").equals(requisicaoCodigo) && !rs.getString("exa_codigo").equals(codExame)) {
                multiguiasRepetidas.add(rs.getString("req_codigo"));
            }
        }
        Conexao.fecharStatement(st);
        return multiguiasRepetidas;
    }

    /**
     * True when the exam and material are mapped to this lab with a non-empty layout; the mapping
     * XML and, when found, the catalog XML are copied into the row for later steps.
     */
    public boolean exameRelacionado(Registro reg) throws SQLException {
        if (reg != null) {
            String fil = reg.getString("fil_codigo");
            String exa = reg.getString("exa_codigo");
            String mco = reg.getString("mco_codigo");
            StringBuilder sql = new StringBuilder("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
            sql.append(" where fil_codigo = ").append(fil);
            sql.append(" and exa_codigo = '").append(exa).append("' and mco_codigo = ").append(mco);
            sql.append(" and lae_codigo = ").append(codigoLabExterno);
            sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' " );

            Statement st = Conexao.getStatement();
            ResultSet rs = st.executeQuery(sql.toString());
            if (rs.next()) {
                if (rs.getInt("lae_codigo") == codigoLabExterno) {
                    String xml  = rs.getString("ele_xmllabexterno");
                    reg.setValor("ele_xmllabexterno", xml);
                    exa = StringUtil.getValor(xml, "codigo");
                    mco = StringUtil.getValor(xml, "material");
                    StringBuilder sqlBuilder = new StringBuilder();
                    sqlBuilder.append("select alv_xml from examesalvaro where fil_codigo = ").append(fil);
                    sqlBuilder.append(" and lae_codigo = ").append(codigoLabExterno);
                    sqlBuilder.append(" and alv_codexame = '").append(exa).append("' and alv_codmaterial = '").append(mco).append("' ");
                    rs = st.executeQuery(sqlBuilder.toString());
                    if (rs.next()) {
                        reg.setValor("alv_xml", rs.getString("alv_xml"));
                    }
                    return true;
                }
                return false;
            }
        }
        return false;
    }


    private void atualizarSituacaoExameInterfaceamento(Statement st, Registro reg) throws SQLException {
        DBUtil.setExameSituacaoInterfaceamento(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), 8);
    }

    /**
     * Records the change to the exam request through ExportaFiliais; failures are shown to the
     * user but do not stop the import.
     */
    private void editarRequisicaoExportaFiliais(Statement st, Registro reg) {
        try {
            ExportaFiliais.gravaRequisicao(Integer.parseInt(reg.getString("fil_codigo")), reg.getInt("req_codigo"), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), "U", "U", st);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro 643");
        }
    }

    /**
     * Print shows the report; the web-service button marks the run as web service, disables the
     * buttons and starts the import thread; other buttons go to the base class.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonImprimir) {
            RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
        } else if (e.getSource() == buttonImportarWS) {
            isWebService = true;
            habilitarBotoes(false);
            new Thread(this).start();
        } else {
            super.actionPerformed(e);
        }
    }


    /**
     * True only when automatic checking is on and a checking user is configured.
     */
    private boolean conferenciaAutomatica() {
        return conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica);
    }
    
    /**
     * Looks up histories under "branch|exam"; when the cache is null, empty or has no non-empty
     * entry for that key, they are loaded and the cache is replaced by a map holding only that
     * key.
     */
    private Map<String, Map<String, String>> getHistoricosPorExame(String codigoExame, String codigoFilial) {
        Map<String, Map<String, Map<String, String>>> tmp = new HashMap<>();
        String key = codigoFilial + "|" + codigoExame;
        if (this.historicosExame == null || this.historicosExame.isEmpty()) {
            tmp.put(key, ExameUtil.getHistoricos(codigoExame, codigoFilial));
            this.historicosExame = tmp;
        } else {
            if (this.historicosExame.get(key) == null || this.historicosExame.get(key).isEmpty()) {
                tmp.put(key, ExameUtil.getHistoricos(codigoExame, codigoFilial));
                this.historicosExame = tmp;
            }
        }
        return this.historicosExame.get(key);
    }

    /**
     * Same caching as getHistoricosPorExame but keyed by branch alone and loading the branch-wide
     * histories.
     */
    private Map<String, Map<String, String>> getHistoricosPorFilial(String codigoFilial) {
        Map<String, Map<String, Map<String, String>>> tmp = new HashMap<>();

        if (this.historicosExameFilial == null || this.historicosExameFilial.isEmpty()) {
            tmp.put(codigoFilial, ExameUtil.getHistoricos(null, codigoFilial));
            this.historicosExameFilial = tmp;
        } else {
            if (this.historicosExameFilial.get(codigoFilial) == null || this.historicosExameFilial.get(codigoFilial).isEmpty()) {
                tmp.put(codigoFilial, ExameUtil.getHistoricos(null, codigoFilial));
                this.historicosExameFilial = tmp;
            }
        }
        return this.historicosExameFilial.get(codigoFilial);
    }

}
