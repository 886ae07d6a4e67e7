/*
 * Factory for the DSX interface: it reports the name "DSX", a help-page resource path and
 * communication type 0, returns null for both request strings, and builds a new Dsx window tied to
 * the caller's frame.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dsx;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // Each call creates a new Dsx instance; none is cached or shared.
        return new Dsx(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "DSX";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        // Classpath resource path, so the page is loaded from the application's own resources.
        return "/evtevex/laboratorio/interfaceamento/ajuda/dsx.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
