/*
 * Registers the Mykov Plus interfacing. It builds a MykovPlus bound to the given window and
 * supplies its display name, help page path and communication type, giving no request send or
 * return text.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykovplus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // A new instance is built per call, and the tabs it caches live in that instance.
        return new MykovPlus(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Mykov Plus";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/bs200.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
