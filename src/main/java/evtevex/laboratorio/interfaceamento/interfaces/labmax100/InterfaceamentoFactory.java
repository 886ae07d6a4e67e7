/*
 * Registers the Lab Max 100 interface: it creates LabMax100 windows, gives the display name and a
 * help page path, declares no request send or return strings, and reports communication type 6.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax100;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new LabMax100(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Lab Max 100";//$NON-NLS-1$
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/labmax100.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 6;
    }
}
