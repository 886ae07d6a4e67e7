/*
 * Factory that plugs the Urit 3000 Vet Plus into the interfacing framework: it creates a
 * Urit3000VetPlus bound to the given parent window and supplies its display name and the path of
 * its help page.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urit3000vetplus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Urit3000VetPlus(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Urit 3000 Vet Plus";
    }

    /**
     * Both request-message accessors return null, so this device defines no send or return request
     * format.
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/urit3000vetplus.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
