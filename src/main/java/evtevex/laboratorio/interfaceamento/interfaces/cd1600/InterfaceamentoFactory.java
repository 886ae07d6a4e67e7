/*
 * Registers this instrument by creating a CD1600 screen for the given parent frame. It also gives
 * a display name and the classpath path of a serial help page, returns null for both the request
 * send and request return settings, and returns communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd1600;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public String getEnvioRequisicao() {
        return null;
    }

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new CD1600(parent);
    }

    public String getNomeInterfaceamento() {
        return "Abbott Cell-Dyn 1600";
    }

    public String getRetornoRequisicao() {
        return null;
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/celldyn1600.html";
    }

    public int getTipoComunicacao() {
        return 0;
    }

}
