/*
 * Registers the Euro Line Scan interface: it builds the EuroLineScan screen for a parent frame and
 * supplies the display name, the help page resource path and communication type code 1.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eurolinescan;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements
        AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new EuroLineScan(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Euro Line Scan";
    }

    @Override
    public String getEnvioRequisicao() {
        // The request-send text is empty, while getRetornoRequisicao returns null rather than an
        // empty string.
        return "";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/eurolinescan.html";
    }

    @Override
    public int getTipoComunicacao() {
        // The Express Plus factory returns 0 here instead.
        return 1;
    }
    
}
