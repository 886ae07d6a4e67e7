/*
 * Registers the Sysmex XT2000i analyzer: getInterfaceamento builds a new SysmexXT2000i bound to
 * the given frame on each call. The other methods return fixed values: communication type 0, null
 * for both request send and return, a help-page resource path, and the display name.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public int getTipoComunicacao() {
            return 0;
    }

    @Override
    public String getEnvioRequisicao() {
            return null;
    }

    @Override
    public String getRetornoRequisicao() {
            return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new SysmexXT2000i(parent);
    }

    @Override
    public String getSerialInfo() {
            return "/evtevex/laboratorio/interfaceamento/ajuda/sysmexxt2000i.html";
    }

    @Override
    public String getNomeInterfaceamento() {
            return "Sysmex XT2000i";
    }
}
