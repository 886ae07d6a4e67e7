/*
 * Plugs the Coulter LH 750 into the STKS factory: it builds an Lh750 for the given window and
 * supplies the driver's display name and the resource path of its help page.
 */
package evtevex.laboratorio.interfaceamento.interfaces.lh750;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.stks.InterfaceamentoFactory  {
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new Lh750(jFrame);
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
