/*
 * Callback that is handed the ImagemDigitacao component. Unlike the other listeners here, it does
 * not extend EventListener.
 */
package evtevex.laboratorio.digitacao.evento;

import evtevex.laboratorio.digitacao.componente.ImagemDigitacao;

public interface ImagemDigitacaoListener {
	public void selecionarImagem(ImagemDigitacao componente);
}
