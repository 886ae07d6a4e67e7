/*
 * Callback interface whose one method takes a handshake character.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

public interface SoftHandShakeListenerOutput {
	public void handShakeCharReceivedOutput(char c);
}
