/*
 * Gives the equipment integration framework a T890 tied to a host window, along with its display
 * name and a help page path. The texts for sending and returning requests are both empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.t890;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
    
    /**
     * Each call builds a new T890, so no instance is shared between hosts.
     */
    public AbstractInterfaceamento getInterfaceamento(JFrame host) {
        return new T890(host);
    }

    public String getNomeInterfaceamento() {
        return "Coulter OpTmize T890";
    }
    
    public String getEnvioRequisicao() {
        return "";
    }

    public String getRetornoRequisicao() {
        return "";
    }
    
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/t890.html";
    }
    
    public int getTipoComunicacao(){
        return 0;
    }
}
