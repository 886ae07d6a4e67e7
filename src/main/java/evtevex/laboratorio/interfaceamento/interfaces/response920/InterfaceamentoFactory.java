/*
 * Registers the Response 920 interface: each getInterfaceamento call builds a new Response920 on
 * the given frame, the display name is "Response 920", both request strings are empty,
 * getSerialInfo returns the path of an HTML help page, and the communication type is 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.response920;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Response920(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Response 920";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/response920.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
