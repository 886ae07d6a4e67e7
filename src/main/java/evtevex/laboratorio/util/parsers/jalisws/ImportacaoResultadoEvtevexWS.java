/*
 * Imports external-lab results delivered as XML by a web service and writes them into the local
 * request tables, driven from a Swing panel. A button click opens a period dialog and starts a
 * thread that asks the service for result files. Each file is parsed into the pacientes,
 * examesCadastro and requisicoes collections, and processarRetorno then matches every exam result
 * to database records. It either stores a PDF or layout document, or builds a Resultado from the
 * mapped values and saves it with a status, web export, report row and notification entry.
 * requisicoes and requisicoesNotificar are reset per file, while pacientes and examesCadastro only
 * grow for the life of the panel.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import evtevex.laboratorio.util.parsers.alvaro.LinhaResultado;
import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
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
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Panel and background task for one external lab, fixed at construction. Instance collections are
 * filled by parse and drained by processarRetorno, so the two must run in that order for each
 * file, as processarResultados does.
 */
@SuppressWarnings("serial")
public class ImportacaoResultadoEvtevexWS extends AbstractImportadorResultadoLabExterno {

    /**
     * parse compares a "resultados" element's "versao" attribute with this value, ignoring case; a
     * mismatch writes a message and stops parsing the rest of that element list.
     */
    private static final String   VERSAO                               = "20060809";

    /**
     * Key under which a partially saved record ("P" situation) carries its formatting record;
     * processarRetorno reads it instead of calling localizarFormatacao for such records.
     */
    protected static final String FORMATACAO                           = "formatacao";

    protected static final String CABECALHO                            = "cabecalho";
    
    /**
     * Filled by parsePacientes and searched by locatePaciente through codigoAOL; entries are only
     * added, never removed, so patients from earlier files stay matchable.
     */
    private transient ArrayList<PacienteEvtevexWS>  pacientes            = new ArrayList<PacienteEvtevexWS>();
    /**
     * parseSolicitacao appends accepted requests, processarRetorno walks them, and
     * processarResultados replaces the list with an empty one in its finally block so the next
     * file starts clean.
     */
    protected transient ArrayList<RequisicaoEvtevexWS>  requisicoes          = new ArrayList<RequisicaoEvtevexWS>();
    /**
     * Catalog of exam definitions keyed by the "codigo" attribute. parseExameResultado drops any
     * result whose code is absent, so an "exame" definition must be parsed before the
     * "solicitacao" that uses it, in this file or an earlier one.
     */
    private transient Map<String, ExameEvtevexWS> examesCadastro           = new HashMap<String,ExameEvtevexWS>();
    
  
    /**
     * Enabled by processarResultados only when the report model holds rows; actionPerformed prints
     * modeloRelatorio when it is clicked.
     */
    protected JButton buttonImprimir           = ComponenteFactory.novoJButton(
                                                 "Imprimir", 'I', this, null, null, false);

    /**
     * Added to the panel by jbInit only after the lab configuration query succeeds; it is disabled
     * when a confirmed run starts and re-enabled at the end of importarResultadoWs.
     */
    protected JButton buttonImportarWS         = ComponenteFactory.novoJButton(
                                                 "Importar Webservice", 'W', this);

    /**
     * Report of every outcome (launched, conferred, skipped, not found);
     * adicionarAoModeloRelatorio adds rows and each confirmed run clears it first.
     */
    protected ModeloGridTable modeloRelatorio  = RelatorioImportacaoResultadoUtil.novoModeloGridTable();

    /**
     * Fetches result files from the web service; its tipoResultado also decides which result
     * formats importacaoInvalida accepts.
     */
    private final transient ImportacaoResultadoEvtevexWSService service;
    private final transient ImportacaoResultadoEvtevexWSDao dao;
    
    /**
     * Set from the "processarEnter" key of lae_configuracao only when that key holds a non-blank
     * value; otherwise it keeps false.
     */
    protected boolean adicionarEnterNaTagResultado = false;
    
    /**
     * Auto-conference applies only when this is true and codigoUsuarioConferenciaAutomatica is
     * also set; both are read once in jbInit.
     */
    private boolean conferirAutomatico = false;
    
    private boolean enviarUsandoWS = false;
    
    /**
     * Null when usr_codconferir is null or blank, so a non-null value means a conferring user is
     * configured.
     */
    private String codigoUsuarioConferenciaAutomatica = null;
    
    /**
     * ORed with the global grouping parameter in processarPaiFilhos and passed to the related-exam
     * query, so either setting turns on multi-guide grouping.
     */
    private boolean agruparMultiguiaLabExterno = false;
    
    /**
     * Maps each filial-plus-request key to its request code, so a request with several imported
     * exams is notified once per file; replaced by a fresh map before each file's processing.
     */
    private HashMap<String, String> requisicoesNotificar = new HashMap<String, String>();
    
    /**
     * Recreated by periodoImportacaoPreenchido on every click of the web-service button;
     * importarResultadoWs only queries when it exists and was confirmed.
     */
    private InformaPeriodoImportacaoEvtevexWS periodoImportacao;
    
    /**
     * Uses the EvtevexWS protocol and the standard texts; the service and dao must exist before
     * jbInit runs.
     */
    public ImportacaoResultadoEvtevexWS(int codigoLabExterno) {
        super("Importação de resultados", "Importação de resultados do Evtevex WS a partir do web service",
                codigoLabExterno, Protocolo.EvtevexWS, new JPanel(new FlowLayout(FlowLayout.RIGHT)));
        this.service = new ImportacaoResultadoEvtevexWSService();
        this.dao = new ImportacaoResultadoEvtevexWSDao();
        this.jbInit(codigoLabExterno);
    }
      
    /**
     * Lets the same import run under another title, description and protocol; the protocol chosen
     * here is what messages print through protocolo.getDescricao().
     */
    public ImportacaoResultadoEvtevexWS(int codigoLabExterno, String titulo, String descricao, Protocolo protocolo) {
        
        super(titulo, descricao, codigoLabExterno,protocolo, new JPanel(new FlowLayout(FlowLayout.RIGHT)));      
        
        this.protocolo = protocolo;
        
        this.service = new ImportacaoResultadoEvtevexWSService();
        this.dao = new ImportacaoResultadoEvtevexWSDao();
        this.jbInit(codigoLabExterno);
       
    }
    
    /**
     * Reads this lab's configuration row for the default filial and sets the behaviour flags. If
     * no row matches, every flag keeps its default; if the query throws, the error is shown and
     * the panel keeps its regular import button instead of the web-service one.
     */
    private void jbInit(int codigoLabExterno) {
   
        this.getPanelAdicional().add(this.buttonImprimir);
        
        Statement st = Conexao.getStatement();

        StringBuilder buf = new StringBuilder();

        buf.append("select lae_configuracao, coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, "
                + "usr_codconferir, lae_agruparmultiguias from labexterno ");
        buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("   and lae_codigo = ").append(codigoLabExterno);

        try {
            ResultSet rs = Conexao.executeQuery(st, buf);
           
            if (rs.next()) {
                // The flag is overwritten only when the configuration exists and the key has
                // content, so a missing "processarEnter" cannot reset it to false by accident.
                if (!DBUtil.campoNull(rs.getString("lae_configuracao"))
                        && (StringUtil.getValor(rs.getString("lae_configuracao"),"processarEnter").trim()).length() > 0) {
                    this.adicionarEnterNaTagResultado = StringUtil.getBoolean(rs.getString("lae_configuracao"), "processarEnter");
                }
                this.enviarUsandoWS = StringUtil.getBoolean(rs.getString("lae_configuracao"), "enviarLoteWebService");
                // The query's coalesce turns a null column into false, so getBoolean never sees a
                // SQL null here.
                this.conferirAutomatico = rs.getBoolean("lae_conferirautomatico");
                this.agruparMultiguiaLabExterno = rs.getBoolean("lae_agruparmultiguias");
                this.codigoUsuarioConferenciaAutomatica = DBUtil.campoNull(rs.getString("usr_codconferir")) || Funcoes
                        .textoVazio(rs.getString("usr_codconferir")) ? null
                                : rs.getString("usr_codconferir");
            }
           
            // Reached only when the query succeeded, which is why the button swap sits inside the
            // try.
            this.getPanelAdicional().add(this.buttonImportarWS);
            this.buttonImportar.setVisible(false);
            
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger
            .mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoEvtevexWS (128)");
        }
        finally {
            Conexao.fecharStatement(st);
        }  
    }
    
    @Override
    protected void importarResultadoWs() {
        
        // Looks up the lab again so the latest enderecoWebService and configuration are used, not
        // values cached by jbInit.
        LaboratorioExterno lab = LaboratorioExterno.getLabExterno(String.valueOf(this.codigoLabExterno), Variaveis.filialPadrao);
        
        String urlResultados = StringUtil.getValor(lab.configuracao, "enderecoWebService");
        
        // Without a configured URL the run stops with a warning before any request is made.
        if(Funcoes.textoVazio(urlResultados)) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Web Service Resultado não configurado no Laboratório Externo.", Funcoes.MENSAGEM_AVISO);
            return;
        }
        
        // Does nothing but re-enable the button when the dialog was cancelled or never opened; a
        // request filter is reported in preference to a period filter when both report as
        // selected.
        if (this.periodoImportacao != null && this.periodoImportacao.isOk()) {

            this.setTextoInformacoes("Aguarde... Consultando resultados \n");
            if (this.periodoImportacao.filtroRequisicaoSelecionado()) {
                this.setTextoInformacoes("\nSolicitando os resultados da requisição " + this.periodoImportacao.getRequisicao() + "\n", false);
            } else if (this.periodoImportacao.filtroPeriodoSelecionado()) {
                this.setTextoInformacoes("\nSolicitando os resultados do Período informado... \n", false);
            }
            
            // Each returned file is processed in order and completely (parse, save, notify) before
            // the next one, since processarResultados resets the shared request list at its end.
            List<File> resultadosImportados = this.service.importarResultadosWS(this.periodoImportacao, lab.configuracao, lab.codigoLab);
            
            for (File arquivoSalvo : resultadosImportados) {
                this.processarResultados(arquivoSalvo);
            }
            
            if(resultadosImportados.isEmpty()) {
                this.setTextoInformacoes("\nNão há resultados para serem importados", false);
            } else {
                this.setTextoInformacoes("\nImportação Finalizada!", false);
            }
        }
        
        this.buttonImportarWS.setEnabled(true);
        
    }

    /**
     * Thread entry started by actionPerformed; buttons are re-enabled after the import whether it
     * succeeded or not, because importarResultadoWs handles its own errors.
     */
    @Override
    public void run() {
        importarResultadoWs();

        this.habilitarBotoes(true);
    }

    /**
     * Handles one result file: parse the XML, build the in-memory requests, then save them and
     * send notifications. Any XML failure writes a message and skips the file with nothing saved.
     */
    private void processarResultados(File arquivo) {
        Document doc = null;

        try {
            doc = XMLUtil.analisarXML(arquivo);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n" + e.getMessage(),
                    e.getStackTrace());
        }

        if (doc == null) {
            this.setTextoInformacoes("Não foi possível analisar o arquivo: " + arquivo.getPath());
            return;
        }

        Element raiz = doc.getDocumentElement();
        List<Element> elements = XMLUtil.getElementosFilhos(raiz);
      
        // Counts only direct children of the root named "solicitacao"; parse advances the bar once
        // per such element, and processarRetorno advances it again once per accepted request.
        Long quantidadeSolitacao = elements.stream().filter(elemento -> elemento.getNodeName().equalsIgnoreCase("solicitacao")).count();
      
        if (quantidadeSolitacao > 0) {
            this.progress.setValue(0);
            this.progress.setMaximum(quantidadeSolitacao.intValue() * 2);
            this.progress.setVisible(true);
        }
      
        this.parse(elements);
         
        // A file whose requests were all rejected by parseSolicitacao, or that had none, stops
        // here and touches no table.
        if (this.requisicoes == null || this.requisicoes.isEmpty()) {
            this.setTextoInformacoes("O arquivo informado não possui requisições a serem importadas!");
            return;
        }

        {

            // Three statements because processarRetorno and the web export helpers run queries
            // while other result sets are still open; only the first is checked for null.
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            Statement st3 = Conexao.getStatement();

            if (st == null) {
                return;
            }

            try {

                this.requisicoesNotificar = new HashMap<String, String>();

                // The maximum is reset to the number of accepted requests; the value continues
                // from where parse left it, since it is not reset here.
                this.progress.setMaximum(this.requisicoes.size());
                this.processarRetorno(st, st2, st3);

                // Notifications run only after every request in the file has been processed, and
                // Conexao.arquivaSQL runs only after both succeed.
                ResultadosUtil.enviarNotificacoes(st, st2, this.requisicoesNotificar, this.conferirAutomatico, this.codigoUsuarioConferenciaAutomatica,
                        ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
                        ParametrosGerais.isOcultarApenasFaturamento(), ParametrosGerais.getConferencia());
                Conexao.arquivaSQL();

                this.buttonImprimir.setEnabled(this.modeloRelatorio.getRowCount() > 0);

            } catch (Exception e) {
                // Any exception from saving or notifying leads to Conexao.anulaSQL; a failure
                // inside anulaSQL is ignored so the original error is the one shown.
                try {
                    Conexao.anulaSQL();
                } catch (Exception e1) {

                }
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro: 69");
            } finally {
                Conexao.fecharStatement(st, st2, st3);
                this.requisicoes = new ArrayList<RequisicaoEvtevexWS>();

            }
            this.progress.setVisible(false);
           
        }
    }

    /**
     * Returns true, so the caller skips the record, when the exam is already in a final situation;
     * the skip is written to the log text, with the parent code for split exams, and to the
     * report.
     */
    private boolean resultadoLancado(Registro reg, RequisicaoEvtevexWS reqAlvaro, ExameResultadoEvtevexWS exResultado) {
        if (this.exameLancado(reg)) {

            if(this.exameDesmembrado(reg)) {            
                this.setTextoInformacoes(
                    String.format("%nRequisição do %s: %s exame %s - %s %s", this.protocolo.getDescricao(), reqAlvaro.codigoEvtevex, reg.getString("examePai"), exResultado.codigo, AbstractImportadorResultadoLabExterno.Situacao.JA_LANCADO.descricao), false
                );
            }
            else {      
                this.setTextoInformacoes(
                    String.format("%nRequisição do %s: %s exame %s %s", this.protocolo.getDescricao(), reqAlvaro.codigoEvtevex, exResultado.codigo, AbstractImportadorResultadoLabExterno.Situacao.JA_LANCADO.descricao), false
                );
            }

            this.adicionarAoModeloRelatorio(reqAlvaro, exResultado, AbstractImportadorResultadoLabExterno.Situacao.JA_LANCADO);
            return true;
        }
        return false;
    }

    /**
     * Final gate before structured import, checked in order: no record, a non-blank situation
     * other than "P", no lab relationship, and layout or PDF configured but empty. Only the first
     * three add a report row; the format failures write a message alone.
     */
    private boolean pararImportacao(Registro reg, RequisicaoEvtevexWS reqAlvaro, ExameResultadoEvtevexWS exResultado) throws SQLException {
        if (reg == null ) {
            return true;
        }
        // A blank situation counts as collected, and "P" is a partial save that may be completed,
        // so both pass; L, C, I, E and O were already caught by resultadoLancado before this runs.
        if (!this.exameColetado(reg) && reg != null && !reg.getString("exr_situacao").equals("P")) {
            this.setTextoInformacoes(String.format("%nRequisição do %s: %s exame %s %s", this.protocolo.getDescricao(), reqAlvaro.codigoAlvaro, exResultado.codigo,
                    AbstractImportadorResultadoLabExterno.Situacao.SEM_MATERIAL.descricao), false);
            this.adicionarAoModeloRelatorio(reqAlvaro, exResultado, AbstractImportadorResultadoLabExterno.Situacao.SEM_MATERIAL);
            return true;
        }
        // exameRelacionado also loads ele_xmllabexterno and alv_xml into reg, which
        // processarRetorno later reads to build ExameEvtevexWS, so this check must run before that
        // step.
        if (!this.exameRelacionado(reg)) {
            this.adicionarAoModeloRelatorio(reqAlvaro, exResultado, AbstractImportadorResultadoLabExterno.Situacao.SEM_RELACIONAMENTO);
            this.setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo")
                    + " - Sem relacionamento", false);
            return true;
        }
        
        if(this.importaEmLayout(reg) && Funcoes.textoVazio(exResultado.resultadoLayout)) {
        	this.setTextoInformacoes(String.format("%nFalha na importação do exame %s em XML", reg.getString("exa_codigo")), false);
        	return true; 
        }
        
        if(this.importaEmPDF(reg) && Funcoes.textoVazio(exResultado.resultadoPdf)) {
        	this.setTextoInformacoes(String.format("%nFalha na importação do exame %s em PDF", reg.getString("exa_codigo")), false);
        	return true;
        }
        
        return false;
    }
    
    /**
     * Plain substring test on the raw configuration XML: only the exact text
     * "<importarResultadoPdf>true</importarResultadoPdf>" enables PDF import, so extra spaces or
     * other casing disable it.
     */
    private boolean importaEmPDF(Registro reg) {    
        return reg.getString("lae_configuracao").contains("<importarResultadoPdf>true</importarResultadoPdf>");
    }

    /**
     * True for records that processarPaiFilhos built from a parent exam, where examePai holds the
     * parent and exa_codigo the first child. Once processarRetorno copies examePai into
     * exa_codigo, the same record no longer counts as split.
     */
    private boolean exameDesmembrado(Registro reg) {    
        return !Funcoes.textoVazio(reg.getString("examePai")) && !reg.getString("examePai").equals(reg.getString("exa_codigo"));
    }
    
    /**
     * Stores the base64 PDF for a single exam, conferred when auto-conference is active. Content
     * of 1000 characters or fewer is not saved and the passed-in flag is returned unchanged. For
     * example, an 800-character string returns false, so the caller goes on to the layout check
     * and pararImportacao.
     */
    private boolean importaExamePDF(Registro reg, RequisicaoEvtevexWS reqAlvaro, ExameResultadoEvtevexWS exResultado, boolean importouPDF, String codigoUsuarioConferenciaAutomatica, boolean conferido) {
        ConfiguracaoExameEvtevexVO exame = ConfiguracaoExameEvtevexVO.fromRegistro(reg);
        String resultadoPDF = exResultado.resultadoPdf;            
        if (!Funcoes.textoVazio(resultadoPDF) && resultadoPDF.length() > 1000) {
            // The last argument is true for PDF saves and false for layout saves in this file.
            this.dao.salvarResultado(exame, resultadoPDF, conferido, codigoUsuarioConferenciaAutomatica, true);
    
            Situacao situacao = conferido ? AbstractImportadorResultadoLabExterno.Situacao.CONFERIDO : AbstractImportadorResultadoLabExterno.Situacao.LANCADO;
            this.setTextoInformacoes(String.format("\nResultado recebido para: %s%s|%s - Formato PDF - %s",
            		Funcoes.preencheZero(exame.getCodigoFilial(), ParametrosGerais.getDigitosTuboFilial()),
            		Funcoes.preencheZero(exame.getCodigoRequisicao(), ParametrosGerais.getDigitosTuboRequisicao()), 
            		exame.getCodigoExame(), situacao.descricao), false);
    
    
            this.adicionarAoModeloRelatorio(reqAlvaro, exResultado, situacao);
            
            importouPDF = true;
        }
        
        return importouPDF;               
    }
    
    /**
     * For a split parent, collects the PDF of every child exam in the lot, decodes each from
     * base64 and concatenates them into one PDF saved under the parent code. It saves only when
     * every child yielded more than 1000 characters; with three children and two usable PDFs,
     * nothing is saved and the incoming flag is returned.
     */
    private boolean importaPdfDesmembrado(Registro reg, RequisicaoEvtevexWS reqAlvaro, ExameResultadoEvtevexWS exResultado, boolean importouPDF, String codigoUsuarioConferenciaAutomatica, boolean conferido) throws IOException {
        byte[] resultadosDesmembrados = null;
        List<ConfiguracaoExameEvtevexVO> desmembrados = this.dao.pesquisarExamesDesmembradosNoLote(reg);
        int resultadosRecebidos = 0;
        for (ConfiguracaoExameEvtevexVO desm : desmembrados) {
            String resultadoPDFBase64 = "";
            
            // A child matches on both exam and material; every matching result is flagged
            // importado, and the last match's PDF is kept. Sibling results read later by
            // processarPaiFilhos carry that flag, so pdfDesmImportado skips them.
            for (ExameResultadoEvtevexWS pdf : reqAlvaro.exames) {
                if(desm.getCodigoExame().equals(pdf.exameEvtevex) && desm.getCodigoMaterial().equals(pdf.materialEvtevex)) {
                    resultadoPDFBase64 = pdf.resultadoPdf;
                    pdf.importado = true;
                }
            }
            
            if (!Funcoes.textoVazio(resultadoPDFBase64) && resultadoPDFBase64.length() > 1000) {
                byte[] resultadoEmBytes = org.apache.commons.codec.binary.Base64.decodeBase64(resultadoPDFBase64);
                resultadosDesmembrados = ResultadosUtil.concatenarPdfs(resultadosDesmembrados, resultadoEmBytes, "Resultado");
                resultadosRecebidos++;
            }        
            else if(Funcoes.textoVazio(resultadoPDFBase64)) {       	
            	this.setTextoInformacoes(String.format("%nFalha na importção do exame %s desmembrado em PDF", desm.getCodigoExame()), false);
            }
        }
        if (resultadosRecebidos == desmembrados.size()) {

        	Base64 base64 = new Base64();           
        	String resultadoDesmembradosBase64 = base64.encodeAsString(resultadosDesmembrados);
            
            ConfiguracaoExameEvtevexVO examePai = ConfiguracaoExameEvtevexVO.fromRegistro(reg);
            examePai.setCodigoExame(reg.getString("examePai"));
            this.dao.salvarResultado(examePai, resultadoDesmembradosBase64, conferido, codigoUsuarioConferenciaAutomatica, true);
            this.setTextoInformacoes(String.format("\nResultado recebido para: %s%s|%s - Formato PDF - ",
                    examePai.getCodigoFilial(), examePai.getCodigoRequisicao(), reg.getString("examePai"), ""), false);
            
            this.adicionarAoModeloRelatorio(reqAlvaro, exResultado, 
            		conferido ? AbstractImportadorResultadoLabExterno.Situacao.CONFERIDO : AbstractImportadorResultadoLabExterno.Situacao.LANCADO);
            importouPDF = true;
        }
        return importouPDF;
    }
    
    /**
     * Layout import is only attempted when the lab configuration enables it. For a split exam it
     * writes a message and returns true without saving anything, so that record is skipped.
     */
    private boolean resultadoImportadoEmLayout(Registro reg, ExameResultadoEvtevexWS exResultado, RequisicaoEvtevexWS reqEvtevexSw) {
        boolean importouLayout = false;
        // Conferring needs both the flag and a user code; either alone leaves the saved layout
        // unconferred.
        boolean conferido = this.conferirAutomatico && !Funcoes.textoVazio(this.codigoUsuarioConferenciaAutomatica);

        if(importaEmLayout(reg)) {

            if(this.exameDesmembrado(reg)) {
                this.setTextoInformacoes(String.format("%nExame %s - %s|%s Desmembrado - Importação não realizada", 
                    reg.getString("exa_codigo"),
                    reg.getString("examePai"), 
                    reg.getString("mco_codigo")), false);
                importouLayout = true;
            }
            else {
                importouLayout = importaExameLayout(reg, reqEvtevexSw, exResultado, importouLayout, codigoUsuarioConferenciaAutomatica, conferido);
            }
        }

        return importouLayout;
    }
    
    /**
     * Same exact-substring rule as importaEmPDF, for the "importarLayoutLaudo" key.
     */
    private boolean importaEmLayout(Registro reg) {
        return reg.getString("lae_configuracao").contains("<importarLayoutLaudo>true</importarLayoutLaudo>");
    }
    
    /**
     * Layout counterpart of importaExamePDF, with the same 1000-character threshold: shorter
     * content is not saved and the incoming flag comes back.
     */
    private boolean importaExameLayout(Registro reg, RequisicaoEvtevexWS reqAlvaro, ExameResultadoEvtevexWS exResultado, boolean importouLayout, String codigoUsuarioConferenciaAutomatica, boolean conferido) {
        ConfiguracaoExameEvtevexVO exame = ConfiguracaoExameEvtevexVO.fromRegistro(reg);

        String resultadoLayout = exResultado.resultadoLayout;

        if (!Funcoes.textoVazio(resultadoLayout) && resultadoLayout.length() > 1000) {
            this.dao.salvarResultado(exame, resultadoLayout, conferido, codigoUsuarioConferenciaAutomatica, false);

            Situacao situacao = conferido ? AbstractImportadorResultadoLabExterno.Situacao.CONFERIDO : AbstractImportadorResultadoLabExterno.Situacao.LANCADO;
            this.setTextoInformacoes(String.format("\nResultado recebido para: %s%s|%s - Formato XML - %s",
            		Funcoes.preencheZero(exame.getCodigoFilial(), ParametrosGerais.getDigitosTuboFilial()),
            		Funcoes.preencheZero(exame.getCodigoRequisicao(), ParametrosGerais.getDigitosTuboRequisicao()), 
            		exame.getCodigoExame(), situacao.descricao), false);


            this.adicionarAoModeloRelatorio(reqAlvaro, exResultado, situacao);
            importouLayout = true;
        }
        
        return importouLayout;
    }

    /**
     * Routes split exams to the merged-PDF path and others to the single-PDF path; returns false
     * without touching anything when PDF import is not configured.
     */
    private boolean resultadoImportadoEmPdf(Registro reg, ExameResultadoEvtevexWS exResultado, RequisicaoEvtevexWS reqAlvaro) throws IOException {
        boolean importouPDF = false;
        boolean conferido = this.conferirAutomatico && !Funcoes.textoVazio(this.codigoUsuarioConferenciaAutomatica);

        if (this.importaEmPDF(reg)) {
            if (this.exameDesmembrado(reg)) {
                importouPDF = this.importaPdfDesmembrado(reg, reqAlvaro, exResultado, importouPDF, codigoUsuarioConferenciaAutomatica, conferido);  
            }
                else { 
                importouPDF = this.importaExamePDF(reg, reqAlvaro, exResultado, importouPDF, codigoUsuarioConferenciaAutomatica, conferido);                
            }
        }
        return importouPDF;
    }

    /**
     * Reads the "importado" value that processarPaiFilhos copies onto split-exam records from the
     * result's flag.
     */
    private boolean pdfDesmImportado(Registro reg) {    
        return reg.getBoolean("importado");
    }
    
    /**
     * Rejects results whose content does not fit service.tipoResultado. With 0, any layout or PDF
     * is refused; with 1, only layout is allowed; with 2, only PDF is allowed, and lines,
     * antibiograms or charts are refused. Any other value accepts everything. Emptiness tests use
     * textoVazio because parseExameResultado always sets the antibiogram text, even when empty.
     */
    private boolean importacaoInvalida(ExameResultadoEvtevexWS exResultado) {
        return  (service.tipoResultado == 0 && (exResultado.resultadoLayout != null || exResultado.resultadoPdf != null)) || 
                (service.tipoResultado == 2 && (!exResultado.linhasResultado.isEmpty() || 
                                                !Funcoes.textoVazio(exResultado.resultadoAntibiogramas) || 
                                                !Funcoes.textoVazio(exResultado.grafico) || 
                                                !Funcoes.textoVazio(exResultado.resultadoLayout)))  || 
                (service.tipoResultado == 1 && (!exResultado.linhasResultado.isEmpty() || 
                                                !Funcoes.textoVazio(exResultado.resultadoAntibiogramas) || 
                                                !Funcoes.textoVazio(exResultado.grafico) || 
                                                !Funcoes.textoVazio(exResultado.resultadoPdf))); 
    }
    
    /**
     * Main save loop: for each parsed request, splits the code into filial and request, loads the
     * lab relationships, maps each result to local exam and material codes, and processes every
     * matching record. With two filial digits, "0112345" gives filCodigo "01" and reqCodigo
     * "12345".
     */
    private void processarRetorno(Statement st, Statement st2, Statement st3) throws Exception {
         
        for (RequisicaoEvtevexWS reqAlvaro : this.requisicoes) {
            this.progress.setValue(this.progress.getValue() + 1);
            String filCodigo = reqAlvaro.codigoEvtevex.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String reqCodigo = reqAlvaro.codigoEvtevex.substring(ParametrosGerais.getDigitosTuboFilial());
            List<ExameRelacionamentoEvtevexWs> examesEvtevex = this.dao.pesquisarExamesRelacionados(st, 
                filCodigo, 
                reqCodigo,
                this.codigoLabExterno,
                this.agruparMultiguiaLabExterno);
            
            // Fills exameEvtevex and materialEvtevex on each result; results left without them are
            // later reported by localizaExameRequisicao and not imported.
            this.associaExameMaterialEvtevex(reqAlvaro, examesEvtevex);
            
            for (ExameResultadoEvtevexWS exResultado : reqAlvaro.exames) {      
                
                // Returns a record for the exam found directly and one for a split parent, per
                // guide when guides are grouped; the list is empty when nothing matches or no lot
                // row exists.
                LinkedList<Registro> listaRegistros = this.processarPaiFilhos(reqAlvaro, exResultado, filCodigo, reqCodigo, false);

                if (listaRegistros == null || listaRegistros.isEmpty()) {
                    this.setTextoInformacoes(
                        String.format("%nNão foi possível importar: Não existe o exame na requisição do Evtevex Fil.: %s Req.: %s. Código %s:%s "  , 
                        filCodigo, 
                        reqCodigo, 
                        this.protocolo.getDescricao(), 
                        reqAlvaro.codigoAlvaro), false
                    );
                    this.adicionarAoModeloRelatorio(reqAlvaro, exResultado, AbstractImportadorResultadoLabExterno.Situacao.NAO_LOCALIZADO);
                    continue;
                }

                for (Registro reg : listaRegistros) {

                    // Short-circuit order matters: already-imported split PDFs and launched exams
                    // are skipped first, then PDF and layout are saved, and only records still
                    // pending reach pararImportacao's material and relationship checks.
                    if(this.pararImportacaoExame(reqAlvaro, exResultado, reg)) {
                        continue;
                    }

                    // Built before exa_codigo is replaced by the parent code below, while
                    // exameDesmembrado can still tell split records apart.
                    String codExameTexto = this.exameDesmembrado(reg) ? 
                        exResultado.codigo + " - " + reg.getString("examePai") :
                        exResultado.codigo;

                    if(this.importacaoInvalida(exResultado)) {
                        this.setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + codExameTexto
                            + " - Formato incompatível", false);
                            continue;
                    }

                    // Split records are saved and formatted under the parent exam from here on, so
                    // formatting, history and save calls use the parent code.
                    if (reg.getValor("examePai") != null) {
                        reg.setValor("exa_codigo", reg.getString("examePai"));
                    }
    
                    boolean salvoParcial = reg.getString("exr_situacao").equals("P");
    
                    // A partial save reuses the formatting stored with the record so completion
                    // uses the same format; otherwise the current one is looked up, and a missing
                    // one skips the record without a report row.
                    Registro formatacao = salvoParcial ? (Registro) reg.getValor(ImportacaoResultadoEvtevexWS.FORMATACAO) : this.localizarFormatacao(reg);
    
                    if (formatacao == null) {
                        this.setTextoInformacoes("\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + codExameTexto + " - Formatação não encontrada",
                                false);
                        continue;
                    }
    
                    // The saved definition comes from the record's XML, loaded by
                    // exameRelacionado; the catalog entry may be null when the file carried no
                    // definition for this code, and gerarResultado then keeps the saved reference
                    // value.
                    ExameEvtevexWS exEvtevexWsSalvo = new ExameEvtevexWS(reg.getString("ele_xmllabexterno"));
                    ExameEvtevexWS exAlvaroNovo = this.examesCadastro.get(exResultado.codigo);
    
                    // dados starts from the request's stored exam data and is then filled by the
                    // four generators; the RecepcaoUtil values are merged last and override any
                    // earlier key of the same name.
                    Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(reg.getString("req_codigo"),
                            reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("fil_codigo"), false, false);

                    this.gerarResultadoAtual(reqAlvaro, exResultado, reg, exEvtevexWsSalvo, dados);
                    this.gerarResultadoAntibiogramas(exResultado, reg, dados);
                    this.gerarGrafico(exResultado, reg, dados);
                    this.gerarResultado(reqAlvaro, exResultado, reg, exEvtevexWsSalvo, exAlvaroNovo, dados);
                    Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(filCodigo, reg.getString("req_codigo"), reg.getString("pac_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo") , reg.getString("met_codigo"));
                    dados.putAll(RecepcaoUtil.preencheHashDados(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo")));
    
                    Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(reg.getString("exa_codigo"), reg.getString("fil_codigo"));
    
                    // When code-based histories come back empty, the filial-wide histories are
                    // used instead.
                    if((!historicos.isEmpty()) && historicos.get("historicoporcodigo").isEmpty()) {
                        historicos = ExameUtil.getHistoricos(null, reg.getString("fil_codigo"));
                    }
    
                    // The first Resultado only evaluates the formatting with the current values;
                    // its output seeds the second one, which adds histories, previous results and
                    // the ordering mode (0 when the parameter is "C", otherwise 1).
                    Resultado res = new Resultado(formatacao.getString("formato"), dados);
                    res.atualizarComponentes();
    
                    res = new Resultado(null, formatacao.getString("formato"), dados, null, historicos.get("historicoporcodigo"),
                            historicos.get("historicopormnemonico"), resAnterior, null, true, ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1, false, res.getResultado());
    
                    res.atualizarComponentes();
    
                    // A formatting condition that fails adds a CONDICAO_INSATISFEITA row and
                    // leaves the exam untouched.
                    if (!res.verificarCondicao()) {
                        this.adicionarAoModeloRelatorio(reqAlvaro, exResultado, AbstractImportadorResultadoLabExterno.Situacao.CONDICAO_INSATISFEITA);
                        this.setTextoInformacoes(
                                "\nNão foi possível importar: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Condição insatisfeita", false);
                        continue;
                    }
    
                    // Only exams that allow partial saves are tested: resultadoCompleto(true)
                    // first, then resultadoCompleto(false) if that fails. Other exams always count
                    // as complete, so they always save as "L", or "C" when conferred.
                    boolean completo = true;
    
                    if (reg.getBoolean("exa_salvaparcial")) {
                        completo = res.resultadoCompleto(true);
                    }
    
                    if (!completo && reg.getBoolean("exa_salvaparcial")) {
                        completo = res.resultadoCompleto(false);
                    }
                    String novaSituacao = completo ? "L" : "P";
    
                    String resultado = completo ? res.getResultado() : res.getResultadoParcial();
    
                    Util.gravaAlteracaoExameRequisicao(st, reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));
    
                    boolean marcarConferido = false;
    
                    // Conferring applies only to complete results. verificarValidacao returning 1
                    // confers, 2 leaves it unconferred without a report row, and any other value
                    // adds a VALIDACAO_INSATISFEITA row. Inside this block completo is already
                    // true, so a conferred result always becomes "C".
                    if (this.conferirAutomatico && this.codigoUsuarioConferenciaAutomatica != null && completo) {
                        int verificacao = res.verificarValidacao();
                        marcarConferido = verificacao == 1;
    
                        if (!marcarConferido && verificacao != 2) {
                            this.adicionarAoModeloRelatorio(reqAlvaro, exResultado, AbstractImportadorResultadoLabExterno.Situacao.VALIDACAO_INSATISFEITA);
                            this.setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: " + reg.getString("req_codigo") + "|"
                                    + reg.getString("exa_codigo") + (!Funcoes.textoVazio(res.getMensagemValidacao()) ? (" - " + res.getMensagemValidacao()) : ""), false);
                        }
    
                        if (marcarConferido) {
                            novaSituacao = completo ? "C" : "P";
                        }
                    }
    
                    // Creates the row that links this request to the lab's request code when it is
                    // not there yet, before the result is saved.
                    if (!this.existeRequisicaoLabExterno(reg.getInt("fil_codigo"), this.codigoLabExterno, reg.getInt("req_codigo"), reqAlvaro.codigoAlvaro)) {
                        this.inserirDadosRequisicao(st, this.codigoLabExterno, reqAlvaro.codigoAlvaro, reg.getString("fil_codigo"), reg.getInt("req_codigo"));
                    }
    
                    boolean validacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;
                    boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;
                    // Saves the text (full or partial) with the new situation, the format's method
                    // code, the conference data and the compulsory and critical-value validation
                    // flags.
                    this.salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString("met_codigo"), reg, reg, marcarConferido,
                            this.codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, null);
    
                    // Web export runs only for filiais with a web base; the result PDF is sent as
                    // well only when ExportaWeb says this filial generates one.
                    if (this.exportarBaseWeb(filCodigo)) {
                        Map mapa = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, filCodigo, reg.getString("req_codigo"), reg.getString("exa_codigo"),
                                reg.getString("mco_codigo"), resultado, false);
                        this.exportarParaWeb(st, this.getCodigoBaseWeb(filCodigo), novaSituacao , reg, mapa, resultado, formatacao.getString("formato"));
                        
                        if(ExportaWeb.isGerarPdfResultado(st2, filCodigo)) {
                           
                            ExportaWeb.enviarResultadoPDF(st2, filCodigo, reg.getString("req_codigo"), this.getCodigoBaseWeb(filCodigo));                            
                        }
                    }
    
                    this.adicionarAoModeloRelatorio(reqAlvaro, exResultado, completo
                            ? marcarConferido ? AbstractImportadorResultadoLabExterno.Situacao.CONFERIDO : AbstractImportadorResultadoLabExterno.Situacao.LANCADO
                            : AbstractImportadorResultadoLabExterno.Situacao.LANCADO_PARCIALMENTE);
    
                    // Control values are updated only for complete results; with the
                    // collection-date parameter on, both the date and the hour passed come from
                    // exr_datamaterial, otherwise from the current time.
                    if (completo) {
    
                        Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();
                        Date horaColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();
                        this.atualizarTabelaExamesControle(st, reg, res.getResultadoAnterior(dataColeta, horaColeta));
                    }
    
                    ExportaWeb.atualizaPaginaOrdemExameWeb(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), this.getCodigoBaseWeb(filCodigo));
                    this.editarRequisicaoExportaFiliais(st2, reg);
    
                    this.atualizarSituacaoExameInterfaceamento(st, reg);
    
                    this.setTextoInformacoes("\nResultado recebido para: " + (Funcoes.preencheZero(reg.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()))
                            + (Funcoes.preencheZero(reg.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao()))  + "|" + codExameTexto + " - " + (completo
                                    ? (marcarConferido ? AbstractImportadorResultadoLabExterno.Situacao.CONFERIDO : AbstractImportadorResultadoLabExterno.Situacao.LANCADO)
                                    : (AbstractImportadorResultadoLabExterno.Situacao.LANCADO_PARCIALMENTE)), false);
    
                
                    // Keyed by filial and request, so several exams of one request produce a
                    // single notification after the file finishes.
                    this.requisicoesNotificar.put(Funcoes.getChaveFilReq(reg.getString("fil_codigo"), reg.getString("req_codigo")), reg.getString("req_codigo"));


                }
            }
           
        }
        
    }
    
    /**
     * For each result, searches the relationships for one whose XML "codigo" equals the result
     * code. A top-level match stops the search. A match among a parent's split children only stops
     * scanning that parent's children, so a later top-level entry can still overwrite it. Results
     * with no match keep their previous values.
     */
    private void associaExameMaterialEvtevex(RequisicaoEvtevexWS reqAlvaro, List<ExameRelacionamentoEvtevexWs> examesEvtevex) {
        for (ExameResultadoEvtevexWS exResultado : reqAlvaro.exames) { 
            for(ExameRelacionamentoEvtevexWs exameMatEvtevex: examesEvtevex) {
                if(StringUtil.getValor(exameMatEvtevex.getXml(), "codigo").equals(exResultado.codigo)) {
                    exResultado.exameEvtevex = exameMatEvtevex.getExame();
                    exResultado.materialEvtevex = exameMatEvtevex.getMaterial();
                    break;
                }
                for(ExameRelacionamentoEvtevexWs exameMatDesmEvtevex: exameMatEvtevex.getExameDesm()) {
                    if(StringUtil.getValor(exameMatDesmEvtevex.getXml(), "codigo").equals(exResultado.codigo)) {
                        exResultado.exameEvtevex = exameMatDesmEvtevex.getExame();
                        exResultado.materialEvtevex = exameMatDesmEvtevex.getMaterial();
                        break;
                    }
                }
            }           
        }
    }

    /**
     * Returns true when the record must not go through structured import, either because it was
     * already handled (split PDF, launched, PDF or layout just saved) or because a check failed;
     * each branch writes its own message or report row.
     */
    private boolean pararImportacaoExame(RequisicaoEvtevexWS reqAlvaro, ExameResultadoEvtevexWS exResultado,
            Registro reg) throws IOException, SQLException {
        return this.pdfDesmImportado(reg)
            || this.resultadoLancado(reg, reqAlvaro, exResultado)
            || this.resultadoImportadoEmPdf(reg, exResultado, reqAlvaro)
            || this.resultadoImportadoEmLayout(reg, exResultado, reqAlvaro)
            || this.pararImportacao(reg, reqAlvaro, exResultado);
    }

    /**
     * Turns each result line into dados entries for the formatting. Lines whose saved definition
     * has times become "<code>_tempo_<time>" when the line's sample description equals that time.
     * Basal samples set both "<code>_tempo_0" and "<code>". All other lines set "<code>", plus
     * "<code>_tempo_0" when the sample code is "0". For example, line "GLI" from a sample
     * described "30" with times ["0","30"] yields "GLI_tempo_30". Complementary fields become
     * "<code>_<field>".
     */
    private void gerarResultadoAtual(RequisicaoEvtevexWS reqAlvaro, ExameResultadoEvtevexWS exResultado, Registro reg,
            ExameEvtevexWS exEvtevexWsSalvo, Map<String, Object> dados) {
        String resultadoAtual = "";

        for (LinhaResultadoEvtevexWS linha : exResultado.linhasResultado) {

            LinhaResultado linhaEstrutura = exEvtevexWsSalvo.getLinha(linha.codigo);

            if (linhaEstrutura != null && !linhaEstrutura.getTempos().isEmpty()) {
                for (String tempo : linhaEstrutura.getTempos()) {

                    String descricao = tempo;
                    // A missing "amostra" attribute gives an empty string through DOM
                    // getAttribute, so the equals calls below never see null from it.
                    AmostraEvtevexWS amostra = reqAlvaro.amostras.get(linha.codigoAmostra);

                    if (amostra != null && descricao.equals(amostra.descricao)) {
                        dados.put(linha.codigo + "_tempo_" + tempo, linha.resultado);

                        // With more than one line, units go under per-line keys; a single line
                        // uses the shared "unidade" key.
                        if (this.validaLinhasResultado(exResultado)) {
                            dados.put("unidade_" + linha.codigo + "_tempo_" + tempo, linha.unidade);
                        } else {
                            dados.put("unidade_tempo_" + tempo, linha.unidade);
                        }

                        this.adicionaValorExameDesmembrado(reg, dados, linha);

                        // Only the first time matching the sample's description is filled.
                        break;
                    }
                }
            } else if (!linha.codigoAmostra.equals("0") && reqAlvaro.amostras.get(linha.codigoAmostra) != null && reqAlvaro.amostras.get(linha.codigoAmostra).descricao.equals("basal")) {

                dados.put(linha.codigo + "_tempo_0", linha.resultado);
                dados.put(linha.codigo, linha.resultado);

                if (this.validaLinhasResultado(exResultado)) {
                    dados.put("unidade_" + linha.codigo, linha.unidade);
                } else {
                    dados.put("unidade", linha.unidade);
                }

                resultadoAtual = this.getXmlResultadoAtual(reg, resultadoAtual, linha);
                this.adicionaValorExameDesmembrado(reg, dados, linha);

            } else {

                if (linha.codigoAmostra.equals("0")) {
                    dados.put(linha.codigo + "_tempo_" + linha.codigoAmostra, linha.resultado);
                }

                dados.put(linha.codigo, linha.resultado);

                if (this.validaLinhasResultado(exResultado)) {
                    dados.put("unidade_" + linha.codigo, linha.unidade);
                } else {
                    dados.put("unidade", linha.unidade);
                }

                resultadoAtual = this.getXmlResultadoAtual(reg, resultadoAtual, linha);
                this.adicionaValorExameDesmembrado(reg, dados, linha);
            }

            for (CampoResultadoEvtevexWS campo : linha.camposCompl) {
                dados.put(linha.codigo + "_" + campo.codigo, campo.resultado);
            }
        }
    }

    /**
     * Stores the curve as a base64 image; split exams get a key like
     * "grafico@<exameFilho>#<mco_codigo>" so each child's chart stays separate within the parent's
     * data.
     */
    private void gerarGrafico(ExameResultadoEvtevexWS exResultado, Registro reg, Map<String, Object> dados) {
        if (!Funcoes.textoVazio(exResultado.grafico)) {

            if (reg.getValor("examePai") != null) {
                String chave = "grafico@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
                dados.put(chave, this.getGrafico(exResultado.grafico));
            } else {
                dados.put("grafico", this.getGrafico(exResultado.grafico));
            }
        }
    }
    
    /**
     * Same key scheme as gerarGrafico, for the antibiogram table text built in
     * parseExameResultado.
     */
    private void gerarResultadoAntibiogramas(ExameResultadoEvtevexWS exResultado, Registro reg, Map<String, Object> dados) {
        if (!Funcoes.textoVazio(exResultado.resultadoAntibiogramas)) {

            if (reg.getValor("examePai") != null) {
                String chave = "antibiogramas@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
                dados.put(chave, exResultado.resultadoAntibiogramas);
            } else {
                dados.put("antibiogramas", exResultado.resultadoAntibiogramas);
            }
        }
    }
    
    /**
     * Fills the header values the formatting can show. For split exams each key gets the
     * "@<exameFilho>#<mco_codigo>" suffix. The reference value comes from the file's catalog when
     * present and different from the saved one: saved "70-99" and new "70-110" give "70-110",
     * while a null new value keeps "70-99".
     */
    private void gerarResultado(RequisicaoEvtevexWS reqAlvaro, ExameResultadoEvtevexWS exResultado, Registro reg,
            ExameEvtevexWS exEvtevexWsSalvo, ExameEvtevexWS exEvtevexWsNovo, Map<String, Object> dados) {
        
        if (reg.getValor("examePai") != null) {

            dados.put(this.padronizarCampo("codigo", reg), reqAlvaro.codigoAlvaro);
            dados.put(this.padronizarCampo("codigo_aol", reg), reqAlvaro.codigoAOL);
            dados.put(this.padronizarCampo("observacao", reg), exResultado.observacao);
            dados.put(this.padronizarCampo("metodologia", reg), exResultado.metodo);
            dados.put(this.padronizarCampo("data_rst", reg), exResultado.dataResultado);
            dados.put(this.padronizarCampo("desc_exame", reg), exEvtevexWsSalvo.getDescricao());
            dados.put(this.padronizarCampo("cod_exame_alv", reg), exEvtevexWsSalvo.getCodigo());
            dados.put(this.padronizarCampo("data_alt", reg), exEvtevexWsSalvo.getDataAlteracao());
            dados.put(this.padronizarCampo("valor_ref", reg), exEvtevexWsNovo != null
                        && exEvtevexWsNovo.getValorReferencia() != null
                        && !exEvtevexWsNovo.getValorReferencia().equals(exEvtevexWsSalvo.getValorReferencia())
                    ? exEvtevexWsNovo.getValorReferencia() : exEvtevexWsSalvo.getValorReferencia());
            dados.put(this.padronizarCampo("cod_mat_alv", reg), exEvtevexWsSalvo.getMaterial());
        } else {

            dados.put("codigo", reqAlvaro.codigoAlvaro);
            dados.put("codigo_aol", reqAlvaro.codigoAOL);
            dados.put("observacao", exResultado.observacao);
            dados.put("metodologia", exResultado.metodo);
            dados.put("data_rst", exResultado.dataResultado);
            dados.put("desc_exame", exEvtevexWsSalvo.getDescricao());
            dados.put("cod_exame_alv", exEvtevexWsSalvo.getCodigo());
            dados.put("data_alt", exEvtevexWsSalvo.getDataAlteracao());
            dados.put("valor_ref", exEvtevexWsNovo != null && exEvtevexWsNovo.getValorReferencia() != null
                        && !exEvtevexWsNovo.getValorReferencia().equals(exEvtevexWsSalvo.getValorReferencia())
                    ? exEvtevexWsNovo.getValorReferencia() : exEvtevexWsSalvo.getValorReferencia());
            dados.put("cod_mat_alv", exEvtevexWsSalvo.getMaterial());
        }

    }

    /**
     * For example, "codigo" with exameFilho "GLI" and mco_codigo "1" becomes "codigo@GLI#1".
     */
    private String padronizarCampo(String campo, Registro reg) {
        return campo + "@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
    }

    private boolean validaLinhasResultado(ExameResultadoEvtevexWS exResultado) {
        return exResultado.linhasResultado.size() > 1;
    }

    /**
     * Appends one line's result wrapped in a tag named after the child exam, or after exa_codigo
     * when there is no child, in lower case. A result "95" for exam "GLI" appends "<gli>95</gli>".
     */
    private String getXmlResultadoAtual(Registro reg, String resultadoAtual, LinhaResultadoEvtevexWS linha) {
        String tag = reg.getValor("exameFilho") == null ? reg.getValor("exa_codigo").toString() : reg.getValor("exameFilho").toString();
        tag = tag.toLowerCase();
        resultadoAtual += "<" + tag + ">";
        resultadoAtual += linha.resultado;
        resultadoAtual += "</" + tag + ">";
        return resultadoAtual;
    }

    /**
     * For split records, also stores the line value and unit under suffixed keys like "GLI@GLI#1"
     * and "unidade@GLI#1", so the parent's formatting can address each child.
     */
    private void adicionaValorExameDesmembrado(Registro reg, Map<String, Object> dados, LinhaResultadoEvtevexWS linha) {
        if (reg.getValor("examePai") != null) {
            String chave = linha.codigo.trim() + "@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
            dados.put(chave, linha.resultado);
            chave = "unidade".trim() + "@" + reg.getString("exameFilho") + "#" + reg.getString("mco_codigo");
            dados.put(chave, linha.unidade);
        }
    }
    
    /**
     * Collects the local records that a result maps to. Without grouping, only this request is
     * searched; with grouping, every guide that RecepcaoUtil returns is searched. Nothing is
     * returned unless at least one of those requests has a lot row without a reversal date.
     */
    private LinkedList<Registro> processarPaiFilhos(RequisicaoEvtevexWS reqAlvaro, ExameResultadoEvtevexWS exResultado, String filCodigo, String reqCodigo, boolean isLogEmailSMS) throws SQLException {
        
        LinkedList<Registro> retorno = new LinkedList<Registro>();

        Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(filCodigo, reqCodigo, true);
        
        boolean agruparMultiguia = ParametrosGerais.isAgruparGuiasInterface() || this.agruparMultiguiaLabExterno;

        if (!agruparMultiguia) {
            multiguias = new Integer[] {Integer.parseInt(reqCodigo)};
        }
    
        ArrayList<Registro> reqLote = verificaRequisicoesComLote(multiguias, filCodigo);
        
        if (!reqLote.isEmpty()) {
            
            // codigoEvtevex is temporarily rewritten to the filial plus the current guide, because
            // localizaExameRequisicao reads the request from it; it is restored at the end of each
            // pass.
            for(Integer multiguia: multiguias) {
                String codigoEvtevexAux = reqAlvaro.codigoEvtevex;
                reqAlvaro.codigoEvtevex = StringUtil.preencheString(filCodigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1) 
                    +  StringUtil.preencheString(multiguia.toString(), ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
                
                Registro exameSeparado = this.localizaExameRequisicao(reqAlvaro, exResultado);
                
                if(exameSeparado != null) {
                    retorno.add(exameSeparado);
                }
                    
                // A result can also belong to a split parent. The parent is found by temporarily
                // swapping in the parent exam code, and its record is annotated with the first
                // child's code and XML, the parent's XML, and the importado flag. A guide can
                // therefore contribute both a direct record and a parent record.
                ExameDesmembrado pai = this.dao.getExamesDesmembrados(filCodigo, multiguia.toString(), String.valueOf(this.codigoLabExterno), exResultado.exameEvtevex, exResultado.materialEvtevex);
                
                if(existePai(pai)) {   
                    String codigoEvtevexTemp = exResultado.exameEvtevex;
                    exResultado.exameEvtevex = pai.getCodigoExame();
                    
                    Registro reg = this.localizaExameRequisicao(reqAlvaro, exResultado);
                    
                    if(reg != null) {
                        reg.setValor("exa_codigo", pai.getFilhos().get(0).getCodigoExame());
                        reg.setValor("ele_xmllabexterno", pai.getFilhos().get(0).getXmlLabExterno());
                        reg.setValor("xmllabexternopai", pai.getXmlLabExterno());
                        reg.setValor("examePai", pai.getCodigoExame());
                        reg.setValor("exameFilho", pai.getFilhos().get(0).getCodigoExame());
                        reg.setValor("importado", exResultado.importado);

                        exResultado.exameEvtevex = codigoEvtevexTemp;

                        retorno.add(reg);   
                    } 
                }
                reqAlvaro.codigoEvtevex = codigoEvtevexAux;
            }
        }
        
        return retorno;
    }
    
    /**
     * Returns one row per distinct return flag and lot for the given requests' lot entries that
     * were not reversed. Errors are shown to the user and whatever was read so far is returned,
     * which makes the caller treat the requests as having no lot.
     */
    public static ArrayList<Registro> verificaRequisicoesComLote(Integer[] multiguias, String filial) {
        ArrayList<Registro> lista = new ArrayList<Registro>();

        Statement st = Conexao.getStatement();

        StringBuilder buf = new StringBuilder();
        buf.append("select distinct lot.leq_retornows as retornoWs, lot.lex_codigo ");
        buf.append("  from loteexternorequisicao lot ");
        buf.append(" where lot.fil_kodigo = " + filial);
        buf.append("   and lot.req_codigo in (" + StringUtil.implode(Arrays.asList(multiguias), ",") + ") ");
        buf.append("   and lot.leq_dataestorno is null ");

        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            while(rs.next()) {

                lista.add(new Registro(rs));
            }

            rs.close();

        } catch (Exception e) {

            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Nâo foi possível verificar lote externo.\n" + e.getMessage(),e.getStackTrace());

        } finally {
            Conexao.fecharStatement(st);
        }

        return lista;

    }
    
    /**
     * Builds the chart image from a ";"-separated list of points. The first character of each
     * point is a flag and the rest is passed to ponto. The largest value is tracked so criarImagem
     * can scale the curve to full height, and the image bytes are returned as base64.
     */
    private String getGrafico(String pontos) {
        List<String[]> coordenadas = new LinkedList<String[]>();

        Double pontoMaisAlto = 0.0d;

        for (String hex : pontos.split(";")) {
            Double ponto = ponto(hex.substring(1));

            if (ponto > pontoMaisAlto) {
                pontoMaisAlto = ponto;
            }

            coordenadas.add(new String[] { hex.substring(0, 1), String.valueOf(ponto) });
        }

        Image i = Toolkit.getDefaultToolkit().createImage(this.criarImagem(coordenadas, pontoMaisAlto).getSource());
        return new org.apache.commons.codec.binary.Base64().encodeAsString(ImagemUtils.imageToByte(i));
    }

    // Converte o valor hexadecimal de um ponto da curva em número
    private Double ponto(String ponto) {
        // Each character's value is its position in "0123456789ABCDEF", with unknown or lower-case
        // characters counting as 0. Weights are powers of 16 from the string's length down to 1,
        // and the sum is divided by 100. For example, "1A" gives 1*256 + 10*16 = 416, returned as
        // 4.16.
        Double ret = 0.0;
        String hex = "0123456789ABCDEF";
        int x = ponto.length();

        for (int i = 0; i < ponto.length(); i++) {
            int pos = hex.indexOf(String.valueOf(ponto.charAt(i)));
            pos = pos == -1 ? 0 : pos;
            Double d = Math.pow(Double.parseDouble("16"), Double.parseDouble(String.valueOf(x)));
            ret += (pos * d);
            x--;
        }

        return ret / 100;
    }

    /**
     * Draws a black polyline on a white 640x480 canvas, starting at the bottom-left corner. x
     * steps evenly by point index (4 points give x 0, 160, 320, 480), and y is scaled so the
     * largest value reaches the top; half the maximum gives y 239. A point flagged "B" also gets a
     * line from the bottom edge at the previous x up to the point.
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

        for (String[] coordenada : coordenadas) {
            int px2 = Math.round(pos * 640 / max);
            int py2 = (int) (480 - Math.round(Double.parseDouble(coordenada[1]) * 480 / pontoMaisAlto) - 1);
            g.drawLine(px1, py1, px2, py2);

            if (coordenada[0].equals("B")) {
                g.drawLine(px1, 480, px2 - 1, py2);
            }
            // The next segment starts one pixel to the right of this point, so the "B" line and
            // the polyline do not share a column.
            px1 = px2 + 1;
            py1 = py2;
            pos++;
        }

        return b;
    }
    
    /**
     * Returns the stored definition of a lab exam for one filial, or null when no row exists or
     * the query fails, after showing the error.
     */
    public ExameEvtevexWS getExameAlvaro(String codigoFilial, String codigoExameAlvaro){
        Statement st = Conexao.getStatement();
        try{
            String sql = "select alv_xml from examesalvaro where fil_codigo = " + codigoFilial + " and alv_codexame = '" + String.valueOf(codigoExameAlvaro).replace("'", "''") + "'";
            ResultSet rs = st.executeQuery(sql);
            if(!rs.next()){
                return null;
            }
            return new ExameEvtevexWS(rs.getString("alv_xml"));
                }catch (Exception e){                
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro: 237");
            return null;
        }finally{
            Conexao.fecharStatement(st);
        }
    }
    
    /**
     * Copies the result's change date into both stored XML copies of the exam definition: the
     * relationship row and the lab's exam row. reg must already hold ele_xmllabexterno and
     * alv_xml, as exameRelacionado leaves it. A material code that is not all digits makes
     * literalNumerico throw before the first update, so neither row changes.
     */
    public void atualizaVersaoLayoutExame(Registro reg, ExameResultadoEvtevexWS exame) {
        Statement st = Conexao.getStatement();

        try {


            ExameEvtevexWS exaAlvaro = new ExameEvtevexWS(reg.getString("ele_xmllabexterno"));
            exaAlvaro.setDataAlteracao(exame.dataAlteracao);
            String exa = StringUtil.getValor(reg.getString("ele_xmllabexterno"), "codigo");
            String mco = StringUtil.getValor(reg.getString("ele_xmllabexterno"), "material");

            StringBuilder bui = new StringBuilder("");
            bui.append("update examematcoletalabexterno set \n");
            bui.append("  ele_xmllabexterno = '").append(String.valueOf(exaAlvaro.getXml()).replace("'", "''")).append("' \n");
            bui.append("where \n");
            bui.append("  fil_codigo = ").append(reg.getString("fil_codigo")).append(" and \n");
            bui.append("  exa_codigo = '").append(this.literalTexto(exa)).append("' and \n");
            bui.append("  mco_codigo = ").append(this.literalNumerico(mco)).append(" and \n");
            bui.append("  lae_codigo = ").append(this.codigoLabExterno).append(" \n");

           Conexao.executeUpdate(reg.getString("fil_codigo"), st, bui.toString());
            
            exaAlvaro = null;
            exaAlvaro = new ExameEvtevexWS(reg.getString("alv_xml"));
            exaAlvaro.setDataAlteracao(exame.dataAlteracao);
            bui.setLength(0);
            bui.append("update examesalvaro set alv_xml = '").append(String.valueOf(exaAlvaro.getXml()).replace("'", "''")).append("' ");
            bui.append(" where fil_codigo = ").append(reg.getString("fil_codigo"));
            bui.append(" and lae_codigo = ").append(this.codigoLabExterno);
            bui.append(" and alv_codexame = '").append(this.literalTexto(exa)).append("'");
            bui.append(" and alv_codmaterial = '").append(this.literalTexto(mco)).append("' ");
            Conexao.executeUpdate(reg.getString("fil_codigo"), st, bui.toString());

        } catch(SQLException e) {

            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro: 268");

        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Doubles single quotes for embedding in SQL text: "d'a" becomes "d''a", and null becomes the
     * text "null".
     */
    private String literalTexto(String valor) {
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * Accepts only one or more ASCII digits: "12" passes, while "1a", "" or null throw
     * SQLException.
     */
    private String literalNumerico(String valor) throws SQLException {
        if (valor == null || !valor.matches("[0-9]+")) {
            throw new SQLException("Valor numérico inválido: " + valor);
        }
        return valor;
    }

    private void enviarNotificacoes(Map<String, String> hashMapFilialRequisicao) throws Exception {
        if (!hashMapFilialRequisicao.isEmpty() && this.conferirAutomatico && !Funcoes.textoVazio(this.codigoUsuarioConferenciaAutomatica)) {

            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            String filial = "";
            String requisicao = "";

            try {
                for (Map.Entry<String, String> filReq : hashMapFilialRequisicao.entrySet()) {
                    String[] filialRequisicao = filReq.getKey().split("-");
                    
                    if(filialRequisicao.length > 1) {
                        filial = filialRequisicao[0];
                        requisicao = filialRequisicao[1];

                        this.criarLog(st, st2, filial, requisicao);
                    }
                }
            } finally {
                Conexao.fecharStatement(st, st2);
            }
        }
    }

    private void criarLog(Statement st, Statement st2, String filial, String requisicao) throws Exception {
        if (!SMSUtil.isBloquearSMSExamePronto(filial, requisicao, st)) {
            SMSUtil.criaLogSmsComDadosRequisicao(filial, requisicao, ExportaSMS.TipoSMS.RESULTADO, st, st2, ParametrosGerais.getTipoIntegracao(),
                    ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
        }

        if (!EmailUtil.isBloquearEmailExamePronto(filial, requisicao, st)) {

            EmailUtil.criaLogEmail(filial, requisicao, null, EmailUtil.TipoEmail.RESULTADO, st, ParametrosGerais.getTipoIntegracao(),
                    ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), DBUtil.buscaBaseWeb(st, filial), Variaveis.login, DBUtil.buscaTipoBase(st, filial));

        }

        if (!PushUtil.isBloquearPushExamePronto(filial, requisicao, st)) {
            PushUtil.criaLogPushComDadosRequisicao(filial, requisicao, TipoPush.RESULTADO, st, st2, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());            
        }

        if (!WhatsAppUtil.isBloquearWhatsappExamePronto(filial, requisicao, st)) {
            WhatsAppUtil.criaLogWhatsappComDadosRequisicao(filial, requisicao, TipoWhatsapp.RESULTADO, st, st2, ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), DBUtil.buscaBaseWeb(st, filial));
        }
    }
    
    public static  long getModuloAcesso() {
        return 904000201L;
    } 
    
    /**
     * Walks the XML tree by element name, ignoring case. Definitions go to the catalog, patients
     * to the patient list, and each "solicitacao" becomes a request and advances the progress bar;
     * unknown elements with children are walked recursively. A version mismatch returns only from
     * the current level, so siblings processed earlier are kept.
     */
    protected void parse(List<Element> elements) {      
        for (Element e : elements) {
            if (e.getNodeName().equalsIgnoreCase("resultados")) {
                if (!e.getAttribute("versao").equalsIgnoreCase(VERSAO)) {
                    this.setTextoInformacoes("O arquivo selecionado não é um XML de resultado válido");
                    return;
                }
            } else if (e.getNodeName().equalsIgnoreCase("exame")) {
                this.parseExameCadastro(e);
            } else if (e.getNodeName().equalsIgnoreCase("pacientes")) {
                this.parsePacientes(XMLUtil.getElementosFilhos(e));                
            } else if (e.getNodeName().equalsIgnoreCase("solicitacao")) {
                this.parseSolicitacao(e);
                this.progress.setValue(this.progress.getValue() + 1);
            } else if (e.hasChildNodes()) {
                this.parse(XMLUtil.getElementosFilhos(e));
            }
        }    
    }

    /**
     * Builds a catalog entry with its result lines and units and its trimmed reference value; a
     * later definition with the same code replaces the earlier one.
     */
    private void parseExameCadastro(Element element) {

        ExameEvtevexWS exame = new ExameEvtevexWS();

        String codigoExame = element.getAttribute("codigo");
        exame.setCodigo(codigoExame);
        exame.setDescricao(element.getAttribute("descricao"));
        exame.setDataAlteracao(element.getAttribute("dataalteracao"));

        List<Element> list = XMLUtil.getElementosFilhos(element);

        for (Element e : list) {
            if (e.getNodeName().equalsIgnoreCase("linhasresultado")) {
                for (Element l : XMLUtil.getElementosFilhos(e)) {
                    LinhaResultado linha = new LinhaResultado();
                    linha.setCodigo(l.getAttribute("codigo"));
                    linha.setDescricao(l.getAttribute("descricao"));
                    linha.setUnidade(l.getAttribute("unidade"));

                    exame.getLinhasResultado().add(linha);
                }
            } else if(e.getNodeName().equalsIgnoreCase("valorreferencia")) {
                if(!Funcoes.textoVazio(e.getTextContent())) {
                    exame.setValorReferencia(e.getTextContent().trim());
                }
            }
        }

        this.examesCadastro.put(codigoExame, exame);
    }

    /**
     * DOM getAttribute gives "" for missing attributes, so a patient without "codigo_aol" is
     * stored with an empty code and can only match an empty reference.
     */
    private void parsePacientes(List<Element> elements) {
        for (Element e : elements) {
            PacienteEvtevexWS paciente = new PacienteEvtevexWS();
            paciente.codigoAlvaro = e.getAttribute("codigo");
            paciente.codigoEvtevex = e.getAttribute("codigo_lis");
            paciente.codigoAOL = e.getAttribute("codigo_aol");
            paciente.dataNascimento = e.getAttribute("datanasc");
            paciente.nome= e.getAttribute("nome");
            paciente.sexo = e.getAttribute("sexo");
            
            this.pacientes.add(paciente);
        }  
    }
    
    /**
     * Builds one request from a "solicitacao" element; the code must be numeric and all digits,
     * otherwise the request is reported and dropped. Samples and exam results are read from its
     * children, and the request is then added to requisicoes.
     */
    private void parseSolicitacao(Element element) {
        RequisicaoEvtevexWS requisicao = new RequisicaoEvtevexWS();
        requisicao.codigoAlvaro = element.getAttribute("codigo");      
        requisicao.codigoEvtevex = element.getAttribute("codigo_lis");
        requisicao.codigoAOL = element.getAttribute("codigo_aol");
        
        
        // Patients are matched by their AOL code, so a "pacientes" block must be parsed earlier,
        // in this file or a previous one.
        requisicao.paciente = this.locatePaciente(element.getAttribute("paciente"));
        
        if(
            !Funcoes.isNumeric(requisicao.codigoEvtevex) ||
            !this.validaCodigoRequisicao(requisicao.codigoEvtevex)
        ) {
            this.setTextoInformacoes("\nNão foi possível importar: Código incorreto da requisição Evtevex. " + requisicao.codigoEvtevex + " Código no Álvaro: " + requisicao.codigoAlvaro, false);
            return;
        }
        
        HashMap<String, String> examesEvtevex = this.localizaExameEvtevex(requisicao, element.getAttribute("paciente"));
        List<Element> list = XMLUtil.getElementosFilhos(element);
        requisicao.exames = new ArrayList<ExameResultadoEvtevexWS>();

        for (Element e : list) {
            if (e.getNodeName().equalsIgnoreCase("amostras")) {
                this.parseAmostras(XMLUtil.getElementosFilhos(e), requisicao);
            } else if (e.getNodeName().equalsIgnoreCase("exame")) {
                this.parseExameResultado(e, requisicao, examesEvtevex);
            }
        }
        
        this.requisicoes.add(requisicao);
    }
    
    /**
     * Accepts only non-blank strings of ASCII digits: "0112345" passes, "01-123" or "" fail.
     */
    private boolean validaCodigoRequisicao(String codigoRequisicao) {
        if(Funcoes.textoVazio(codigoRequisicao) || !(codigoRequisicao.matches("[0-9]+"))) {
            return false;
        }
        return true;
    }
    
    /**
     * Converts one exam element into a result, or nothing if its code is not in the catalog.
     * "resultado" children become lines. "resultado_layout" and "resultado_pdf" trigger a per-exam
     * service call with type 1 or 2. Complementary fields attach to the most recent line.
     * Antibiograms become a text table, and the last curve's points are kept.
     */
    private void parseExameResultado(Element e, RequisicaoEvtevexWS requisicao, HashMap<String, String> examesEvtevex) {
        
        String codigoExame = e.getAttribute("codigo");

        if (!this.examesCadastro.containsKey(codigoExame)) {
            return;
        }

        ExameEvtevexWS exameCadastro = this.examesCadastro.get(codigoExame);
        ExameResultadoEvtevexWS exame = new ExameResultadoEvtevexWS();

        
        exame.codigo = codigoExame;
        exame.dataResultado = e.getAttribute("dataresultado");
        
        // The method text has every encoded line break removed, while observations keep them as
        // real line breaks.
        if(!Funcoes.textoVazio(e.getAttribute("metodo"))) {                  
            exame.metodo = this.removeCaracteresMetodo(e.getAttribute("metodo"));            
        }
        
        exame.normal = e.getAttribute("normal");   
        exame.dataAlteracao = exameCadastro.getDataAlteracao();
        exame.descricao = exameCadastro.getDescricao();
               
        StringBuilder observacao = new StringBuilder();
        
        if(!Funcoes.textoVazio(e.getAttribute("observacao"))) {      
            // The exam's own observation comes first; each result line's observation is appended
            // after it by montaLinhaResultadoEvtevexWs.
            observacao.append(this.trocaCaracteres(e.getAttribute("observacao") + "\n"));

        }
        
        List<Element> elements = XMLUtil.getElementosFilhos(e);
         
        StringBuilder resultadoAntibiogramas = new StringBuilder("");

        String grafico = null;

        String[] exameMaterialApoio = this.getExameMaterialApoio(codigoExame);

        for (Element ele : elements) {
            if (ele.getNodeName().equals("resultado")) {                
                
                // Once a layout or PDF document has been obtained for this exam, further
                // "resultado" children are not turned into lines.
                boolean resultadoImportado = !Funcoes.textoVazio(exame.resultadoLayout) || !Funcoes.textoVazio(exame.resultadoPdf);
                if(!resultadoImportado) {
                    LinhaResultadoEvtevexWS linha = this.montaLinhaResultadoEvtevexWs(
                        exameCadastro, 
                        observacao, 
                        ele
                    );       
                    exame.linhasResultado.add(linha);
                }        

            } else if (ele.getNodeName().equals("resultado_layout") || ele.getNodeName().equals("resultado_pdf")) {
                
                Integer tipo = (ele.getNodeName().equals("resultado_layout")) ? 1 : 2;
                try {
                    // A fetched document is accepted only when its "id_lis" equals this exam code,
                    // ignoring case, and its "codigo_lis" equals the request code. Any failure,
                    // including a code without a separator, is swallowed and the exam simply has
                    // no document.
                    Map<String, String> elementsResultado = this.montaResultadoPorExame(requisicao.codigoAlvaro, exameMaterialApoio[0], exameMaterialApoio[1], String.valueOf(tipo));

                    if(!elementsResultado.isEmpty() 
                        && elementsResultado.containsKey("id_lis")
                        && elementsResultado.get("id_lis").equalsIgnoreCase(codigoExame)
                        && elementsResultado.containsKey("codigo_lis")
                        && elementsResultado.get("codigo_lis").equals(requisicao.codigoEvtevex)
                    ) {
                        if (elementsResultado.containsKey("conteudolayout")) {
                            exame.resultadoLayout = elementsResultado.get("conteudolayout");
                        } else if (elementsResultado.containsKey("conteudopdf")) {
                            exame.resultadoPdf = elementsResultado.get("conteudopdf");
                        }
                    }
                } catch(Exception e1) {}
                
            } 
            else if (ele.getNodeName().equals("camposcomplementares")) {
                for (Element element : XMLUtil.getElementosFilhos(ele)) {
                    CampoResultadoEvtevexWS campo = new CampoResultadoEvtevexWS();
                    campo.codigo = element.getAttribute("codigo");
                    campo.resultado = this.trocaCaracteres(element.getAttribute("resultado"));
                    
                    // Complementary fields that appear before any result line are dropped, because
                    // there is no line to attach them to.
                    if(!exame.linhasResultado.isEmpty())
                        exame.linhasResultado.get(exame.linhasResultado.size()-1).camposCompl.add(campo);
                }
            }
            else if (ele.getNodeName().equals("antibiograma")) {
                // Each antibiogram row is padded to fixed columns: the antibiotic left-aligned in
                // 35 characters, the resistance text left-aligned in 15, and the MIC right-aligned
                // in 9.
                String format = "%1$-35s%2$-15s%3$9s\n";
                for (Element element : XMLUtil.getElementosFilhos(ele)) {
                    CampoResultadoEvtevexWS campo = new CampoResultadoEvtevexWS();
                    resultadoAntibiogramas.append(String.format(format,
                            element.getAttribute("antibiotico"),
                            campo.getResistencia(element.getAttribute("resistencia")),
                            element.getAttribute("mic")));
                }
            }
            else if (ele.getNodeName().equals("curvas")) {
                for (Element element : XMLUtil.getElementosFilhos(ele)) {
                    grafico = element.getAttribute("pontos");
                }
            }
             
        }

        exame.observacao = observacao.toString();
        exame.resultadoAntibiogramas = resultadoAntibiogramas.toString();
        exame.grafico = grafico;
       

        requisicao.exames.add(exame);

    }
    
    /**
     * Splits an exam code such as "123|4" or "123-4" into exam "123" and material "4". A blank
     * code yields two nulls, and a code without a separator yields a single element.
     */
    private String[] getExameMaterialApoio(String codigoExame) {
        String[] exameMaterialApoio = new String[2];
        if (!Funcoes.textoVazio(codigoExame)) {
            exameMaterialApoio = codigoExame.replace("|", "-").split("-");
        }
        return exameMaterialApoio;
    }
    
    
    /**
     * Fetches one exam's document from the service and returns the root element's attributes; an
     * unparseable response writes a message and yields an empty map, which the caller treats as no
     * document.
     */
    private Map<String, String> montaResultadoPorExame(String codigoRequisicao, String exame, String material, String tipo) throws IOException {
        File arquivo = service.importarResultadoPorExameWS(codigoRequisicao, exame, material, tipo);

        Document doc = null;

        try {
            doc = XMLUtil.analisarXML(arquivo);
        } catch (Exception e1) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível analisar o XML.\n" + e1.getMessage(),
                    e1.getStackTrace());
        }

        if (doc == null) {
            this.setTextoInformacoes("Não foi possível analisar o arquivo: " + arquivo.getPath());
            return new HashMap<String, String>();
        }

        Element raiz = doc.getDocumentElement();

        return XMLUtil.getAtributosDoElemento(raiz);
    }
     
    /**
     * Builds a line from the element's code, sample and result, taking the unit from the catalog
     * line with the same code, ignoring case; without such a line the unit is left unset.
     */
    private LinhaResultadoEvtevexWS montaLinhaResultadoEvtevexWs(ExameEvtevexWS exameCadastro, StringBuilder observacao, Element ele) {
        LinhaResultadoEvtevexWS linha = new LinhaResultadoEvtevexWS();
        
        linha.codigo = ele.getAttribute("linharesultado");
        linha.codigoAmostra = ele.getAttribute("amostra");
        linha.resultado = this.trocaCaracteres(ele.getAttribute("resultado"));
        
        for (LinhaResultado b : exameCadastro.getLinhasResultado()) {
            if (linha.codigo.equalsIgnoreCase(b.getCodigo())) {
                linha.unidade = b.getUnidade();
                break;
            }
        }   
        
        if(!Funcoes.textoVazio(ele.getAttribute("observacao"))) {            
            observacao.append(this.trocaCaracteres(ele.getAttribute("observacao") + "\n"));
        }
        
        return linha;
    }
        
    /**
     * Maps each lab exam code, read from the nested alvaro/exame/codigo path of the relationship
     * XML, to "exa_codigo|mco_codigo" for the request's exams sent to this lab. Without a patient
     * code the patient filter is left out and a notice is written. SQL errors are printed and
     * yield an empty or partial map.
     */
    private HashMap<String, String> localizaExameEvtevex(RequisicaoEvtevexWS requisicao, String paciente) {
        String fil = Funcoes.getFilialRequisicao(requisicao.codigoEvtevex)[0];
        String req =Funcoes.getFilialRequisicao(requisicao.codigoEvtevex)[1];

        Statement st = Conexao.getStatement();
        HashMap<String, String> retorno =  new HashMap<String,String>();

        StringBuilder sql = new StringBuilder("select \n");
        sql.append("  f.ele_xmllabexterno , b.exa_codigo, b.mco_codigo \n");
        sql.append("from requisicao a \n");
        sql.append(" join examerequisicao b  on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
        sql.append(" join loteexternoexamerequisicao c  on a.fil_codigo = c.fil_kodigo and a.req_codigo = c.req_codigo and b.exa_codigo = c.exa_codigo and b.mco_codigo = c.mco_codigo \n");
        sql.append("left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
        sql.append("left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo \n");
        sql.append("left join examematcoletalabexterno f on e.fil_codigo = f.fil_codigo and e.exa_codigo = f.exa_codigo and e.mco_codigo = f.mco_codigo and c.lae_codigo = f.lae_codigo ");
        sql.append("where \n");
        sql.append("  a.fil_codigo = ").append(fil).append(" and \n");
        sql.append("  a.req_codigo = ").append(req).append(" and \n");
        if(!Funcoes.textoVazio(paciente)) {
            sql.append("  a.pac_codigo = '").append(paciente.replace("'", "''")).append("' and \n");
        }else {
            this.setTextoInformacoes("\nSem o código do paciente na requisição do Evtevex. : " + requisicao.codigoEvtevex, false);
        }
        sql.append("  c.lae_codigo = ").append(this.codigoLabExterno).append(" and \n");
        sql.append("  a.req_excluida = false and b.exr_excluido = false and \n");
        sql.append("  f.ele_xmllabexterno is not null and f.ele_xmllabexterno <> '' ");

        try {
                      
            ResultSet res = Conexao.executeQuery(st, sql.toString());
            StringBuilder buf = new StringBuilder();
            while(res.next()) {
                
                buf.setLength(0);
                String exameAlvaro = StringUtil.getValor(StringUtil.getValor(StringUtil.getValor(res.getString("ele_xmllabexterno"),"alvaro"),"exame"), "codigo");
                buf.append(res.getString("exa_codigo")).append("|").append(res.getString("mco_codigo"));

                if(!Funcoes.textoVazio(exameAlvaro))
                    retorno.put(exameAlvaro, buf.toString());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            Conexao.fecharStatement(st);
        }

        return retorno;
    }
    
    // Remove as quebras de linha codificadas até o primeiro texto seguinte e converte as demais em "\n"
    private String trocaCaracteres(String texto) {
        if(texto == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        String[] caracteres = texto.split(";");
        boolean isFim = false;

        for (int i = 0; i < caracteres.length; i++) {
            if (!isFim && caracteres[i].equals("&#xD") || caracteres[i].equals("&#xA")) {
                if (i + 1 < caracteres.length && !caracteres[i + 1].equals("&#xD") && !caracteres[i + 1].equals("&#xA")) {
                    isFim = true;
                }
            } else {
                buf.append(caracteres[i]);
            }
        }
        
        // The final replacements also convert codes that survive the loop, including the
        // double-escaped "&amp;#xA;" and "&amp;#xD;" forms.
        texto = buf.toString();

        texto = texto.replace("&#xD", "\n");
        texto = texto.replace("&#xA", "\n");
        texto = texto.replace("&amp;#xA;", "\n");
        texto = texto.replace("&amp;#xD;", "\n");

        return texto;
    }
    
    /**
     * Removes every encoded line break instead of converting it. "Metodo&#xA;X" splits into
     * "Metodo&#xA" and "X", is joined back as "Metodo&#xAX", and ends as "MetodoX".
     */
    private String removeCaracteresMetodo(String texto) {
        if(texto == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        String[] caracteres = texto.split(";");
        
        for (int i = 0; i < caracteres.length; i++) {      
            if(caracteres[i].equals("&#xD") || caracteres[i].equals("&#xA")) {
                continue;
            }
            else {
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
     * Samples are keyed by their code, which gerarResultadoAtual uses to read each line's sample
     * description; a repeated code keeps the last sample.
     */
    private void parseAmostras(List<Element> elements, RequisicaoEvtevexWS requisicao) {
        for (Element e : elements) {
            AmostraEvtevexWS amostra = new AmostraEvtevexWS();
            String codigo = e.getAttribute("codigo");
            amostra.codigo = codigo;
            amostra.descricao = e.getAttribute("descricao");
            amostra.material = e.getAttribute("material");

            requisicao.amostras.put(codigo, amostra);
        }        
    }
    
    private PacienteEvtevexWS locatePaciente(String paciente) {
        for(PacienteEvtevexWS p: this.pacientes) {
            if(p.codigoAOL.equalsIgnoreCase(paciente))
                return p;
        }
        return null;
    }
    
    /**
     * Finds the local record for a result's request, exam and material. A code too short to hold
     * filial and request, or a missing exam or material, adds a CONDICAO_INSATISFEITA row and
     * returns null without querying.
     */
    private Registro localizaExameRequisicao(RequisicaoEvtevexWS requisicao, ExameResultadoEvtevexWS exame) throws SQLException {
        
        String fil = "";
        String req = requisicao.codigoEvtevex;
        String exa = exame.exameEvtevex;
        String mco = exame.materialEvtevex;
        
        if(Funcoes.textoVazio(req) || req.length() < (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao())) {
            this.adicionarAoModeloRelatorio(requisicao, exame, AbstractImportadorResultadoLabExterno.Situacao.CONDICAO_INSATISFEITA);
            this.setTextoInformacoes("\nNão foi possível importar: Sem código de requisição no Evtevex. " + this.protocolo.getDescricao() + " : " +requisicao.codigoAlvaro, false);     
            return null;    
        }
        else if(Funcoes.textoVazio(exa) || Funcoes.textoVazio(mco)) {
            this.adicionarAoModeloRelatorio(requisicao, exame, AbstractImportadorResultadoLabExterno.Situacao.CONDICAO_INSATISFEITA);
            this.setTextoInformacoes("\nNão foi possível importar: Não existe o exame na requisição do Evtevex. " + this.protocolo.getDescricao() + " : " +requisicao.codigoAlvaro, false);     
            return null;
            
        }
        else {
            fil = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
            req = req.substring(ParametrosGerais.getDigitosTuboFilial());
        }
        
        Registro reg = ImportacaoResultadoEvtevexWSDao.localizaExame(fil, req, exa, mco);

        if (reg != null) {
            return reg;
        }        

        return null;
    }
    
    /**
     * Adds a report row for the result under each guide of its request. Grouping is turned on by
     * the global parameter or by the request's own lab setting. An exam not among the guide's exam
     * codes is reported under its split parent when one exists; otherwise it is reported directly.
     * Results without exam or material add nothing.
     */
    private void adicionarAoModeloRelatorio(RequisicaoEvtevexWS requisicao, ExameResultadoEvtevexWS exame,
            AbstractImportadorResultadoLabExterno.Situacao situacao) {
        
        if (this.validaTamanhoTubo(requisicao)) {
            return;
        }
        
        String filCodigo = requisicao.codigoEvtevex.substring(0, ParametrosGerais.getDigitosTuboFilial());
        String reqCodigo = requisicao.codigoEvtevex.substring(ParametrosGerais.getDigitosTuboFilial());
        boolean agruparMultiguia = false;
        Integer[] multiguias = new Integer[] {Integer.parseInt(reqCodigo)};
        Statement st = Conexao.getStatement();
        try {
            agruparMultiguia = ParametrosGerais.isAgruparGuiasInterface() ||
                    DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filCodigo, reqCodigo);
            if(agruparMultiguia) {
                multiguias = RecepcaoUtil.verificaMultiGuias(filCodigo, reqCodigo, true);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), null);
        }

        String exames = "";
        try {
        for(Integer multiguia : multiguias) {
            try {
                exames = BDUtil.getCodigoExames(filCodigo, multiguia.toString(), st);
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), null);
            }
            if(validaExame(exame) && !exames.contains(exame.exameEvtevex)) {
                ExameDesmembrado pai = this.dao.getExamesDesmembrados(filCodigo, multiguia.toString(), String.valueOf(this.codigoLabExterno), exame.exameEvtevex, exame.materialEvtevex);
                if(existePai(pai)) {
                    RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, this.codigoLabExterno, this.modeloRelatorio, filCodigo, multiguia.toString(), pai.getCodigoExame(), Integer.valueOf(pai.getCodigomaterial()), situacao.descricao, true);
                }
            }else if(validaExame(exame)) {
                RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, this.codigoLabExterno, this.modeloRelatorio, filCodigo, multiguia.toString(), exame.exameEvtevex, Integer.valueOf(Integer.parseInt(exame.materialEvtevex)), situacao.descricao, true);
            }
        }
        } finally {
            Conexao.fecharStatement(st);
        }
    }
    
    private boolean existePai(ExameDesmembrado pai) {
        
        return pai != null;
    }
    
    private boolean validaExame(ExameResultadoEvtevexWS exame) {
        
        return (
            exame != null && 
            !Funcoes.textoVazio(exame.exameEvtevex) && 
            !Funcoes.textoVazio(exame.materialEvtevex)
        );
    }
    
    private boolean validaTamanhoTubo(RequisicaoEvtevexWS requisicao) {
        
        return (requisicao.codigoEvtevex.length() < (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboFilial()));
    }
    
    /**
     * Situations L, C, I, E and O count as already launched; a blank or any other code does not.
     */
    private boolean exameLancado(Registro reg) {
        if ((reg != null) && !Funcoes.textoVazio(reg.getString("exr_situacao"))) {
            String sit = reg.getString("exr_situacao");
            return (sit.equals("L") || sit.equals("C") || sit.equals("I") || sit.equals("E") || sit.equals("O"));
        }
        return false;
    }

    /**
     * A blank situation means the exam is collected and still waiting for a result.
     */
    private boolean exameColetado(Registro reg) {
        return ((reg != null) && Funcoes.textoVazio(reg.getString("exr_situacao")));
    }
    
    /**
     * True only when this lab has a non-empty relationship XML for the record's filial, exam and
     * material. As a side effect it stores that XML in reg, and when found also the lab's exam XML
     * under alv_xml, both of which processarRetorno and atualizaVersaoLayoutExame read later.
     */
    public boolean exameRelacionado(Registro reg) throws SQLException {

        if (reg != null) {

            String fil = reg.getString("fil_codigo");
            String exa = reg.getString("exa_codigo");
            String mco = reg.getString("mco_codigo");

            StringBuilder sql = new StringBuilder("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
            sql.append(" where fil_codigo = ").append(fil);
            sql.append(" and exa_codigo = '").append(this.literalTexto(exa)).append("' and mco_codigo = ").append(mco);
            sql.append(" and lae_codigo = ").append(this.codigoLabExterno);
            sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");

            Statement st = Conexao.getStatement();
            try {
            ResultSet rs = st.executeQuery(sql.toString());
            if (rs.next()) {
                if (rs.getInt("lae_codigo") == this.codigoLabExterno) {
                    String xml = rs.getString("ele_xmllabexterno");
                    reg.setValor("ele_xmllabexterno", xml);

                    exa = StringUtil.getValor(xml, "codigo");
                    mco = StringUtil.getValor(xml, "material");

                    StringBuilder sqlBuilder = new StringBuilder();
                    sqlBuilder.append("select alv_xml from examesalvaro where fil_codigo = ").append(fil);
                    sqlBuilder.append(" and lae_codigo = ").append(this.codigoLabExterno);
                    sqlBuilder.append(" and alv_codexame = '").append(this.literalTexto(exa)).append("'");
                    sqlBuilder.append(" and alv_codmaterial = '").append(this.literalTexto(mco)).append("' ");

                    rs = st.executeQuery(sqlBuilder.toString());
                    if (rs.next()) {
                        reg.setValor("alv_xml", rs.getString("alv_xml"));
                    }

                    return true;

                } else {
                    return false;
                }
            }
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        return false;
    }
    
    /**
     * Marks the exam's interfacing status after a successful import, on the same statement as the
     * save.
     */
    private void atualizarSituacaoExameInterfaceamento(Statement st, Registro reg) throws SQLException {

        DBUtil.setExameSituacaoInterfaceamento(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"),
                reg.getString("mco_codigo"), 8);
    }
    
    /**
     * Errors are shown rather than thrown, so a failed branch export does not stop or undo the
     * saved result.
     */
    private void editarRequisicaoExportaFiliais(Statement st, Registro reg) {
        try {
            ExportaFiliais.gravaRequisicao(Integer.parseInt(reg.getString("fil_codigo")), reg.getInt("req_codigo"), reg.getString("exa_codigo"),
                    reg.getInt("mco_codigo"), "U", "U", st);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoEvtevexWS");
        }
    }
    
    @Override
    protected void importarResultado() {}

    /**
     * The print button prints the report. The web-service button opens the period dialog: when
     * confirmed, it clears the report, disables the button and passes the event up. The import
     * thread is started either way, and importarResultadoWs only queries when the dialog was
     * confirmed.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        
        if (e.getSource() == this.buttonImprimir) {

            RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, this.modeloRelatorio);

        } else if (e.getSource() == buttonImportarWS) {
            
            if(this.periodoImportacaoPreenchido()) {
                this.modeloRelatorio.clear();
                this.buttonImportarWS.setEnabled(false);
                super.actionPerformed(e);         
            }  
          
            this.isWebService = true;
            new Thread(this).start();
            this.habilitarBotoes(true);
        }
        else {
            super.actionPerformed(e);
        }
    }

    /**
     * Opens a new period dialog on each call, replacing the previous one, and reports whether the
     * user confirmed it.
     */
    private boolean periodoImportacaoPreenchido() {
        this.periodoImportacao = InformaPeriodoImportacaoEvtevexWS.novaInstancia(this.getTopLevelAncestor(), this.codigoLabExterno);
        return this.periodoImportacao.isOk();
    }
}
