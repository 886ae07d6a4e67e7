/*
 * Registers this integration as "Heco Plus": it builds a HecoPlus interface for the given frame
 * and points to a help page on the classpath. It gives no send or return request strings, and the
 * communication type is 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hecoplus;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
    public String getEnvioRequisicao() {
        return null;
    }

    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new HecoPlus(parent);
    }

    public String getNomeInterfaceamento() {
        return "Heco Plus";
    }

    public String getRetornoRequisicao() {
        return null;
    }

    public String getSerialInfo() {
        return ("/evtevex/laboratorio/interfaceamento/ajuda/hecoplus.html");
    }

    public int getTipoComunicacao() {
        return 0;
    }
}
