/*
 * Plugs the DiaSorin Liaison XL into the interfacing framework: it gives the display name, the
 * help page path returned by getSerialInfo, communication type 0, and null for both request
 * descriptions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.liaisonxl;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory{

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // Each call builds a new LiaisonXL for the given parent, so callers must keep the returned
        // object to reuse it.
        return new LiaisonXL(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "DiaSorin Liaison XL";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/liaisonxl.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }

}
