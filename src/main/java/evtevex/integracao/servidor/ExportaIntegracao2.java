/*
 * Background thread that periodically exchanges offline log records between this station's branch
 * and an integration API. Each cycle first sends unexported `logoffline` rows with the next
 * sequence number and resolves any dependencies the API reports. It then asks the API for incoming
 * data through `ImportarIntegracaoAPI`, records the last log and sequence received, and sleeps
 * `TEMPO_ESPERA`. The constructor validates configuration first; on failure `parar` is set, so
 * `run` exits at once. The `aguardar`, `integrandoDados` and `parar` flags are shared with
 * callers, and progress goes through `setHint` to the station hint and the `ExportacaoMonitor`.
 */
package evtevex.integracao.servidor;

import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.integracao.apijalisintegracao.ComunicacaoAPI;
import evtevex.integracao.apijalisintegracao.ComunicacaoFactory;
import evtevex.integracao.apijalisintegracao.dto.ComandoPendenciaDTO;
import evtevex.integracao.apijalisintegracao.dto.IntegracaoDTO;
import evtevex.integracao.apijalisintegracao.dto.LogOfflineDTO;
import evtevex.integracao.apijalisintegracao.dto.NotificaErroDTO;
import evtevex.integracao.apijalisintegracao.dto.RespostaIntegracaoDTO;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.DadosIntegracaoFilial;
import evtevex.laboratorio.exportacao.integracao.IntegracaoFilialException;
import evtevex.laboratorio.exportacao.integracao.IntegracaoMatrizException;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.util.ExportacaoMonitor;
import evtevex.laboratorio.exportacao.util.ExportacaoMonitorListener;
import evtevex.mensagens.VerificaMensagens;
import evtevex.service.integracaoaplicativo.IntegracaoAplicativoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * As an `ExportacaoMonitorListener` it hands the monitoring window its monitor and says whether
 * that window may be shown.
 */
public class ExportaIntegracao2 extends Thread implements ExportacaoMonitorListener {
	public static final String IMAGEM_OFF = "enviando_int_offline_off.jpg";
	public static final String IMAGEM_ON = "enviando_int_offline_on.jpg";
	public static final String IMAGEM_ERRO = "enviando_int_offline_erro.jpg";
	private static final String MSG_API_NAO_RESPONDENDO = "API de Integração não está respondendo!";

	/**
	 * Read once when the class loads and passed to `sleep`, so it is in milliseconds; used both
	 * between cycles and while waiting.
	 */
	private static final int TEMPO_ESPERA = Variaveis.estacaoTempoIntegracao;
	private static final String IP = ParametrosGerais.getIpIntegracao();
	private static final String TIPO_INTEGRACAO = ParametrosGerais.getTipoIntegracao();
	private boolean parar = false;
	private boolean integrandoDados = false;
	private boolean aguardar = false;
	private DadosIntegracaoFilial dados = null;
	/**
	 * Starts at construction time and is reset only when the receive phase finishes without an
	 * exception.
	 */
	private Date ultimaTentativaValida = new Date();
	private ExportacaoMonitor exportacaoMonitor;
	/**
	 * Loaded together with `dados`; encrypted again on every cycle to authenticate with the API.
	 */
	private String parCliente = "";

	public ExportaIntegracao2() {
		super("Thread ExportaIntegracao");
		setPriority(Thread.MIN_PRIORITY);

		// When validation fails, the monitor is never created and stays null, which is why
		// `setHint` checks it.
		if (!testaParametros()) {
			return;
		}

		exportacaoMonitor = new ExportacaoMonitor();
		exportacaoMonitor.addExportacaoListener(Laboratorio.getJanelaMonitoramentoIntegracaoOffLine());
	}

	/**
	 * Three checks run in order: IP, branch, then branch participation. The first failure shows
	 * the error icon, sets a hint, sets `parar` and returns false.
	 */
	private boolean testaParametros() {
		boolean isIP = !Funcoes.textoVazio(ParametrosGerais.getIpIntegracao());
		if (!isIP) {
			Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ERRO));
			setHint("Nenhum servidor de integrações foi configurado.");
			parar = true;
			return false;
		}

		if (Variaveis.estacaoFilialIntegracao == -1) {
			Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ERRO));
			setHint("Nenhuma filial informada para geração de arquivos de integração.");
			parar = true;
			return false;
		} else {
			// Fills `dados`, which the participation check below reads.
			validarDadosFilial();
		}

		if (!dados.isIntegraDados()) {
			Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ERRO));
			setHint("A filial selecionada não participa de integração de dados.");
			parar = true;
			return false;
		}
		return true;
	}

	private void validarDadosFilial() {
		// A temporary statement that the `finally` block always closes, even when the query fails.
		Statement st = ConexaoTemporaria.getStatement();

		try {
			dados = IntegracaoUtil.buscaDadosFilial(st, String.valueOf(Variaveis.estacaoFilialIntegracao));
			parCliente = IntegracaoUtil.carregarParCliente(st);
		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			return;
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}

	public boolean isIntegrandoDados() {
		return integrandoDados;
	}

	public void parar() {
		parar = true;
	}

	public void setAguardar(boolean aguardar) {
		this.aguardar = aguardar;
	}

	@Override
	public void run() {
		// Type "N" stops the thread before the loop runs even once.
		if (TIPO_INTEGRACAO.equals("N")) {
			Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ERRO));
			setHint("A filial não está configurada para enviar/receber arquivos");
			parar();
		}

		while (!parar) {

			// While paused from outside or still integrating, the thread only sleeps a full
			// `TEMPO_ESPERA` and checks again.
			if (aguardar || integrandoDados) {
				setHint("Aguardando...");
				esperar();
				continue;
			}
			// Held true for the whole cycle and cleared only after both phases, so a nested cycle
			// cannot start.
			aguardar = true;

			// Shows a warning when `diferencaEmHoras` reports a positive gap since the last
			// successful receive phase.
			if (Funcoes.diferencaEmHoras(ultimaTentativaValida, new Date()) > 0) {
				VerificaMensagens.mostraErro(Laboratorio.getInstancia(), "Verifique a integração, muito tempo sem integrar");
			}

			integrandoDados = true;
			Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ON));

			Statement st = ConexaoTemporaria.getStatement();
			String filial = String.valueOf(Variaveis.estacaoFilialIntegracao);

			// Tenta enviar arquivo para o servidor de integrações.
			String authCript;
			authCript = new IntegracaoAplicativoService().encript(parCliente);
			ComunicacaoAPI comunicacao = null;
			try {
				comunicacao = ComunicacaoFactory.getComunicacaoAutenticada(IP, authCript, filial);
				// The send phase aborts before any query when the API is not answering. Because
				// that message is listed in `notificarErroFilial`, the error is not reported to
				// the API.
				if (!comunicacao.apiRespondendo()) {
					throw new Exception(MSG_API_NAO_RESPONDENDO);
				}
				setHint("Selecionando logs para enviar.");
				List<LogOfflineDTO> logs = gerarLogsParaExportar(st);

				// Counts every unexported log for this destination, not just the batch picked
				// above. The monitor and the API receive this total.
				Long quantidadeLogs = gerarQuantidadeLogsNaoExportados(st);
				exportacaoMonitor.setQuantidadeParaEnviar(quantidadeLogs.intValue());
				comunicacao.notificouQuantidadeLogsParaEnviar(filial, quantidadeLogs, ConstantesGerais.NRVERSAO);

				if (!logs.isEmpty()) {
					// Reads the branch again to use the current last generated sequence; for
					// example, 41 gives `proximaSequencia` 42.
					DadosIntegracaoFilial dadosFilial = IntegracaoUtil.buscaDadosFilial(st, String.valueOf(Variaveis.estacaoFilialIntegracao));
					Long proximaSequencia = dadosFilial.getUltimaIntegracaoGerada() + 1L;
					enviarLogsParaAPI(st, comunicacao, logs, proximaSequencia);
					// Runs only after the batch was sent and the rows were marked; with no logs
					// nothing is archived.
					ConexaoTemporaria.arquivaSQL();
				}
			} catch (Exception e) {
				// On any send failure, pending SQL is discarded. The API is notified only if
				// `notificarErroFilial` allows it and a connection object exists.
				anularSQL();
				String mensagem = "Falha ao enviar SQLs para API.\n" + e.getMessage();

				Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ERRO));
				setHint(mensagem);
				if (notificarErroFilial(e) && !Objects.isNull(comunicacao)) {
					comunicacao.notificarErroFilial(new NotificaErroDTO(Variaveis.estacaoFilialIntegracao, mensagem));
					setHint("Erro notificado na API");
				}
			} finally {
				ConexaoTemporaria.fecharStatement(st);
			}

			Statement stSolicitacao = ConexaoTemporaria.getStatement();

			try {
				// Tenta receber arquivo do servidor de integrações
				if (Objects.isNull(comunicacao) || (!Objects.isNull(comunicacao) && !comunicacao.apiRespondendo())) {
					throw new Exception(MSG_API_NAO_RESPONDENDO);
				}
				setHint("Solicitando logs para processar.");
				ImportarIntegracaoAPI importarIntegracao = new ImportarIntegracaoAPI(comunicacao, exportacaoMonitor);

				// A null result discards pending SQL and skips the update of the received markers.
				IntegracaoDTO integracao = importarIntegracao.executar(stSolicitacao, filial);
				if (!Objects.isNull(integracao)) {
					atualizarUltimoLogRecebidoDaMatriz(stSolicitacao, integracao.getUltimoLog());
					atualizarUltimaSequenciaRecebidaDaMatriz(stSolicitacao, integracao.getSequenciaIntegracao());
					ConexaoTemporaria.arquivaSQL();
				} else {
					anularSQL();
				}

				Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_OFF));
				setHint("Definindo tentativa válida");
				// Counts as a valid attempt even when nothing was received.
				ultimaTentativaValida = new Date();

				// A stored branch error is cleared only after data was actually received.
				if (!Objects.isNull(integracao)) {
					comunicacao.limparNotificacaoErroFilial(filial);
				}
			} catch (Exception e) {
				anularSQL();

				String mensagem = "Falha ao processar SQLs recebidos da API.\n" + e.getMessage();

				Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex(IMAGEM_ERRO));
				setHint(mensagem);
				if (notificarErroFilial(e) && !Objects.isNull(comunicacao)) {
					comunicacao.notificarErroFilial(new NotificaErroDTO(Variaveis.estacaoFilialIntegracao, e.getMessage()));
				}
			} finally {
				ConexaoTemporaria.fecharStatement(stSolicitacao);
			}

			// Both flags are cleared before the sleep, so the next loop pass starts a new cycle.
			integrandoDados = false;
			aguardar = false;

			debug("Tempo de thread iniciado...");
			exportacaoMonitor.setTempoProximaIteracao(TEMPO_ESPERA);
			esperar();
			debug("Tempo de thread finalizado...");
		}
	}

	/**
	 * Decides whether a failure is reported to the API. Errors from the matrix side, null messages
	 * and messages with any listed term are not reported.
	 */
	private boolean notificarErroFilial(Exception e) {
		if (e instanceof IntegracaoMatrizException) {
			return false;
		}

		if (Objects.isNull(e.getMessage())) {
			return false;
		}

		// Example: "Connection refused" matches "refused" and returns false, while "API já está
		// processando arquivos..." matches no term and is reported.
		String[] termos = { MSG_API_NAO_RESPONDENDO, "refused", "recusada", "bloqueada", "prioridade" };
		for (String termo : termos) {
			if (e.getMessage().contains(termo)) {
				return false;
			}
		}
		return true;

	}

	/**
	 * Atualiza a última sequência de exportação recebida da matriz.
	 */
	private void atualizarUltimaSequenciaRecebidaDaMatriz(Statement st, Long sequencia) throws Exception {
		setHint("Atualizando ultima sequencia recebido da matriz: " + sequencia);

		// Builds the XML from an empty base, so any earlier value in the column is replaced rather
		// than merged.
		String novoXMLIntegracaorecebida = IntegracaoUtil.atualizarXMLUltimaIntegracao("", String.valueOf(dados.getCodigo()), sequencia.toString());

		StringBuilder buf = new StringBuilder();
		buf.append("update filiais_postocoleta set fil_integracaorecebida = '").append(novoXMLIntegracaorecebida).append("'");
		buf.append(" where fil_codigo = ").append(dados.getCodigo());
		st.executeUpdate(buf.toString());
	}

	/**
	 * Atualiza o último log recebido da matriz.
	 */
	private void atualizarUltimoLogRecebidoDaMatriz(Statement st, long ultimoLog) throws Exception {
		setHint("Atualizando ultimo log recebido da matriz: " + ultimoLog);

		// Same empty-base XML as the sequence update, but holding the last log code.
		String novoXMLLogIntegracaoRecebido = IntegracaoUtil.atualizarXMLUltimaIntegracao("", String.valueOf(dados.getCodigo()),
				String.valueOf(ultimoLog));

		StringBuilder buf = new StringBuilder();
		buf.append("update filiais_postocoleta set fil_logintegracaorecebido = '").append(novoXMLLogIntegracaoRecebido).append("'");
		buf.append(" where fil_codigo = ").append(dados.getCodigo());
		st.executeUpdate(buf.toString());
	}

	/**
	 * Any exception from `sleep`, including an interrupt, is only logged, so only `parar` can end
	 * the loop.
	 */
	private void esperar() {
		try {
			sleep(TEMPO_ESPERA);
		} catch (Exception e) {
			debug(e.getMessage());
		}
	}

	private long gerarQuantidadeLogsNaoExportados(Statement st) throws SQLException {
		debug("Pesquisando logs para enviar");
		String filial = String.valueOf(Variaveis.estacaoFilialIntegracao);
		StringBuilder sql = new StringBuilder();
		sql.append("select count(*) quantidade_logs ");
		sql.append(" from logoffline");
		sql.append(" where off_exportado = false");
		sql.append(" and fil_coddestino = ").append(filial);

		ResultSet rs = ConexaoTemporaria.executeQuery(st, sql.toString());

		// An empty result counts as zero.
		long qtde = rs.next() ? rs.getLong("quantidade_logs") : 0;

		rs.close();

		return qtde;
	}

	private List<LogOfflineDTO> gerarLogsParaExportar(Statement st) throws IntegracaoFilialException {
		debug("Pesquisando logs para enviar");
		List<LogOfflineDTO> logs = new ArrayList<>();
		String filial = String.valueOf(Variaveis.estacaoFilialIntegracao);

		try {
			// Batch size is clamped to 0..300; for example 500 or -1 becomes 300, while 0 stays 0.
			int tamanhoMaximo = (Variaveis.estacaoTamanhoIntegracao <= 300 && Variaveis.estacaoTamanhoIntegracao >= 0) ? Variaveis.estacaoTamanhoIntegracao : 300;
			Registro[] registros = IntegracaoUtil.getLogParaEnviar(st, filial, null, tamanhoMaximo);

			if (registros != null) {
				for (Registro reg : registros) {
					logs.add(LogOfflineDTO.fromRegistro(reg));
					// Pauses 38 ms per record; a 300-record batch adds about 11.4 s.
					esperarPouco();
				}
				// Sorted by log code so the first and last entries used when sending are the
				// lowest and highest codes.
				logs = logs.stream().sorted(Comparator.comparingLong(l -> l.getCodLog())).collect(Collectors.toList());
			}
			return logs;
		} catch (Exception e) {
			throw new IntegracaoFilialException(e.getMessage());
		}
	}

	private void esperarPouco() {
		try {
			sleep(38);
		} catch (Exception e) {
			debug(e.getMessage());
		}
	}

	/**
	 * Expects a non-empty list sorted by `getCodLog`. The range sent is its first and last codes.
	 */
	private void enviarLogsParaAPI(Statement st, ComunicacaoAPI comunicacao, List<LogOfflineDTO> logs, long proximaSequencia) throws Exception {
		long primeiroLog = logs.get(0).getCodLog();
		long ultimoLog = logs.get(logs.size() - 1).getCodLog();

		setHint("Enviando " + logs.size() + " logs para API  prim. log: " + primeiroLog + " ultimo log: " + ultimoLog);

		IntegracaoDTO envio = new IntegracaoDTO(Variaveis.estacaoFilialIntegracao, proximaSequencia, primeiroLog, ultimoLog);
		envio.adicionarLogs(logs);

		RespostaIntegracaoDTO respostaIntegracao = comunicacao.enviarIntegracao(envio);
		// True means dependency commands were sent and accepted, so the same batch is sent again.
		// This repeats until a response needs no such handling.
		boolean processou = processouDependencia(comunicacao, respostaIntegracao);
		setHint("processou pedido de dependencia da Matriz = " + processou);

		while (processou) {
			respostaIntegracao = comunicacao.enviarIntegracao(envio);
			processou = processouDependencia(comunicacao, respostaIntegracao);
			esperarPouco();
		}

		setHint("API respondeu ok = " + respostaIntegracao.isOk());
		// The local rows are marked only when the final response is ok.
		atualizarSequenciaDosLogsNoBancoDeDados(st, logs, respostaIntegracao, proximaSequencia);
	}

	private void atualizarSequenciaDosLogsNoBancoDeDados(Statement st, List<LogOfflineDTO> logs, RespostaIntegracaoDTO respostaIntegracao, Long proximaSequencia)
			throws Exception {
		// If the response is not ok, nothing is written, so the same logs are picked again next
		// cycle.
		if (respostaIntegracao.isOk()) {
			// The branch's generated sequence is stored first, then every log in the batch is
			// stamped with that sequence as its file code.
			atualizarIntegracaoGeradaNoBancoDeDados(st, proximaSequencia.toString());
			for (LogOfflineDTO log : logs) {
				StringBuilder buf = new StringBuilder();
				buf.append(" update logoffline ");
				buf.append(" set off_exportado = true, ");
				buf.append(" off_codigoarquivo = ").append(proximaSequencia);
				buf.append(" where fil_codigo = ").append(log.getCodFilial());
				buf.append(" and fil_coddestino = ").append(log.getCodFilialDestino());
				buf.append(" and off_codigo = ").append(log.getCodLog());
				// One update per log, with a 38 ms pause between them.
				ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
				setHint("Log: " + log.getCodLog() + " alterado para exportado = true");
				esperarPouco();
			}
		}
	}

	private void atualizarIntegracaoGeradaNoBancoDeDados(Statement st, String sequencia) throws Exception {
		String filial = String.valueOf(Variaveis.estacaoFilialIntegracao);

		String xml = IntegracaoUtil.atualizarXMLUltimaIntegracao("", filial, sequencia);

		StringBuilder sql = new StringBuilder(" update filiais_postocoleta set fil_integracaogerada = '");
		sql.append(xml).append("'");
		sql.append(" where fil_codigo = ").append(filial);

		ConexaoTemporaria.executeUpdate(Variaveis.filialPadrao, st, sql.toString(), true);
	}

	/**
	 * Checks the response in order: error message, blocked, priority, busy. Each of these throws.
	 * The blocked and priority messages contain terms that suppress API notification; an error
	 * message throws `IntegracaoMatrizException`, which is never notified.
	 */
	private boolean processouDependencia(ComunicacaoAPI comunicacao, RespostaIntegracaoDTO respostaIntegracao) throws IntegracaoFilialException, IntegracaoMatrizException {
		boolean processou = false;

		if (!Funcoes.textoVazio(respostaIntegracao.getMensagemErro())) {
			debug("Resposta API contem erro: " + respostaIntegracao.getMensagemErro());
			throw new IntegracaoMatrizException(respostaIntegracao.getMensagemErro());
		}

		String filial = String.valueOf(Variaveis.estacaoFilialIntegracao);

		if (respostaIntegracao.isFilialBloqueada()) {
			String mensagem = "Filial " + filial + " bloqueada na API";
			throw new IntegracaoFilialException(mensagem);
		}

		if (respostaIntegracao.isFilialPrioridade()) {
			String mensagem = "API processando prioridades de SQL da filial " + filial;
			throw new IntegracaoFilialException(mensagem);
		}

		if (respostaIntegracao.isProcessandoFilial()) {
			String mensagem = "API já está processando arquivos da filial " + filial;
			throw new IntegracaoFilialException(mensagem);
		}

		try {

			if (!respostaIntegracao.isOk()) {
				if (!respostaIntegracao.getDependencias().isEmpty()) {

					// Turns the reported dependencies into commands. An empty command list is
					// treated as a failure.
					ComandoPendenciaDTO comandoPendencia = ProcessarDependencia.executar(filial, respostaIntegracao.getDependencias());
					RespostaIntegracaoDTO respostaDependencia = new RespostaIntegracaoDTO();

					if (comandoPendencia.getComandos().isEmpty()) {
						String mensagem = "Falha na geração dos comandos de pendencias";
						debug(respostaIntegracao.mensagemRespostaAPI());
						throw new Exception("Falha na geração dos comandos de pendencias");
					}

					// Keeps sending commands while each response reports new dependencies. The
					// result follows only the ok flag of the last response.
					do {
						respostaDependencia = comunicacao.enviarComandoPendencia(comandoPendencia);

						processou = respostaDependencia.isOk();

						debug("Resp. comando dependencia: " + respostaDependencia.mensagemRespostaAPI());

						if (!respostaDependencia.getDependencias().isEmpty()) {
							comandoPendencia = ProcessarDependencia.executar(filial, respostaDependencia.getDependencias());
						}
					} while (!respostaDependencia.getDependencias().isEmpty());
				}

				if (!Funcoes.textoVazio(respostaIntegracao.getMensagemErro())) {
					debug("API respondeu erro: " + respostaIntegracao.getMensagemErro());

					throw new Exception(respostaIntegracao.getMensagemErro());
				}
			}
		} catch (Exception e) {
			// Every failure in this block becomes `IntegracaoFilialException`, so it is reported
			// unless its message matches a suppression term.
			throw new IntegracaoFilialException(e.getMessage());
		}
		return processou;
	}

	/**
	 * Swallows any exception so the error path can still update the icon and hint.
	 */
	private void anularSQL() {
		try {
			ConexaoTemporaria.anulaSQL();
		} catch (Exception ee) {
		}
	}

	private void debug(String mensagem) {
		if (Servidor2.debug) {
			System.out.println(mensagem);
		}
	}

	@Override
	public ExportacaoMonitor getMonitorExportacao() {
		return exportacaoMonitor;
	}

	/**
	 * The monitoring window may be shown only while the thread has not been stopped.
	 */
	@Override
	public boolean podeApresentarJanelaMonitoramento() {
		return !parar;
	}

	/**
	 * The hint always goes to the station, to debug output when enabled, and to the monitor when
	 * one exists.
	 */
	private void setHint(String hint) {
		Laboratorio.setHintEstacao(hint);
		debug(hint);
		if (exportacaoMonitor != null) {
			exportacaoMonitor.setOperacaoAtual(hint);
		}
	}
}
