/*
 * Registers the socket variant of the Response 920 interface. It creates a Response920Socket for
 * the parent frame and reports the display name, the help page path and communication type 3. It
 * returns empty strings for request sending and request return.
 */
package evtevex.laboratorio.interfaceamento.interfaces.response920Socket;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory{

    @Override
    public AbstractInterfaceamento getInterfaceamento(final JFrame parent) {
        return new Response920Socket(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Response 920 Socket";
    }

    @Override
    public String getEnvioRequisicao() {
        // Empty strings are returned for both request texts.
        return "";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/response920Socket.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
    
}
