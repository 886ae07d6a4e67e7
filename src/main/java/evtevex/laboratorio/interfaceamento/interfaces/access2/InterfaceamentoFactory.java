/*
 * Connects the Access2 interface to the generic interfacing framework. getInterfaceamento builds a
 * new Access2 bound to the given parent window on every call. The other methods return fixed
 * values: the display name, a help page path, a communication type of 0, and a null send string
 * and an empty return string.
 */
package evtevex.laboratorio.interfaceamento.interfaces.access2;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame pai) {
        return new Access2(pai);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Access2";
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
        return "/evtevex/laboratorio/interfaceamento/interfaces/access2/ajuda/ajuda.html";
    }

    @Override
    public int getTipoComunicacao(){
        return 0;
    }
}
