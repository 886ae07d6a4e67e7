/*
 * Callback for a single-character control reply such as ACK or NAK.
 */
package evtevex.util.sms.comunicacao;

public interface HandShakeListener {

	public void handShakeReceive(char handShake);
}
