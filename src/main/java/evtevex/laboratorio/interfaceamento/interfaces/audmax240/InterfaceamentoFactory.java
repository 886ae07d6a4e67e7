/*
 * Lets the interfacing framework create Audmax240 instances and describe them. It gives the shared
 * name, a help page resource path and communication type 3, and returns null for both requisition
 * send and return settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audmax240;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // A new interface object is built on each call.
        return new Audmax240(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return Audmax240.AUDMAX_240;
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/audmax240.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
    
}
