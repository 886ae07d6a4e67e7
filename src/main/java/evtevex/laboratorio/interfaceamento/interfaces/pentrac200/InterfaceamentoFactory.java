/*
 * Plugs the Pentra C 200 into the interfacing framework by building a PentraC200 tied to the given
 * window. It also reports the display name, the classpath path of the serial help page, and fixed
 * answers for communication type and request texts.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentrac200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new PentraC200(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Pentra C 200";
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/pentrac200.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }

    @Override
    public String getEnvioRequisicao() {
        return null;
    }
}
