/*
 * Two no-argument callbacks: dataChangedInput and dataChangedInputTriplex.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

public interface DataChangedListenerInput {
    public void dataChangedInput();

    public void dataChangedInputTriplex();
}
