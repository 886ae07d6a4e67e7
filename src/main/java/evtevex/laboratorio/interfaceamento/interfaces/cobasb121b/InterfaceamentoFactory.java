/*
 * Creates a CobasB121B interface for a given parent frame and describes it. It supplies the
 * display name, the help page resource path and communication type 0, and returns null for both
 * the request-sending and request-return settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasb121b;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory{

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new CobasB121B(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        // Same text as CobasB121B.getName.
        return "Cobas B121-B";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/cobasb121b.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
    
}
