/*
 * Describes the BS-400 interface to the interfacing framework: it creates the BS400 window for a
 * parent frame and supplies its display name, help page path and communication type, with no
 * request send or return text.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs400;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new BS400(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "BS 400";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        // Path of the HTML help page for this interface's serial settings.
        return "/evtevex/laboratorio/interfaceamento/ajuda/bs400.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }

}
