package evtevex.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 
 * ItemLegenda - classe para os itens da legenda
 * 
 */
class ItemLegenda extends JPanel {

	JLabel labelCor = new JLabel();
	JLabel labelTexto = new JLabel();

	/**
	 * 
	 * @param tamanhoFonte
	 *            : tamanho fonte
	 * @param cor
	 *            : cor
	 * @param legenda
	 *            : legenda
	 */
	public ItemLegenda(final int tamanhoFonte, final Color cor,
			final String legenda) {
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setHgap(2);
		flowLayout.setVgap(1);
		super.setLayout(flowLayout);

		// instancia dos itens
		labelCor.setOpaque(true);
		labelCor.setBackground(cor);

		labelTexto.setText(legenda);

		// adiciona no layout
		labelCor.setPreferredSize(new Dimension(10, 10));
		// Keeps the current font family, forcing plain style at the requested size.
		labelTexto.setFont(new Font(labelTexto.getFont().getName(), Font.PLAIN,
				tamanhoFonte));
		add(labelCor);
		add(labelTexto);
	}

	/**
	 * 
	 * @param cor
	 *            : cor
	 */
	public void setCor(final Color cor) {
		labelCor.setBackground(cor);
	}

	/**
	 * 
	 * @param legenda
	 */
	public void setLegenda(final String legenda) {
		labelTexto.setText(legenda);
	}

}
