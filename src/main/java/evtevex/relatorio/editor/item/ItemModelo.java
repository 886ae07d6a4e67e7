/*
 * Extends the selectable-item contract with what a page item needs in the editor: change
 * listeners, the banda holding it, a tree node, painting, a validity check and removal.
 */
package evtevex.relatorio.editor.item;

import java.awt.Graphics;

import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeNode;

public interface ItemModelo extends ItemSelecionavel {

    void addChangeListener(ChangeListener cl);

    void removeChangeListener(ChangeListener cl);

    ItemSelecionavel getBanda();

    void setBanda(ItemSelecionavel banda);

    void atualizarRetangulo();

    boolean invalido();

    TreeNode getTreeNode();

    void removerInstancia();

    void pintar(Graphics g);
}
