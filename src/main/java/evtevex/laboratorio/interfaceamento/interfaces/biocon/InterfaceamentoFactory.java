/*
 * Factory that builds a Biocon interface bound to the given frame and reports its protocol name,
 * help page path and communication type. The request send and return strings are both empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biocon;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new Biocon(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return Biocon.NOME_PROTOCOLO;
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
        // Returns a classpath path to an HTML help page rather than any serial parameters.
        return "/evtevex/laboratorio/interfaceamento/ajuda/biocon.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
    
}
