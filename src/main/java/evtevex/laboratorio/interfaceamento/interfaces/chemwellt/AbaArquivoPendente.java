/*
 * Chemwellt variant of the Chemwell pending-file tab that keeps the parent behaviour but relabels
 * and resizes the inherited resend button.
 */
package evtevex.laboratorio.interfaceamento.interfaces.chemwellt;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import java.awt.Dimension;

import javax.swing.JFrame;

public class AbaArquivoPendente extends evtevex.laboratorio.interfaceamento.interfaces.chemwell.AbaArquivoPendente {

	public AbaArquivoPendente(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
		// The inherited button gets the label "Re-enviar lote", mnemonic 'r' and a preferred size
		// of 110 by 20 pixels.
		jButtonReenviar.setText("Re-enviar lote");
		jButtonReenviar.setMnemonic('r');
		jButtonReenviar.setPreferredSize(new Dimension(110, 20));
	}

}
