/*
 * Factory for the Yumizen H500 handler. Each getInterfaceamento call returns a new YumizenH500
 * owned by the given window, and the remaining methods give its display name, help page path and
 * communication type 3.
 */
package evtevex.laboratorio.interfaceamento.interfaces.yumizenh500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements
        AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new YumizenH500(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Yumizen H500";
    }

    @Override
    public String getEnvioRequisicao() {
        // Yields null, unlike getRetornoRequisicao, which yields an empty string.
        return null;
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/yumizenh500.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }

}
