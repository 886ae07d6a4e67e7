/*
 * Registers the Maglumi 4000 with the interfacing framework. It supplies a display name, a
 * classpath path to an HTML help page, and a communication type code, and its factory method
 * builds the Maglumi4000 interface bound to the given parent window.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maglumi4000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
    /**
     * A new Maglumi4000 is built on each call, and nothing is cached here.
     */
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Maglumi4000(parent);
    }

    public String getNomeInterfaceamento() {
        return "Maglumi 4000";
    }

    public String getEnvioRequisicao() {
        return "";
    }

    public String getRetornoRequisicao() {
        return "";
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/maglumi4000.html";
    }

    public int getTipoComunicacao() {
        return 3;
    }
}
