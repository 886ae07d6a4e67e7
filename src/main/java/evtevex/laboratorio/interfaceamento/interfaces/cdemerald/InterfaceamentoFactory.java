/*
 * Provides the Cell-Dyn Emerald interface through the AbstractInterfaceamentoFactory contract:
 * getInterfaceamento builds a new CDEmerald on the given parent frame, and getNomeInterfaceamento
 * gives its display name. The request-sending, return and serial-info getters return null, and the
 * communication type is 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cdemerald;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory{

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new CDEmerald(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Cell-Dyn Emerald";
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
        return null;
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }

}
