/*
 * Factory that registers the analyzer under its display name and builds a new GemPremier3500 panel
 * for each getInterfaceamento call. The send and return request methods both return null, and
 * getSerialInfo returns the classpath path of an HTML help page.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gempremier3500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public String getEnvioRequisicao() {
        return null;
    }

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new GemPremier3500(parent);
    }

    public String getNomeInterfaceamento() {
        return "Gem Premier 3500";
    }

    public String getRetornoRequisicao() {
        return null;
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/gempremier3500.html";
    }

    public int getTipoComunicacao() {
        // The constant is returned as is; its meaning is defined by the code that reads it.
        return 4;
    }

}
