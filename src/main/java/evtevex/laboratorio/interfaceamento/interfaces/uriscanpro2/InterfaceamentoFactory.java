/*
 * Supplies the equipment driver: it builds a UriscanPro2 screen for the given window and provides
 * its display name, help page path and fixed settings (empty request formats, communication type
 * 0).
 */
package evtevex.laboratorio.interfaceamento.interfaces.uriscanpro2;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame tela) {
        return new UriscanPro2(tela);
    }

    public String getNomeInterfaceamento() {
        return "Uriscan Pro II";
    }

    public String getEnvioRequisicao() {
        return "";
    }

    public String getRetornoRequisicao() {
        return "";
    }

    public int getTipoComunicacao() {
        return 0;
    }

    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/uriscanpro2.html";
    }

}
