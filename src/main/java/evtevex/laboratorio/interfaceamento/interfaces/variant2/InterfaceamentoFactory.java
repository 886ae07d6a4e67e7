/*
 * Registers the Variant II interface: each call builds a new Variant2 screen for the given frame,
 * and the other methods supply its display name, help page path, request strings and communication
 * type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.variant2;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {

        return new Variant2(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {

        // Same text that Variant2.getName returns for the tab name.
        return "Variant II/ Variant II Turbo";
    }

    @Override
    public String getEnvioRequisicao() {

        return null;
    }

    @Override
    public String getRetornoRequisicao() {

        return "";
    }

    @Override
    public String getSerialInfo() {

        return "/evtevex/laboratorio/interfaceamento/ajuda/variant2.html";
    }

    @Override
    public int getTipoComunicacao() {

        return 0;
    }
}
