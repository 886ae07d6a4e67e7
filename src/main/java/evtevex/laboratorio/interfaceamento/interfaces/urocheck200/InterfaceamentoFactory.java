/*
 * Supplies the UroCheck 200 driver: a new UroCheck200 bound to the given window, its display name,
 * the classpath path of its serial help page, empty strings for request send and return, and
 * communication type 0.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urocheck200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        // Each call builds a fresh instance, so callers do not share one.
        return new UroCheck200(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "UroCheck 200";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/urocheck.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}
