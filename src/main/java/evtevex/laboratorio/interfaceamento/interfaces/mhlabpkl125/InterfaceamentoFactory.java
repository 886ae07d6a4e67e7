/*
 * Registers the MH-Lab PKL125 equipment with the interface framework. It gives the display name
 * and builds a new MhlabPkl125 for the given window on each call. It returns a help page path as
 * its serial info and 3 as the communication type, while the requisition send and return settings
 * are null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mhlabpkl125;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * A factory for creating Interfaceamento objects.
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory#getInterfaceamento(javax.swing.JFrame)
     */
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // Every call returns a new instance; nothing is cached between calls.
        return new MhlabPkl125(parent);
    }

    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory#getNomeInterfaceamento()
     */
    @Override
    public String getNomeInterfaceamento() {
        return "MH-Lab PKL125";
    }

    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory#getEnvioRequisicao()
     */
    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory#getRetornoRequisicao()
     */
    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory#getSerialInfo()
     */
    @Override
    public String getSerialInfo() {
        // Points at an HTML page under the ajuda folder of the interface package.
        return "/evtevex/laboratorio/interfaceamento/ajuda/mhlabpkl125.html";
    }

    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory#getTipoComunicacao()
     */
    @Override
    public int getTipoComunicacao() {
        // The Metrolab 2300 Plus factory reports 0 here instead.
        return 3;
    }

}
