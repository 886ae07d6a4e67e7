/*
 * Titled panel with an etched border that lays buttons out left to right and widens its preferred
 * size as each button is added. Each addButton call fixes the new button's height and then
 * recomputes the panel width from every component already in it.
 */
package evtevex.laboratorio.interfaceamento.componentes;

import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Painel para a inserção dinâmica de botões, que ajustam o tamanho do painel.
 */
public class PanelBotoes
		extends JPanel {
	private static final int MARGEM_HORIZONTAL = 3;
	private static final int MARGEM_TOPO = 0;
	private static final int BOTAO_LARGURA = 90;
	private static final int BOTAO_ALTURA = 20;
	String titulo;

	public PanelBotoes(String title) {
		try {
			titulo = title;
			jbInit();
		}
		catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
			  "PanelBotoes");
		}
	}

	private void jbInit() throws Exception {
		setPreferredSize(new Dimension(171, 50));
		FlowLayout f = new FlowLayout(FlowLayout.LEFT);
		setLayout(f);
		f.setHgap(MARGEM_HORIZONTAL);
		f.setVgap(MARGEM_TOPO);

		setBorder(ComponenteFactory.novoTitledEtchedBorder(titulo));
		setFocusable(false);
	}

	public void addButton(JButton button, Insets ins, char mnem,
	  String tool_tip_text) {
		add(button);
		// Null insets fall back to 2 at top and bottom and 5 at left and right.
		button.setMargin(ins == null ? new Insets(2, 5, 2, 5) : ins);
		button.setMnemonic(mnem);
		if (tool_tip_text != null) {
			button.setToolTipText(tool_tip_text);
		}

		// FINALIZA PADRÕES
		button.setPreferredSize(new Dimension(button.getPreferredSize().width,
		  BOTAO_ALTURA));
		// Sums the left inset plus each child's preferred width and the horizontal gap; e.g. an
		// inset of 2 and two 90-wide buttons give 2+93+93=188.
		int total = getInsets().left;
		for (Component c : getComponents()) {
			total += c.getPreferredSize().width + MARGEM_HORIZONTAL;
		}

		// Adds the right inset and one more gap; the height stays at 50 whatever the button
		// height.
		setPreferredSize(new Dimension(total + getInsets().right + MARGEM_HORIZONTAL,
		  50));
	}
}
