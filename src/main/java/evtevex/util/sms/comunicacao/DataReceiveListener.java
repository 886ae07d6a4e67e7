/*
 * Callback that receives each decoded text chunk read from a port.
 */
package evtevex.util.sms.comunicacao;

public interface DataReceiveListener {

	public void dataReceive(String msg);
}
