/*
 * Callback interface whose one method takes a handshake character.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

public interface SoftHandShakeListenerInput {
	public void handShakeCharReceivedInput(char c);
}
