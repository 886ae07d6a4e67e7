/*
 * Registers the Vitalab Selectra XL with the interfacing framework. It builds a SelectraXL screen
 * for the given parent window, and that screen reuses the Selectra 2 behaviour. It also returns
 * the equipment's display name and the path of its help page.
 */
package evtevex.laboratorio.interfaceamento.interfaces.selectraxl;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
    
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new SelectraXL(parent);
    }
    
    @Override
    public String getNomeInterfaceamento() {
        return "Vitalab Selectra XL";
    }
    
    @Override
    public String getEnvioRequisicao() {
        return "";
    }
    
    @Override
    public String getRetornoRequisicao() {
        return "";
    }
    
    @Override
    public String getSerialInfo() {
        // Classpath path of an HTML page; it points to the selectrae page, not to one named for
        // the XL.
        return "/evtevex/laboratorio/interfaceamento/ajuda/selectrae.html";
    }
    
    @Override
    public int getTipoComunicacao() {
        return 0;
    }
    
}
