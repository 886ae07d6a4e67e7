/*
 * Imports exam results from an external lab's web service into the local requisitions, driven from
 * a Swing panel. A click on the web service button opens a period dialog; importarResultadoWs then
 * builds a SOAP query for that period, screens the reply, saves it locally, rewrites it and parses
 * it into an ElementoHPardini tree. importarResultados walks each order (pedido) and its
 * SuperExame children, finds the matching local exam rows through processarPaiFilhos, skips rows
 * by their situation, tries a PDF import, and checks the result format against the local layout.
 * For rows that pass, it fills a Resultado, saves it, exports it and adds a line to the report.
 * The fields periodoImportacao, modeloRelatorio and desmembradosImportados are shared across these
 * steps and are reset on each run.
 */
package evtevex.laboratorio.util.parsers.mercolabws;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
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
import evtevex.laboratorio.util.parsers.AbstractIntegracaoProtocolo;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.laboratorio.util.parsers.mercolabws.dto.CamposExameMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.dto.ExameMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.dto.FormatosMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.dto.MaterialMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.resultado.InformaPeriodoImportacaoMercolabWS;
import evtevex.laboratorio.util.parsers.mercolabws.resultado.ParserResultadoMercolab;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardiniException;
import evtevex.model.bean.cadastro.exame.ExameLayoutMetodoBean;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.consultas.ConfiguracaoExameMercolabVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.exame.ExameLayoutMetodoService;
import evtevex.service.triagem.LoteExternoExameRequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;

/**
 * Only the web service path is used: the constructor hides the file import button, and
 * importarResultado is empty.
 */
public class ImportacaoResultadoMercolab extends AbstractImportadorResultadoLabExterno {

    //region Atribs
    private static final String TITULO = "Importação de resultados";
    private static final String DESCRICAO = "Importação de resultados do Laboratório Mercolab via Web Service";
    /**
     * Element names written into the period query by gerarXMLConsultaResultadosPorPeriodo, or read
     * back from the reply with StringUtil.getValor.
     */
    public static final String TAG_COD_LAB = "CodLab";
    public static final String TAG_COD_LOTE_LAB = "CodLoteLab";
    public static final String TAG_PROTOCOLO = "Protocolo";
    public static final String TAG_ID = "ID";
    public static final String TAG_CONSULTA = "Consulta";
    public static final String TAG_SOLICITA_RESULTADO = "SolicitaResultado";
    public static final String TAG_SOLICITA_LOTE = "SolicitaLote";
    public static final String TAG_OPERACAO = "Operacao";
    public static final String TAG_ACAO = "Acao";
    public static final String TAG_DATA_INICIAL = "DataInicial";
    public static final String TAG_HORA_INICIAL = "HoraInicial";
    public static final String TAG_DATA_FINAL = "DataFinal";
    public static final String TAG_HORA_FINAL = "HoraFinal";
    public static final String TAG_GRAFICO = "Grafico";
    public static final String TAG_UNIDADE_VALOR = "UnidadeNoValor";
    public static final String TAG_DADOS_CONSTANTES = "DadosConstantes";
    /**
     * Keys used in Registro objects and in the local layout XML, not element names of the lab's
     * reply.
     */
    public static final String FORMATO = "formato";
    public static final String FORMATOS = "Formatos";
    public static final String EXAME = "Exame";
    public static final String ELEMENTO_ITEMEXAME = "ItemDeExame";
    public static final String FORMATACAO = "formatacao";
    public static final String CODIGO_LAYOUT = "codigo-layout";
    public static final String CABECALHO = "cabecalho";
    public static final String FORMATO_TEXTO = "formatotexto";
    public static final String TAG_FORMATO = "Formato";
    /**
     * Unlike the other tags, this holds a whole closing tag with brackets, because it is searched
     * for with contains on the raw reply.
     */
    public static final String TAG_REGISTRO_REJEITADO = "</RegistroRejeitado>";
    public static final String TAG_ERRO = "Erro";
    public static final String TAG_DESCRICAO = "Descricao";

    /**
     * Result codes of validaSituacaoVersaoIncorreta; importarResultados branches on them to pick
     * the report situation and the message shown.
     */
    private final int SITUACAO_FORMATO_OK = 0;
    private final int SITUACAO_FORMATO_INCORRETO = 1;
    private final int SITUACAO_FORMATO_VERSAO_NAO_LOCALIZADA = 2;
    private final int SITUACAO_FORMATO_IMPORTAR_ESTRUTURA_DIFERENTE = 3;
    private final int SITUACAO_FORMATO_ATRIBUTOS_DIFERENTES = 4;
    private final int SITUACAO_FORMATO_ATUALIZADO_WEB = 5;
    
	private static final SimpleDateFormat dataHPardini = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat dataUsuario = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Holds one row per exam outcome for the current run; it is cleared when a new run starts and
     * printed by buttonImprimir.
     */
    private ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();
    /**
     * Loaded from the lab's LabExternoVO in the constructor. When loading fails they keep these
     * defaults, which turns automatic conference off.
     */
    private boolean conferirAutomatico = false;
    /**
     * Null rather than empty when the lab has no user set, so later code can test it with != null.
     */
    private String codigoUsuarioConferenciaAutomatica = null;
    private LaboratorioExterno labExterno = null;
    private AbstractIntegracaoProtocolo integracaoModeloWeb = null;
    private int codigoModeloWeb = -1;
    private int codigoLabExterno;
    private LoteExternoExameRequisicaoService loteExternoExameRequisicaoService = new LoteExternoExameRequisicaoService();

    /**
     * Replaced by a new dialog on every click. It gives the dates and hours for the period query
     * and the year for the PDF query.
     */
    private InformaPeriodoImportacaoMercolabWS periodoImportacao;
    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);
    private ImportacaoResultadoMercolabService service;
    /**
     * Children of split exams whose combined PDF was saved in this run.
     * exameDesmembradoImportadoEmPDF checks it so that a child which shows up again in the reply
     * gets no situation message.
     */
    List<ConfiguracaoExameMercolabVO> desmembradosImportados;
	//endregion
	
    public ImportacaoResultadoMercolab(int codigoLabExterno) {
        // The extra panel is right-aligned so the print button sits at the right edge.
        super(TITULO, DESCRICAO, codigoLabExterno, Protocolo.MercolabWS, new JPanel(new FlowLayout(FlowLayout.RIGHT)));
        buttonImportar.setVisible(false);
        modeloRelatorio.clear();
        this.codigoLabExterno = codigoLabExterno;
        getPanelAdicional().add(buttonImprimir);
        buttonImportarWS.setVisible(true);
        buttonImportarWS.setEnabled(true);
        // Lab data is looked up for Variaveis.filialPadrao. Its codigoLab, configuracao and
        // agruparMultiguias are used throughout the import.
        labExterno = LaboratorioExterno.getLabExterno(Integer.toString(codigoLabExterno), Variaveis.filialPadrao);
        this.service = new ImportacaoResultadoMercolabService();
        this.desmembradosImportados = new ArrayList<>();
        try {
            LabExternoVO vo = pesquisarPorCodLabExterno(codigoLabExterno);
            // A VO with a null codigo means the lab was not found, and the auto-conference
            // defaults stay in place.
            if (vo.getCodigo() != null) {
                conferirAutomatico = vo.getConferirAutomatico();
                // The user code is kept only when it is neither a database null nor empty text;
                // otherwise it is stored as null.
                codigoUsuarioConferenciaAutomatica = (!DBUtil.campoNull(vo.getCodigoUsuarioConferir()) && !Funcoes.textoVazio(vo.getCodigoUsuarioConferir()) ? vo.getCodigoUsuarioConferir() : null);
                this.codigoModeloWeb = vo.getCodigoModeloWeb();
            }
        } catch (Exception e) {
            // A failure here only shows the error; the panel is still built, with conference
            // disabled.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoMercolab (122)");
        }
    }

    /**
     * The import only starts when the period dialog was confirmed. The report and the list of
     * imported split exams are cleared first so a new run does not mix with the last. The web
     * service button is disabled here and enabled again when the import ends, early or in the
     * finally block of importarResultados.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == buttonImportarWS) {
            // When the dialog is not confirmed, nothing is reset and the button stays enabled, so
            // the previous report is kept.
            if(periodoImportacaoPreenchido()) {
              this.desmembradosImportados = new ArrayList<>();
              modeloRelatorio.clear();
              buttonImportarWS.setEnabled(false);
              // Passes the click on to the base class with the button already disabled, so a
              // second click cannot start a parallel run.
              super.actionPerformed(e);
            }
        } else if (e.getSource() == buttonImprimir) {
            RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
        } else {
            // Any other source, such as the base class's own buttons, is handled by the parent
            // unchanged.
            super.actionPerformed(e);
        }
    }

    private boolean periodoImportacaoPreenchido() {
        // A new dialog is created each time, so the dates from an earlier run are never reused.
        this.periodoImportacao = InformaPeriodoImportacaoMercolabWS.novaInstancia(getTopLevelAncestor(), codigoLabExterno);
        this.periodoImportacao.setVisible(true);

        // The answer is read from isOk right after setVisible(true) returns.
        if (periodoImportacao.isOk()) {
            return true;
        }
        return false;
    }

    /**
     * Left empty because results arrive only through importarResultadoWs.
     */
    @Override
    protected void importarResultado() {
        // Protocolo usa WEB Service
    }

    /**
     * Order of the checks: a missing reply, or one without <CodExmApoio> that is neither a failure
     * nor a rejection, is treated as having no results; then a reply starting with the failure
     * text; then a rejected request. Only after
     * these is the reply saved locally and parsed.
     */
    @Override
    protected void importarResultadoWs() {
        // Null until the period dialog has been shown at least once, so the method does nothing
        // before that.
        if (null != this.periodoImportacao) {
        	setTextoInformacoes("Aguarde... Consultando resultados");
        	setTextoInformacoes("\nSolicitando os resultados do Período informado...", false);

        	StringUtil.removerAcentos(labExterno.descricao).replaceAll(" ", "");
        	String xmlConsulta = gerarXMLConsultaResultadosPorPeriodo();
            // The reply is a plain string: either the lab's XML or a message that starts with
            // "Falha ao consultar resultados".
            String respostaMercolab = service.requisitarResultadosWebServiceMercolab(labExterno, xmlConsulta);
            
            // For example, an empty reply, or a reply with no <CodExmApoio>, no failure prefix and
            // no rejection tag, counts as having no results. A reply that contains <CodExmApoio>
            // goes on to the next checks.
            if(Funcoes.textoVazio(respostaMercolab) || (!respostaMercolab.contains("<CodExmApoio>") && !respostaMercolab.startsWith("Falha ao consultar resultados") && !respostaMercolab.contains(TAG_REGISTRO_REJEITADO))) {
            	setTextoInformacoes("\nNão há resultados disponíveis para o período informado", false);
            	buttonImportarWS.setEnabled(true);
                return;
            }
            
            if(respostaMercolab.startsWith("Falha ao consultar resultados")) {
            	setTextoInformacoes("\n"+respostaMercolab, false);
            	buttonImportarWS.setEnabled(true);
            	return;
            }

            if(respostaMercolab.contains(TAG_REGISTRO_REJEITADO)) {
            	// The rejection reason is nested: first the Erro element is taken, then its
            	// Descricao.
            	String erro = StringUtil.getValor(respostaMercolab, TAG_ERRO);
            	String descricaoErro = StringUtil.getValor(erro, TAG_DESCRICAO);
				setTextoInformacoes("\nNão foi possível consultar resultados.\nMotivo: "+descricaoErro, false);
				buttonImportarWS.setEnabled(true);
				return;
            }   
            
            setTextoInformacoes("\nIniciando a importação...", false);

            // The raw reply is saved before parsing. A save failure only adds its message and does
            // not stop the import.
            String falhaAoSalvar = service.salvarXmlResultadoNoPcLocal(labExterno.descricao, respostaMercolab);
            if (!Funcoes.textoVazio(falhaAoSalvar)) {
                setTextoInformacoes(falhaAoSalvar, false);
            }

            ElementoHPardini resultados = null;
            try {
            	// If the reply lacks <Protocolo> or </Resultados>, the rewrite throws. The
            	// exception is caught here, resultados stays null, and the button is enabled again
            	// below.
            	String xmlPadraoPardini = padronizarXmlResultadosParaFormatoPardini(respostaMercolab);
                resultados = ParserResultadoMercolab.analisarXMLHPardini(new ByteArrayInputStream(xmlPadraoPardini.getBytes()));
            } catch (Exception e) {
            	setTextoInformacoes("\nFalha ao importar resultados - " + e.getMessage(), false);
            }

            if (resultados != null) {
                // importarResultados enables the button again in its finally block, so this branch
                // does not enable it itself.
                importarResultados(resultados.getFilhos());
            } else {
                buttonImportarWS.setEnabled(true);
            }
        }
    }

	/**
	 * Turns the reply into the shape analisarXMLHPardini parses. The reply's bytes, in the
	 * platform charset, are decoded again as ISO-8859-1. The text is cut from the first
	 * <Protocolo> up to, but not including, </Resultados>, and passed to
	 * StringUtil.escreveCabecalho. For example,
	 * "<Resultados><Protocolo>1</Protocolo><Pedido>x</Pedido></Resultados>" is cut to
	 * "<Protocolo>1</Protocolo><Pedido>x</Pedido>". A missing tag gives an index of -1, and
	 * substring throws.
	 */
	private String padronizarXmlResultadosParaFormatoPardini(String xmlRespostaMercolab) throws UnsupportedEncodingException {
		String xmlCodificado = new String(xmlRespostaMercolab.getBytes(),"ISO-8859-1");
		int posicaoInicial = xmlCodificado.indexOf("<Protocolo>");
		int posicaoFinal = xmlCodificado.indexOf("</Resultados>");
		String conteudoResultados = xmlCodificado.substring(posicaoInicial, posicaoFinal);
		return StringUtil.escreveCabecalho(conteudoResultados);
	}

    public static long getModuloAcesso() {
        return 904000201L;
    }

    private boolean exameJaLancado(Registro reg) {
        // Situations L, C, I, E and O count as already entered. P (partial) and empty do not, so
        // those rows can still receive results.
        String sit = reg.getString("exr_situacao");
        return (sit.equals("L") || sit.equals("C") || sit.equals("I") || sit.equals("E") || sit.equals("O"));
    }

    private boolean exameColetado(Registro reg) {
        // Collected means the row exists and its exr_situacao is still empty.
        return (null != reg && Funcoes.textoVazio(reg.getString("exr_situacao")));
    }

    /**
     * Collects the filial prefix of each order's CodPedLab and loads the export data once per
     * distinct filial. Orders without SuperExame children are skipped. For example, with 2 filial
     * digits, "01000123", "01000456" and "02000001" yield "01" and "02". Filiais whose export data
     * has no codigo are dropped.
     */
    private List<FilialVOAux> getFiliaisExportacao(List<ElementoHPardini> pedidos) {
		List<String> filiaisSolicitacoes = new ArrayList<>();
    	for(ElementoHPardini pedido : pedidos) {
			if (pedido.getFilhos(ParserResultadoMercolab.Tags.SuperExame.name()).isEmpty()) {
				continue; // exame sem resultado ignorado
			}
			if (pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()) != null && pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()).getValor().length() >= ParametrosGerais.getDigitosTuboFilial()) {
				String codFilial = pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()).getValor().substring(0, ParametrosGerais.getDigitosTuboFilial());
				filiaisSolicitacoes.add(codFilial);
			}
		}
		// LinkedHashSet removes duplicates and keeps the first-seen order.
		filiaisSolicitacoes = new ArrayList<>(new LinkedHashSet<>(filiaisSolicitacoes));

		List<FilialVOAux> filiaisExportacao = new ArrayList<>();
		for(String filial : filiaisSolicitacoes) {
			FilialVOAux filialExportacao = getDadosExportacao(filial);
			if(null != filialExportacao && filialExportacao.getCodigo() != null){
				filiaisExportacao.add(filialExportacao);
			}
		}
		return filiaisExportacao;
	}

    /**
     * Runs the whole import for the parsed orders. st carries the result writes, st2 the export
     * and web updates, and st3 the web result build. When no statement can be obtained, nothing is
     * imported and only the progress bar is hidden.
     */
    private void importarResultados(List<ElementoHPardini> pedidos) {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        Statement st3 = Conexao.getStatement();
        if (st != null) {
            try {
                // The progress bar counts orders. It advances before the skip checks, so skipped
                // orders still move it.
                progress.setMaximum(pedidos.size());
                progress.setValue(0);
                progress.setVisible(true);
                // Maps "filial|requisição" to the lab's order code for each row that reaches the
                // end of the row loop. A later row for the same requisition overwrites the value.
                Map<String, String> requisicoesEnvioNotificacao = new HashMap<>();
                // Built once before the loop, so each filial's export settings are queried only
                // once per run.
                List<FilialVOAux> filiaisExportacao = getFiliaisExportacao(pedidos);
                for (ElementoHPardini pedido : pedidos) {
                    progress.setValue(progress.getValue() + 1);
                    if (pedido.getFilhos(ParserResultadoMercolab.Tags.SuperExame.name()).isEmpty()) {
                        continue; // exame sem resultado ignorado
                    }
                    // CodPedLab holds the filial digits followed by the requisition digits. For
                    // example, with 2 filial digits, "01000123" gives fil_codigo "01" and
                    // req_codigo "000123".
                    if (pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()) != null && !Funcoes.textoVazio(pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()).getValor()) && pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()).getValor().length() >= ParametrosGerais.getDigitosTuboFilial()) {
                        String fil_codigo = pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()).getValor().substring(0, ParametrosGerais.getDigitosTuboFilial());
                        String req_codigo = pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()).getValor().substring(ParametrosGerais.getDigitosTuboFilial());
                        String codigoPedidoApoio = pedido.getFilho(ParserResultadoMercolab.Tags.CodPedApoio.name()).getValor();

                        // Gives the requisition numbers to search for this order, or null when
                        // none is found. The lab's agruparMultiguias setting is passed along.
                        Integer[] multiguias = verificarRequisicaoMultiguia(fil_codigo, req_codigo, labExterno.agruparMultiguias);
                        if(null == multiguias) {
                        	setTextoInformacoes("\nNenhuma requisição encontrada para o codigo apoio: "+codigoPedidoApoio, false);
                            continue;
                        }

                        if(pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()) != null && !Funcoes.textoVazio(pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()).getValor())) {
                        	// The code must have exactly the configured filial plus requisition
                        	// length. With 2 and 6 digits, "01000123" (8) passes and "0100012" (7)
                        	// is reported and skipped.
                        	int tamTubo = (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
							if(pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()).getValor().length() != tamTubo) {
								setTextoInformacoes("\nCódigo da requisição recebida é incompativel com as configurações de tubo: "+pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()).getValor(), false);
								continue;
							}

							// Only all-digit codes are imported. The '.' and ',' checks reject
							// codes such as "01.00012" even where Funcoes.isNumeric accepts them.
							if(Funcoes.isNumeric(pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()).getValor()) && !pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()).getValor().contains(".") && !pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()).getValor().contains(",")) {
								
								for (ElementoHPardini superExame : pedido.getFilhos(ParserResultadoMercolab.Tags.SuperExame.name())) {
	                                // An exam whose MaterialNome is missing, is empty or has no
	                                // '|' is reported as not found and skipped.
	                                if (!exameEMaterialValido(superExame)) {
	                                	setTextoInformacoes("\nRequisição não encontrada: " + fil_codigo + req_codigo, false);
	                                	continue; // exame inválido
	                                }
	
	                                String exameEvtevex = superExame.getFilho("CodExmLab").getValor();
	                                // MaterialNome has the form "code|description", and the local
	                                // material code is the part before the '|'; "12|SANGUE" gives
	                                // "12".
	                                String materialEvtevex = superExame.getFilho(ParserResultadoMercolab.Tags.MaterialNome.name()).getValor().split("\\|")[0];
	                                String situacaoExame = service.getSituacaoExame(fil_codigo, labExterno.codigoLab,multiguias, exameEvtevex, materialEvtevex);
	                                // o exame pode estar como PENDENTE (P) e ainda assim receber o resultado
	                                if(!Funcoes.textoVazio(situacaoExame) && !situacaoExame.equals("P")) {
	                                	//Se for desentrelacamento, aqui vem aquele exame que já foi importado em pdf, e apenas a requisição que foi encaminhada não esta liberada
	                                	boolean exameDesmPDF = exameDesmembradoImportadoEmPDF(multiguias, fil_codigo, req_codigo, exameEvtevex, materialEvtevex);
	                                	// A child of a split exam whose combined PDF was already
	                                	// saved in this run is skipped without a message.
	                                	if(!exameDesmPDF) {
	                                		String descricaoSituacao = Tipos.tipoSituacaoExame(situacaoExame);
	    		                			setTextoInformacoes(String.format("\n Exame %s %s",exameEvtevex+"|"+materialEvtevex, descricaoSituacao), false);
	                                	}
	                                	continue;
	                                }
	                                // May return two rows for one requisition: the exam itself,
	                                // and the parent of a split exam relabelled as its first
	                                // child.
	                                LinkedList<Registro> listaRegistros = processarPaiFilhos(st, superExame, fil_codigo, multiguias, codigoPedidoApoio);
	                                if(listaRegistros != null && !listaRegistros.isEmpty()){
	                                    for(Registro reg : listaRegistros) {
	                                        if (null != reg) {
	                                            // Split rows are reported under the parent code, and
	                                            // plain rows under their own exam code.
	                                            String codExame = (exameDesmembrado(reg) ? reg.getString("examePai") : reg.getString("exa_codigo"));
	                                            if (exameJaLancado(reg)) {
	                                                // When PDF import is configured for an entered row,
	                                                // none of the branches below run for it; the row
	                                                // only goes on to the notification map.
	                                                if(!importaEmPDF(reg)) {
	                                                	adicionarAoModeloRelatorio(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"),reg.getString("mco_codigo"), Situacao.JA_LANCADO);
	                                                	setTextoInformacoes(String.format("\nRequisição do %s: %s exame %s %s", protocolo.getDescricao(), codigoPedidoApoio, codExame, Situacao.JA_LANCADO.descricao), false);
	                                                	continue;
	                                                }
	                                            } else if (!exameColetado(reg) && !reg.getString("exr_situacao").equals("P")) {
	                                            	setTextoInformacoes(String.format("\nRequisição do %s: %s exame %s %s", protocolo.getDescricao(), codigoPedidoApoio, codExame, Situacao.SEM_MATERIAL.descricao), false);
	                                            	adicionarAoModeloRelatorio(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"),reg.getString("mco_codigo"), Situacao.SEM_MATERIAL);
	                                                continue;
	                                            } else if (!exameRelacionado(reg)) {
	                                            	adicionarAoModeloRelatorio(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"),reg.getString("mco_codigo"), Situacao.SEM_RELACIONAMENTO);
	                                            	setTextoInformacoes("\nResultado de " + reg.getString("req_codigo") + "|" + codExame + " - Sem relacionamento", false);
	                                            	continue;
	                                            } else {
	                                                // True only when a PDF was actually saved. When a
	                                                // PDF import was tried and failed, the row falls
	                                                // through to the field import below.
	                                                boolean resultadoEmPDF = resultadoImportadoEmPDF(reg, superExame);
	                                                if (resultadoEmPDF) {
	                                                    continue;
	                                                } else {
	                                                    // ---- Variáveis de estado do exame
	                                                    if (reg.nulo("examePai")) {
	                                                        // Plain rows get their own code as examePai, so
	                                                        // exameDesmembrado returns false and codExame equals
	                                                        // codExamePai in the format checks.
	                                                        reg.setValor("examePai", reg.getString("exa_codigo"));
	                                                    }
	                                                    boolean salvoParcial = (reg.getString("exr_situacao").equals("P"));
	
	                                                    // ---- Layout/formatação do exame
	                                                    ExameUtil.pegaLayoutIdade(reg.getString("fil_codigo"), Integer.parseInt(reg.getString("req_idade")), reg.getString("req_anomes"), reg.getString(CODIGO_LAYOUT), reg.getString("examePai"), Integer.parseInt(reg.getString("mco_codigo")), Integer.parseInt(reg.getString("met_codigo")),"elm_formato", reg);
	
	                                                    // Se o exame já foi salvo parcialmente, usa a formatacao que já está no reg, carregada pelo método acima, senão usa o formato padrão
	                                                    Registro formato = new Registro();
	                                                    formato.setValor(FORMATO, reg.getValor("formatoPadrao"));
	                                                    formato.setValor("met_codigo", reg.getValor("met_codigo"));
	                                                    // A partially saved exam keeps the formatting it was
	                                                    // first saved with, so new values land in the same
	                                                    // layout.
	                                                    Registro formatacao = salvoParcial ? (Registro) reg.getValor(FORMATACAO) : formato;
	
	                                                    // ---- Validação do formato importado
	                                                    int situacaoFormato = validaSituacaoVersaoIncorreta(formatacao, superExame, reg);
	
	                                                    // A result whose format code is "PDF", in any case,
	                                                    // has no fields to import, so the row is only
	                                                    // reported and skipped.
	                                                    if(superExame.getFilho("CodigoFormato").getValor().equalsIgnoreCase("PDF")) {
	                                                    	setTextoInformacoes("\nResultado em PDF para: " + Funcoes.preencheZero(reg.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(reg.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao()) + "|" + reg.getString("exa_codigo") + " - Disponível em PDF no site do Laboratório Hermes Pardini", false);
	                                                        continue;
	                                                        
	                                                    } else if (situacaoFormato == SITUACAO_FORMATO_INCORRETO || situacaoFormato == SITUACAO_FORMATO_IMPORTAR_ESTRUTURA_DIFERENTE || situacaoFormato == SITUACAO_FORMATO_VERSAO_NAO_LOCALIZADA) {
	
	                                                        adicionarAoModeloRelatorio(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"),reg.getString("mco_codigo"), Situacao.VERSAO_INCOMPATIVEL);
	
	                                                        String mensagem = "";
	
	                                                        if (situacaoFormato == SITUACAO_FORMATO_VERSAO_NAO_LOCALIZADA) {
	                                                            mensagem = " - Não localizado modelo para importação";
	                                                        } else if (situacaoFormato == SITUACAO_FORMATO_INCORRETO) {
	                                                            mensagem = " - Versão incorreta ";
	                                                        } else if (situacaoFormato == SITUACAO_FORMATO_IMPORTAR_ESTRUTURA_DIFERENTE) {
	                                                            mensagem = " - Estrutura incorreta";
	                                                        }
	
	                                                        String codFormatoMercolab = (superExame.contemFilho("CodigoFormato") ? superExame.getFilho("CodigoFormato").getValor() : "");
	
	                                                        setTextoInformacoes("\nResultado de " + reg.getString("req_codigo")+ "|" + reg.getString("exa_codigo") + " formato: " + codFormatoMercolab + mensagem, false);
	                                                        continue;
	                                                    } else if(situacaoFormato == SITUACAO_FORMATO_ATRIBUTOS_DIFERENTES) {
	                                                        adicionarAoModeloRelatorio(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"),reg.getString("mco_codigo"), Situacao.VERSAO_INCOMPATIVEL);
	                                                        setTextoInformacoes("\nResultado de " + reg.getString("req_codigo")+ "|" + reg.getString("exa_codigo")+" - Estrutura incorreta", false);
	                                                        continue;
	                                                    }

	                                                    // Order matters: the imported fields and then
	                                                    // RecepcaoUtil's data are added with putAll, so a
	                                                    // key repeated in a later map replaces the earlier
	                                                    // value.
	                                                    Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("fil_codigo"), false, false);
	
	                                                    Map<String, Object> camposImportacao = new HashMap<>();
                                                        // Keys take the form "~format|field", with
                                                        // "@exam#material" added for split exams; see
                                                        // carregarCamposImportacao.
                                                        camposImportacao = carregarCamposImportacao(superExame, reg);
	                                                    dados.putAll(camposImportacao);

														Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("pac_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("met_codigo"));
	                                                    Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(reg.getString("exa_codigo"), reg.getString("fil_codigo"));

	                                                    // When histories exist but none are kept per exam
	                                                    // code, the filial-wide histories (exam null) are
	                                                    // loaded instead.
	                                                    if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()) {
	                                                        historicos = ExameUtil.getHistoricos(null, reg.getString("fil_codigo"));
	                                                    }
	                                                    // PreencheHash
	                                                    dados.putAll(RecepcaoUtil.preencheHashDados(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo")));
	                                                    // Any answers already stored in exr_resposta are
	                                                    // passed to the full Resultado.
	                                                    Map<String, Object> resposta = Resultado.getCamposResultado(reg.getString("exr_resposta"));
	                                                    // The first Resultado is built only to compute
	                                                    // getResultado from the format and data. That text
	                                                    // is then passed into the full Resultado, which also
	                                                    // gets the answers, histories and previous results.
	                                                    Resultado res = new Resultado(formatacao.getString(FORMATO), dados);
	                                                    res.atualizarComponentes();
	                                                    // The ordering argument is 0 when
	                                                    // getOrdenarExamesAnteriores is "C" and 1 otherwise.
	                                                    res = new Resultado(null, formatacao.getString(FORMATO), dados, resposta, historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"), resAnterior, null, true, ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1, false, res.getResultado());
	                                                    res.atualizarComponentes();
	                                                    // Valida condição
	                                                    if (!res.verificarCondicao()) {
	                                                        adicionarAoModeloRelatorio(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"),reg.getString("mco_codigo"), Situacao.CONDICAO_INSATISFEITA);
	                                                        setTextoInformacoes("\nResultado de " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + " - Condição insatisfeita", false);
	                                                        continue;
	                                                    }
	
	                                                    // Exams without exa_salvaparcial always count as
	                                                    // complete. With it, resultadoCompleto(true) is
	                                                    // tried first, and resultadoCompleto(false) only
	                                                    // when that fails.
	                                                    boolean completo = true;
	                                                    if (reg.getBoolean("exa_salvaparcial")) {
	                                                        completo = res.resultadoCompleto(true);
	                                                    }
	                                                    if (!completo && reg.getBoolean("exa_salvaparcial")) {
	                                                        completo = res.resultadoCompleto(false);
	                                                    }
	                                                    // A complete result is saved as L with its full
	                                                    // text; otherwise it is saved as P with
	                                                    // getResultadoParcial.
	                                                    String novaSituacao = completo ? "L" : "P";
	                                                    String resultado = completo ? res.getResultado() : res.getResultadoParcial();
	
	                                                    // Grava exame enviado para apoio
	                                                    Util.gravaAlteracaoExameRequisicaoParaApoio(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));
	
	                                                    //Valida se salva exame como Conferido
	                                                    boolean marcarConferido = false;
	                                                    // Conference is considered only when it is enabled,
	                                                    // has a user and the result is complete.
	                                                    // verificarValidacao 1 marks the row conferred and 2
	                                                    // stays silent. Any other value adds a
	                                                    // VALIDACAO_INSATISFEITA row and a message, and the
	                                                    // result is still saved unconferred, so the report
	                                                    // gets a second row for it below.
	                                                    if (conferirAutomatico && codigoUsuarioConferenciaAutomatica != null && completo) {
	                                                        int verificacao = res.verificarValidacao();
	                                                        marcarConferido = (verificacao == 1);
	                                                        if (!marcarConferido && verificacao != 2) {
	                                                            adicionarAoModeloRelatorio(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"),reg.getString("mco_codigo"), Situacao.VALIDACAO_INSATISFEITA);
	                                                            setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: " + reg.getString("req_codigo") + "|" + reg.getString("exa_codigo") + (!Funcoes.textoVazio(res.getMensagemValidacao()) ? " - " + res.getMensagemValidacao() : ""), false);
	                                                        }
	                                                    }
	
	                                                    // The link between the requisition and the lab's
	                                                    // order code is inserted only when it does not exist
	                                                    // yet, so repeated imports do not duplicate it.
	                                                    if (!existeRequisicaoLabExterno(reg.getInt("fil_codigo"), codigoLabExterno, reg.getInt("req_codigo"), codigoPedidoApoio)) {
	                                                    	inserirDadosRequisicao(st, codigoLabExterno, codigoPedidoApoio, reg.getString("fil_codigo"), reg.getInt("req_codigo"));
	                                                    }
	
	                                                    if (reg.getValor("examePai") != null) {
	                                                        // For split rows, exa_codigo goes back to the parent
	                                                        // from here on, so the save and the exports below
	                                                        // target the parent exam row.
	                                                        reg.setValor("exa_codigo", reg.getString("examePai"));
	                                                    }
	                                                    boolean validacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;
	                                                    boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;
	                                                    // Writes through st and st2, using the method from
	                                                    // the chosen formatting and the conference flags
	                                                    // computed above.
	                                                    salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString("met_codigo"), reg, reg, marcarConferido, codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, null);
	
														// Looks up the row's filial among the preloaded
														// export data. An absent filial disables both the
														// web export and the filial export below.
														Optional<FilialVOAux> filialExportacao =  filiaisExportacao.stream()
																.filter(f -> f.getCodigo().equals(reg.getInt("fil_codigo")))
																.findAny();
														
														// Web export needs a non-empty base type and a
														// filial that is not web stand-alone.
														if (exportarBaseWeb(filialExportacao)) {
	                                                        Map mapa = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), resultado, false);
	
	                                                        // The web result map is built from the same result
	                                                        // text that was saved, so the local and web copies
	                                                        // match.
	                                                        exportarParaWeb(st, getCodigoBaseWeb(reg.getString("fil_codigo")), novaSituacao, reg, mapa, resultado, formatacao.getString(FORMATO_TEXTO));
	
	                                                        if (ExportaWeb.isGerarPdfResultado(st2, reg.getString("fil_codigo"))) {
	                                                            ExportaWeb.enviarResultadoPDF(st2, reg.getString("fil_codigo"), reg.getString("req_codigo"), getCodigoBaseWeb(reg.getString("fil_codigo")));
	                                                        }
	                                                        atualizarPaginaOrdemExameWeb(st2, reg);
	                                                    }
	
	
	                                                    // The control table is updated only for complete
	                                                    // results. The reference date is the material date
	                                                    // when getDataAnterioresUsandoColeta is set, and the
	                                                    // current time otherwise.
	                                                    if (completo) {
	                                                        Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();
	                                                        Date horaColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();
	                                                        atualizarTabelaExamesControle(st, reg, res.getResultadoAnterior(dataColeta, horaColeta));
	
	                                                    }
	
														if(filialExportaExames(filialExportacao)) {
	                                                        editarRequisicaoExportaFiliais(st2, reg);
	                                                    }
	
	                                                    atualizarSituacaoExameInterfaceamento(st, reg);
	                                                    // Report situation: complete and conferred gives
	                                                    // CONFERIDO, complete alone gives LANCADO, and
	                                                    // anything else gives LANCADO_PARCIALMENTE.
	                                                    adicionarAoModeloRelatorio(reg.getString("fil_codigo"), reg.getString("req_codigo"), codExame, reg.getString("mco_codigo"), (completo ? (marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO) : Situacao.LANCADO_PARCIALMENTE));
	                                                    setTextoInformacoes("\nResultado recebido para: " + Funcoes.preencheZero(reg.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()) + Funcoes.preencheZero(reg.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao()) + "|" + reg.getString("exa_codigo") + " - " + (completo ? (marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO) : Situacao.LANCADO_PARCIALMENTE), false);
	                                                }
	                                            }
	                                        }
	
	                                        // Reached only by rows saved above, or by entered rows
	                                        // with PDF import configured; every continue above
	                                        // skips this line.
	                                        String filialRequisicao = reg.getString("fil_codigo") + "|" + reg.getString("req_codigo");
	                                        requisicoesEnvioNotificacao.put(filialRequisicao, codigoPedidoApoio);
	                                    }
	                                }else {
	                                	// Also shown when the material code before '|' is not
	                                	// numeric, since processarPaiFilhos then returns an empty
	                                	// list.
	                                	setTextoInformacoes("\nRequisição não encontrada: " + fil_codigo + req_codigo, false);
	                                }
	                            }
	                            // Called once after each order's exams, so the work of earlier
	                            // orders is handled before a later failure. The catch calls
	                            // Conexao.anulaSQL instead.
	                            Conexao.arquivaSQL();
							}else {
                                // Codes with letters, '.' or ',' were not issued by this system's
                                // tube numbering and are ignored.
                                setTextoInformacoes("\nRequisição: "+pedido.getFilho(ParserResultadoMercolab.Tags.CodPedLab.name()).getValor()+" não gerada pelo Evtevex ignorada na importação", false);
							}
						} else {
                        	setTextoInformacoes("\nNenhuma requisição encontrada para o codigo apoio: "+codigoPedidoApoio, false);
                        }
                    } else {
                    	// The order code is shown when present, and empty text otherwise.
                    	String tmp = (pedido.getFilho(ParserResultadoMercolab.Tags.CodPedApoio.name()) != null ? pedido.getFilho(ParserResultadoMercolab.Tags.CodPedApoio.name()).getValor() : "");
                    	setTextoInformacoes("\nNenhuma requisição encontrada para o codigo apoio: " + tmp, false);
                    }
                }
                buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > -1);
            } catch (Exception e) {
                try {
                    // A failure of anulaSQL is ignored, so that the original error is the one
                    // shown.
                    Conexao.anulaSQL();
                } catch (Exception e1) {
                }
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoMercolab");
            } finally {
                // Runs on success and on failure, so the statements are closed and the button is
                // enabled again either way.
                Conexao.fecharStatement(st, st2, st3);
                buttonImportarWS.setEnabled(true);
            }
        }
        progress.setVisible(false);
    }

    /**
     * Builds lookup keys with leading zeros removed by Integer.valueOf, for example filial "01" as
     * "1", requisition "000123" as "123" and material "012" as "12". It then relies on
     * ConfiguracaoExameMercolabVO's equals for contains. With more than one requisition number,
     * each one is tried and the first hit returns true; with one, the order's own req_codigo is
     * used.
     */
    private boolean exameDesmembradoImportadoEmPDF(Integer[] multiguias, String fil_codigo, String req_codigo, String exameEvtevex, String materialEvtevex){
    	boolean exameDesmPDF=false;
    	if(multiguias.length > 1) {
			for (Integer guia : multiguias) {
				ConfiguracaoExameMercolabVO temp = new ConfiguracaoExameMercolabVO();
    			temp.setCodigoFilial(Integer.valueOf(fil_codigo).toString());
    			temp.setCodigoRequisicao(guia.toString());
    			temp.setCodigoExame(exameEvtevex);
    			temp.setCodigoMaterial(Integer.valueOf(materialEvtevex).toString());
    			exameDesmPDF=desmembradosImportados.contains(temp);
    			if(exameDesmPDF) return exameDesmPDF;
			}
    		
		}else {
			ConfiguracaoExameMercolabVO temp = new ConfiguracaoExameMercolabVO();
			temp.setCodigoFilial(Integer.valueOf(fil_codigo).toString());
			temp.setCodigoRequisicao(Integer.valueOf(req_codigo).toString());
			temp.setCodigoExame(exameEvtevex);
			temp.setCodigoMaterial(Integer.valueOf(materialEvtevex).toString());
			exameDesmPDF=desmembradosImportados.contains(temp);
		}
    	return exameDesmPDF;
    }

    private Map<String, Object> carregarCamposImportacao(ElementoHPardini superExame, Registro reg){
    	Map<String, Object> dados = new HashMap<>();
    	// A null SuperExame returns an empty map, so putAll in the caller adds nothing.
    	if(null == superExame) return dados;
    	
    	String codExame = reg.getString("exa_codigo");
    	String codExamePai = reg.getString("examePai");
    	String inicioCampo = "";
    	String fimCampo = "";
    	List<String> formatos = new ArrayList<>();
    	if(codExame.equals(codExamePai)) {
			formatos.add(superExame.getFilho("CodigoFormato").getValor());
    	}else {//desentrelaçamento
			String xmlExameDesm = reg.getString("ele_xmllabexterno");
			List<String> formatosDesm = StringUtil.getListValores(xmlExameDesm, "codigoFormato");
			for(String formatoDesm : formatosDesm) {
				formatos.add(formatoDesm);
			}
			fimCampo = "@"+reg.getString("exa_codigo")+"#"+reg.getString("mco_codigo");//formata o nome do campo recebido
    	}
    	

    	for (String formato : formatos) {
    		inicioCampo = "~"+formato+"|";//formata o nome do campo recebido
    		String codigoExame = (superExame.contemFilho("CodExmApoio") ? superExame.getFilho("CodExmApoio").getValor() : "");
    		dados.put(inicioCampo+"codigoExame"+fimCampo, codigoExame);

    		String descricaoExame = (superExame.contemFilho("ExameNome") ? superExame.getFilho("ExameNome").getValor() : "");
    		dados.put(inicioCampo+"descricaoExame"+fimCampo, descricaoExame);

    		// The description is the part after '|' in MaterialNome, while the code before it was
    		// used for the row lookup.
    		String materialNome = (superExame.contemFilho("MaterialNome") ? superExame.getFilho("MaterialNome").getValor().split("\\|")[1] : "");
    		dados.put(inicioCampo+"descricaoMaterial"+fimCampo, materialNome);

    		String codigoFormato = superExame.getFilho("CodigoFormato").getValor();
    		dados.put(inicioCampo+"codigoFormato"+fimCampo, codigoFormato);

    		ElementoHPardini exameMercolab = superExame.getFilho(EXAME);
    		String metodo = (exameMercolab.contemFilho("Metodo") ? exameMercolab.getFilho("Metodo").getValor() : "");
    		dados.put(inicioCampo+"metodo"+fimCampo, metodo);

    		String nota = (exameMercolab.contemFilho("Nota") ? exameMercolab.getFilho("Nota").getValor() : "");
    		dados.put(inicioCampo+"nota"+fimCampo, nota);

    		// Each ItemDeExame adds its value, reference and unit under keys built from the same
    		// prefix and suffix.
    		for(ElementoHPardini itemDeExame : superExame.getFilhos(ELEMENTO_ITEMEXAME)) {
    			carregarItensDeExame(itemDeExame, inicioCampo, dados,fimCampo);
    		}
		}
    	return dados;
    }

	/**
	 * Items without a Nome are skipped. The value is stored under the bare name, the reference
	 * value under "valorReferencia_" plus the name, and the unit under "unidadeMedida_" plus the
	 * name, only when the unit is non-empty. Values pass through StringUtil.xmlToTexto, and the
	 * Resultado child is assumed to exist.
	 */
	private void carregarItensDeExame(ElementoHPardini elemento, String inicioCampo, Map<String, Object> dados, String fimCampo) {
		String nome = (elemento.contemFilho("Nome") ? elemento.getFilho("Nome").getValor() : "");
		if(!Funcoes.textoVazio(nome)) {
			ElementoHPardini conteudo = elemento.getFilho("Resultado").getFilho("Conteudo");
			ElementoHPardini valorRef = elemento.getFilho("Resultado").getFilho("ValorDeReferencia");
			ElementoHPardini unidadeMedida = elemento.getFilho("Resultado").getFilho("UnidadeDeMedida");

			if(null != conteudo) {
				String valorConteudo = (conteudo.contemFilho("Valor") ? StringUtil.xmlToTexto(conteudo.getFilho("Valor").getValor()) : "");
				dados.put(inicioCampo+nome+fimCampo, valorConteudo);
			}
			if(null != valorRef) {
				String valorValorRef = (valorRef.contemFilho("Valor") ? StringUtil.xmlToTexto(valorRef.getFilho("Valor").getValor()) : "");
				dados.put(inicioCampo+"valorReferencia_"+nome+fimCampo, valorValorRef);
			}

			if(null != unidadeMedida && !Funcoes.textoVazio(unidadeMedida.getValor())) {
				String valorUnMedida = unidadeMedida.getValor();
				dados.put(inicioCampo+"unidadeMedida_"+nome+fimCampo, valorUnMedida);
			}
		}
	}

	/**
	 * Returns true when the exam and material of this filial have a non-empty lab XML for this
	 * external lab, and copies that XML into reg as ele_xmllabexterno. It returns false for a null
	 * reg or when no row matches. Filial and material are trimmed and parsed as ints, and
	 * non-numeric text throws.
	 */
	private boolean exameRelacionado(Registro reg) throws SQLException {
        if (null != reg) {
            String fil = reg.getString("fil_codigo");
            String exa = reg.getString("exa_codigo");
            String mco = reg.getString("mco_codigo");

            StringBuilder sql = new StringBuilder();
            sql.append("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
            sql.append(" where fil_codigo = ?");
            sql.append(" and exa_codigo = ? and mco_codigo = ?");
            sql.append(" and lae_codigo = ?");
            sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");

            // A separate statement is used, so the caller's st is not disturbed, and it is closed
            // in the finally block.
            Statement st = Conexao.getStatement();
            PreparedStatement ps = null;
            try {
                ps = st.getConnection().prepareStatement(sql.toString());
                ps.setInt(1, Integer.parseInt(fil.trim()));
                ps.setString(2, exa);
                ps.setInt(3, Integer.parseInt(mco.trim()));
                ps.setInt(4, codigoLabExterno);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    if (rs.getInt("lae_codigo") != codigoLabExterno) {
                        return false;
                    } else {
                        String xml = rs.getString("ele_xmllabexterno");
                        reg.setValor("ele_xmllabexterno", xml);
                    }
                    return true;
                }
            } finally {
                if (ps != null) {
                    ps.close();
                }
                Conexao.fecharStatement(st);
            }
        }
        return false;
    }

    /**
     * Runs only when the map is non-empty and automatic conference is on with a user set. For each
     * entry, the filial comes from the part of the key before the first '-' and the requisition
     * from the value, and entries with empty text are skipped. Each of the four channels (SMS,
     * email, push, WhatsApp) is logged only when its own block check for that requisition fails.
     */
    private void enviarNotificacoes(HashMap<String, String> hashMapFilialRequisicao) throws Exception {
        if (!hashMapFilialRequisicao.isEmpty() && conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)) {
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            String filial = "";
            String requisicao = "";
            try {
                for (Map.Entry<String, String> filReq : hashMapFilialRequisicao.entrySet()) {
                    String[] filialRequisicao = filReq.getKey().split("-");
                    if (filialRequisicao.length > 1) {
                        filial = filialRequisicao[0];
                    }
                    requisicao = filReq.getValue();
                    if (Funcoes.textoVazio(filial) || Funcoes.textoVazio(requisicao)) {
                        continue;
                    }
                    if (!SMSUtil.isBloquearSMSExamePronto(filial, requisicao, st)) {
                        SMSUtil.criaLogSmsComDadosRequisicao(filial, requisicao, ExportaSMS.TipoSMS.RESULTADO, st, st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
                    }
                    if (!EmailUtil.isBloquearEmailExamePronto(filial, requisicao, st)) {
                        EmailUtil.criaLogEmail(filial, requisicao, null, EmailUtil.TipoEmail.RESULTADO, st, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), DBUtil.buscaBaseWeb(st, filial), Variaveis.login, DBUtil.buscaTipoBase(st, filial));
                    }
                    if (!PushUtil.isBloquearPushExamePronto(filial, requisicao, st)) {
                        PushUtil.criaLogPushComDadosRequisicao(filial, requisicao, TipoPush.RESULTADO, st, st2, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
                    }
                    if (!WhatsAppUtil.isBloquearWhatsappExamePronto(filial, requisicao, st)) {
                        WhatsAppUtil.criaLogWhatsappComDadosRequisicao(filial, requisicao, TipoWhatsapp.RESULTADO, st, st2, ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), DBUtil.buscaBaseWeb(st, filial));
                    }
                }
            } finally {
                Conexao.fecharStatement(st, st2);
            }
        }
    }

    /**
     * processarPaiFilhos sets examePai to the parent and exa_codigo to the first child, so split
     * rows differ here. Plain rows get examePai equal to exa_codigo in importarResultados.
     */
    private boolean exameDesmembrado(Registro reg) {
        return (!Funcoes.textoVazio(reg.getString("examePai")) && !reg.getString("examePai").equals(reg.getString("exa_codigo")));
    }

    /**
     * Verifica se o resultado deve ser importado em PDF, pela tag <formato_pdf> do exame ou <importarResultadoPdf> da configuração do laboratório externo
     */
    private boolean importaEmPDF(Registro reg) {
        // Split rows are read from the parent's XML, which processarPaiFilhos stores as
        // xmllabexternopai.
        String nomeColuna = (exameDesmembrado(reg) ? "xmllabexternopai" : "ele_xmllabexterno");
        return reg.getString(nomeColuna).contains("<formato_pdf>SIM</formato_pdf>") || reg.getString("lae_configuracao").contains("<importarResultadoPdf>true</importarResultadoPdf>");
    }

    /**
     * Same rule as exportarBaseWeb, but for a FilialVOAux given directly rather than an Optional.
     */
    private boolean isExportarBaseWeb(FilialVOAux filialVO) {
        return (!Funcoes.textoVazio(filialVO.getTipoBase()) && !filialVO.isWebStandAlone());
    }
    
    /**
     * Returns true only when a PDF was saved for the row, and only when importaEmPDF allows it. A
     * split exam requests one PDF per child listed by getExamesDesmembradosPDF and concatenates
     * them, saving under the parent only when all arrived. With 3 children and 2 PDFs, nothing is
     * saved and false is returned. A plain exam needs a single reply containing <PDF>.
     */
    private boolean resultadoImportadoEmPDF(Registro reg, ElementoHPardini examePardini) throws Exception {
        boolean importouPDF = false;
        // Used only for the report situation; the save receives the raw conference settings
        // separately.
        boolean conferido = (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica));

        if (importaEmPDF(reg)) {
            if (exameDesmembrado(reg)) {
                byte[] resultadosDesmembrados = null;
                List<ConfiguracaoExameMercolabVO> desmembrados = service.getExamesDesmembradosPDF(reg);

                Base64 base64 = new Base64();
                
                int resultadosRecebidos = 0; 
                for(ConfiguracaoExameMercolabVO desm : desmembrados) {
                	String resultadoPDFBase64 = service.importarResultadoPDFWebServiceEmBase64(labExterno, gerarXMLConsultaResultadosPDF(examePardini, desm.getCodigoExame()));
        			// A usable reply is non-empty, does not start with "Falha" and contains <PDF>.
        			// A failure shows the Erro text when present, or the whole reply otherwise.
        			// Any other reply is ignored silently.
        			if(!Funcoes.textoVazio(resultadoPDFBase64) && !resultadoPDFBase64.startsWith("Falha") && resultadoPDFBase64.contains("<PDF>")) {
        				String pdfBase64 = StringUtil.getValor(resultadoPDFBase64, "PDF");
                        byte[] resultadoEmBytes = Base64.decodeBase64(pdfBase64);
                        // Starts from null, so the first child's PDF becomes the initial document
                        // and each later one is appended in list order.
                        resultadosDesmembrados = ResultadosUtil.concatenarPdfs(resultadosDesmembrados, resultadoEmBytes, "Resultado");
                        resultadosRecebidos++;
        			}else if(!Funcoes.textoVazio(resultadoPDFBase64) && (resultadoPDFBase64.startsWith("Falha") || resultadoPDFBase64.contains("<Erro>"))) {
        				if(resultadoPDFBase64.contains("<Erro>")) {
        					String mensagemErro = StringUtil.getValor(resultadoPDFBase64, "Erro");
        					resultadoPDFBase64 = mensagemErro;
        				}
        				setTextoInformacoes(String.format("\nFalha na importação do exame %s em PDF - motivo: %s", desm.getCodigoExame(), resultadoPDFBase64), false);
        			}
                }
                
                // Counts only the successful replies, so a single failed child leaves the combined
                // PDF unsaved.
                if(resultadosRecebidos == desmembrados.size()) {
                	String resultadoDesmembradosBase64 = base64.encodeAsString(resultadosDesmembrados);

                	ConfiguracaoExameMercolabVO examePai = ConfiguracaoExameMercolabVO.fromRegistro(reg);
                    examePai.setCodigoExame(reg.getString("examePai"));
            		service.salvarResultadoPDF(examePai, resultadoDesmembradosBase64, conferirAutomatico, codigoUsuarioConferenciaAutomatica);
            		setTextoInformacoes(String.format("\nResultado recebido para: %s%s|%s - Formato PDF - ", Funcoes.preencheZero(examePai.getCodigoFilial(), ParametrosGerais.getDigitosTuboFilial()), Funcoes.preencheZero(examePai.getCodigoRequisicao(), ParametrosGerais.getDigitosTuboRequisicao()),examePai.getCodigoExame(), ""), false);
            		adicionarAoModeloRelatorio(examePai.getCodigoFilial(), examePai.getCodigoRequisicao(), examePai.getCodigoExame(),examePai.getCodigoMaterial(), (conferido ? Situacao.CONFERIDO: Situacao.LANCADO));
            		
            		// Records the children, so that when they appear again in the same reply,
            		// exameDesmembradoImportadoEmPDF skips them quietly.
            		desmembrados.forEach(desm -> desmembradosImportados.add(desm));
            		importouPDF = true;
                }
            }else {
            	// Filial, requisition, exam and material for the save and the report come from the
            	// row.
            	ConfiguracaoExameMercolabVO exame = ConfiguracaoExameMercolabVO.fromRegistro(reg);
            	String resultadoPDFBase64 = service.importarResultadoPDFWebServiceEmBase64(labExterno, gerarXMLConsultaResultadosPDF(examePardini, reg.getString("exa_codigo")));
    			if(!Funcoes.textoVazio(resultadoPDFBase64) && !resultadoPDFBase64.startsWith("Falha") && resultadoPDFBase64.contains("<PDF>")) {
    				String pdfBase64 = StringUtil.getValor(resultadoPDFBase64, "PDF");
    				service.salvarResultadoPDF(exame, pdfBase64, conferirAutomatico, codigoUsuarioConferenciaAutomatica);
					setTextoInformacoes(String.format("\nResultado recebido para: %s%s|%s - Formato PDF - ", Funcoes.preencheZero(exame.getCodigoFilial(), ParametrosGerais.getDigitosTuboFilial()), Funcoes.preencheZero(exame.getCodigoRequisicao(), ParametrosGerais.getDigitosTuboRequisicao()), exame.getCodigoExame()), false);
					adicionarAoModeloRelatorio(exame.getCodigoFilial(), exame.getCodigoRequisicao(), exame.getCodigoExame(), exame.getCodigoMaterial(), (conferido ? Situacao.CONFERIDO : Situacao.LANCADO));

    				importouPDF = true;
    			}else if(!Funcoes.textoVazio(resultadoPDFBase64) && (resultadoPDFBase64.startsWith("Falha") || resultadoPDFBase64.contains("<Erro>"))) {
    				if(resultadoPDFBase64.contains("<Erro>")) {
    					String mensagemErro = StringUtil.getValor(resultadoPDFBase64, "Erro");
    					resultadoPDFBase64 = mensagemErro;
    				}
    				setTextoInformacoes(String.format("\nFalha na importação do exame %s em PDF - motivo: %s", exame.getCodigoExame(), resultadoPDFBase64), false);
    			}
            }
        }
        return importouPDF;
    }

	/**
	 * An empty Optional, for a filial without export data, means no export to other filiais.
	 */
	private boolean filialExportaExames(Optional<FilialVOAux> filialVO) {
		if(filialVO.isPresent()) {
			return filialVO.get().isExportarexames();
		}
		return false;
	}
    
	/**
	 * True when the filial has a non-empty base type and is not web stand-alone; an empty Optional
	 * gives false.
	 */
	private boolean exportarBaseWeb(Optional<FilialVOAux> filialVO) {
		if(filialVO.isPresent()) {
			return (!Funcoes.textoVazio(filialVO.get().getTipoBase()) && !filialVO.get().isWebStandAlone());
		}
		return false;
	}

	/**
	 * Loads a filial's export settings on its own statement, which is always closed. On an
	 * exception, the error is shown and the FilialVOAux created here is returned, which
	 * getFiliaisExportacao drops when its codigo is null.
	 */
	private FilialVOAux getDadosExportacao(String codFilial) {
		Statement st = Conexao.getStatement();
		FilialVOAux filialVO = new FilialVOAux();
    	try {
    		FilialService filService = new FilialService();
    		filialVO = filService.getDadosExportacao(st, codFilial);
    		
    		if(!carregouVO(filialVO)) {
    			return filialVO;
    		}

    	}catch (Exception e) {
    		ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoHPardini: 261");
		}finally {
    		Conexao.fecharStatement(st);
		}
		return filialVO;
	}
	
	/**
	 * Replaces the first versaoExameLabExterno element, tags included, with one holding the given
	 * version. For example, "<x><versaoExameLabExterno>3</versaoExameLabExterno></x>" with "4"
	 * becomes "<x><versaoExameLabExterno>4</versaoExameLabExterno></x>". The element must be
	 * present, because a -1 position makes delete throw.
	 */
	private String adicionarVersaoAoFormato(String numeroVersaoRecebida, String xml) {
        int posInicial = xml.indexOf("<versaoExameLabExterno>");
        int posFinal = xml.indexOf("</versaoExameLabExterno>");
        StringBuilder buf = new StringBuilder(xml);
        buf.delete(posInicial, posFinal + "</versaoExameLabExterno>".length());
        buf.insert(posInicial, "<versaoExameLabExterno>" + numeroVersaoRecebida + "</versaoExameLabExterno>");
        return buf.toString();
    }
	
	/**
	 *  Verifica se os campos da versão do resultado são iguais aos da versão do exame no EVTEVEX
	 * */
	private boolean mesmaVersaoEstrutura(ElementoHPardini superExame, Registro reg) throws ParserResultadoHPardiniException {
		boolean mesmaEstrutura = false;
		// Fetches the local definition of the exam for this filial, by the lab's exam code and lab
		// code. The rest runs only when the returned code matches the received CodExmApoio.
		ExameMercolabDTO exameMercolabDTO = service.getXmlExameLabExterno(reg.getString("fil_codigo"), superExame.getFilho("CodExmApoio").getValor(), labExterno.codigoLab);
		if(!Funcoes.textoVazio(exameMercolabDTO.getCodigoExame()) && exameMercolabDTO.getCodigoExame().equals(superExame.getFilho("CodExmApoio").getValor())){
			// Materials are matched by description. Newlines become spaces on both sides, and the
			// local text also passes through StringUtil.limpaXmlEnvioWebService.
			String materialResultado = superExame.getFilho("MaterialNome").getValor().split("\\|")[1].replace("\n", " ");
			for(MaterialMercolabDTO materialMercolab : exameMercolabDTO.getMaterialMercolab()) {
				String material = materialMercolab.getDescricaoMaterial().replace("\n", " ");
				material = StringUtil.limpaXmlEnvioWebService(material);
				if(material.equals(materialResultado)) {
					String formatoResultado = superExame.getFilho("CodigoFormato").getValor();
					Optional<FormatosMercolabDTO> formatoOpt = materialMercolab.getFormatosMercolab().stream().filter(formato -> formato.getCodigoFormato().equals(formatoResultado)).findAny();
					int qtdeCampos = -1;
					if(formatoOpt.isPresent()) {
						// Starts from the number of required ("SIM") fields in the matching
						// format, and each result item whose name and idItemDeExame match a
						// required field takes one off. The structure matches only at exactly
						// zero. With 3 required fields and all 3 present plus an optional item,
						// the count is 0 and the structures match; with 2 present it is 1. A
						// format with no required fields matches any result.
						qtdeCampos = formatoOpt.get().getCamposExameMercolab().stream().filter(c -> c.getObrigatorio().equals("SIM")).collect(Collectors.toList()).size();
						List<ElementoHPardini> itensDeExameNoResultado = superExame.getFilhos(ELEMENTO_ITEMEXAME);
						for(ElementoHPardini itemExame : itensDeExameNoResultado) {
							String nome = itemExame.getFilho("Nome").getValor();
							String idItem = itemExame.getValorAtributo("idItemDeExame");
							
							List<CamposExameMercolabDTO> camposExame = formatoOpt.get().getCamposExameMercolab();
							for(CamposExameMercolabDTO  campo : camposExame) {
								if(nome.equals(campo.getNomeCampo()) && idItem.equals(campo.getIdCampo()) && campo.getObrigatorio().equals("SIM")) {
									qtdeCampos--;
									break;
								}
							}
						}
						if(qtdeCampos == 0) {
							mesmaEstrutura = true;
							// The first material whose format matches ends the search. A material
							// whose description appears again later is not checked once a match is
							// found.
							break;
						}
					}
				}
			}
		}
		return mesmaEstrutura;
	}
	
	/**
	 * Looks for <campo> and </campo> in the lowercased valor, so campo must be lowercase to match.
	 * When both are found, it builds the text with the content between them wrapped in CDATA and
	 * returns true; otherwise it returns false. For campo "obs", "<obs>a<b</obs>" becomes
	 * "<obs><![CDATA[a<b]]></obs>" followed by a newline.
	 */
	private static boolean verificaCDDATA(String campo, String valor, String xml){
        String abre = "<"+campo+">";
        String fecha = "</"+campo+">";
        
        if(valor.toLowerCase().indexOf(abre) >= 0 && valor.toLowerCase().indexOf(fecha) >= 0){
            xml += valor.substring(0, valor.toLowerCase().indexOf(abre) + abre.length()) + "<![CDATA[" + 
                   valor.substring(valor.toLowerCase().indexOf(abre) + abre.length(), valor.toLowerCase().indexOf(fecha)) + "]]>" +
                   valor.substring(valor.toLowerCase().indexOf(fecha)) + "\n";
            return true;
        }
        return false;
    }

	/**
	 * The checks run in a fixed order. An empty local format gives VERSAO_NAO_LOCALIZADA, and a
	 * version mismatch gives INCORRETO. A structure mismatch, checked only when the version
	 * matched, gives IMPORTAR_ESTRUTURA_DIFERENTE; otherwise the result is OK. For example, local
	 * versions "12,15" and a received "15" with a required field missing give
	 * IMPORTAR_ESTRUTURA_DIFERENTE.
	 */
	private int validaSituacaoVersaoIncorreta(Registro formacao, ElementoHPardini superExame, Registro reg) throws Exception {
		boolean mesmaVersao = false;
		String codExame = reg.getString("exa_codigo");
		String codExamePai = reg.getString("examePai");

		if(Funcoes.textoVazio(formacao.getString(FORMATO))){
			return SITUACAO_FORMATO_VERSAO_NAO_LOCALIZADA;
		}
		if(codExame.equals(codExamePai)) {
			mesmaVersao = mesmaVersao(formacao.getString(FORMATO), superExame);//validação pra um exame
		}else {
			// A split child's accepted formats are the codigoFormato values in its own lab XML. A
			// result with no CodigoFormato keeps mesmaVersao false.
			String xmlExameDesm = reg.getString("ele_xmllabexterno");
			List<String> versoesExameDesm = StringUtil.getListValores(xmlExameDesm, "codigoFormato");
			String formatoDesm = (superExame.contemFilho("CodigoFormato") ? superExame.getFilho("CodigoFormato").getValor() : "");			
			if(!Funcoes.textoVazio(formatoDesm)) {
				mesmaVersao = versoesExameDesm.contains(formatoDesm);			
			}
		}
		
		boolean mesmaVersaoEstrutura = false;
		if(mesmaVersao) {
			mesmaVersaoEstrutura = this.mesmaVersaoEstrutura(superExame, reg);
		}
		if(!mesmaVersao) {
			return SITUACAO_FORMATO_INCORRETO;
		}
		if(!mesmaVersaoEstrutura) {
			return SITUACAO_FORMATO_IMPORTAR_ESTRUTURA_DIFERENTE;
		}				
		return SITUACAO_FORMATO_OK;
	}

	/**
	 * Gives the received CodigoFormato, or empty text when the element is absent.
	 */
	private String getVersaoExameElementoPardini(ElementoHPardini superExame) {
		return (superExame.contemFilho("CodigoFormato") ? superExame.getFilho("CodigoFormato").getValor() : "");
	}

    /**
     * Writes formato into the exam layout record identified by filial, exam, material, layout,
     * method and the age range in reg. Every listed reg key must be present, and the numeric ones
     * must parse as ints.
     */
    private void alterarFormatoLayout(Registro reg, String formato) throws Exception {
        ExameLayoutMetodoService service = new ExameLayoutMetodoService();

        FilialVO filial = new FilialVO(); filial.setCodigo(reg.getInt("fil_codigo"));
        ExameVO exame = new ExameVO(); exame.setFilial(filial); exame.setCodigo(reg.getString("exa_codigo"));
        MaterialColetaVO material = new MaterialColetaVO(); material.setFilial(filial); material.setCodigo(reg.getInt("mco_codigo"));
        LayoutVO layout = new LayoutVO(); layout.setFilial(filial); layout.setCodigo(reg.getInt("lay_codigo"));
        MetodologiaVO metodo = new MetodologiaVO(); metodo.setFilial(filial); metodo.setCodigo(reg.getInt("met_codigo"));

        ExameLayoutMetodoBean bean = new ExameLayoutMetodoBean();
        bean.setFilial(filial);
        bean.setExame(exame);
        bean.setMatColeta(material);
        bean.setLayout(layout);
        bean.setMetodologia(metodo);
        bean.setIdadeFim(reg.getInt("ela_idadefim"));
        bean.setIdadeInicial(reg.getInt("ela_idadeini"));
        bean.setIdadeFimTipo(reg.getString("ela_idadefimtipo"));
        bean.setIdadeInicioTipo(reg.getString("ela_idadeinitipo"));
        bean.setFormato(formato);
        
        service.update(bean, null, Variaveis.filialPadrao, ParametrosGerais.getCopiaExame());
    }

    /**
     * Local version "0" accepts any result, even one without CodigoFormato. Otherwise the match is
     * exact against each ','-separated local version: local "12,15" accepts "15", and local "12"
     * does not accept "1".
     */
    private boolean mesmaVersao(String formato, ElementoHPardini superExame) {
        String versao = getVersaoExameLabExternoLocal(formato);
        return (superExame.contemFilho("CodigoFormato") && Arrays.asList(versao.split(",")).contains(superExame.getFilho("CodigoFormato").getValor()) || versao.equals("0"));
    }

    /**
     * The local version is nested: first the exame element of the format, then
     * versaoExameLabExterno inside it.
     */
    private String getVersaoExameLabExternoLocal(String formato) {
        return StringUtil.getValor(StringUtil.getValor(formato, "exame"), "versaoExameLabExterno");
    }

    private void atualizarSituacaoExameInterfaceamento(Statement st, Registro reg) throws SQLException {
        DBUtil.setExameSituacaoInterfaceamento(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), 8);
    }

    private void editarRequisicaoExportaFiliais(Statement st, Registro reg) {
        try {
            // Filial is parsed from text while requisition and material are read as ints. The "U"
            // arguments are passed as they stand.
            ExportaFiliais.gravaRequisicao(Integer.parseInt(reg.getString("fil_codigo")), reg.getInt("req_codigo"), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), "U", "U", st);
        } catch (Exception e) {
            // A failure here is only shown and does not stop the import of the row.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoHPardini (1506)");
        }
    }

    private void atualizarPaginaOrdemExameWeb(Statement st, Registro dados) throws Exception {
        // Uses the global Variaveis.codigoBaseWeb, not the per-filial code.
        ExportaWeb.atualizaPaginaOrdemExameWeb(st, dados.getString("fil_codigo"), dados.getString("req_codigo"), Variaveis.codigoBaseWeb);
    }

    private boolean existePai(ExameDesmembrado pai) {
        return pai != null;
    }

    private void adicionarAoModeloRelatorio(String filial, String req, String codExame, String codMaterial, Situacao situacao) {
        // The material code is parsed as an int, so non-numeric text throws and ends the run in
        // importarResultados' catch.
        RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, filial, req, codExame, Integer.parseInt(codMaterial), situacao.descricao);
    }
    /**
     * For each requisition number there are two independent checks. First, if this exam and
     * material are sent to this lab, the exam row is added when the service finds it (it has
     * req_codigo). Second, if the exam is the child of a split exam whose parent is sent to this
     * lab, the parent's row is added, relabelled with the first child's code and XML. Every added
     * row gets the lab's order code in leq_codigoreqapoio.
     */
    private LinkedList<Registro> processarPaiFilhos(Statement st, ElementoHPardini exResultado, String fil_codigo, Integer[] multiguias, String codigoPedidoApoio) throws Exception {
        LinkedList<Registro> retorno = new LinkedList<>();

        String exameEvtevex = exResultado.getFilho("CodExmLab").getValor();
        String materialEvtevex = exResultado.getFilho(ParserResultadoMercolab.Tags.MaterialNome.name()).getValor().split("\\|")[0];
        // A non-numeric material code returns an empty list, and the caller reports the
        // requisition as not found.
        if (!Funcoes.isNumeric(materialEvtevex)) {
            return retorno;
        }
        for (Integer multiguia : multiguias) {
            boolean isExameLabExterno = LoteExternoExameRequisicaoService.validaExameLabExterno(Variaveis.filialPadrao, multiguia.toString(), exameEvtevex, materialEvtevex, fil_codigo, st);
            if (isExameLabExterno) {
                String codigoEvtevex = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1) +
                        StringUtil.preencheString(multiguia.toString(), ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
                // Localiza apenas o exame em que o lab externo foi associado
                Registro exameSeparado = service.localizarExameRequisicao(fil_codigo, multiguia.toString(), exameEvtevex, materialEvtevex, labExterno.codigoLab);
                if (exameSeparado.possuiCampo("req_codigo")) {
                    exameSeparado.setValor("leq_codigoreqapoio", codigoPedidoApoio);
                    retorno.add(exameSeparado);
                }
            }
            ExameDesmembrado pai = service.getExameDesmembrado(fil_codigo, multiguia.toString(), String.valueOf(codigoLabExterno), exameEvtevex, materialEvtevex);
            if(existePai(pai)) {
                boolean isExameLabExternoDesm = LoteExternoExameRequisicaoService.validaExameLabExterno(Variaveis.filialPadrao, multiguia.toString(), pai.getCodigoExame(), String.valueOf(pai.getCodigomaterial()), fil_codigo, st);
                if (isExameLabExternoDesm) {
                    // Lista apenas o exame pai para que ele seja compatível com o existente em ExameDesmembrado
                    Registro reg = service.localizarExameRequisicao(fil_codigo, multiguia.toString(), pai.getCodigoExame(), String.valueOf(pai.getCodigomaterial()),labExterno.codigoLab);
                    if (reg.possuiCampo("req_codigo")) {
                        //salvar código do exame para ser usado na gravação
                        reg.setValor("exa_codigo", pai.getFilhos().get(0).getCodigoExame());
                        reg.setValor("ele_xmllabexterno", pai.getFilhos().get(0).getXmlLabExterno());

                        reg.setValor("xmllabexternopai", pai.getXmlLabExterno());
                        reg.setValor("examePai", pai.getCodigoExame());
                        reg.setValor("exameFilho", pai.getFilhos().get(0).getCodigoExame());
                        reg.setValor("leq_codigoreqapoio", codigoPedidoApoio);
                        retorno.add(reg);
                    }
                }
            }

        }
        return retorno;
    }

    private boolean exameEMaterialValido(ElementoHPardini exResultado) {
    	// Requires non-empty CodExmLab and MaterialNome, with MaterialNome holding a '|' so that
    	// both its code and its description can be read.
    	return (exResultado.contemFilho("CodExmLab"))
                && (exResultado.contemFilho(ParserResultadoMercolab.Tags.MaterialNome.name()))
                && !Funcoes.textoVazio(exResultado.getFilho("CodExmLab").getValor())
                && !Funcoes.textoVazio(exResultado.getFilho(ParserResultadoMercolab.Tags.MaterialNome.name()).getValor())
                && (exResultado.getFilho(ParserResultadoMercolab.Tags.MaterialNome.name()).getValor().contains("|"));
    }

    private String gerarXMLConsultaResultadosPorPeriodo() {
    	// Período em que os resultados foram liberados
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	
    	String dataInicial = sdf.format(periodoImportacao.getDataInicial());
    	String dataFinal = sdf.format(periodoImportacao.getDataFinal());
    	// Seconds are appended so the final minute is included: "08:00" to "17:30" becomes
    	// "08:00:00" to "17:30:59". Dates use the yyyy-MM-dd form.
    	String horaInicial = periodoImportacao.getHoraInicial()+":00";
    	String horaFinal = periodoImportacao.getHoraFinal()+":59";
    	
    	//XML da consulta de resultados 
    	XMLStringBuilder xmlConsulta = new XMLStringBuilder(true);
    	xmlConsulta.abrir(TAG_CONSULTA);
			xmlConsulta.escrever(TAG_PROTOCOLO, "1");// padrão Mercolab
	        xmlConsulta.escrever(TAG_ID, "");
	        xmlConsulta.abrir(TAG_SOLICITA_RESULTADO);
	        	xmlConsulta.escrever(TAG_COD_LAB,"");
	        	xmlConsulta.escrever(TAG_OPERACAO,"Resultados");// padrão Mercolab
	        	xmlConsulta.escrever(TAG_ACAO,"Download");// padrão Mercolab
	        	xmlConsulta.escrever(TAG_DATA_INICIAL, dataInicial);
	        	xmlConsulta.escrever(TAG_HORA_INICIAL, horaInicial);
	        	xmlConsulta.escrever(TAG_DATA_FINAL, dataFinal);
	        	xmlConsulta.escrever(TAG_HORA_FINAL, horaFinal);
	        	xmlConsulta.escrever(TAG_GRAFICO, "1");// padrão Mercolab
	        	xmlConsulta.escrever(TAG_UNIDADE_VALOR, "0");// padrão Mercolab
	        	xmlConsulta.escrever(TAG_DADOS_CONSTANTES, "1");// padrão Mercolab
    	try {
			xmlConsulta.fechar(TAG_SOLICITA_RESULTADO);
    		xmlConsulta.fechar(TAG_CONSULTA);			
		}catch (Exception e) {}
    	
    	// Estrutura de envelope do xml para requisição do web service
    	StringBuilder xml = new StringBuilder();
    	String configuracaoLabExterno = labExterno.configuracao;
    	// Login and password are read from the idLaboratorio and senha entries of the lab's
    	// configuration XML.
    	String login = StringUtil.getValor(configuracaoLabExterno, "idLaboratorio");
    	String passwd = StringUtil.getValor(configuracaoLabExterno, "senha");

    	xml.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:asc=\"https://ascherer.com.br/\">");
		xml.append("<soapenv:Header/>");
		xml.append("<soapenv:Body>");
			xml.append("<asc:getResultado>");
				xml.append("<asc:login>").append(login).append("</asc:login>");
				xml.append("<asc:passwd>").append(passwd).append("</asc:passwd>");
				xml.append("<asc:XML><![CDATA[");
					// The query XML is embedded as CDATA with line separators removed, so it
					// travels as a single text value inside the envelope.
					xml.append(xmlConsulta.toString().replace(System.lineSeparator(), ""));
				xml.append("]]></asc:XML>");
			xml.append("</asc:getResultado>");
		xml.append("</soapenv:Body>");
		xml.append("</soapenv:Envelope>");
    	return xml.toString();    			
    }

    private String gerarXMLConsultaResultadosPDF(ElementoHPardini  examePardini, String codExameEvtevex) {
    	// CodPedLab comes from the order element that holds this SuperExame, so getPai must not be
    	// null.
    	String codPedLab = examePardini.getPai().getFilho("CodPedLab").getValor();
    	// The year comes from the period's end date, so a period that spans two years asks by the
    	// later year.
    	String anoPedido = new SimpleDateFormat("yyyy").format(periodoImportacao.getDataFinal());
    	String idLaboratorio = StringUtil.getValor(labExterno.configuracao, "idLaboratorio");
    	String senhaWebservice = StringUtil.getValor(labExterno.configuracao, "senha");
    	
    	StringBuilder xml = new StringBuilder();
    	xml.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:asc=\"https://ascherer.com.br/\">");
		xml.append("<soapenv:Header/>");
		   xml.append("<soapenv:Body>");
			   xml.append("<asc:getResultadoPedido>");
			   xml.append("<asc:login>").append(idLaboratorio).append("</asc:login>");
			   xml.append("<asc:passwd>").append(senhaWebservice).append("</asc:passwd>");
			   xml.append("<asc:anoCodPedApoio>").append(anoPedido).append("</asc:anoCodPedApoio>");
			   xml.append("<asc:CodPedApoio>").append(codPedLab).append("</asc:CodPedApoio>");
			   // For split exams, the caller passes each child's code, so each PDF is requested
			   // separately.
			   xml.append("<asc:CodExmApoio>").append(codExameEvtevex).append("</asc:CodExmApoio>");
			   xml.append("<asc:PDF>2</asc:PDF>");
			   xml.append("</asc:getResultadoPedido>");
		    xml.append("</soapenv:Body>");
		 xml.append("</soapenv:Envelope>");

    	return xml.toString();
    }
}
