/*
 * Factory for the Maxcell 500D Auto integration: it builds an integration bound to a parent window
 * and reports fixed settings. These are a display name, a help page resource path, communication
 * type 3, and null for both request values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxcell500dauto;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new MaxCell500DAuto(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Maxcell 500D Auto";
    }

    @Override
    public String getEnvioRequisicao() {
        // Null here and in getRetornoRequisicao, so neither request value is configured for this
        // integration.
        return null;
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/maxcell500DAuto.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
