/*
 * Singleton client that keeps one socket connection to the station server. It validates the
 * station, sends user login and logout, relays schedule slot locks and server date/time queries,
 * and reconnects after a drop. A query writes a message and then waits up to TIMEOUT on the
 * estacao monitor. leuMensagem, fired by the socket listener, puts the reply in the shared field
 * retorno and calls notifyAll. When the socket drops, estacaoDesconectou clears estacao and,
 * unless revalidar was turned off, starts run on a new thread. run retries the connection and
 * revalidates with the saved key. ConexaoListener observers receive the resulting events.
 */
package evtevex.servidor;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

public class Cliente implements SocketEstacaoListener, Runnable {
	/**
	 * Created eagerly, and the private constructor blocks other instances, so getInstancia is the
	 * only way in.
	 */
	private static final Cliente instancia = new Cliente();
	/**
	 * A null value means not connected. It is replaced by validar and cleared on failed
	 * validation, on exceptions and on disconnection.
	 */
	private SocketEstacao estacao;
	private String erroValidacao = "";
	private String nomeEstacao;
	private String nomeUsuario;
	private boolean online;
	/**
	 * Set to false only when the server orders a shutdown, so the drop that follows does not start
	 * a reconnection thread.
	 */
	private boolean revalidar = true;
	/**
	 * Captured from the socket when it drops and sent back by run to revalidate the station.
	 */
	private String chaveEstacao = "";
	/**
	 * Guards the user login state, the teardown in estacaoDesconectou and the revalidation
	 * handshake.
	 */
	private final Object bloqueio = new Object();
	private EventListenerList listenerList = new EventListenerList();
	/**
	 * A single slot for the latest server reply, shared by every query. Each query resets it to
	 * null before sending, and leuMensagem fills it.
	 */
	private String retorno = null;
	
	/**
	 * Maximum wait in milliseconds for a reply after a query.
	 */
	private static final int TIMEOUT = 5000;
	/**
	 * run sleeps 10000 ms per loop and counts only failed connection attempts. Giving up therefore
	 * takes at least 180 seconds of sleeping.
	 */
	private static final int MAXIMO_TENTATIVAS_RECONEXAO = 18;
	
	
	private Cliente() {
	}
	
	public static Cliente getInstancia() {
		return instancia;
	}
	
	public void addLoginListener(ConexaoListener ouvinte) {
		listenerList.add(ConexaoListener.class, ouvinte);
	}
	
	public void removeLoginListener(ConexaoListener ouvinte) {
		listenerList.remove(ConexaoListener.class, ouvinte);
	}
	
	public boolean conectado() {
		return estacao != null;
	}
	
	public boolean validar(String codigoEstacao, String nomeEstacao) {
		// Uses the caminhoBanco local parameter as the server address and sends no previous key.
		return validar(codigoEstacao, nomeEstacao, ParametrosLocais.getParametro("caminhoBanco"), null);
	}
	
	public String getChaveEstacao(){
		return ( estacao == null ? "" : estacao.getChave() ) ;
	}
	
	/**
	 * Any open socket is first told to disconnect and closed. A new socket then runs a two-step
	 * handshake: a conexao/fechar message carrying the codes, then conexao/validar with versions,
	 * station data and the database pid. Returns whether a validated socket remains.
	 */
	public boolean validar(String codigoEstacao, String nomeEstacao, String ipBanco, String chaveAtual) {
		try {
			if (estacao != null) {
				synchronized (estacao) {
					estacao.escreverMensagem(new Mensagem("conexao", "desconectar"));
					estacao.fechar();
				}
			}
			estacao = new SocketEstacao(ipBanco, 10000);
			Mensagem msn = new Mensagem("conexao", "fechar");
			msn.setString("codigoestacao", codigoEstacao == null ? "0" : codigoEstacao);
			msn.setString("origem", nomeEstacao == null ? "" : nomeEstacao);
			estacao.escreverMensagem(msn);
			// The reply to the first step is read but not examined. Consuming it keeps the next
			// lerMensagem aligned with the validar reply.
			msn = estacao.lerMensagem();
			
			// pid do processo do banco, enviado ao servidor junto com a validação
			String oid = null;
			Statement st = Conexao.getStatement();
			try {
				// pg_backend_pid is the PostgreSQL server process id of this session. Any
				// SQLException is swallowed, and oid is then sent as "".
				ResultSet rs =  Conexao.executeQuery( st ," select pg_backend_pid() as oid " );
				if (rs.next()) {
					oid = rs.getString("oid");
				}
			} catch (SQLException s) { } finally {
				Conexao.fecharStatement( st );
			}

			
			msn = new Mensagem("conexao", "validar");
			msn.setString("nomeestacao", nomeEstacao == null ? "" : nomeEstacao);
			msn.setString("chave", chaveAtual == null ? "" : chaveAtual);
			msn.setString("versaojalis", ConstantesGerais.NRVERSAO);
			msn.setString("versaojava", System.getProperty("java.version"));
			msn.setString("descricaoestacao", Variaveis.nomeEstacao);
            msn.setString( "codigoestacao", Variaveis.codigoEstacao );
			msn.setString("oid", (oid == null ? "" : oid));
			estacao.escreverMensagem(msn);
			msn = estacao.lerMensagem();
			if (msn.mesmoID("conexao") && msn.mesmaAcao("validado")) {
				this.nomeEstacao = nomeEstacao;
				estacao.setChave(msn.getString("chave"));
				estacao.addSocketEstacaoListener(this);
				// Listener-driven reading starts only after the handshake replies have been read
				// directly here.
				estacao.setLerEntrada(true);
			} else {
				if (msn.mesmaAcao("negado")) {
					erroValidacao = "O nome da estação não foi definido";
				} else if (msn.mesmaAcao("excedido")) {
					erroValidacao = "O limite de conexões simultâneas contratado foi excedido.";
				} else if (msn.mesmaAcao("duplicado")) {
					erroValidacao = "A estação \"" + nomeEstacao + "\" já está conectada.";
				}
				estacao.fechar();
				estacao = null;
			}
		} catch (Exception e) {
			// Any exception, including during the handshake, is shown to the user and leaves the
			// client disconnected.
			Funcoes.mensagem(null, "Não foi possivel conectar com o servidor de estações do Evtevex, verifique se o servidor do sistema esta ligado.\nMensagem apresentada: " + e.getMessage(),
					JOptionPane.INFORMATION_MESSAGE);
			estacao = null;
		}
		return estacao != null;
	}
	
	public void logar(String nomeUsuario) {
		// The call is ignored when not connected or when the name is blank.
		if (conectado() && nomeUsuario != null && nomeUsuario.trim().length() > 0) {
			synchronized (bloqueio) {
				this.nomeUsuario = nomeUsuario;
				online = true;
				Mensagem msn = new Mensagem("usuario", "login");
				msn.setString("usuario", nomeUsuario);
                msn.setString("filial", Variaveis.filialPadrao);
				estacao.escreverMensagem(msn);
				// The same Mensagem is reset to usuario/estacoes and sent again. leuMensagem
				// handles the reply listing other stations.
				msn.limpar("usuario", "estacoes");
				estacao.escreverMensagem(msn);
			}
		}
	}
	
	public void deslogar() {
		if (conectado()) {
			synchronized (bloqueio) {
				online = false;
				nomeUsuario = null;
				estacao.escreverMensagem(new Mensagem("usuario", "logout"));
			}
		}
	}
	
	/**
	 * Waits up to TIMEOUT for leuMensagem to store "desconectar" in retorno. Returns true only
	 * when that value is present after the wait.
	 */
	public boolean desconectar() {
		if( estacao != null ){
			synchronized (estacao) {
				try {
				 	estacao.escreverMensagem(new Mensagem("conexao", "desconectar"));
					estacao.wait(TIMEOUT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if( retorno != null && retorno.equalsIgnoreCase("desconectar") ){
					return true;
				}else{
					return false;	
				}
			}
		}else{
			return false;
		}
	}
	
	public void atualizarServidor() {
		try {
			// Opens a bare socket when none exists and sends no validation handshake. Any failure
			// clears the socket.
			if (estacao == null)
				estacao = new SocketEstacao(ParametrosLocais.getParametro("caminhoBanco"), 10000);
			estacao.escreverMensagem(new Mensagem("servidor", "atualizar"));
		} catch (Exception e) {
			estacao = null;
		}
	}
	
	public String getErroValidacao() {
		return erroValidacao;
	}
	
	@Override
	public void estacaoDesconectou(SocketEstacao estacao) {
		synchronized (bloqueio) {
			estacao.removeSocketEstacaoListener(this);
			chaveEstacao = estacao.getChave();
			estacao.fechar();
			this.estacao = null;
		}
		if (revalidar) {
			new Thread(this).start();
		}
	}
	
	@Override
	public void leuMensagem(SocketEstacao estacao, Mensagem msn) {
		boolean resposta = false;
		if (msn.mesmoID("bloquear")) {
			estacao.avisarBloqueio();
		} else if (msn.mesmoID("liberar")) {
			estacao.avisarLiberacao();
		} else if (msn.mesmoID("usuario")) {
			if (msn.mesmaAcao("estacoes")) {
				List<String> list = msn.getList("estacoes");
				// Leading empty names are dropped, so ["", "", "EST2"] becomes ["EST2"]. The event
				// fires only when at least one name remains.
				while (list.size() > 0 && list.get(0).length() == 0) {
					list.remove(0);
				}
				if (list.size() > 0) {
					fireUsuarioLogadoEmOutraEstacao(list);
				}
			} else if (msn.mesmaAcao("offline")) {
				synchronized (bloqueio) {
					online = false;
				}
			}
		} else if (msn.mesmoID("conexao")) {
			if (msn.mesmaAcao("fechar")) {
				// Turning revalidation off first means the drop caused by this shutdown does not
				// trigger reconnection. The notice stays on screen for ten seconds before the
				// system finalizes.
				revalidar = false;
				desconectar();
				SplashMensagem splash = new SplashMensagem();
				StringBuilder bui = new StringBuilder("O sistema será fechado");
				String origem = msn.getString("origem");
				if (origem.equals("nomeestacao")) {
					bui.append(": A estação ").append(nomeEstacao).append(" foi conectada em outro computador.");
				} else if (origem.equals("administrador")) {
					bui.append(": Operação solicitada pelo administrador.");
				}
				splash.mostrar(bui.toString());
				try {
					Thread.sleep(10000);
				} catch (Exception ex) {
				}
				splash.apagar();
                Laboratorio.finalizaSistema( false );
			}else if(msn.mesmaAcao("desconectar") ){
				retorno = "desconectar";
				resposta = true;
			}
		}else if( msn.mesmoID( "agendamento" ) ){
			if (msn.mesmaAcao("acaoquantidade")) {
				retorno = msn.getString("quantidade");
				resposta = true;
			}
		}else if( msn.mesmoID( "dataHoraServidor" ) ){
			retorno = msn.getString("valor");
			resposta = true;
		}else if( msn.mesmoID( "notificarAtualizacaoEvtevex" ) ) {
			Funcoes.mensagem( Laboratorio.getInstancia(), "Uma solicitação de atualização foi enviada pelo servidor.\nÉ necessário fechar o sistema para concluir a atualização", JOptionPane.WARNING_MESSAGE	);
		}
		// Only a reply stored in retorno wakes the threads waiting on estacao.
		if( resposta ) {
			synchronized( estacao ) {
				estacao.notifyAll();
			}
		}
	}
	
	/**
	 * Returns Integer.MAX_VALUE when not connected or when an argument is null.
	 */
	public int getQuantidadeAgendamentos( Integer codigoSalaAtendimento, Date dataHoraAgendamento ) {
		retorno = null;
		if( conectado() && codigoSalaAtendimento != null && dataHoraAgendamento != null ){
			Mensagem msn = new Mensagem("agendamento", "acaoquantidade");
			msn.setString("sala", codigoSalaAtendimento.toString());
			msn.setString("datahora", Funcoes.formataData( "dd/MM/yyyy HH:mm", dataHoraAgendamento ));
			synchronized( estacao ) {
				try {
					estacao.escreverMensagem(msn);
					estacao.wait( TIMEOUT );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A timeout leaves retorno null, and a non-numeric reply is also replaced. Both become
			// "0", so the result is 0.
			if( retorno == null || !Funcoes.isNumeric( retorno ) ){
				retorno = "0";
			}
			
			Integer qtde = Integer.parseInt(retorno); 
			return qtde;
		}else{
			return Integer.MAX_VALUE;		
		}
	}
	
	/**
	 * Sends the local date as "valor". Returns null when not connected or when no reply arrives
	 * within TIMEOUT.
	 */
	public String getDataServidor() {
		retorno = null;
		if( conectado() ){
			Mensagem msn = new Mensagem( "dataHoraServidor", "getData" );
			msn.setString( "valor", Funcoes.formataData( "dd/MM/yyyy", new Date() ));
			synchronized( estacao ) {
				try {
					estacao.escreverMensagem(msn);
					estacao.wait( TIMEOUT );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return retorno; 
		}else{
			return retorno;
		}
	}
	
	
	/**
	 * Same exchange as getDataServidor, using the getHora action and the local time in HH:mm:ss.
	 */
	public String getHoraServidor() {
		retorno = null;
		if( conectado() ){
			Mensagem msn = new Mensagem( "dataHoraServidor", "getHora" );
			msn.setString( "valor", Funcoes.formataData( "HH:mm:ss", new Date() ));
			synchronized( estacao ) {
				try {
					estacao.escreverMensagem(msn);
					estacao.wait( TIMEOUT );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return retorno; 
		}else{
			return retorno;
		}
	}
	
	public String getDataHoraServidor() {
		retorno = null;
		if( conectado() ){
			Mensagem msn = new Mensagem( "dataHoraServidor", "getDataHora" );
			msn.setString( "valor", Funcoes.formataData( "dd/MM/yyyy HH:mm:ss", new Date() ));
			synchronized( estacao ) {
				try {
					estacao.escreverMensagem(msn);
					estacao.wait( TIMEOUT );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// With no reply, or when not connected, it falls back to the local clock in the same
		// format.
		if( Funcoes.textoVazio( retorno ) ){
			return Funcoes.formataData( "dd/MM/yyyy HH:mm:ss", new Date() );
		}else{
			return retorno; 
		}
	}
	
	
	/**
	 * Sends without waiting for a reply and does nothing when not connected or given null
	 * arguments.
	 */
	public void bloqueiaHorario( Integer codigoSalaAtendimento, Date dataHoraAgendamento ) {
		if( conectado() && codigoSalaAtendimento != null && dataHoraAgendamento != null ){
			Mensagem msn = new Mensagem("agendamento", "acaobloqueia");
			msn.setString("sala", codigoSalaAtendimento.toString());
			msn.setString("datahora", Funcoes.formataData( "dd/MM/yyyy HH:mm", dataHoraAgendamento ));
			estacao.escreverMensagem(msn);
		}
	}

	public void liberaHorario( Integer codigoSalaAtendimento, Date dataHoraAgendamento ) {
		if( conectado() && codigoSalaAtendimento != null && dataHoraAgendamento != null ){
			Mensagem msn = new Mensagem("agendamento", "acaolibera");
			msn.setString("sala", codigoSalaAtendimento.toString());
			msn.setString("datahora", Funcoes.formataData( "dd/MM/yyyy HH:mm", dataHoraAgendamento ));
			estacao.escreverMensagem(msn);
		}
	}
	
	@Override
	public void run() {
		try {
			int tentativas = 1;
			while (!Thread.interrupted() && estacao == null && tentativas <= MAXIMO_TENTATIVAS_RECONEXAO) {
				try {
					estacao = new SocketEstacao(ParametrosLocais.getParametro("caminhoBanco"), 10000);
				} catch (Exception e) {
					tentativas++;
				}
				Thread.sleep(10000);
			}
		} catch (Exception e) {
		}
		if ( estacao == null) {
			fireErroAoRestabelecerConexao();
		} else if( !Laboratorio.isSistemaFinalizando ) {	
			synchronized (bloqueio) {
					// pid do processo do banco, enviado ao servidor junto com a revalidação
					String oid = null;
					Statement st = Conexao.getStatement();
					try {
						ResultSet rs =  Conexao.executeQuery( st ," select pg_backend_pid() as oid " );
						if (rs.next()) {
							oid = rs.getString("oid");
						}
					} catch (SQLException s) { } finally {
						Conexao.fecharStatement( st );
					}

				Mensagem msn = new Mensagem("conexao", "revalidar");
				msn.setString("nomeestacao", nomeEstacao);
				msn.setString("chave", chaveEstacao);
				msn.setString("versaojalis", ConstantesGerais.NRVERSAO);
				msn.setString("versaojava", System.getProperty("java.version"));
				msn.setString("descricaoestacao", Variaveis.nomeEstacao);
                msn.setString( "codigoestacao", Variaveis.codigoEstacao );
				// Unlike in validar, a failed pid query sends a null oid here.
				msn.setString("oid", oid);
				// The user list is [name], or [name, "online"] when the user was marked online
				// before the drop.
				if (nomeUsuario != null) {
					List<String> list = msn.setList("usuario", new ArrayList<String>());
					list.add(nomeUsuario);
					if (online) {
						list.add("online");
					}
				}
				estacao.escreverMensagem(msn);
				msn = estacao.lerMensagem();
				if (msn.mesmoID("conexao") && msn.mesmaAcao("validado")) {
					estacao.setChave(msn.getString("chave"));
					estacao.addSocketEstacaoListener(this);
					estacao.setLerEntrada(true);
				} else {
					fireErroAoRevalidarEstacao();
				}
			}
		} 
	}
	
	/**
	 * Observers are notified on the thread that delivered the message.
	 */
	private void fireUsuarioLogadoEmOutraEstacao(List<String> estacoes) {
		for (ConexaoListener ouvinte: listenerList.getListeners(ConexaoListener.class)) {
			ouvinte.usuarioLogadoEmOutraEstacao(estacoes);
		}
	}
	
	private void fireErroAoRevalidarEstacao() {
		for (ConexaoListener ouvinte: listenerList.getListeners(ConexaoListener.class)) {
			ouvinte.erroAoRevalidarEstacao();
		}
	}

	private void fireErroAoRestabelecerConexao() {
		for (ConexaoListener ouvinte: listenerList.getListeners(ConexaoListener.class)) {
			ouvinte.erroAoRestabelecerConexao();
		}
	}

	public SocketEstacao getSocketEstacao() {
		return estacao;
	}

}
