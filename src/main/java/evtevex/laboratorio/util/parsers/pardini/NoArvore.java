/*
 * Wraps an ElementoHPardini as a node of the integrated exam tree, working out its display name,
 * its ID attribute and whether it can be checked. atualizar copies the node's text and checked
 * state into the Swing component that renders it.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Elemento para a representação de <code>ElementoHPardini</code> na
 * árvore do exame integrado.
 * 
 */
class NoArvore
{
   final ElementoHPardini elemento;
   final String nome;
   final String idNome;
   final String idValor;
   final boolean checavel;
   boolean checado;

   NoArvore(ElementoHPardini ele)
   {
      elemento = ele;
      // The match is case-insensitive. For example, an element named Nome with value X is
      // displayed as Nome (X).
      if (ele.getNome().equalsIgnoreCase("Nome") && ele.getValor() != null)
         nome = ele.getNome() + " (" + ele.getValor() + ")";
      else
         nome = ele.getNome();
      idNome = ele.contemAtributoID() ? ele.getNomeAtributoID() : null;
      idValor = ele.contemAtributoID() ? ele.getValorAtributoID() : null;
      // Only elements without children can be checked.
      checavel = !ele.contemFilhos();
   }

   /**
    * comp must be a JLabel or a JCheckBox; any other type fails the cast. A checkbox also gets the
    * current checado state.
    */
   public JComponent atualizar(final JComponent comp)
   {
      if (comp instanceof JLabel)
         ((JLabel) comp).setText(toString());
      else
      {
         JCheckBox check = (JCheckBox) comp;
         check.setText(toString());
         check.setSelected(checado);
      }
      return comp;

   }

   /**
    * @return representação textual
    */
   @Override
   public String toString()
   {
      StringBuilder bui = new StringBuilder(nome);
      // Appends the ID only when the element has one, giving text such as name [idName=idValue].
      if (idNome != null)
         bui.append(" [").append(idNome).append('=').
            append(idValor).append(']');
      return bui.toString();
   }
}
