/*
 * Builds the Selectra EL 200 interface object for a given window and supplies the fixed metadata
 * that goes with it: a display name, empty request strings, the classpath location of its help
 * page and the communication type code.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectrael200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame frame) {
        // Each call creates a new interface bound to the given frame; nothing is cached here.
        return new SelectraEL200(frame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Vitalab Selectra EL 200";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/selectraEL200.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }

}
