/*
 * Entry point that creates the CM 200 interface for the host program and gives its display name.
 * It reports communication type 0 and returns null for the send, return and serial info strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cm200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public int getTipoComunicacao() {
        return 0;
    }

    public String getEnvioRequisicao() {
        //nao usa
        return null;
    }

    public String getRetornoRequisicao() {
        return null;
    }

    public String getSerialInfo() {
        return null;
    }

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new CM200(parent);
    }

    public String getNomeInterfaceamento() {
        return "CM 200";
    }
}
