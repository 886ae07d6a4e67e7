/*
 * Registers the BTLyzer 150: it creates the BT150 screen for a window and gives its display name.
 * It returns null for both request formats, an empty help path and communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bt150;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public String getEnvioRequisicao() {
        return null;
    }

    public AbstractInterfaceamento getInterfaceamento(JFrame owner) {
        return new BT150(owner);
    }

    public String getNomeInterfaceamento() {
        return "BTLyzer 150";
    }

    public String getRetornoRequisicao() {
        return null;
    }

    public String getSerialInfo() {
        return "";
    }

    public int getTipoComunicacao() {
        return 0;
    }

}
