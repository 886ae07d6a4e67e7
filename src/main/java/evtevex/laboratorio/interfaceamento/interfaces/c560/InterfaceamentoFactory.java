/*
 * Factory the interfacing framework uses for the C560 equipment: it creates the C560 instance for
 * a parent window and supplies the equipment name, help page path and communication type code,
 * while returning null for both request send and return settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.c560;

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
        return new C560(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "C560";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/c560.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
