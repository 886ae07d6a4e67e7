/*
 * Factory for the Selectra2 interface: builds one bound to the given parent frame and reports its
 * display name, empty request strings, communication type 0 and the classpath path of its help
 * page.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectra2;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Selectra2(parent);
    }

    public String getNomeInterfaceamento() {
        return "Vitalab Selectra II";
    }

    public String getEnvioRequisicao() {
        return "";
    }

    public String getRetornoRequisicao() {
        return "";
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/selectra2.html";
    }

    public int getTipoComunicacao() {
        return 0;
    }

}
