/*
 * Callbacks that SocketFilial fires on close, on each complete message and on read errors.
 */
package evtevex.integracao.servidor.remover;

public interface SocketFilialListener {

    public void socketFechado(SocketFilial socketFilial);

    public void mensagemLida(SocketFilial socketFilial, String mensagem) throws Exception;

    public void erroAoLerMensagem(SocketFilial socketFilial, String mensagem);

}
