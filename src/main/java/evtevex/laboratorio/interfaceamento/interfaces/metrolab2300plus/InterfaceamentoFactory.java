/*
 * Registers the Metrolab 2300 Plus equipment with the interface framework. It reports the display
 * name and builds a new Metrolab2300Plus bound to the given window whenever one is requested. The
 * requisition send and return settings and the serial info are reported as null, and the
 * communication type as 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.metrolab2300plus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * A factory for creating Interfaceamento objects.
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
    /*
     * (non-Javadoc)
     *
     * @see
     * evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory#getEnvioRequisicao
     * ()
     */
    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory#getInterfaceamento
     * (javax.swing.JFrame)
     */
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // Every call returns a new instance; nothing is cached between calls.
        return new Metrolab2300Plus(parent);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory#getNomeInterfaceamento
     * ()
     */
    @Override
    public String getNomeInterfaceamento() {
        // Same text that Metrolab2300Plus.getName() returns.
        return "Metrolab 2300 Plus";
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory#getRetornoRequisicao
     * ()
     */
    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory#
     * getSerialInfo()
     */
    @Override
    public String getSerialInfo() {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory#getTipoComunicacao
     * ()
     */
    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
