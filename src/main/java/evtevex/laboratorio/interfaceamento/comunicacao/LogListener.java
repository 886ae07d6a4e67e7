/*
 * Receives inbound and outbound message text; AbstractPort stores these as log listeners.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

public interface LogListener {

    public void inputLog(String mensagem);

    public void outputLog(String mensagem);
}
