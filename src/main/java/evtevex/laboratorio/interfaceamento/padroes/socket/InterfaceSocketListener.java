package evtevex.laboratorio.interfaceamento.padroes.socket;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.comunicacao.DataChangedListenerInput;
import evtevex.laboratorio.interfaceamento.comunicacao.DataChangedListenerOutput;
import evtevex.laboratorio.interfaceamento.comunicacao.SoftHandShakeListenerInput;
import evtevex.laboratorio.interfaceamento.comunicacao.SoftHandShakeListenerOutput;

import java.util.EventObject;

/**
 * A <code>Listener</code> default para interfaces do tipo Socket.<br>
 * Utilize quando não forem utilizados os eventos RXchar, TXchar, Handshake, etc.<br>
 * Caso sejam utilizados, utilize o <code>AbstractInterfaceamentoListener</code>, o <code>DataChangedListenerInput</code>
 * e o <code>DataChangedListenerOutput</code>
 */
public abstract class InterfaceSocketListener extends AbstractInterfaceamentoListener implements DataChangedListenerInput, DataChangedListenerOutput, SoftHandShakeListenerInput, SoftHandShakeListenerOutput {

    /**
     * Ativado quando o tempo de espera pela resposta do Host/LIS acabar
     */
    @Override
    @Deprecated
    public void fcTimedOut(EventObject e) throws Exception {}

    /**
     * Ativado quando algum caracter Handshake é recebido
     */
    @Override
    @Deprecated
    public void handShakeCharReceived(char c) {}

    /**
     * Ativado quando algum um caracter de dados é recebido
     */
    @Override
    @Deprecated
    public void dataChanged() {}

    /**
     * Unlike the other overrides, this one is not deprecated. It is left empty, so subclasses need
     * not implement it.
     */
    @Override
    public void dataChangedInputTriplex() {}

}
