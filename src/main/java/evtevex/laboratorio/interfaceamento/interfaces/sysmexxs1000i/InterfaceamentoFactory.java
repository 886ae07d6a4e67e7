/*
 * Factory that describes the Sysmex XS1000i to the interfacing framework: it supplies the display
 * name, help page and communication type, and builds a SysmexXS1000i bound to the given parent
 * window.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000i;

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
        return new SysmexXS1000i(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Sysmex XS1000i";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        // Absolute resource-style path to this instrument's HTML help page.
        return "/evtevex/laboratorio/interfaceamento/ajuda/sysmexxs1000i.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
