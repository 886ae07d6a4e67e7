/*
 * Factory for the Maxcell 500D integration: it builds an integration tied to a parent window and
 * returns fixed settings. These are a display name, a help page resource path, communication type
 * 3, and null for both request values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxcell500d;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Maxcell500D(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Maxcell 500D";
    }

    /**
     * Null here and in getRetornoRequisicao, so this integration supplies neither request value.
     */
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/maxcell500D.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
