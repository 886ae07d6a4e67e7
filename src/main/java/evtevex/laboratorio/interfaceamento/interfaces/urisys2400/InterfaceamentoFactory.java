/*
 * Implements AbstractInterfaceamentoFactory for the Urisys 2400. It creates the interface for a
 * window and supplies its name, the help page resource path, empty request send and return strings
 * and communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urisys2400;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        // Each call builds a new instance.
        return new Urisys2400(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Urisys 2400";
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
        // Absolute classpath resource path of the serial help page.
        return "/evtevex/laboratorio/interfaceamento/ajuda/urisys2400.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
