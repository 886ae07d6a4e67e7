/*
 * Plugs the LH 750 uni variant into the StksUni factory: it builds an Lh750Uni for the given
 * window and reuses the same display name and help page path as the lh750 factory.
 */
package evtevex.laboratorio.interfaceamento.interfaces.lh750uni;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.stksuni.InterfaceamentoFactory  {
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new Lh750Uni(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Coulter LH 750";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/lh750.html";
    }
}
