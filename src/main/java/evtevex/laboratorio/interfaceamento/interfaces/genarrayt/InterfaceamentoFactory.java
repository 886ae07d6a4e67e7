/*
 * Registers the Genarrayt interface: it names it, builds a Genarrayt for a parent frame and points
 * to its help page, with empty request texts.
 */
package evtevex.laboratorio.interfaceamento.interfaces.genarrayt;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory
        implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return "";
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Genarrayt(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Genarrayt";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        // A classpath resource path to the HTML help page, not a file system path.
        return "/evtevex/laboratorio/interfaceamento/ajuda/genarrayt.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 1;

    }
}
