/*
 * Supplies the laboratory framework with the Sysmex XN1000 interfacing: it builds a SysmexXN1000
 * tied to the calling window, names it, and points to a classpath help page, while returning null
 * for the request send and return entries.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn1000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Fabrica um recepção ASTM
 *
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame origem) {
        // Each call creates a new instance, so every caller gets its own interfacing bound to the
        // window passed in.
        return new SysmexXN1000(origem);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Sysmex XN1000";
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/sysmexxn1000.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }

}
