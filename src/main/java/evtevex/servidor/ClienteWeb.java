/*
 * Keeps one station socket (SocketEstacao) open to the server, registers the station and its user
 * over it, and handles the messages the server pushes back. validar opens the socket and runs a
 * two-step handshake that includes the database backend pid; logar and deslogar then send login
 * and logout. Queries such as the appointment count and the server clock write a request and wait
 * on the socket object for up to TIMEOUT, until leuMensagem stores the reply in retorno and calls
 * notifyAll. When the socket drops, estacaoDesconectou clears it and, unless a close order
 * arrived, run reconnects and revalidates with the saved key, reporting failures to
 * ConexaoListener listeners.
 */
package evtevex.servidor;

import evtevex.servidor.Const.AGENDAMENTO;
import evtevex.servidor.Const.CONEXAO;
import evtevex.servidor.Const.DATA_HORA_SERVIDOR;
import evtevex.servidor.Const.ID;
import evtevex.servidor.Const.SERVIDOR;
import evtevex.servidor.Const.USUARIO;
import evtevex.util.Funcoes;

import java.io.IOException;
import java.io.Serializable;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.EventListenerList;

public class ClienteWeb implements SocketEstacaoListener, Runnable, Serializable
{

	/**
	 * Database connection used only to read the backend pid that is sent as OID during validation
	 * and revalidation.
	 */
	private Connection connection;

	/**
	 * Settings read by key (caminhoBanco, nomeEstacao, codigoEstacaoDescriptografado,
	 * chaveConexaoEstacao, versaoEvtevexWeb, nomeUsuario, filialPadrao); deslogar writes null into
	 * nomeUsuario.
	 */
	private HashMap<String, String> hashMapPropsEvtevex = null;

	/**
	 * Current socket; null means not connected, which conectado reports and most requests check
	 * before writing.
	 */
	private SocketEstacao estacao;

	/**
	 * Text set by validar for known refusals; it is not cleared on a later success.
	 */
	private String erroValidacao = "";

	/**
	 * Login state, changed under bloqueio; when true, run appends ONLINE to the user entry of the
	 * REVALIDAR message.
	 */
	private boolean online;

	/**
	 * Turned off by a server FECHAR order, so estacaoDesconectou no longer starts the reconnect
	 * thread.
	 */
	private boolean revalidar = true;

	/**
	 * Key of the lost socket, copied in estacaoDesconectou and sent back in run's REVALIDAR
	 * message.
	 */
	private String chaveEstacao = "";

	/**
	 * Lock for the login state and for the socket swap during disconnection and revalidation.
	 */
	private final Object bloqueio = new Object();

	private EventListenerList listenerList = new EventListenerList();

	/**
	 * Reply value handed from leuMensagem to a waiting query; the queries reset it to null before
	 * sending, so null after the wait means no reply arrived within TIMEOUT.
	 */
	private String retorno = null;

	
	/**
	 * Set after a FECHAR order and its 10 s pause; it keeps run from revalidating a socket it has
	 * reopened.
	 */
	private boolean finalizaSistema = false;
	/**
	 * Milliseconds a query waits on the socket monitor for its reply.
	 */
	private static final int TIMEOUT = 5000;
	/**
	 * Failed socket openings allowed in run; each failure is followed by a 10 s sleep, so giving
	 * up takes about 18 × 10 s = 180 s plus the time of the failed openings.
	 */
	private static final int MAXIMO_TENTATIVAS_RECONEXAO = 18;	

	public ClienteWeb(Connection connection,  HashMap<String, String> hashMapPropsEvtevex)
	{
		this.connection = connection;
		this.hashMapPropsEvtevex = hashMapPropsEvtevex;
	}

	public void addLoginListener(ConexaoListener ouvinte)
	{
		listenerList.add(ConexaoListener.class, ouvinte);
	}

	public void removeLoginListener(ConexaoListener ouvinte)
	{
		listenerList.remove(ConexaoListener.class, ouvinte);
	}

	/**
	 * True while a socket is held; it says nothing about whether a user is logged in.
	 */
	public boolean conectado()
	{
		return estacao != null;
	}

	public String getChaveEstacao()
	{
		return estacao == null ? "" : estacao.getChave();
	}

	/**
	 * Replaces any existing socket with a fresh one after sending DESCONECTAR on the old one. It
	 * then sends FECHAR with the station code ("0" if absent) and name and reads the reply without
	 * using it, then sends VALIDAR with name, key, version, Java version, code and database pid.
	 * On VALIDADO the socket takes the key returned by the server; on any other reply the socket
	 * is closed and nulled and erroValidacao may explain why. Returns whether a socket remains.
	 */
	public boolean validar() throws UnknownHostException, IOException, SQLException
	{
		if (estacao != null)
		{
			synchronized (estacao)
			{
				estacao.escreverMensagem(new Mensagem(ID.CONEXAO, CONEXAO.DESCONECTAR));
				estacao.fechar();
			}
		}
		estacao = new SocketEstacao(hashMapPropsEvtevex.get("caminhoBanco"), 10000L);
		Mensagem msn = new Mensagem(ID.CONEXAO, CONEXAO.FECHAR);
		msn.setString(CONEXAO.CODIGO_ESTACAO, hashMapPropsEvtevex.get("codigoEstacaoDescriptografado") == null ? "0" : hashMapPropsEvtevex.get("codigoEstacaoDescriptografado"));
		msn.setString(CONEXAO.ORIGEM, hashMapPropsEvtevex.get("nomeEstacao") == null ? "" : hashMapPropsEvtevex.get("nomeEstacao"));
		estacao.escreverMensagem(msn);
		msn = estacao.lerMensagem();
		// pid do processo do banco ligado a esta conexão
		String oid = null;
		Statement st = connection.createStatement();
		ResultSet rs = st.executeQuery(" select pg_backend_pid() as oid ");
		if (rs.next())
			oid = rs.getString("oid");
		st.close();
		msn = new Mensagem(ID.CONEXAO, CONEXAO.VALIDAR);
		msn.setString(CONEXAO.NOME_ESTACAO, hashMapPropsEvtevex.get("nomeEstacao") == null ? "" : hashMapPropsEvtevex.get("nomeEstacao"));
		msn.setString(CONEXAO.CHAVE, hashMapPropsEvtevex.get("chaveConexaoEstacao") == null ? "" : hashMapPropsEvtevex.get("chaveConexaoEstacao"));
		// The version gets a -Web suffix here; run's REVALIDAR sends versaoEvtevexWeb without it.
		msn.setString(CONEXAO.VERSAO_EVTEVEX, hashMapPropsEvtevex.get("versaoEvtevexWeb") + "-Web");
		msn.setString(CONEXAO.VERSAO_JAVA, System.getProperty("java.version"));
		msn.setString(CONEXAO.DESCRICAO_ESTACAO, hashMapPropsEvtevex.get("nomeEstacao"));
		msn.setString(CONEXAO.CODIGO_ESTACAO, hashMapPropsEvtevex.get("codigoEstacaoDescriptografado"));
		// An empty string is sent when the pid query returned no row.
		msn.setString(CONEXAO.OID, oid == null ? "" : oid);
		estacao.escreverMensagem(msn);
		msn = estacao.lerMensagem();
		// The listener is registered and input reading switched on only after validation, so
		// leuMensagem never sees messages from a refused socket.
		if ((msn.mesmoID(ID.CONEXAO)) && (msn.mesmaAcao(CONEXAO.VALIDADO)))
		{
			estacao.setChave(msn.getString(CONEXAO.CHAVE));
			estacao.addSocketEstacaoListener(this);
			estacao.setLerEntrada(true);
		}
		else
		{
			// An unrecognised refusal action leaves erroValidacao as it was.
			if (msn.mesmaAcao(CONEXAO.NEGADO))
				erroValidacao = "O nome da estação não foi definido";
			else if (msn.mesmaAcao(CONEXAO.EXCEDIDO))
				erroValidacao = "O limite de conexões simultâneas contratado foi excedido.";
			else if (msn.mesmaAcao(CONEXAO.DUPLICADO))
				erroValidacao = "A estação \"" + hashMapPropsEvtevex.get("nomeEstacao") + "\" já está conectada.";
			estacao.fechar();
			estacao = null;
		}
		return estacao != null;
	}

	/**
	 * Does nothing without a socket or with a blank nomeUsuario. Under bloqueio it marks online,
	 * sends LOGIN with the user and filialPadrao, then reuses the same message, cleared to
	 * USUARIO/ESTACOES, to ask which stations the user is on; the answer is handled in
	 * leuMensagem.
	 */
	public void logar()
	{
		if ((conectado()) && (hashMapPropsEvtevex.get("nomeUsuario") != null) && (hashMapPropsEvtevex.get("nomeUsuario").trim().length() > 0))
		{
			synchronized (bloqueio)
			{
				online = true;
				Mensagem msn = new Mensagem(ID.USUARIO, USUARIO.LOGIN);
				msn.setString(USUARIO.USUARIO, hashMapPropsEvtevex.get("nomeUsuario"));
				msn.setString(USUARIO.FILIAL, hashMapPropsEvtevex.get("filialPadrao"));
				estacao.escreverMensagem(msn);
				msn.limpar(ID.USUARIO, USUARIO.ESTACOES);
				estacao.escreverMensagem(msn);
			}
		}
	}

	/**
	 * Clearing nomeUsuario also keeps a later REVALIDAR from naming a user.
	 */
	public void deslogar()
	{
		if (conectado())
		{
			synchronized (bloqueio)
			{
				online = false;
				hashMapPropsEvtevex.put("nomeUsuario", null);
				estacao.escreverMensagem(new Mensagem(ID.USUARIO, USUARIO.LOGOUT));
			}
		}
	}

	/**
	 * Sends DESCONECTAR and waits up to TIMEOUT on the socket's monitor; returns true only when
	 * retorno holds DESCONECTAR, which leuMensagem stores on the server's acknowledgement.
	 */
	public boolean desconectar()
	{
		if (estacao != null)
		{
			synchronized (estacao)
			{
				try
				{
					estacao.escreverMensagem(new Mensagem(ID.CONEXAO, CONEXAO.DESCONECTAR));
					// wait releases the monitor, letting leuMensagem enter it to call notifyAll.
					estacao.wait(TIMEOUT);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				if (retorno != null && retorno.equalsIgnoreCase(CONEXAO.DESCONECTAR))
					return true;
				else
					return false;
			}
		}
		else
			return false;
	}

	/**
	 * Opens a socket if none is held and sends SERVIDOR/ATUALIZAR without any handshake; any
	 * failure leaves the field null.
	 */
	public void atualizarServidor()
	{
		try
		{
			if (estacao == null)
				estacao = new SocketEstacao(hashMapPropsEvtevex.get("caminhoBanco"), 10000L);
			estacao.escreverMensagem(new Mensagem(ID.SERVIDOR, SERVIDOR.ATUALIZAR));
		}
		catch (Exception e)
		{
			estacao = null;
		}
	}

	public String getErroValidacao()
	{
		return erroValidacao;
	}

	/**
	 * Called by the socket when it drops. Under bloqueio it unhooks this listener, saves the key
	 * for revalidation, closes the socket and clears the field; then, outside the lock, it starts
	 * run on a new thread unless a FECHAR order turned revalidar off.
	 */
	public void estacaoDesconectou(SocketEstacao estacao)
	{
		synchronized (bloqueio)
		{
			estacao.removeSocketEstacaoListener(this);
			chaveEstacao = estacao.getChave();
			estacao.fechar();
			this.estacao = null;
		}
		if (revalidar)
			new Thread(this).start();
	}

	/**
	 * Dispatches by message ID, then action. BLOQUEAR and LIBERAR arrive as message IDs and are
	 * passed back to the socket. Replies to DESCONECTAR, the appointment count and the server
	 * clock go into retorno and mark resposta so the waiting query is woken.
	 */
	public void leuMensagem(SocketEstacao estacao, Mensagem msn)
	{
		boolean resposta = false;
		if (msn.mesmoID(SERVIDOR.BLOQUEAR))
			estacao.avisarBloqueio();
		else if (msn.mesmoID(SERVIDOR.LIBERAR))
			estacao.avisarLiberacao();
		else if (msn.mesmoID(ID.USUARIO))
		{
			if (msn.mesmaAcao(USUARIO.ESTACOES))
			{
				List<String> list = msn.getList(USUARIO.ESTACOES);
				// Leading empty names are dropped, e.g. ["", "EST2"] becomes ["EST2"]; listeners
				// are told only if at least one name remains.
				while (list.size() > 0 && list.get(0).length() == 0)
					list.remove(0);
				if (list.size() > 0)
					fireUsuarioLogadoEmOutraEstacao(list);
			}
			else if (msn.mesmaAcao(USUARIO.OFFLINE))
			{
				synchronized (bloqueio)
				{
					online = false;
				}
			}
		}
		else if (msn.mesmoID(ID.CONEXAO))
		{
			// A server close order stops reconnection, disconnects, builds a reason text from
			// ORIGEM, pauses 10 s and then sets finalizaSistema.
			if (msn.mesmaAcao(CONEXAO.FECHAR))
			{
				revalidar = false;
				desconectar();
				StringBuilder bui = new StringBuilder("O sistema será fechado");
				String origem = msn.getString(CONEXAO.ORIGEM);
				if (origem.equals(CONEXAO.NOME_ESTACAO))
					bui.append(": A estação " + hashMapPropsEvtevex.get("nomeEstacao") + " foi conectada em outro computador.");
				else if (origem.equals(CONEXAO.ADMINISTRADOR))
					bui.append(": Operação solicitada pelo administrador.");
				try
				{
					Thread.sleep(10000L);
				}
				catch (Exception e) {}
				finalizaSistema = true;
			}
			else if (msn.mesmaAcao(CONEXAO.DESCONECTAR))
			{
				this.retorno = CONEXAO.DESCONECTAR;
				resposta = true;
			}			
		}
		else if (msn.mesmoID(ID.AGENDAMENTO))
		{
			if (msn.mesmaAcao(AGENDAMENTO.ACAO_QUANTIDADE))
			{
				this.retorno = msn.getString(AGENDAMENTO.QUANTIDADE);
				resposta = true;
			}
		}
		else if(msn.mesmoID(ID.DATA_HORA_SERVIDOR)){
			this.retorno = msn.getString(DATA_HORA_SERVIDOR.VALOR);
			resposta = true;
		}		
		// Only a reply stored in retorno wakes the queries waiting on estacao.
		if (resposta)
		{
			synchronized (estacao)
			{
				estacao.notifyAll();
			}
		}
	}

	/**
	 * Método utilizado para definir a quantidade de agendamentos sobre uma data e hora específicas
	 */
	public int getQuantidadeAgendamentos(Integer codigoSalaAtendimento, Date dataHoraAgendamento)
	{
		// Resetting first makes a null retorno after the wait mean no answer.
		retorno = null;

		// Integer.MAX_VALUE is returned when not connected or when either argument is null; a
		// connected query without a numeric reply returns 0.
		Integer qtde = Integer.MAX_VALUE;

		if (conectado())
		{
			if (codigoSalaAtendimento != null && dataHoraAgendamento != null)
			{
				Mensagem msn = new Mensagem(ID.AGENDAMENTO, AGENDAMENTO.ACAO_QUANTIDADE);
				msn.setString(AGENDAMENTO.SALA_ATENDIMENTO, codigoSalaAtendimento+"");
				// Sent to minute precision as dd/MM/yyyy HH:mm, so seconds are dropped.
				msn.setString(AGENDAMENTO.DATA_HORA_AGENDAMENTO, Funcoes.formataData("dd/MM/yyyy HH:mm", dataHoraAgendamento));
				synchronized (estacao)
				{
					try
					{
						estacao.escreverMensagem(msn);
						// Waits at most TIMEOUT ms; the notifyAll in leuMensagem ends it early
						// once the count is in retorno.
						estacao.wait(TIMEOUT);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				// A missing or non-numeric reply becomes "0": a timeout leaves retorno null and
				// the method returns 0.
				if (retorno == null || !Funcoes.isNumeric(retorno))
					retorno = "0";
				qtde = Integer.parseInt(retorno);
			}
		}
		return qtde;
	}
	
	
	/**
	 * Método utilizado para buscar a data do Servidor
	 */
	public String getDataServidor()
	{
		// Returns the server's reply, or null when not connected or when nothing came back within
		// TIMEOUT; the local date travels in VALOR.
		retorno = null;
		if (conectado())
		{
			Mensagem msn = new Mensagem(ID.DATA_HORA_SERVIDOR, DATA_HORA_SERVIDOR.GET_DATA);
			msn.setString(DATA_HORA_SERVIDOR.VALOR,Funcoes.formataData("dd/MM/yyyy", new Date()));
			synchronized (estacao)
			{
				try
				{
					estacao.escreverMensagem(msn);
					estacao.wait(TIMEOUT);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		return retorno;
	}
	
	/**
	 * Método utilizado para buscar a hora do Servidor
	 */
	public String getHoraServidor()
	{
		// Same exchange as getDataServidor with GET_HORA and the local time as HH:mm:ss; null when
		// not connected or without a reply.
		retorno = null;
		if (conectado())
		{
			Mensagem msn = new Mensagem(ID.DATA_HORA_SERVIDOR, DATA_HORA_SERVIDOR.GET_HORA);
			msn.setString(DATA_HORA_SERVIDOR.VALOR,Funcoes.formataData("HH:mm:ss", new Date()));
			synchronized (estacao)
			{
				try
				{
					estacao.escreverMensagem(msn);
					estacao.wait(TIMEOUT);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		return retorno;
	}	
	
	/**
	 * Método utilizado para buscar a data e hora do Servidor
	 */
	public String getDataHoraServidor()
	{
		// Unlike getDataServidor and getHoraServidor, a connected call whose reply
		// Funcoes.textoVazio judges empty falls back to the local clock; only a call without a
		// socket returns null.
		retorno = null;
		if (conectado())
		{
			Mensagem msn = new Mensagem(ID.DATA_HORA_SERVIDOR, DATA_HORA_SERVIDOR.GET_DATA_HORA);
			msn.setString(DATA_HORA_SERVIDOR.VALOR, Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date()));
			synchronized (estacao)
			{
				try
				{
					estacao.escreverMensagem(msn);
					estacao.wait(TIMEOUT);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			if (Funcoes.textoVazio(retorno))
				return Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date());
			else
				return retorno;
		}
		return retorno;
	}	
	
	
	/**
	 * Método utilizado para bloquear uma data e hora específicas
	 */
	public void bloqueiaHorario(Integer codigoSalaAtendimento, Date dataHoraAgendamento)
	{
		// Sends ACAO_BLOQUEIA and returns at once, with no reply awaited; skipped when not
		// connected or when an argument is null.
		if (conectado())
		{
			if (codigoSalaAtendimento != null && dataHoraAgendamento != null)
			{
				Mensagem msn = new Mensagem(ID.AGENDAMENTO, AGENDAMENTO.ACAO_BLOQUEIA);
				msn.setString(AGENDAMENTO.SALA_ATENDIMENTO, codigoSalaAtendimento+"");
				msn.setString(AGENDAMENTO.DATA_HORA_AGENDAMENTO, Funcoes.formataData("dd/MM/yyyy HH:mm", dataHoraAgendamento));
				estacao.escreverMensagem(msn);
			}
		}
	}

	/**
	 * Método utilizado para liberar uma data e hora específicas
	 */
	public void liberaHorario(Integer codigoSalaAtendimento, Date dataHoraAgendamento)
	{
		// Same as bloqueiaHorario but with ACAO_LIBERA.
		if (conectado())
		{
			if (codigoSalaAtendimento != null && dataHoraAgendamento != null)
			{
				Mensagem msn = new Mensagem(ID.AGENDAMENTO, AGENDAMENTO.ACAO_LIBERA);
				msn.setString(AGENDAMENTO.SALA_ATENDIMENTO, codigoSalaAtendimento+"");
				msn.setString(AGENDAMENTO.DATA_HORA_AGENDAMENTO, Funcoes.formataData("dd/MM/yyyy HH:mm", dataHoraAgendamento));
				estacao.escreverMensagem(msn);
			}
		}
	}

	/**
	 * Reconnect loop started by estacaoDesconectou. It tries a new socket every 10 s until one
	 * opens, the thread is interrupted, or MAXIMO_TENTATIVAS_RECONEXAO openings have failed. It
	 * then reports erroAoRestabelecerConexao if none opened or, unless the system is finishing,
	 * sends REVALIDAR with the saved key and reads the reply on this thread.
	 */
	public void run()
	{
		try
		{
			int tentativas = 1;
			while (!Thread.interrupted() && estacao == null && tentativas <= MAXIMO_TENTATIVAS_RECONEXAO)
			{
				try
				{
					estacao = new SocketEstacao(hashMapPropsEvtevex.get("caminhoBanco"), 10000L);
				}
				catch (Exception e)
				{
					tentativas++;
				}
				// The sleep also runs after a successful opening, so revalidation starts 10 s
				// later; an interrupt during the sleep leaves the loop through the outer catch.
				Thread.sleep(10000L);
			}
		}
		catch (Exception e) {}
		if (estacao == null)
			fireErroAoRestabelecerConexao();
		else if (!finalizaSistema)
		{
			synchronized (bloqueio)
			{
				// pid do processo do banco ligado a esta conexão
				String oid = null;
				Statement st = null;
				try
				{
					st = connection.createStatement();
					ResultSet rs = st.executeQuery(" select pg_backend_pid() as oid ");
					if (rs.next())
						oid = rs.getString("oid");
				}
				catch (Exception ex)
				{
				}
				finally
				{
					try
					{
						if (st != null)
							st.close();
					}
					catch (SQLException sqlex) {}
				}
				Mensagem msn = new Mensagem(ID.CONEXAO, CONEXAO.REVALIDAR);
				msn.setString(CONEXAO.NOME_ESTACAO, hashMapPropsEvtevex.get("nomeEstacao"));
				msn.setString(CONEXAO.CHAVE, chaveEstacao);
				msn.setString(CONEXAO.VERSAO_EVTEVEX, hashMapPropsEvtevex.get("versaoEvtevexWeb"));
				msn.setString(CONEXAO.VERSAO_JAVA, System.getProperty("java.version"));
				msn.setString(CONEXAO.DESCRICAO_ESTACAO, hashMapPropsEvtevex.get("nomeEstacao"));
				msn.setString(CONEXAO.CODIGO_ESTACAO, hashMapPropsEvtevex.get("codigoEstacaoDescriptografado"));
				msn.setString(CONEXAO.OID, oid);
				// A user entry is added only while nomeUsuario is set, with ONLINE appended if
				// logar's state still holds.
				if (hashMapPropsEvtevex.get("nomeUsuario") != null)
				{
					List<String> list = msn.setList(CONEXAO.USUARIO, new ArrayList<String>());
					list.add(hashMapPropsEvtevex.get("nomeUsuario"));
					if (online)
						list.add(CONEXAO.ONLINE);
				}
				estacao.escreverMensagem(msn);
				msn = estacao.lerMensagem();
				if ((msn.mesmoID(ID.CONEXAO)) && (msn.mesmaAcao(CONEXAO.VALIDADO)))
				{
					// The key saved from the lost socket is reused, not one taken from the reply.
					estacao.setChave(chaveEstacao);
					estacao.addSocketEstacaoListener(this);
					estacao.setLerEntrada(true);
				}
				else
					fireErroAoRevalidarEstacao();
			}
		}
	}

	/**
	 * Called from leuMensagem; the other two fire methods are called from run, on the reconnect
	 * thread.
	 */
	private void fireUsuarioLogadoEmOutraEstacao(List<String> estacoes)
	{
		for (ConexaoListener ouvinte : listenerList.getListeners(ConexaoListener.class))
			ouvinte.usuarioLogadoEmOutraEstacao(estacoes);
	}

	private void fireErroAoRevalidarEstacao()
	{
		for (ConexaoListener ouvinte : listenerList.getListeners(ConexaoListener.class))
			ouvinte.erroAoRevalidarEstacao();
	}

	private void fireErroAoRestabelecerConexao()
	{
		for (ConexaoListener ouvinte : listenerList.getListeners(ConexaoListener.class))
			ouvinte.erroAoRestabelecerConexao();
	}

	public SocketEstacao getSocketEstacao()
	{
		return estacao;
	}
}
