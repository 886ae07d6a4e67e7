/*
 * Supplies the Advia 1800 interfacing: getInterfaceamento builds a new Advia1800 for the given
 * window on each call, the display name is fixed, the request and serial info getters return empty
 * strings and the communication type is 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new Advia1800(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Advia 1800";
    }

    @Override
    public String getEnvioRequisicao() {
        return "";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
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
