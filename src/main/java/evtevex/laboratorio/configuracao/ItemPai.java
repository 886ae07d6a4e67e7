/*
 * Groups nodes in the tree. ItemAcesso children go into a map sorted by label, so a repeated label
 * replaces the earlier one. They become tree children only when populateItens runs, in
 * alphabetical order. A nested ItemPai flagged ocultarSeFilialAlimentos is skipped when the
 * default filial type is "A".
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.Variaveis;

import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

class ItemPai extends DefaultMutableTreeNode
{
 SortedMap<String,ItemAcesso> acessos = new TreeMap<String,ItemAcesso>();
 boolean ocultarSeFilialAlimentos = false;

  public ItemPai(String texto, boolean ocultarSeFilialAlimentos)
  {
    super(texto);
    this.ocultarSeFilialAlimentos = ocultarSeFilialAlimentos;
  }
  public ItemPai(String texto)
  {
    super(texto);
  }
  /**
   * Overload resolution sends any argument whose static type is ItemAcesso here, not to the tree.
   */
  public void add(ItemAcesso item)
  {
    acessos.put(item.toString(),item);
  }
  public void populateItens()
  {
    for(String s: acessos.keySet())
      super.add(acessos.get(s));
  }
  public void add(MutableTreeNode newChild)
  {
    if(newChild instanceof ItemPai)
    {
      if(!(Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") && ((ItemPai)newChild).ocultarSeFilialAlimentos ))
        super.add(newChild);
    }
    else
      super.add(newChild);
  }
}
