/*
 * Notified with the previous and the new phase whenever a phase changes.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2;

public interface PhaseListener {

	public void phaseChanged(InterfaceASTMListener.Phase oldPhase, InterfaceASTMListener.Phase newPhase);

}
