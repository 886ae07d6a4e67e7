/*
 * Factory that builds the T890Optimize interface and supplies its display name, the help page
 * resource path, communication type 0 and empty request texts.
 */
package evtevex.laboratorio.interfaceamento.interfaces.t890optimize;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

//  Coulter T890 OpTmize
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // A new instance is created on each call, owned by the given parent frame.
        return new T890Optimize(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Coulter T890 Optimize";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/t890optimize.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }

}
