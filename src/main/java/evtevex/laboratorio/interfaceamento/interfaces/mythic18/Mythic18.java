/*
 * Runs the Mythic 18 cell counter, taking every tab, name and flag from Mythic22 unchanged.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mythic18;

import evtevex.laboratorio.interfaceamento.interfaces.mythic22.Mythic22;

import javax.swing.JFrame;

/**
 * Contador de células Mythic 18.
 * 
 */
public class Mythic18 extends Mythic22
{

	public Mythic18(JFrame parent)
	{
		super(parent);
	}	
}
