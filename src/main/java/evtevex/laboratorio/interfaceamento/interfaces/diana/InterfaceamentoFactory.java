/*
 * Lets the interfacing framework create the Diana equipment interface for a parent window and
 * describe it by display name, classpath help page and communication-type code.
 */
package evtevex.laboratorio.interfaceamento.interfaces.diana;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // A new Diana is built on each call, so callers never share an instance.
        return new Diana(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Diana";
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
        return "/evtevex/laboratorio/interfaceamento/interfaces/ajuda/diana.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
