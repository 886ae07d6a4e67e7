/*
 * Registers the analyzer interface with the generic interfacing framework: it builds a CobasC111
 * window bound to the given parent frame and supplies the display name, the help page resource
 * path and the communication settings the framework reads.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasc111;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new CobasC111(parent);
    }

    public String getNomeInterfaceamento() {
        return "Cobas C111";
    }

    public String getEnvioRequisicao() {
        return null;
    }

    public String getRetornoRequisicao() {
        return "";
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/interfaces/ajuda/cobasc111.html";
    }

    public int getTipoComunicacao() {
        return 0;
    }
}
