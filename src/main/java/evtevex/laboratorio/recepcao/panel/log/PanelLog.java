/*
 * Base panel for log views that adds the CarregadorDeLog contract and builds the horizontal
 * separators placed between log records.
 */
package evtevex.laboratorio.recepcao.panel.log;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSeparator;

public abstract class PanelLog extends JPanel implements CarregadorDeLog {

	/**
	 * Ignores parent and returns a new separator on every call, since one Swing component can sit
	 * in only one container.
	 */
	protected Component getLinha(Component parent) {
		return montaLinha();
	}
	
	protected JSeparator montaLinha(){
		JSeparator linha = new JSeparator(JSeparator.HORIZONTAL);

		linha.setSize(50, 10);
		linha.setPreferredSize(new Dimension(50, 10));

		return linha;
	}
	
}
