/*
 * Factory through which the interfacing framework creates and describes the BC 3200 interface. It
 * returns a new BC3200 per call, the display name, the help page path and communication type 0,
 * and null for the requisition send and return strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc3200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory{

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // Creates a new instance on every call.
        return new BC3200(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "BC 3200";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        // Classpath resource of the HTML help page shown for this instrument.
        return "/evtevex/laboratorio/interfaceamento/ajuda/bc3200.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
