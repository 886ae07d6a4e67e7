/*
 * Barcode display that plugs into the form's result-component contract, with the barcode string as
 * its value. It is not typable, accepts no listeners, ignores defaults and focus lists, and keeps
 * no links. Size and import-field lookups go to the owning Componente when one is set, as in the
 * other result components. The autoDimensionar and campoBanco settings are only stored and read
 * back here.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.digitacao.evento.CampoListener;
import evtevex.laboratorio.digitacao.evento.MensagemListener;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.barras.CodigoBarras;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CodigoBarrasDigitacao
    extends CodigoBarras implements ComponenteResultado {

  private Componente dono;
  private boolean removerVazio;
  private boolean autoDim;
  private boolean imprimir;
  private String campoBanco = "";

  public boolean digitavel () {
    return false;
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
    return getValorCodigo ();
  }

  public void setImprimir (boolean imprimir) {
    this.imprimir = imprimir;
  }

  public boolean imprimir () {
    return imprimir;
  }

  public void setAutoDimensionar (boolean valor) {
    autoDim = valor;
  }

  public boolean getAutoDimensionar () {
    return autoDim;
  }

  public void setCampoBanco (String campo) {
    campoBanco = campo;
  }

  public String getCampoBanco () {
    return campoBanco;
  }

  /**
   * Empty means the barcode string has length zero; whitespace counts as content.
   */
  public boolean vazio () {
    return getValorCodigo ().length () == 0;
  }

  public void setRemoverVazio (boolean valor) {
    removerVazio = valor;
  }

  public boolean removerVazio () {
    return removerVazio;
  }

  public boolean salvarParcialmente () {
    return true;
  }

  public List<String> getLigacoes () {
    // A new empty list is returned on each call, so anything added to the result is lost.
    return new ArrayList<String> ();
  }

  public void setDimensoes (Rectangle dim) {
    // The owner is resized before this component's bounds are set; getDimensoes reads only from
    // the owner.
    if (dono != null) {
      dono.setDimensoes (dim);
    }
    this.setBounds (dim);
  }

  public void setDimensoes (int esquerda, int topo, int largura, int altura) {
    setDimensoes (new Rectangle (esquerda, topo, largura, altura));
  }

  public Rectangle getDimensoes () {
    if (dono != null) {
      return dono.getDimensoes ();
    }
    return new Rectangle ();
  }

  public void setValor (Object valor) {
    // A null value clears the barcode instead of leaving the previous one.
    if (valor != null) {
      setValorCodigo (valor.toString ());
    } else {
      setValorCodigo ("");
    }
  }

  /**
   * Unlike the combo field, this never returns null for an empty barcode and gives the string
   * itself.
   */
  public Object getValor () {
    return getValorCodigo ();
  }

  public String getCampoDeImportacao () {
    return dono != null ? dono.getCampoImportacao ().campoImportacao : "";
  }

  public boolean isRelacionavelComCampoDeImportacao () {
    return dono != null ? dono.isRelacionavelComCampoDeImportacao () : false;
  }

  public void limpar () {
    setValorCodigo ("");
  }

  public void carregarValorPadrao () {}

  public boolean resultadoAnterior () {
    return false;
  }

  public void setProcessarPerdaDeFoco (boolean flag) {
  }

  /**
   * Listener registration does nothing, so this component never fires CampoEvento or
   * MensagemListener events.
   */
  public void addCampoListener (CampoListener l) {
  }

  public void removeCampoListener (CampoListener l) {
  }

  public void addMensagemListener (MensagemListener l) {
  }

  public void removeMensagemListener (MensagemListener l) {
  }

  public void setComponentesFoco (List<Component> list) {
  }

  public String getValorOriginal () {
    return getStringValor ();
  }

  public Map<String, ProtocoloCampoImportacao> getMapCampoDeImportacao () {
    if (dono != null) {
      return dono.getMapCamposImportacao ();
    } else {
      return null;
    }
  }
}
