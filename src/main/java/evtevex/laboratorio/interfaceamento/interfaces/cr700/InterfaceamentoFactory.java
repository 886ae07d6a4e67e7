/*
 * Creates CR700 interfacing instances for a given frame and reports their settings: the name
 * CR700, a help page path on the classpath, communication type 0, and empty strings for the
 * request send and return values.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cr700;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Classe responsável por listar as configurações desta interface
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        // Each call returns a new instance.
        return new CR700(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "CR700";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/cr700.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
