/*
 * Supplies the interfacing framework with a VidaS3800 instance tied to the given parent window,
 * plus fixed metadata: a display name, a classpath path to a help HTML page and communication type
 * code 3.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas3800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new VidaS3800(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "VIDAS3800";
    }

    @Override
    public String getEnvioRequisicao() {
        // Both request strings are null for this interface, so callers get no request or return
        // text from the factory.
        return null;
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/vidas3800.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
