/*
 * Sends queued patients one at a time to a remote integrator over a socket, on its own thread.
 * Other threads add patients through adicionaPaciente while run() keeps taking the head of the
 * shared list. A patient leaves the list only when the server answers "<pacienterecebido/>", or
 * when a fourth straight failure sends it to a file, which needs a temporary path. setServidor
 * must be called before patients arrive, because run() connects with whatever host and port are
 * set. The list lock also guards contador, which the socket listener and the error handlers both
 * change.
 */
package evtevex.integradores.pacientes;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

class ProcessaEnvio extends Thread{	
	
	private ArrayList<DadosPaciente> pacientes = new ArrayList<DadosPaciente>();
	/**
	 * Cleared by parar(); run() checks it only between passes, so a send in progress still
	 * finishes.
	 */
	private boolean executar = true;
	private BufferedWriter bufferLog;
	private String ipServidor;
	private int portaServidor;
	private String pathTemporario = "";
	private boolean gravarTemporario = false;
	/**
	 * Counts consecutive failures for the head patient and is reset to 0 after a success or after
	 * a file write.
	 */
	private int contador = 0;

	public ProcessaEnvio(BufferedWriter buffer) {
		super("ProcessaEnvio - Thread");
		bufferLog = buffer;
	}
	public void setServidor(String ipServidor, int portaServidor){
		this.ipServidor = ipServidor;
		this.portaServidor = portaServidor;
	}

	public void setPathTemporario(String path){
		if (path!=null && !Funcoes.textoVazio(path)){
			pathTemporario = path;
			gravarTemporario = true;
			// Adds a trailing slash so the file name in validaContagemErro can be appended
			// directly.
			if (!pathTemporario.endsWith("/")){
				pathTemporario += "/";
			}
		}
	}

	public void parar() {
		executar = false;
	}
	
	public void run() {	
		while (executar){			
			final DadosPaciente p;
			synchronized (pacientes){
				// The head is only read here, not removed, so the same patient is retried on each
				// pass until it is acknowledged or written to file.
				p = pacientes.isEmpty() ? null : pacientes.get(0);
			}
			if (p != null){
				try{					
					Servidor.mensagemLog(bufferLog, "Conectando no servidor integrador em "+ipServidor+":"+portaServidor);
					final SocketCliente cliente = new SocketCliente(new Socket(ipServidor, portaServidor));
					// The short pause comes before the connection check and before the listener is
					// attached.
					Thread.sleep(300);
					if (cliente.isConnected()){
						cliente.addSocketClienteListener(new SocketClienteListener() {
							public void mensagemLida(SocketCliente socket, String mensagem) {
								synchronized (pacientes){
								if (mensagem.equals("<pacienterecebido/>")){
									Servidor.mensagemLog(bufferLog, "Paciente "+p.getCodigo()+" recebido com sucesso");
									cliente.fechar();
									pacientes.remove(p);
									if (gravarTemporario && contador > 0){
										contador = 0;
									}
								}else if (mensagem.equals("<reenviarpaciente/>")){
									cliente.escreverMensagem(StringUtil.tratarEntidadesHTML(p.getXML(), false, false));
									Servidor.mensagemLog(bufferLog, "Reenviando paciente "+p.getCodigo());
									// contador++ passes the value before the increment, so the
									// limit of 3 is reached on the fourth resend (0, 1, 2, 3).
									if (validaContagemErro(contador++, p)){										
										cliente.fechar();
										Servidor.mensagemLog(bufferLog, "Servidor nao respondeu por 3 vezes seguidas, ignorando envio do paciente "+p.getCodigo());
										if (gravarTemporario && contador > 0){
											contador = 0;
										}
									}
								}
								}
							}
						});
						cliente.escreverMensagem(StringUtil.tratarEntidadesHTML(p.getXML(), false, false));
					}
				}catch(UnknownHostException e){
					Servidor.mensagemLog(bufferLog, "Host do servidor desconhecido");
					synchronized (pacientes){
					if (validaContagemErro(contador++, p)){
						contador = 0;
					}
					}
				}catch(IOException e){
					Servidor.mensagemLog(bufferLog, "Servidor sem permissao de escrita");
					synchronized (pacientes){
					if (validaContagemErro(contador++, p)){
						contador = 0;
					}					
					}
				}catch(InterruptedException ie){
					Servidor.mensagemLog(bufferLog, "Erro ao esperar nova conexao");
					synchronized (pacientes){
					if (validaContagemErro(contador++, p)){
						contador = 0;
					}
					}
				}				
			}
			try{
				sleep(200);
			}catch(Exception e){}
		}
	}
	
	/**
	 * Returns true only when a temporary path is set and the count is exactly 3. In that case it
	 * removes the patient and writes its XML to a file named from the code padded to 8 digits, "_"
	 * and a timestamp, for example 00001234_<timestamp>. Without a path it always returns false,
	 * so the patient stays at the head of the list.
	 */
	private boolean validaContagemErro(int contador, DadosPaciente p){
		if (gravarTemporario && contador == 3){
			final String arquivo = Funcoes.preencheZero(p.getCodigo(), 8)+"_"+Funcoes.formataData("ddMMyyyyHHmmssZ", new Date());
			pacientes.remove(p);
			try{
				StringUtil.escreverArquivoTexto(pathTemporario+arquivo, p.getXML());
			}catch(Exception e){}
			return true;
		}
		return false;
	}

	public void adicionaPaciente(DadosPaciente p){
		Servidor.mensagemLog(bufferLog, "Paciente adicionado para envio (Evtevex): " + p.getCodigo());
		synchronized (pacientes){
			pacientes.add(p);
		}
	}	
	
}
