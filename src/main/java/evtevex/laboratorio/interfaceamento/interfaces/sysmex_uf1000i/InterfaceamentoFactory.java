/*
 * Registers this interfacing under the name "Sysmex UF-1000i", creates the interfacing object for
 * a parent window and gives the path of its help page. The two deprecated request-message getters
 * return null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.interfaces.sysmexca500.SysmexCA500;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new SysmexCA500(parent);
    }

    /**
     * Retorna nome do Interfaceamento
     *
     * @return String
     */
    @Override
    public String getNomeInterfaceamento() {
        return "Sysmex UF-1000i";
    }

    @Deprecated
    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Deprecated
    @Override
    public String getRetornoRequisicao() {
        return null;
    }


    @Override
    public String getSerialInfo() {
        // Classpath location of the HTML help page for this interfacing.
        return "/evtevex/laboratorio/interfaceamento/ajuda/sysmexuf1000i.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
