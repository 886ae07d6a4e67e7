/*
 * Receives raw port traffic: outputLog for sent text, inputLog for received text.
 */
package evtevex.util.sms.comunicacao;

public interface LogListener {

	public void outputLog(String msg);
	
	public void inputLog(String msg);
}
