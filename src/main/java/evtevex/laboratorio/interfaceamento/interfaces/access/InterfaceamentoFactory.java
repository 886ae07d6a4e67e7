/*
 * Creates the Access interfacing object for a given parent frame and returns fixed descriptive
 * values for it: a display name, the classpath path of an HTML help page, null for the
 * send-request text, an empty string for the return-request text, and communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.access;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new Access(jFrame);
    }

    public String getNomeInterfaceamento() {
        return "Beckman Coulter Access";
    }

    public String getEnvioRequisicao() {
        return null;
    }

    public String getRetornoRequisicao() {
        return "";
    }

    public String getSerialInfo() {
        // Classpath resource path of the HTML help page shown for this interface.
        return "/evtevex/laboratorio/interfaceamento/ajuda/access/access.html";
    }

    /**
     * Tipo de comunicação
     */
    public int getTipoComunicacao() {
        return 0;
    }
}
