/*
 * Listener with one callback, exibirMensagem, which receives a MensagemEvento.
 */
package evtevex.laboratorio.digitacao.evento;

import java.util.EventListener;

public interface MensagemListener extends EventListener {
	public void exibirMensagem(MensagemEvento evento);
}
