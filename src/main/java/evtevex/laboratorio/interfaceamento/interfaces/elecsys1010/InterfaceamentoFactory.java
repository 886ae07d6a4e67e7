/*
 * Supplies the fixed settings of the Elecsys 1010 interface. It creates an Elecsys1010 for the
 * given parent window, gives the display name and the help page path, and returns null for both
 * request settings and a constant communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elecsys1010;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory{

    public String getEnvioRequisicao() {
        return null;
    }

    /**
     * Each call returns a new instance.
     */
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Elecsys1010(parent);
    }

    public String getNomeInterfaceamento() {
        return "Elecsys 1010";
    }

    public String getRetornoRequisicao() {
        return null;
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/elecsys1010.html";
    }

    public int getTipoComunicacao() {
        return 0;
    }

}
