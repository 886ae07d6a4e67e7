/*
 * Registers the Dymind Hematology DH76 integration. getInterfaceamento builds a
 * Dymindhematologydh76 bound to the given parent window. The other methods give its display name,
 * the classpath path of its own help page and communication type 3, and return null for both
 * requisition values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dymindhemotologydh76;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 *
 *      Fábrica da interface Dymind Hematology DH76
 *
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Dymindhematologydh76(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Dymind Hematology DH76";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/dymindhematologydh76.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
