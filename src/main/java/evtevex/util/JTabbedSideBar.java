package evtevex.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Barra lateral de abas
 * 
 */
public class JTabbedSideBar extends JPanel {

	/** atributo para o layout */
	TabbedLayout layout = new TabbedLayout();

	/** contador para identificar cada aba de forma unica */
	private int tabCounter;

	/**
	 * JTabbedSideBar
	 * Construtor
	 */
	public JTabbedSideBar() {
		// The field is reassigned to the instance actually installed, so the button listeners and
		// setSelected act on the container's own layout.
		super(new TabbedLayout());
		layout = (TabbedLayout) getLayout();
	}

	/**
	 * 
	 * @param label
	 *            : label
	 * @param content
	 *            : conteudo
	 * @return componente
	 */
	public Component add(String label, Component content) {
		return add(label, null, content);
	}

	/**
	 * 
	 * @param icon
	 *            : icone
	 * @param content
	 *            : conteudo
	 * @return componente
	 */
	public Component add(Icon icon, Component content) {
		return add("", icon, content);
	}

	/**
	 * 
	 * @param label
	 *            : label
	 * @param icon
	 *            : icone
	 * @param content
	 *            : conteudo
	 * @return componente
	 */
	public Component add(String label, Icon icon, Component content) {
		final JPanel tab = new JPanel(new BorderLayout());

		final JButton but = new JButton(label, icon);
		but.setActionCommand(String.valueOf(tabCounter++));
		tab.add(but, BorderLayout.NORTH);
		tab.add(content, BorderLayout.CENTER);
		but.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JButton b = (JButton) evt.getSource();
				// Tabs are identified by a unique action command, so tabs with equal labels, such as
				// several icon-only ones, can each be selected.
				layout.setSelected(b.getActionCommand());
				revalidate();
			}
		});
		// Every newly added tab becomes the selected one.
		layout.setSelected(but.getActionCommand());
		super.add(tab);
		return content;
	}

	/**
	 * 
	 * @param comp
	 *            : componente
	 */
	public Component add(Component comp) {
		return add("", comp);
	}

	/**
	 * 
	 * TabbedLayout - layout para as abas
	 * 
	 */
	private static class TabbedLayout implements LayoutManager {

		private String _selectedTab;
		private Map _components = new HashMap();

		public final String getSelectedTab() {
			return _selectedTab;
		}

		/**
		 * 
		 * @param selectedTab
		 *            : aba selecionada
		 */
		public final void setSelectedTab(final String selectedTab) {
			this._selectedTab = selectedTab;
		}

		public void removeLayoutComponent(Component comp) {
			_components.remove(comp);
		}

		/**
		 * Tabs before the selected one stack from the top and tabs after it stack from the bottom.
		 * The selected tab fills the gap with its content. For height 400, three 25px buttons and
		 * the middle one selected: 0..25, 25..375, 375..400.
		 */
		public void layoutContainer(Container parent) {
			Dimension sz = parent.getSize();
			Component[] c = parent.getComponents();
			int y = 0;
			for (int i = 0; i < c.length; i++) {
				// Every child must be a JPanel whose first component is the tab button, as
				// add(label, icon, content) builds it.
				JPanel p = (JPanel) c[i];
				JButton b = (JButton) p.getComponent(0);
				String label = b.getActionCommand();
				if (label.equals(_selectedTab)) {
					break;
				}
				Dimension pref = b.getPreferredSize();
				int h = pref.height;
				c[i].setBounds(0, y, sz.width, h);
				y += pref.height;
			}
			int higherBound = y;
			Component selected = null;
			y = sz.height;
			for (int i = c.length - 1; i >= 0; i--) {
				JPanel p = (JPanel) c[i];
				JButton b = (JButton) p.getComponent(0);
				String label = b.getActionCommand();
				if (label.equals(_selectedTab)) {
					selected = p;
					break;
				}
				Dimension pref = b.getPreferredSize();
				int h = pref.height;
				y -= pref.height;
				c[i].setBounds(0, y, sz.width, h);
			}
			int lowerBound = y;
			// sem aba selecionada (ex.: nenhuma aba adicionada) nao ha area a expandir
			if (selected != null) {
				selected.setBounds(0, higherBound, sz.width, lowerBound
						- higherBound);
			}
		}

		public void addLayoutComponent(String name, Component comp) {
			_components.put(comp, name);
		}

		/**
		 * Counts only the buttons, not the content of the selected tab.
		 */
		public Dimension minimumLayoutSize(Container parent) {
			Component[] c = parent.getComponents();
			int width = 0;
			int height = 0;
			for (int i = 0; i < c.length; i++) {
				JPanel p = (JPanel) c[i];
				JButton b = (JButton) p.getComponent(0);
				Dimension pref = b.getPreferredSize();
				height += pref.height;
				if (width < pref.width)
					width = pref.width;
			}
			return new Dimension(width, height);
		}

		public Dimension preferredLayoutSize(Container parent) {
			Component[] c = parent.getComponents();
			int width = 0;
			int height = 0;
			for (int i = 0; i < c.length; i++) {
				JPanel p = (JPanel) c[i];
				JButton b = (JButton) p.getComponent(0);
				Dimension pref = b.getPreferredSize();
				height += pref.height;
				if (width < pref.width)
					width = pref.width;
			}
			return new Dimension(width, height);
		}

		/**
		 * 
		 * @param label
		 *            : label
		 */
		public void setSelected(String label) {
			_selectedTab = label;
		}
	}
}
