package evtevex.comum.padroes;

import java.util.EventObject;

/**
 * Classe para gerenciar o evento de pressionar
 * uma tecla no formulário
 */

public class TeclasEvent extends EventObject {

	/**
	 * The key code, such as KeyEvent.VK_F2 as sent by FrmPadrao.
	 */
	private int tecla;
	
	/**
	 * Construtor do evento
	 *
	 * @param source Object
	 * @param tecla int
	 */
	
	public TeclasEvent(Object source, int tecla) {
		super(source);
		this.tecla = tecla;
	}
	
	/**
	 * Método para obter a tecla pressionada
	 * @return int
	 */
	
	public int getTecla() {
		return tecla;
	}
}
