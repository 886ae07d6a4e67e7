/*
 * Describes the AU400 interface to the program. It builds an AU400 bound to the given parent frame
 * and reports "Olympus AU400" as its name. It also gives the classpath location of its HTML help
 * page, communication type 0, and empty strings for the request-sending and request-return values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.au400;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return "";
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new AU400(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Olympus AU400";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }
    
    @Override
    public String getSerialInfo(){
        return "/evtevex/laboratorio/interfaceamento/ajuda/au400.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }

}
