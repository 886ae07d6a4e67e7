/*
 * Supplies the fixed settings of the Eclectica interface. It creates an Eclectica bound to the
 * given parent window, gives the display name and the help page path, and returns constant values
 * for the request settings and the communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eclectica;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Eclectica(parent);
    }

    public String getNomeInterfaceamento() {
        return "Eclectica";
    }

    public String getEnvioRequisicao() {
        return null;
    }

    public String getRetornoRequisicao() {
        return "";
    }

    /**
     * Classpath resource path of the help page for this interface.
     */
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/interfaces/ajuda/eclectica.html";
    }

    public int getTipoComunicacao() {
        return 0;
    }

}
