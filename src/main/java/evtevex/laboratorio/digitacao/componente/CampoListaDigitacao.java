/*
 * Combo box that serves as a typed-entry field on a data-entry form and exposes its selection
 * through the ComponenteResultado contract. Every action event from the combo first runs executar,
 * which recolours the text from a colour expression, and then tells each registered CampoListener
 * that a value was typed. Whether the field counts as empty depends on four things: the selected
 * item, the placeholder text itemVazio, the removerVazio flag and the modificou flag. Size and
 * import-field lookups go to the owning Componente when one has been set.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.ComponenteInterfaceamento;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.digitacao.evento.CampoEvento;
import evtevex.laboratorio.digitacao.evento.CampoListener;
import evtevex.laboratorio.digitacao.evento.MensagemListener;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.Funcoes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.KeyStroke;

public class CampoListaDigitacao extends JComboBox
    implements ComponenteResultado, ComponenteInterfaceamento,
    KeyListener {

  private boolean resAnt = false;
  private boolean imprimir = false;
  private boolean remVazio = false;
  private List<String> ligacoes = new ArrayList<String> ();
  private Componente dono = null;
  private String valorPadrao = "";
  private String itemVazio = "";
  private String campoInterfaceamento = "";
  /**
   * Cleared by setValor; while it is true, a blank selection reads as VAZIO in getStringValor and
   * vazio takes its first branch.
   */
  private boolean modificou;

  /**
   * HTML non-breaking-space entity that getStringValor returns for a blank selection after a
   * change; campoListaVazio compares against this public, non-final field, so reassigning it
   * changes both methods.
   */
  public static String VAZIO = "&nbsp;";

  //Para função corDeExpressão
  private TabelaSimbolos tabelaSimbolo;
  /**
   * Must be set whenever tabelaSimbolo is set, because executar reads the colour expression from
   * it with no null check.
   */
  private Campo campo;

  public CampoListaDigitacao () {
    this (new Object[0]);
  }

  public CampoListaDigitacao (Object[] itens) {
    super (itens);
    addKeyListener (this);

    //! Adiciona o evento para o JComboBox
    addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent e) {
        fireDigitouValor ();
      }
    });

    definirTeclas ();
  }

  public void keyTyped (KeyEvent e) {
    // Avança para o próximo componente caso seja pressionado ENTER
    if (e.getKeyChar () == '\n') {
      // Walks up the parent chain to the nearest Digitacao and asks it to focus the next field; if
      // no ancestor is a Digitacao, ENTER does nothing here.
      Container c = getParent ();
      while (c != null && ! (c instanceof Digitacao)) {
        c = c.getParent ();
      }
      if (c instanceof Digitacao) {
        ((Digitacao) c).setFocoProximo ();
      }
    }
  }

  public void keyPressed (KeyEvent e) {

  }

  public void keyReleased (KeyEvent e) {

  }

  public Object getValor () {
    // Gives null instead of the placeholder or a blank item whenever vazio reports the field
    // empty.
    return vazio () ? null : getSelectedItem ();
  }

  public String getValorSelecionado () {
    if (campoListaVazio ()) {
      return "";
    }

    // Both the VAZIO marker and the placeholder text become an empty string here; if itemVazio is
    // blank, only a null selection gives "".
    if (null != getSelectedItem () &&
        !Funcoes.textoVazio (itemVazio) &&
        getSelectedItem ().toString ().equals (itemVazio)) {
      return "";
    } else if (null != getSelectedItem ()) {
      return getSelectedItem ().toString ();
    }

    return "";
  }

  public void setValor (Object valor) {
    setSelectedItem (valor);
    // Clearing the flag makes a blank item chosen here read as "" from getStringValor, not as
    // VAZIO.
    modificou = false;
  }

  public void limpar () {
    setSelectedItem (null);
  }

  public void carregarValorPadrao () {
    // The configured default wins; otherwise the placeholder is selected; if both are blank, the
    // current selection stays.
    if (! Funcoes.textoVazio (valorPadrao)) {
      setSelectedItem (valorPadrao);
    } else if (! Funcoes.textoVazio (itemVazio)) {
      setSelectedItem (itemVazio);
    }
  }

  public boolean resultadoAnterior () {
    return resAnt;
  }

  public void setResultadoAnterior (boolean res) {
    resAnt = res;
  }

  /**
   * @todo implementar este método
   */
  public void setProcessarPerdaDeFoco (boolean flag) {

  }

  /**
   * Listeners are kept in the JComponent listenerList keyed by their class, beside the combo's own
   * ActionListeners, and fireDigitouValor looks them up by class.
   */
  public void addCampoListener (CampoListener l) {
    listenerList.add (CampoListener.class, l);
  }

  public void removeCampoListener (CampoListener l) {
    listenerList.remove (CampoListener.class, l);
  }

  public void addMensagemListener (MensagemListener l) {
    listenerList.add (MensagemListener.class, l);
  }

  public void removeMensagemListener (MensagemListener l) {
    listenerList.remove (MensagemListener.class, l);
  }

  public boolean digitavel () {
    return true;
  }

  public void setDono (Componente dono) {
    this.dono = dono;
  }

  public Componente getDono () {
    return dono;
  }

  public String getNome () {
    return getName ();
  }

  public String getStringValor () {
    Object tmp = getSelectedItem ();
    // Example: after a change, selecting an item whose text is blank gives "&nbsp;", while with
    // modificou false the same item gives ""; a null selection always gives "".
    if (isModificou() && null != tmp && Funcoes.textoVazio(tmp.toString())) {
      return VAZIO;
    }
    return tmp != null ? tmp.toString () : "";
  }

  public boolean imprimir () {
    return imprimir;
  }

  public void setValorPadrao (String valor) {
    // A null default is ignored, so the previous value (initially "") stays.
    if (valor != null) {
      valorPadrao = valor;
    }
  }

  public String getItemVazio () {
    return itemVazio;
  }

  public void setItemVazio (String itemVazio) {
    this.itemVazio = itemVazio;
  }

  public void setImprimir (boolean imprimir) {
    this.imprimir = imprimir;
  }

  public boolean vazio () {
    // First branch when modificou is set, or when nothing or the placeholder is selected and
    // removerVazio is on; example: itemVazio "Selecione", removerVazio on, "Selecione" selected
    // gives true through the case-insensitive trimmed match, but with removerVazio off the second
    // branch sees non-blank text and gives false.
    if (isModificou() || ((null == getSelectedItem() || getItemVazio().equals(getSelectedItem().toString())) && removerVazio())) {
      if (!Funcoes.textoVazio(getStringValor()) && !campoListaVazio()) {
        String tmp = getStringValor();
        String itemVazio = getItemVazio();
        if (!Funcoes.textoVazio(itemVazio)) {
          return itemVazio.trim().equalsIgnoreCase(tmp.toString().trim());
        }
      }
      return (getStringValor().trim().length() == 0 && !campoListaVazio());
    } else {
      // Without the first-branch conditions, only blank text or the VAZIO marker counts as empty;
      // the placeholder counts as a real value.
      return (getStringValor().trim().length() == 0 && !campoListaVazio()) || (campoListaVazio());
    }
  }

  public boolean campoListaVazio () {
    return getStringValor().equals(VAZIO);
  }

  public void setRemoverVazio (boolean valor) {
    remVazio = valor;
  }

  public boolean removerVazio () {
    return remVazio;
  }

  public boolean salvarParcialmente () {
    return true;
  }

  public List<String> getLigacoes () {
    return ligacoes;
  }

  public void setLigacoes (List<String> lig) {
    // The list is copied into the field's own list, so setLigacoes(getLigacoes()) clears it before
    // copying and leaves it empty.
    ligacoes.clear ();
    ligacoes.addAll (lig);
  }

  public void setDimensoes (Rectangle dim) {
    // The owner is resized first and then this combo's bounds, keeping the two in step.
    if (dono != null) {
      dono.setDimensoes (dim);
    }
    this.setBounds (dim);
  }

  public void setDimensoes (int esquerda, int topo, int largura, int altura) {
    setDimensoes (new Rectangle (esquerda, topo, largura, altura));
  }

  public Rectangle getDimensoes () {
    // The size is read from the owner, not from this component's bounds; with no owner the result
    // is an empty rectangle even after setDimensoes.
    if (dono != null) {
      return dono.getDimensoes ();
    }
    return new Rectangle ();
  }

  public int getAlinhamentoHorizontal () {
    return 0;
  }

  public void setAlinhamentoHorizontal (int alinhamento) {
  }

  public void setComponentesFoco (List<Component> list) {

  }

  public void setCampoInterfaceamento (String campo) {
    if (campo != null) {
      campoInterfaceamento = campo;
    }
  }

  public String getCampoInterfaceamento () {
    // A blank or whitespace-only interface field falls back to the component name.
    return campoInterfaceamento.trim ().length () == 0 ? getNome () :
        campoInterfaceamento;
  }

  public String getCampoDeImportacao () {
    return dono != null ? dono.getCampoImportacao ().campoImportacao : "";
  }

  public boolean isRelacionavelComCampoDeImportacao () {
    return dono != null ? dono.isRelacionavelComCampoDeImportacao () : false;
  }

  public void setCampo (Campo campo) {
    this.campo = campo;
  }

  private void definirTeclas () {
    // These bindings act while the combo or any child of it has focus.
    InputMap input = getInputMap (JComboBox.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap action = getActionMap ();

    //! Quando seta para baixo for pressionada
    input.put (KeyStroke.getKeyStroke ("DOWN"), "setaAbaixo");
    action.put ("setaAbaixo", new AbstractAction () {
      public void actionPerformed (ActionEvent e) {
        // DOWN moves the selection only while the popup list is open.
        if (isPopupVisible ()) {
          selecionarProximo ();
        }
      }
    });

    //! Quando a seta para a direita for pressionada
    input.put (KeyStroke.getKeyStroke ("RIGHT"), "setaDireita");
    action.put ("setaDireita", new AbstractAction () {
      public void actionPerformed (ActionEvent e) {
        // RIGHT and LEFT step through the items only while the popup is closed, so the value can
        // change without opening the list.
        if (!isPopupVisible ()) {
          selecionarProximo ();
        }
      }
    });

    //! Quando a seta para a esquerda for pressionada
    input.put (KeyStroke.getKeyStroke ("LEFT"), "setaEsquerda");
    action.put ("setaEsquerda", new AbstractAction () {
      public void actionPerformed (ActionEvent e) {
        if (!isPopupVisible ()) {
          selecionarAnterior ();
        }
      }
    });
  }

  private void selecionarProximo () {
    int index = getSelectedIndex ();
    // Stops at the last item; with no selection (-1) and at least one item it moves to index 0.
    setSelectedIndex (index < getItemCount () - 1 ? index + 1 : index);
  }

  private void selecionarAnterior () {
    int index = getSelectedIndex ();
    // Never goes below index 0; from index 0 it reselects 0.
    setSelectedIndex (index > 0 ? index - 1 : 0);
  }

  private void fireDigitouValor () {
    // The colour is updated before any listener is told, so listeners see the new foreground.
    this.executar ();
    CampoListener[] ouvintes = listenerList.
        getListeners (CampoListener.class);
    for (int i = 0; i < ouvintes.length; i++) {
      ouvintes[i].digitouValor (new CampoEvento (this));
    }
  }

  public String getValorOriginal () {
    return getStringValor ();
  }

  public boolean isModificou () {
		return modificou;
	}

  public Map<String, ProtocoloCampoImportacao> getMapCampoDeImportacao () {
    if (dono != null) {
      return dono.getMapCamposImportacao ();
    } else {
      return null;
    }
  }

	//Para função corDeExpressão
  public void setTabelaSimbolo (TabelaSimbolos tabelaSimbolo) {
    this.tabelaSimbolo = tabelaSimbolo;
  }

  public void executar () {
    //! Cor de expressão
    if (tabelaSimbolo != null &&
        campo.getExpressaoDeCor () != null &&
        campo.getExpressaoDeCor ().trim ().length () > 0) {
      // Evaluates the expression only when the field is flagged for reference colour; dono must be
      // set here because it receives the same colour.
      if (campo.getCorDeReferencia ()) {
        Execucao exe = new Execucao (campo.getExpressaoDeCor (), tabelaSimbolo,
                                     0);
        Object res = exe.resultadoExpressao ();

        // Example: a result of "#ff0000" turns the text red in both this combo and its owner,
        // while null or "red" falls back to black.
        if (res != null && isHex (res.toString ())) {
          this.setForeground (Color.decode (res.toString ()));
          dono.setCorDaFonte (Color.decode (res.toString ()));
        } else {
          this.setForeground (Color.black);
          dono.setCorDaFonte (Color.black);
        }
      }
    }
  }

  private static boolean isHex (String valor) {
    // Accepts only a '#' followed by exactly six or three hexadecimal digits, in either case.
    return valor.matches ("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");
  }
}
