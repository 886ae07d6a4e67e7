/*
 * Read-only text field that shows a data value on a form, without focus, editing or a border.
 * setValor formats dates and numbers with the stored mask, and getValor converts the shown text
 * back through StringUtil unless the text counts as empty. Size and import-field lookups go to the
 * owning Componente when one is set. Listener registration does nothing, and links, database
 * field, print and line-wrap settings are only stored for other code to read.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.digitacao.evento.CampoEvento;
import evtevex.laboratorio.digitacao.evento.CampoListener;
import evtevex.laboratorio.digitacao.evento.MensagemListener;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.DocumentoLimite;
import evtevex.util.StringUtil;

import java.awt.Component;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

public class DadosDigitacao extends JTextField implements ComponenteResultado {

  private Componente dono;
  private boolean imprimir;
  private boolean resultadoAnterior;
  private boolean removerVazio;
  private boolean quebrarLinha;
  private List<String> ligacoes = new ArrayList<String>();
  private String campoBanco = "";
  private String mascara = "";
  private CampoEvento evento;

  public DadosDigitacao() {
    super();
    setFocusable(false);
    setEditable(false);
    //! Tira a borda do componente
    setBorder(null);
    // The document class is given this field as an argument.
    setDocument(new DocumentoLimite(this));
  }

  public boolean digitavel() {
    return false;
  }

  public void setDono(Componente dono) {
    this.dono = dono;
  }

  public Componente getDono() {
    return dono;
  }

  public String getNome() {
    return getName();
  }

  public Object getValor() {
    // Text made only of separator characters yields null, not an empty converted value.
    return vazio() ? null : StringUtil.getValorString(getText());
  }

  public void setValor(Object valor) {
    if (valor != null) {
      // With no mask, or for values that are neither Date nor Number, the plain toString text is
      // shown.
      if (mascara.length() == 0 || ! (valor instanceof Date || valor instanceof Number)) {
        setText(valor.toString());
      } else {
        if (valor instanceof Date) {
          // The mask's 'a' and 'h' become SimpleDateFormat's year and 24-hour letters; example:
          // "dd/MM/aaaa hh:mm" becomes "dd/MM/yyyy HH:mm".
          setText(new SimpleDateFormat(mascara.replace('a', 'y').replace('h', 'H')).format(
              (Date) valor));
        } else if (valor instanceof Number) {
          // Before the mask is used as a DecimalFormat pattern, it is passed through
          // StringUtil.trocarCaractere with ',' and '.'.
          setText(new DecimalFormat(StringUtil.trocarCaractere(mascara, ',', '.'))
                  .format(valor));
        }
      }
    }
  }

  public void limpar() {
    setText("");
  }

  public void carregarValorPadrao() {
  }

  public void setMascara(String mascara) {
    // A null mask is ignored and the previous mask (initially "") is kept.
    if (mascara != null) {
      this.mascara = mascara;
    }
  }

  public void setCampoBanco(String campoBanco) {
    this.campoBanco = campoBanco;
  }

  public String getCampoBanco() {
    return campoBanco;
  }

  public boolean imprimir() {
    return imprimir;
  }

  public boolean vazio() {
    // Empty means the text is made up only of spaces, '|', ',', '.', ':' or '/'; example: "  /  /
    // " is empty and "12/05" is not, and "" is empty as well.
    return getStringValor().matches("[ |,|.|:|/]*");
  }

  public boolean removerVazio() {
    return removerVazio;
  }

  public boolean salvarParcialmente() {
    return true;
  }

  public void setRemoverVazio(boolean valor) {
    removerVazio = valor;
  }

  public void setProcessarPerdaDeFoco(boolean flag) {
  }

  public void setImprimir(boolean imprimir) {
    this.imprimir = imprimir;
  }

  public List<String> getLigacoes() {
    return ligacoes;
  }

  public void setLigacoes(List<String> lig) {
    // The list is copied into the field's own list, so setLigacoes(getLigacoes()) leaves it empty.
    ligacoes.clear();
    ligacoes.addAll(lig);
  }

  public boolean resultadoAnterior() {
    return resultadoAnterior;
  }

  public void setResultadoAnterior(boolean resultadoAnterior) {
    this.resultadoAnterior = resultadoAnterior;
  }

  public void addCampoListener(CampoListener l) {
  }

  public void removeCampoListener(CampoListener l) {
  }

  public void setDimensoes(Rectangle dim) {
    // The owner is resized first, then this field's bounds; getDimensoes reads back only from the
    // owner and gives an empty rectangle when there is none.
    if (dono != null) {
      dono.setDimensoes(dim);
    }
    this.setBounds(dim);
  }

  public void setDimensoes(int esquerda, int topo, int largura, int altura) {
    setDimensoes(new Rectangle(esquerda, topo, largura, altura));
  }

  public Rectangle getDimensoes() {
    if (dono != null) {
      return dono.getDimensoes();
    }
    return new Rectangle();
  }

  public String getStringValor() {
    return getText();
  }

  public int getAlinhamentoHorizontal() {
    // Alignment is the JTextField horizontal alignment itself, so the values are SwingConstants
    // alignment codes.
    return this.getHorizontalAlignment();
  }

  public void setAlinhamentoHorizontal(int alinhamento) {
    this.setHorizontalAlignment(alinhamento);
  }

  public void setComponentesFoco(List<Component> list) {

  }

  /**
   * Retorna o campo no banco de dados do protocolo de importação referente ao no árvore
   * que contém o protocolo de importação dono deste componente
   */
  public String getCampoDeImportacao() {
    return dono != null ? dono.getCampoImportacao().campoImportacao : "";
  }

  public boolean isRelacionavelComCampoDeImportacao() {
    return dono != null ? dono.isRelacionavelComCampoDeImportacao() : false;
  }

  public void addMensagemListener(MensagemListener l) {

  }

  public void removeMensagemListener(MensagemListener l) {

  }

  public String getValorOriginal() {
    return getStringValor();
  }

  public boolean getQuebrarLinha() {
    return quebrarLinha;
  }

  public void setQuebrarLinha(boolean wordWrap) {
    quebrarLinha = wordWrap;
  }

  public Map<String, ProtocoloCampoImportacao> getMapCampoDeImportacao() {
    if (dono != null) {
      return dono.getMapCamposImportacao();
    } else {
      return null;
    }
  }
}
