/*
 * Registers the BC 2300 interface under that display name and creates its BC2300 instance for a
 * parent window. It also points to the help page on serial setup.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc2300;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Fábrica do interfaceamento do equipamento BC 2300.
 *
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getNomeInterfaceamento() {
        return "BC 2300";
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new BC2300(parent);
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/bc2300.html";
    }

    @Override
    public String getEnvioRequisicao() {
        // Both requisition-exchange descriptions return null for this equipment.
        return null;
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public int getTipoComunicacao() {
        // Returns communication type 0 to the registry of interfaces.
        return 0;
    }


}
