package evtevex.laboratorio.interfaceamento.interfaces.quimisat;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
    
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Quimisat(parent);
    }
    
    public String getNomeInterfaceamento() {
        return "Quimisat";
    }    
    
    public String getEnvioRequisicao() {
        // Returns null, while getRetornoRequisicao returns an empty string; a caller can tell
        // these apart.
        return null;
    }
    
    public String getRetornoRequisicao() {
        return "";
    }  

    public String getSerialInfo() {
        // Help page path for the serial setup; it must match where quimisat.html lives under the
        // evtevex package tree.
        return "/evtevex/laboratorio/interfaceamento/ajuda/quimisat.html";
    }

    public int getTipoComunicacao() {
        return 0;
    }
}
