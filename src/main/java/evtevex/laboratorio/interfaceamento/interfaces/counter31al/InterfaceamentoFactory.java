/*
 * Builds Counter31AL instances for a parent frame and reports their settings: the shared name
 * constant, a help page resource path and communication type 3, with null for both the request
 * send and return values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.counter31al;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Classe responsável por listar as configurações desta interface
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Counter31AL(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return Counter31AL.COUNTER_31_AL;
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        // Classpath resource path of the help page for this interfacing.
        return "/evtevex/laboratorio/interfaceamento/ajuda/counter31al.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }

}
