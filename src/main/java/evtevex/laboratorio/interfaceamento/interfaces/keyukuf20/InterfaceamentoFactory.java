/*
 * Factory the interfacing framework uses to create the KeyuKuF20 interfacing for a parent window
 * and to report its fixed settings: a name, a classpath path to a help page and communication type
 * 3. Both request strings are null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.keyukuf20;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public InterfaceamentoFactory() {
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // A new instance is built on every call, so each caller gets its own tab state.
        return new KeyuKuF20(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "GTS 1600";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/gts1600.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
    
    
}
