/*
 * Sends pending SMS logs from logsms and records each outcome. run first puts rows left in
 * "Enviando" back to "Enviar", then carregarEnviador builds either an API sender or a serial modem
 * sender from the station's local parameters; if neither can be built the thread ends. Every 60 s
 * up to 50 "Enviar" rows are read, marked "Enviando" and queued on that sender, which reports back
 * through the SmsSituacaoListener callbacks that write the sent, error or confirmed state. All SQL
 * uses the ConexaoSMS connection, followed by arquivaSQL on success or anulaSQL on an SQL failure.
 */
package evtevex.laboratorio.exportacao.thread;

import evtevex.comum.ConexaoSMS;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.util.ExportacaoMonitor;
import evtevex.laboratorio.exportacao.util.ExportacaoMonitorListener;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sms.SmsBean;
import evtevex.util.sms.SmsSender;
import evtevex.util.sms.SmsSenderAPI;
import evtevex.util.sms.SmsSituacaoListener;
import evtevex.util.sms.StatusReportBean;
import evtevex.util.sms.comunicacao.DataBits;
import evtevex.util.sms.comunicacao.Fluxo;
import evtevex.util.sms.comunicacao.Paridade;
import evtevex.util.sms.comunicacao.StopBits;
import evtevex.util.sms.comunicacao.Velocidade;

import java.awt.TextArea;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Thread que envia os logs de SMS pendentes (logsms com situação "Enviar") pelo modem ou pela API,
 * conforme a configuração local da estação, e grava a situação de cada envio.
 */
public class ExportaSMS extends Thread implements SmsSituacaoListener, ExportacaoMonitorListener {

	public static final ImageIcon ICONE_ENVIANDO_SMS_OFF = ImagemUtils.carregaImagemEvtevex("enviando_sms_off.jpg");

	public static final ImageIcon ICONE_ENVIANDO_SMS_ON = ImagemUtils.carregaImagemEvtevex("enviando_sms_on.jpg");

	/**
	 * Pausa entre as buscas de novos logs: 60 s.
	 */
	private static final long TEMPO_ESPERA = 60 * 1000;

	/**
	 * Used as the SQL limit in buscaSmsEnviar, so each cycle queues at most 50 messages, oldest
	 * sms_datahora first.
	 */
	private static final int QUANTIDADE_LOGS_BUSCA = 50;

	/**
	 * Set only by setParar; run tests it before each cycle, and podeApresentarJanelaMonitoramento
	 * returns its negation.
	 */
	private boolean parar = false;

	/**
	 * carregarEnviador builds at most one of the two senders; run queues on smsSender whenever it
	 * is non-null and otherwise on smsSenderAPI, and smsEnviadaOperadora tests smsSenderAPI to
	 * tell API mode apart.
	 */
	private SmsSender smsSender = null;

	private SmsSenderAPI smsSenderAPI = null;

	private TextArea textMensagens = null;

	/**
	 * Passed to whichever sender is built, so the sender and this thread update the same monitor;
	 * getMonitorExportacao returns it.
	 */
	private ExportacaoMonitor monitor = new ExportacaoMonitor();

	/**
	 * Origem do SMS (coluna sms_origem).
	 */
	public enum TipoSMS {

		/**
		 * Every code is a single character, which get relies on to tell a code from a description.
		 */
		ANIVERSARIO("A", "Aniversário"),
		RESULTADO("R", "Resultado"),
		SENHA_WEB("S", "Senha Web"),
		RECOLETA("T", "Recoleta"),
		REQUISICAO("Q", "Requisição"),
		FINANCEIRO("F", "Resumo Financeiro"),
		AGENDAMENTO("G", "Agendamento"),
		ACESSO_WEB("C", "Acesso web"),
		AVISO_AGENDAMENTO("V", "Aviso Agendamento");

		private String codigo = null;
		private String descricao = null;

		TipoSMS(String codigo, String descricao) {
			this.codigo = codigo;
			this.descricao = descricao;
		}

		/**
		 * Descrições na ordem de declaração.
		 */
		public static String[] getTipos() {
			// Index i of the result matches ordinal i, so a position chosen in a list built from
			// this array maps back through values().
			String[] lista = new String[TipoSMS.values().length];
			for (int i = 0; i < TipoSMS.values().length; i++) {
				lista[i] = TipoSMS.values()[i].descricao;
			}
			return lista;
		}

		/**
		 * Um caractere é procurado pelo código, texto maior pela descrição (sem diferenciar
		 * maiúsculas). Sem correspondência retorna null.
		 */
		public static TipoSMS get(String descricao) {
			if (descricao == null) {
				return null;
			}
			for (TipoSMS tipo : TipoSMS.values()) {
				// Input length picks the field: get("R") matches RESULTADO by code,
				// get("resultado") matches it by description, and get("") has length 0, so it is
				// compared with the one-letter codes and returns null.
				if (descricao.length() > 1) {
					if (tipo.descricao.equalsIgnoreCase(descricao)) {
						return tipo;
					}
				} else if (tipo.codigo.equalsIgnoreCase(descricao)) {
					return tipo;
				}
			}
			return null;
		}

		public String getCodigo() {
			return codigo;
		}

		public String getDescricao() {
			return descricao;
		}
	}

	/**
	 * Situação do SMS (coluna sms_situacao), com os códigos de Tipos.TIPO_SMS_SITUACAO_*.
	 */
	public enum SituacaoSMS {

		TIPO_SMS_SITUACAO_ENVIAR(Tipos.TIPO_SMS_SITUACAO_ENVIAR),
		TIPO_SMS_SITUACAO_ENVIANDO(Tipos.TIPO_SMS_SITUACAO_ENVIANDO),
		TIPO_SMS_SITUACAO_ENVIADO(Tipos.TIPO_SMS_SITUACAO_ENVIADO),
		TIPO_SMS_SITUACAO_CONFIRMADA(Tipos.TIPO_SMS_SITUACAO_CONFIRMADA),
		TIPO_SMS_SITUACAO_ERRO(Tipos.TIPO_SMS_SITUACAO_ERRO);

		private String codigo = null;

		SituacaoSMS(String codigo) {
			this.codigo = codigo;
		}

		/**
		 * Procura pelo código ou pela descrição, sem diferenciar maiúsculas.
		 */
		public static SituacaoSMS get(String valor) {
			if (valor == null) {
				return null;
			}
			for (SituacaoSMS s : SituacaoSMS.values()) {
				// Either the stored code or the text from Tipos.getDescSituacaoSMS may match;
				// constants are scanned in declaration order and the first hit wins.
				if (s.codigo.equalsIgnoreCase(valor) || s.getDescricao().equalsIgnoreCase(valor)) {
					return s;
				}
			}
			return null;
		}

		public String getCodigo() {
			return codigo;
		}

		public String getDescricao() {
			return Tipos.getDescSituacaoSMS(codigo);
		}
	}

	public ExportaSMS() {
		super("Thread Exporta SMS");
		setPriority(Thread.MIN_PRIORITY);
	}

	public void setTextMensagens(TextArea textMensagens) {
		this.textMensagens = textMensagens;
	}

	private void mensagem(String texto) {
		// Every status text becomes the monitor's current operation; the text area is optional and
		// only appended to when set.
		monitor.setOperacaoAtual(texto);
		if (textMensagens != null) {
			textMensagens.append(texto + "\n");
		}
	}

	/**
	 * Pede a parada: a fila do enviador é devolvida como não enviada e o laço termina na próxima
	 * volta.
	 */
	public void setParar() {
		// Setting the flag does not wake run from Thread.sleep; the loop exits at its next check.
		parar = true;
		if (smsSender != null) {
			smsSender.pararEnvio();
		}
		if (smsSenderAPI != null) {
			smsSenderAPI.pararEnvio();
		}
	}

	public boolean isParar() {
		return parar;
	}

	/**
	 * Monta o enviador conforme a configuração local: API (parâmetro apiSms = 1, chave em
	 * xmlApiSms) ou modem na porta modemSms (configuração em xmlModemSms).
	 */
	private boolean carregarEnviador() throws Exception {
		// API mode needs a non-empty keyEnvioSms value inside the xmlApiSms parameter; a null
		// parameter is read as "", and a missing key returns false with a message instead of
		// throwing.
		if (ParametrosLocais.isTrue(ParametrosLocais.API_SMS)) {
			String xml = ParametrosLocais.getParametro(ParametrosLocais.XML_API_SMS);
			String chave = StringUtil.getValor(xml == null ? "" : xml, "keyEnvioSms");
			if (Funcoes.textoVazio(chave)) {
				mensagem("Chave de envio de SMS pela API não configurada.");
				return false;
			}
			// The API sender gets the general client code as text; the listener is added before
			// carregar and startServico, so callbacks are registered before the service starts.
			smsSenderAPI = new SmsSenderAPI(null, String.valueOf(ParametrosGerais.getCodigoCliente()), chave, monitor);
			smsSenderAPI.addSmsSituacaoListener(this);
			smsSenderAPI.carregar();
			smsSenderAPI.startServico();
			return true;
		}
		// Modem mode needs a port name; an empty one returns false, so run ends without entering
		// the loop.
		String porta = ParametrosLocais.getParametro(ParametrosLocais.MODEM_SMS);
		if (Funcoes.textoVazio(porta)) {
			mensagem("Porta do modem de SMS não configurada.");
			return false;
		}
		String xml = ParametrosLocais.getParametro(ParametrosLocais.XML_MODEM_SMS);
		if (xml == null) {
			xml = "";
		}
		// Each getTipo call reads one setting from the XML; when it yields null, the constructor
		// call below falls back to V19200, D8, S1, Nenhuma and Nenhum respectively.
		Velocidade velocidade = (Velocidade) Velocidade.V19200.getTipo(StringUtil.getValor(xml, "velocidade"));
		DataBits dataBits = (DataBits) DataBits.D8.getTipo(StringUtil.getValor(xml, "dataBits"));
		StopBits stopBits = (StopBits) StopBits.S1.getTipo(StringUtil.getValor(xml, "stopBits"));
		Paridade paridade = (Paridade) Paridade.Nenhuma.getTipo(StringUtil.getValor(xml, "paridade"));
		Fluxo fluxo = (Fluxo) Fluxo.Nenhum.getTipo(StringUtil.getValor(xml, "fluxo"));
		// Boolean.parseBoolean is true only for "true" in any case, so a missing log entry leaves
		// logging off.
		boolean gravaLog = Boolean.parseBoolean(StringUtil.getValor(xml, "log"));
		// delayEnvioSms é gravado em segundos
		long delay = 20000;
		// The default gap is 20000 ms; a numeric delayEnvioSms such as "5" becomes 5 * 1000 = 5000
		// ms, and a missing or non-numeric value keeps the default.
		String delayEnvio = StringUtil.getValor(xml, "delayEnvioSms");
		if (Funcoes.isNumeric(delayEnvio)) {
			delay = Long.parseLong(delayEnvio.trim()) * 1000;
		}
		smsSender = new SmsSender(porta, velocidade == null ? Velocidade.V19200 : velocidade, dataBits == null ? DataBits.D8 : dataBits,
				stopBits == null ? StopBits.S1 : stopBits, paridade == null ? Paridade.Nenhuma : paridade,
				fluxo == null ? Fluxo.Nenhum : fluxo, gravaLog, delay, monitor);
		smsSender.addSmsSituacaoListener(this);
		smsSender.carregar();
		// Modem setup runs carregar, configModem and then startServico, with the listener added
		// first.
		smsSender.configModem();
		smsSender.startServico();
		return true;
	}

	@Override
	public void run() {
		try {
			// os logs que ficaram "Enviando" quando o envio parou no meio do ciclo voltam para "Enviar"
			PreparedStatement ps = conexao().prepareStatement("update logsms set sms_situacao = ? where sms_situacao = ?");
			ps.setString(1, Tipos.TIPO_SMS_SITUACAO_ENVIAR);
			ps.setString(2, Tipos.TIPO_SMS_SITUACAO_ENVIANDO);
			ps.executeUpdate();
			ps.close();
			ConexaoSMS.arquivaSQL();
			// A sender that cannot be configured ends the thread before the loop; exceptions here
			// are shown through ErrorLogger and also end it.
			if (!carregarEnviador()) {
				return;
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível iniciar o envio de SMS.\n" + e.getMessage(), e.getStackTrace());
			return;
		}
		mensagem("Envio de SMS iniciado.");
		while (!parar) {
			try {
				List<SmsBean> lista = buscaSmsEnviar();
				for (SmsBean sms : lista) {
					// Each message goes to the single sender that carregarEnviador built.
					if (smsSender != null) {
						smsSender.addSmsEnvio(sms);
					} else {
						smsSenderAPI.addSmsEnvio(sms);
					}
					mensagem("SMS para " + sms.getNumero() + " na fila de envio.");
				}
				// The monitor is told the wait length before the 60 s sleep between fetches.
				monitor.setTempoProximaIteracao(TEMPO_ESPERA);
				Thread.sleep(TEMPO_ESPERA);
			} catch (InterruptedException e) {
				// interrupt de setParar
			} catch (Exception e) {
				// Any other error hands the open ConexaoSMS work to anulaSQL, shows the message
				// and still waits 60 s, so a lasting database failure is retried once a minute.
				try {
					ConexaoSMS.anulaSQL();
				} catch (SQLException e1) {
				}
				mensagem("Não foi possível buscar os SMS para envio: " + e.getMessage());
				try {
					Thread.sleep(TEMPO_ESPERA);
				} catch (InterruptedException e1) {
				}
			}
		}
		mensagem("Envio de SMS finalizado.");
	}

	/**
	 * Lê os logs com situação "Enviar" e os marca como "Enviando" antes de entregar à fila.
	 */
	private List<SmsBean> buscaSmsEnviar() throws SQLException {
		// Rows are read and the statement closed before any update runs on the same connection;
		// each returned SMS is then marked "Enviando" and arquivaSQL is called once, so the next
		// fetch skips messages already queued.
		List<SmsBean> retorno = new ArrayList<SmsBean>();
		PreparedStatement ps = conexao().prepareStatement(
				"select fil_codigo, sms_codigo, sms_celular, sms_mensagem from logsms where sms_situacao = ? order by sms_datahora, fil_codigo, sms_codigo limit "
						+ QUANTIDADE_LOGS_BUSCA);
		try {
			ps.setString(1, Tipos.TIPO_SMS_SITUACAO_ENVIAR);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				retorno.add(new SmsBean(rs.getInt("fil_codigo"), rs.getLong("sms_codigo"), rs.getString("sms_celular"), rs.getString("sms_mensagem")));
			}
			rs.close();
		} finally {
			ps.close();
		}
		for (SmsBean sms : retorno) {
			atualizaSituacao(sms, Tipos.TIPO_SMS_SITUACAO_ENVIANDO, false);
		}
		ConexaoSMS.arquivaSQL();
		// The monitor count is the batch just read, at most QUANTIDADE_LOGS_BUSCA, not the whole
		// backlog.
		monitor.setQuantidadeParaEnviar(retorno.size());
		return retorno;
	}

	/**
	 * Conexão compartilhada do ConexaoSMS (a mesma de arquivaSQL/anulaSQL).
	 */
	private static Connection conexao() throws SQLException {
		// Only the Connection of the ConexaoSMS statement is kept; the statement itself is closed,
		// and a null statement becomes an SQLException carrying ConexaoSMS.getUltimoErro.
		Statement st = ConexaoSMS.getStatement();
		if (st == null) {
			throw new SQLException(ConexaoSMS.getUltimoErro());
		}
		Connection c = st.getConnection();
		st.close();
		return c;
	}

	/**
	 * Grava a situação do log do SMS; com dataEnvio também grava sms_dataenvio.
	 */
	private static void atualizaSituacao(SmsBean sms, String situacao, boolean dataEnvio) throws SQLException {
		// No arquivaSQL here; each caller finishes its own unit of work. Filial and codigo are
		// unboxed, so both must be non-null; the row is found by fil_codigo plus sms_codigo, and
		// dataEnvio adds sms_dataenvio = current_timestamp.
		PreparedStatement ps = conexao().prepareStatement("update logsms set sms_situacao = ?"
				+ (dataEnvio ? ", sms_dataenvio = current_timestamp" : "") + " where fil_codigo = ? and sms_codigo = ?");
		try {
			ps.setString(1, situacao);
			ps.setInt(2, sms.getFilial().intValue());
			ps.setLong(3, sms.getCodigo().longValue());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Marca o SMS com a situação informada (ex.: "R" - falha).
	 */
	public static synchronized void smsNaoEnviada(SmsBean sms, String situacao) {
		// Beans without filial or codigo are ignored, since atualizaSituacao could not build its
		// key. Errors are shown through ErrorLogger rather than thrown, so callers never see them.
		if (sms == null || sms.getFilial() == null || sms.getCodigo() == null) {
			return;
		}
		try {
			atualizaSituacao(sms, situacao, false);
			ConexaoSMS.arquivaSQL();
		} catch (SQLException e) {
			try {
				ConexaoSMS.anulaSQL();
			} catch (SQLException e1) {
			}
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível atualizar a situação do SMS.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	@Override
	public synchronized void smsEnviada(SmsBean sms) {
		try {
			// Marks the row sent with the current send time and, when the sender supplied an id,
			// stores it in sms_id so a later status report can find the row.
			atualizaSituacao(sms, Tipos.TIPO_SMS_SITUACAO_ENVIADO, true);
			if (sms.getId() != null) {
				PreparedStatement ps = conexao().prepareStatement("update logsms set sms_id = ? where fil_codigo = ? and sms_codigo = ?");
				try {
					ps.setInt(1, sms.getId().intValue());
					ps.setInt(2, sms.getFilial().intValue());
					ps.setLong(3, sms.getCodigo().longValue());
					ps.executeUpdate();
				} finally {
					ps.close();
				}
			}
			ConexaoSMS.arquivaSQL();
			mensagem("SMS enviado para " + sms.getNumero() + ".");
		} catch (SQLException e) {
			try {
				ConexaoSMS.anulaSQL();
			} catch (SQLException e1) {
			}
			mensagem("Não foi possível gravar o envio do SMS: " + e.getMessage());
		}
	}

	@Override
	public void smsNaoEnviada(SmsBean sms) {
		// Failed sends get the error state, then the number is written to the message log.
		smsNaoEnviada(sms, Tipos.TIPO_SMS_SITUACAO_ERRO);
		mensagem("SMS para " + sms.getNumero() + " não enviado.");
	}

	@Override
	public synchronized void statusReportRecebido(StatusReportBean statusReport) {
		// Reports without an sms id are dropped, because the update matches on sms_id.
		if (statusReport == null || statusReport.getSmsId() == null) {
			return;
		}
		try {
			// The row is matched by sms_id and by a celular that ends with the report's number,
			// since the pattern is "%" followed by that number with non-numeric characters
			// removed.
			PreparedStatement ps = conexao().prepareStatement("update logsms set sms_situacao = ? where sms_id = ? and sms_celular like ?");
			try {
				ps.setString(1, Tipos.TIPO_SMS_SITUACAO_CONFIRMADA);
				ps.setInt(2, statusReport.getSmsId().intValue());
				ps.setString(3, "%" + StringUtil.removeCaracteresNaoNumericos(statusReport.getCelular() == null ? "" : statusReport.getCelular()));
				ps.executeUpdate();
			} finally {
				ps.close();
			}
			ConexaoSMS.arquivaSQL();
		} catch (SQLException e) {
			try {
				ConexaoSMS.anulaSQL();
			} catch (SQLException e1) {
			}
			mensagem("Não foi possível gravar a confirmação do SMS: " + e.getMessage());
		}
	}

	/**
	 * Pela API a entrega à operadora já é o envio.
	 */
	@Override
	public void smsEnviadaOperadora(SmsBean sms) {
		// Only in API mode does delivery to the carrier count as sent; with the modem this
		// callback changes nothing.
		if (smsSenderAPI != null) {
			smsEnviada(sms);
		}
	}

	@Override
	public void valorSinalRecebido(int valorSinal) {
		// The signal value reported by the sender is only forwarded to the monitor.
		monitor.setValorSinal(valorSinal);
	}

	@Override
	public ExportacaoMonitor getMonitorExportacao() {
		return monitor;
	}

	@Override
	public boolean podeApresentarJanelaMonitoramento() {
		return !parar;
	}
}
