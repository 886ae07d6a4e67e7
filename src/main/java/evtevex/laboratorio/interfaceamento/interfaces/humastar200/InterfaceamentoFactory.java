/*
 * Registers the Humastar 200: it creates Humastar200 screens and names the interface. It returns
 * communication type 1, the path of an HTML help page as serial info, and null for both request
 * settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Humastar200(parent);
    }

    public String getNomeInterfaceamento() {
        return "Humastar 200";
    }

    public String getEnvioRequisicao() {
        return null;
    }

    public String getRetornoRequisicao() {
        return null;
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/humastar200.html";
    }

    public int getTipoComunicacao() {
        return 1;
    }
}
