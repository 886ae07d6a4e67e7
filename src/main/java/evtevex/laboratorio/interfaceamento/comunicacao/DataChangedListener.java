/*
 * Callback registered with a port that signals that its data changed, without passing any data.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

public interface DataChangedListener {

    public void dataChanged();

}
