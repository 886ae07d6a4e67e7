/*
 * Abstract subclass of AbstractInterfaceamento whose only member is a constructor that passes the
 * parent JFrame up.
 */
package evtevex.laboratorio.interfaceamento.padroes.kermit;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import javax.swing.JFrame;

public abstract class AbstractKermitInterfaceamento extends AbstractInterfaceamento
{
	public AbstractKermitInterfaceamento(JFrame parent)
	{
		super(parent);
	}
}
