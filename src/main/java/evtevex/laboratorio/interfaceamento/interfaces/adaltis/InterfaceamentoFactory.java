/*
 * Implements the factory contract for the Personal Lab Adaltis. getInterfaceamento builds an
 * Adaltis on the given frame, and the name matches Adaltis.getName. The communication type is 0,
 * getSerialInfo returns the resource path of the adaltis.html help page, and the request send and
 * return texts are null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.adaltis;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {


    @Override
    public int getTipoComunicacao() {
        return 0;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/adaltis.html";
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Adaltis(parent);
    }

    @Override
    public String getNomeInterfaceamento() {

        return "Personal Lab Adaltis";
    }

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }


}
