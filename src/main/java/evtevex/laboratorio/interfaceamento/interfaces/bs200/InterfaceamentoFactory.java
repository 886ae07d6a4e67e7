/*
 * Builds the BS200 interfacing object for a parent frame and reports its display name, the
 * classpath location of its help page, a fixed communication type code, and null for both
 * requisition send and return strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new BS200(parent);
    }

    public String getNomeInterfaceamento() {
        return "BS 200";
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/bs200.html";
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
