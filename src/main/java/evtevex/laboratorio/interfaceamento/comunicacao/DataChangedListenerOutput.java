/*
 * Single no-argument callback that signals a change on the output side.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

public interface DataChangedListenerOutput {
    public void dataChangedOutput();
}
