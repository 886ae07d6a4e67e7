/*
 * Runs a low-priority background thread that sends every pending entry of the logemail table and
 * then waits a minute before the next pass. The constructor also starts two helper threads that
 * add entries to that table: birthday e-mails for each branch once a day after a configured time,
 * and late-result notices for requisitions whose expected delivery passed within the last hour.
 * All three threads report progress to one ExportacaoMonitor, which the constructor connects to
 * the monitoring window. parar only sets flags, which each loop checks at the top of a pass, so
 * stopping takes effect after the current pass and its sleep.
 */
package evtevex.laboratorio.exportacao.thread;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoEmail;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.util.ExportacaoMonitor;
import evtevex.laboratorio.exportacao.util.ExportacaoMonitorListener;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.mensagens.VerificaMensagens;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import javax.swing.ImageIcon;

import org.postgresql.PGConnection;
import org.postgresql.largeobject.LargeObject;
import org.postgresql.largeobject.LargeObjectManager;

public class ExportaEmail extends Thread implements ExportacaoMonitorListener {

	public static final ImageIcon ICONE_ENVIANDO_E_MAIL_OFF = ImagemUtils.carregaImagemEvtevex("enviando_email_off.jpg");
	
	public static final ImageIcon ICONE_ENVIANDO_E_MAIL_ON = ImagemUtils.carregaImagemEvtevex("enviando_email_on.jpg");
	
	public static final ImageIcon ICONE_ENVIANDO_E_MAIL_ERRO = ImagemUtils.carregaImagemEvtevex("enviando_email_erro.jpg");
	
	/**
	 * Pause in milliseconds after each successful send, before the next row is read.
	 */
	private static final long TEMPO_ENTRE_ENVIOS = 1000;

	/**
	 * Wait in milliseconds between two sending passes, applied after failed passes as well as
	 * successful ones.
	 */
	private static final long TEMPO_ESPERA = 60 * 1000;
	
	private static final int QUANTIDADE_DIAS_ARMAZENAR_LOGS = 5;

	/**
	 * Cleared only by parar; run checks it once per pass, so a running pass always finishes and
	 * then sleeps before the loop ends.
	 */
	private boolean isExecutar = true;
	
	/**
	 * Set at the start of each pass and reset only at the end of a pass with no exception, so it
	 * stays true after a failed pass until the next pass completes.
	 */
	private boolean isEnviandoEmail = false;
	
	/**
	 * Prepared once in the constructor and reused on every pass with the situation parameter set
	 * again each time.
	 */
	private PreparedStatement prstLogs = null;
	
	private PreparedStatement prstQtdeEmail = null;
	
	private String xmlConfiguracaoEnvio = null;

	ThreadGeraLogEmailAniversario threadAniversario = null;
	
	ThreadGeraLogEmailResultadoAtrasado threadResultadoAtrasado = null;
	
	private ExportacaoMonitor monitor = new ExportacaoMonitor();
	
	/**
	 * Progress-timing state, reset at the start of each pass and updated only after successful
	 * sends by atualizaTempoEntreIteracoes.
	 */
	private Date tempoIteracaoAnterior = null;
	
	private long mediaTempoIteracoes = 0;
	
	private int qtdeParaEnviar = 0;
	
	private int iteracaoAtual = 0;
	
	/**
	 * The helper threads start here, before this thread's own start, so they run even if run later
	 * stops early because no branch is configured.
	 */
	public ExportaEmail() {
		super("Thread Exporta E-mail");
		setPriority(Thread.MIN_PRIORITY);
		
		Laboratorio.setIconeEnvioEmail(ICONE_ENVIANDO_E_MAIL_OFF);


		iniciaThreadLogEmailAniversario();
		
		iniciaThreadLogEmailResultadoAtrasado();
		
		StringBuilder buf = new StringBuilder();
		buf.append(" select fil_codigo as codigoFilial ");
		buf.append("       ,ema_codigo as codigoLog ");
		buf.append("       ,ema_datahora as dataHora ");
		buf.append("       ,ema_situacao as situacao ");
		buf.append("       ,ema_email as enderecoEmail ");
		buf.append("       ,ema_mensagem as mensagemEmail ");
		buf.append("       ,ema_assunto as assuntoEmail ");
		buf.append("       ,ema_anexo as pdf ");
		buf.append("       ,ema_extensao as extensao ");
		buf.append("   from logemail ");
		// Both sides are upper-cased, so the pending marker matches in either case; ordering by
		// date sends the oldest entries first.
		buf.append("  where upper(ema_situacao) like upper(?) ");
		buf.append("  order by ema_datahora ");
		buf.append("          ,fil_codigo ");
		buf.append("          ,ema_codigo ");
		prstLogs = ConexaoEmail.getPreparedStatement(buf.toString());
		
		buf.setLength(0);
		// Used only for the progress total; it compares the situation exactly, without the
		// upper-casing of the listing query.
		buf.append(" select count(*) as contagem from logemail where ema_situacao = ?");
		prstQtdeEmail = ConexaoEmail.getPreparedStatement(buf.toString());
		
		monitor.addExportacaoListener(Laboratorio.getJanelaMonitoramentoExportacaoEmail());
	}

	/**
	 * Runs once per pending e-mail; returns null when the branch has no row, when fil_enviaremail
	 * is false, or after showing an error, and the caller treats null and blank text alike.
	 */
	private String getXMLConfiguracaoEnvio(Integer codigoFilial) {
		StringBuilder buf = new StringBuilder();
		buf.append(" select fil_configuracaoemail as xml ");
		buf.append("   from filiais_postocoleta ");
		buf.append("  where fil_codigo = ").append(codigoFilial);
		buf.append("    and fil_enviaremail ");
		
		Statement st = ConexaoEmail.getStatement();
		ResultSet rs = null;
		try {
			rs = ConexaoEmail.executeQuery(st, buf.toString());
			if (rs.next()) {
				return rs.getString("xml");
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar o XML de envio de e-mail.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			ConexaoEmail.fecharResultSet(rs);
			ConexaoEmail.fecharStatement(st);
		}
		return null;
	}

	/**
	 * Any failure in a pass is reported and the loop moves on to the usual one-minute wait, so the
	 * thread keeps running until parar.
	 */
	public void run() {
		// Checked only once; if no branch is configured at start, the thread ends for good and is
		// not rechecked later.
		if (!haFilialConfiguradaEnvioEmail()) {
			setSituacaoEstacao(ICONE_ENVIANDO_E_MAIL_ERRO, "Nenhuma filial configurada para envio de e-mail.");
			monitor.setOperacaoAtual("Nenhuma filial configurada para envio de e-mail.");
			return;
		}
		
		while (isExecutar) {
			try {
				isEnviandoEmail = true;
				setSituacaoEstacao(ICONE_ENVIANDO_E_MAIL_ON, "Enviando e-mails");
				// "E" selects entries still waiting to be sent; a successful send changes the
				// entry to "O" so it is not picked up again.
				prstLogs.setString(1, "E");
				ResultSet rs = null;
				try {
					rs = prstLogs.executeQuery();
					
					prstQtdeEmail.setString(1, "E");
					ResultSet rsQt = null;
					try {
						rsQt = prstQtdeEmail.executeQuery();
						if (rsQt.next()) {
							qtdeParaEnviar = rsQt.getInt("contagem");
						}
					} finally {
						if (rsQt != null) {
							rsQt.close();
						}
					}
					
					iteracaoAtual = 0;
					mediaTempoIteracoes = 0;
					tempoIteracaoAnterior = null;
					monitor.setQuantidadeParaEnviar(qtdeParaEnviar);

					// Each row is counted in iteracaoAtual even when it is skipped or its send
					// fails, so the progress count covers every row read.
					while (rs.next()) {
						byte[] pdf = null;
						// ema_anexo holds a large-object identifier; getLong returns 0 for SQL
						// NULL, so only positive values are read as an attachment.
						if (rs.getLong("pdf") > 0) {
							long oid = rs.getLong("pdf");
							// The large object is read through the same connection that ran the
							// listing query; the cast needs that connection to be the PostgreSQL
							// driver's own.
							LargeObjectManager lobj = ((PGConnection) prstLogs.getConnection()).getLargeObjectAPI();
							LargeObject obj = lobj.open(oid, LargeObjectManager.READ);
							pdf = new byte[obj.size()];
							obj.read(pdf, 0, obj.size());
							obj.close();
						}
						iteracaoAtual++;
						monitor.setOperacaoAtual("Enviando e-mail: " + rs.getString("enderecoEmail"));
						String configuracaoEnvio = getXMLConfiguracaoEnvio(rs.getInt("codigoFilial"));
						// A branch without configuration leaves the entry in "E", so it is retried
						// on every later pass.
						if (Funcoes.textoVazio(configuracaoEnvio)) {
							monitor.setOperacaoAtual("A filial " + rs.getInt("codigoFilial") + " não está configurada para envio de e-mail.");
							monitor.setLogAtual(iteracaoAtual);
						} else if (EmailUtil.enviaEmail(false, configuracaoEnvio, rs.getString("enderecoEmail"),
								rs.getString("mensagemEmail"), rs.getString("assuntoEmail"), pdf, null, rs.getInt("codigoFilial"),
								rs.getInt("codigoLog"), rs.getString("extensao"), ((pdf != null) && (pdf.length > 0)), "", false, Conexao.getStatement())) {
							// The entry is marked "O" and ConexaoEmail.arquivaSQL runs once per
							// sent e-mail, before the timing estimate and the pause.
							EmailUtil.atualizaLog(rs.getInt("codigoFilial"), rs.getInt("codigoLog"), "O", ConexaoEmail.getStatement());
							ConexaoEmail.arquivaSQL();
							atualizaTempoEntreIteracoes();
							monitor.setOperacaoAtual("E-mail enviado com sucesso.");
							monitor.setLogAtual(iteracaoAtual);
							sleep(TEMPO_ENTRE_ENVIOS);
						}
					}

					// Reached only when every row was read without an exception; the monitor then
					// shows a one-minute countdown to the next pass.
					setSituacaoEstacao(ICONE_ENVIANDO_E_MAIL_OFF, null);
					monitor.setQuantidadeParaEnviar(0);
					monitor.setLogAtual(0);
					monitor.setTempoEntreIteracoes(0);
					monitor.setTempoProximaIteracao(TEMPO_ESPERA);

					isEnviandoEmail = false;
				} finally {
					DBUtil.fecharResultSet(rs);
				}
			} catch (Exception e) {
				// Any exception ends the current pass: ConexaoEmail.anulaSQL runs, the error icon
				// and a message are shown, and the remaining rows wait for the next pass.
				try {
					ConexaoEmail.anulaSQL();
				} catch (SQLException e1) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Ocorreu uma falha ao marcar o e-mail como enviado: " + e.getMessage(), e.getStackTrace());
				}
				e.printStackTrace();
				setSituacaoEstacao(ICONE_ENVIANDO_E_MAIL_ERRO, "Não foi possível enviar e-mail.\n" + e.getMessage());
				VerificaMensagens.mostraErro(Laboratorio.getInstancia(), "Não foi possível enviar e-mail: " + e.getMessage());
			}

			// Runs after both outcomes of a pass; an interrupted sleep is only logged, and the
			// loop then checks isExecutar again.
			try {
				Thread.sleep(TEMPO_ESPERA);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Counts branches with sending switched on and a configuration that NULLIF(TRIM(...), '') does
	 * not turn into null, so null, empty or all-space text does not count; returns false on any
	 * error.
	 */
	private boolean haFilialConfiguradaEnvioEmail() {
		StringBuilder buf = new StringBuilder();
		buf.append(" select count(1) as qtde ");
		buf.append("   from filiais_postocoleta ");
		buf.append("  where fil_enviaremail ");
		buf.append("    and NULLIF(TRIM(fil_configuracaoemail), '') IS NOT NULL ");

		Statement st = ConexaoEmail.getStatement();
		try {
			ResultSet rs = ConexaoEmail.executeQuery(st, buf.toString());
			if (rs.next()) {
				return rs.getInt("qtde") > 0;
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível verificar se há filiais configuradas para enviar e-mail.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			if (st != null) {
				ConexaoEmail.fecharStatement(st);
			}
		}
		return false;
	}
	
	private void setSituacaoEstacao(ImageIcon icone, String mensagem) {
		Laboratorio.setIconeEnvioEmail(icone);
		Laboratorio.setHintEnvioEmail(mensagem);
	}

	/**
	 * Does not interrupt any thread; each loop sees its flag only after its current sleep, which
	 * is up to five minutes for the birthday thread.
	 */
	public void parar() {
		isExecutar = false;
		paraThreadLogEmailAniversario();
		paraThreadLogEmailResultadoAtrasado();
	}

	public boolean isEnviandoEmail() {
		return isEnviandoEmail;
	}

	public boolean isParar() {
		return !isExecutar;
	}

	

	private void iniciaThreadLogEmailAniversario() {
		threadAniversario = new ThreadGeraLogEmailAniversario(); 
		threadAniversario.start();
	}
	
	private void iniciaThreadLogEmailResultadoAtrasado() {
		threadResultadoAtrasado = new ThreadGeraLogEmailResultadoAtrasado();
		threadResultadoAtrasado.start();
	}
	
	private void paraThreadLogEmailAniversario() {
		if (threadAniversario != null) {
			threadAniversario.setParar(true);
		}
	}
	
	private void paraThreadLogEmailResultadoAtrasado() {
		if (threadResultadoAtrasado != null) {
			threadResultadoAtrasado.setParar(true);
		}
	}

	/**
	 * Creates birthday e-mail entries for each branch at most once per day, once the current time
	 * of day reaches the branch's configured hour, checking every five minutes.
	 */
	private class ThreadGeraLogEmailAniversario extends Thread {
		
		private static final long TEMPO_ESPERA = 5 * 60 * 1000;
		
		/**
		 * Branch code to configured time of day, loaded only in the constructor, so configuration
		 * changes after start are not seen.
		 */
		private HashMap<Integer, Time> mapaFiliais = null;
		
		private PreparedStatement prstBuscaPacientes = null;

		private PreparedStatement prstInsereDataGeracaoFilial = null;
		
		private boolean parar = false;
		
		/**
		 * Keys of patients already given an entry during the current pass; cleared after each
		 * pass, while filialemailaniversario prevents repeats across passes.
		 */
		private ArrayList<String> chaves = new ArrayList<String>();

		/**
		 * If loading the branches fails, the constructor returns before preparing either
		 * statement.
		 */
		public ThreadGeraLogEmailAniversario() {
			mapaFiliais = new HashMap<Integer, Time>();
			
			
			
			
			Statement st = ConexaoEmail.getStatement();
			try {
				StringBuilder buf = new StringBuilder();
				buf.append(" select fil_emailhoraaniversario as hora ");
				buf.append("       ,fil_codigo as filial ");
				buf.append("   from filiais_postocoleta ");
				buf.append("  where fil_emailhoraaniversario is not null ");
				buf.append("    and fil_emailaniversario ");
				
				ResultSet rs = ConexaoEmail.executeQuery(st, buf.toString());
				while (rs.next()) {
					mapaFiliais.put(rs.getInt("filial"), rs.getTime("hora"));
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível iniciar thread de geração de logs de e-mail de aniversário.", e.getStackTrace());
				return;
			} finally {
				if (st != null) {
					try {
						st.close();
					} catch (SQLException e) {
					}
				}
			}
			
			StringBuilder buf = new StringBuilder();
			buf.append(" select pac_codigo as codigoPaciente ");
			buf.append("       ,pac_email as emailPaciente ");
			buf.append("       ,pac_datanasc as dataNascPaciente ");
			buf.append("       ,pac_nome as nomePaciente ");
			buf.append("   from paciente ");
			buf.append("  where fil_codigo = ? ");
			buf.append("    and extract('day' from pac_datanasc) = ? ");
			buf.append("    and extract('month' from pac_datanasc) = ? ");
			buf.append("    and NULLIF(trim(pac_email), '') is not null ");
			prstBuscaPacientes = ConexaoEmail.getPreparedStatement(buf.toString());
			
			buf.setLength(0);
			buf.append(" insert into filialemailaniversario ");
			buf.append(" values (?, ?) ");
			prstInsereDataGeracaoFilial = ConexaoEmail.getPreparedStatement(buf.toString());
			
			setPriority(Thread.MIN_PRIORITY);
		}

		private void setParar(boolean parar) {
			this.parar = parar;
		}

		/**
		 * An empty map, from no configured branches or a failed load, ends the thread at once.
		 */
		public void run() {
			if ((mapaFiliais == null) || (mapaFiliais.size() == 0)) {
				chaves.clear();
				return;
			}
			
			try {
				monitor.setOperacaoAtual("Criando logs de e-mail de aniversário.");
				while (!parar) {
					Set<Integer> filiais = mapaFiliais.keySet();
					for (Integer filial : filiais) {
						Time horaGeracao = mapaFiliais.get(filial);
						
						// The date part is moved to the first day of 1970 so that only the time of
						// day is compared with the java.sql.Time value, which JDBC keeps on that
						// same day; at 09:30 local time, a branch set to 08:00 is due and one set
						// to 10:00 is not.
						Date dataAtual = new Date();
						Calendar horaAtual = Calendar.getInstance();
						horaAtual.setTime(dataAtual);
						horaAtual.set(Calendar.DAY_OF_MONTH, 1);
						horaAtual.set(Calendar.MONTH, Calendar.JANUARY);
						horaAtual.set(Calendar.YEAR, 1970);
						// The per-day record is checked first, so after the configured hour each
						// branch generates once, on the first five-minute pass that finds it due.
						if (!verificaThreadJaExecutouFilial(filial, dataAtual)) {
							if (horaAtual.getTime().getTime() >= horaGeracao.getTime()) {
								geraLogsAniversario(filial, dataAtual);
							}
						}
					}
					chaves.clear();
					// Any exception, including an interrupted sleep, leaves the loop and ends this
					// thread for good.
					sleep(TEMPO_ESPERA);
				}
				monitor.setOperacaoAtual("Logs de e-mail de aniversário criados.");
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível gerar logs de envio de e-mail de aniversário.\n" + e.getMessage(), e.getStackTrace());
			} finally {
				// Only the patient query is closed here; the insert statement stays open.
				ConexaoEmail.fecharPreparedStatement(prstBuscaPacientes);
			}
		}
		
		/**
		 * Records that the branch's birthday entries were created for this day; the values are
		 * given in the column order of filialemailaniversario.
		 */
		private boolean insereDataGeracaoFilial(Integer filial, Date data) throws Exception {
			prstInsereDataGeracaoFilial.setInt(1, filial);
			prstInsereDataGeracaoFilial.setDate(2, new java.sql.Date(data.getTime()));
			return (prstInsereDataGeracaoFilial.executeUpdate() > 0);
		}
		
		/**
		 * Null arguments make it return without doing anything, and the caller then moves on to
		 * the next branch.
		 */
		private void geraLogsAniversario(Integer filial, Date data) throws Exception {
			if ((filial == null) || (data == null)) {
				return;
			}
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(data);
			prstBuscaPacientes.setInt(1, filial);
			prstBuscaPacientes.setInt(2, calendar.get(Calendar.DATE));
			// Calendar.MONTH counts from zero, so one is added to match the month extracted by the
			// query, which counts January as 1.
			prstBuscaPacientes.setInt(3, calendar.get(Calendar.MONTH) + 1);
			
			ResultSet rs = null;
			boolean temLogs = false;
			try {
				rs = prstBuscaPacientes.executeQuery();
				while (rs.next()) {
					temLogs = true;
					// The key joins code, e-mail, birth date and name, so a patient met twice in
					// the same pass gets only one entry.
					StringBuilder chave = new StringBuilder();
					chave.append(rs.getString("codigoPaciente"));
					chave.append(rs.getString("emailPaciente"));
					chave.append(rs.getString("dataNascPaciente"));
					chave.append(rs.getString("nomePaciente"));
					if (!chaves.contains(chave.toString())) {
						// When an entry cannot be created, ConexaoEmail.anulaSQL runs and the day
						// is not recorded, so the branch is tried again on the next pass.
						if (!EmailUtil.criaLogEmailSemDadosRequisicao(filial.toString(), rs.getString("codigoPaciente"),
								rs.getString("emailPaciente"), null, EmailUtil.TipoEmail.ANIVERSARIO, ConexaoEmail.getStatement(), false, 0, 0, 
								ParametrosGerais.getTipoIntegracao(), "")) {
							ConexaoEmail.anulaSQL();
							return;
						}
						chaves.add(chave.toString());
					}
				}
				
				// The day is recorded even when no patient matched, so a branch with no birthdays
				// is still marked done for that day.
				if (insereDataGeracaoFilial(filial, data)) {
					ConexaoEmail.arquivaSQL();
				}
			} finally {
				ConexaoEmail.fecharResultSet(rs);
			}
		}

		/**
		 * Returns true when any row exists for the branch and the date formatted as yyyy-MM-dd;
		 * the branch code is concatenated into the SQL.
		 */
		private boolean verificaThreadJaExecutouFilial(Integer filial, Date data) throws SQLException {
			Statement st = ConexaoEmail.getStatement();
			try {
				StringBuilder buf = new StringBuilder();
				buf.append(" select 1 ");
				buf.append("   from filialemailaniversario ");
				buf.append("  where fil_codigo = ").append(filial);
				buf.append("    and fea_data = '").append(Funcoes.formataData("yyyy-MM-dd", data)).append("' ");

				ResultSet rs = ConexaoEmail.executeQuery(st, buf.toString());
				return rs.next();
			} finally {
				if (st != null) {
					try {
						st.close();
					} catch (SQLException e) {
					}
				}
			}
		}
	}
	
	/**
	 * Exam and material codes of one requisition exam, collected so each can be recorded after the
	 * late-result entry is created.
	 */
	private class ExamesAvisados {
		String codigoExame;
		String material;
		public ExamesAvisados(String codigoExame, String codigoMaterial) {
			this.codigoExame = codigoExame;
			this.material = codigoMaterial;
		}
		public String getCodigoExame() {
			return codigoExame;
		}
		public String getMaterial() {
			return material;
		}
	}
	
	/**
	 * Every minute, creates late-result e-mail entries for requisitions of branches with
	 * fil_emailentrega whose expected delivery falls within the last hour.
	 */
	private class ThreadGeraLogEmailResultadoAtrasado extends Thread {
		private static final long TEMPO_ESPERA = 60 * 1000;
		
		/**
		 * Used as a set of branch codes; every value stored is true.
		 */
		private HashMap<Integer, Boolean> mapaFiliais = null;
		
		private PreparedStatement prstBuscaAtrasados = null;

		private PreparedStatement prstInsereDataGeracaoFilial = null;
		
		private boolean parar = false;
		

		public ThreadGeraLogEmailResultadoAtrasado() {
			mapaFiliais = new HashMap<Integer, Boolean>();
			
			Statement st = ConexaoEmail.getStatement();
			try {
				StringBuilder buf = new StringBuilder();
				buf.append(" select fil_codigo as filial ");
				buf.append("   from filiais_postocoleta ");
				buf.append("  where fil_emailentrega ");
				
				ResultSet rs = ConexaoEmail.executeQuery(st, buf.toString());
				while (rs.next()) {
					mapaFiliais.put(rs.getInt("filial"), true);
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível iniciar thread de geração de logs de atraso de resultados.", e.getStackTrace());
				return;
			} finally {
				if (st != null) {
					try {
						st.close();
					} catch (SQLException e) {
					}
				}
			}
			
			StringBuilder buf = new StringBuilder();
			buf.append(" select a.req_codigo as codigoRequisicao ");
			buf.append("       ,a.pac_codigo as codigoPaciente ");
			buf.append("       ,a.fil_codigo as codigoFilial ");
			buf.append("       ,b.pac_email as emailPaciente ");
			buf.append("       ,a.req_dataentregaprev as dataEntregaRequisicao ");
			buf.append("       ,a.req_horaentregaprev as horaEntregaRequisicao ");
			buf.append("       ,a.req_imprimirseparado as imprimirSeparadoRequisicao ");
			// True once the requisition has been marked by atualizaRequisicaoComoEnviado; such
			// rows are skipped by run.
			buf.append("       ,a.req_emailatrasoenviado is not null as emailEnviado ");
			buf.append("   from requisicao a ");
			buf.append("  left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
			buf.append("  where a.fil_codigo = ? ");
			buf.append("    and a.req_dataentregaprev is not null ");
			// Date and time are joined as text and cast to a timestamp; if either is null the
			// joined text is null, so the row is left out.
			buf.append("    and cast(a.req_dataentregaprev || ' ' || a.req_horaentregaprev as timestamp) < current_timestamp ");
			// The lower bound is one hour before now, bound in run; at 14:20 only deliveries due
			// between 13:20 and 14:20 match, so a requisition not handled within that hour is not
			// found again.
			buf.append("    and cast(a.req_dataentregaprev || ' ' || a.req_horaentregaprev as timestamp) >= ? ");
			buf.append("    and a.req_excluida = false ");
			prstBuscaAtrasados = ConexaoEmail.getPreparedStatement(buf.toString());
			
			buf.setLength(0);
			buf.append(" insert into filialemailaniversario ");
			buf.append(" values (?, ?) ");
			prstInsereDataGeracaoFilial = ConexaoEmail.getPreparedStatement(buf.toString());
			
			setPriority(Thread.MIN_PRIORITY);
		}
		
		public void setParar(boolean p) {
			this.parar = p;
		}

		public void run() {
			if ((mapaFiliais == null) || (mapaFiliais.size() == 0)) {
				return;
			}

			try {
				monitor.setOperacaoAtual("Criando logs de e-mail de resultado atrasado.");
				while (!parar) {
					Set<Integer> filiais = mapaFiliais.keySet();
					for (Integer filial : filiais) {
						Date dataAtual = new Date();
						Calendar horaAtual = Calendar.getInstance();
						horaAtual.setTime(dataAtual);
						horaAtual.add(Calendar.HOUR, -1);
						prstBuscaAtrasados.setInt(1, filial);
						prstBuscaAtrasados.setTimestamp(2, new Timestamp(horaAtual.getTimeInMillis()));
						
						ResultSet rs = null;
						try {
							rs = prstBuscaAtrasados.executeQuery();
							while (rs.next()) {
								if (rs.getBoolean("emailEnviado")) {
									continue;
								}
								// A new statement is used for each requisition and shared by the
								// exam query, the update and the exam inserts for that
								// requisition.
								Statement st = ConexaoEmail.getStatement();
								ArrayList<ExamesAvisados> enviado = possuiExamesSemResultado(st, rs.getString("codigoFilial"), rs.getString("codigoRequisicao"));
								if ((enviado != null) && (enviado.size() > 0)) {
									try {
										// If the entry cannot be created, ConexaoEmail.anulaSQL
										// runs and the requisition stays unmarked, so later passes
										// within the hour try it again.
										geraLogResultadoAtrasado(rs.getInt("codigoFilial"), rs.getString("codigoRequisicao"), rs.getString("codigoPaciente"), rs.getString("emailPaciente"));
									} catch (Exception e2) {
										ConexaoEmail.anulaSQL();
										continue;
									}
									atualizaRequisicaoComoEnviado(st, rs.getString("codigoFilial"), rs.getString("codigoRequisicao"));
									
									for (ExamesAvisados exm : enviado) {
										gravaLogExameEmailEnviado(st, rs.getString("codigoFilial"), rs.getString("codigoRequisicao"), exm.getCodigoExame(), exm.getMaterial());
									}
								}
							}
							// Runs once per branch after all its rows, covering the requisition
							// updates and exam inserts made through the per-row statements.
							ConexaoEmail.arquivaSQL();
						} finally {
							if (rs != null) {
								rs.close();
							}
						}
					}
					sleep(TEMPO_ESPERA);
				}
				monitor.setOperacaoAtual("Logs de e-mail de aniversário criados.");
			} catch (Exception e) {
				try {
					ConexaoEmail.anulaSQL();
				} catch (Exception e1) {
				}
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível gerar logs de envio de e-mail de resultado atrasado.\n" + e.getMessage(), e.getStackTrace());
			}
		}
		
		/**
		 * Both codes are concatenated without quotes, so they must be numeric text.
		 */
		private void atualizaRequisicaoComoEnviado(Statement st, String codigoFilial, String codigoRequisicao) throws SQLException {
			StringBuilder buf = new StringBuilder();
			buf.append("update requisicao set req_emailatrasoenviado = current_timestamp ");
			buf.append(" where fil_codigo = ").append(codigoFilial);
			buf.append("   and req_codigo = ").append(codigoRequisicao);
			st.executeUpdate(buf.toString());
		}
		
		/**
		 * Only the exam code goes through textoDBEscape; the other codes are placed as bare
		 * numbers.
		 */
		private void gravaLogExameEmailEnviado(Statement st, String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial)throws SQLException {
			StringBuilder buf=new StringBuilder();
			buf.append("insert into examerequisicaoemailatraso(fil_codigo, req_codigo, exa_codigo, mco_codigo, rea_datahora) values (");
			buf.append(codigoFilial).append(", ");
			buf.append(codigoRequisicao).append(", ");
			buf.append(StringUtil.textoDBEscape(codigoExame)).append(", ");
			buf.append(codigoMaterial).append(", ");
			buf.append("current_timestamp)");
			st.executeUpdate(buf.toString());
		}
		
		/**
		 * With any null argument it returns normally, so the caller still marks the requisition; a
		 * patient with no e-mail, null through the left join, is marked without an entry.
		 */
		private void geraLogResultadoAtrasado(Integer filial, String requisicao, String codigoPaciente, String emailPaciente) throws Exception {
			if ((filial == null) || (requisicao == null) || (codigoPaciente == null) || (emailPaciente == null)) {
				return;
			}
			
			if (!EmailUtil.criaLogEmail(filial.toString(), requisicao, null, EmailUtil.TipoEmail.ATRASO_ENTREGA, ConexaoEmail.getStatement(), 
					ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), 
					ParametrosGerais.getDigitosTuboRequisicao(), "", Variaveis.login, Variaveis.tipoFilialPadrao)) {
				ConexaoEmail.anulaSQL();
				throw new Exception("Não foi possível criar o log de e-mail de resultado atrasado.");
			} else {
				ConexaoEmail.arquivaSQL();
			}
		}
		
		/**
		 * Returns null rather than an empty list when no exam of the requisition has a non-blank
		 * exr_situacao, which is why the caller checks both.
		 */
		private ArrayList<ExamesAvisados> possuiExamesSemResultado(Statement st, String filial, String requisicao) throws SQLException {
			ArrayList<ExamesAvisados> retorno = null;
			StringBuilder buf = new StringBuilder("select exa_codigo, mco_codigo, exr_situacao from examerequisicao ");
			buf.append(" where fil_codigo = ").append(filial);
			buf.append("   and req_codigo = ").append(requisicao);
			buf.append("   and exr_excluido = false ");
			ResultSet rs = null;
			try {
				rs = st.executeQuery(buf.toString());
				while (rs.next()) {
					String situacao = rs.getString("exr_situacao");
					if (!Funcoes.textoVazio(situacao)) {
						if (retorno == null) {
							retorno = new ArrayList<ExamesAvisados>();
						}
						retorno.add(new ExamesAvisados(rs.getString("exa_codigo"), rs.getString("mco_codigo")));
					}
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
			return retorno;
		}
	}

	public ExportacaoMonitor getMonitorExportacao() {
		return this.monitor;
	}

	/**
	 * Reflects the same flag that keeps the sending loop alive, so it turns false as soon as parar
	 * is called.
	 */
	public boolean podeApresentarJanelaMonitoramento() {
		return this.isExecutar;
	}
	
	/**
	 * The first success of a pass only stores a timestamp; later ones average the gap with the
	 * previous mean and add one second per remaining row. With mean 0, a 3000 ms gap, 10 to send
	 * and 4 done, the mean becomes 1500 and the estimate 1500 + 6 × 1000 = 7500 ms.
	 */
	private void atualizaTempoEntreIteracoes() {
		if (tempoIteracaoAnterior != null) {
			Calendar calAnterior  = Calendar.getInstance();
			calAnterior.setTime(tempoIteracaoAnterior);
			Calendar calAtual = Calendar.getInstance();
			calAtual.setTime(new Date());
			long qtde = calAtual.getTimeInMillis() - calAnterior.getTimeInMillis();
			// Each new gap counts for half, so older gaps fade quickly; the gap includes the
			// one-second pause after each send.
			mediaTempoIteracoes = ((mediaTempoIteracoes + qtde) / 2);
			monitor.setTempoEntreIteracoes(mediaTempoIteracoes + ((qtdeParaEnviar - iteracaoAtual) * 1000L));
			tempoIteracaoAnterior = calAtual.getTime();
		} else {
			tempoIteracaoAnterior = new Date();
		}
	}
}
