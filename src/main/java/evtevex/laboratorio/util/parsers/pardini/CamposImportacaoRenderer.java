/*
 * Draws tree nodes whose user objects are NoArvore, using a check box for leaves and a label for
 * other nodes.
 */
package evtevex.laboratorio.util.parsers.pardini;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class CamposImportacaoRenderer implements TreeCellRenderer {

	/**
	 * Both components are static, so every renderer instance and every cell shares the same two
	 * objects, configured again on each call.
	 */
	private static JCheckBox check = new JCheckBox();
	private static JLabel label = new JLabel();

	public CamposImportacaoRenderer() {
		super();
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// Expects each value to be a DefaultMutableTreeNode holding a NoArvore; any other type
		// throws ClassCastException.
		NoArvore no = (NoArvore) ((DefaultMutableTreeNode) value)
				.getUserObject();
		JComponent comp = no.atualizar(leaf ? check : label);
		// Opaque only when selected, so the selection colour shows while unselected cells stay
		// transparent.
		comp.setOpaque(selected);
		if (selected) {
			comp.setBackground(UIManager.getColor("Tree.selectionBackground"));
		} else {
			comp.setBackground(UIManager.getColor("Tree.textBackground"));
		}
		return comp;
	}

}
