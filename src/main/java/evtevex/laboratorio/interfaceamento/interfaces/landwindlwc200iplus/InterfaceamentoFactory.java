/*
 * Plugs this device into the application. It builds the LandwindLWC200iPlus screen for a given
 * parent frame, gives its display name and help resource path, and reports communication type 3.
 * Both requisition send and return paths are null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.landwindlwc200iplus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new LandwindLWC200iPlus(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Landwind LWC 200i Plus";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/landwindlwc200iplus.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }

}
