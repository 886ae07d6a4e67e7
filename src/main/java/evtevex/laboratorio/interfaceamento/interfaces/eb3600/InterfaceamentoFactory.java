/*
 * Extends the BC5380 factory so that the EB 3600 entry builds an EB3600 instance and shows its own
 * name. The six methods here replace the parent's versions, returning null for both requisition
 * values and communication type 3.
 */
package evtevex.laboratorio.interfaceamento.interfaces.eb3600;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

/**
 *
 *      Fábrica da interface EB 3600, baseada na do BC5380.
 *
 */
public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.bc5380.InterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new EB3600(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "EB 3600";
    }

    @Override
    public String getEnvioRequisicao() {
        return null;
    }

    @Override
    public String getRetornoRequisicao() {
        return null;
    }

    /**
     * Points at the BC5380 help page because EB3600 reuses that protocol.
     */
    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/bc5380.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 3;
    }
}
