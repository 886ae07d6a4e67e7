/*
 * Registers the Labmax 240 premium interface. It supplies the display name, the classpath path of
 * its help page and a new Labmax240Premium per call, with empty request-send and request-return
 * strings and communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240premium;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory{

    @Override
    public String getEnvioRequisicao() {
        return "";
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Labmax240Premium(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Labmax 240 premium";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/labmax240premium.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }

}
