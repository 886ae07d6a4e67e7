/*
 * Supplies the Miura interfacing to the wider program: it builds a Miura bound to the given parent
 * window, names it "Miura", points to its help page and reports communication type 4, while both
 * request-text getters return empty strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.miura;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
      return "";
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // Each call builds a new instance, so callers that need one shared interfacing must keep
        // the returned object.
        return new Miura(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Miura";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/miura.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 4;
    }

}
