/*
 * Tells the framework how to build and describe the Urit 8030 connection. It creates a new
 * Urit8030 for the given window and gives its display name and help page path. It reports
 * communication type 3 and returns null for both request strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urit8030;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame frame) {
        return new Urit8030(frame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Urit 8030";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/urit8030.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
