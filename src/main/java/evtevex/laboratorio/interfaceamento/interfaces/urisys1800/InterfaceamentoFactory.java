/*
 * Plugs the Urisys 1800 equipment into the interfacing framework: it creates the equipment object
 * for a given window, supplies its display name and a help page path, and returns empty texts for
 * request sending and return.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urisys1800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {
  
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        // Each call builds a new instance; nothing is cached here.
        return new Urisys1800(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Urisys 1800";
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
        // A resource path to an HTML page, not a file system path.
        return "/evtevex/laboratorio/interfaceamento/ajuda/urisys1800.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
