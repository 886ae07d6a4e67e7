/*
 * Registers the Dirui H-300 with the framework. It gives the display name and the help page
 * resource path, creates an H300 for a parent frame, and reports communication type 0. Both
 * request strings are null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.h300;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Dirui H-300";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/h300.html";
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new H300(parent);
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
    
}
