/*
 * Combo box of thirteen named colors followed by one editable custom entry, each drawn by
 * RenderCor with a swatch before its label. setCorSelecionada maps a Color to the named entry with
 * the same RGB, or stores it in the custom entry. It raises the selecionandoCor flag while doing
 * so, so the optional action listener does not open the color dialog during a programmatic
 * selection. When built with editing enabled, choosing the custom entry opens DialogoCor, and a
 * confirmed dialog replaces the custom color without changing the selection.
 */
package evtevex.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo de cores nomeadas com uma última entrada de cor personalizada
 */
public class CorComboBox extends JComboBox<Object> {

	/**
	 * Label of the custom entry. ItemCor.toString compares against it to decide whether to append
	 * the hex code.
	 */
	private static final String NOME_PERSONALIZADA = "Personalizada";

	/**
	 * One shared item whose color is mutable, added last by the constructor.
	 * getIndiceCorPersonalizada relies on its being the final item.
	 */
	private final ItemCor corPersonalizada = new ItemCor(NOME_PERSONALIZADA, Color.BLACK);

	// seleção feita pelo código, que não deve abrir o diálogo de cor
	private boolean selecionandoCor = false;

	public CorComboBox() {
		this(false);
	}

	/**
	 * @param editarCorPersonalizada quando true, escolher a entrada personalizada abre o diálogo de cor
	 */
	public CorComboBox(boolean editarCorPersonalizada) {
		addItem(new ItemCor("Preto", Color.BLACK));
		addItem(new ItemCor("Branco", Color.WHITE));
		addItem(new ItemCor("Cinza escuro", Color.DARK_GRAY));
		addItem(new ItemCor("Cinza", Color.GRAY));
		addItem(new ItemCor("Cinza claro", Color.LIGHT_GRAY));
		addItem(new ItemCor("Vermelho", Color.RED));
		addItem(new ItemCor("Laranja", Color.ORANGE));
		addItem(new ItemCor("Amarelo", Color.YELLOW));
		addItem(new ItemCor("Verde", Color.GREEN));
		addItem(new ItemCor("Ciano", Color.CYAN));
		addItem(new ItemCor("Azul", Color.BLUE));
		addItem(new ItemCor("Magenta", Color.MAGENTA));
		addItem(new ItemCor("Rosa", Color.PINK));
		addItem(corPersonalizada);
		// Index 0 (Preto) is selected before any listener is attached, so this selection never
		// opens the dialog.
		setSelectedIndex(0);
		setRenderer(new RenderCor());

		if (editarCorPersonalizada) {
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The dialog opens only for a user selection of the custom entry. It does not
					// open while setCorSelecionada runs or when the action command is "cancelado".
					if (!selecionandoCor && !"cancelado".equals(getActionCommand())
							&& getSelectedIndex() == getIndiceCorPersonalizada()) {
						editarCorPersonalizada();
					}
				}
			});
		}
	}

	public int getIndiceCorPersonalizada() {
		// Assumes the custom entry is the last item. With the fourteen constructor items this
		// returns 13.
		return getItemCount() - 1;
	}

	/**
	 * Seleciona a cor nomeada igual a cor; outra cor passa a ser a personalizada e é selecionada
	 */
	public void setCorSelecionada(Color cor) {
		// The flag is cleared in finally, so the early returns for null and for a named match also
		// leave it false.
		selecionandoCor = true;
		try {
			if (cor == null) {
				setSelectedItem(null);
				return;
			}
			// Named entries are compared by getRGB, which includes alpha. For example, new
			// Color(255, 0, 0) matches Vermelho and selects index 5.
			for (int i = 0; i < getIndiceCorPersonalizada(); i++) {
				if (((ItemCor) getItemAt(i)).cor.getRGB() == cor.getRGB()) {
					setSelectedIndex(i);
					return;
				}
			}
			// With no named match, the color is stored in the shared custom entry, which is then
			// selected. repaint refreshes its swatch and hex label.
			corPersonalizada.cor = cor;
			setSelectedIndex(getIndiceCorPersonalizada());
			repaint();
		} finally {
			selecionandoCor = false;
		}
	}

	/**
	 * Cor do item selecionado; null sem seleção
	 */
	public Color getCorSelecionada() {
		Object item = getSelectedItem();
		// After setCorSelecionada(null) there is no selected item, so null is returned.
		return item instanceof ItemCor ? ((ItemCor) item).cor : null;
	}

	public String getNomeCorSelecionada() {
		Object item = getSelectedItem();
		// The custom entry's name includes the hex suffix, for example "Personalizada (#123456)".
		return item instanceof ItemCor ? item.toString() : "";
	}

	/**
	 * Troca a cor da entrada personalizada sem mudar a seleção
	 */
	public void setCorPersonalizada(Color cor) {
		// A null color is ignored and the previous custom color stays.
		if (cor != null) {
			corPersonalizada.cor = cor;
			repaint();
		}
	}

	private void editarCorPersonalizada() {
		// If novaInstancia returns null, nothing happens.
		DialogoCor dc = DialogoCor.novaInstancia(getTopLevelAncestor(), "Configuração de Cor");
		if (dc != null) {
			dc.setCor(corPersonalizada.cor);
			dc.setVisible(true);
			// Only a confirmed dialog changes the color. The selection stays on the custom entry.
			if (dc.ok()) {
				setCorPersonalizada(dc.getCor());
			}
		}
	}

	private static class ItemCor {
		private final String nome;
		private Color cor;

		ItemCor(String nome, Color cor) {
			this.nome = nome;
			this.cor = cor;
		}

		@Override
		public String toString() {
			if (NOME_PERSONALIZADA.equals(nome)) {
				// Masking with 0xFFFFFF drops alpha so that six hex digits are printed. For
				// example, RGB (18, 52, 86) gives " (#123456)".
				return nome + String.format(" (#%06X)", cor.getRGB() & 0xFFFFFF);
			}
			return nome;
		}
	}

	/**
	 * Mostra um quadrado com a cor antes do nome
	 */
	private static class RenderCor extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// The superclass sets the label from toString and applies the selection colors. The
			// icon is set afterwards.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof ItemCor) {
				// The color is captured at render time, so the swatch shows the item's color as it
				// is at that moment.
				final Color cor = ((ItemCor) value).cor;
				setIcon(new Icon() {
					public void paintIcon(Component c, Graphics g, int x, int y) {
						g.setColor(cor);
						// drawRect covers 21 by 12 pixels, which fits within the declared 22 by 12
						// icon size.
						g.fillRect(x, y, 20, 11);
						g.setColor(Color.BLACK);
						g.drawRect(x, y, 20, 11);
					}

					public int getIconWidth() {
						return 22;
					}

					public int getIconHeight() {
						return 12;
					}
				});
			} else {
				// Values that are not ItemCor, such as a null selection, get no icon. This clears
				// any icon left on this reused renderer by an earlier cell.
				setIcon(null);
			}
			return this;
		}
	}
}
