/*
 * Registers the Mykov 360 interface: it gives the display name, the classpath help page,
 * communication type 3, and null for both requisition send and return. getInterfaceamento builds a
 * new Mykov360 for the given parent frame on each call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykov360;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getNomeInterfaceamento() {
        return "Mykov 360";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/mykov360.html";
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Mykov360(parent);
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
