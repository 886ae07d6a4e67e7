/*
 * Marks an invalid entry in a Swing tree: its node holds this object as user object, and toString
 * supplies the label shown.
 */
package evtevex.relatorio.editor.item;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class ItemInvalido {

    private TreeNode treeNode;

    public ItemInvalido() {
        this.treeNode = new DefaultMutableTreeNode(this);
    }

    public TreeNode getTreeNode() {
        return treeNode;
    }

    @Override
    public String toString() {
        return "Inválido";
    }

}
