/*
 * Pulls an external lab's released results from its SOAP web service and writes them into the
 * local exam records, one request reply at a time. The screen's dialog picks a period, a request
 * code or a lot, and each chosen filter makes retornoValido build and post a query into the xml
 * field and keep the reply in retorno. processaResultados then turns that reply into per-request
 * DTOs and sends each exam through record lookup, PDF import or field mapping into a Resultado,
 * validation, saving, web export and notification logging. modeloRelatorio gathers one row per
 * outcome for the Imprimir button. Each processaResultados call ends with Conexao.arquivaSQL on
 * success or Conexao.anulaSQL after any exception.
 */
package evtevex.laboratorio.util.parsers.shift;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.shift.ShiftCampos;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExterno;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RelatorioImportacaoResultadoUtil;
import evtevex.laboratorio.util.parsers.rede.ws.InformaPeriodo;
import evtevex.laboratorio.util.parsers.shift.dto.RespostaShiftExame;
import evtevex.laboratorio.util.parsers.shift.dto.RespostaShiftResultado;
import evtevex.laboratorio.util.parsers.shift.dto.RespostaShiftResultadoLab;
import evtevex.model.vo.consultas.ConfiguracaoExameShiftVO;
import evtevex.model.vo.triagem.LoteExternoRequisicaoVO;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class ImportacaoResultadoShift extends AbstractImportadorResultadoLabExterno {

	/**
	 * True when a file named debug.evtevex exists in the user's home directory; it is checked
	 * once, when the screen is built.
	 */
	boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

	/**
	 * Module access code handed out by getModuloAcesso.
	 */
	private static long acesso = 904000201L;

	/**
	 * Report grid that gets a row from adicionarAoModeloRelatorio for each exam outcome; the
	 * Imprimir button is enabled after an import only if it holds rows.
	 */
	private ModeloGridTable modeloRelatorio;

	private JButton buttonImprimir;

	private transient ImportacaoResultadoShiftDao dao;

	/**
	 * External lab loaded in the constructor for Variaveis.filialPadrao; its configuracao supplies
	 * the credentials and endpoint, and its agruparMultiguias flag drives guide grouping in
	 * processarPaiFilhos.
	 */
	private transient LaboratorioExterno lab;

	/**
	 * Dialog kept only after the user confirms it; importarResultado reads its three filters, so
	 * it must be set before that method runs.
	 */
	InformaPeriodo informa;

	/**
	 * Credential and endpoint values re-read from lab.configuracao on every importarResultadoWs
	 * call, so configuration edits apply at the next import.
	 */
	private String idLaboratorio;

	private String senha;

	private String webService;

	/**
	 * Full SOAP envelope of the latest query, written by geraXmlConsultaResutados and posted by
	 * retornoValido.
	 */
	private String xml = "";

	/**
	 * Reply body of the latest successful call, unescaped; it is replaced only when the status is
	 * OK and is parsed by converterResultadosLabParaResultadosShift.
	 */
	private String retorno = "";

	/**
	 * Read by enviarNotificacoes; processarExames works with local variables of the same names
	 * filled from the per-lab conferência record, not with these fields.
	 */
	private boolean conferirAutomatico = false;

	private String codigoUsuarioConferenciaAutomatica = null;

	/**
	 * Appended with the branch and request code of each exam record that processarPaiFilhos finds,
	 * across every import run on this screen.
	 */
	private List<String> listaFilial = new ArrayList<String>();

	private List<String> listaRequisicao = new ArrayList<String>();

	/**
	 * Cleared at the start of each processarExames and keyed by Funcoes.getChaveFilReq, so
	 * ResultadosUtil.enviarNotificacoes sees only the current request, including exams skipped as
	 * already launched, imported as PDF or in error.
	 */
	private HashMap<String, String> requisicoesNotificar = new HashMap<>();

	/**
	 * Reset for each reply in processarRetorno and filled only by exams saved through the
	 * field-mapping path; keys are "filial-requisicao", which enviarNotificacoes splits on '-'.
	 */
	private Map<String, String> requisicoesEnvioNotificacao = new HashMap<>();

	public static final String CABECALHO = "cabecalho";

	public static final String FORMATACAO = "formatacao";

	/**
	 * Column names read from the registro returned by dao.pesquisarDadosConferenciaAutomatica.
	 */
	public static final String CONFERIR_AUTOMATICO = "conferirAutomatico";

	public static final String COD_USUARIO_CONFERENCIA_AUTOMATICA = "codigoUsuarioConferenciaAutomatica";

	/**
	 * Return codes of validaSituacaoVersaoCorreta; processarExames skips the exam with its own
	 * message for each code other than OK.
	 */
	private static final int SITUACAO_FORMATO_OK = 0;

	private static final int SITUACAO_FORMATO_INCORRETO = 1;

	private static final int SITUACAO_FORMATO_VERSAO_NAO_LOCALIZADA = 2;

	/**
	 * Only the web-service import is offered: the file-import button is hidden and Imprimir is
	 * added to the extra panel. The lab is looked up with the numeric code turned into a string.
	 */
	public ImportacaoResultadoShift(int codigoLabExterno) {
		super("Importação de resultados",
				"Importação de resultados do Lab. Shift (Webservice)",
				codigoLabExterno, Protocolo.Shift, new JPanel(new FlowLayout(FlowLayout.RIGHT)));
		super.buttonImportarWS.setEnabled(true);
		super.buttonImportarWS.setVisible(true);
		super.buttonImportar.setVisible(false);

		modeloRelatorio = RelatorioImportacaoResultadoUtil.novoModeloGridTable();
		buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I',
				this, null, null, false);
		getPanelAdicional().add(buttonImprimir);

		dao = new ImportacaoResultadoShiftDao();

		lab = LaboratorioExterno.getLabExterno(String.valueOf(codigoLabExterno), Variaveis.filialPadrao);
	}

	/**
	 * Credentials are read before the isWebService check. After the dialog's setVisible returns,
	 * the import runs only if isOk reports a confirmed dialog, and that dialog becomes informa.
	 */
	@Override
	protected void importarResultadoWs() {
		idLaboratorio = StringUtil.getValor(lab.configuracao, "idLaboratorio");
		senha = StringUtil.getValor(lab.configuracao, "senha");
		webService = StringUtil.getValor(lab.configuracao, "enderecoWebService");

		if (isWebService) {
			InformaPeriodo informaPeriodo = InformaPeriodo.novaInstancia(getTopLevelAncestor(), codigoLabExterno);
			informaPeriodo.setSize(new Dimension(355, 300));
			informaPeriodo.setVisible(true);

			if (informaPeriodo.isOk()) {
				this.informa = informaPeriodo;
				importarResultado();
			}
		}
	}

	/**
	 * The three passes always run in this order, and each does work only if its own filter is
	 * selected in informa. Each web call they make gets its own processaResultados with its own
	 * statements and its own arquivaSQL or anulaSQL.
	 */
	@Override
	protected void importarResultado() {
		if (textInformacoes != null)
			setTextoInformacoes("\n", false);

		setTextoInformacoes("Iniciando a importação...", true);

		processaResultadosPorPeriodo();

		processaResultadoPorRequisicao();

		processaResultadoPorLote();

		buttonImprimir.setEnabled(modeloRelatorio.getRowCount() > 0);

		setTextoInformacoes("\nImportação finalizada!", false);
	}

	/**
	 * Dates are sent as yyyy-MM-dd, and blank times become 00:00 and 23:59 so whole days are
	 * covered; the request code stays empty, so the query is by period only.
	 */
	private void processaResultadosPorPeriodo() {
		if (informa.filtroPeriodoSelecionado()) {
			String dataInicial = Funcoes.formataData("yyyy-MM-dd", informa.getDataInicial());
			String dataFinal = Funcoes.formataData("yyyy-MM-dd", informa.getDataFinal());
			String horaInicial = !Funcoes.textoVazio(informa.getHoraInicial()) ? informa.getHoraInicial() : "00:00";
			String horaFinal = !Funcoes.textoVazio(informa.getHoraFinal()) ? informa.getHoraFinal() : "23:59";

			if (retornoValido(dataInicial, dataFinal, horaInicial, horaFinal, "")) {
				setTextoInformacoes("\nSolicitando os resultados do Período informado...", false);
				processaResultados();
			}
		}
	}

	/**
	 * The code is the branch zero-padded to getDigitosTuboFilial digits followed by the request
	 * zero-padded to getDigitosTuboRequisicao digits. With widths 2 and 6, branch 3 and request
	 * 145 give "03000145", which processarRetorno later splits back with the same widths.
	 */
	private void processaResultadoPorRequisicao() {
		if (informa.filtroRequisicaoSelecionado()) {
			String codPedido = Funcoes.preencheZero(informa.getFiltroFilial(), ParametrosGerais
					.getDigitosTuboFilial())
					+ Funcoes.preencheZero(informa.getFiltroRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());

			if (retornoValido("", "", "", "", codPedido)) {
				processaResultados();
			}
		}
	}

	/**
	 * Each request in the lot gets its own web call and its own processaResultados, so a failure
	 * in one request undoes only that request's changes.
	 */
	private void processaResultadoPorLote() {
		if (informa.filtroLoteSelecionado()) {
			List<LoteExternoRequisicaoVO> requisicoesLote = dao.pesquisarRequisicoesPorLote(informa.getFiltroLote(), codigoLabExterno);

			for (LoteExternoRequisicaoVO req : requisicoesLote) {
				String codPedido = Funcoes.preencheZero(req.getFilialVO().getCodigo().intValue(), ParametrosGerais
						.getDigitosTuboFilial())
						+ Funcoes.preencheZero(req.getRequisicaoVO().getCodigo().intValue(), ParametrosGerais.getDigitosTuboRequisicao());

				if (retornoValido("", "", "", "", codPedido)) {
					processaResultados();
				}
			}
		}
	}

	/**
	 * The three statements are shared by every step of one reply. If anulaSQL itself throws, the
	 * original exception's message is still shown, and all statements are closed in finally either
	 * way.
	 */
	private void processaResultados() {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();

		try {
			processarRetorno(st, st2, st3);
			Conexao.arquivaSQL();
		} catch (Exception e) {
			e.printStackTrace();

			try {
				Conexao.anulaSQL();
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoShift");
			} catch (Exception e1) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoShift");
			}
		} finally {
			Conexao.fecharStatement(st, st2, st3);
		}
	}

	/**
	 * Split exams show their parent code in parentheses before the child code, e.g. "Importando
	 * (PAI) FILHO da Requisição 145".
	 */
	private String construirMensagemPadraoImportacao(Registro registroExame) {
		if (exameDesmembrado(registroExame))
			return String.format("%nImportando (%s) %s da Requisição %s", registroExame.getString("examePai"), registroExame.getString("exa_codigo"), registroExame
					.getString("req_codigo"));
		else
			return String.format("%nImportando %s da Requisição %s", registroExame.getString("exa_codigo"), registroExame.getString("req_codigo"));
	}

	/**
	 * Each ordemServico must have exactly filial-digits plus request-digits characters. With
	 * widths 2 and 6, "03000145" yields branch "3" and request "145" once leading zeros are
	 * stripped, while a 7- or 9-character code is reported as not found and skipped. Notifications
	 * for the whole reply are sent only after every request has been processed.
	 */
	private void processarRetorno(Statement st, Statement st2, Statement st3) throws Exception {

		requisicoesEnvioNotificacao = new HashMap<>();

		List<RespostaShiftResultadoLab> resultadosShift = converterResultadosLabParaResultadosShift();

		for (RespostaShiftResultadoLab resultadoShift : resultadosShift) {
			setTextoInformacoes(String.format("%n%nSolicitando resultados da Requisição %s", resultadoShift.getOrdemServico()), false);

			int qtdeDigitos = (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
			if ((resultadoShift.getOrdemServico().length() < qtdeDigitos) || (resultadoShift.getOrdemServico().length() > qtdeDigitos)) {
				setTextoInformacoes(String.format("%nRequisição não encontrada: %s", resultadoShift.getOrdemServico()), false);
				continue;
			}
			String codigoForaPadrao = resultadoShift.getOrdemServico().substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial()
					+ ParametrosGerais.getDigitosTuboRequisicao());
			String codFilial = StringUtil.removeZerosEsquerda(resultadoShift.getOrdemServico().substring(0, ParametrosGerais.getDigitosTuboFilial()));
			String codRequisicao = StringUtil.removeZerosEsquerda(codigoForaPadrao);

			processarExames(st, st2, st3, resultadoShift, codFilial, codRequisicao);
		}

		enviarNotificacoes(requisicoesEnvioNotificacao);
	}

	private void processarExames(Statement st, Statement st2, Statement st3, RespostaShiftResultadoLab resultadoShift, String codFilial, String codRequisicao)
			throws Exception {
		// The conferência record is read once per request and gives the local conferirAutomatico
		// and user code used below and in the final ResultadosUtil.enviarNotificacoes call.
		requisicoesNotificar.clear();
		Registro confAutomatica = dao.pesquisarDadosConferenciaAutomatica(codigoLabExterno);
		boolean conferirAutomatico = confAutomatica.getBoolean(ImportacaoResultadoShift.CONFERIR_AUTOMATICO);
		String codigoUsuarioConferenciaAutomatica = confAutomatica.getString(ImportacaoResultadoShift.COD_USUARIO_CONFERENCIA_AUTOMATICA);

		for (RespostaShiftExame exameShift : resultadoShift.getExames()) {

			// Zero or more local records for this returned exam: a direct match plus one per split
			// parent, for every guide of the request.
			LinkedList<Registro> listaRegistros = processarPaiFilhos(resultadoShift, exameShift);

			for (Registro registroExame : listaRegistros) {
				setTextoInformacoes(construirMensagemPadraoImportacao(registroExame), false);

				// The checks short-circuit in order: already launched, then PDF import, then
				// errors. A record stopped here is still queued for notification, but nothing else
				// below is saved for it.
				if (pararImportacaoExame(resultadoShift, codFilial, codRequisicao, exameShift, registroExame)) {
					requisicoesNotificar.put(Funcoes.getChaveFilReq(registroExame.getString("fil_codigo"), registroExame.getString("req_codigo")),
							registroExame.getString("req_codigo"));
					continue;
				}

				// Split records take their layout by the parent exam code; plain records use their
				// own code.
				String codigoExame = (registroExame.nulo("examePai") ? registroExame.getString("exa_codigo") : registroExame.getString("examePai"));
				ExameUtil.pegaLayoutIdade(registroExame.getString("fil_codigo"), registroExame.getInt("req_idade"), registroExame.getString("req_anomes"), registroExame
						.getString("codigo-layout"), codigoExame, registroExame.getInt("mco_codigo"), registroExame.getInt("met_codigo"), "elm_formato", registroExame);
				// Partially saved exams reuse their stored formatacao; all others use the default
				// layout and method.
				Registro formatacao = formatoPadraoExame(registroExame);

				if (formatacao == null || Funcoes.textoVazio(formatacao.getString("formato"))) {
					setTextoInformacoes(construirMensagemErro("Laudo Não encontrado"), false);
					continue;
				}

				// Plain exams must match the layout version list; split exams must find every
				// model field among the reply's result aliases.
				int situacaoFormato = validaSituacaoVersaoCorreta(formatacao, registroExame, resultadoShift.getExames());

				if (situacaoFormato == ImportacaoResultadoShift.SITUACAO_FORMATO_INCORRETO) {
					setTextoInformacoes(construirMensagemErro("Versão incorreta"), false);
					continue;
				} else if (situacaoFormato == ImportacaoResultadoShift.SITUACAO_FORMATO_VERSAO_NAO_LOCALIZADA) {
					setTextoInformacoes(construirMensagemErro("Não localizado modelo para importação"), false);
					continue;
				}

				// For a split record ele_xmllabexterno holds the first child's XML, so the code
				// and description come from that child's mapping.
				Registro exameSalvo = ParserImportacaoShift.getExame(registroExame.getString("ele_xmllabexterno"), registroExame.getString("exa_codigo"), registroExame
						.getString("mco_codigo"));

				Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(registroExame.getString("req_codigo"), registroExame.getString("exa_codigo"), registroExame
						.getString("mco_codigo"), registroExame.getString("fil_codigo"), false, false);
				dados.put("codigo", exameSalvo.getString("codigo"));
				dados.put("descricao", exameSalvo.getString("descricao"));

				// Fills dados with the "~versão|campo" keys the layout reads and returns the XML
				// of raw values used as the current result.
				String resultadoAtual = processaResultadoAtual(exameShift, registroExame, dados, getVersaoExameLabExterno(formatacao.getString("formato")));

				dados.putAll(RecepcaoUtil.preencheHashDados(registroExame.getString("fil_codigo"), registroExame.getString("req_codigo"), registroExame.getString("exa_codigo"),
						registroExame.getString("mco_codigo")));

				Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(registroExame.getString("exa_codigo"), registroExame.getString("fil_codigo"));

				// When code-based history is empty, history is reloaded for the whole branch with
				// no exam code; a non-empty map is expected to contain the historicoporcodigo key.
				if (!historicos.isEmpty()) {
					if (historicos.get("historicoporcodigo").isEmpty()) {
						historicos = ExameUtil.getHistoricos(null, registroExame.getString("fil_codigo"));
					}
				}

				Map<Integer, String> resAnterior = ExameUtil.getResultadosAnteriores(registroExame.getString("fil_codigo"), registroExame.getString("req_codigo"), registroExame
						.getString("pac_codigo"), registroExame.getString("exa_codigo"), registroExame.getString("mco_codigo"), registroExame.getString("met_codigo"));

				Map<String, Object> resposta = Resultado.getCamposResultado(registroExame.getString("exr_resposta"));
				// Previous results are ordered with 0 when getOrdenarExamesAnteriores is "C" and
				// with 1 otherwise.
				Resultado res = new Resultado(null, formatacao.getString("formato"), dados, resposta, historicos.get("historicoporcodigo"), historicos
						.get("historicopormnemonico"), resAnterior, null, true, ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1, false, resultadoAtual);
				res.atualizarComponentes();

				// A failed condition reports CONDICAO_INSATISFEITA and skips the exam before
				// anything is written for it.
				if (!res.verificarCondicao()) {
					adicionarAoModeloRelatorio(codFilial, codRequisicao, exameShift, Situacao.CONDICAO_INSATISFEITA);
					setTextoInformacoes(construirMensagemErro("O resultado não será CONFERIDO por não atendeer à condição de validação do exame!"), false);
					continue;
				}

				// Completeness is tested only for exams that allow partial saving; other exams
				// always count as complete.
				boolean completo = true;
				if (registroExame.getBoolean("exa_salvaparcial")) {
					completo = res.resultadoCompleto(true);
				}
				Util.gravaAlteracaoExameRequisicao(st, registroExame.getString("req_codigo"), registroExame.getString("exa_codigo"), registroExame.getString("mco_codigo"));

				boolean marcarConferido = false;

				conferirAutomatico = confAutomatica.getBoolean(ImportacaoResultadoShift.CONFERIR_AUTOMATICO);
				codigoUsuarioConferenciaAutomatica = confAutomatica.getString(ImportacaoResultadoShift.COD_USUARIO_CONFERENCIA_AUTOMATICA);

				// Automatic conferência runs only with the flag on, a user code set and a complete
				// result. verificarValidacao 1 marks it conferido, 2 saves it without conferência,
				// and any other value reports VALIDACAO_INSATISFEITA and skips the exam.
				if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica) && completo) {
					int verificacao = res.verificarValidacao();
					marcarConferido = verificacao == 1;

					if (!marcarConferido && verificacao != 2) {
						adicionarAoModeloRelatorio(codFilial, codRequisicao, exameShift, Situacao.VALIDACAO_INSATISFEITA);
						setTextoInformacoes(construirMensagemErro("O resultado não será CONFERIDO por não atendeer à condição de validação do exame!"), false);
						continue;
					}
				}

				// The link between the local request and the lab's own order number is inserted
				// only when it does not exist yet.
				if (!existeRequisicaoLabExterno(registroExame.getInt("fil_codigo"), codigoLabExterno, registroExame.getInt("req_codigo"), resultadoShift
						.getOrdemServicoApoio())) {
					inserirDadosRequisicao(st, codigoLabExterno, resultadoShift.getOrdemServicoApoio(), registroExame.getString("fil_codigo"), registroExame.getInt("req_codigo"));
				}

				// From here on a split record carries the parent code, so saving, export, report
				// and notification apply to the parent exam; after this exameDesmembrado returns
				// false for it.
				if (!registroExame.nulo("examePai")) {
					registroExame.setValor("exa_codigo", registroExame.getString("examePai"));
				}

				// Complete results are saved with situação L and the full text; partial ones with
				// P and the partial text.
				String novaSituacao = completo ? "L" : "P";
				String resultado = completo ? res.getResultado() : res.getResultadoParcial();

				boolean validacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;
				boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;

				salvarTabelaExameRequisicao(st, st2, this, resultado, novaSituacao, formatacao.getString("met_codigo"), registroExame, registroExame, marcarConferido,
						codigoUsuarioConferenciaAutomatica, validacaoCompulsoria, validacaoResultadoCritico, null);

				adicionarAoModeloRelatorio(codFilial, codRequisicao, exameShift, verificaStatus(completo, marcarConferido));

				// Only complete results update the control table and go to the web base. The
				// previous-result date is exr_datamaterial when getDataAnterioresUsandoColeta is
				// on, otherwise the current time.
				if (completo) {
					Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? registroExame.getDate("exr_datamaterial") : new Date();
					Date horaColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? registroExame.getDate("exr_datamaterial") : new Date();
					atualizarTabelaExamesControle(st, registroExame, res.getResultadoAnterior(dataColeta, horaColeta));
					processaExportarParaWeb(st, st2, st3, registroExame, formatacao, novaSituacao, resultado);
				}
				// These steps run for every saved exam, complete or partial, and mark its
				// interfacing situation as 8.
				editarRequisicaoExportaFiliais(st2, registroExame);
				DBUtil.setExameSituacaoInterfaceamento(st, registroExame.getString("fil_codigo"), registroExame.getString("req_codigo"), registroExame.getString("exa_codigo"),
						registroExame.getString("mco_codigo"), 8);
				String filialRequisicao = registroExame.getString("fil_codigo") + "-" + registroExame.getString("req_codigo");
				requisicoesEnvioNotificacao.put(filialRequisicao, registroExame.getString("req_codigo"));
				setTextoInformacoes(" - " + verificaStatus(completo, marcarConferido).descricao, false);
				requisicoesNotificar.put(Funcoes.getChaveFilReq(registroExame.getString("fil_codigo"), registroExame.getString("req_codigo")), registroExame.getString("req_codigo"));
			}
		}

		// One notification call per request, using this request's conferência values.
		ResultadosUtil.enviarNotificacoes(st, st2, requisicoesNotificar, conferirAutomatico, codigoUsuarioConferenciaAutomatica, ParametrosGerais.getTipoIntegracao(),
				ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), ParametrosGerais
						.getConferencia());
	}

	/**
	 * A record is also stopped when the PDF import succeeds, but when the PDF path returns false
	 * the record still goes through possuiErro and then the field-mapping path.
	 */
	private boolean pararImportacaoExame(RespostaShiftResultadoLab resultadoShift, String codFilial,
			String codRequisicao, RespostaShiftExame exameShift, Registro registroExame)
			throws NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException {
		return this.resultadoLancado(registroExame, codFilial, codRequisicao, exameShift)
				|| this.resultadoImportadoEmPDF(registroExame, exameShift, resultadoShift,
						exameShift.getResutadoPDF())
				|| this.possuiErro(registroExame, codFilial, codRequisicao, exameShift);
	}

	/**
	 * An exact test against each ','-separated layout version. A layout version "3,4" accepts
	 * codigo_versao "4" and "12" does not accept "1". A layout version "0" accepts any exam, and
	 * an empty codigo_versao never matches otherwise.
	 */
	private boolean mesmaVersao(String formato, Registro registroExame) {
		String versao = getVersaoExameLabExterno(formato);
		return (!Funcoes.textoVazio(registroExame.getString("codigo_versao")) && Arrays.asList(versao.split(",")).contains(registroExame.getString("codigo_versao"))) || versao.equals("0");
	}

	/**
	 * Reads the versaoExameLabExterno element inside the exame element of the layout XML.
	 */
	private String getVersaoExameLabExterno(String formato) {
		return StringUtil.getValor(StringUtil.getValor(formato, "exame"), "versaoExameLabExterno");
	}

	/**
	 * Branch and request are split from ordemServico with the same widths as processarRetorno.
	 * With grouping on, in the global parameters or on the lab, every guide number of the request
	 * is searched; otherwise only the request itself is.
	 */
	private LinkedList<Registro> processarPaiFilhos(RespostaShiftResultadoLab resultadoShift, RespostaShiftExame exameShift) throws NumberFormatException, SQLException {
		LinkedList<Registro> listaRetorno = new LinkedList<Registro>();

		String codFilial = StringUtil.removeZerosEsquerda(resultadoShift.getOrdemServico().substring(0, ParametrosGerais.getDigitosTuboFilial()));
		String codigoForaPadrao = resultadoShift.getOrdemServico().substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial()
				+ ParametrosGerais.getDigitosTuboRequisicao());
		String codRequisicao = StringUtil.removeZerosEsquerda(codigoForaPadrao);

		Integer[] multiguias = null;
		boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() || lab.agruparMultiguias;
		multiguias = agruparMultiguias ? RecepcaoUtil.verificaMultiGuias(codFilial, codRequisicao, true) : new Integer[] { Integer.parseInt(codRequisicao) };

		for (Integer multiguia : multiguias) {
			Registro exameSeparado = dao.localizarExameRequisicao(codFilial, multiguia.toString(), exameShift);

			if (exameSeparado != null) {
				listaRetorno.add(exameSeparado);
				listaFilial.add(codFilial);
				listaRequisicao.add(codRequisicao);
			}

			// For each split parent, the parent's own record is looked up by swapping the exam and
			// material codes into exameShift. The found record then takes the first child's code
			// and XML, and the parent code goes into examePai.
			if (dao.buscarDadosExameAssociado(codFilial, multiguia.toString(), exameShift)) {
				List<ExameDesmembrado> listaExamesPai = dao
						.pesquisarExamesDesmembrados(codFilial, multiguia.toString(), String.valueOf(codigoLabExterno), exameShift.getExaCodigo(), exameShift.getMcoCodigo());

				for (ExameDesmembrado pai : listaExamesPai) {
					String codigoEvtevexTemp = exameShift.getExaCodigo();
					String materialTemp = exameShift.getMcoCodigo();
					exameShift.setExaCodigo(pai.getCodigoExame());
					exameShift.setMcoCodigo(String.valueOf(pai.getCodigomaterial()));
					Registro reg = dao.localizarExameRequisicao(codFilial, multiguia.toString(), exameShift);
					// restaura o código original para não influenciar as próximas pesquisas
					exameShift.setExaCodigo(codigoEvtevexTemp);
					exameShift.setMcoCodigo(materialTemp);
					if (reg != null) {
						reg.setValor("exa_codigo", pai.getFilhos().get(0).getCodigoExame());
						reg.setValor("ele_xmllabexterno", pai.getFilhos().get(0).getXmlLabExterno());
						reg.setValor("xmllabexternopai", pai.getXmlLabExterno());
						reg.setValor("examePai", pai.getCodigoExame());
						reg.setValor("exameFilho", pai.getFilhos().get(0).getCodigoExame());

						listaRetorno.add(reg);
						listaFilial.add(codFilial);
						listaRequisicao.add(codRequisicao);
					}
				}
			}

		}

		// An empty result is reported once as NAO_LOCALIZADO, using the reply's exam codes.
		if (listaRetorno.isEmpty()) {
			setTextoInformacoes("\nRequisição não encontrada", false);
			adicionarAoModeloRelatorio(codFilial, codRequisicao, exameShift, Situacao.NAO_LOCALIZADO);
		}

		return listaRetorno;
	}

	/**
	 * Runs only for branches set to export to the web base. The PDF is sent when the branch is
	 * configured for it, and the order page is updated with the global Variaveis.codigoBaseWeb
	 * rather than the branch's base code.
	 */
	private void processaExportarParaWeb(Statement st, Statement st2, Statement st3, Registro registro, Registro formatacao, String novaSituacao, String resultado) throws Exception {
		if (exportarBaseWeb(registro.getString("fil_codigo"))) {
			Map<String, Object> mapa = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, registro.getString("fil_codigo"), registro.getString("req_codigo"),
					registro.getString("exa_codigo"), registro.getString("mco_codigo"), resultado, false);
			exportarParaWeb(st, getCodigoBaseWeb(registro.getString("fil_codigo")), novaSituacao, registro, mapa, resultado, formatacao.getString("formatotexto"));

			if (ExportaWeb.isGerarPdfResultado(st2, registro.getString("fil_codigo"))) {
				ExportaWeb.enviarResultadoPDF(st2, registro.getString("fil_codigo"), registro.getString("req_codigo"), getCodigoBaseWeb(registro.getString("fil_codigo")));
			}

			ExportaWeb.atualizaPaginaOrdemExameWeb(st2, registro.getString("fil_codigo"), registro.getString("req_codigo"), Variaveis.codigoBaseWeb);
		}
	}

	/**
	 * A record counts as split when examePai is non-empty; only then is the layout version list
	 * passed down, so the keys use the layout's versions instead of the reply's. Each result line
	 * appends to the same XML string.
	 */
	private String processaResultadoAtual(RespostaShiftExame exameShift, Registro registro, Map<String, Object> dados, String versao) throws ParseException {
		String resultadoAtual = "";

		for (RespostaShiftResultado resultado : exameShift.getResultados()) {
			String exaEvtevex = registro.getString("examePai");

			if (Funcoes.textoVazio(exaEvtevex)) {
				resultadoAtual = gerarResultadoAtual(exameShift, resultado, dados, false, resultadoAtual, null);
			} else {
				resultadoAtual = gerarResultadoAtual(exameShift, resultado, dados, true, resultadoAtual, versao);
			}
		}
		return resultadoAtual;

	}

	private boolean resultadoLancado(Registro registro, String codFilial, String codRequisicao,
			RespostaShiftExame exameShift) {
		// Situações L, C, I, E and O count as already launched; the console line names the
		// situação through Tipos.tipoSituacaoExame.
		if (exameLancado(registro)) {
			setTextoInformacoes(String.format("%nExame %s Já %s", exameShift.getExaCodigo(), Tipos.tipoSituacaoExame(registro.getString("exr_situacao"))), false);
			adicionarAoModeloRelatorio(codFilial, codRequisicao, exameShift, Situacao.JA_LANCADO);
			return true;
		}
		return false;
	}

	private boolean possuiErro(Registro registro, String codFilial, String codRequisicao,
			RespostaShiftExame exameShift) {
		// A null record stops the exam with no message or report row.
		if (registro == null) {
			return true;
		}
		// exameColetado is true for an empty or P situação, so this fires for any other non-empty
		// situação that resultadoLancado let through.
		if (!exameColetado(registro) && !registro.getString("exr_situacao").equals("P")) {
			setTextoInformacoes(construirMensagemErro("Material " + registro.getString("mco_codigo") + " não localizado na Requisição"), false);
			adicionarAoModeloRelatorio(codFilial, codRequisicao, exameShift, Situacao.SEM_MATERIAL);
			return true;
		}
		if (!dao.exameRelacionado(registro, codigoLabExterno)) {
			setTextoInformacoes(construirMensagemErro("Exame sem relacionamento"), false);
			adicionarAoModeloRelatorio(codFilial, codRequisicao, exameShift, Situacao.SEM_RELACIONAMENTO);
			return true;
		}
		return false;
	}

	/**
	 * Complete and conferido gives CONFERIDO, complete only gives LANCADO, and incomplete always
	 * gives LANCADO_PARCIALMENTE whatever the conferência flag.
	 */
	private Situacao verificaStatus(boolean completo, boolean marcarConferido) {
		return completo ? marcarConferido(marcarConferido) : Situacao.LANCADO_PARCIALMENTE;
	}

	private Situacao marcarConferido(boolean marcarConferido) {
		return marcarConferido ? Situacao.CONFERIDO : Situacao.LANCADO;
	}

	/**
	 * Errors are shown to the user but do not stop the import or undo the saved result.
	 */
	private void editarRequisicaoExportaFiliais(Statement st, Registro reg) {
		try {
			ExportaFiliais.gravaRequisicao(Integer.parseInt(reg.getString("fil_codigo")), reg.getInt("req_codigo"), reg.getString("exa_codigo"), reg.getInt("mco_codigo"),
					"U", "U", st);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAtitude 784");
		}
	}

	private String construirMensagemErro(String erro) {
		return String.format(" - %s", erro);
	}

	private boolean exameLancado(Registro reg) {
		if (reg != null && !Funcoes.textoVazio(reg.getString("exr_situacao"))) {
			String sit = reg.getString("exr_situacao");
			return sit.equals("L") || sit.equals("C") || sit.equals("I") || sit.equals("E") || sit.equals("O");
		}
		return false;
	}

	private boolean exameColetado(Registro reg) {
		return reg != null && (Funcoes.textoVazio(reg.getString("exr_situacao")) || reg.getString("exr_situacao").equals("P"));
	}

	/**
	 * Each RESULTADO_LAB block of retorno becomes one DTO holding its order numbers and its exam
	 * list.
	 */
	private List<RespostaShiftResultadoLab> converterResultadosLabParaResultadosShift() {

		List<RespostaShiftResultadoLab> resultadosLabShift = new ArrayList<RespostaShiftResultadoLab>();

		List<String> resultadosLabRetorno = StringUtil.getListValores(retorno, ShiftCampos.RESULTADO_LAB.getTag());
		for (String resultado : resultadosLabRetorno) {
			RespostaShiftResultadoLab resultadoLabShift = new RespostaShiftResultadoLab();

			resultadoLabShift.setOrdemServico(StringUtil.getValor(resultado, ShiftCampos.ORDEM_SERVICO.getTag()));
			resultadoLabShift.setOrdemServicoApoio(StringUtil.getValor(resultado, ShiftCampos.ORDEM_SERVICO_APOIO.getTag()));
			resultadoLabShift.setExames(converterExamesRetornoParaExamesShift(resultado));

			resultadosLabShift.add(resultadoLabShift);
		}

		return resultadosLabShift;
	}

	/**
	 * Each EXAME block maps its tags into one DTO; the liberação date, time and responsible name
	 * are read from inside the nested LIBERACAO block.
	 */
	private List<RespostaShiftExame> converterExamesRetornoParaExamesShift(String resultadoShift) {
		List<RespostaShiftExame> exames = new ArrayList<RespostaShiftExame>();

		List<String> examesRetorno = StringUtil.getListValores(resultadoShift, ShiftCampos.EXAME.getTag());
		for (String exameResultado : examesRetorno) {
			RespostaShiftExame exameShift = new RespostaShiftExame();

			exameShift.setCodigoApoio(StringUtil.getValor(exameResultado, ShiftCampos.EXA_CODIGO_APOIO.getTag()));
			exameShift.setCodigoLISOrigem(StringUtil.getValor(exameResultado, ShiftCampos.EXA_CODIGO_LIS_ORIGEM.getTag()));
			exameShift.setDescMaterial(StringUtil.getValor(exameResultado, ShiftCampos.EXA_DESC_MATERIAL.getTag()));
			exameShift.setVersao(StringUtil.getValor(exameResultado, ShiftCampos.VERSAO.getTag()));
			exameShift.setDescricao(StringUtil.getValor(exameResultado, ShiftCampos.EXA_DESCRICAO.getTag()));
			exameShift.setResutadoPDF(StringUtil.getValor(exameResultado, ShiftCampos.RESULTADO_PDF.getTag()));
			exameShift.setResultados(converterResultadosExameParaResultadosShift(exameResultado));

			String liberacao = StringUtil.getValor(exameResultado, ShiftCampos.LIBERACAO.getTag());
			exameShift.setLiberacaoData(StringUtil.getValor(liberacao, ShiftCampos.LIBERACAO_DATA.getTag()));
			exameShift.setLiberacaoHora(StringUtil.getValor(liberacao, ShiftCampos.LIBERACAO_HORA.getTag()));
			exameShift.setLiberacaoNomeResponsavel(StringUtil.getValor(liberacao, ShiftCampos.LIBERACAO_NOME_RESPONSAVEL.getTag()));

			exames.add(exameShift);
		}

		return exames;
	}

	/**
	 * Each RESULTADO block becomes one result line keyed by its alias (apelido).
	 */
	private List<RespostaShiftResultado> converterResultadosExameParaResultadosShift(String exameResultado) {
		List<RespostaShiftResultado> resultados = new ArrayList<RespostaShiftResultado>();

		List<String> resultadosExamesRetorno = StringUtil.getListValores(exameResultado, ShiftCampos.RESULTADO.getTag());
		for (String resultado : resultadosExamesRetorno) {
			RespostaShiftResultado resultadoShift = new RespostaShiftResultado();

			resultadoShift.setApelido(StringUtil.getValor(resultado, ShiftCampos.RESULTADO_APELIDO.getTag()));
			resultadoShift.setCulturaPositiva(StringUtil.getValor(resultado, ShiftCampos.RESULTADO_CULTURA_POSITIVA.getTag()));
			resultadoShift.setMetodologia(StringUtil.getValor(resultado, ShiftCampos.RESULTADO_METODOLOGIA.getTag()));
			resultadoShift.setNotaLaudo(StringUtil.getValor(resultado, ShiftCampos.RESULTADO_NOTA_LAUDO.getTag()));
			resultadoShift.setTsaRealizado(StringUtil.getValor(resultado, ShiftCampos.RESULTADO_TSA_REALIZADO.getTag()));
			resultadoShift.setUnidadeMedida(StringUtil.getValor(resultado, ShiftCampos.RESULTADO_UNIDADE_MEDIDA.getTag()));
			resultadoShift.setValor(StringUtil.getValor(resultado, ShiftCampos.RESULTADO_VALOR.getTag()));
			resultadoShift.setValorReferencia(StringUtil.getValor(resultado, ShiftCampos.RESULTADO_VALOR_REFERENCIA.getTag()));
			resultadoShift.setBase64(StringUtil.getValor(resultado, ShiftCampos.RESULTADO_BASE64.getTag()));

			resultados.add(resultadoShift);
		}

		return resultados;
	}

	private String gerarResultadoAtual(RespostaShiftExame exameShift, RespostaShiftResultado resultado, Map<String, Object> dados, boolean isDesmembrado, String resultadoAtual,
			String versaoDesm) throws ParseException {
		String valorResultado = resultado.getValor();
		String apelido = resultado.getApelido();

		String versoes = Funcoes.textoVazio(versaoDesm) ? exameShift.getVersao() : versaoDesm;

		for (String versao : versoes.split(",")) {
			dados.put(padronizarVersao(versao, apelido), valorResultado);

			SimpleDateFormat formatoOriginal = new SimpleDateFormat("yyyy-MM-dd");

			String dataLiberacao = isDesmembrado ? padronizarCampoDesmembrado(ShiftCampos.LIBERACAO_DATA.getTag(), exameShift) : ShiftCampos.LIBERACAO_DATA.getTag();
			dados.put(padronizarVersao(versao, dataLiberacao), Funcoes.formataData("dd/MM/yyyy", formatoOriginal.parse(exameShift.getLiberacaoData())));

			String horaLiberacao = isDesmembrado ? padronizarCampoDesmembrado(ShiftCampos.LIBERACAO_HORA.getTag(), exameShift) : ShiftCampos.LIBERACAO_HORA.getTag();
			dados.put(padronizarVersao(versao, horaLiberacao), exameShift.getLiberacaoHora());

			String responsavelLiberacao = isDesmembrado ? padronizarCampoDesmembrado(ShiftCampos.LIBERACAO_NOME_RESPONSAVEL.getTag(), exameShift) : ShiftCampos.LIBERACAO_NOME_RESPONSAVEL
					.getTag();
			dados.put(padronizarVersao(versao, responsavelLiberacao), exameShift.getLiberacaoNomeResponsavel());

			String metodologia = padronizarCampo(versao, ShiftCampos.RESULTADO_METODOLOGIA.getTag(), apelido);
			metodologia = isDesmembrado ? padronizarCampoDesmembrado(metodologia, exameShift) : metodologia;
			dados.put(metodologia, resultado.getMetodologia());

			String unidadeMedida = padronizarCampo(versao, ShiftCampos.RESULTADO_UNIDADE_MEDIDA.getTag(), apelido);
			unidadeMedida = isDesmembrado ? padronizarCampoDesmembrado(unidadeMedida, exameShift) : unidadeMedida;
			dados.put(unidadeMedida, resultado.getUnidadeMedida());

			String valorReferencia = padronizarCampo(versao, ShiftCampos.RESULTADO_VALOR_REFERENCIA.getTag(), apelido);
			valorReferencia = isDesmembrado ? padronizarCampoDesmembrado(valorReferencia, exameShift) : valorReferencia;
			dados.put(valorReferencia, resultado.getValorReferencia());

			// Culture, TSA, note and base64 keys are written only when the reply has a non-empty
			// value for them; '>' is stripped from the note.
			if (!Funcoes.textoVazio(resultado.getCulturaPositiva())) {
				String culturaPositiva = padronizarCampo(versao, ShiftCampos.RESULTADO_CULTURA_POSITIVA.getTag(), apelido);
				culturaPositiva = isDesmembrado ? padronizarCampoDesmembrado(culturaPositiva, exameShift) : culturaPositiva;
				dados.put(culturaPositiva, resultado.getCulturaPositiva());
			}
			if (!Funcoes.textoVazio(resultado.getTsaRealizado())) {
				String tsaRealizado = padronizarCampo(versao, ShiftCampos.RESULTADO_TSA_REALIZADO.getTag(), apelido);
				tsaRealizado = isDesmembrado ? padronizarCampoDesmembrado(tsaRealizado, exameShift) : tsaRealizado;
				dados.put(tsaRealizado, resultado.getTsaRealizado());
			}
			if (!Funcoes.textoVazio(resultado.getNotaLaudo())) {
				String notaLaudo = padronizarCampo(versao, ShiftCampos.RESULTADO_NOTA_LAUDO.getTag(), apelido);
				notaLaudo = isDesmembrado ? padronizarCampoDesmembrado(notaLaudo, exameShift) : notaLaudo;
				dados.put(notaLaudo, resultado.getNotaLaudo().replace(">", ""));
			}

			if (!Funcoes.textoVazio(resultado.getBase64())) {
				String base64 = padronizarCampo(versao, ShiftCampos.RESULTADO_BASE64.getTag(), apelido);
				base64 = isDesmembrado ? padronizarCampoDesmembrado(base64, exameShift) : base64;
				dados.put(base64, resultado.getBase64());
			}

			// One element is appended per version, e.g. exam "HEMO", value "12" and versions "3,4"
			// give "<hemo>12</hemo><hemo>12</hemo>".
			resultadoAtual = getXmlResultadoAtual(exameShift, resultadoAtual, valorResultado);

			adicionaValorExameDesmembrado(dados, resultado, exameShift, isDesmembrado, versao);
		}

		return resultadoAtual;
	}

	/**
	 * Version " 4" and field "HB" give "~4|HB"; the version is trimmed because the list is split
	 * on ',' only.
	 */
	private String padronizarVersao(String versao, String campo) {
		return String.format("~%s|%s", versao.trim(), campo);
	}

	/**
	 * Version "3", field "X" and alias "HB" give "~3|X_HB"; buscaCamposModelo reads the alias back
	 * after the first '_'.
	 */
	private String padronizarCampo(String versao, String campo, String apelido) {
		return padronizarVersao(versao, String.format("%s_%s", campo, apelido));
	}

	/**
	 * Field "~3|X_HB" for exam EXA and material 1 gives "~3|X_HB@EXA#1"; the alias is parsed back
	 * up to the last '@'.
	 */
	private String padronizarCampoDesmembrado(String campo, RespostaShiftExame exameShift) {
		return String.format("%s@%s#%s", campo, exameShift.getExaCodigo(), exameShift.getMcoCodigo());
	}

	/**
	 * The element name is the exam code in lower case, and the value is appended without escaping.
	 */
	private String getXmlResultadoAtual(RespostaShiftExame exameShift, String resultadoAtual, String linhaResultado) {
		String tag = exameShift.getExaCodigo();

		tag = tag.toLowerCase();
		resultadoAtual += "<" + tag + ">";

		resultadoAtual += linhaResultado;

		resultadoAtual += "</" + tag + ">";

		return resultadoAtual;
	}

	/**
	 * Split exams also get the plain value under "~versão|apelido@exa#mco", the form
	 * buscaCamposModelo expects for non-fixed fields.
	 */
	private void adicionaValorExameDesmembrado(Map<String, Object> dados, RespostaShiftResultado resultado, RespostaShiftExame exameShift,
			boolean isDesmembrado, String versao) {
		if (isDesmembrado) {
			String chaveResultado = padronizarVersao(versao, padronizarCampoDesmembrado(resultado.getApelido(), exameShift));
			dados.put(chaveResultado, resultado.getValor());
		}
	}

	/**
	 * Builds the SOAP request into xml, posts it and leaves the reply in retorno for
	 * converterResultadosLabParaResultadosShift. It returns false when the exchange throws or the
	 * status is not OK.
	 */
	private boolean retornoValido(String dataInicial, String dataFinal, String horaInicial,
			String horaFinal, String codPedido) {

		geraXmlConsultaResutados(dataInicial, dataFinal, horaInicial, horaFinal, codPedido);

		ComunicacaoShift comunicacao = new ComunicacaoShift(webService);

		try {
			// The client uses the SSL socket factory from ComunicacaoShift.construirSSL.
			CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(comunicacao.construirSSL()).build();

			HttpUriRequest request = comunicacao.request(xml, "http://www.shift.com.br/shift.bs.WSApoio.ExportaResultados");
			CloseableHttpResponse response = client.execute(request);

			if (comunicacao.statusOK(response)) {
				HttpEntity entity = response.getEntity();
				retorno = EntityUtils.toString(entity);
			} else {
				return false;
			}

			// The body is unescaped and &nbsp; becomes a space so that the later tag lookups see
			// plain tags and text.
			retorno = StringUtil.xmlToTexto(retorno).replace("&nbsp;", " ");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Period queries send an empty order code, code queries send empty dates and times, and the
	 * sample code is always empty. A builder error is printed and the envelope is built from what
	 * was written so far.
	 */
	private void geraXmlConsultaResutados(String dataInicial, String dataFinal, String horaInicial,
			String horaFinal, String codPedido) {

		XMLStringBuilder xmlBuilder = new XMLStringBuilder(true);

		try {
			xmlBuilder.abrir(CamposXmlConsultaShift.EXPORTARESULTADO.getTag());
			xmlBuilder.escrever(CamposXmlConsultaShift.IDLABORATORIO.getTag(), idLaboratorio);
			xmlBuilder.escrever(CamposXmlConsultaShift.SENHA.getTag(), senha);
			xmlBuilder.escrever(CamposXmlConsultaShift.DATAINICIAL.getTag(), dataInicial);
			xmlBuilder.escrever(CamposXmlConsultaShift.DATAFINAL.getTag(), dataFinal);
			xmlBuilder.escrever(CamposXmlConsultaShift.HORAINICIAL.getTag(), horaInicial);
			xmlBuilder.escrever(CamposXmlConsultaShift.HORAFINAL.getTag(), horaFinal);
			xmlBuilder.escrever(CamposXmlConsultaShift.CODPEDIDO.getTag(), codPedido);
			xmlBuilder.escrever(CamposXmlConsultaShift.CODAMOSTRA.getTag(), "");
			xmlBuilder.fechar(CamposXmlConsultaShift.EXPORTARESULTADO.getTag());
		} catch (XMLStringBuilderException e) {
			e.printStackTrace();
		}

		xml = geraHeaderXml(xmlBuilder.toString());
	}

	/**
	 * Wraps the body in a SOAP 1.1 envelope with the lab's namespace declared as the shif prefix.
	 */
	private String geraHeaderXml(String xml) {
		StringBuilder header = new StringBuilder();

		header.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:shif=\"http://www.shift.com.br\">");
		header.append("<soapenv:Body>");
		header.append(xml);
		header.append("</soapenv:Body>");
		header.append("</soapenv:Envelope>");

		return header.toString();
	}

	/**
	 * If the reply's exam code does not appear in the request's exam-code string, the row goes to
	 * the split parent that getExamesDesmembrados finds, with its material. A null material adds
	 * no row, and a non-numeric one throws NumberFormatException.
	 */
	private void adicionarAoModeloRelatorio(String codFilial, String codRequisicao, RespostaShiftExame exameShift,
			Situacao situacao) {
		String exa = exameShift.getExaCodigo();
		String mco = exameShift.getMcoCodigo();

		if (!Funcoes.textoVazio(exa) && !Funcoes.textoVazio(mco)) {
			String exames = "";

			Statement st = Conexao.getStatement();
			try {
				exames = BDUtil.getCodigoExames(codFilial, codRequisicao, st);

				if (!Funcoes.textoVazio(exames) && !exames.contains(exa)) {
					ExameDesmembrado pai = getExamesDesmembrados(codFilial, codRequisicao, String.valueOf(codigoLabExterno), exa, mco);

					if (pai != null) {
						exa = pai.getCodigoExame();
						mco = String.valueOf(pai.getCodigomaterial());
					}
				}
			} catch (SQLException e1) {
				ErrorLogger.mostraMensagem(this, e1.getMessage(), e1.getStackTrace(), "ImportacaoResultadoShift");
			} finally {
				Conexao.fecharStatement(st);
			}
		}

		if (mco != null)
			RelatorioImportacaoResultadoUtil.adicionarAoModeloRelatorio(this, codigoLabExterno, modeloRelatorio, codFilial, codRequisicao, exa, Integer.valueOf(Integer.parseInt(mco)), situacao
					.descricao);
	}

	/**
	 * PDF import is tried only for a non-null record whose exam or lab configuration asks for PDF.
	 * The result counts as conferido when automatic conferência is on and a user code is set.
	 */
	private boolean resultadoImportadoEmPDF(Registro reg, RespostaShiftExame resultadoShift, RespostaShiftResultadoLab resultadosPDF, String resultadoPDF)
			throws NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException {
		boolean importouPDF = false;

		if (reg != null) {
			Registro confAutomatica = dao.pesquisarDadosConferenciaAutomatica(codigoLabExterno);
			String codigoUsuarioConferenciaAutomatica = confAutomatica.getString(ImportacaoResultadoShift.COD_USUARIO_CONFERENCIA_AUTOMATICA);
			boolean conferido = confAutomatica.getBoolean(ImportacaoResultadoShift.CONFERIR_AUTOMATICO) && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica);

			ComunicacaoShift comunicacao = new ComunicacaoShift();

			if (importaEmPDF(reg)) {
				if (exameDesmembrado(reg)) {
					importouPDF = importaDesmembrado(reg, resultadoShift, resultadosPDF, importouPDF, codigoUsuarioConferenciaAutomatica, conferido, comunicacao);
				} else {
					importouPDF = importaExame(reg, resultadoShift, resultadoPDF, importouPDF, codigoUsuarioConferenciaAutomatica, conferido, comunicacao);
				}
			}
		}

		return importouPDF;
	}

	/**
	 * A downloaded string longer than 1000 characters is taken as the PDF in base64 and saved; a
	 * shorter non-empty one is shown as the failure reason. An empty string or exactly 1000
	 * characters does neither and returns false.
	 */
	private boolean importaExame(Registro reg, RespostaShiftExame resultadoShift, String resultadoPDF, boolean importouPDF,
			String codigoUsuarioConferenciaAutomatica, boolean conferido, ComunicacaoShift comunicacao)
			throws IOException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
		ConfiguracaoExameShiftVO exame = ConfiguracaoExameShiftVO.fromRegistro(reg);

		String resultadoPDFBase64 = comunicacao.baixarResultadoPDF(resultadoPDF);

		if (!Funcoes.textoVazio(resultadoPDFBase64) && resultadoPDFBase64.length() > 1000) {
			dao.salvarResultadoPDF(exame, resultadoPDFBase64, conferido, codigoUsuarioConferenciaAutomatica);

			setTextoInformacoes(String.format("\nResultado recebido para: %s%s|%s - Formato PDF - ", exame.getCodigoFilial(), exame.getCodigoRequisicao(), exame.getCodigoExame(), ""),
					false);
			adicionarAoModeloRelatorio(exame.getCodigoFilial(), exame.getCodigoRequisicao(), resultadoShift, conferido ? Situacao.CONFERIDO : Situacao.LANCADO);
			importouPDF = true;
		} else if (!Funcoes.textoVazio(resultadoPDFBase64) && resultadoPDFBase64.length() < 1000) {
			setTextoInformacoes(String.format("%nFalha na importação do exame %s em PDF - motivo: %s", exame.getCodigoExame(), resultadoPDFBase64), false);
		}

		return importouPDF;
	}

	/**
	 * For each child in the lot, the matching reply exam is found by code (the last match wins)
	 * and its PDF is downloaded, decoded and appended. Only when every child arrived is the joined
	 * PDF saved under the parent code, e.g. 2 of 3 received saves nothing and returns false.
	 */
	private boolean importaDesmembrado(Registro reg, RespostaShiftExame resultadoShift, RespostaShiftResultadoLab resultadosPDF, boolean importouPDF,
			String codigoUsuarioConferenciaAutomatica, boolean conferido, ComunicacaoShift comunicacao)
			throws IOException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
		byte[] resultadosDesmembrados = null;

		List<ConfiguracaoExameShiftVO> desmembrados = dao.pesquisarExamesDesmembradosNoLote(reg);

		int resultadosRecebidos = 0;

		for (ConfiguracaoExameShiftVO desm : desmembrados) {
			String resultadoPDFBase64 = "";

			for (RespostaShiftExame pdf : resultadosPDF.getExames()) {
				if (desm.getCodigoExame().equals(pdf.getExaCodigo())) {
					resultadoPDFBase64 = comunicacao.baixarResultadoPDF(pdf.getResutadoPDF());
				}
			}

			if (!Funcoes.textoVazio(resultadoPDFBase64) && resultadoPDFBase64.length() > 1000) {
				byte[] resultadoEmBytes = Base64.decodeBase64(resultadoPDFBase64);
				resultadosDesmembrados = ResultadosUtil.concatenarPdfs(resultadosDesmembrados, resultadoEmBytes, "Resultado");
				resultadosRecebidos++;
			} else if (!Funcoes.textoVazio(resultadoPDFBase64) && resultadoPDFBase64.length() < 1000) {
				setTextoInformacoes(String.format("%nFalha na importção do exame %s desmembrado em PDF - motivo: %s", desm.getCodigoExame(), resultadoPDFBase64), false);
			}
		}

		if (resultadosRecebidos == desmembrados.size()) {
			Base64 base64 = new Base64();
			String resultadoDesmembradosBase64 = base64.encodeAsString(resultadosDesmembrados);

			ConfiguracaoExameShiftVO examePai = ConfiguracaoExameShiftVO.fromRegistro(reg);
			examePai.setCodigoExame(reg.getString("examePai"));
			dao.salvarResultadoPDF(examePai, resultadoDesmembradosBase64, conferido, codigoUsuarioConferenciaAutomatica);

			setTextoInformacoes(String.format("\nResultado recebido para: %s%s|%s - Formato PDF - ", examePai.getCodigoFilial(), examePai.getCodigoRequisicao(), reg
					.getString("exameFilho"), ""), false);
			adicionarAoModeloRelatorio(examePai.getCodigoFilial(), examePai.getCodigoRequisicao(), resultadoShift, conferido ? Situacao.CONFERIDO : Situacao.LANCADO);
			importouPDF = true;
		}
		return importouPDF;
	}

	/**
	 * Requires a non-null exr_situacao: P returns the stored formatacao registro, anything else a
	 * new one holding formatoPadrao as formato and met_codigo.
	 */
	private Registro formatoPadraoExame(Registro registroExame) {
		Registro formato = new Registro();
		formato.setValor("formato", registroExame.getValor("formatoPadrao"));
		formato.setValor("met_codigo", registroExame.getValor("met_codigo"));

		boolean salvoParcial = registroExame.getString("exr_situacao").equals("P");

		return salvoParcial ? (Registro) registroExame.getValor("formatacao") : formato;
	}

	/**
	 * Split records check the parent's XML; either the exam's formato_pdf SIM or the lab's
	 * importarResultadoPdf true selects PDF.
	 */
	private boolean importaEmPDF(Registro reg) {
		String nomeColuna = exameDesmembrado(reg) ? "xmllabexternopai" : "ele_xmllabexterno";
		return reg.getString(nomeColuna).contains("<formato_pdf>SIM</formato_pdf>")
				|| reg.getString("lae_configuracao").contains("<importarResultadoPdf>true</importarResultadoPdf>");
	}

	/**
	 * True only when examePai is set and differs from exa_codigo, so a parent record whose
	 * exa_codigo was switched to the parent reads as plain.
	 */
	private boolean exameDesmembrado(Registro reg) {
		return !Funcoes.textoVazio(reg.getString("examePai")) && !reg.getString("examePai").equals(reg.getString("exa_codigo"));
	}

	/**
	 * An empty layout yields VERSAO_NAO_LOCALIZADA before any version test. Plain exams use
	 * mesmaVersao; split exams pass only if no model field is missing from the reply.
	 */
	private int validaSituacaoVersaoCorreta(Registro formatacao, Registro registroExame, List<RespostaShiftExame> exameShift) {
		boolean mesmaVersao = false;
		if (Funcoes.textoVazio(formatacao.getString("formato"))) {
			return SITUACAO_FORMATO_VERSAO_NAO_LOCALIZADA;
		}
		if (registroExame.nulo("examePai")) {
			mesmaVersao = mesmaVersao(formatacao.getString("formato"), registroExame);
		} else {
			mesmaVersao = possuiTodosCamposDesm(formatacao, exameShift);
		}

		if (!mesmaVersao) {
			return SITUACAO_FORMATO_INCORRETO;
		}

		return SITUACAO_FORMATO_OK;
	}

	/**
	 * True when the set of model aliases is a subset of the reply aliases; an empty model set
	 * passes.
	 */
	private boolean possuiTodosCamposDesm(Registro formatacao, List<RespostaShiftExame> exameShift) {
		Set<String> camposModelo = buscaCamposModelo(formatacao);
		List<String> camposRespostaShift = buscaCampoRespostaShift(exameShift);

		return camposModelo.stream().filter(campo -> !camposRespostaShift.contains(campo)).collect(Collectors.toList()).isEmpty();
	}

	/**
	 * Aliases are gathered from every exam in the reply, not only the exam being checked, and
	 * duplicates are kept.
	 */
	private List<String> buscaCampoRespostaShift(List<RespostaShiftExame> exameShift) {
		List<String> campoApelido = new ArrayList<String>();

		for (RespostaShiftExame rse : exameShift) {
			for (RespostaShiftResultado rsr : rse.getResultados()) {
				campoApelido.add(rsr.getApelido());
			}
		}

		return campoApelido;
	}

	/**
	 * Only keys with both '|' and '@' (split keys) are kept. "~3|unidadeMedida_HB@EXA#1" holds a
	 * fixed field name, so the cut starts after the first '_' and gives "HB"; "~3|HB@EXA#1" is cut
	 * after '|' and also gives "HB". The liberação keys data, hora and nomeResponsavel are
	 * dropped.
	 */
	private Set<String> buscaCamposModelo(Registro formatacao) {

		List<String> camposConfigurados = getCamposConfigurados(formatacao);

		camposConfigurados = camposConfigurados.stream().filter(campo -> campo.contains("|") && campo.contains("@")).collect(Collectors.toList());

		Set<String> campos = new HashSet<String>();

		for (String campo : camposConfigurados) {
			int index = (campo.contains("_") && contemCamposFixos(campo)) ? campo.indexOf("_") : campo.indexOf("|");
			String apelido = campo.substring(index + 1, campo.lastIndexOf("@"));

			if (!Arrays.asList("data", "hora", "nomeResponsavel").contains(apelido)) {
				campos.add(apelido);
			}
		}

		return campos;
	}

	/**
	 * Substring test against the fixed result field names, so any key containing one of them
	 * counts.
	 */
	private boolean contemCamposFixos(String campo) {
		List<String> campos = Arrays.asList("unidadeMedida", "valorReferencia", "metodologia", "culturaPositiva", "tsaRealizado", "notaLaudo", "arquivoBase64");
		return campos.stream().anyMatch(campo::contains);
	}

	/**
	 * Returns the campo value of each non-empty campoImportacao block in the layout whose
	 * protocolo equals this protocol's description.
	 */
	private List<String> getCamposConfigurados(Registro formatacao) {
		List<String> camposImportacao = StringUtil.getListValores(formatacao.getString("formato"), "campoImportacao");
		List<String> campos = new ArrayList<String>();

		for (String campo : camposImportacao) {
			if (!Funcoes.textoVazio(campo) && StringUtil.getValor(campo, "protocolo").equals(Protocolo.Shift.getDescricao())) {
				campos.add(StringUtil.getValor(campo, "campo"));
			}
		}

		return campos;
	}

	/**
	 * Returns at once when the map is empty or the automatic conferência fields are unset. Each
	 * "filial-requisicao" key is split on '-', and keys without '-' are skipped.
	 */
	private void enviarNotificacoes(Map<String, String> hashMapFilialRequisicao) throws Exception {
		if (hashMapFilialRequisicao.isEmpty() || !conferirAutomatico || Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)) {
			return;
		}

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		String filial = "";
		String requisicao = "";
		try {
			for (Map.Entry<String, String> filReq : hashMapFilialRequisicao.entrySet()) {
				String[] filialRequisicao = filReq.getKey().split("-");
				if (filialRequisicao.length > 1) {
					filial = filialRequisicao[0];
					requisicao = filialRequisicao[1];
					criarLog(st, st2, filial, requisicao);
				}
			}
		} finally {
			Conexao.fecharStatement(st, st2);
		}
	}

	/**
	 * Each of the four channels (SMS, email, push, WhatsApp) gets a result log for the request
	 * unless that channel is blocked for it.
	 */
	private void criarLog(Statement st, Statement st2, String filial, String requisicao) throws Exception {
		if (!SMSUtil.isBloquearSMSExamePronto(filial, requisicao, st))
			SMSUtil.criaLogSmsComDadosRequisicao(filial, requisicao, ExportaSMS.TipoSMS.RESULTADO, st, st2,
					ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
					ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
		if (!EmailUtil.isBloquearEmailExamePronto(filial, requisicao, st))
			EmailUtil.criaLogEmail(filial, requisicao, null, EmailUtil.TipoEmail.RESULTADO, st, ParametrosGerais.getTipoIntegracao(),
					ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), DBUtil.buscaBaseWeb(st, filial), Variaveis.login,
					DBUtil.buscaTipoBase(st, filial));
		if (!PushUtil.isBloquearPushExamePronto(filial, requisicao, st))
			PushUtil.criaLogPushComDadosRequisicao(filial, requisicao, TipoPush.RESULTADO, st, st2,
					ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
					ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
		if (!WhatsAppUtil.isBloquearWhatsappExamePronto(filial, requisicao, st))
			WhatsAppUtil.criaLogWhatsappComDadosRequisicao(filial, requisicao, TipoWhatsapp.RESULTADO, st, st2,
					ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(),
					ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(),
					DBUtil.buscaBaseWeb(st, filial));
	}

	/**
	 * Only the print button is handled here; every other source goes to the superclass.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonImprimir) {
			RelatorioImportacaoResultadoUtil.imprimirRelatorio(this, modeloRelatorio);
		} else
			super.actionPerformed(e);
	}

	public static long getModuloAcesso() {
		return acesso;
	}
}
