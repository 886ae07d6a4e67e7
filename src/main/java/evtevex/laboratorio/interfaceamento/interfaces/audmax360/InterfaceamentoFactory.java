/*
 * Registers the Audmax 360 interface under that name, creates its Audmax360 window for a parent
 * frame and points to its serial help page. No requisition send or return string is provided: both
 * return null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audmax360;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Audmax360(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Audmax 360";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/audmax360.html";
    }
}
