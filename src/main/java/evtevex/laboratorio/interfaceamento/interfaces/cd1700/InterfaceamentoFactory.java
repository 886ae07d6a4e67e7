/*
 * Supplies the Abbott Cell-Dyn 1700 equipment interface to the framework, with its display name,
 * the resource path of its help page, communication type 0 and null for both request strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd1700;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public String getEnvioRequisicao() {
        return null;
    }

    /**
     * Builds a new CD1700 on every call, owned by the given parent window.
     */
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new CD1700(parent);
    }

    public String getNomeInterfaceamento() {
        return "Abbott Cell-Dyn 1700";
    }

    public String getRetornoRequisicao() {
        return null;
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/celldyn1700.html";
    }

    public int getTipoComunicacao() {
        return 0;
    }
}
