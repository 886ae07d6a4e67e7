/*
 * Abstract socket-server listener that takes all of its behaviour from InterfaceASTMListener and
 * re-declares the data-changed and soft-handshake listener interfaces; its no-argument constructor
 * only calls the superclass.
 */
package evtevex.laboratorio.interfaceamento.padroes.socket;

import evtevex.laboratorio.interfaceamento.comunicacao.DataChangedListenerInput;
import evtevex.laboratorio.interfaceamento.comunicacao.DataChangedListenerOutput;
import evtevex.laboratorio.interfaceamento.comunicacao.SoftHandShakeListenerInput;
import evtevex.laboratorio.interfaceamento.comunicacao.SoftHandShakeListenerOutput;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;

/**
 * A <code>Listener</code> default para interfaces do tipo Socket Server.<br>
 */
public abstract class InterfaceSocketServerListener extends InterfaceASTMListener implements DataChangedListenerInput, DataChangedListenerOutput, SoftHandShakeListenerInput, SoftHandShakeListenerOutput {
	
	public InterfaceSocketServerListener() {
		super();
	}
	
}
