/*
 * Entry point for this analyzer: it builds a CDRuby for the given frame and reports its display
 * name. It returns null for the requisition send and return settings, an empty serial info string
 * and communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cdruby;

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
        return new CDRuby(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Cell-Dyn Ruby";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
