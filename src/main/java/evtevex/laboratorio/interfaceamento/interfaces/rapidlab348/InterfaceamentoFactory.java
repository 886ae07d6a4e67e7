/*
 * Plugs the analyser into the interfacing framework: it creates a RapidLab348 interface for a
 * parent window and supplies the display name and the classpath path of the help page. It returns
 * null for both requisition formats and 0 as the communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.rapidlab348;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new RapidLab348(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "RapidLib 348";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/rapidlab348.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
