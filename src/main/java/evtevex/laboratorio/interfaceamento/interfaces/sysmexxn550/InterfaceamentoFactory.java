/*
 * Registers the Sysmex XN550 interface. It supplies the display name, the classpath help page,
 * communication type 3 and null for both requisition strings, and it creates the SysmexXN550
 * interface bound to the parent window.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn550;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public int getTipoComunicacao() {
        return 3;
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/sysmexxn550.html";
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Sysmex XN550";
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // Each call creates a new interface instance.
        return new SysmexXN550(parent);
    }
}
