package evtevex.integradores.pacientes;

/**
 * Ouvinte das mensagens lidas por um SocketCliente
 * 
 */
public interface SocketClienteListener {

    public void mensagemLida(SocketCliente socket, String mensagem);
}
