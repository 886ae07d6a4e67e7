/*
 * Registers the Immage 800 with the framework: it builds an Immage800 bound to the given frame and
 * reports the display name, a help page path and fixed communication settings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.immage800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new Immage800(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Immage 800";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    /**
     * This is a classpath resource path to the instrument's bundled HTML help page.
     */
    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/immage800.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

}
