/*
 * Wraps one parsed result element as a labelled tree node. The label adds the value for an element
 * named Nome and the ID attribute when there is one. Only elements with no children are checkable,
 * and atualizar copies the label and, for a check box, the checked state onto the component it is
 * given.
 */
package evtevex.laboratorio.util.parsers.maricondi;

import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

class NoArvore {

  final ElementoHPardini elemento;

  final String nome;

  final String idNome;

  final String idValor;

  final boolean checavel;

  boolean checado;

  NoArvore(ElementoHPardini ele) {
    this.elemento = ele;
    if (ele.getNome().equalsIgnoreCase("Nome") && ele.getValor() != null) {
      // Example: an element Nome with value X is shown as "Nome (X)".
      nome = ele.getNome() + " (" + ele.getValor() + ")";
    } else {
      nome = ele.getNome();
    }
    idNome = ele.contemAtributoID() ? ele.getNomeAtributoID() : null;
    idValor = ele.contemAtributoID() ? ele.getValorAtributoID() : null;
    checavel = !ele.contemFilhos();
  }

  public JComponent atualizar(JComponent comp) {
    if (comp instanceof JLabel) {
      ((JLabel) comp).setText(toString());
    } else {
      // Any component that is not a JLabel is treated as a JCheckBox.
      JCheckBox check = (JCheckBox) comp;
      check.setText(toString());
      check.setSelected(checado);
    }
    return comp;
  }

  @Override
  public String toString() {
    StringBuilder bui = new StringBuilder(nome);
    if (idNome != null) {
      bui.append(" [").append(idNome).append('=').append(idValor).append(']');
    }
    return bui.toString();
  }
}
