/*
 * Registers this instrument with the program. getInterfaceamento creates a new Humastar600 for the
 * given window. The remaining methods give its display name, the resource path of a help page and
 * the communication settings, with null as the request to send and an empty string as the expected
 * reply.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar600;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Humastar600(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Humastar 600";
    }

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/humastar600.html";
    }
    
    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
