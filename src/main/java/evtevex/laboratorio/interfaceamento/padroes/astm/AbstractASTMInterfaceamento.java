/*
 * Abstract ASTM interfacing base that only passes its parent frame to AbstractInterfaceamento.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public abstract class AbstractASTMInterfaceamento extends AbstractInterfaceamento
{
    public AbstractASTMInterfaceamento(JFrame parent)
    {
        super(parent);
    }
}
