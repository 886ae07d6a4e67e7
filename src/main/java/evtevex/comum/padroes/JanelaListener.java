package evtevex.comum.padroes;

import java.util.EventListener;

/**
 * Interface para monitorar janelas
 * do sistemas
 */

public interface JanelaListener extends EventListener {
	
	/**
	 * Método que é chamado sempre que a<br>
	 * janela for fechada
	 */
	
	public abstract void fechouJanela();
}
