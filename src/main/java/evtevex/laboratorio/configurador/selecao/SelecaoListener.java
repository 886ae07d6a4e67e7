/*
 * Declares two callbacks, each taking a ChangeEvent: one for selection events and one for changed
 * data.
 */
package evtevex.laboratorio.configurador.selecao;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

public interface SelecaoListener extends EventListener{
	public void eventoSelecao(ChangeEvent evento);
	public void dadosAlterados(ChangeEvent evento);
}
