/*
 * Builds the BS120 interfacing object for a parent frame and reports its display name, the
 * classpath location of its help page, a fixed communication type code, and null for both
 * requisition send and return strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs120;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new BS120(parent);
    }

    public String getNomeInterfaceamento() {
        return "BS 120";
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/bs120.html";
    }

    public int getTipoComunicacao() {
        return 3;
    }

    public String getEnvioRequisicao() {
        return null;
    }

    public String getRetornoRequisicao() {
        return null;
    }
}
