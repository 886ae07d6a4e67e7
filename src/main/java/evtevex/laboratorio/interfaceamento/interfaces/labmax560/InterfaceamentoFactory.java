/*
 * Gives the framework a new LabMax560 for a parent window, plus fixed metadata: a display name, a
 * help page path on the classpath and communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax560;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new LabMax560(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "LabMax 560";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/labmax560.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }

    @Override
    public String getEnvioRequisicao() {
        // Returns null where getRetornoRequisicao returns an empty string; callers have to handle
        // both.
        return null;
    }
}
