/*
 * Tab of not-yet-sent items for the BS380 integration; all behaviour comes from
 * AbaDefaultNaoEnviados.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs380;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;

import javax.swing.JFrame;

public class AbaNaoEnviados extends AbaDefaultNaoEnviados
{
    public AbaNaoEnviados(JFrame root, AbstractInterfaceamento equip)
    {
        super(root, equip);
    }
}
