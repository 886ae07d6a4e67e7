package evtevex.integradores.pacientes;

import evtevex.util.StringUtil;

import java.net.Socket;

/**
 * Classe usada para enviar dados para o int-pacientes.
 *
 */
public class Cliente implements SocketClienteListener {

	private SocketCliente socket;
	private DadosPaciente ultimoPaciente = null;
	private final boolean DEBUG = true;

	/**
	 * Cria o socket para conectar na máquina e porta definida.
	 *
	 * @param ip onde o servidor está sendo executado
	 * @return Se está conectado ou não
	 */
	public boolean conectar(String ip) {
		boolean retorno = false;
		try {
			// The port is fixed at 4447. Any failure to open the connection, such as an unknown
			// host or a refused connection, is caught below and reported as false.
			socket = new SocketCliente(new Socket(ip, 4447));
			// Waits 300 ms after opening before it registers the listener and reads the connection
			// state.
			Thread.sleep(300);
			socket.addSocketClienteListener(this);
			retorno = socket.isConnected();
		} catch (Exception e) {
			if (DEBUG) {
				e.printStackTrace();
			}
			retorno = false;
		}
		return retorno;
	}

	/**
	 * Função que enviará o dados de um paciente para integração.
	 *
	 * @param p dados do paciente para enviar ao sistema de integração
	 */
	public void enviarPaciente(DadosPaciente p) {
		// Does nothing when there is no open connection, and the caller gets no signal.
		if (socket != null && socket.isConnected()) {
			// Kept so that a <reenviarpaciente/> reply can send the same patient again.
			if (ultimoPaciente != p) {
				ultimoPaciente = p;
			}
			try {
				// Every send, resends included, is delayed 350 ms.
				Thread.sleep(350);
			} catch (Exception e) {
				if (DEBUG) {
					e.printStackTrace();
				}
			}
			// If getXML fails it returns an empty string, and an empty
			// <pacientejalis></pacientejalis> is still sent.
			socket.escreverMensagem("<pacientejalis>" + converteAcentosParaHtml(p.getXML()) + "</pacientejalis>");
		}
	}

	/**
	 * Função chamada automaticamente quando chega uma mensagem do servidor.
	 *
	 */
	@Override
	public void mensagemLida(SocketCliente socket, String mensagem) {
		// Compared as whole, exact strings; any other message is ignored.
		if (mensagem.equals("<pacienterecebido/>")) {
			// caso o servidor informa que recebeu o paciente, então o cliente deve fechar a conexão
			fecharCliente();
		} else if (mensagem.equals("<reenviarpaciente/>")) {
			enviarPaciente(ultimoPaciente);
		}
	}

	/**
	 * Método usado para efeitos de teste do sistema
	 */
	public static void main(String[] args) {
		Cliente c;
		String tmp;
		int i = 0;
		// Runs once: prints a sample, its entity-encoded form and the decoded round trip, then
		// exits the JVM.
		while (i++ < 1) {
			c = new Cliente();
			tmp = "Teste de mensagem com vários acentos e com ç, á é í ó ú Ç Á É Í ' & ~ ã ";
			System.out.println(tmp);
			System.out.println(tmp = c.converteAcentosParaHtml(tmp));
			System.out.println(StringUtil.converteHtmlParaAcentos(tmp));
			System.exit(0);
		}
	}

	/**
	 * Método para fechar o cliente antes que o servidor o faça automaticamente
	 */
	public void fecharCliente() {
		if (socket != null && socket.isConnected()) {
			// Tells the server before the socket is closed.
			socket.escreverMensagem("<fechar/>");
			socket.fechar();
		}
	}

	/**
	 * Método que converte os acentos e caracteres especiais para entidades html.
	 */
	private String converteAcentosParaHtml(String xml) {
		return StringUtil.tratarEntidadesHTML(xml, false, false);
	}

}
