/*
 * Factory for the Selectra2Uni interface: builds one bound to the parent frame. It reports the
 * same display name as the Selectra2 factory, empty request strings, communication type 0 and its
 * own help page path on the classpath.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectra2uni;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Selectra2Uni(parent);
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/selectra2uni.html";
    }

    public int getTipoComunicacao() {
        return 0;
    }

}
