/*
 * Registers the VIDACOUNT860AL interface. getInterfaceamento builds a new Vidacount860al on the
 * given frame at each call, while the remaining methods return fixed metadata: the display name, a
 * help page resource path and a communication type code.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidacount860al;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {

        return new Vidacount860al(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "VIDACOUNT860AL";
    }

    /**
     * Both requisicao methods return null instead of text, so callers must be ready for a missing
     * value.
     */
    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {

        return "/evtevex/laboratorio/interfaceamento/ajuda/vidacount860al.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }

}
