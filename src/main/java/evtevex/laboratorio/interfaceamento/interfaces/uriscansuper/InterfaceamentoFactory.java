/*
 * Supplies the interfacing framework with the Uriscan Super name, a help page path and a new
 * UriscanSuper per call; both requisition texts are empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uriscansuper;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Factory para o interfaceamento com o equipamento
 * Uriscan Super
 * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        // Each call builds a separate UriscanSuper bound to the given frame.
        return new UriscanSuper(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Uriscan Super";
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
        return "/evtevex/laboratorio/interfaceamento/ajuda/uriscansuper.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }

}
