/*
 * Tells the interfacing framework how to build and describe the Elite 580 interface. It creates an
 * Elite580 for the given window and names it "Elite 580". It points to a help page on the
 * classpath, returns communication type 3, and returns null for both request sending and request
 * return.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elite580;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Elite580(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Elite 580";
    }

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/elite580.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
