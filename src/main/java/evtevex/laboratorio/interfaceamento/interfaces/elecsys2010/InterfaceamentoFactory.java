/*
 * Registers the Elecsys 2010 interface with the host. It creates an Elecsys2010 tied to the parent
 * frame and supplies its display name and the classpath path of its help page. It returns null for
 * both request strings and 0 as the communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elecsys2010;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Elecsys2010(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Elecsys 2010";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/elecsys2010.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
