package evtevex.laboratorio.util.parsers.maricondi;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Desenha os nós da árvore de campos: folhas como caixa de seleção, os demais como rótulo. Cada
 * nó guarda um NoArvore deste pacote.
 */
class CamposImportacaoRenderer implements TreeCellRenderer {

  private final JCheckBox check = new JCheckBox();
  private final JLabel label = new JLabel();

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
      boolean expanded, boolean leaf, int row, boolean hasFocus) {
    NoArvore no = (NoArvore) ((DefaultMutableTreeNode) value).getUserObject();
    JComponent comp = no.atualizar(leaf ? check : label);
    comp.setOpaque(selected);
    comp.setBackground(UIManager.getColor(selected ? "Tree.selectionBackground" : "Tree.textBackground"));
    return comp;
  }
}
