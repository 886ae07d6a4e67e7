package evtevex.comum.padroes;

import java.util.EventListener;

/**
 * Interface para gerenciar as teclas pressionadas dentro do formulário
 */

public interface TeclasListener extends EventListener {
	
	/**
	 * Método para tratar a tecla pressionada
	 * @param e TeclasEvent
	 */
	
	public abstract void teclaPressionada(TeclasEvent e);
}
