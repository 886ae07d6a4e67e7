/*
 * Represents a tree node for one access permission: a label, an access code, a tooltip and a
 * public checked flag. It keeps its own pai reference, separate from the Swing parent, and may be
 * linked both ways to a copy node. Checking a node climbs up through pai. Unchecking looks at the
 * other children of the Swing parent to decide whether pai, or the node's own dependents, are
 * cleared as well. Changes made through the public setter are mirrored to the linked copy, and
 * only the first hop passes them on.
 */
package evtevex.laboratorio.configuracao;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class ItemAcesso extends DefaultMutableTreeNode
{
  private final long acesso;
  private final String texto;
  /**
   * The sibling loops below write this field directly, bypassing setMarcado, so those changes
   * reach neither copies nor ancestors.
   */
  public boolean marcado = false;
  private ItemAcesso pai = null;
  private ItemAcesso itemCopia = null;
  private final String toolTip;
  public ItemAcesso(String texto,long acesso,ItemAcesso pai,String toolTip)
  {
    this.texto = texto;
    this.acesso = acesso; 
    this.pai = pai;
    this.toolTip = toolTip;
  }
  /**
   * Linking both ways makes a change on either node reach the other.
   */
  public ItemAcesso(String texto,long acesso,ItemAcesso pai,ItemAcesso itemCopia, String toolTip)
  {
    this.texto = texto;
    this.acesso = acesso; 
    this.pai = pai;
    this.toolTip = toolTip;
    if(itemCopia != null)
    {
      itemCopia.setItemCopia(this);
      setItemCopia(itemCopia);                 
    }
  }         
  public void setItemCopia(ItemAcesso itemCopia)
  {
    this.itemCopia = itemCopia;
  }
  public boolean getMarcado()
  {
    return marcado;
  }
  public void setMarcado(boolean marcado)
  {
    setMarcado(marcado,true);
  }
  private void setMarcado(boolean marcado, boolean aplicarCopia)
  {
    this.marcado = marcado;
    // The recursion goes through the public setter, so each ancestor checked this way also updates
    // its own copy.
    if(marcado && pai != null)
      pai.setMarcado(marcado);
    if (!marcado && pai != null) 
    {                      
      boolean auxiliar = true;
      // parent is the Swing parent inherited from DefaultMutableTreeNode. The node must already be
      // in the tree for this unchecking path. Wrapping n in a TreePath and adding n again yields n
      // itself, so each pass visits each child once.
      TreeNode node = parent;
      for (Enumeration e = node.children(); e.hasMoreElements(); ) 
      {
        TreeNode n = (TreeNode)e.nextElement();
        TreePath path = new TreePath(n);
        if (path.pathByAddingChild(n).getLastPathComponent() instanceof ItemAcesso) 
        {
          ItemAcesso item = (ItemAcesso)path.pathByAddingChild(n).getLastPathComponent();
          // Pai is cleared only if no child other than pai is still checked. For example, with A
          // and B checked under P, unchecking A leaves P checked, and then unchecking B clears P.
          if(item != getPai() && item.getMarcado())
            auxiliar = false;
        }
      }
      for (Enumeration e = node.children(); e.hasMoreElements(); ) 
      {
        TreeNode n = (TreeNode)e.nextElement();
        TreePath path = new TreePath(n);
        if (path.pathByAddingChild(n).getLastPathComponent() instanceof ItemAcesso) 
        {
          ItemAcesso item = (ItemAcesso)path.pathByAddingChild(n).getLastPathComponent();
          if(item == getPai() && auxiliar)
            item.marcado = false;
        }
      }
    }
    if (!marcado && pai == null) 
    {
      /* Desmarcando o
      pai, desmarca todos 
      os filhos */                       
      TreeNode node = parent;
      for (Enumeration e = node.children(); e.hasMoreElements(); ) 
      {
        TreeNode n = (TreeNode)e.nextElement();
        TreePath path = new TreePath(n);
        if (path.pathByAddingChild(n).getLastPathComponent() instanceof ItemAcesso) 
        {
          ItemAcesso item = (ItemAcesso)path.pathByAddingChild(n).getLastPathComponent();
          // A node with no pai clears every sibling whose pai is this node.
          if(item != this && item.getPai() == this)
            item.marcado = false;
        }
      }                      
    }
    // The copy is updated with aplicarCopia false, which stops it from calling back into this
    // node.
    if(aplicarCopia && itemCopia != null)
      itemCopia.setMarcado(marcado,false);
  }

  public long getAcesso() 
  {
    return acesso;
  }
  public String toString()
  {
    return texto; 
  }
  public ItemAcesso getPai()
  {
    return pai;
  }
  public String getToolTip()
  {
    return toolTip;
  }

}
