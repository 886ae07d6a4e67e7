/*
 * Registers the H560 with the framework. It gives the name and the help page resource path,
 * creates an H560 for a parent frame, and reports communication type 3. Both request strings are
 * null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.h560;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new H560(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "H560";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/h560.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
    
}
