/*
 * Describes the BS 300 analyzer to the interfacing framework: display name "BS 300", a help page
 * resource path, communication type 3 and null request send/return strings. Each
 * getInterfaceamento call builds a new BS300 tied to the given parent frame.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs300;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public String getEnvioRequisicao() {
        return null;
    }

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new BS300(parent);
    }

    public String getNomeInterfaceamento() {
        return "BS 300";
    }

    public String getRetornoRequisicao() {
        return null;
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/bs300.html";
    }

    public int getTipoComunicacao() {
        return 3;
    }
}
