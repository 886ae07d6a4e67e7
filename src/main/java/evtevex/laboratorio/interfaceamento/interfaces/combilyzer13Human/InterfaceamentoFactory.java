/*
 * Registers the Combilyzer 13 Human interface by building a Combilyzer13Human for the given
 * window. It also supplies the display name, help page path and communication type 0; the request
 * send and return texts are empty strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.combilyzer13Human;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public InterfaceamentoFactory() {
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame frame) {
        return new Combilyzer13Human(frame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Combilyzer 13 Human";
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
        // Classpath resource path of the HTML help page returned as the serial information.
        return "/evtevex/laboratorio/interfaceamento/ajuda/combilyzer13human/combilyzer13Human.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
