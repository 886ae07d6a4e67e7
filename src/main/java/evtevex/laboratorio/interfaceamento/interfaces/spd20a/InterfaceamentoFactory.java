/*
 * Registers the SPD-20A with the interfacing framework: it gives the display name, the help page
 * path and communication type 1, leaves both request formats empty, and builds the equipment
 * object.
 */
package evtevex.laboratorio.interfaceamento.interfaces.spd20a;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return "";
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // A new SPD20A bound to the given parent frame is built on every call.
        return new SPD20A(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Shimadzu SPD-20A";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/spd20a.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 1;
    }
}
