/*
 * Registers the EB5500 integration. getInterfaceamento creates an EB5500 bound to the given parent
 * window, and the other methods give its display name, the eb5500 help page resource, null for
 * both requisition values and communication type 3.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb5500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new EB5500(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "EB5500";
    }

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/eb5500.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
