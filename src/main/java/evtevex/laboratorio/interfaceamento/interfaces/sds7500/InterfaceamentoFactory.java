/*
 * Registers the SDS7500 interface: it gives its name, builds an SDS7500 bound to the parent frame,
 * and points to its help page. Both requisition strings are empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sds7500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return "";
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new SDS7500(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "SDS7500";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/sds7500.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 1;
    }
}
