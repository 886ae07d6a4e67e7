package evtevex.laboratorio.util.faturamento;

import java.util.EventListener;

/**
 * interface que deve ser implementada por componentes que necessitam ser avisados
 * quando outro componente for selecionado
 */
public interface SelecaoListener extends EventListener {
	/**
	 * No argument is passed. Implementers must read the selection from the source themselves.
	 */
	public void selecionado();
}
