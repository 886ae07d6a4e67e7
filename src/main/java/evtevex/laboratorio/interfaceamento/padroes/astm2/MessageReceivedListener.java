/*
 * Callback interface notified with a Message once it has been received.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2;

public interface MessageReceivedListener {

	void messageReceived(Message message);

}
