/*
 * Plugs the ChemWell interfacing into the generic interfacing setup. getInterfaceamento builds a
 * new Chemwell for the given parent frame, getNomeInterfaceamento supplies the display name, and
 * the remaining methods return fixed values without any lookup.
 */
package evtevex.laboratorio.interfaceamento.interfaces.chemwell;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent){
        return new Chemwell(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "ChemWell";
    }

    @Override
    public int getTipoComunicacao() {
        return 1;
    }

    @Override
    public String getSerialInfo() {
        return "";
    }

    @Override
    public String getEnvioRequisicao() {
        return "";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

}
