/*
 * Gives this equipment a pending-exams tab whose result button pulls results from the equipment
 * database, but only when the first port configuration's listener is this package's
 * InterfaceListener; with any other listener the button does nothing.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax100;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;

import javax.swing.JFrame;

public class AbaExamesPendentesRack extends AbaDefaultPendentes {

    public AbaExamesPendentesRack(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @Override
    protected void acaoBotaoResultado() {
        if (getConfiguracoesPorta().get(0).getInterfacementoListener() instanceof InterfaceListener) {
            InterfaceListener interfaceListener = (InterfaceListener) getConfiguracoesPorta().get(0).getInterfacementoListener();
            interfaceListener.buscarResultados();
        }
    }
}
