/*
 * Tells the interface framework how to present and build the Sysmex XT2000i socket interface. It
 * supplies a classpath help-page path as serial info, a display name, null request and return
 * messages and a fixed communication type. When asked, it creates the interface object on the
 * given parent window.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000isocket;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000i.SysmexXT2000i;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    /**
     * A resource path to an HTML help page, rather than inline setup text.
     */
    private static final String SERIAL_INFO = "/evtevex/laboratorio/interfaceamento/ajuda/sysmexxt2000iSocket.html";

    /**
     * Null, so getEnvioRequisicao and getRetornoRequisicao both hand back null.
     */
    private static final String MENSAGEM_ENVIO = null;

    private static final String MENSAGEM_RETORNO = null;

    @Override
    public String getSerialInfo() {
        return SERIAL_INFO;
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Sysmex XT2000i";
    }

    @Override
    public String getEnvioRequisicao() {
        return MENSAGEM_ENVIO;
    }

    @Override
    public String getRetornoRequisicao() {
        return MENSAGEM_RETORNO;
    }

    @Override
    /**
     * Método responsável pela inicialização do interfaceamento
     */
    public AbstractInterfaceamento getInterfaceamento(final JFrame componentePai) {
        // Builds the SysmexXT2000i class from the sysmexxt2000i package, parented to the given
        // frame.
        return new SysmexXT2000i(componentePai);
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
