/*
 * Base class for the property editors. It is a BorderLayout component holding the property name,
 * the selection being edited, and lists of database fields and variables for subclasses to use.
 * Subclasses implement setValor, getValor, getValorUsuario and atualizar, and call
 * fireStateChanged when the user commits a value, which notifies each registered ChangeListener.
 */
package evtevex.relatorio.editor.propriedade;

import evtevex.relatorio.editor.Selecao;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class EditorPropriedade extends JComponent
{
  protected String propriedade;
  protected String[] camposBanco;
  protected String[] variaveis;
  protected String[] relatorio;
  protected Selecao selecao;

  public EditorPropriedade()
  {
    setLayout(new BorderLayout());
    propriedade = "";
    camposBanco = new String[0];
    // variaveis and relatorio remain null until their setters run, unlike camposBanco, which
    // starts as an empty array.
    selecao = null;
  }

  public void setSelecao(Selecao selecao)
  {
    this.selecao = selecao;
  }

  public void setCamposBanco(String[] campos)
  {
    camposBanco = campos;
  }

  public void setVariaveis(String[] variaveis)
  {
    this.variaveis = variaveis;
  }

  public void setVariaveisRelatorio(String[] relatorio)
  {
    this.relatorio = relatorio;
  }

  public Selecao getSelecao()
  {
    return selecao;
  }

  public void setPropriedade(String propriedade)
  {
    this.propriedade = propriedade;
  }

  public String getPropriedade()
  {
    return propriedade;
  }

  public void addChangeListener(ChangeListener l)
  {
    listenerList.add(ChangeListener.class, l);
  }

  public void removeChangeListener(ChangeListener l)
  {
    listenerList.remove(ChangeListener.class, l);
  }

  public abstract void setValor(Object valor);
  public abstract Object getValor();
  public abstract Object getValorUsuario();
  public abstract void atualizar();

  protected Container getComponenteTopo()
  {
    // Returns null when there is no selection or the selection has no page, and the font editor
    // checks for this before opening its dialog.
    return (selecao == null || selecao.getPagina() == null) ?
        null : selecao.getPagina().getTopLevelAncestor();
  }

  protected void fireStateChanged()
  {
    Object[] ouvintes = listenerList.getListenerList();
    // The listener list stores class and listener in pairs, so the loop steps by two and checks
    // the class slot; each matching listener receives its own new ChangeEvent.
    for(int i = 0; i <= ouvintes.length - 2; i+=2)
      if(ouvintes[i] == ChangeListener.class)
        ((ChangeListener)ouvintes[i + 1]).stateChanged(new ChangeEvent(this));
  }
}
