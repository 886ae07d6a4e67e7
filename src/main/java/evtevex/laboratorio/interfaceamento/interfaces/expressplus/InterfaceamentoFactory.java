/*
 * Registers the Express Plus interface: it builds the ExpressPlus screen for a parent frame and
 * supplies the display name, the help page resource path, empty request texts and communication
 * type code 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.expressplus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new ExpressPlus(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Express Plus";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/expressplus.html";
    }

    @Override
    public int getTipoComunicacao() {
        // The Euro Line Scan factory returns 1 here.
        return 0;
    }

    @Override
    public String getEnvioRequisicao() {
        return "";
    }
}
