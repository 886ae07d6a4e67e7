/*
 * Factory registered under the name Genarrayt2 that extends the Genarrayt factory. It overrides
 * the name, the help page path and the communication type, set to 1. It returns empty request send
 * and return strings and builds a Genarrayt screen from the genarrayt package.
 */
package evtevex.laboratorio.interfaceamento.interfaces.genarrayt2;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.genarrayt.Genarrayt;

import javax.swing.JFrame;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.genarrayt.InterfaceamentoFactory {
    
    public InterfaceamentoFactory() {
    }

    @Override
    public String getEnvioRequisicao() {
        return "";
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame j) {
        return new Genarrayt(j);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Genarrayt2";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/genarrayt2.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 1;
    }   
}
