/*
 * Registers the Petrifilm reader with the interfacing framework: getInterfaceamento builds a
 * LeitoraPetrifilm for the given parent window. The other methods return its display name, the
 * classpath path of its help page and fixed settings, with null as the request-sending text and an
 * empty return text.
 */
package evtevex.laboratorio.interfaceamento.interfaces.leitorapetrifilm;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory{

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new LeitoraPetrifilm(parent);
    }

    public String getNomeInterfaceamento() {
        return "Leitora Petrifilm";
    }

    public String getEnvioRequisicao() {
        return null;
    }

    public String getRetornoRequisicao() {
        return "";
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/leitorapetrifilm.html";
    }

    public int getTipoComunicacao() {
        return 1;
    }
    
}
