/*
 * Reports the outcome of sending a Message as one of three results.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm2;

public interface MessageSentCallback {

	void messageSent(Message message, MessageSentResult result);

	enum MessageSentResult {
		SUCCESS,
		ERROR,
		NOT_SEND
	}

}
