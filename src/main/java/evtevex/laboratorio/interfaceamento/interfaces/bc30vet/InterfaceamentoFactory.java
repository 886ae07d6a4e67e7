/*
 * Factory through which the interfacing framework creates and describes the BC-30 VET interface.
 * It returns a new BC30Vet per call, the display name, the help page resource path and
 * communication type 4, and null for both requisition send and return strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc30vet;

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
        // A new instance is created on every call, so no state is shared between screens.
        return new BC30Vet(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "BC-30 VET";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        // Classpath resource path of the HTML help page, not a port setting.
        return "/evtevex/laboratorio/interfaceamento/ajuda/bc30vet.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 4;
    }

}
