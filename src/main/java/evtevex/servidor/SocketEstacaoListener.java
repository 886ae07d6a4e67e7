/*
 * Callbacks SocketEstacao fires from its background threads: disconnection and each valid message.
 */
package evtevex.servidor;

import java.util.EventListener;

public interface SocketEstacaoListener extends EventListener {

    public void estacaoDesconectou(SocketEstacao estacao);

    public void leuMensagem(SocketEstacao estacao, Mensagem msn);
}
