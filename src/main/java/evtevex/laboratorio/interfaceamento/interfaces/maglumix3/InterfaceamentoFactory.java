/*
 * Links the Maglumi X3 analyzer into the interfacing framework: getInterfaceamento builds a new
 * MaglumiX3 window for the given parent frame, and the other methods return fixed values the
 * framework reads to describe this interface.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maglumix3;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new MaglumiX3(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Maglumi X3";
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
        // Classpath resource path of the HTML help page for this interface.
        return "/evtevex/laboratorio/interfaceamento/ajuda/maglumix3.html";
    }

    @Override
    public int getTipoComunicacao() {
         return 3;
    }
}
