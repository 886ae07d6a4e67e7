package evtevex.servidor;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.pardini.Autenticador;
import evtevex.laboratorio.util.parsers.pardini.ImportacaoHPardini;
import evtevex.mensagens.NovaMensagem;
import evtevex.model.bean.log.LogImportacaoLabExternoBean;
import evtevex.service.cadastro.exame.LabExternoService;
import evtevex.service.log.LogImportacaoLabExternoService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.swing.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server state is split in two. Connection maps, the appointment register, the station limit and
 * the revalidation timer belong to the instance. Parsed options, background-job timers and the log
 * writer are static, so main and the static job methods can reach them.
 */
public class Servidor implements Runnable, SocketEstacaoListener {
	
	/**
	 * Read only by -atualizar_licenca, which prompts on standard input for its two codes.
	 */
	private static Scanner sc = new Scanner(System.in);
	private static final int PORTA_PADRAO = 4444;
	private static final String COLUNA_PID = "pid";
	private static final String COLUNA_PROCPID = "procpid";
	private static final String CAMINHO_LOG = "/var/log/";
	private static final String ARQUIVO_LOG = "ServidorEvtevex.log";
	private static final int TEMPO_CICLO = 5000;
	/**
	 * Shared by every mensagem call and emptied at the start of each call, so text from one call
	 * is not carried into the next.
	 */
	private static final StringBuilder builder = new StringBuilder();
	/**
	 * Host of the PostgreSQL database and, in client modes, of the running server. It is set by
	 * -ip and used to rebuild Variaveis.caminhoBanco before database work.
	 */
	private static String numeroIP = "127.0.0.1";
	private static String status;
	private static boolean exibirMensagem;
	private static boolean exibirStatus;
	private static boolean informacoes;
	private static boolean atualizarServidor;
	private static boolean atualizarLicenca;
	private static boolean fecharEstacao;
	private static String codigoEstacao;
	/**
	 * Starts true. Any client-mode option or failing option sets it false, and main then skips
	 * server start-up and checks the client-mode flags instead.
	 */
	private static boolean executar = true;
	private static boolean iniciarMonitoramento = false;
	private static int tempo_monitor = 10;
	/**
	 * Alert threshold for the monitor. It stays at -1 when -limite_monitor is absent, so every
	 * count, including 0, reaches it.
	 */
	private static int limite_monitor = -1;
	private static List<String> emails_monitor;
	/**
	 * Index of the token right after the last monitor option, set by
	 * existeProximoArgumentoMonitor. The parsing loop uses it to recognize that token as a value
	 * and pass over it.
	 */
	private static int proximaPosicao = -1;
	private static Timer timerMonitor = null;
	private static boolean importadorPardini = false;
	/**
	 * Hour and minute of the daily import, parsed from -hora_importar as HH:mm. minutoImportar is
	 * also used as the minute by the lot-expiry job.
	 */
	private static int horaImportar = 00;
	private static int minutoImportar = 00;
	private static String codigoFilialHP = "";
	private static String usuarioAvisar = "";
	private static Timer timerImportador = null;
	private static Timer intervalo = null;
	private static Timer timerEnvio = null;
	/**
	 * Day of month of each daily job's last run, for this field and the next one. Comparing it
	 * with today's day of month lets each job fire at most once a day; the starting 0 never
	 * matches a real day, so the first eligible tick always runs.
	 */
	private static int diaUltimaExecucaoHP = 0;
	private static int diaUltimaExecucaoVerficacaoLote = 0;
	private static String codigoThread = "";
	private static String codigoEvtevex = "";
	private static boolean verificaMensagens = false;
	private static String usuarioVerificaVencimento;
	private static String horarioVerificaVencimento;
	private static String filiaisVerificaVencimento;
	/**
	 * Retry interval after a failed import: 300,000 ms, which is five minutes.
	 */
	private static final int TEMPO_INTERVALO_IMPORTACAO_HP = 300_000;
	/**
	 * Delay the daily import timer switches to once an import has run: 600,000 ms, which is ten
	 * minutes.
	 */
	private static final int TEMPO_IMPORTACAO_EXAME_HP = 600_000;
	private static final int TEMPO_IMPORTACAO_EXAME_INICIAL_HP = 60_000;
	private static BufferedWriter log;
	/**
	 * main sleeps tempoEspera*1000 ms before loading parameters; the delay is 0 when -d is absent.
	 */
	private static int tempoEspera; //em segundos
	/**
	 * Starts true, so debug lines are written until a -debug flag flips it.
	 */
	private static boolean modoDebug = true;
	/**
	 * Maximum number of admitted stations. It is set from the decoded station key and replaced
	 * when an atualizar request reloads the parameters.
	 */
	private int limite;
	private static boolean horarioVerao = false;
	private static int porta = PORTA_PADRAO;
	private ControleAgendamentos controleAgendamento = new ControleAgendamentos();
	/**
	 * Maps a chat identifier to its participants. It is only read here, to answer the chat status
	 * request.
	 */
	private final Map<String, Set<String>> conversas = new HashMap<String, Set<String>>();
	/**
	 * Maps a user login to the station where that user is online. There is one station per user,
	 * and a new login replaces the previous entry.
	 */
	private final Map<String, SocketEstacao> online = new HashMap<String, SocketEstacao>();
	/**
	 * Admitted stations keyed by station code; the limit check compares its size. When both maps
	 * are needed, this one is locked before online.
	 */
	private final Map<String, SocketEstacao> estacoes = new HashMap<String, SocketEstacao>();
	/**
	 * Holds pid or procpid, whichever column the database activity function exposes. It is found
	 * once at construction and used when pruning usuarioconectado.
	 */
	private static String nomeColunaTabelaProcessos = null;
	/**
	 * Result of the latest licence check. While it is false, each admitted station is also sent a
	 * bloquear message.
	 */
	private static boolean validado = true;
	/**
	 * Rechecks the licence every 28,800,000 ms (eight hours). It stops for good after the first
	 * failed check, which leaves validado false.
	 */
	private Timer timer = new Timer(28800000, new ActionListener() {		
		@Override
		public void actionPerformed(ActionEvent e) {
			validado = validarUso();
			if(!validado) {
				timer.stop();
			}
		}
	});
	
	/**
	 * The order of steps matters. The activity column is probed first because OID pruning needs
	 * it, and parameters must load before validarUso can build its request. The accept thread
	 * starts even when the licence check fails, so stations can still connect and are told to
	 * block; the revalidation timer starts only on success.
	 */
	public Servidor(int limite) throws Exception {
		this.limite = limite;
		
		verificaColunaTabelaProcessos();
		
		if (ParametrosGerais.carregaParametros()) {
			validado = validarUso();
			new Thread(this).start();
			if(validado) {
				timer.start();
			}
			if(Conexao.getConnected())
				Conexao.shutdown();
		}
	}
	
	/**
	 * Accept loop running on the thread started by the constructor. Each accepted socket becomes a
	 * SocketEstacao with this server as its listener; a failure to bind the port prints the error
	 * and ends the whole process.
	 */
	public void run() {
		try {
			ServerSocket server = new ServerSocket(porta);
			mensagem("Servidor Evtevex rodando para ", limite, limite==1 ? "estacao" : " estacoes", porta!=PORTA_PADRAO ? " [ porta "+String.valueOf(porta)+"]" : ""); 
			// Clears usuarioconectado once the port is bound, so rows left from an earlier run no
			// longer show users as connected.
			removeTodosOIDs();
			while(!Thread.interrupted()) {
				try { 
					// An exception while wrapping one socket is only logged, so one bad handshake
					// does not stop the loop.
					SocketEstacao estacao = new SocketEstacao(server.accept(), 5_000);
					estacao.addSocketEstacaoListener(this);
					estacao.setLerEntrada(true);
				} catch (Exception e) {
					debug("Erro ao iniciar comunicacao com estacao ("+e.getMessage()+")");
				}
				// Pauses 50 ms between accepts, which caps how fast new connections are taken.
				Thread.sleep(50);
			}
		} catch (Exception e) {
			mensagem(e.getMessage());
			System.exit(0);
		}
	}
	
	/**
	 * Cleans up a departing station. It is first dropped from estacoes and, if a user is set, from
	 * online. Only then are its appointment holds released, a desconectar message sent, the socket
	 * closed and its usuarioconectado row deleted. It is called both by the socket listener and by
	 * a desconectar message.
	 */
	public void estacaoDesconectou(SocketEstacao estacao) {
		synchronized(estacao) {
			if (estacao.estacaoDefinida())
				mensagem("Estacao \"", estacao.getEstacao(), "\" desconectou.");
		}
		// Takes estacoes and then online, the same lock order tratarConexao uses for these two
		// maps.
		synchronized(estacoes) {
			estacoes.remove(estacao.getCodigo());
			debug("Estacao "+estacao.getCodigo()+"("+estacao.getEstacao()+") removida");
			if (estacao.usuarioDefinido()) {
				synchronized(online) {
					if (online.containsKey(estacao.getUsuario())) {
						online.remove(estacao.getUsuario());
					}
				}
			}
		}
		synchronized(estacao) {
			controleAgendamento.liberarTudoEstacao(estacao.getEstacao());
			Mensagem msn = new Mensagem("conexao", "desconectar");
			estacao.escreverMensagem(msn);
			estacao.fechar();
			removeOIDTabelaUsuarioConectado(estacao.getOID());
		}
	}

	/**
	 * Logs every item of the message when debugging, then dispatches on the message ID. IDs other
	 * than the six handled are ignored and get no reply.
	 */
	public void leuMensagem(SocketEstacao estacao, Mensagem msn) {
		StringBuilder buf = new StringBuilder().append("Mensagem recebida:");
		Set<String> set = msn.getItens();
		Iterator<String> itr = set.iterator();
		String s;
		while (itr.hasNext()) {
			s = itr.next();
			buf.append("\n\t").append(s).append(":").append(msn.getString(s));
		}
		debug(buf.toString());
		
		if (msn.mesmoID("conexao"))
			tratarConexao(estacao, msn);
		else if (msn.mesmoID("servidor"))
			tratarServidor(estacao, msn);
		else if (msn.mesmoID("usuario"))
			tratarUsuario(estacao, msn);
		else if (msn.mesmoID("chat"))
			tratarChat(estacao, msn);
		else if (msn.mesmoID("agendamento"))
			tratarAgendamento(estacao, msn);
		else if (msn.mesmoID("dataHoraServidor"))
			tratarDataHoraServidor(estacao, msn);
	}

	/**
	 * Concatenates String.valueOf of each argument, so mensagem("a", 1, null) yields "a1null". The
	 * text is printed only with -v, and is appended with a newline to the log whenever -log or
	 * -debug opened one.
	 */
	private static void mensagem(Object... msn) {
		if (msn==null)
			return;
		
		try {
			builder.setLength(0);
			for (final Object o: msn)
				builder.append(String.valueOf(o));
			
			if (exibirMensagem)
				System.out.println(builder);
			
			if (log!=null)
				escreveLog(builder.append("\n").toString());
		} catch (Exception e) {
			e.printStackTrace();
			escreveLog(e.getMessage()+"(153)");
		}
	}
	
	/**
	 * Writes the entry as a dd/MM/yyyy HH:mm:ss timestamp, a colon and the text, then flushes at
	 * once so the file is current if the process exits.
	 */
	private static void escreveLog(String msn) {
		if (log!=null) {
			try {
				log.write(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date()));
				log.write(":");
				log.write(msn);
				log.flush();
			} catch (IOException io) {
				io.printStackTrace();
			}
		}
	}
	
	//Usado somente para mensagens na tela durante a realizacao dos testes do servidor
	private static void debug(String msn) {
		// Goes through mensagem, so debug lines reach the console only with -v but reach the log
		// whenever one is open.
		if (modoDebug)
			mensagem("DEBUG:",msn);
	}
	
	//Tratamento mensagens do objeto conexao
	private void tratarConexao(SocketEstacao estacao, Mensagem msn) {
		// The reply defaults to the bare conexao ID; the branches below set an action such as
		// negado or validado before it is sent.
		Mensagem m = new Mensagem("conexao");
		if (msn.mesmaAcao("desconectar")) 
			estacaoDesconectou(estacao);
		else if (msn.mesmaAcao("fechar")) {
			// For fechar, an admin client names a station code. The original message is forwarded
			// to that station, and the requester gets back conexao with no action if it was found,
			// or conexao/negado if no station has that code.
			String codigoEstacao = (String)msn.getList("codigoestacao").get(0);
			debug("Fechando estacao "+codigoEstacao);
			synchronized(estacoes) {
				SocketEstacao se = estacoes.get(codigoEstacao);
				if (se != null)
					se.escreverMensagem(msn); //encaminha mensagem para estacao fechar o sistema
				else
					m.setAcao("negado");
				estacao.escreverMensagem(m);
			}
		} else if (msn.mesmaAcao("validar") || msn.mesmaAcao("revalidar")) {
			synchronized(estacao) {
				String nomeEstacao = msn.getString("nomeestacao");
				String chaveEstacao = msn.getString("chave");
				String versaoEvtevex = msn.getString("versaojalis");
				String versaoJava = msn.getString("versaojava");
				String descricaoEstacao = msn.getString("descricaoestacao");
				String codigoEstacao = msn.getString("codigoestacao");
				String oid = msn.getString("oid");
				
				debug("Validando estacao "+codigoEstacao);
				synchronized(estacoes) {
					//verifica se chave de estacao ja esta sendo usada
					if (estacoes.containsKey(codigoEstacao)) {
						String chaveAtual = estacoes.get(codigoEstacao).getChave();
						if (chaveAtual!=null && !chaveAtual.isEmpty() && chaveAtual.equals(chaveEstacao)) {
							estacoes.remove(codigoEstacao);
							debug("Removendo estacao "+codigoEstacao+" por chave duplicada");
						}
					}
					
					// Checks run in this order: a blank name gives negado, a reached limit gives
					// excedido, a code still present gives duplicado, and anything else gives
					// validado. Example with limite 3 and three stations connected: a new code
					// gets excedido, and a known code with a different key also gets excedido,
					// because the limit is tested first.
					if (nomeEstacao.trim().length()==0) {
						m.setAcao("negado");
						debug("Acesso negado para estacao (estacao sem identificacao)");
					} else if (estacoes.size()>=limite) {
						m.setAcao("excedido");
						mensagem("Nao validou estacao \"",nomeEstacao,"\" para o endereco \"",estacao.enderecoIP(),"\", pois o limite de conexoes foi excedido.");
					} else if (estacoes.containsKey(codigoEstacao)) {
						m.setAcao("duplicado");
						mensagem("Nao validou estacao \"",nomeEstacao,"\" para o endereco \"",estacao.enderecoIP(),"\", pois ja esta conectada.");
					} else {
						// When the station sends no key, the key this SocketEstacao already holds
						// is kept and returned in the reply.
						if (chaveEstacao==null || chaveEstacao.isEmpty())
							chaveEstacao = estacao.getChave();
						m.setAcao("validado");
						m.setString("chave", chaveEstacao);
						estacao.setEstacao(nomeEstacao);
						estacao.setVersaoEvtevex(versaoEvtevex);
						estacao.setVersaoJava(versaoJava);
						estacao.setDescricaoEstacao(descricaoEstacao);
						estacao.setChave(chaveEstacao);
						estacao.setCodigo(codigoEstacao);
						estacao.setOID(oid);
						
						estacoes.put(codigoEstacao, estacao);
						if (msn.mesmaAcao("validar"))
							mensagem("Validou estacao \"",nomeEstacao,"\" para o endereco \"",estacao.enderecoIP(),"\", chave \""+estacao.getChave()+"\" ("+chaveEstacao+")");
						else {
							// The first element of the usuario list is the login. An online
							// element anywhere in the list puts the station back into online and
							// into usuarioconectado.
							List<String> list = msn.getList("usuario");
							if (!list.isEmpty()) {
								estacao.setUsuario(list.get(0));
								if (list.contains("online")) {
									synchronized(online) {
										online.put(estacao.getUsuario(), estacao);
									}
									adicionaOIDConectado(estacao.getOID(),estacao.getUsuario(),estacao.getCodigo(),null);
								}
							}
							mensagem("Revalidou estacao \"",nomeEstacao,"\" para o endereco \"",estacao.enderecoIP(),"\", chave \""+estacao.getChave()+"\" ("+chaveEstacao+")");
						}
					}
				}
				// liberar follows every reply, denied ones included, and bloquear follows it
				// whenever the last licence check failed.
				estacao.escreverMensagem(m);
				estacao.avisarLiberacao();
				estacao.escreverMensagem(new Mensagem("liberar"));
				if(!validado) {
					estacao.avisarBloqueio();
					estacao.escreverMensagem(new Mensagem("bloquear"));
				}
			}
		}
	}

	/**
	 * Answers admin requests with one servidor reply per request. For atualizar, or any action not
	 * listed, the reply carries no action, and tratarInformacoes relies on that bare reply as a
	 * plain liveness answer.
	 */
	private void tratarServidor(SocketEstacao estacao, Mensagem msn) {	
		Mensagem m = new Mensagem("servidor");
		
		// Points Conexao at the database on numeroIP before a reload touches it.
		Variaveis.caminhoBanco = "jdbc:postgresql://" + numeroIP + "/evtevex";
		
		if (msn.mesmaAcao("atualizar")) {
			mensagem("Recarregando dados do banco.");
			
			// atualizar reloads the parameters and re-derives limite from the station key. It then
			// closes every station and clears estacoes, so each station has to reconnect and pass
			// admission again under the new limit.
			if (!ParametrosGerais.carregaParametros()) {
				mensagem("Erro ao carregar os parametros gerais do sistema.");
				mensagem(Conexao.getUltimoErro());
			} else {
				// Applies the same three checks as main: a decodable key, a client code that
				// matches the parameters, and a base64 copy that matches par_cliente. Any failure
				// is only logged, and the old limit and connections stay in place.
				Estacoes est = Estacoes.decodificar(ParametrosGerais.getEstacoes());
				if (est == null)
					mensagem("Erro ao decodificar chave do numero de estacoes.");
				else if (est.getCodigoCliente() != ParametrosGerais.getCodigoCliente())
					mensagem("O numero de cliente da chave e do banco de dados nao conferem.");
				else if (!validaCodigoClienteCriptografado())
					mensagem("O numero de cliente da chave e do banco de dados nao conferem.");
				else {
					limite = est.getQuantidadeEstacoes();
					mensagem("Servidor Evtevex rodando para ", limite, limite==1 ? "estacao" : " estacoes", " [", Funcoes.formataHora(new Date(), true), "]"); 
					mensagem("Revalidando estacoes conectadas");
					//forçar desconexão de todas as estações
					synchronized(estacoes) {
						for (SocketEstacao se : estacoes.values())	{
							if (se.usuarioDefinido()) {
								online.remove(se.getUsuario());
								removeOIDTabelaUsuarioConectado(se.getOID());
							}
							se.fechar();
						}
						estacoes.clear();
					}
				}
				
				if (Conexao.getConnected())
					Conexao.shutdown();
			}
		} else if (msn.mesmaAcao("estacoes")) {
			m.setAcao("estacoes");
			synchronized(estacoes) {
				for (SocketEstacao se : estacoes.values()) {
					synchronized(se) {
						// Each station code maps to five entries in this order: user, IP, Evtevex
						// version, Java version and description. tratarStatus prints only lists of
						// exactly this size.
						List<String> list = m.setList(se.getCodigo(), new ArrayList<String>());
						list.add(se.getUsuario());
						list.add(se.enderecoIP());
						list.add(se.getVersaoEvtevex());
						list.add(se.getVersaoJava());
						list.add(se.getDescricaoEstacao());
					}
				}
			}
		} else if (msn.mesmaAcao("usuarios")) {
			// Groups station names by login; stations without a user are left out.
			m.setAcao("usuarios");
			synchronized(estacoes) {
				for (SocketEstacao se : estacoes.values()) {
					synchronized(se) {										
						if (se.usuarioDefinido()) {
							if (!m.contemItem(se.getUsuario())) {
								m.setList(se.getUsuario(), new ArrayList<String>());
							}
							m.getList(se.getUsuario()).add(se.getEstacao());
						}
					}
				}
			}
		} else if (msn.mesmaAcao("online")) {
			// Each online login maps to two entries: station name and IP.
			m.setAcao("online");
			synchronized(online) {
				for (SocketEstacao se : online.values()) {
					synchronized(se) {
						if (se.usuarioDefinido()) {
							List<String> list = m.setList(se.getUsuario(), new ArrayList<String>());
							list.add(se.getEstacao());
							list.add(se.enderecoIP());
						}
					}
				}
			}
		} else if (msn.mesmaAcao("chat")) {
			// Copies each chat identifier and its participant set into a list entry of the reply.
			m.setAcao("chat");
			synchronized(conversas) {
				Iterator<String> itr1 = conversas.keySet().iterator();
				while (itr1.hasNext()) {
					String ident = itr1.next();
					List<String> list = m.setList(ident, new ArrayList<String>());
					Iterator<String> itr2 = conversas.get(ident).iterator();
					while (itr2.hasNext()) {
						list.add(itr2.next());
					}
				}
			}
		}
	
		synchronized(estacao) {
			estacao.escreverMensagem(m);
		}
	}
	
	/**
	 * Lets the database decide whether par_cliente equals par_copiarcliente decoded from base64 as
	 * latin1 text. A missing row, a SQL NULL (for which getBoolean gives false) or a SQLException
	 * all yield false. atualizaDados writes both columns together, so this check holds afterwards.
	 */
	private static boolean validaCodigoClienteCriptografado() {
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatementTratandoShutdown();
		buf.append("select par_cliente = convert_from(decode(par_copiarcliente, 'base64'), 'latin1') as comparacao,");
		buf.append(" par_cliente as original,");
		buf.append(" convert_from(decode(par_copiarcliente, 'base64'), 'latin1') as convertido");
		buf.append(" from parametros");
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if(rs.next()) {
				return rs.getBoolean("comparacao");
			}
			return false;
		} catch (SQLException e) {			
			e.printStackTrace();
			return false;
		}
	}
	
	//Tratamento mensages do objeto usuario
	private void tratarUsuario(SocketEstacao estacao, Mensagem msn) {
		// estacoes returns the names of the other stations logged in under the asking station's
		// user. A station with no user gets no reply.
		if (msn.mesmaAcao("estacoes")) {
			synchronized(estacao) {
				if (estacao.usuarioDefinido()) {
					Mensagem m = new Mensagem("usuario","estacoes");
					List<String> list = m.setList("estacoes", new ArrayList<String>());
					synchronized(estacoes) {
						for (SocketEstacao se : estacoes.values()) {
							synchronized(se) {
								if (se!=estacao && se.mesmoUsuario(estacao.getUsuario())) {
									list.add(se.getEstacao());
								}
							}
						}
					}
					estacao.escreverMensagem(m);
				}
			}
		} else if (msn.mesmaAcao("login") || msn.mesmaAcao("logout")) {	
			// login and logout both first store the user and branch sent in the message. The OID
			// is read beforehand and used for the logout delete.
			synchronized(estacao) {
				String oidAux = estacao.getOID();
				estacao.setUsuario(msn.getString("usuario"));
				estacao.setFilial(msn.getString("filial"));
				synchronized(online) {					
					if (msn.mesmaAcao("login")) {
						// One session per user: an earlier station online under this login is told
						// usuario/offline and replaced in online. The usuarioconectado row for
						// this station's OID is then written.
						SocketEstacao se = online.get(estacao.getUsuario());
						if (se!=null) {
							synchronized(se) {
								se.escreverMensagem(new Mensagem("usuario", "offline"));
							}
						}
						online.put(estacao.getUsuario(), estacao);
						adicionaOIDConectado(estacao.getOID(),estacao.getUsuario(),estacao.getCodigo(),estacao.getFilial());
					} else {
						online.remove(estacao.getUsuario());	
						removeOIDTabelaUsuarioConectado(oidAux);
					}
				}
			}
		}
	}

	private void tratarAgendamento(SocketEstacao estacao, Mensagem msn) {
		// All three actions are ignored for a station without a user. sala must be an integer and
		// datahora must match dd/MM/yyyy HH:mm; a non-numeric sala throws NumberFormatException
		// out of this handler.
		if (msn.mesmaAcao("acaoquantidade")) {
			synchronized(estacao) {
				if (estacao.usuarioDefinido()) {
					Integer salaAtendimento = Integer.parseInt(msn.getString("sala"));
					String dataHoraAgendamento = msn.getString("datahora");
					Date dataAux = Funcoes.getData("dd/MM/yyyy HH:mm", dataHoraAgendamento);
					msn = new Mensagem("agendamento", "acaoquantidade");
					// The reply holds how many other stations currently hold the same room and
					// minute, as counted by ControleAgendamentos.
					msn.setString("quantidade", String.valueOf(controleAgendamento.getQuantidadeAgendamentos(salaAtendimento,dataAux,estacao.getEstacao())));
					estacao.escreverMensagem(msn);
				}
			}
		} else if (msn.mesmaAcao("acaobloqueia")) {
			synchronized(estacao) {
				if (estacao.usuarioDefinido()) {
					Integer salaAtendimento = Integer.parseInt(msn.getString("sala"));
					String dataHoraAgendamento = msn.getString("datahora");
					Date dataAux = Funcoes.getData("dd/MM/yyyy HH:mm", dataHoraAgendamento);
					controleAgendamento.bloqueiaAgendamento(salaAtendimento,dataAux,estacao.getEstacao());
				}
			}
		} else if (msn.mesmaAcao("acaolibera")) {
			synchronized(estacao) {
				if (estacao.usuarioDefinido()) {
					Integer salaAtendimento = Integer.parseInt(msn.getString("sala"));
					String dataHoraAgendamento = msn.getString("datahora");
					Date dataAux = Funcoes.getData("dd/MM/yyyy HH:mm", dataHoraAgendamento);
					controleAgendamento.liberaAgendamento(salaAtendimento,dataAux,estacao.getEstacao());
				}				
			}
		}
	}
	
	/**
	 * Replies with the server clock in one of three formats, so every station reads the same time
	 * source.
	 */
	private void tratarDataHoraServidor(SocketEstacao estacao, Mensagem msn) {
		if (msn.mesmaAcao("getData")) {
			synchronized(estacao) {
				msn = new Mensagem("dataHoraServidor","getData");
				msn.setString("valor", Funcoes.formataData("dd/MM/yyyy", new Date()));
				estacao.escreverMensagem(msn);
			}
		} else if (msn.mesmaAcao("getHora")) {
			synchronized(estacao) {
				msn = new Mensagem("dataHoraServidor","getHora");
				msn.setString("valor", Funcoes.formataData("HH:mm:ss", new Date()));
				estacao.escreverMensagem(msn);
			}
		} else if (msn.mesmaAcao("getDataHora")) {
			synchronized(estacao) {
				msn = new Mensagem("dataHoraServidor","getDataHora");
				msn.setString("valor", Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date()));
				estacao.escreverMensagem(msn);
			}
		}
	}
	
	//Tratamento mensagens do objeto chat
	private void tratarChat(SocketEstacao estacao, Mensagem msn) {
	}

	//Tratamento dos argumentos passados na linha de comando
	private static void tratarArgumentos(String[] args) throws Exception {
		String[] argumentos = args;
		//Argumentos recebidos em uma unica string sao separados pelos espacos.
		if((args != null && args.length == 1) && args[0].split(" ").length > 1){
			argumentos = args[0].split(" ");
		} 

		ArrayList<String> param =  new ArrayList<>();
		for (int pos=0;pos<argumentos.length;pos++) {
			//Controle para verificar se parâmetro vai ser passado mais de uma vez.
			if(param.contains(argumentos[pos])){
				System.out.println("O parametro "+argumentos[pos]+" deve ser especificado somente uma unica vez.");
				executar = false;
				return;
			}
			param.add(argumentos[pos]);
			if (argumentos[pos].equals("-v"))
				exibirMensagem = true;
			else if (argumentos[pos].equals("-h")) {
				System.out.println("Servidor de estações do sistema Evtevex.");
				System.out.println("Opcoes:");
				System.out.println("\t-h\n\t  Imprime ajuda para os comandos do servidor.\n");
				System.out.println("\t-v\n\t  Imprime as mensagens de evento do servidor.\n");
				System.out.println("\t-log\n\t  Grava as mensagens do servidor no arquivo \""+CAMINHO_LOG+ARQUIVO_LOG+"\".\n");
				System.out.println("\t-debug\n\t  Ativa ou desativa a opcao de DEBUG das mensagens recebidas e enviadas");
				System.out.println("\t  pelo servidor e as estacoes.\n");
				System.out.println("\t-ip numero_ip\n\t  Especifica o numero de IP do banco de dados do Evtevex");
				System.out.println("\t  em que o servidor sera conectado.\n");
				System.out.println("\t  Se essa opcao for omitida, o servidor ira utilizar o");
				System.out.println("\t  numero de IP 127.0.0.1 por default.\n");
				System.out.println("\t-porta numero\n\t  Especifica o numero da porta para conexoes de estacoes");
				System.out.println("\t  Se essa opcao for omitida, o servidor ira utilizar o");
				System.out.println("\t  numero "+PORTA_PADRAO+" por default.\n");
				System.out.println("\t-d tempo_segundos\n\t  Especifica o tempo em segundos que o servidor deve esperar");
				System.out.println("\t  antes de ser carregado.\n");
				System.out.println("\t  Esta opcao é útil para dar tempo para o servidor de banco");
				System.out.println("\t  de dados seja inicializado.\n");
				System.out.println("\t-atualizar\n\t  Solicita ao servidor para que recarregue os dados do banco e");
				System.out.println("\t  revalide todas as conexões.\n");
				System.out.println("\t-verao\n\t  Informa ao servidor que devera utilizar um TimeZone diferente para");
				System.out.println("\t  considerar o horario de verao.\n");
				System.out.println("\t-fechar [ codigo_estacao | todos ]");
				System.out.println("\t  Solicita ao servidor para que feche o sistema evtevex da estacao.");
				System.out.println("\t  Deve-se especificar um dos seguintes valores para este parametro:\n");
				System.out.println("\t    codigo_estacao");
				System.out.println("\t      Informando o código da estação que será fechada.\n");
				System.out.println("\t    todos");
				System.out.println("\t      Palavra chave que indica que todas as estações serão fechadas.\n");
				System.out.println("\t-status [ estacoes | usuarios | online | chat ]");
				System.out.println("\t  Exibe o status do servidor rodando no IP especificado. Se o parametro de IP for");
				System.out.println("\t  omitido, o servidor ira utilizar o numero de IP 127.0.0.1 por default.\n");
				System.out.println("\t  Ao especificar este parametro, o servidor nao sera executado. Apenas sera exibido o status");
				System.out.println("\t  do servidor do numero de IP especificado, de acordo com a opcao definida para");
				System.out.println("\t  para o parametro.\n");
				System.out.println("\t  Deve-se especificar um dos seguintes valores para este parametro:\n");
				System.out.println("\t    estacoes");
				System.out.println("\t      Exibe lista das estacoes conectadas e os respectivos usuarios logados.\n");
				System.out.println("\t    usuarios");
				System.out.println("\t      Exibe lista dos usuarios e as estacoes em que estao logados.\n");
				System.out.println("\t    online");
				System.out.println("\t      Exibe lista dos usuarios que estao online no servidor de chat.\n");
				System.out.println("\t    chat");
				System.out.println("\t      Exibe lista de identificadores de conversas e seus respectivos usuarios.\n");
				System.out.println("\t-monitorar -tempo_monitor [valor] | -limite_monitor [valor] | -emails_monitor [valor, valor, valor]");
				System.out.println("\t  Ativa o monitoramento de logs para web, integração off-line, e-mail, sms, hospitais");
				System.out.println("\t-atualizar_exame_pardini -hora_importar [valor] | -usuario_avisar [valor] | -filial [valor]");
				System.out.println("-atualizar_licenca");
				System.out.println("Solicita verificação de licença do cliente no sistema Zero, validando se o mesmo tem licenças para ser utilizadas e conceder acesso as estacoes. Deverá ser informado os 2 comandos:");
				System.out.println("- Código Thread: [Informar o código númerico] ");
				System.out.println("- Código Evtevex: [Informar o código númerico]");
				System.out.println("Com estes códigos será pesquisado no Zero a quantidade de licença disponível para o cliente e retornado se ainda há licença de estação para uso ou não.");
				executar = false;
				return;
			} else if (argumentos[pos].equals("-ip")) {
				// -ip, -porta and -d each consume the next token with pos++. They fail when they
				// are the last token or when the value does not validate.
				if (pos==argumentos.length-1) {
					System.out.println("O numero de IP nao foi especificado apos o parametro -ip.");
					executar = false;
					return;
				}
				pos++;
				if (!Funcoes.verificaIP(argumentos[pos])) {
					System.out.println("O parametro "+argumentos[pos]+" nao e um numero de IP valido.");
					executar = false;
					return;
				}
				numeroIP = argumentos[pos];
			} else if (argumentos[pos].equals("-porta")) {
				if (pos==argumentos.length-1) {
					System.out.println("O numero da porta nao foi especificado apos o parametro -porta.");
					executar = false;
					return;
				}
				pos++;
				if (!Funcoes.isNumeric(argumentos[pos])) {
					System.out.println("O parametro "+argumentos[pos]+" nao e um numero valido.");
					executar = false;
					return;
				}
				porta = Integer.parseInt(argumentos[pos]);
			} else if (argumentos[pos].equals("-d")) {
				if (pos==argumentos.length-1) {
					System.out.println("O tempo em segundos nao foi especificado apos o parametro -d.");
					executar = false;
					return;
				}
				pos++;
				if (!argumentos[pos].matches("\\d+")) {
					System.out.println("O parametro "+argumentos[pos]+" nao e um numero valido.");
					executar = false;
					return;
				}
				tempoEspera = Integer.parseInt(argumentos[pos]);
			} else if (argumentos[pos].equals("-log")) {
				// The file name depends on the port set so far: "-porta 5000 -log" writes
				// /var/log/ServidorEvtevex5000.log, while "-log -porta 5000" writes
				// /var/log/ServidorEvtevex.log. FileWriter truncates the file when it opens it.
				if (porta!=PORTA_PADRAO)
					log = new BufferedWriter(new FileWriter(CAMINHO_LOG+"ServidorEvtevex"+String.valueOf(porta)+".log"));
				else
					log = new BufferedWriter(new FileWriter(CAMINHO_LOG+ARQUIVO_LOG));					
			} else if (argumentos[pos].equals("-debug")) {
				// modoDebug starts true, so one -debug turns debug output off and a second turns
				// it back on. Turning it back on also opens the default log file if none is open.
				modoDebug = !modoDebug;
				if (modoDebug && log==null)
					log = new BufferedWriter(new FileWriter(CAMINHO_LOG+ARQUIVO_LOG));
			} else if (argumentos[pos].equals("-atualizar")) {
				// The client-mode flags -atualizar, -info, -fechar and -status clear executar, so
				// main runs the matching client routine instead of the server.
				atualizarServidor = true;
				executar = false;
			} else if (argumentos[pos].equals("-info")) {
				informacoes = true;
				executar = false;
			} else if (argumentos[pos].equals("-verao")) {
				horarioVerao = true;
				executar = true;
			} else if (argumentos[pos].equals("-fechar")) {
				if (pos==argumentos.length-1) {
					System.out.println("O código da estação ou a palavra chave [TODOS]valor não foi especificado apos o parametro -fechar.");
					executar = false;
					return;
				}
				fecharEstacao = true;
				pos++;
				codigoEstacao = argumentos[pos];
				executar = false;
			} else if (argumentos[pos].equals("-status")) {
				executar = false;
				// -status must be followed by estacoes, usuarios, online or chat. Otherwise the
				// offending value, or its absence, is reported together with the accepted list.
				if (pos==argumentos.length-1 || (!argumentos[pos+1].equals("estacoes") && !argumentos[pos+1].equals("usuarios") && !argumentos[pos+1].equals("online") && !argumentos[pos+1].equals("chat"))) {
					if (pos==argumentos.length-1)
						System.out.println("Nao foi especificada uma opcao valida para o parametro \"-status\".");
					else
						System.out.println("O valor "+ argumentos[++pos] +" nao e uma opcao valida para o parametro \"-status\".");
					System.out.println("Deve-se especificar uma das seguintes opcoes:");
					System.out.println("\t -status estacoes");
					System.out.println("\t -status usuarios");
					System.out.println("\t -status online");
					System.out.println("\t -status chat");
					return;
				}
				exibirStatus = true;
				pos++;
				if (argumentos[pos].equals("estacoes"))
					status = "estacoes";
				else if (argumentos[pos].equals("usuarios"))
					status = "usuarios";
				else if (argumentos[pos].equals("online"))
					status = "online";
				else 
					status = "chat";
			} else if (argumentos[pos].equals("-monitorar")) {
				// -monitorar only needs some following token. It sets iniciarMonitoramento, which
				// each later monitor option requires.
				if(!existeProximoArgumentoMonitor(argumentos,pos)){
					executar = false;
					mostraMensagemErro();
					return;
				}
				iniciarMonitoramento = true;
			} else if((argumentos[pos].equals("-tempo_monitor") || argumentos[pos].equals("-limite_monitor") || argumentos[pos].equals("-emails_monitor")) || pos == proximaPosicao){
				if(!iniciarMonitoramento){
					executar = false;
					mostraMensagemErro();
					return;
				}
				if(argumentos[pos].equals("-tempo_monitor")){
					if(!existeProximoArgumentoMonitor(argumentos,pos)){
						executar = false;
						iniciarMonitoramento = true;
						mostraMensagemErro();
						return;
					}else{						
						// The value must be numeric and above zero. Example: "-tempo_monitor 0" is
						// refused, while "-tempo_monitor 15" gives a 15-minute cycle. The value is
						// read at pos+1 without advancing pos.
						if(Funcoes.isNumeric(argumentos[pos+1]) && Integer.parseInt(argumentos[pos+1]) <= 0){
							iniciarMonitoramento = false;
							executar = false;
							System.out.println("O parametro "+argumentos[pos]+" deve ser maior que 0 (zero).\n");
							return;
						}
						if(Funcoes.isNumeric(argumentos[pos+1]) == false){
							iniciarMonitoramento = false;
							executar = false;
							System.out.println("O parametro "+argumentos[pos]+" deve conter somente números.\n");
							return;
						}
						tempo_monitor = Integer.parseInt(argumentos[pos+1]);
					}
				}
				if(argumentos[pos].equals("-limite_monitor")){
					if(!existeProximoArgumentoMonitor(argumentos,pos)){
						executar = false;
						iniciarMonitoramento = true;
						mostraMensagemErro();
						return;
					}else{						
						if(Funcoes.isNumeric(argumentos[pos+1]) && Integer.parseInt(argumentos[pos+1]) <= 0){
							iniciarMonitoramento = false;
							executar = false;
							System.out.println("O parametro "+argumentos[pos]+" deve ser maior que 0 (zero).\n");
							return;
						}
						if(Funcoes.isNumeric(argumentos[pos+1]) == false){
							iniciarMonitoramento = false;
							executar = false;
							System.out.println("O parametro "+argumentos[pos]+" deve conter somente números.\n");
							return;
						}
						limite_monitor = Integer.parseInt(argumentos[pos+1]);
					}
				}
				if(argumentos[pos].equals("-emails_monitor")){
					if(!existeProximoArgumentoMonitor(argumentos,pos)){
						executar = false;
						mostraMensagemErro();
						return;
					}else{
						if(Funcoes.textoVazio(argumentos[pos+1])){
							iniciarMonitoramento = false;
							executar = false;
							System.out.println("O parametro "+argumentos[pos]+" deve ser preenchido.\n");
							return;
						}
						// Splits the list on commas. Empty pieces are skipped, every other piece
						// must pass e-mail validation, and the whole list, empty pieces included,
						// becomes emails_monitor.
						List<String> listaEmails = StringUtil.explode(argumentos[pos+1],",");
						if(listaEmails != null){
							for (String email : listaEmails) {
								if(!Funcoes.textoVazio(email)){
									if(!Funcoes.validaEmail(email)){
										executar = false;
										iniciarMonitoramento = false;
										System.out.println("O e-mail "+email+" não é válido.\n");
										return;
									}
								}
							}
							emails_monitor = listaEmails;
						}
					}
				}
			} else if (argumentos[pos].equals("-validar_lote")) {
				// Reads the three values that follow -validar_lote, -usuario_validar_lote and
				// -filial_validar_lote, wherever those flags appear.
				Integer indiceHorarioValidaLote = ArraysUtil.indice(argumentos, "-validar_lote") + 1;
				Integer indiceUsuarioValidaLote = ArraysUtil.indice(argumentos, "-usuario_validar_lote") + 1;
				Integer indiceFilialValidarLote = ArraysUtil.indice(argumentos, "-filial_validar_lote") + 1;
				// Skips five tokens, matching the layout "-validar_lote 7 -usuario_validar_lote U
				// -filial_validar_lote 1"; the loop's own pos++ then moves past the last value.
				pos = pos + 5;
				horarioVerificaVencimento = argumentos[indiceHorarioValidaLote];
				usuarioVerificaVencimento = argumentos[indiceUsuarioValidaLote];
				filiaisVerificaVencimento = argumentos[indiceFilialValidarLote];
				// Starts the lot-expiry timer during parsing. Its first tick comes 60 s later,
				// after main has set Variaveis.caminhoBanco.
				tratarEnvioMensagens(filiaisVerificaVencimento);
				verificaMensagens = true;
			} else if (argumentos[pos].equals("-atualizar_exame_pardini")) {
				// The three flags may appear anywhere on the line. Each must exist and be followed
				// by a token, the hour must pass verificaHora, and the user and branch values must
				// be non-empty.
				int posTime = ArraysUtil.indice(argumentos,"-hora_importar");
				int posUser = ArraysUtil.indice(argumentos,"-usuario_avisar");
				int posFilial = ArraysUtil.indice(argumentos,"-filial");
				
				if(posTime == -1 || posUser == -1 || posFilial == -1){
					executar = false;
					mostraMensagemErroAtualizador();
					return;
				}
				if(argumentos.length < posTime + 2 || argumentos.length < posUser + 2 || argumentos.length < posFilial + 2){
					executar = false;
					mostraMensagemErroAtualizador();
					return;
				}
				if(posTime == -1 || !Funcoes.verificaHora(argumentos[posTime+1])){
					importadorPardini = false;
					executar = false;
					System.out.println("O parametro "+argumentos[posTime]+" informado não é valido.\n");
					return;
				}
				if(Funcoes.textoVazio(argumentos[posUser+1])){
					importadorPardini = false;
					executar = false;
					System.out.println("O parametro "+argumentos[posUser]+" não está correto.\n");
					return;
				}
				if(Funcoes.textoVazio(argumentos[posFilial+1])){
					importadorPardini = false;
					executar = false;
					System.out.println("O parametro "+argumentos[posFilial]+" não está correto.\n");
					return;
				}
				if(!existeUsuario(argumentos[posUser+1])){
					importadorPardini = false;
					executar = false;
					System.out.println("O usuário "+argumentos[posUser]+" inexistente no banco de dados.\n");
					return;
				}
				
				importadorPardini = true;
				
				// Hour and minute come from HH:mm, so 02:30 gives horaImportar 2 and
				// minutoImportar 30. The branch also becomes Variaveis.filialPadrao for later
				// database writes.
				String[] horario = argumentos[posTime+1].split(":");
				horaImportar = Integer.parseInt(horario[0]);
				minutoImportar = Integer.parseInt(horario[1]);
				usuarioAvisar = argumentos[posUser+1];
				codigoFilialHP = argumentos[posFilial+1];
				Variaveis.filialPadrao = codigoFilialHP;
				// Resumes scanning after the branch value, so tokens between
				// -atualizar_exame_pardini and that value are not parsed again. This relies on
				// -filial being the last flag of the group.
				pos = posFilial+1;
			} else if (argumentos[pos].equals("-atualizar_licenca")) {
				// Prompts for both codes on standard input. If either is blank an error is
				// printed; with both present the licence-update client mode is selected.
				System.out.println("Informe o Código Thread: ");
				codigoThread = sc.nextLine().trim();
				System.out.println("Informe o Código Evtevex: ");
				codigoEvtevex = sc.nextLine().trim();
				if(Funcoes.textoVazio(codigoThread) || Funcoes.textoVazio(codigoEvtevex)) {
					System.out.println("Código Thread e o Código Evtevex devem ser informados!");
					atualizarLicenca = false;
					executar = false;
				}else {
					atualizarLicenca = true;
					executar = false;
				}
			} else {
				System.out.println("O parametro "+argumentos[pos]+" nao e uma opcao valida.\n");
				System.out.println("Utilize -h para mensagens de ajuda.");
				executar = false;
				return;
			}
		}
		// If -hora_importar was visited but -usuario_avisar was not, the monitor usage is printed
		// and start-up is cancelled.
		if(param.contains("-hora_importar") && !param.contains("-usuario_avisar")){
			executar = false;
			mostraMensagemErro();
		}
	}

	/**
	 * Expects a JSON object whose resourse member carries status, mensagem, mensagem1 and
	 * mensagem2. Status 0 prints mensagem and returns false. Otherwise mensagem1 is written as the
	 * client code and mensagem2 as the station count. A blank reply or malformed JSON returns
	 * false.
	 */
	private static boolean trataRetornoConsultaAPI(String retorno) {
		if(!Funcoes.textoVazio(retorno)) {
			try {
				JSONObject obj = new JSONObject(retorno);
				int status = (Integer) obj.getJSONObject("resourse").get("status");
				if(status == 0) {
					String msg = (String) obj.getJSONObject("resourse").get("mensagem");
					System.out.println(msg);
					return false;
				}
				if(obj.getJSONObject("resourse") != null) {
					String codigoCliente, qtdeEstacoes;
					codigoCliente = (String) obj.getJSONObject("resourse").get("mensagem1");
					qtdeEstacoes = (String) obj.getJSONObject("resourse").get("mensagem2");
					atualizaDados(codigoCliente, qtdeEstacoes);
					return true;
				} else {
					System.out.println("Erro ao receber retorno da API.");
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Writes the licence into parametros in one update: the client code, its base64 copy (which
	 * validaCodigoClienteCriptografado compares back) and the station count. arquivaSQL follows
	 * success, anulaSQL follows an error, and the connection is shut down either way.
	 */
	private static void atualizaDados(String codigoCliente, String qtdeEstacoes) {
		StringBuilder buf = new StringBuilder();
		Variaveis.caminhoBanco = "jdbc:postgresql://" + numeroIP + "/evtevex";
		Statement st = Conexao.getStatementTratandoShutdown();
		buf.append("update parametros");
		buf.append(" set par_cliente = '").append(codigoCliente).append("'");
		buf.append(", par_copiarcliente = encode('").append(codigoCliente).append("',").append("'base64') ");
		buf.append(", par_estacoes = '").append(qtdeEstacoes).append("'");
		//Se atualizado sem erro realiza um commit.
		try {
			Conexao.execute(Variaveis.filialPadrao, st, buf.toString());
			Conexao.arquivaSQL();
		} catch (SQLException e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return;
		} finally {
			Conexao.fecharStatement(st);
			if (Conexao.getConnected()) {
				Conexao.shutdown();
			}
		}
	}
	
	private static boolean existeUsuario(String usuario) {
		return true;
	}
	
	/**
	 * Returns false when pos is the last index. Otherwise it records pos+1 in proximaPosicao, a
	 * side effect that marks that token as a value.
	 */
	private static boolean existeProximoArgumentoMonitor(String[] argumentos, int pos){
		if(pos == argumentos.length-1)
			return false;
		proximaPosicao = pos +1;
		return true;
	}
	
	private static void mostraMensagemErroAtualizador() {
		System.out.println("Todos os parâmetros são obrigatórios");
		System.out.println("Ex: -atualizar_exame_pardini -hora_importar valor -usuario_avisar valor");
		System.out.println("-atualizar_exame_pardini -Ativa a importação.");
		System.out.println("-hora_importar  -Hora em que será feito a importação.");
		System.out.println("-usuario_avisar -Usuário que será avisado em caso de erro na importação.");
		System.out.println("-filial -código da filial padrão do Evtevex.");
		
	}
	
	private static void mostraMensagemErro() {
		System.out.println("Todos os parâmetros são obrigatórios");
		System.out.println("Ex: -monitorar -tempo_monitor valor -limite_monitor valor -emails_monitor valor,valor");
		System.out.println("-monitorar      -Ativa o monitoramento.");
		System.out.println("-tempo_monitor  -Tempo em minutos.");
		System.out.println("-limite_monitor -Limite de dados.");
		System.out.println("-emails_monitor -E-mails separados por vírgulas (sem espaço).");
	}	

	/**
	 * Client mode -info sends servidor/informacoes to the server on numeroIP only to confirm that
	 * it answers. The printed client code, version and station count come from this process's own
	 * database read, not from the reply.
	 */
	private static void tratarInformacoes() throws Exception {
		SocketEstacao socket = new SocketEstacao(numeroIP, 5_000);
		Mensagem m = new Mensagem("servidor","informacoes");
		socket.escreverMensagem(m);
		
		m = socket.lerMensagem();
		
		if (m!=null && m.mesmoID("servidor")) {
			if (ParametrosGerais.carregaParametros()) {
				Estacoes est = Estacoes.decodificar(ParametrosGerais.getEstacoes());
				System.out.println("Codigo cliente: "+est.getCodigoCliente());
				System.out.println("Versao sistema: "+ConstantesGerais.NRVERSAO);
				System.out.println("Quantidade de estacoes: "+est.getQuantidadeEstacoes());
				if (Conexao.getConnected())
					Conexao.shutdown();
			} else
				System.out.println("Erro ao carregar os parametros gerais");
		}
	}
			
	/**
	 * Client mode -status asks the running server for one listing and prints it as fixed-width
	 * columns. Lists of unexpected length are skipped.
	 */
	private static void tratarStatus() throws Exception {
		SocketEstacao socket = new SocketEstacao(numeroIP, 5_000);
		Mensagem m = new Mensagem("servidor", status);
		socket.escreverMensagem(m);
		
		m = socket.lerMensagem();
		
		if (m!=null && m.mesmoID("servidor")) {
			if (m.mesmaAcao("estacoes")) {
				System.out.println("Estacoes conectadas ao servidor no IP "+numeroIP);
				System.out.print(StringUtil.formatarColuna("CODIGO", 15, 'c'));
				System.out.print(StringUtil.formatarColuna("USUARIO", 20, 'e'));
				System.out.print(StringUtil.formatarColuna("ENDERECO", 25, 'c'));
				System.out.print(StringUtil.formatarColuna("DESCRICAO", 25, 'e'));
				System.out.print(StringUtil.formatarColuna("EVTEVEX", 10, 'e'));
				System.out.println(StringUtil.formatarColuna("JAVA", 10, 'e'));
				for (String est : m.getItens()) {				
					List<String> list = m.getList(est);
					// Column order differs from list order: code, user (0), address (1),
					// description (4), Evtevex version (2), Java version (3).
					if (list.size()==5) {
						System.out.print(StringUtil.formatarColuna(est, 15, 'c'));
						System.out.print(StringUtil.formatarColuna(list.get(0), 20, 'e'));
						System.out.print(StringUtil.formatarColuna(list.get(1), 25, 'c'));
						System.out.print(StringUtil.formatarColuna(list.get(4), 25, 'e'));
						System.out.print(StringUtil.formatarColuna(list.get(2), 10, 'e'));
						System.out.println(StringUtil.formatarColuna(list.get(3), 10, 'e'));
					}
				}
				int qtde = m.getItens().size();
				System.out.println("Total de "+qtde+(qtde>1 ? " estacoes" : " estacao"));
			} else if (m.mesmaAcao("usuarios")) {
				System.out.println("Usuario logados no servidor no IP "+numeroIP);
				System.out.print("\t"+StringUtil.formatarColuna("USUARIO", 20, 'e'));
				System.out.println("ESTACOES");
				ListIterator<String> itr;
				for (String usu : m.getItens()) {
					System.out.print("\t"+StringUtil.formatarColuna(usu, 20, 'e'));
					// Prints a separator before every element except the first by testing
					// hasPrevious, so [A, B, C] prints "A, B, C".
					itr = m.getList(usu).listIterator();
					while (itr.hasNext()) {
						if (itr.hasPrevious())
							System.out.print(", ");
						System.out.print(itr.next());
					}
					System.out.println();
				}
			} else if (m.mesmaAcao("online")) {
				System.out.println("Usuarios online no servidor no IP "+numeroIP);
				System.out.print("\t"+StringUtil.formatarColuna("USUARIO", 20, 'e'));
				System.out.print(StringUtil.formatarColuna("ESTACAO", 15, 'c'));
				System.out.println(StringUtil.formatarColuna("ENDERECO", 25, 'c'));
				for (String usu : m.getItens()) {
					List<String> list = m.getList(usu);
					if (list.size()==2) {
						System.out.print("\t"+StringUtil.formatarColuna(usu, 20, 'e'));
						System.out.print(StringUtil.formatarColuna(list.get(0), 15, 'c'));
						System.out.println(StringUtil.formatarColuna(list.get(1), 25, 'c'));
					}
				}
			} else if (m.mesmaAcao("chat")) {
				System.out.println("Conversas de chat que estao sendo efetuadas no IP "+numeroIP);
				System.out.print("\t"+StringUtil.formatarColuna("IDENTIFICADOR", 13, 'c'));
				System.out.println("\tUSUARIOS");
				ListIterator<String> itr;
				for (String id : m.getItens()) {
					System.out.print("\t"+StringUtil.formatarColuna(id, 13, 'c'));
					itr = m.getList(id).listIterator();
					while (itr.hasNext()) {
						if (itr.hasPrevious())
							System.out.print(", ");
						System.out.print(itr.next());
					}
					System.out.println();
				}
			}
		}
	}
	
	private static void tratarFecharEstacao() {
		try {
			ArrayList<String> estacoesParaFechar = new ArrayList<String>();
			SocketEstacao socket = new SocketEstacao(numeroIP, 5_000);
			if (codigoEstacao.equalsIgnoreCase("todos")) {							
				Mensagem m = new Mensagem("servidor", "estacoes");
				socket.escreverMensagem(m);
				m = socket.lerMensagem();
				if (m!=null && m.mesmoID("servidor") && m.mesmaAcao("estacoes")) {
					for (String est : m.getItens()) {
						List<String> list = m.getList(est);
						if (list.size()>0)
							estacoesParaFechar.add(est);
					}
				}
			} else
				estacoesParaFechar.add(codigoEstacao);
			for (String estacao : estacoesParaFechar) {
				System.out.println("Finalizando estacao "+estacao);
				Mensagem m = new Mensagem("conexao", "fechar");
				m.setString("codigoestacao",estacao);
				m.setString("origem","administrador");
				socket.escreverMensagem(m);
				m = socket.lerMensagem();
				if (m!=null && m.mesmoID("conexao") && m.mesmaAcao("negado"))
					System.out.print(" - A estacao "+estacao+" nao esta conectada.\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			escreveLog(e.getMessage()+"(673)");
		}
	}
	
	//Inicia tratamento do monitoramento de logs 
	private static void tratarMonitor() {
		// Creates the monitor timer only once. The period is tempo_monitor minutes, so the default
		// 10 gives 600,000 ms, and the first check runs after one full period. A failed check
		// stops the timer for the rest of the run.
		if(Servidor.timerMonitor == null){
			Servidor.timerMonitor = new Timer((Servidor.tempo_monitor*60*1000), new ActionListener() {
				public void actionPerformed(ActionEvent e) { 
					boolean isOk = monitor();
					if(isOk == false)
						timerMonitor.stop();
				}
			});
			timerMonitor.start();	
		}
	}
	
	//Inicia tratamento da verificacao de validade dos lotes de material
	private static void tratarEnvioMensagens(String filial){
		// Once a day, on the first minute tick whose hour is at or past horarioVerificaVencimento,
		// runs verificarLotes for the branch. Only hours are compared: with hour 7, a tick at
		// 07:00 on day 12 runs the check and sets the marker to 12, and later ticks that day skip
		// it.
		if(Servidor.timerEnvio == null && !Funcoes.textoVazio(filial)){
			Servidor.timerEnvio = new Timer(60*1000, new ActionListener() {
				public void actionPerformed(ActionEvent e) { 
					int hoje = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
					Calendar hora = Calendar.getInstance();
					// horarioVerificaVencimento must be a bare integer hour, because
					// Integer.valueOf rejects text such as 07:00.
					hora.set(Calendar.getInstance().get(Calendar.YEAR),
							Calendar.getInstance().get(Calendar.MONTH), 
							Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
							Integer.valueOf(horarioVerificaVencimento), minutoImportar);
					Integer horaVerificar = hora.get(Calendar.HOUR_OF_DAY);
					Calendar horaAtual = Calendar.getInstance();
					horaAtual.setTime(new Date());
					Integer horaAgora = horaAtual.get(Calendar.HOUR_OF_DAY);
					if(diaUltimaExecucaoVerficacaoLote != hoje 
							&& horaVerificar <= horaAgora) {
						diaUltimaExecucaoVerficacaoLote = hoje;
						verificarLotes(filial);
					}
				}
			});
			timerEnvio.start();
		}
	}
	
	//Inicia tratamento da Importação dos Exames da Hermes Pardini
	private static void tratarImportadorPardini(String filial){
		// Daily import scheduler. It ticks every minute until the first import, then every ten
		// minutes because atualizadorPardini lengthens the delay. The first tick after
		// horaImportar:minutoImportar on a new day of month runs the import; with 02:30 it runs at
		// the first tick after 02:30.
		if(Servidor.timerImportador == null && !Funcoes.textoVazio(filial)){
			Servidor.timerImportador = new Timer(60*1000, new ActionListener() {
				public void actionPerformed(ActionEvent e) { 
					int hoje = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
					Calendar hora = Calendar.getInstance();
					hora.set(Calendar.getInstance().get(Calendar.YEAR),
							Calendar.getInstance().get(Calendar.MONTH), 
							Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
							horaImportar, minutoImportar);
					if(diaUltimaExecucaoHP != hoje 
							&& Calendar.getInstance().getTime().after(hora.getTime())) {
						diaUltimaExecucaoHP = hoje;
						boolean isOk = atualizadorPardini(filial);
						if(isOk == false) {
							// After a failed run, retries every five minutes on a separate timer.
							// The counter goes 0, 1, 2, 3 on failures, and the fourth failed retry
							// stops the timer, as does any success. At most four retries follow
							// the daily attempt.
							intervalo = new Timer(TEMPO_INTERVALO_IMPORTACAO_HP, new ActionListener() {
								int contaTentativas = 0;
								@Override
								public void actionPerformed(ActionEvent e) {
									boolean isOk = atualizadorPardini(filial);
									if(isOk == false && contaTentativas != 3) {
										contaTentativas++;
									}else {
										intervalo.stop();
										contaTentativas = 0;
									}
								}
							});
							intervalo.start();
						}
					}
				}
			});
			timerImportador.start();
		}
	}
	
	/**
	 * Método que auxilia a verificar no sistema quais são os lotes que ainda possuem quantidade 
	 * e estão para expirar.
	 */
	protected static boolean verificarLotes(String filial) {
		// Rows come one per lot and linked user, for materials of the branch with notice enabled.
		// A lot triggers a notice when today plus mat_diasavisolote reaches its expiry and
		// quantity minus consumed is positive. Example: with 10 notice days, expiry on the 8th and
		// today the 1st, the 11th is past the 8th, so a lot with 5 received and 2 consumed gets a
		// notice.
		Statement st = Conexao.getStatementTratandoShutdown();
		StringBuilder buf = new StringBuilder();
		buf.append("select distinct mll.fil_codigo, mll.mll_codigo, m.mat_codigo, m.mat_descricao, mll.mll_datalote, ");
		buf.append("mll.mll_validadelote, m.mat_diasavisolote, m.mat_avisarvalidadelote, mu.usr_codigo, mll.mll_lote, mll.mll_quantidade, ");
		buf.append("mll.mll_quantidadeconsumida ");
		buf.append(" from materiallote mll");
		buf.append(" inner join material m on (mll.fil_codigo = m.fil_codigo and mll.mat_codigo = m.mat_codigo) ");
		buf.append(" inner join materialusuario mu on (m.fil_codigo = mu.fil_codigo and m.mat_codigo = mu.mat_codigo)");
		buf.append(" where mll.fil_codigo = ").append(filial).append(" and m.mat_avisarvalidadelote");
		try {			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while(rs.next()) {
				if(rs.getBoolean("mat_avisarvalidadelote")){
					Integer diasAviso = rs.getInt("mat_diasavisolote");
					rs.getDate("mll_datalote");
					Calendar c2 = Calendar.getInstance();
					c2.setTime(rs.getDate("mll_validadelote"));
					Date dataVencimento = c2.getTime();
					Calendar c = Calendar.getInstance();
					c.setTime(new Date());
					c.add(Calendar.DATE, diasAviso);
					Date dataAtualizado = c.getTime();
					double quantidade = Double.valueOf(rs.getString("mll_quantidade")) - Double.valueOf(rs.getString("mll_quantidadeconsumida"));
					if((dataAtualizado.compareTo(dataVencimento) >= 0) && (quantidade > 0)) {
						StringBuilder bu = 	new StringBuilder();
						bu.append("Verifique o lote ");
						bu.append(rs.getString("mll_lote"));
						bu.append(" do material ");
						bu.append(rs.getString("mat_descricao"));
						bu.append(" com data de validade ");
						bu.append(Funcoes.formataData("dd/MM/yyyy", rs.getDate("mll_validadelote")));
						// Sends an internal message from usuarioVerificaVencimento to the linked
						// user, then logs both the run and the lot. A failure in the log inserts
						// is printed and the loop continues.
						NovaMensagem.enviarMensagem(false,Conexao.getStatementTratandoShutdown(), rs.getString("fil_codigo"), 
								usuarioVerificaVencimento, rs.getString("usr_codigo"), "Validade de lote", 
								StringUtil.textoDB(bu.toString()), false, "E");
						try{
							Statement st2 = Conexao.getStatementTratandoShutdown();
							inserirLog(st2, rs.getString("fil_codigo"));
							inserirLogValidaLoteMaterial(st2,rs.getString("fil_codigo"), rs.getString("mll_codigo"), rs.getString("usr_codigo"));
						} catch (Exception e){
							System.out.println(e.getMessage());
						}
					}
				}
			}
			// Commits all messages and log rows once, after the loop. Any exception before it
			// prints its message and skips the commit; the method returns true in every case.
			Conexao.arquivaSQL();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return true;
	}
	
	/**
	 * Records which lot was reported to which user. Branch and lot codes are written unquoted, so
	 * they must be numeric text.
	 */
	private static void inserirLogValidaLoteMaterial(Statement st,String codigoFilial, String loteMaterial, String codigoUsuario)
			throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("insert into logvalidalotematerial(fil_codigo, mll_codigo, usr_codigo) values (");
		buf.append(codigoFilial).append(",");
		buf.append(loteMaterial).append(",");
		buf.append(StringUtil.textoDBEscape(codigoUsuario)).append(")");
		Conexao.executeUpdate(codigoFilial, st, buf.toString());
	}

	/**
	 * Stores the current time as formatted text together with the branch code.
	 */
	private static void inserirLog(Statement st, String codigoFilial)
			throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("insert into logvalidalote(lvl_datahora, fil_codigo) values (");
		buf.append("'").append(Funcoes.formataData("yyyy/MM/dd hh:mm:sss", new Date())).append("',");
		buf.append(codigoFilial).append(")");
		Conexao.executeUpdate(codigoFilial, st, buf.toString());
	}
	
	/**
	 * Método que auxilia na importação do XML dos exames da Hermes Pardini.
	 */
	protected static boolean atualizadorPardini(String filialMatriz) {
		// Makes the scheduler's next ticks ten minutes apart. The method reads the branch's
		// HPardini labs, keeps those whose configuration has a protocol code and a web password,
		// and imports the downloaded table for each one with automatic update on. An import
		// exception notifies usuarioAvisar and returns false at once, leaving later labs to the
		// retry. A failed download only notifies and continues, so it does not make the result
		// false.
		timerImportador.setDelay(TEMPO_IMPORTACAO_EXAME_HP);
		Statement st = Conexao.getStatementTratandoShutdown();
		// Holds one lab's code, login, password, raw configuration and automatic-update flag,
		// copied out of the result set so the set can be closed before the downloads start.
		class LabExterno {
			Integer codigo;
			String usuario, senha, configuracao;
			boolean isAtualizarAutomatico;
			public LabExterno(Integer codigo, String usuario, String senha, String configuracao, boolean isAtualizar){
				this.codigo = codigo;
				this.usuario = usuario;
				this.senha = senha;
				this.configuracao = configuracao;
				this.isAtualizarAutomatico = isAtualizar;
			}
		}
		ArrayList<LabExterno> listaLaboratorios = new ArrayList<LabExterno>();
		StringBuilder buf = new StringBuilder();
		
		buf.append("select lae_codigo, lae_configuracao from labexterno where fil_codigo = ").append(filialMatriz).append(" and ");
		buf.append(" lae_protocolo = '").append(Protocolo.HPardini.toString()).append("' ");
		
		try {			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while(rs.next()) {
				String configuracao = rs.getString("lae_configuracao");
				String usuario = StringUtil.getValor(configuracao, "codigoProtocolo");
				String senha = StringUtil.getValor(configuracao, "senhaWeb"); 
				String atualizaAutomatico = StringUtil.getValor(configuracao, "atualizacaoAutomaticaListaExames");
				// A missing atualizacaoAutomaticaListaExames key means no automatic update.
				Boolean isAtualizacaAutomatico = !Funcoes.textoVazio(atualizaAutomatico) ? Boolean.parseBoolean(atualizaAutomatico) : false;
				if(!Funcoes.textoVazio(configuracao) && !Funcoes.textoVazio(usuario) && !Funcoes.textoVazio(senha)){
					LabExterno lab = new LabExterno(rs.getInt("lae_codigo"), usuario, senha,configuracao, isAtualizacaAutomatico);
					listaLaboratorios.add(lab);
				}
			}
			rs.close();
		} catch (SQLException ex1) {
			Conexao.fecharStatement(st);
			escreveLog(ex1.getMessage() + "\n" + ex1.getStackTrace());
			return false;
		}
		for (LabExterno lab : listaLaboratorios) {
			if (lab.isAtualizarAutomatico) {
				ImportacaoHPardini importador = new ImportacaoHPardini(lab.codigo, lab.configuracao);
				
				Autenticador aut = new Autenticador(lab.usuario,lab.senha);
				File xml = baixaArquivo(aut);
				if(xml != null){
					try {
						String xmlTabela = lerArquivoTexto(new FileInputStream(xml));
						// Only a successful import records the import date and a log row, with
						// tabs removed from the import report, and then commits.
						if(importador.importaArquivo(xmlTabela, null, String.valueOf(filialMatriz))) {
							LabExternoService labExternoService = new LabExternoService();
							labExternoService.atualizaDataUltimaImportacaoExamesAutomatico(String.valueOf(filialMatriz), lab.codigo);
							LogImportacaoLabExternoBean importacaoLabExternoBean = new LogImportacaoLabExternoBean();
							importacaoLabExternoBean.setFil_codigo(Integer.parseInt(filialMatriz));
							importacaoLabExternoBean.setLae_codigo(lab.codigo);
							// Formatting and then parsing with dd/MM/yyyy HH:mm:ss drops the
							// milliseconds, so the stored time is in whole seconds.
							Date dataHora = Funcoes.getDataSemErrorLogger("dd/MM/yyyy HH:mm:ss", Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date()));
							importacaoLabExternoBean.setLil_datahora(dataHora);
							importacaoLabExternoBean.setLil_log(importador.getRetornoExportacao().replaceAll("\\t", ""));
							LogImportacaoLabExternoService logImportacao = new LogImportacaoLabExternoService();
							logImportacao.insert(importacaoLabExternoBean, null,String.valueOf(filialMatriz), null);
							Conexao.arquivaSQL();
						}
					}catch (FileNotFoundException e) {
						try {
							NovaMensagem.enviarMensagem(st,usuarioAvisar,usuarioAvisar,"Não foi possivel importar exames H. Pardini",
									e.getMessage(), false);
							Conexao.arquivaSQL();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return false;
					} catch (java.lang.InterruptedException e) {
						try {
							NovaMensagem.enviarMensagem(st,usuarioAvisar,usuarioAvisar,"Não foi possivel importar exames H. Pardini",
									e.getMessage(), false);
							Conexao.arquivaSQL();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return false;
					} catch (Exception e) {
						mensagem(e.getMessage());
						try {
							NovaMensagem.enviarMensagem(st,usuarioAvisar,usuarioAvisar,"Não foi possivel importar exames H. Pardini",
									e.getMessage(), false);
							Conexao.arquivaSQL();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return false;
					}
				}else {
					Statement st2;
					try {
						st2 = Conexao.getStatementTratandoShutdown();
						NovaMensagem.enviarMensagem(st2,usuarioAvisar,usuarioAvisar,"Não foi possivel importar exames H. Pardini","O download do arquivo não foi realizado.", false);
						Conexao.arquivaSQL();
						st2.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} //if xml != null
		  } 
		}
		Conexao.fecharStatement(st);
		return true;
	}
	
	/**
	 * Decodes ISO-8859-1 one 1024-byte chunk at a time. That charset maps each byte to one
	 * character, so a chunk boundary never splits a character. On a read error the warning user is
	 * notified and "" is returned; the stream is closed in every case.
	 */
	private static String lerArquivoTexto(InputStream input) {
		try {
			StringBuilder str = new StringBuilder();
			byte[] buffer = new byte[1024];
			int size = input.read(buffer);
			while (size>-1) {
				str.append(new String(buffer,0,size,"ISO-8859-1"));
				size = input.read(buffer);
			}
			return str.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Statement st2 = Conexao.getStatementTratandoShutdown();
			try {
				NovaMensagem.enviarMensagem(st2, usuarioAvisar, usuarioAvisar, "Não foi possivel importar exames H. Pardini", "Leitura do arquivo não realizada.", false);
				Conexao.arquivaSQL();
				st2.close();
			} catch (Exception e1) {  }
			return "";
		} finally {
			try {
				input.close();
			} catch (IOException e) { }
		}
	}
	
	private static File baixaArquivo(Autenticador aut) {
		// Installs the lab's credentials as the JVM-wide default Authenticator, which
		// URLConnection consults when the server asks for authentication. Each call replaces the
		// previous lab's credentials.
		Authenticator.setDefault (aut);
		URL url = null;
		URLConnection con = null;
		try {
			// o endereço da tabela do parceiro pode vir da propriedade tabelaExamesPardini da JVM (-D)
			url = new URL (System.getProperty("tabelaExamesPardini", ImportacaoHPardini.LINK_SITE_ARQUIVO_HERMES_PARDINI));
			con = url.openConnection ();
			con.connect();
		    con.getInputStream().available();
		    FileOutputStream newFile = null;
		    File arquivo = null;
		    try {
			    arquivo = File.createTempFile("tabelaPardini", ".xml");
			    newFile = new FileOutputStream(arquivo);
			    int c = 0;
			    // Copies the response one byte at a time into a new temporary file named
			    // tabelaPardini*.xml.
			    while ((c = con.getInputStream().read()) != -1) {
			      newFile.write(c);
			    }
			    newFile.close();
		    } catch (FileNotFoundException e) {
		    	escreveLog("Não foi possível localizar o arquivo para leitura."+e.getMessage());
		    	return null;
			} catch (IOException e) {
				escreveLog("Não foi possível gravar o arquivo."+e.getMessage());
				// A write failure deletes the temporary file only when nothing was written to it.
				if (arquivo != null && arquivo.exists() && arquivo.length()==0)
					arquivo.delete();
				return null;
			}
		    // An empty download is treated as no file, so the caller reports that the download was
		    // not done.
		    if (arquivo!=null && arquivo.exists() && arquivo.length()>0)
		    	return arquivo;
		    else
		    	return null;
		} catch (IOException e1) {
			escreveLog("Não foi possível fazer o download do arquivo."+e1.getMessage());
			return null;
		}
	}
	
	//Monitora todos os logs (web, e-mail, sms...) e envia e-mail
	private static boolean monitor(){
		// Counts rows waiting in five export logs and mails emails_monitor for each count at or
		// above limite_monitor. The e-mail, web, hospital and SMS counts are global and reported
		// under the lowest branch code; offline counts are per branch. Returns false on any
		// database error. With no branch rows, get(0) throws, so the catch returns false and the
		// timer stops.
		Statement st = Conexao.getStatementTratandoShutdown();
		ArrayList<Integer> listaFiliais = new ArrayList<Integer>();
		StringBuilder buf = new StringBuilder();
		//INICIO SELECT filiais
		buf.append("select fil_codigo from filiais_postocoleta ");
		try {			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while(rs.next()) {
				listaFiliais.add(rs.getInt("fil_codigo"));
			}
			Collections.sort(listaFiliais);
			rs.close();
		} catch (SQLException ex1) {
			Conexao.fecharStatement(st);
			escreveLog(ex1.getMessage() + "\n" + ex1.getStackTrace());
			return false;
		}
		//FIM SELECT filiais
		//INICIO monitorar
		try{
			int qtde = getQuantidadeLogEmail(st);
			if(qtde >= Servidor.limite_monitor){
				enviaEmailMonitor(st,"EMAIL",qtde,listaFiliais.get(0));
			}
			qtde = getQuantidadeLogWeb(st);
			if(qtde >= Servidor.limite_monitor){
				enviaEmailMonitor(st,"WEB",qtde,listaFiliais.get(0));
			}
			qtde = getQuantidadeLogHospitais(st);
			if(qtde >= Servidor.limite_monitor){
				enviaEmailMonitor(st,"HOSPITAL",qtde,listaFiliais.get(0));
			}
			qtde = getQuantidadeLogSms(st);
			if(qtde >= Servidor.limite_monitor){
				enviaEmailMonitor(st,"SMS",qtde,listaFiliais.get(0));
			}
			
			for (Integer codigoFilial : listaFiliais) {
				qtde = getQuantidadeLogIntegracaoOffline(st,codigoFilial);
				if(qtde >= Servidor.limite_monitor){
					enviaEmailMonitor(st,"INTEGRACAO OFFLINE",qtde,codigoFilial);
				}
			}
		}catch(Exception e){
			Conexao.fecharStatement(st);
			escreveLog(e.getMessage() + "\n" + e.getStackTrace());
			return false;
		}finally{
			// The connection is shut down after every cycle, including successful ones.
			if (Conexao.getConnected())	{
				Conexao.fecharStatement(st);
				Conexao.shutdown();
			}
		}
		//FIM monitorar
		return true;
	}
	
	//contando logs de integração off-line que ainda não foram exportados
	private static int getQuantidadeLogIntegracaoOffline(Statement st, Integer filial) throws SQLException{
		// Counts offline-integration rows of one branch whose off_exportado is false.
		StringBuilder buf = new StringBuilder();
		buf.append("select count(*) as qtde from logoffline ");
		buf.append(" where fil_codigo = ").append(filial);
		buf.append("\t and not off_exportado");
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		if(rs.next()){
			return rs.getInt("qtde");
		}
		return 0;
	}
	
	//contando logs de 'sms' que ainda não foram exportados
	private static int getQuantidadeLogSms(Statement st) throws SQLException{
		StringBuilder buf = new StringBuilder();
		buf.append("select count(*) as qtde from logsms ");
		// Counts SMS rows whose situation is E or F, or that have no send date.
		buf.append(" where sms_situacao in ('").append("E").append("', '").append("F").append("') ");
		buf.append("    or sms_dataenvio is null");
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		if(rs.next()){
			return rs.getInt("qtde");
		}
		return 0;
	}
	
	//contando logs de 'web' que ainda não foram exportados
	private static int getQuantidadeLogWeb(Statement st) throws SQLException{
		StringBuilder buf = new StringBuilder();
		buf.append("select count(*) as qtde from exportaweb ");
		buf.append(" where not ewe_exportado ");
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		if(rs.next()){
			return rs.getInt("qtde");
		}
		return 0;
	}
	
	//contando logs de 'email' que ainda não foram exportados
	private static int getQuantidadeLogEmail(Statement st) throws SQLException{
		// Counts e-mail rows whose situation is E or F.
		StringBuilder buf = new StringBuilder();
		buf.append("select count(*) as qtde from logemail ");
		buf.append(" where  ema_situacao in ('").append("E").append("', '").append("F").append("') ");
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		if(rs.next()){
			return rs.getInt("qtde");
		}
		return 0;
	}
	
	//contando logs de 'integração com hospitais' que ainda não foram exportados
	private static int getQuantidadeLogHospitais(Statement st) throws SQLException{
		StringBuilder buf = new StringBuilder();
		buf.append("select count(*) as qtde from exportaintegracaohospital ");
		buf.append(" where not eih_exportado ");
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		if(rs.next()){
			return rs.getInt("qtde");
		}
		return 0;
	}
	
	/**
	 * Builds one text with the export name, a "code - company - city" line for the branch, the
	 * time, the limit and the count. The city is dropped when blank, and the whole line reads null
	 * if the branch is not found. The text is sent to each non-blank address with a one-second
	 * pause between sends.
	 */
	public static void enviaEmailMonitor(Statement st,String exportacao,int quantidadeLogs, Integer codigoFilial) throws SQLException{
		String razao = null;
		StringBuilder buf = new StringBuilder();
		buf.append("select fil.fil_razaosocial, cid.cid_nome ");
		buf.append("from filiais_postocoleta fil ");
		buf.append("left join cidades cid on fil.fil_codigo = cid.fil_codigo ");
		buf.append("\t\t\tand fil.cid_codigo = cid.cid_codigo ");
		buf.append("where fil.fil_codigo = ").append(codigoFilial);
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		if(rs.next()){
			razao = codigoFilial + " - " + rs.getString("fil_razaosocial")+
					(!Funcoes.textoVazio(rs.getString("cid_nome")) ? " - "+rs.getString("cid_nome") : "");
		}
		rs.close();
		buf.delete(0, buf.length());
		buf.append("Verifique a exportação: "+exportacao);
		buf.append("\n").append(razao);
		buf.append("\nData: ");
		buf.append(Funcoes.formataData("dd/MM/yyyy HH:mm", new Date()));
		buf.append("\nQuantidade de logs não enviados ultrapassa o limite: ").append(limite_monitor);
		buf.append("\nQuantidade de logs para enviar: ").append(quantidadeLogs);
		for (String email : Servidor.emails_monitor) {
			if(!Funcoes.textoVazio(email)){
				ErrorLogger.enviarEmail(email, buf.toString(), "VERIFIQUE A EXPORTACAO EVTEVEX (" + exportacao + ")", false);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//Inicia execução do servidor
	public static void main(String[] args) {
	    try {
			// Parsing runs first because it fills every static field that main reads.
			tratarArgumentos(args);
			Variaveis.caminhoBanco = "jdbc:postgresql://" + numeroIP + "/evtevex";
			
			if (executar) {				
				if (horarioVerao)
					Funcoes.configurarHorarioVerao(true);
			    
			    int limite = 0;
			    
			    // Waits for the -d delay before the first database access; -d 30 sleeps 30,000 ms.
			    Thread.sleep(tempoEspera*1000);
				
				if (!ParametrosGerais.carregaParametros()) {
					mensagem("Nao foi possivel carregar parametros gerais.");
					mensagem(Conexao.getUltimoErro());
				} else {
					// Start-up needs a decodable station key, matching client codes and a
					// consistent base64 copy. Only the last failure ends the process; the first
					// two only log and fall through to the shutdown below.
					Estacoes est = Estacoes.decodificar(ParametrosGerais.getEstacoes());
					if (est == null)
						mensagem("Erro ao decodificar chave do numero de estacoes.");
					else if (est.getCodigoCliente() != ParametrosGerais.getCodigoCliente())
						mensagem("O numero de cliente da chave e do banco de dados nao conferem.");
					else if (!validaCodigoClienteCriptografado()) {
						System.out.println("O numero de cliente da chave e do banco de dados nao conferem.");
 						System.exit(0);
					}else {						
						limite = est.getQuantidadeEstacoes();
						// The constructor returns after starting the accept thread. The monitoring
						// and import timers start afterwards, and only if their options were
						// given.
						new Servidor(limite);
						if (iniciarMonitoramento) {
							tratarMonitor();
						}
						if(importadorPardini) {
							tratarImportadorPardini(codigoFilialHP);
						}
						// Outside Linux the main thread sleeps in 100 ms steps until interrupted.
						// On Linux main returns, and the non-daemon accept thread keeps the JVM
						// alive.
						if (!Funcoes.isLinux()) {
							while(!Thread.interrupted())
								Thread.sleep(100);
						}
					}
					
					if (Conexao.getConnected())
						Conexao.shutdown();
				}
			} else if (atualizarServidor) {
				// Client mode -atualizar: one servidor/atualizar message makes the running server
				// reload its parameters and drop all stations. No reply is read.
				SocketEstacao se = new SocketEstacao(numeroIP, 5_000);
				se.escreverMensagem(new Mensagem("servidor", "atualizar"));
				System.exit(0);
			} else if (exibirStatus) {
				tratarStatus();
				System.exit(0);
			} else if (informacoes) {
				tratarInformacoes();
				System.exit(0);
			} else if (fecharEstacao) {
				tratarFecharEstacao();
 				System.exit(0);
			} else if (atualizarLicenca){
				System.out.println("...\nBuscando quantidade de licenças disponíveis para o cliente informado.");
				// Client mode -atualizar_licenca queries the licence service with the two codes
				// and writes the result to parametros. On success it tells the running server to
				// reload, so the new station count takes effect.
				ConsultaLicencaAPI api = new ConsultaLicencaAPI();
				String retorno = api.montaObjetoConsulta(codigoThread, codigoEvtevex);
				if(trataRetornoConsultaAPI(retorno)) {
					atualizarServidor();
					System.out.println("Licença atualizada com Sucesso!");
					System.exit(0);
				} else {
					System.exit(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			escreveLog(e.getMessage()+"(733)");
		}
	}
	
	/**
	 * Connection or I/O failures print the trace and end the process.
	 */
	private static void atualizarServidor() {
		try {
			SocketEstacao estacao = new SocketEstacao(numeroIP,5_000);
			//atualiza licença do cliente no servidor.
			estacao.escreverMensagem(new Mensagem("servidor", "atualizar"));
		} catch (UnknownHostException e) {
			e.printStackTrace();
			System.exit(0);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(0);
		}
	}
	
	/**
	 * Once a blocked state has been stored as a null par_dataatualizacao, the first query finds a
	 * row and returns false without any network call. Otherwise the licence service is queried
	 * with the encrypted client code and version. A reply with </rect> past its first character
	 * stores null and returns false; any other reply stores today's date and returns true. Any
	 * exception, including a network error, returns true.
	 */
	private boolean validarUso() {
		boolean retorno = true;
		Variaveis.caminhoBanco = "jdbc:postgresql://" + numeroIP + "/evtevex";
		Statement st = Conexao.getStatementTratandoShutdown();
		try {
			StringBuilder buf = new StringBuilder("select par_dataatualizacao from parametros where par_dataatualizacao is null");
			ResultSet rs = Conexao.executeQuery(st, buf);;
			retorno = !rs.next();
			if (retorno) {
				URL url = new URL("https://licencas.example/api.php?action=validaEvtevex&ect_id=1&hash="
												+StringUtil.encriptar(ParametrosGerais.getCodigoCliente())+
							      "&v="+ConstantesGerais.NRVERSAO);
				  
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String xml = "";
				
				// Reads only while data is already buffered, and joins the lines without
				// separators.
				while(rd.ready()) {
					xml += rd.readLine();
				}
				
				if(xml != null && xml.trim().length() > 0 && xml.indexOf("</rect>") > 0) {
					retorno = false;
					gravarParametros(st, null);
				} else {
					gravarParametros(st, new Date());
					retorno = true;
				}
			}
		} catch (Exception e) {
			retorno = true;
		} finally {
			if (Conexao.getConnected())
				Conexao.shutdown();
		}
		return retorno;
	}
	
	/**
	 * Writes par_dataatualizacao as MM/dd/yyyy text or as NULL, then commits. On a SQL error it
	 * rolls back and prints a notice.
	 */
	private void gravarParametros(Statement st, Date data) {
		try {
			String sql = "update parametros set par_dataatualizacao = ";
			if(data == null)
				sql +="null";
			else
				sql += StringUtil.textoDBEscape(Funcoes.formataData("MM/dd/yyyy",data));
			Conexao.executeUpdate(Variaveis.filialPadrao, st, sql);
			Conexao.arquivaSQL();
		} catch (SQLException sqlex) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException sqlex1) { /* Não gravou os dados de acesso. */ }
			System.out.println("Falha ao validar atualizacao");
		}
	}

	/**
	 * In-memory register of appointment slots being worked on: room code to slots with an exact
	 * date-time, and each slot to the station names holding it. Every method is synchronized on
	 * this object. Rooms and slots stay in their lists once created, even when empty.
	 */
	class ControleAgendamentos {		
		ArrayList<SalaAtendimento> salasAtendimento = new ArrayList<SalaAtendimento>();
		
		ControleAgendamentos() {
			
		}		
		
		/**
		 * Finds or creates the room and the slot, then adds the station unless a case-insensitive
		 * match is already there, so blocking twice leaves one entry.
		 */
		public synchronized void bloqueiaAgendamento(Integer codigoSalaAtendimento, Date dataHoraAgendamento, String estacao) {					
			boolean adicionado = false;
			SalaAtendimento salaAux = null;
			for (SalaAtendimento sala : salasAtendimento) {
				if (sala.codigoSalaAtendimento.intValue()==codigoSalaAtendimento.intValue()) {
					salaAux = sala;
					break;
				}
			}				
			if (salaAux==null) {
				salaAux = new SalaAtendimento(codigoSalaAtendimento);
				salasAtendimento.add(salaAux);
				adicionado=true;
			}
			
			Agendamento agendamentoAux = null;
			for (Agendamento agendamento : salaAux.getAgendamentos()) {
				if (agendamento.dataHoraAgendamento.compareTo(dataHoraAgendamento)==0) {
					agendamentoAux = agendamento;
					break;
				}
			}
			
			if (agendamentoAux==null) {
				agendamentoAux = new Agendamento(dataHoraAgendamento);
				salaAux.adicionaAgendamento(agendamentoAux);
				adicionado=true;
			}
			
			String estacaoAux = null;
			for (String estacaoIt : agendamentoAux.getEstacoes()) {
				if (estacaoIt.equalsIgnoreCase(estacao)) {
					estacaoAux = estacaoIt;
					break;
				}
			}
			
			if (estacaoAux==null)				
				agendamentoAux.adicionaEstacao(estacao);
		}
				
		/**
		 * Removes one case-insensitive match of the station from the slot; unknown rooms or slots
		 * are ignored.
		 */
		public synchronized void liberaAgendamento(Integer codigoSalaAtendimento, Date dataHoraAgendamento, String estacao) {				
			SalaAtendimento salaAux = null;
			for (SalaAtendimento sala : salasAtendimento) {
				if (sala.codigoSalaAtendimento.intValue()==codigoSalaAtendimento.intValue()) {
					salaAux = sala;
					break;
				}
			}				
			if (salaAux==null) {
				return;
			}
			
			Agendamento agendamentoAux = null;
			for (Agendamento agendamento : salaAux.getAgendamentos()) {
				if (agendamento.dataHoraAgendamento.compareTo(dataHoraAgendamento)==0) {
					agendamentoAux = agendamento;
					break;
				}
			}
			
			if (agendamentoAux==null)
				return;
			
			agendamentoAux.removeEstacao(estacao);
		}	
		
		/**
		 * Called when a station disconnects, so its holds stop counting against other stations.
		 */
		public synchronized void liberarTudoEstacao(String estacao) {
			for (SalaAtendimento sala : salasAtendimento) {
				for (Agendamento agendamento : sala.getAgendamentos())
					agendamento.removeEstacao(estacao);
			}
		}
		
		/**
		 * Returns how many stations other than the caller hold the slot. Example: with holders
		 * REC1 and REC2 and caller rec1 the result is 1. An unknown room or slot gives 0.
		 */
		public synchronized int getQuantidadeAgendamentos(Integer codigoSalaAtendimento, Date dataHoraAgendamento, String estacao) {		
			SalaAtendimento salaAux = null;
			for (SalaAtendimento sala : salasAtendimento) {
				if (sala.codigoSalaAtendimento.intValue()==codigoSalaAtendimento.intValue()) {
					salaAux = sala;
					break;
				}
			}				
			if (salaAux==null)
				return 0;
			
			for (Agendamento agendamento : salaAux.getAgendamentos()) {
				if (agendamento.dataHoraAgendamento.compareTo(dataHoraAgendamento)==0)
					return agendamento.getQuantidadeAgendamentos(estacao);
			}
			
			return 0;
		}
	}
	
	class SalaAtendimento {
		private Integer codigoSalaAtendimento = null;
		private ArrayList<Agendamento> agendamentos = new ArrayList<Agendamento>();
		
		public SalaAtendimento(Integer codigoSalaAtendimento) {		
			this.codigoSalaAtendimento = codigoSalaAtendimento;
		}
		
		public ArrayList<Agendamento> getAgendamentos() {						
			return agendamentos;
		}
		
		public void adicionaAgendamento(Agendamento agendamento) {
			agendamentos.add(agendamento);
		}
	}	
	
	/**
	 * One slot. estacoes lists its holders, with at most one entry per station when filled through
	 * bloqueiaAgendamento.
	 */
	class Agendamento {
		private Date dataHoraAgendamento = null;
		private ArrayList<String> estacoes = new ArrayList<String>();
		
		public Agendamento(Date dataHoraAgendamento) {		
			this.dataHoraAgendamento = dataHoraAgendamento;
		}
		
		public ArrayList<String> getEstacoes() {						
			return estacoes;
		}
		
		public void adicionaEstacao(String estacao) {
			estacoes.add(estacao);
		}
		
		/**
		 * The break right after remove ends the for-each before its iterator is used again, which
		 * would otherwise throw ConcurrentModificationException.
		 */
		public void removeEstacao(String estacao) {
			for (String estacaoIt : estacoes) {
				if (estacaoIt.equalsIgnoreCase(estacao)) {
					estacoes.remove(estacaoIt);
					break;
				}
			}
		}
		
		public int getQuantidadeAgendamentos(String estacao) {
			int qtde = 0;			
			for (String aux : estacoes)
				if (!aux.equalsIgnoreCase(estacao))
					qtde++;
			return qtde;						
		}
	}
	
	/**
	 * Deletes every row of usuarioconectado and commits, rolling back silently on error. It is
	 * called once, when the accept loop starts.
	 */
	private void removeTodosOIDs() {
		String comando = " delete from usuarioconectado ";		
		Statement st = Conexao.getStatementTratandoShutdown();
		try {
			Conexao.executeUpdate(Variaveis.filialPadrao,st,comando);
			Conexao.arquivaSQL();
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {}
		} finally {
			Conexao.fecharStatement(st);
			if (Conexao.getConnected())
				Conexao.shutdown();
		}
	}
	
	/**
	 * Update-then-insert keyed by usc_oid: the login, station code and branch overwrite an
	 * existing row, and a new row is inserted only when no row was updated. A null OID or a blank
	 * login skips the write. Rows of ended sessions are pruned before the commit, and any error
	 * rolls everything back silently.
	 */
	private void adicionaOIDConectado(String oid, String usuario, String estacao, String filial) {
		if(oid == null || Funcoes.textoVazio(usuario)) {
			return;
		}		
		StringBuilder bufUpdate = new StringBuilder();
		bufUpdate.append(" update usuarioconectado ");
		bufUpdate.append("    set usc_login = ").append(StringUtil.textoDBEscape(usuario)).append(" ");
		bufUpdate.append("       ,usc_estacao = ").append(valorDB(estacao));
		bufUpdate.append("       ,usc_datahora = null ");
		bufUpdate.append("       ,usc_filial = ").append(Funcoes.textoVazio(filial)?"null":StringUtil.textoDBEscape(filial));
		bufUpdate.append("  where usc_oid = ").append(StringUtil.textoDBEscape(oid));
		
		StringBuilder bufInsert = new StringBuilder();
		bufInsert.append(" insert into usuarioconectado ");
		bufInsert.append("            (usc_oid ");
		bufInsert.append("            ,usc_login ");
		bufInsert.append("            ,usc_estacao ");
		bufInsert.append("            ,usc_datahora ");
		bufInsert.append("            ,usc_filial) ");
		bufInsert.append("      values(").append(StringUtil.textoDBEscape(oid));
		bufInsert.append("            ,").append(StringUtil.textoDBEscape(usuario)).append(" ");
		bufInsert.append("            ,").append(valorDB(estacao));
		bufInsert.append("            ,null ");
		bufInsert.append("            ,").append(Funcoes.textoVazio(filial)?"null":StringUtil.textoDBEscape(filial)).append(") ");

		Statement st = Conexao.getStatementTratandoShutdown();
		try {
			int qtde = Conexao.executeUpdate(Variaveis.filialPadrao,st,bufUpdate.toString());
			if(qtde == 0) {
				Conexao.executeUpdate(Variaveis.filialPadrao,st,bufInsert.toString());
			}
			removeOIDsDesconectados(st);
			Conexao.arquivaSQL();
		} catch (Exception e) {
 			try {
				Conexao.anulaSQL();
			} catch (Exception e1) { }
		} finally {
			Conexao.fecharStatement(st);
			if (Conexao.getConnected())
				Conexao.shutdown();
		}
	}
	
	/**
	 * Deletes the row for this OID and commits, then prunes ended sessions and commits again as a
	 * separate step, so a failure in one step does not undo the other. Errors are written to a
	 * .error file and rolled back if the connection is still up.
	 */
	private void removeOIDTabelaUsuarioConectado(String oid) {
		if(oid == null) {
			return;
		}
		
		StringBuilder buf = new StringBuilder();
		buf.append(" delete from usuarioconectado ");
		buf.append("  where usc_oid = ").append(StringUtil.textoDBEscape(oid));
		
		Statement st = Conexao.getStatementTratandoShutdown();
		try {
			Conexao.executeUpdate(Variaveis.filialPadrao,st,buf.toString());
			Conexao.arquivaSQL();
		} catch (Exception e) {
			logar(e.getMessage(),e.getStackTrace());
			debug("Erro ao remover OID do usuario:"+e.getMessage());
			if (Conexao.getConnected()) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e1) {
 					logar(e1.getMessage(),e1.getStackTrace());
				}
			}
		}
		try {		
			removeOIDsDesconectados(st);
			Conexao.arquivaSQL();
		} catch (SQLException e) {
			logar(e.getMessage(),e.getStackTrace());
			debug("Erro OID conectados do usuario:"+e.getMessage());
			if (Conexao.getConnected()) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e1) { 
 					logar(e1.getMessage(),e1.getStackTrace());
				}
			}
		} finally {
			Conexao.fecharStatement(st);
			if (Conexao.getConnected())
				Conexao.shutdown();
		}
	}

	/**
	 * Turns null into the literal null and escapes any other value as quoted SQL text.
	 */
	private static String valorDB(String valor) {
		return valor == null ? "null" : StringUtil.textoDBEscape(valor);
	}

	/**
	 * Writes a new file under /var/log on each call, named with a timestamp to the second using
	 * the 1-24 kk hour. Write failures are ignored.
	 */
	private static void logar(String message, StackTraceElement[] e) {
		String arquivo = CAMINHO_LOG+"ServidorEvtevex"+Funcoes.formataData("ddMMyyyykkmmss", new Date())+".error";
		try {
			StringUtil.escreverArquivoTexto(arquivo, stackToText(message, e));
		} catch (Exception e1) {  }
	}

	/**
	 * Produces the message (empty if null), then one Class.method(line) line per stack frame.
	 */
	private static String stackToText(String message, StackTraceElement[] e) {
		StringBuilder b = new StringBuilder(message==null ? "" : message);
		b.append("\n");
		for (StackTraceElement ee : e)
			b.append(ee.getClassName()).append(".").append(ee.getMethodName()).append("(").append(ee.getLineNumber()).append(")\n");
		return b.toString();
	}

	/**
	 * Deletes usuarioconectado rows whose usc_oid is not among the pid or procpid values reported
	 * by the database activity function. The column name is the one chosen by
	 * verificaColunaTabelaProcessos.
	 */
	private void removeOIDsDesconectados(Statement st) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" delete from usuarioconectado ");
		buf.append("  where usc_oid not in (select ").append(nomeColunaTabelaProcessos);
		buf.append("                          from pg_catalog.pg_stat_get_activity(null::integer)) ");
		Conexao.executeUpdate(Variaveis.filialPadrao,st,buf.toString());
	}
	
	/**
	 * Reads the activity function once and checks its column names, choosing pid when present and
	 * procpid otherwise. The check repeats for each row with the same result; with no rows the
	 * name stays null.
	 */
	private void verificaColunaTabelaProcessos() throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select * ");
		buf.append("   from pg_catalog.pg_stat_get_activity(null::integer) ");
		Statement st = Conexao.getStatementTratandoShutdown();
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		
		while (rs.next()) {
			ResultSetMetaData rsMetadata = rs.getMetaData();
			for (int i=1;i<=rsMetadata.getColumnCount();i++) {
				if (rsMetadata.getColumnName(i).equalsIgnoreCase(COLUNA_PID)) {
					nomeColunaTabelaProcessos = COLUNA_PID;
					break;
				} else if (rsMetadata.getColumnName(i).equalsIgnoreCase(COLUNA_PROCPID)) {
					nomeColunaTabelaProcessos = COLUNA_PROCPID;
					break;
				}
			}
		}
	}

	/**
	 * Port of the accept loop; -porta sets it in main before the constructor runs.
	 */
	public static int getPorta() {
		return porta;
	}
	
	public static void setPorta(int p) {
		porta = p;
	}
}
