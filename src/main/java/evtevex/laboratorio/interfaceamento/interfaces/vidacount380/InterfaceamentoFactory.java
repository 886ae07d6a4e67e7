/*
 * Plugs the VIDACOUNT380 interface into the program: it builds a Vidacount380 panel for a parent
 * window and gives fixed answers about it, including a resource path to an HTML page and
 * communication type 3.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount380;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Vidacount380(parent);
    }

    public String getNomeInterfaceamento() {
        return "VIDACOUNT380";
    }

    public String getEnvioRequisicao() {
        // Both request strings are null, so this factory supplies no fixed text to send or to
        // expect back.
        return null;
    }

    public String getRetornoRequisicao() {
        return null;
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/vidacount380.html";
    }

    public int getTipoComunicacao() {
        return 3;
    }

}
