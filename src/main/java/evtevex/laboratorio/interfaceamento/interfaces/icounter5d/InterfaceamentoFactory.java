/*
 * Registers the Icounter5D interface with the framework. It builds the Icounter5D instance for a
 * parent window and supplies its name, an HTML resource path and the communication type code 3,
 * and it returns null from both requisition getters.
 */
package evtevex.laboratorio.interfaceamento.interfaces.icounter5d;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Icounter5D(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Icounter5D";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/icounter5d.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
