/*
 * Implements the factory contract for the XL 640 handler. Each getInterfaceamento call builds a
 * new Xl640 bound to the given parent window. The other methods describe it: its display name,
 * help page resource path and communication type 3, with empty strings for both request texts.
 */
package evtevex.laboratorio.interfaceamento.interfaces.xl640;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Xl640(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "XL 640";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/xl640.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }

}
