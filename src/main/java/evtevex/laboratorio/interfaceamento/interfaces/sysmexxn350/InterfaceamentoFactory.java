/*
 * Plugs the Sysmex XN 350 into the interfacing framework. It creates a SysmexXN350 bound to the
 * parent window and supplies a display name, a help page resource path and communication type 3.
 * Both request strings are null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn350;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
    public String getEnvioRequisicao() {
        return null;
    }

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new SysmexXN350(parent);
    }

    public String getNomeInterfaceamento() {
        return "Sysmex XN 350";
    }

    public String getRetornoRequisicao() {
        return null;
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/sysmexxn350.html";
    }

    public int getTipoComunicacao() {
        return 3;
    }
}
