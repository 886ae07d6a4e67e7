/*
 * Creates the Urivision interface and reports its fixed settings to the caller: the display name,
 * empty strings for request sending and return, the classpath path of its help page, and
 * communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urivision;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Urivision(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Urivision";
    }

    @Override
    public String getEnvioRequisicao() {
        return "";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/"
                + "evtevex/laboratorio/interfaceamento/ajuda/urivision.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
