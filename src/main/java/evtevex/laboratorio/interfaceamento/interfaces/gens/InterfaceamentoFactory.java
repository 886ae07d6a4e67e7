/*
 * Gives the interfacing framework a new GenS instance bound to the given window, along with fixed
 * descriptive values: a display name, empty request send and return texts, a help page path and
 * communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.gens;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        // Each call builds a separate instance; nothing is cached or shared between callers.
        return new GenS(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Coulter GenS";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/gens.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
