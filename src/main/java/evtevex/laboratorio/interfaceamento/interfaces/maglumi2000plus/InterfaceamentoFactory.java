/*
 * Registers the Maglumi 2000Plus interface with the interfacing framework. The factory builds a
 * Maglumi2000Plus tied to the given parent window and gives its display name and the path of a
 * help page resource. It returns empty strings for the request send and return texts, and 0 as the
 * communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maglumi2000plus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(javax.swing.JFrame parent) {
        return new Maglumi2000Plus(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Maglumi 2000Plus";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/maglumi2000plus.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
