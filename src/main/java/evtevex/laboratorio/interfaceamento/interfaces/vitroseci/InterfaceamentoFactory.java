/*
 * Registers the Vitros Eci interfacing. It builds a VitrosEci tied to the parent window and gives
 * its display name, its serial help page path and communication type 0. It returns null for both
 * request send and request return descriptions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitroseci;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new VitrosEci(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Vitros Eci";
    }

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/vitroseci.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
