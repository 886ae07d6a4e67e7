/*
 * Registers the analyzer interface with the generic interfacing framework: it creates a CobasC311
 * window on the given frame and reports the display name, the help page resource path, empty
 * request send and return strings, and the communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasc311;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public InterfaceamentoFactory() {
    }

    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new CobasC311(jFrame);
    }

    public String getNomeInterfaceamento() {
        return "Cobas c311";
    }

    public String getEnvioRequisicao() {
        return "";
    }

    public String getRetornoRequisicao() {
        return "";
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/cobasc311.html";
    }

    public int getTipoComunicacao() {

        return 0;

    }
}
