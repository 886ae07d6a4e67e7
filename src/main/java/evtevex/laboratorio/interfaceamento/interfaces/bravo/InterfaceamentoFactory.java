/*
 * Registers the Bravo interface: it creates a Bravo frontend for the given frame, names it
 * "Bravo", points to its HTML help page and reports communication type 6. The request send and
 * return strings are empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bravo;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new Bravo(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Bravo";
    }

    @Override
    public String getEnvioRequisicao() {
        return "";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/bravo/bravo.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 6;
    }
}
