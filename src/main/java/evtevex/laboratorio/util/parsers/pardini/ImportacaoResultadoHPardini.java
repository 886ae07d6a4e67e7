/*
 * Imports an external lab's exam results into local requisitions, either from an XML file the user
 * picks or from a SOAP web service queried by date range. Both paths parse the XML into an element
 * tree and pass its children to importarResultados. For each exam it finds the matching local
 * requisition record, checks the received format version and structure against the stored layout,
 * builds the result through Resultado, saves it, and exports it to the web base when the branch
 * allows. Every outcome goes to the on-screen log and, for most situations, to a report grid that
 * the print button shows.
 */
package evtevex.laboratorio.util.parsers.pardini;

import br.com.hermespardini.b2b.apoio.schemas.RastreabilidadeAmostra;
import br.com.hermespardini.b2b.apoio.schemas.XMLRastreabilidade;
import br.com.hermespardini.b2b.apoio.schemas.XMLServerSoapProxy;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.relatorios.apoio.RelatorioSituacaoLote;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.AbstractIntegracaoProtocolo;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.FabricaIntegracaoLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.laboratorio.util.parsers.pardini.resultado.CamposRelacionamentoHPardiniUtil;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardiniException;
import evtevex.model.bean.cadastro.exame.ExameLayoutMetodoBean;
import evtevex.model.dao.util.parsers.pardini.ImportacaoResultadoHPardiniDao;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.model.vo.consultas.ConfiguracaoExameHPardiniVO;
import evtevex.relatorio.Gerador;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.exame.ExameLayoutMetodoService;
import evtevex.service.integracaolaboratorioexterno.LoteExternoRequisicaoRastreioService;
import evtevex.service.triagem.LoteExternoExameRequisicaoService;
import evtevex.service.util.parsers.pardini.ImportacaoResultadoHPardiniService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;

/**
 * Swing import screen for one external lab code. The constructor reads that lab's settings once:
 * auto-conference user, web-model code and whether web service buttons appear. Later imports reuse
 * those fields. The file and web service entry points share the report model, the history caches
 * and the notification map.
 */
public class ImportacaoResultadoHPardini extends AbstractImportadorResultadoLabExterno {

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
	public static final String TAG_DATA_FINAL   = "DataFinal";
	public static final String TAG_HORA_FINAL   = "HoraFinal";
	public static final String TAG_GRAFICO		= "Grafico";
	public static final String TAG_UNIDADE_VALOR = "UnidadeNoValor";
	public static final String TAG_DADOS_CONSTANTES ="DadosConstantes";
	public static final String TAG_EXAMES_NAO_ESTRUTURADOS = "examesNaoEstruturadosLiberados";

	/**
	 * Both buttons are created for every instance, but the constructor adds them to the panel only
	 * when the lab configuration enables web service sending.
	 */
	private JButton buttonImportarWebService = ComponenteFactory.novoJButton("Importar Webservice",'W',this);
	private JButton buttonRastrear			= ComponenteFactory.novoJButton("Consultar Rastreabilidade",this);
	/**
	 * Static, so one value is shared by all instances. localizarExameRequisicao assigns it before
	 * each query, and the catch blocks of the import methods append it to the error message.
	 */
	private static String ULTIMO_SQL = "";

	private static final String FORMATO = "formato";
	private static final String FORMATOS = "Formatos";
	private static final String EXAME = "Exame";
	private static final String FORMATACAO = "formatacao";
	/**
	 * Key under which localizarExameRequisicao stores the layout code in each Registro.
	 * carregarLayoutPorIdade reads it back.
	 */
	private static final String CODIGO_LAYOUT = "codigo-layout";
	private static final String CABECALHO = "cabecalho";
	private static final String FORMATO_TEXTO = "formatotexto";
	private static final String TAG_FORMATO = "Formato";
	/**
	 * The three %s slots take branch code, requisition code and exam code, in that order, from the
	 * saved PDF's ConfiguracaoExameHPardiniVO.
	 */
	private static final String MSG_IMPORTACAO_PDF = "\nResultado recebido para: %s - %s | %s - Formato PDF";

	/**
	 * Codes returned by validaSituacaoVersaoIncorreta. The import loop reports 1 and 2 as an
	 * incompatible version, 4 as a wrong structure and 6 as invalid XML, and skips those exams. It
	 * imports 3 with a warning, and imports 0 and 5 normally.
	 */
	private final int SITUACAO_FORMATO_OK						   = 0;
	private final int SITUACAO_FORMATO_INCORRETO  				   = 1;
	private final int SITUACAO_FORMATO_VERSAO_NAO_LOCALIZADA 	   = 2;
	private final int SITUACAO_FORMATO_IMPORTAR_ESTRUTURA_DIFERENTE= 3;
	private final int SITUACAO_FORMATO_ATRIBUTOS_DIFERENTES		   = 4;
	private final int SITUACAO_FORMATO_ATUALIZADO_WEB			   = 5;
	private final int SITUACAO_XML_INCORRETO					   = 6;


	/**
	 * Convert the lab's yyyy-MM-dd dates into the dd/MM/yyyy shown to the user. SimpleDateFormat
	 * keeps internal parsing state, and the only user here, formataData, is declared synchronized.
	 */
	private static final SimpleDateFormat dataHPardini = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat dataUsuario = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * One row per reported exam outcome. The constructor clears it, adicionarAoModeloRelatorio and
	 * localizarExameRequisicao add rows, and the print button renders it.
	 */
	private ModeloGridTable modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();

	/**
	 * Loaded from the lab record in the constructor. Automatic conference happens only when this
	 * flag is true, the user code is non-null and the result is complete.
	 */
	private boolean conferirAutomatico = false;
	private String codigoUsuarioConferenciaAutomatica = null;
	private LaboratorioExterno labExterno = null;
	/**
	 * Stays null unless the protocol allows importing web layout models and codigoModeloWeb is
	 * above -1. validaSituacaoVersaoIncorreta checks both before it contacts the web model
	 * service.
	 */
	private AbstractIntegracaoProtocolo integracaoModeloWeb = null;
	private int codigoModeloWeb = -1;
	/**
	 * Options chosen in the web service filter dialog. They default to "0", are overwritten after
	 * each confirmed dialog and are saved to local parameters.
	 */
	private String dadosConstante = "0";
	private String grafico = "0";
	private String unidadeValor  = "0";

	public int codigoLabExterno;
	public LoteExternoExameRequisicaoService loteExternoExameRequisicaoService = new LoteExternoExameRequisicaoService();



	private ImportacaoResultadoHPardiniDao dao;
	private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);
	private ImportacaoResultadoHPardiniService service;

	/**
	 * Lazily filled history caches. The first is keyed "branch|exam" and the second by branch
	 * code; see getHistoricosPorExame.
	 */
	private Map<String, Map<String, Map<String, String>>> historicosExame = null;
	private Map<String, Map<String, Map<String, String>>> historicosExameFilial  = null;
	/**
	 * Maps the key built by Funcoes.getChaveFilReq to the requisition code, so one requisition is
	 * listed once however many of its exams arrive. It is passed to
	 * ResultadosUtil.enviarNotificacoes after each pedido.
	 */
	private HashMap<String, String> requisicoesNotificar = new HashMap<>();

	/**
	 * The base constructor gets an empty right-aligned panel, and this constructor fills it with
	 * the buttons. Failures while loading the lab record are shown in a dialog, not thrown, so the
	 * screen still opens with auto-conference off and no web model.
	 */
	public ImportacaoResultadoHPardini(int codigoLabExterno) {
		super("Importação de resultados",
				"Importação de resultados do Lab. H. Pardini a partir de arquivo XML",
				codigoLabExterno,
				Protocolo.HPardini,
				new JPanel(new FlowLayout(FlowLayout.RIGHT)));

		modeloRelatorio.clear();
		this.codigoLabExterno=codigoLabExterno;

		getPanelAdicional().add(buttonImprimir);

		labExterno = LaboratorioExterno.getLabExterno(Integer.toString(codigoLabExterno), Variaveis.filialPadrao);

		// The indexOf test keeps StringUtil.getBoolean from running when the key is absent, and a
		// missing key means file import only.
		boolean enviarUsandoWS = labExterno.configuracao.indexOf("enviarLoteWebservice") > 0 ? StringUtil.getBoolean(labExterno.configuracao, "enviarLoteWebservice") : false;
		if (enviarUsandoWS) {
			getPanelAdicional().add(buttonImportarWebService);
			// Removing and re-adding buttonImportar moves it after the web service button, under
			// the new label "Importar Arquivo".
			getPanelAdicional().remove(buttonImportar);
			buttonImportar.setText("Importar Arquivo");
			getPanelAdicional().add(buttonImportar);
			getPanelAdicional().add(buttonRastrear);
		}
		service = new ImportacaoResultadoHPardiniService();
		dao = new ImportacaoResultadoHPardiniDao();

		historicosExame = null;
		historicosExameFilial = null;

		try {
			LabExternoVO vo = service.pesquisarPorCodLabExterno(codigoLabExterno);
			// A lab record without a code leaves the defaults in place: no auto-conference, and
			// codigoModeloWeb at -1.
			if (vo.getCodigo() != null) {
				conferirAutomatico = vo.getConferirAutomatico();
				// A null or blank user code becomes null, and a null user code turns off automatic
				// conference in importarResultados even when the flag is on.
				codigoUsuarioConferenciaAutomatica = !DBUtil.campoNull(vo.getCodigoUsuarioConferir()) && !Funcoes.textoVazio(vo.getCodigoUsuarioConferir())? vo.getCodigoUsuarioConferir() : null;
				// The service gets the same settings because its PDF saving path also applies
				// automatic conference.
				service.setConferirAutomatico(conferirAutomatico);
				service.setCodigoUsuarioConferenciaAutomatica(codigoUsuarioConferenciaAutomatica);
				codigoModeloWeb = vo.getCodigoModeloWeb();
			}
			if (Protocolo.HPardini.isImportarModeloLayoutWeb() && codigoModeloWeb > - 1)
				integracaoModeloWeb = FabricaIntegracaoLabExterno.novaIntegracaoLabExterno(Protocolo.HPardini);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoHPardini (122)");
		}
	}

	public static long getModuloAcesso() { return 904000201L; }

	/**
	 * File import path. It checks the branch permission, lets the user pick a .xml file and parses
	 * it. Only a root named "Resultados" is accepted. Lot control data is shown before the Pedido
	 * children are imported with importacaoWebService false, so PDF downloads are never attempted
	 * from a file. Any exception is shown together with the last SQL run.
	 */
	@Override
	protected void importarResultado() {

		// Returns without any message when the default branch may not confer or generate PDF.
		if (!Funcoes.permiteConferirGerarPdf(Variaveis.filialPadrao))
			return;

		try {

			JFileChooser chooser = ComponenteFactory.novoJFileChooser();
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. H. Pardini (*.xml)", "xml"));
			if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
				return;

			ElementoHPardini res = ParserResultadoHPardini.analisarXMLHPardini(chooser.getSelectedFile());
			// A null parse result ends the import silently.
			if (res == null)
				return;

			StringBuilder str = new StringBuilder();
			if (res.getNome().equals("Resultados")) {
				// Emissor, DataEmissao and HoraEmissao are read without null checks, so
				// ControleDeLote must carry all three. Each Periodo child is optional and checked
				// before use.
				if (res.contemFilho("ControleDeLote")) {
					ElementoHPardini aux = res.getFilho("ControleDeLote");
					str.append("Controle de Lote \n");
					str.append("  Emissor: ").append(aux.getFilho("Emissor").getValor()).append(" \n");
					str.append("  Data Emissão: ").append(formataData(aux.getFilho("DataEmissao").getValor())).append(" \n");
					str.append("  Hora Emissão:   ").append(aux.getFilho("HoraEmissao").getValor()).append(" \n");
					aux = aux.getFilho("Periodo");
					if (aux != null) {
						str.append("Período \n");
						if (aux.getFilho("DataInicial") != null)
							str.append("  Data Inicial: ").append(formataData(aux.getFilho("DataInicial").getValor())).append(" \n");
						if (aux.getFilho("HoraInicial") != null)
							str.append("  Hora Inicial:   ").append(aux.getFilho("HoraInicial").getValor()).append(" \n");
						if (aux.getFilho("DataFinal") != null)
							str.append("  Data Final:   ").append(formataData(aux.getFilho("DataFinal").getValor())).append(" \n");
						if (aux.getFilho("HoraFinal") != null)
							str.append("  Hora Final:     ").append(aux.getFilho("HoraFinal").getValor()).append(" \n");
					}
					setTextoInformacoes(str.toString());
				}
				// Only the Pedido children are passed. No ControleDeLote element reaches
				// importarResultados on this path, so its lot emission date stays empty.
				importarResultados(res.getFilhos("Pedido"),false);
				return;
			}

			setTextoInformacoes("O arquivo \"" + chooser.getSelectedFile().getPath() + "\" não é um XML de resultado válido");
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + ULTIMO_SQL, e.getStackTrace(), "ImportacaoResultadoHPardini: 35");
		}
	}

	/**
	 * Core import loop, shared by the file path and the web service thread. Being synchronized,
	 * two runs on the same screen never interleave. The three statements serve every database step
	 * of the run. If the first statement could not be obtained, nothing is imported, but the
	 * progress bar is still hidden at the end.
	 */
	private synchronized void importarResultados(List<ElementoHPardini> pedidos,boolean importacaoWebService) {
		
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();

		if (st != null) {
			try {
				// The progress maximum is the total number of SuperExame elements over all
				// pedidos. For example, pedidos holding 2 and 3 exams give a maximum of 5.
				Integer total = 0;
				for (ElementoHPardini ped : pedidos)
					total += ped.getFilhos("SuperExame").size();

				progress.setMaximum(total);
				progress.setValue(0);
				progress.setVisible(true);

				// Filled from the first element named ControleDeLote in the list. That element is
				// present only on the web service path, where all root children are passed, and
				// the date is later sent when PDFs are requested.
				String dataEmissaoLotePardini = "";
				String codigoPedidoApoio = "";

				// Holds "supportOrder|exam" keys, so an exam that was already launched is reported
				// once per run even when several SuperExame elements resolve to it, as split exams
				// do.
				List<String> lancadosNoRelatorio = new ArrayList<String>();
				for (ElementoHPardini pedido : pedidos) {
					if (Funcoes.textoVazio(dataEmissaoLotePardini) && pedido.getNome().equals("ControleDeLote"))
						dataEmissaoLotePardini = pedido.getFilho("DataEmissao").getValor();
					LinkedList<Registro> listaRegistros = new LinkedList<Registro>();
					for (ElementoHPardini superExame : pedido.getFilhos("SuperExame")) {

						// Advanced before any validation, so skipped exams still move the bar and
						// it ends at the maximum.
						progress.setValue(progress.getValue() + 1);
						
						
						codigoPedidoApoio = pedido.getFilho("CodPedApoio").getValor();
						
						// These three checks use break rather than continue. A bad CodPedLab
						// belongs to the whole pedido, so its remaining SuperExame elements are
						// abandoned after one message.
						if ((pedido.getFilho("CodPedLab") == null) || 
								Funcoes.textoVazio(pedido.getFilho("CodPedLab").getValor())) {
							setTextoInformacoes("\nNenhuma requisição encontrada para o codigo apoio: " + codigoPedidoApoio, false);
							break;
						}
						// The requisition code must be branch digits followed by requisition
						// digits. For example, with 2 branch digits and 6 requisition digits,
						// "01000123" passes and is later split into "01" and "000123".
						int tamTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao();
						if (pedido.getFilho("CodPedLab").getValor().length() != tamTubo) {
							setTextoInformacoes("\nCódigo da requisição recebida é incompativel com as configurações de tubo: " + pedido.getFilho("CodPedLab").getValor(), false);
							break;
						}
						// Values containing '.' or ',' are rejected in addition to the numeric
						// test, so only plain digit strings go on.
						if (!Funcoes.isNumeric(pedido.getFilho("CodPedLab").getValor()) || pedido.getFilho("CodPedLab").getValor().contains(".") || pedido.getFilho("CodPedLab").getValor().contains(",")) {
							setTextoInformacoes("\nRequisição: " + pedido.getFilho("CodPedLab").getValor() +" não gerada pelo Evtevex ignorada na importação (verifique o valor de "+"CodPedLab"+")" , false);
							break;
						}
						
						// CodExmLab must look like "exam|material", for example "GLI|3". Anything
						// without a '|' falls to the final else and is reported as not generated
						// locally.
						if (superExame.getFilho("CodExmLab") != null && superExame.getFilho("CodExmLab").getValor().contains("|")) {

							String filCodigo = pedido.getFilho("CodPedLab").getValor().substring(0, ParametrosGerais.getDigitosTuboFilial());
							String reqCodigo = pedido.getFilho("CodPedLab").getValor().substring(ParametrosGerais.getDigitosTuboFilial());
							int possuiDivisor = superExame.getFilho("CodExmLab").getValor().indexOf('|');
							if (possuiDivisor < 0)
								continue;
							
							String exameEvtevex = superExame.getFilho("CodExmLab").getValor().split("[|]")[0];
							String materialEvtevex = superExame.getFilho("CodExmLab").getValor().split("[|]")[1];
							// A non-numeric material skips only this SuperExame, because later
							// code parses it as an integer.
							if (!Funcoes.isNumeric(materialEvtevex))
								continue;
							Integer[] multiguias = verificarRequisicaoMultiguia(filCodigo, reqCodigo);
							if (exameEvtevex != null && materialEvtevex != null) {
								// Any non-empty status other than "P" means the exam is not
								// waiting for a result, so it is reported with its description and
								// skipped. "P", a partially saved result, continues so it can be
								// completed.
								String situacaoExame = dao.pesquisarSituacaoExame(filCodigo, labExterno.codigoLab, multiguias, exameEvtevex, materialEvtevex);
								if (!Funcoes.textoVazio(situacaoExame) && !situacaoExame.equals("P")) {
									String descricaoSituacao = Tipos.tipoSituacaoExame(situacaoExame);
									setTextoInformacoes(String.format("\n Exame %s %s", exameEvtevex, descricaoSituacao), false);
									continue;
								}
							}

							// May return more than one record per guide: the exam itself, and a
							// parent exam relabelled as its first split child. It returns an empty
							// list when CodExmLab is malformed.
							listaRegistros = processarPaiFilhos(st, superExame, filCodigo, multiguias, codigoPedidoApoio);
							if (listaRegistros != null && !listaRegistros.isEmpty()) {
								for (Registro reg : listaRegistros) {
									if (existeExameSeparado(reg)) {
										// For a split exam the messages and the dedupe key use the
										// parent code, so all children of one parent are reported
										// under one code.
										String codExame = exameDesmembrado(reg) ? reg.getString("examePai") : reg.getString("exa_codigo");

										// Exams already in a final status are skipped. They are
										// reported only when PDF import is off and the key was not
										// reported earlier in this run.
										if (exameJaLancado(reg)) {
											if (!importaEmPDF(reg) && (lancadosNoRelatorio.isEmpty() || !lancadosNoRelatorio.contains(codigoPedidoApoio + "|" + codExame))) {
												adicionarAoModeloRelatorio(superExame, Situacao.JA_LANCADO, reg.getString("req_codigo"), reg.getString("exa_codigo"));

												setTextoInformacoes(String.format("\nRequisição do %s: %s exame %s %s", 
																protocolo.getDescricao(), codigoPedidoApoio, codExame, Situacao.JA_LANCADO.descricao),
																false);
												lancadosNoRelatorio.add(codigoPedidoApoio + "|" + codExame);
											}
											continue;
										}
										
										// exameJaLancado has already handled L, C, I, E and O, and
										// exameColetado is true only for an empty status. What
										// remains here is any other non-empty status except "P",
										// and it is reported as having no material.
										if (!exameColetado(reg) && existeExameSeparado(reg) && !reg.getString("exr_situacao").equals("P")) {
											setTextoInformacoes(String.format("\nRequisição do %s: %s exame %s %s", 
													protocolo.getDescricao(), codigoPedidoApoio, codExame, Situacao.SEM_MATERIAL.descricao)
													, false);
											adicionarAoModeloRelatorio(superExame, Situacao.SEM_MATERIAL, reg.getString("req_codigo"), reg.getString("exa_codigo"));
											continue;
										}
										// Besides returning the answer, exameRelacionado copies
										// the lab configuration XML and the stored structure XML
										// into reg.
										if (!exameRelacionado(reg)) {
											adicionarAoModeloRelatorio(superExame, Situacao.SEM_RELACIONAMENTO, reg.getString("req_codigo"), reg.getString("exa_codigo"));
											setTextoInformacoes("\nResultado de " + reg.getString("req_codigo")+"|"+codExame+" - Sem relacionamento", false);
											continue;
										}

										// Registered before the PDF and format checks, so the
										// requisition is notified even when a later step skips
										// this exam.
										requisicoesNotificar.put(Funcoes.getChaveFilReq(reg.getString("fil_codigo"), reg.getString("req_codigo")), reg.getString("req_codigo"));

										// A PDF download is tried only on the web service path.
										// When it succeeds the structured import below is skipped
										// for this record.
										boolean resultadoEmPDF = false;
										if (importacaoWebService)
											resultadoEmPDF = resultadoImportadoEmPDF(reg , superExame, dataEmissaoLotePardini);

										if (resultadoEmPDF)
											continue;

										//Sem exame pai, o próprio exame assume esse papel
										if(reg.nulo("examePai"))
											reg.setValor("examePai", reg.getString("exa_codigo"));

										// A partially saved exam continues from the stored result
										// that localizarExameRequisicao kept under FORMATACAO. Any
										// other exam starts from the layout default format read
										// from reg after carregarLayoutPorIdade.
										boolean salvoParcial = reg.getString("exr_situacao").equals("P");

										carregarLayoutPorIdade(reg);

										Registro formato = new Registro();    
										formato.setValor("formato", reg.getValor("formatoPadrao"));
										formato.setValor("met_codigo", reg.getValor("met_codigo"));
										Registro formatacao = salvoParcial ? (Registro) reg.getValor(FORMATACAO) : formato;
										// Runs before the PDF test below. It may replace
										// formatacao's format with a model downloaded from the web
										// and persist that model to the layout.
										int situacaoFormato = validaSituacaoVersaoIncorreta(formatacao, superExame,reg);
										boolean importarComVersaoDiferenteEstruturaIgual = situacaoFormato == SITUACAO_FORMATO_IMPORTAR_ESTRUTURA_DIFERENTE;

										// A CodigoFormato of "PDF" carries no structured values,
										// so the exam is only logged as available on the lab's
										// site.
										if(superExame.getFilho("CodigoFormato").getValor().equalsIgnoreCase("PDF")){ 
											setTextoInformacoes("\nResultado em PDF para: "+Funcoes.preencheZero(reg.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()) + 
													Funcoes.preencheZero(reg.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao())+"|"+reg.getString("exa_codigo") +" - "+ "Disponível em PDF no site do Laboratório Hermes Pardini" , false);
											continue;
										}
										if ((situacaoFormato == SITUACAO_FORMATO_INCORRETO) || (situacaoFormato == SITUACAO_FORMATO_VERSAO_NAO_LOCALIZADA)) {
											adicionarAoModeloRelatorio(superExame, Situacao.VERSAO_INCOMPATIVEL, reg.getString("req_codigo"), reg.getString("exa_codigo"));
											String mensagem = "";
											// The message tells a SuperExame with no Exame child,
											// meaning a wrong file format, apart from a version
											// mismatch. Code 2 adds that no import model was
											// found.
											if (superExame.getFilho("Exame") == null)
												mensagem = mensagem + " - Formato do arquivo de importação incorreto";
											else mensagem = mensagem + " - Versão incorreta (Versão e estrutura incorreta)";
											if (situacaoFormato == SITUACAO_FORMATO_VERSAO_NAO_LOCALIZADA)
												mensagem = mensagem + " (Não localizado modelo para importação)";
											setTextoInformacoes("\nResultado de  " + reg.getString("req_codigo")+"|"+reg.getString("exa_codigo") + mensagem, false);
										} else if (situacaoFormato == SITUACAO_FORMATO_ATRIBUTOS_DIFERENTES) {
											adicionarAoModeloRelatorio(superExame, Situacao.VERSAO_INCOMPATIVEL, reg.getString("req_codigo"), reg.getString("exa_codigo"));
											setTextoInformacoes("\nResultado de "+reg.getString("req_codigo")+"|"+reg.getString("exa_codigo") + " - Estrutura incorreta", false);
										} else if (situacaoFormato == SITUACAO_XML_INCORRETO) {
											setTextoInformacoes("\nResultado de "+reg.getString("req_codigo")+"|"+reg.getString("exa_codigo") + " - O XML especificado está incorreto, o conteúdo possui caracteres inválidos.", false);
										} else {
											// dados starts with the requisition data. The XML
											// field values, which also fill resultadoAtual, are
											// put over it, and RecepcaoUtil's values are put last.
											// A key present in several maps keeps the last value.
											StringBuilder resultadoAtual = new StringBuilder();
											Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("fil_codigo"),false,false);

											dados.putAll(CamposRelacionamentoHPardiniUtil.getMapCampoValor(superExame, resultadoAtual, reg));

											Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("pac_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), reg.getString("met_codigo"));
											
											// Exam-level histories come first. When the per-code
											// map is empty, the branch-wide histories are used
											// instead.
											Map<String,Map<String, String>> historicos =  getHistoricosPorExame(reg.getString("exa_codigo") , reg.getString("fil_codigo"));
											if(!historicos.isEmpty() ){
												if(historicos.get("historicoporcodigo").isEmpty()){
													historicos = getHistoricosPorFilial(reg.getString("fil_codigo"));
												}
											}
											
											dados.putAll(RecepcaoUtil.preencheHashDados(reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo")));

											Map<String, Object> resposta = Resultado.getCamposResultado(reg.getString("exr_resposta"));

											// This first Resultado exists only to produce
											// getResultado(). That value is passed as the base
											// result of the full Resultado built next with
											// histories, previous results and stored answers. The
											// ordering argument is 0 when the parameter is "C" and
											// 1 otherwise.
											Resultado res = new Resultado(formatacao.getString("formato"), dados);
											res.atualizarComponentes();
											
											//Monta o resultado com históricos e resultados anteriores
											res = new Resultado(null,formatacao.getString("formato"), dados, resposta, historicos.get("historicoporcodigo"),historicos.get("historicopormnemonico"), resAnterior, null, true, ParametrosGerais.getOrdenarExamesAnteriores().equals("C")?0:1, false,res.getResultado());
											res.atualizarComponentes();

											// When the exam's condition fails, nothing is saved
											// and only the report row and message are written.
											if (!res.verificarCondicao()) {
												adicionarAoModeloRelatorio(superExame, Situacao.CONDICAO_INSATISFEITA, reg.getString("req_codigo"), reg.getString("exa_codigo"));
												setTextoInformacoes("\nResultado de "+reg.getString("req_codigo")+"|"+reg.getString("exa_codigo")+" - Condição insatisfeita", false);
												continue;
											}

											// Code 3 still imports, but the report and log flag
											// that a different version was accepted.
											if (importarComVersaoDiferenteEstruturaIgual) {
												adicionarAoModeloRelatorio(superExame, Situacao.VERSAO_INCOMPATIVEL, reg.getString("req_codigo"), reg.getString("exa_codigo"));
												setTextoInformacoes("\nResultado de "+reg.getString("req_codigo")+"|"+reg.getString("exa_codigo")+" - Resultado importado com a versão diferenciada." , false);
											}

											// Exams not marked exa_salvaparcial always count as
											// complete. Otherwise completeness is tested with true
											// and, if that fails, with false. A complete result is
											// saved as "L" with the full text, an incomplete one
											// as "P" with the partial text.
											boolean completo = true;
											if (reg.getBoolean("exa_salvaparcial"))
												completo = res.resultadoCompleto(true);
											if (!completo && reg.getBoolean("exa_salvaparcial"))
												completo = res.resultadoCompleto(false);

											String novaSituacao = completo ? "L" : "P";
											String resultado = completo ? res.getResultado() : res.getResultadoParcial();

											Util.gravaAlteracaoExameRequisicaoParaApoio(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));

											// verificarValidacao returning 1 marks the result
											// conferred, 2 leaves it unconferred without a
											// message, and any other value is reported as a failed
											// validation.
											boolean marcarConferido = false;
											if (conferirAutomatico && codigoUsuarioConferenciaAutomatica != null && completo) {
												int verificacao = res.verificarValidacao();
												marcarConferido = verificacao == 1;
												if (!marcarConferido && verificacao != 2) {
													adicionarAoModeloRelatorio(superExame, Situacao.VALIDACAO_INSATISFEITA, reg.getString("req_codigo"), reg.getString("exa_codigo"));
													setTextoInformacoes("\nO resultado não será conferido por não atender à condição de validação do exame: "+reg.getString("req_codigo")+"|"+reg.getString("exa_codigo")+
															(!Funcoes.textoVazio(res.getMensagemValidacao()) ? " - " + res.getMensagemValidacao() : ""),false);
												}
											}
											// Links the local requisition to the support order
											// code if that link does not exist yet.
											if (!existeRequisicaoLabExterno(reg.getInt("fil_codigo"), codigoLabExterno, reg.getInt("req_codigo"), pedido.getFilho("CodPedApoio").getValor())) {
												inserirDadosRequisicao(st, codigoLabExterno, pedido.getFilho("CodPedApoio").getValor(), reg.getString("fil_codigo"), reg.getInt("req_codigo"));
											}
											
											//Desmembrados: o resultado é gravado no exame pai
											String exameFilho = "";
											String xmlCnesDesm = "";
											// examePai was filled earlier for every record, so
											// this branch always runs. The branch CNES XML is
											// read, the child code is kept, and exa_codigo becomes
											// the parent. For an exam that was not split, parent
											// and child are the same code, so nothing changes.
											if(reg.getValor("examePai") != null){
												xmlCnesDesm = DBUtil.buscaCnesLabExternoExecutante(reg, st3);
												exameFilho = reg.getString("exa_codigo");
												reg.setValor("exa_codigo", reg.getString("examePai"));
											}
											
											boolean validacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;
											boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;
											
											String xmlCnes = getXmlCnes(superExame, exameFilho);
											// The CNES block built from the received XML is
											// appended only when its exact text is not already in
											// the stored one, which avoids duplicating it.
											if(!xmlCnesDesm.contains(xmlCnes))
												xmlCnesDesm += xmlCnes;
											
											salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString("met_codigo"), reg, reg,marcarConferido, codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, xmlCnesDesm);

											// Web export happens only when the branch has a web
											// base type and is not stand-alone; a PDF is also sent
											// when the branch is set to generate one.
											if (exportarBaseWeb(reg)) {
												Map mapa = ResultadosUtil.geraResultadoParaWeb(st, st2,st3, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), resultado, false);
												exportarParaWeb(st, getCodigoBaseWeb(reg.getString("fil_codigo")), novaSituacao, reg, mapa, resultado, formatacao.getString(FORMATO_TEXTO));
												if (ExportaWeb.isGerarPdfResultado(st2, reg.getString("fil_codigo")))
													ExportaWeb.enviarResultadoPDF(st2, reg.getString("fil_codigo"), reg.getString("req_codigo"), getCodigoBaseWeb(reg.getString("fil_codigo")));
											}
											adicionarAoModeloRelatorio(superExame, completo ? marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO : Situacao.LANCADO_PARCIALMENTE, reg.getString("req_codigo"), reg.getString("exa_codigo"));
											
											// Control data is updated only for complete results.
											// Both date and hour come from the material date when
											// the parameter asks for it, and from now otherwise.
											if (completo) {
												Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();
												Date horaColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? reg.getDate("exr_datamaterial") : new Date();
												atualizarTabelaExamesControle(st, reg, res.getResultadoAnterior(dataColeta, horaColeta));
											}
											
											atualizarPaginaOrdemExameWeb(st, reg);
											editarRequisicaoExportaFiliais(st2, reg);

											atualizarSituacaoExameInterfaceamento(st, reg);
											setTextoInformacoes("\nResultado recebido para: "+Funcoes.preencheZero(reg.getString("fil_codigo"), ParametrosGerais.getDigitosTuboFilial()) + 
													Funcoes.preencheZero(reg.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao())+"|"+reg.getString("exa_codigo") +" - "+  
													(completo? (marcarConferido? Situacao.CONFERIDO : Situacao.LANCADO) :Situacao.LANCADO_PARCIALMENTE) , false);
										}
									}
								}
							} else
								setTextoInformacoes("\nRequisição não encontrada: "+filCodigo+reqCodigo, false);
						} else
							setTextoInformacoes("\nRequisição: "+pedido.getFilho("CodPedLab").getValor() +" não gerada pelo Evtevex ignorada na importação(verifique o valor de "+"CodExmLab"+")", false);
					}

					// Sent after each pedido with the map built up so far in the run.
					ResultadosUtil.enviarNotificacoes(st, st2, requisicoesNotificar, conferirAutomatico, codigoUsuarioConferenciaAutomatica, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(),ParametrosGerais.getConferencia());
				}
				// Runs only after every pedido has been processed. Any exception runs
				// Conexao.anulaSQL instead, so a failure discards the run's SQL work through
				// Conexao.
				Conexao.arquivaSQL();
				buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > -1);
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e1) {}

				ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + ULTIMO_SQL, e.getStackTrace(), "ImportacaoResultadoHPardini: 114");
			} finally {
				// The three statements are closed on success and on failure alike.
				Conexao.fecharStatement(st,st2,st3);
			}
		}

		progress.setVisible(false);
	}
	
	/**
	 * Collects the executing lab data from responsavelExecucao. Leaf children give the direct
	 * executor's CNES and name. Children that have their own children give the outsourced
	 * executor's values, and a later match overwrites an earlier one. Without responsavelExecucao
	 * all four values stay empty and an XML block is still built.
	 */
	private static String getXmlCnes(ElementoHPardini superExame , String exame)throws XMLStringBuilderException{
		String cnesLaboratorioExecutante = "";
		String nomeLaboratorioExecutante = "";
		String nomeLaboratorioExecutanteTerceirizado = "";
		String cnesLaboratorioExecutanteTerceirizado = "";
		if(superExame.contemFilho("responsavelExecucao")){
			ElementoHPardini responsavelExecucao = superExame.getFilho("responsavelExecucao");
			
			if(responsavelExecucao.contemFilhos()){
				for(ElementoHPardini res : responsavelExecucao.getFilhos()){
					if(res.contemFilhos()){
						for(ElementoHPardini res2 : res.getFilhos()){
							if(res2.getNome().equalsIgnoreCase("CNESLaboratorioExecutante"))
								cnesLaboratorioExecutanteTerceirizado = res2.getValor();
							if(res2.getNome().equalsIgnoreCase("NomeLaboratorioExecutante"))
								nomeLaboratorioExecutanteTerceirizado = res2.getValor();
						}
					}else{
						if(res.getNome().equalsIgnoreCase("CNESLaboratorioExecutante"))
							cnesLaboratorioExecutante = res.getValor();
						if(res.getNome().equalsIgnoreCase("NomeLaboratorioExecutante"))
							nomeLaboratorioExecutante = res.getValor();
					}
				}
			}
		}
		return construirXmlCnes(exame, nomeLaboratorioExecutante,cnesLaboratorioExecutante
									  , nomeLaboratorioExecutanteTerceirizado, cnesLaboratorioExecutanteTerceirizado);
	}
	
	/**
	 * Writes the six elements in a fixed order under responsavelExecucao, tagged with the protocol
	 * description. Empty strings are written as given.
	 */
	private static String construirXmlCnes(String exame,String nomeExecutante,String cnesExecutante,
											String nomeExecutanteTerceirizado ,String cnesExecutanteTerceirizado)throws XMLStringBuilderException{
		
		XMLStringBuilder xml = new XMLStringBuilder(true);
		xml.abrir("responsavelExecucao");

		xml.escrever("exame", exame);
		xml.escrever("protocolo", Protocolo.HPardini.getDescricao());
		xml.escrever("nomeLabExecutante", nomeExecutante);
		xml.escrever("CNESLabExecutante", cnesExecutante);
		xml.escrever("nomeLabExecutanteTerceirizado", nomeExecutanteTerceirizado);
		xml.escrever("CNESLabExecutanteTerceirizado",cnesExecutanteTerceirizado);
				                 
		xml.fechar("responsavelExecucao");
		return xml.toString();
		
	}

	/**
	 * Uses examePai, so a split exam takes the layout of its parent. Age, material and method are
	 * parsed with Integer.parseInt, which throws NumberFormatException for null or non-numeric
	 * values.
	 */
	private void carregarLayoutPorIdade(Registro reg) {
		ExameUtil.pegaLayoutIdade(reg.getString("fil_codigo"), 
									Integer.parseInt(reg.getString("req_idade")),                                 //idade
									reg.getString("req_anomes"), 
									reg.getString(CODIGO_LAYOUT), 
									reg.getString("examePai"), 
									Integer.parseInt(reg.getString("mco_codigo")), 
									Integer.parseInt(reg.getString("met_codigo")), 
									"elm_formato", 
									reg);

	}

	/**
	 * Returns true only when a PDF was saved. The caller then skips the structured import, and
	 * false sends it down that path. A reply is accepted when it is non-empty, longer than 1000
	 * characters and its decoded bytes pass the integrity check. A shorter non-empty reply is
	 * shown as the failure reason.
	 */
	private boolean resultadoImportadoEmPDF(Registro reg, ElementoHPardini examePardini, String dataEmissaoLotePardini) throws Exception {
		boolean importouPDF = false;
		
		// Used only to choose the report situation. The service gets the raw flag and user
		// separately when it saves.
		boolean conferido = conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica);

		if (importaEmPDF(reg)) {
			// For a split exam, each configured child PDF is requested and concatenated in order.
			// The combined file is saved under the parent code only when every child arrived. If 2
			// of 3 arrive, nothing is saved and false is returned.
			if (exameDesmembrado(reg)) {
				byte[] resultadosDesmembrados = null;
				List<ConfiguracaoExameHPardiniVO> desmembrados = service.getExamesDesmembradosPDF(reg);
				Base64 base64 = new Base64();
				int resultadosRecebidos = 0;
				for (ConfiguracaoExameHPardiniVO desm : desmembrados) {
					String resultadoPDFBase64 = service.importarResultadoPDFWebServiceEmBase64(labExterno.configuracao, dataEmissaoLotePardini, desm);
					// For example, a 200-character reply is logged as the lab's error text, while
					// a 5000-character reply that decodes to a valid PDF is appended to the
					// combined document.
					if (!Funcoes.textoVazio(resultadoPDFBase64) && resultadoPDFBase64.length() > 1000 && ResultadosUtil.verificaIntegridadePDFImportado(Base64.decodeBase64(resultadoPDFBase64))) {
						byte[] resultadoEmBytes = Base64.decodeBase64(resultadoPDFBase64);
						resultadosDesmembrados = ResultadosUtil.concatenarPdfs(resultadosDesmembrados, resultadoEmBytes, "Resultado");
						resultadosRecebidos += 1;
					} else if (!Funcoes.textoVazio(resultadoPDFBase64) && resultadoPDFBase64.length() < 1000){
						setTextoInformacoes(String.format("\nFalha na importação do exame %s desmembrado em PDF - motivo: %s", desm.getCodigoExame(), resultadoPDFBase64), false);
					} else if(!ResultadosUtil.verificaIntegridadePDFImportado(Base64.decodeBase64(resultadoPDFBase64))){
						setTextoInformacoes(String.format("\nFalha na importação do exame %s desmembrado em PDF - motivo: PDF inválido", desm.getCodigoExame()), false);
					}
				}
				if (resultadosRecebidos == desmembrados.size()) {
					String resultadoDesmembradosBase64 = base64.encodeAsString(resultadosDesmembrados);
					ConfiguracaoExameHPardiniVO examePai = ConfiguracaoExameHPardiniVO.fromRegistro(reg);
					examePai.setCodigoExame(reg.getString("examePai"));
					service.salvarResultadoPDF(examePai, resultadoDesmembradosBase64,conferirAutomatico, codigoUsuarioConferenciaAutomatica);
					setTextoInformacoes(String.format(MSG_IMPORTACAO_PDF, examePai.getCodigoFilial(), examePai.getCodigoRequisicao(), examePai.getCodigoExame()), false);
					adicionarAoModeloRelatorio(examePardini, conferido ? Situacao.CONFERIDO : Situacao.LANCADO, examePai.getCodigoRequisicao(), examePai.getCodigoExame());
					importouPDF = true;
				}
			} else {
				// Without split children, a single request and save use the record's own exam
				// configuration.
				ConfiguracaoExameHPardiniVO exame = ConfiguracaoExameHPardiniVO.fromRegistro(reg);
				String resultadoPDFBase64 = service.importarResultadoPDFWebServiceEmBase64(labExterno.configuracao, dataEmissaoLotePardini, exame);

				if (!Funcoes.textoVazio(resultadoPDFBase64) && resultadoPDFBase64.length() > 1000 && ResultadosUtil.verificaIntegridadePDFImportado(Base64.decodeBase64(resultadoPDFBase64))) {
					service.salvarResultadoPDF(exame, resultadoPDFBase64, conferirAutomatico, codigoUsuarioConferenciaAutomatica);
					setTextoInformacoes(String.format(MSG_IMPORTACAO_PDF, exame.getCodigoFilial(), exame.getCodigoRequisicao(), exame.getCodigoExame()), false);
					adicionarAoModeloRelatorio(examePardini, conferido ? Situacao.CONFERIDO : Situacao.LANCADO, exame.getCodigoRequisicao(), exame.getCodigoExame());
					importouPDF = true;
				} else if (!Funcoes.textoVazio(resultadoPDFBase64) && resultadoPDFBase64.length() < 1000){
					setTextoInformacoes(String.format("\nFalha na importação do exame %s em PDF - motivo: %s", exame.getCodigoExame(), resultadoPDFBase64), false);
				} else if(!ResultadosUtil.verificaIntegridadePDFImportado(Base64.decodeBase64(resultadoPDFBase64))) {
					setTextoInformacoes(String.format("\nFalha na importação do exame %s desmembrado em PDF - motivo: PDF inválido", exame.getCodigoExame()), false);
				}
			}
		}
		return importouPDF;
	}

	/**
	 * True when examePai is set and differs from exa_codigo. Parent "HEM" with child "ERI" gives
	 * true, and "GLI" with "GLI" gives false.
	 */
	private boolean exameDesmembrado(Registro reg) {
		return !Funcoes.textoVazio(reg.getString("examePai")) && !reg.getString("examePai").equals(reg.getString("exa_codigo"));
	}
	
	private boolean importaEmPDF(Registro reg) {
		// For a split exam the PDF flag is read from the parent's lab XML. Either that flag or the
		// lab-wide configuration flag turns PDF import on.
		String nomeColuna = exameDesmembrado(reg) ? "xmllabexternopai" : "ele_xmllabexterno";
		
		return reg.getString(nomeColuna).contains("<formato_pdf>SIM</formato_pdf>") || 
				reg.getString("lae_configuracao").contains("<importarResultadoPdf>true</importarResultadoPdf>");
	}

	/**
	 * Loads the stored structure of this exam with xmlPardini, then compares version, structure
	 * and value attributes. When a web model service exists and any comparison fails, that service
	 * decides. If it has no matching version, code 2 is returned at once. Otherwise the downloaded
	 * format replaces formatacao's format and is saved to the layout. The final checks run in a
	 * fixed order: invalid XML, then version, then attributes.
	 */
	private int validaSituacaoVersaoIncorreta(Registro formatacao, ElementoHPardini superExame, Registro reg) throws Exception {
		ElementoHPardini res = xmlPardini(superExame,reg.getString("fil_codigo"));
		boolean mesmaVersao = mesmaVersao(formatacao.getString("formato"), superExame);
		boolean mesmaVersaoEstrutura = mesmaVersaoEstrutura(formatacao.getString(FORMATO), superExame,reg.getString("fil_codigo"), res);
		boolean mesmosAtributos =mesmosAtributos(formatacao.getString(FORMATO), superExame,reg.getString("fil_codigo"),res);
		boolean xmlValido = res != null;

		boolean importouDaWeb = false;
		if (integracaoModeloWeb != null && codigoModeloWeb > -1) {
			if (!mesmaVersao || !mesmaVersaoEstrutura || !mesmosAtributos) {

				getVersaoExameLabExternoLocal(formatacao.getString(FORMATO));
				String versaoRecebida = getVersaoExameElementoPardini(superExame);
				// CodExmApoio is ordered "material|exam", the reverse of CodExmLab. For example,
				// "12|ABC" gives material "12" and exam "ABC".
				String codExmApoio = superExame.getFilho("CodExmApoio").getValor();
				String campos[] = codExmApoio.split("\\|");
				String exame = campos[1];
				String material = campos[0];

				String codigoThread = String.valueOf(ParametrosGerais.getCodigoCliente());
				// Falls back to "0000" when the configuration has no codigoProtocolo.
				String codigoLC = labExterno.configuracao.indexOf("codigoProtocolo") > 0 ? StringUtil.getValor(labExterno.configuracao, "codigoProtocolo") : "0000";

				boolean podeImportarNovaVersao = integracaoModeloWeb.verificaVersaoModeloNaWeb(codigoLC, codigoThread, codigoModeloWeb, exame, material, versaoRecebida);
				if (!podeImportarNovaVersao)
					return SITUACAO_FORMATO_VERSAO_NAO_LOCALIZADA;

				String importado = integracaoModeloWeb.importarVersaoModeloNaWeb(codigoLC, codigoThread, codigoModeloWeb, exame, material, versaoRecebida);

				// From here formatacao carries the downloaded model. The caller builds its
				// Resultado from this value, not from the layout default.
				formatacao.setValor(FORMATO, importado);
				//Se o formato importado não traz a versão, grava nele a versão recebida
				String versaoImportada = getVersaoExameLabExternoLocal(formatacao.getString(FORMATO));
				if (Funcoes.textoVazio(versaoImportada) || versaoImportada.equalsIgnoreCase("null"))
					formatacao.setValor(FORMATO,adicionarVersaoAoFormato(versaoRecebida, formatacao.getString(FORMATO)));

				// When only structure or attributes differed under the same version, the
				// downloaded model is taken to settle both, so they no longer block the import.
				if (mesmaVersao) {
					mesmaVersaoEstrutura = true;
					mesmosAtributos = true;
				}
				importouDaWeb = true;
				alterarFormatoLayout(reg, formatacao.getString(FORMATO));
			}
		}

		if (!xmlValido)
			return SITUACAO_XML_INCORRETO;
		// A version difference alone gives code 3 and is imported. With a structure difference too
		// it gives code 1.
		if (!mesmaVersao) {
			if (!mesmaVersaoEstrutura)
				return SITUACAO_FORMATO_INCORRETO;
			return SITUACAO_FORMATO_IMPORTAR_ESTRUTURA_DIFERENTE;
		}
		if (!mesmosAtributos)
			return SITUACAO_FORMATO_ATRIBUTOS_DIFERENTES;
		return importouDaWeb ? SITUACAO_FORMATO_ATUALIZADO_WEB : SITUACAO_FORMATO_OK;
	}

	/**
	 * Persists the format into the exam-layout-method record identified by branch, exam, material,
	 * layout and method codes from reg, including its age range fields. The new format is then the
	 * stored layout for that record.
	 */
	private void alterarFormatoLayout(Registro reg, String formato) throws Exception {
		ExameLayoutMetodoService service = new ExameLayoutMetodoService();
		
		FilialVO filial = new FilialVO();
		filial.setCodigo(reg.getInt("fil_codigo"));
		
		ExameVO exame = new ExameVO();
		exame.setFilial(filial);
		exame.setCodigo(reg.getString("exa_codigo"));
		
		MaterialColetaVO material = new MaterialColetaVO();
		material.setFilial(filial);
	    material.setCodigo(reg.getInt("mco_codigo"));		    
		
	    LayoutVO layout = new LayoutVO();
	    layout.setFilial(filial);
	    layout.setCodigo(reg.getInt("lay_codigo"));
	    
	    MetodologiaVO metodo = new MetodologiaVO();
	    metodo.setFilial(filial);
	    metodo.setCodigo(reg.getInt("met_codigo"));
	    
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
		service.update(bean, null, Variaveis.filialPadrao,ParametrosGerais.getCopiaExame());
		
	}
	
	/**
	 * Replaces the whole versaoExameLabExterno element with one holding the received number. For
	 * example, "<x><versaoExameLabExterno></versaoExameLabExterno></x>" with "7" becomes
	 * "<x><versaoExameLabExterno>7</versaoExameLabExterno></x>". Both tags must exist in xml, or
	 * indexOf returns -1 and StringBuilder.delete throws.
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
	 * Compares the Valor attributes of received items with the stored structure; a null stored
	 * structure passes. With a Formatos list, a missing Exame or a PDF code fails. It also fails
	 * when the Valor elements of both sides lack attributes and the format codes differ. Other
	 * paths pass. With a single stored Exame, each received item that has a Resultado needs a
	 * stored item with equal item id, idValor, Tipo and TamanhoMaximo.
	 */
	private boolean mesmosAtributos(String formato, ElementoHPardini superExame, String filial, ElementoHPardini res) {
		if (res!= null){

			ElementoHPardini exameNew = superExame.getFilho(EXAME);

			ElementoHPardini exameOld = res.getFilho("SuperExame").getFilho(FORMATOS);

			if(exameOld != null){
				List<ElementoHPardini> formatos = exameOld.getFilhos("Formato");
				for (ElementoHPardini elementoHPardini : formatos) {
					if((exameNew == null) || superExame.getFilho("CodigoFormato").getValor().equalsIgnoreCase("PDF"))
						return false;

					if(null != exameNew.getValorAtributo("idExame") && null != elementoHPardini.getFilho(EXAME) &&	 exameNew.getValorAtributo("idExame").equals(elementoHPardini.getFilho(EXAME).getValorAtributo("idExame"))){

						List<ElementoHPardini> idNew = exameNew.getFilhos("ItemDeExame");
						List<ElementoHPardini> idOld = elementoHPardini.getFilhos("ItemDeExame");

						ElementoHPardini codigoNew = superExame.getFilho("CodigoFormato");
						ElementoHPardini codigoOld = elementoHPardini.getFilho("CodigoFormato");
						for(ElementoHPardini hNew: idNew){
							// Items that carry only a pathologist comment and no Resultado are
							// ignored on both comparison paths.
							if(hNew.getFilho("ComentarioDoPatologista") != null && hNew.getFilho("Resultado") == null)
								continue;
							boolean aux = false;
							for (ElementoHPardini hOld : idOld) {
								if (hNew.getValorAtributo("idItemDeExame").equals(hOld.getValorAtributo("idItemDeExame")) && !Funcoes.objectIsNull(hOld.getFilho("Resultado"))) {
									if(hNew.getFilho("Resultado").getValorAtributo("idResultado").equals(hOld.getFilho("Resultado").getValorAtributo("idResultado"))){
										ElementoHPardini cOld = (hOld.getFilho("Resultado") != null && hOld.getFilho("Resultado").getFilho("Conteudo") != null) ? hOld.getFilho("Resultado").getFilho("Conteudo").getFilho("Valor") : null;
										ElementoHPardini cNew = (hNew.getFilho("Resultado") != null && hNew.getFilho("Resultado").getFilho("Conteudo") != null) ? hNew.getFilho("Resultado").getFilho("Conteudo").getFilho("Valor") : null;

										if(cNew != null && cOld != null){
											if(cNew.getAtributos().size() > 0 || cOld.getAtributos().size() > 0 || !codigoNew.getValor().equals(codigoOld.getValor())){
												if((cNew.getAtributos().size() <= 0  && cOld.getAtributos().size() <= 0) && !codigoNew.getValor().equals(codigoOld.getValor()))
													return false;
											}else
												return true;
											if((cNew.getAtributos().size() > 0 && cOld.getAtributos().size() <= 0) || (cNew.getAtributos().size() <= 0 && cOld.getAtributos().size() > 0))
												continue;
											if(!cNew.getValorAtributo("idValor").equals(cOld.getValorAtributo("idValor")))
												continue;
											if(!cNew.getValorAtributo("Tipo").equals(cOld.getValorAtributo("Tipo")))
												continue;
											if(!cNew.getValorAtributo("TamanhoMaximo").equals(cOld.getValorAtributo("TamanhoMaximo")))
												continue;
											aux = true;
											break;
										}else
											return true;
									}
								}
							}
						}
					}


				}
			}else{
				exameOld = res.getFilho("SuperExame").getFilho(EXAME);

				if(exameOld != null){
					// A different idExame, or no Exame in the received data, fails at once.
					if(exameNew == null || !exameNew.getValorAtributo("idExame").equals(exameOld.getValorAtributo("idExame")))
						return false;

					List<ElementoHPardini> idNew = exameNew.getFilhos("ItemDeExame");
					List<ElementoHPardini> idOld = exameOld.getFilhos("ItemDeExame");

					for(ElementoHPardini hNew: idNew){
						if(hNew.getFilho("ComentarioDoPatologista") != null && hNew.getFilho("Resultado") == null)
							continue;
						boolean aux = false;
						for (ElementoHPardini hOld : idOld) {
							if (!hNew.getValorAtributo("idItemDeExame").equals(hOld.getValorAtributo("idItemDeExame")))
								continue;
							ElementoHPardini cOld = (hOld.getFilho("Resultado") != null && hOld.getFilho("Resultado").getFilho("Conteudo") != null) ? hOld.getFilho("Resultado").getFilho("Conteudo").getFilho("Valor") : null;
							ElementoHPardini cNew = (hNew.getFilho("Resultado") != null && hNew.getFilho("Resultado").getFilho("Conteudo") != null) ? hNew.getFilho("Resultado").getFilho("Conteudo").getFilho("Valor") : null;

							if(cNew != null && cOld != null){
								// The first matching item where either Valor is missing, or
								// neither has attributes, ends the whole check with true, and the
								// remaining items are not compared.
								if(cNew.getAtributos().size() <= 0  && cOld.getAtributos().size() <= 0)
									return true;
							}else
								return true;
							if((cNew.getAtributos().size() > 0 && cOld.getAtributos().size() <= 0) || (cNew.getAtributos().size() <= 0 && cOld.getAtributos().size() > 0))
								continue;
							if(!cNew.getValorAtributo("idValor").equals(cOld.getValorAtributo("idValor")))
								continue;
							if(!cNew.getValorAtributo("Tipo").equals(cOld.getValorAtributo("Tipo")))
								continue;
							if(!cNew.getValorAtributo("TamanhoMaximo").equals(cOld.getValorAtributo("TamanhoMaximo")))
								continue;
							if(!hNew.getValorAtributo("idItemDeExame").equals(hOld.getValorAtributo("idItemDeExame")))
								continue;
							if(!hNew.getFilho("Resultado").getValorAtributo("idResultado").equals(hOld.getFilho("Resultado").getValorAtributo("idResultado")))
								continue;
							aux = true;
							break;
						}

						// No stored item matched this received item on every attribute, so the
						// structure is taken as different.
						if(!aux)
							return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Without guide grouping, either global or per lab, the requisition is the only guide, and
	 * "000123" gives {123}. With grouping, RecepcaoUtil returns every guide tied to that
	 * requisition.
	 */
	private Integer[] verificarRequisicaoMultiguia(String codFilial, String codRequisicao) throws SQLException {
		Integer[] multiguias = null;
		if (!ParametrosGerais.isAgruparGuiasInterface() && !labExterno.agruparMultiguias)
			multiguias = new Integer[] {Integer.parseInt(codRequisicao)};
		else multiguias = RecepcaoUtil.verificaMultiGuias(codFilial, codRequisicao, true);
		return multiguias;
	}

	/**
	 * exameEvtevex stays {null, null} when CodExmLab has no '|'. A malformed "exam|material"
	 * returns an empty list. Each guide can add two records: the exam itself when it is external
	 * on that guide, and its split parent's record relabelled with the first child's code and XML,
	 * so later steps save into the parent.
	 */
	@SuppressWarnings("unchecked")
	private LinkedList<Registro> processarPaiFilhos(Statement st, ElementoHPardini exResultado, String fil_codigo, Integer[] multiguias,String codigoPedidoApoio) throws Exception {
		LinkedList<Registro> retorno = new LinkedList<Registro>();
		boolean agrupaMultiguias = ParametrosGerais.isAgruparGuiasInterface() || labExterno.agruparMultiguias;
		String[] exameEvtevex = new String[2];
		if (exResultado.contemFilho("CodExmLab") && !Funcoes.textoVazio(exResultado.getFilho("CodExmLab").getValor()) && exResultado.getFilho("CodExmLab").getValor().contains("|")) {
			exameEvtevex = exResultado.getFilho("CodExmLab").getValor().split("[|]");
			if (exameEvtevex.length < 2 || Funcoes.textoVazio(exameEvtevex[0]) || !Funcoes.isNumeric(exameEvtevex[1])) 
				return retorno; 
		}
		String codigoEvtevex = "";
		Registro exameSeparado = null; 
		for (Integer multiguia : multiguias) {
			// Each candidate is checked against the external-lab lot records for that guide first,
			// so exams sent to another lab are not matched.
			boolean isExameLabExterno =  loteExternoExameRequisicaoService.validaExameLabExterno(Variaveis.filialPadrao,multiguia.toString(),exameEvtevex[0],exameEvtevex[1],fil_codigo,st);
			if(isExameLabExterno){
				codigoEvtevex = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1) +
					StringUtil.preencheString(multiguia.toString(), ParametrosGerais.getDigitosTuboRequisicao(), '0', 1);
				
				exameSeparado = localizarExameRequisicao(fil_codigo, multiguia.toString(), exameEvtevex[0], exameEvtevex[1]);
				if (existeExameSeparado(exameSeparado)){
					exameSeparado.setValor("leq_codigoreqapoio",codigoPedidoApoio);
					retorno.add(exameSeparado);
				}
			}
		   			
			// Looked up for every guide, whether or not the direct exam matched, so a parent
			// record can be added on its own.
			ExameDesmembrado pai = service.getExameDesmembrado(fil_codigo, multiguia.toString() ,String.valueOf(codigoLabExterno),exameEvtevex[0],exameEvtevex[1]);
			if(existePai(pai)){ 
				boolean isExameLabExternoDesm =  loteExternoExameRequisicaoService.validaExameLabExterno(Variaveis.filialPadrao,multiguia.toString(),pai.getCodigoExame(), String.valueOf(pai.getCodigomaterial()),fil_codigo,st);
				if(isExameLabExternoDesm){
					String codigoEvtevexTemp = exameEvtevex[0] ;
					Registro reg = localizarExameRequisicao(fil_codigo, multiguia.toString(), pai.getCodigoExame(), String.valueOf(pai.getCodigomaterial()));

					if (existeExameSeparado(reg)) {
						// Only the first child in the parent's list is used for the code and XML.
						reg.setValor("exa_codigo", pai.getFilhos().get(0).getCodigoExame());
						reg.setValor("ele_xmllabexterno", pai.getFilhos().get(0).getXmlLabExterno());
						reg.setValor("xmllabexternopai", pai.getXmlLabExterno());
						reg.setValor("examePai", pai.getCodigoExame());
						reg.setValor("exameFilho", pai.getFilhos().get(0).getCodigoExame());
						reg.setValor("leq_codigoreqapoio",codigoPedidoApoio);
						retorno.add(reg);
					}
				}
			}
		}
		return retorno;
	}

	private boolean existePai(ExameDesmembrado pai) {
		return pai != null;
	}

	private boolean existeExameSeparado(Registro exameSeparado) {
		return exameSeparado != null;
	}

	/**
	 * Resolves the record from a pedido and one SuperExame after checking CodPedLab's length, its
	 * digits and the "exam|material" format. Each rejected case returns null, after a report row
	 * for a wrong length or a log line for the other cases. A pedido without CodPedLab yields null
	 * silently.
	 */
	private Registro localizarExameRequisicao(ElementoHPardini pedido, ElementoHPardini superExame) throws SQLException {
		if (pedido.contemFilho("CodPedLab")) {
			if (superExame.contemFilho("CodExmLab")) {
				String req = pedido.getFilho("CodPedLab").getValor();
				//CodPedLab deve seguir o padrão do Evtevex: filial + requisição
				if (req.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) {
					adicionarAoModeloRelatorio(superExame, Situacao.SEM_COD_EXM_LAB, req, "");
					return null;
				}
				if (Funcoes.isNumeric(req) && !req.contains(".") && !req.contains(",")) {
					String filial = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
					req = req.substring(ParametrosGerais.getDigitosTuboFilial());
					
					String str = superExame.getFilho("CodExmLab").getValor();
					if (!str.contains("|")) {
						setTextoInformacoes("Código do exame do Lab. da requisição: " + req + " em descordo com o padrão do Evtevex\n", false);
						return null;
					}
					String exa = str.substring(0, str.indexOf('|'));
					String mco = str.substring(str.indexOf('|') + 1);
					if (Funcoes.isNumeric(mco) && !mco.contains(".") && !mco.contains(",")) {
						return localizarExameRequisicao(filial, req, exa, mco);
					}

					setTextoInformacoes("Material da requisição: " + req + " em descordo com o padrão do Evtevex\n", false);
					return null;
				}
				setTextoInformacoes("Requisição: " + req + " não gerada pelo Evtevex ignorada na importação (verifique o valor de "+"CodPedLab"+")\n", false);
				return null;
			} else {
				String req = pedido.getFilho("CodPedLab").getValor();
				if(req.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao())
					adicionarAoModeloRelatorio(superExame, Situacao.SEM_COD_EXM_LAB, req, "");
			}
		}
		return null;
	}

	// Dobra aspas simples para uso dentro de literal SQL
	private static String escaparAspas(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * Builds the query for one exam of one requisition. The method code is taken from the lot's
	 * lab configuration, then from the grouped guide's configuration, then from the exam-material
	 * record. The lab configuration join uses the direct lot only. Branch, requisition and
	 * material are appended as given, and only the exam code is quoted. The reversal filters also
	 * pass rows where the lot joins found nothing, because those columns are then null.
	 */
	protected StringBuilder getSqlLocalizaExame(String fil, String req, String exa, String mco) {
		StringBuilder sql = new StringBuilder("select \n");
		sql.append("  a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo, a.req_idade, a.req_anomes, \n");
		sql.append("  b.exa_codigo, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, COALESCE(COALESCE(g.met_codigo, gb.met_codigo), e.met_codigo) as met_codigo, \n");
		sql.append("  c.pac_idade, c.pac_anomes, b.exr_datamaterial, \n");
		sql.append("  d.exa_salvaparcial, g.ele_xmllabexterno, null as examePai, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, b.exr_resposta, \n");
		sql.append("  a.req_guia, b.exr_solicitadotiss, b.exr_codautorizacao, le.lae_codigo, le.lae_configuracao \n");
		sql.append(" from requisicao a \n");
		sql.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
		sql.append(" left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
		sql.append(" left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
		sql.append(" left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo \n");

		sql.append(" left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo \n");		
		sql.append(" left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo and g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' \n");
		sql.append(" left join requisicaorequisicao rr on a.fil_codigo = rr.fil_codigo and a.req_codigo = rr.req_kodigo  \n");

		sql.append(" left join loteexternoexamerequisicao fb on rr.fil_codigo = fb.fil_kodigo and rr.req_codigo = fb.req_codigo and b.exa_codigo = fb.exa_codigo and b.mco_codigo = fb.mco_codigo \n");
		sql.append(" left join examematcoletalabexterno gb on fb.fil_codigo = gb.fil_codigo and fb.exa_codigo = gb.exa_codigo and fb.mco_codigo = gb.mco_codigo and fb.lae_codigo = gb.lae_codigo and gb.ele_xmllabexterno is not null and gb.ele_xmllabexterno <> '' \n");
		sql.append(" left join labexterno le on g.fil_codigo = le.fil_codigo and g.lae_codigo = le.lae_codigo ");
		sql.append(" where \n");
		sql.append(" a.fil_codigo = ").append(fil).append(" and \n");
		sql.append(" a.req_codigo = ").append(req).append(" and \n");
		sql.append(" b.exa_codigo = '").append(escaparAspas(exa)).append("' and \n");
		sql.append(" b.mco_codigo = ").append(mco);
		sql.append(" and a.req_excluida = false and b.exr_excluido = false \n");
		sql.append(" and f.ler_datahoraestorno is null and f.usr_codestorno is null \n");
		sql.append(" and fb.ler_datahoraestorno is null and fb.usr_codestorno is null");

		return sql;
	}

	/**
	 * Only the first row is used. The record gets its layout code, header data and a nested
	 * FORMATACAO record that holds the stored result and method. When no row matches and every
	 * argument is non-empty, a not-found row goes to the report, which needs a numeric material
	 * for Integer.parseInt.
	 */
	private Registro localizarExameRequisicao(String filial, String requisicao, String exame, String material) throws SQLException {
		Statement st = Conexao.getStatement();
		if (st != null) {
			StringBuilder sql = getSqlLocalizaExame(filial, requisicao, exame, material);
			ResultSet res = Conexao.executeQuery(st, ULTIMO_SQL = sql.toString());

			if (res.next()) {
				Registro reg = new Registro(res);
				reg.setValor(CODIGO_LAYOUT, ExameUtil.getCodigoLayout(filial, res.getString("con_codigo"), res.getString("des_codigo")));
				reg.setValor(CABECALHO, ExameUtil.getCabecalhoRodape(filial, reg.getString(CODIGO_LAYOUT)));

				Registro formatacao = new Registro();
				formatacao.setValor("formato", reg.getValor("exr_resultado"));
				formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
				reg.setValor(FORMATACAO, formatacao);

				return reg;
			} else if (!Funcoes.textoVazio(exame) && !Funcoes.textoVazio(material) && !Funcoes.textoVazio(requisicao)){
				RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno ,modeloRelatorio, filial, requisicao, exame, Integer.valueOf(Integer.parseInt(material)), Situacao.NAO_LOCALIZADO.descricao);
			}
		}
		return null;
	}

	/**
	 * L, C, I, E and O count as already launched, and any other status, including "P" and empty,
	 * does not.
	 */
	private boolean exameJaLancado(Registro reg) {
		String sit = reg.getString("exr_situacao");
		return sit.equals("L") || sit.equals("C") || 
		sit.equals("I") || sit.equals("E") || sit.equals("O");
	}

	/**
	 * True only for a found record whose status is empty.
	 */
	private boolean exameColetado(Registro reg) {
		return existeExameSeparado(reg) && Funcoes.textoVazio(reg.getString("exr_situacao"));
	}

	/**
	 * Throws ParseException when the value is not in the lab's yyyy-MM-dd layout.
	 */
	private synchronized String formataData(String data) throws ParseException {
		return dataUsuario.format(dataHPardini.parse(data));
	}

	private void atualizarPaginaOrdemExameWeb(Statement st, Registro dados) throws Exception {
		ExportaWeb.atualizaPaginaOrdemExameWeb(st, dados.getString("fil_codigo"), dados.getString("req_codigo"), Variaveis.codigoBaseWeb);
	}

	/**
	 * Errors are shown but not rethrown, so a failing branch copy does not stop the rest of the
	 * import.
	 */
	private void editarRequisicaoExportaFiliais(Statement st, Registro reg) {
		try {
			ExportaFiliais.gravaRequisicao(Integer.parseInt(reg.getString("fil_codigo")), reg.getInt("req_codigo"), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), "U", "U", st);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoHPardini (1506)");
		}
	}

	private void atualizarSituacaoExameInterfaceamento(Statement st, Registro reg) throws SQLException {
		DBUtil.setExameSituacaoInterfaceamento(st, reg.getString("fil_codigo"), reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), 8);
	}

	/**
	 * The received CodigoFormato must equal one of the ','-separated stored versions. A stored
	 * "3,4" accepts "4" and "12" does not accept "1". A stored version of "0" accepts any received code.
	 */
	private boolean mesmaVersao(String formato, ElementoHPardini superExame) {
		String versao = getVersaoExameLabExternoLocal(formato);
		// When CodigoFormato is absent, only a stored "0" passes.
		return (superExame.contemFilho("CodigoFormato") && Arrays.asList(versao.split(",")).contains(superExame.getFilho("CodigoFormato").getValor())) || versao.equals("0");
	}

	/**
	 * Reads versaoExameLabExterno inside the exame element of the stored format text.
	 */
	private String getVersaoExameLabExternoLocal(String formato){
		return StringUtil.getValor(StringUtil.getValor(formato, "exame"), "versaoExameLabExterno");
	}

	/**
	 * An absent CodigoFormato yields an empty string, which is what the web model service then
	 * receives as the version.
	 */
	private String getVersaoExameElementoPardini(ElementoHPardini superExame){
		return superExame.contemFilho("CodigoFormato") ? superExame.getFilho("CodigoFormato").getValor() : "";
	}

	/**
	 * Structure check against the stored XML; a null stored structure passes. With a single stored
	 * Exame, each received item with a Resultado must find a stored item with equal item and
	 * result ids and equal idValor, Tipo and TamanhoMaximo. A missing Valor, or attribute-free
	 * Valor elements on both sides, ends the check with true. With a Formatos list, the received
	 * idExame must equal the first Formato's, and the method passes only when one item pair
	 * returns true.
	 */
	private boolean mesmaVersaoEstrutura(String formato, ElementoHPardini superExame, String filial, ElementoHPardini res) {
		if(res!= null){

			ElementoHPardini exameNew = superExame.getFilho(EXAME);

			ElementoHPardini exameOld = res.getFilho("SuperExame").getFilho(EXAME);

			if(exameOld != null){
				if(exameNew == null || !exameNew.getValorAtributo("idExame").equals(exameOld.getValorAtributo("idExame")))
					return false;

				List<ElementoHPardini> idNew = exameNew.getFilhos("ItemDeExame");
				List<ElementoHPardini> idOld = exameOld.getFilhos("ItemDeExame");

				for(ElementoHPardini hNew: idNew){
					if(hNew.getFilho("ComentarioDoPatologista") != null && hNew.getFilho("Resultado") == null)
						continue;
					boolean aux = false;
					for (ElementoHPardini hOld : idOld) {
						// Items must share both idItemDeExame and idResultado before their Valor
						// elements are compared.
						if (!hNew.getValorAtributo("idItemDeExame").equals(hOld.getValorAtributo("idItemDeExame")) || !hNew.getFilho("Resultado").getValorAtributo("idResultado").equals(hOld.getFilho("Resultado").getValorAtributo("idResultado")))
							continue;

						ElementoHPardini cOld = (hOld.getFilho("Resultado") != null && hOld.getFilho("Resultado").getFilho("Conteudo") != null) ? hOld.getFilho("Resultado").getFilho("Conteudo").getFilho("Valor") : null;
						ElementoHPardini cNew = (hNew.getFilho("Resultado") != null && hNew.getFilho("Resultado").getFilho("Conteudo") != null) ? hNew.getFilho("Resultado").getFilho("Conteudo").getFilho("Valor") : null;

						if(cNew != null && cOld != null){
							if(cNew.getAtributos().size() <= 0  && cOld.getAtributos().size() <= 0)
								return true;
						}else
							return true;
						if((cNew.getAtributos().size() > 0 && cOld.getAtributos().size() <= 0) || (cNew.getAtributos().size() <= 0 && cOld.getAtributos().size() > 0))
							continue;
						if(!cNew.getValorAtributo("idValor").equals(cOld.getValorAtributo("idValor")))
							continue;
						if(!cNew.getValorAtributo("Tipo").equals(cOld.getValorAtributo("Tipo")))
							continue;
						if(!cNew.getValorAtributo("TamanhoMaximo").equals(cOld.getValorAtributo("TamanhoMaximo")))
							continue;
						aux = true;
						break;
					}
					if(!aux)
						return false;
				}

			}else{
				exameOld = res.getFilho("SuperExame").getFilho(FORMATOS);
				boolean aux = false;
				// Only the first Formato's Exame is checked for the matching idExame. The loop
				// below then walks every Formato.
				if(exameOld == null || exameNew == null || null == exameNew.getValorAtributo("idExame") || null == exameOld.getFilho("Formato").getFilho(EXAME) || !exameNew.getValorAtributo("idExame").equals(exameOld.getFilho("Formato").getFilho(EXAME).getValorAtributo("idExame"))){
					return false;
				}

				List<ElementoHPardini> formatos = exameOld.getFilhos("Formato");
				for (ElementoHPardini elementoHPardini : formatos) {

					List<ElementoHPardini> idNew = exameNew.getFilhos("ItemDeExame");
					List<ElementoHPardini> idOld = elementoHPardini.getFilhos("ItemDeExame");

					ElementoHPardini codigoNew = superExame.getFilho("CodigoFormato");
					ElementoHPardini codigoOld = elementoHPardini.getFilho("CodigoFormato");

					for(ElementoHPardini hNew: idNew){
						if(hNew.getFilho("ComentarioDoPatologista") != null && hNew.getFilho("Resultado") == null)
							continue;

						for (ElementoHPardini hOld : idOld) {
							if (!hNew.getValorAtributo("idItemDeExame").equals(hOld.getValorAtributo("idItemDeExame")))
								continue;

							if(Funcoes.objectIsNull(hOld.getFilho("Resultado")))
								continue;
							if(!hNew.getFilho("Resultado").getValorAtributo("idResultado").equals(hOld.getFilho("Resultado").getValorAtributo("idResultado")))
								continue;

							ElementoHPardini cOld = (hOld.getFilho("Resultado") != null && hOld.getFilho("Resultado").getFilho("Conteudo") != null) ? hOld.getFilho("Resultado").getFilho("Conteudo").getFilho("Valor") : null;
							ElementoHPardini cNew = (hNew.getFilho("Resultado") != null && hNew.getFilho("Resultado").getFilho("Conteudo") != null) ? hNew.getFilho("Resultado").getFilho("Conteudo").getFilho("Valor") : null;

							if(cNew != null && cOld != null){
								if(cNew.getAtributos().size() > 0 || cOld.getAtributos().size() > 0 ||
										!codigoNew.getValor().equals(codigoOld.getValor())){

									if(cNew.getAtributos().size() <= 0  && cOld.getAtributos().size() <= 0 && !codigoNew.getValor().equals(codigoOld.getValor()))
										return false;
								}else
									return true;

								if((cNew.getAtributos().size() > 0 && cOld.getAtributos().size() <= 0) || (cNew.getAtributos().size() <= 0 && cOld.getAtributos().size() > 0))
									continue;
								if(!cNew.getValorAtributo("idValor").equals(cOld.getValorAtributo("idValor")))
									continue;
								if(!cNew.getValorAtributo("Tipo").equals(cOld.getValorAtributo("Tipo")))
									continue;
								if(!cNew.getValorAtributo("TamanhoMaximo").equals(cOld.getValorAtributo("TamanhoMaximo")))
									continue;
								if(!hNew.getValorAtributo("idItemDeExame").equals(hOld.getValorAtributo("idItemDeExame")))
									continue;
								if(!hNew.getFilho("Resultado").getValorAtributo("idResultado").equals(hOld.getFilho("Resultado").getValorAtributo("idResultado")))
									continue;
								if(!codigoNew.getValor().equals(codigoOld.getValor()))
									continue;
								aux = true;
								return true;
							}else
								return true;
						}
					}				
				}
				if(!aux)
					return false;
			}
		}
		return true;
	}

	/**
	 * True when the line holds both the opening and closing tag of campo. The line is lowercased
	 * before searching, so tags match regardless of case when campo is lowercase.
	 */
	private static boolean verificaCDDATA(String campo, String valor, String xml) {
		return linhaCDDATA(campo, valor) != null;
	}

	/**
	 * Wraps the text between the tags in CDATA, keeping any text before the opening tag and after
	 * the closing tag, and adds a newline. For example, "<valor>5 < 10</valor>" becomes
	 * "<valor><![CDATA[5 < 10]]></valor>" plus a newline. It returns null when either tag is
	 * missing.
	 */
	private static String linhaCDDATA(String campo, String valor) {
		String abre = "<" + campo + ">";
		String fecha = "</" + campo + ">";
		if (valor.toLowerCase().indexOf(abre) >= 0 && valor.toLowerCase().indexOf(fecha) >= 0) {
			return valor.substring(0, valor.toLowerCase().indexOf(abre) + abre.length()) + "<![CDATA[" + 
					valor.substring(valor.toLowerCase().indexOf(abre) + abre.length(), valor.toLowerCase().indexOf(fecha)) + "]]>" +
					valor.substring(valor.toLowerCase().indexOf(fecha)) + "\n";
		}
		return null;
	}

	/**
	 * Any failure while reading the branch data is shown and treated as no export, so the import
	 * goes on.
	 */
	private boolean exportarBaseWeb(Registro reg) {
		try {
			Statement st = Conexao.getStatement();
			FilialService filService = new FilialService();
			FilialVOAux filialVO = filService.getDadosExportaBaseWeb(st, reg.getString("fil_codigo"));
			if (!carregouVO(filialVO))
				return false;
			return isExportarBaseWeb(filialVO);  
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoHPardini: 261");
			return false;
		}
	}

	private boolean carregouVO(FilialVO filialVO) {
		return filialVO != null;
	}

	/**
	 * Export needs a non-empty base type on a branch that is not marked stand-alone.
	 */
	private boolean isExportarBaseWeb(FilialVOAux filialVO) {
		return  !Funcoes.textoVazio(filialVO.getTipoBase()) && !filialVO.isWebStandAlone();
	}

	/**
	 * Adds a report row for the exam only when the parent pedido has a CodPedLab of the right
	 * length and the SuperExame has CodExmLab. The exam comes from exaCodigo or the prefix of
	 * CodExmLab, and the material from its suffix. When the exam is not found in the requisition's
	 * exam text by a substring test, the split parent's code and material are used. Rows with
	 * VERSAO_INCOMPATIVEL are never added; those cases appear only in the log.
	 */
	private void adicionarAoModeloRelatorio(ElementoHPardini superExame, Situacao situacao, String req, String exaCodigo) {
		ElementoHPardini pedido = superExame.getPai();
		if(pedido != null){
			if (pedido.contemFilho("CodPedLab") && pedido.getFilho("CodPedLab").getValor().length() == (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()) && superExame.contemFilho("CodExmLab")) {
				String str = superExame.getFilho("CodExmLab").getValor();
				String exa = !Funcoes.textoVazio(exaCodigo)  ? exaCodigo : str.substring(0, str.indexOf('|'));
				String mco = str.substring(str.indexOf('|') + 1);
				String requisicao = pedido.getFilho("CodPedLab").getValor();
				String filial = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
				requisicao = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
				Statement st = Conexao.getStatement();
				String exames = "";
				try {
					// Queried with the req argument, and the row below also uses it, not the
					// requisition parsed from CodPedLab.
					exames = BDUtil.getCodigoExames(filial, req, st);
				} catch (SQLException e) {
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoHPardini (1264)");
				} finally {
					Conexao.fecharStatement(st);
				}

				if(!exames.contains(exa)){
					ExameDesmembrado pai = service.getExameDesmembrado(filial, req, String.valueOf(codigoLabExterno) ,exa, mco);
					if(existePai(pai)){
						exa = pai.getCodigoExame();
						mco = String.valueOf(pai.getCodigomaterial());
					}
				}

				if(!situacao.equals(Situacao.VERSAO_INCOMPATIVEL)){
					// Integer.parseInt requires the CodExmLab suffix to be numeric.
					RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, filial, req, exa, Integer.valueOf(Integer.parseInt(mco)), situacao.descricao);
				}
			}
		}
	}

	/**
	 * Dispatches the print, web service import and sample tracking buttons, and passes every other
	 * source to the base class.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonImprimir) {
			RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
		} else if (e.getSource() == buttonImportarWebService) {
			FiltroDataPardini filtroDataPardini = new FiltroDataPardini(Laboratorio.getInstancia(),"Importação via Webservice",true);

			filtroDataPardini.setVisible(true);
			try {
				// The options are copied before the import starts, and the fields keep them for
				// the next dialog and for the saved parameters.
				if (filtroDataPardini.isOk()) {
					dadosConstante = filtroDataPardini.getDadosConstante();
					unidadeValor = filtroDataPardini.getUnidadeValor();
					grafico = filtroDataPardini.getGrafico();
					importarResultadoWebservice(filtroDataPardini);
					// The end date and hour are stored as the next initial ones, so the following
					// query starts where this one ended. These parameters are saved while the
					// import thread may still be running.
					ParametrosLocais.setParametro("mostraDataInicial", filtroDataPardini.getDataFinal());
					ParametrosLocais.setParametro("mostrarHoraInicial", filtroDataPardini.getHoraFinal());
					ParametrosLocais.setParametro("dadosConstantes", dadosConstante);
					ParametrosLocais.setParametro("grafico", grafico);
					ParametrosLocais.setParametro("unidadeValor", unidadeValor);
					ParametrosLocais.salvaParametros();
					ParametrosLocais.carregaParametros();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (e.getSource() == buttonRastrear) {
			// Opens the same filter dialog with false as its last argument, then runs the tracking
			// query behind a splash message that is removed when it ends.
			FiltroDataPardini filtroDataPardini = new FiltroDataPardini(Laboratorio.getInstancia(),"Consultar rastreabilidade de amostras",false);
			filtroDataPardini.setVisible(true);
			if (filtroDataPardini.isOk()) {
				SplashMensagem spl = SplashMensagem.getInstancia(this);
				try {
					spl.mostrar("Aguarde... Consultando logs de rastreabilidade");
					consultarRastreabilidade(filtroDataPardini.getDataInicial(),filtroDataPardini.getDataFinal(),filtroDataPardini.getHoraInicial(),filtroDataPardini.getHoraFinal());
					spl.apagar();
				} finally {
					spl.apagar();
				}
			}
		} else
			super.actionPerformed(e);
	}

	/**
	 * Credentials come from the lab configuration and are null when absent. Dates are converted to
	 * yyyy-MM-dd and times get seconds appended, so "08:30" becomes "08:30:00". The returned
	 * samples are recorded for the default branch. Only RemoteException and SQLException are
	 * caught and shown here.
	 */
	private void consultarRastreabilidade(String dataInicial,String dataFinal,String horaInicial, String horaFinal) {
		try {
			String codigoWebservice = labExterno.configuracao.indexOf("codigoProtocolo") > 0 ? StringUtil.getValor(labExterno.configuracao, "codigoProtocolo") : null;
			String senhaWebservice  = labExterno.configuracao.indexOf("senhaWeb") > 0 ? StringUtil.getValor(labExterno.configuracao, "senhaWeb") : null;
			XMLServerSoapProxy xmlServerSoapProxy = new XMLServerSoapProxy();

			dataInicial = Funcoes.formataData("yyyy-MM-dd", dataInicial);
			dataFinal = Funcoes.formataData("yyyy-MM-dd", dataFinal);

			horaInicial = horaInicial.concat(":00");
			horaFinal   = horaFinal.concat(":00");
			XMLRastreabilidade rastreabilidade = xmlServerSoapProxy.getRastreabilidade(codigoWebservice, senhaWebservice, dataInicial, dataFinal, horaInicial, horaFinal);

			RastreabilidadeAmostra[] registros = rastreabilidade.getRastreabilidade();

			LoteExternoRequisicaoRastreioService loteRastro = new LoteExternoRequisicaoRastreioService();
			loteRastro.registraRastreabilidade(registros,Variaveis.filialPadrao);
		}catch(RemoteException e){
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ConsultaRastreabilidade ");
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ConsultaRastreabilidade ");
		}

	}
	
	/**
	 * Requests the period's results, keeps a copy of the raw reply in the user's directory, adds
	 * the XML header and parses it. The import then runs on a new thread with all root children,
	 * including ControleDeLote, and importacaoWebService true. The method returns before that
	 * import finishes.
	 */
	private void importarResultadoWebservice(FiltroDataPardini filtroDataPardini) throws Exception{
		setTextoInformacoes("Aguarde... Consultando resultados");
		setTextoInformacoes("\nSolicitando os resultados do Período informado...",false);
		
		String retornoHPardini = service.getResultadosWebServicePardini(labExterno,filtroDataPardini);
		service.salvarArquivoImportadoNoDiretorioDoUsuario(labExterno.descricao,retornoHPardini);
		//Corrige os acentos	
        String codificado = new String(retornoHPardini.getBytes(),"ISO-8859-1");
        String xmlResultado = codificado;
		
        xmlResultado = StringUtil.escreveCabecalho(codificado);
		
		// String.getBytes without a charset encodes with the platform default, and the parser
		// reads those bytes.
		ElementoHPardini resultados = ParserResultadoHPardini.analisarXMLHPardini(new ByteArrayInputStream(xmlResultado.getBytes()));
		ElementoHPardini finalResultados = resultados;
		new Thread(() ->
			importarResultados(finalResultados.getFilhos(),true)
		).start();
		
		
	}


	/**
	 * Returns at once when the report model has no rows. Otherwise it loads the report definition
	 * stored under RelatorioSituacaoLote's module code and shows a modal preview at half zoom. The
	 * dialog is disposed by the generator's close action.
	 */
	private void imprimirRelatorio() {
		if (modeloRelatorio.getRowCount() <= 0)
			return;

		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.delete(0, buf.length());
		buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
		buf.append(RelatorioSituacaoLote.getModuloAcesso());
		ResultSet rs;
		try {
			rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next()) {
				final JDialog dialogo = new JDialog(Laboratorio.getInstancia());
				dialogo.setSize(new Dimension(750, 600));
				dialogo.getContentPane().setLayout(new BorderLayout());
				dialogo.setModal(true);
				Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
				gerador.setPai(dialogo.getContentPane());
				gerador.setPreVisualizar(true);
				gerador.setZoomPreVisualizar(0.5f);
				gerador.setAcaoFechar(new Runnable() {
					@Override
					public void run() {
						dialogo.dispose();
					}
				});
				gerador.executar(rs.getString("rel_xml"), modeloRelatorio);
				ScreenUtil.centralizar(dialogo);
				dialogo.setVisible(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"ImportacaoResultadoHPardini (715)");
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Looks for this lab's configuration of the exam and material with a non-empty XML. When
	 * found, it copies that XML into reg and reads the lab's exam and material codes from it, then
	 * stores any matching structure XML as ehp_xml. It returns true even when no structure row
	 * exists, and false when no configuration row is found.
	 */
	private boolean exameRelacionado(Registro reg) throws SQLException {
		if (existeExameSeparado(reg)) {
			String fil = reg.getString("fil_codigo");
			String exa = reg.getString("exa_codigo");
			String mco = reg.getString("mco_codigo");

			StringBuilder sql = new StringBuilder("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
			sql.append(" where fil_codigo = ").append(fil);
			sql.append(" and exa_codigo = '").append(escaparAspas(exa)).append("' and mco_codigo = ").append(mco);
			sql.append(" and lae_codigo = ").append(codigoLabExterno);
			sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");

			Statement st = Conexao.getStatement();
			ResultSet rs = st.executeQuery(sql.toString());
			if (rs.next()) {
				if (rs.getInt("lae_codigo") == codigoLabExterno) {
					String xml = rs.getString("ele_xmllabexterno");
					reg.setValor("ele_xmllabexterno", xml);
					exa = StringUtil.getValor(xml, "codigo-exame");
					mco = StringUtil.getValor(xml, "codigo-material");

					StringBuilder sqlBuilder = new StringBuilder();
					sqlBuilder.append("select ehp_xml from examespardini where fil_codigo = ").append(fil);
					sqlBuilder.append(" and lae_codigo = ").append(codigoLabExterno);
					sqlBuilder.append(" and ehp_codexame = '").append(escaparAspas(exa)).append("' and ehp_codmaterial = '").append(escaparAspas(mco)).append("' ");

					rs = st.executeQuery(sqlBuilder.toString());
					if (rs.next())
						reg.setValor("ehp_xml", rs.getString("ehp_xml"));

					return true;
				} else
					return false;
			}
		}
		return false;
	}
	
	private String dataHoraAtual(String tipo){
		if (tipo == "DataFinal"){
			SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
		        String dataAtual = sf.format(new Date());
			return dataAtual;
		}else if (tipo == "HoraFinal"){
			SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
		        String horaAtual = sf.format(new Date());
			return horaAtual;
		}
		return null;
	}
	
	/**
	 * Loads the stored structure of the received exam, keyed by CodExmApoio's material and exam,
	 * branch and lab. It keeps only the SuperExame part, wraps selected tags in CDATA line by
	 * line, removes accents, adds the header and parses the result. No row, no SuperExame, a SQL
	 * error or a parse error all return null, which validaSituacaoVersaoIncorreta reports as
	 * invalid XML.
	 */
	public ElementoHPardini xmlPardini(ElementoHPardini superExame,String filial) {
		String codExmApoio = superExame.getFilho("CodExmApoio").getValor();
		String campos[] = codExmApoio.split("\\|");
		StringBuilder sql = new StringBuilder();
		sql.append("select ehp_xml from examespardini where ehp_codmaterial = '");
		sql.append(escaparAspas(campos[0])).append("' and ehp_codexame = '").append(escaparAspas(campos[1])).append("'");
		sql.append(" and fil_codigo = ").append(filial);
		sql.append(" and lae_codigo = ").append(codigoLabExterno);
		Statement st = null;
		ElementoHPardini res = null;
		try {
			st = Conexao.getStatement();

			ResultSet rs = st.executeQuery(sql.toString());
			if (rs.next()) {

				String tmp = rs.getString("ehp_xml");
				if (tmp.indexOf("<SuperExame>") > -1) {
					tmp = tmp.substring(tmp.indexOf("<SuperExame>"),tmp.indexOf("</SuperExame>") + "</SuperExame>".length());
					String linhas[] = tmp.split("\n");
					String se = "";
					for (String s : linhas) {
						//verifica cddata
						if (s.toLowerCase().indexOf("![cdata[") >= 0)
							se = se + s + "\n";
						else if(verificaCDDATA("metodo", s, se)){
							se = se + linhaCDDATA("metodo", s);
						}else if(verificaCDDATA("descricao", s, se)){
							se = se + linhaCDDATA("descricao", s);
						}else if(verificaCDDATA("nota", s, se)){
							se = se + linhaCDDATA("nota", s);
						}else if(verificaCDDATA("observacao", s, se)){
							se = se + linhaCDDATA("observacao", s);
						}else if(verificaCDDATA("metodo", s, se)){
						}else if(verificaCDDATA("examenome", s, se)){
							se = se + linhaCDDATA("examenome", s);
						}else if(verificaCDDATA("valor", s, se)){
							se = se + linhaCDDATA("valor", s);
						}else if(verificaCDDATA("interpretacao", s, se)){
							se = se + linhaCDDATA("interpretacao", s);
						}else{
							se = se + s + "\n";
						}
					}

					// Accents are removed after the CDATA step, so the parser sees the same
					// unaccented text for every stored structure.
					String codificado = StringUtil.removerAcentos(se); 
					String xml = codificado;
					xml = StringUtil.escreveCabecalho(codificado);
					res = ParserResultadoHPardini.analisarXMLHPardini(new ByteArrayInputStream(xml.getBytes()));

				}
			}
		} catch (SQLException e) {
			return null;
		} catch (ParserResultadoHPardiniException e) {
			return null;
		} finally {
			Conexao.fecharStatement(st);
		}
		return res;
	}

	/**
	 * The cache holds one key at a time. A miss, or an empty cached entry, replaces the whole map
	 * with a new one holding only the requested key. For example, "01|GLI" then "01|URE" leaves
	 * only URE, and asking for GLI again loads it from the database.
	 */
	private Map<String, Map<String, String>> getHistoricosPorExame(String codigoExame, String codigoFilial) {
		Map<String, Map<String, Map<String, String>>> tmp = new HashMap<>();
		String key = codigoFilial + "|" + codigoExame;
		if (historicosExame != null && !historicosExame.isEmpty()) {
			if (historicosExame.get(key) == null || historicosExame.get(key).isEmpty()) {
				tmp.put(key, ExameUtil.getHistoricos(codigoExame, codigoFilial));
				historicosExame = tmp;
			}
		} else {
			tmp.put(key, ExameUtil.getHistoricos(codigoExame, codigoFilial));
			historicosExame = tmp;
		}
		return historicosExame.get(key);
	}

	/**
	 * Same single-entry scheme as getHistoricosPorExame, keyed by branch. A null exam code is
	 * passed so the branch-wide histories are loaded.
	 */
	private Map<String, Map<String, String>> getHistoricosPorFilial(String codigoFilial) {
		Map<String, Map<String, Map<String, String>>> tmp = new HashMap<>();
		if (historicosExameFilial != null && !historicosExameFilial.isEmpty()) {
			if (historicosExameFilial.get(codigoFilial) == null || historicosExameFilial.get(codigoFilial).isEmpty()) {
				tmp.put(codigoFilial, ExameUtil.getHistoricos(null, codigoFilial));
				historicosExameFilial = tmp;
			}
		} else {
			tmp.put(codigoFilial, ExameUtil.getHistoricos(null, codigoFilial));
			historicosExameFilial = tmp;
		}
		return historicosExameFilial.get(codigoFilial);
	}

	/**
	 * Does nothing here; the web service import is started from the button handler instead.
	 */
	@Override
	protected void importarResultadoWs() {}
}
