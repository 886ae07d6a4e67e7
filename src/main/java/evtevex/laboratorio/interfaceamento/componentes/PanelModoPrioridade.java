/*
 * Toggles a worklist priority mode between ROUTINE and STAT and exposes it through getMode. The
 * mode changes from the button inside a PanelBotoes or from F11, and each change updates the
 * button text and colour.
 */
package evtevex.laboratorio.interfaceamento.componentes;

import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class PanelModoPrioridade extends JPanel {
	
	PanelBotoes mode_panel = new PanelBotoes("Modo de Worklist (F11)");
	JButton jButtonMode = new JButton("ROUTINE");

	/**
	 * Starts as ROUTINE to match the button's initial text.
	 */
	int mode = ROUTINE;

	public static final int ROUTINE = 0;
	public static final int STAT = 1;
	
	public PanelModoPrioridade() {
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
	}
	
	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		this.setFocusable(false);
		this.add(mode_panel, BorderLayout.CENTER);

		mode_panel.addButton(jButtonMode, null, 'M', "Alternar modo de worklist (prioridade)");
		jButtonMode.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				swapMode();
				// After a click, focus moves to the component that follows this panel's parent in
				// the window's traversal order.
				getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentAfter(getFocusCycleRootAncestor(), getParent()).requestFocus();
			}
		});
		
		// F11 is bound in all three input maps so it works whether this panel, a descendant or any
		// component in the window has focus; unlike a click, F11 does not move focus.
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("F11"), "atalhoF11");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F11"), "atalhoF11");
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F11"), "atalhoF11");
		
		getActionMap().put("atalhoF11", new AbstractAction("atalhoF11") {
			public void actionPerformed(ActionEvent e) {
				swapMode();
			}
		});
	}

	/**
	 * Two-state flip: ROUTINE becomes STAT with green text, and anything else returns to ROUTINE
	 * with black text.
	 */
	void swapMode() {
		if (mode == ROUTINE) {
			mode = STAT;
			jButtonMode.setText("STAT");
			jButtonMode.setForeground(new Color(30, 100, 80));
		} else {
			mode = ROUTINE;
			jButtonMode.setText("ROUTINE");
			jButtonMode.setForeground(Color.BLACK);
		}
	}

	public int getMode() {
		return this.mode;
	}
}
