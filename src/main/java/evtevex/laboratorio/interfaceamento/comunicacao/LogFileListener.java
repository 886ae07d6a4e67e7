/*
 * Receives inbound and outbound message text; AbstractPort stores these as log-file listeners.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

public interface LogFileListener {
    public void inputLogFile(String mensagem);

    public void outputLogFile(String mensagem);
}
