/*
 * Factory for the Selectra E interface: builds a SelectraE bound to the given parent frame. It
 * reports its display name, empty request strings, communication type 0 and the classpath path of
 * its own help page.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectrae;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new SelectraE(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Vitalab Selectra E";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/selectrae.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }

}
