/*
 * Factory that the framework calls to create the Cst240Plus interface and to describe it: its
 * name, help page path and communication type code. Both requisition message accessors return
 * null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cst240plus;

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
        return new Cst240Plus(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return Cst240Plus.CST_240_PLUS;
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        // Classpath resource path of the HTML help page for this analyser.
        return   "/evtevex/laboratorio/interfaceamento/ajuda/cst240Plus.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }

}
