/*
 * Pending-items tab for the BS380 integration; it only passes the window and equipment to
 * AbaDefaultPendentes.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs380;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;

import javax.swing.JFrame;

public class AbaPendentes extends AbaDefaultPendentes
{
    public AbaPendentes(JFrame pai, AbstractInterfaceamento equip)
    {
        super(pai, equip);
    }
}
