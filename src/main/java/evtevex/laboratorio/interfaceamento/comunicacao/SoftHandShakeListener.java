/*
 * Callback that receives one handshake character detected on a port.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

public interface SoftHandShakeListener {
	public void handShakeCharReceived(char c);
}
