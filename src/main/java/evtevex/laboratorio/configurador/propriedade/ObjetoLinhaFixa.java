/*
 * Describes a fixed line with a title, a color, a line style, a point style and a list of numeric
 * values, and round-trips it through a small XML string. getXML writes each field as a tag.
 * newFromXML reads the tags back with StringUtil helpers and passes each value through
 * adicionarValor, so loading applies the same numeric filter as adding.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.util.StringUtil;

import java.awt.Color;
import java.util.ArrayList;

class ObjetoLinhaFixa {

  private String titulo;
  /**
   * The WHITE default is overwritten in the constructor, so new objects start black.
   */
  private Color cor = Color.WHITE;
  private TipoLinha tipoLinha = TipoLinha.SOLIDO;
  private TipoPonto tipoPonto = TipoPonto.QUADRADO;
  private ArrayList<String> valores = new ArrayList();

  public ObjetoLinhaFixa(String titulo) {
    this.titulo = titulo;
    cor = Color.BLACK;
  }

  public void adicionarValor(String valor){
    // Accepts an optional minus, digits, any number of '.digits' groups and an optional ',digits'
    // ending: '-1.234,5' and '12' pass, while '1,2,3' and '' are dropped silently. A null value
    // throws NullPointerException.
    if(valor.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")){
      valores.add(valor);
    }
  }

  public String toString() {
    return titulo;
  }

  public String getTitulo() {
    return titulo;
  }

  public void setTitulo(String titulo) {
    this.titulo = titulo;
  }

  public Color getCor() {
    return cor;
  }

  public void setCor(Color cor) {
    this.cor = cor;
  }

  public TipoLinha getTipoLinha() {
    return tipoLinha;
  }

  public void setTipoLinha(TipoLinha tipoLinha) {
    this.tipoLinha = tipoLinha;
  }

  public TipoPonto getTipoPonto() {
    return tipoPonto;
  }

  public void setTipoPonto(TipoPonto tipoPonto) {
    this.tipoPonto = tipoPonto;
  }

  /**
   * Returns the live list, so callers can change it without going through the filter.
   */
  public ArrayList<String> getValores() {
    return valores;
  }

  public void limparValores(){
    valores.clear();
  }

  public String getXML() {
    StringBuilder buf = new StringBuilder();
    buf.append("<linhafixa>");
    buf.append("<titulo>").append(titulo).append("</titulo>");
    // The color is stored as its packed ARGB int; opaque black, for example, is written as
    // -16777216.
    buf.append("<cor>").append(cor.getRGB()).append("</cor>");
    buf.append("<tipoponto>").append(tipoPonto.getCodigo()).append("</tipoponto>");
    buf.append("<tipolinha>").append(tipoLinha.getCodigo()).append("</tipolinha>");
    buf.append("<valores>");
    for (String s : valores) {
      buf.append("<valor>").append(s).append("</valor>");
    }
    buf.append("</valores>");
    buf.append("</linhafixa>");
    return buf.toString();
  }

  public static ObjetoLinhaFixa newFromXML(String xml) {
    // Input without 'linhafixa' gives null. A blank style tag keeps the SOLIDO and QUADRADO
    // defaults.
    if (xml.indexOf("linhafixa") > -1) {
      ObjetoLinhaFixa o = new ObjetoLinhaFixa(StringUtil.getValor(xml, "titulo"));
      o.setCor(StringUtil.getColor(xml, "cor"));
      if (StringUtil.getValor(xml, "tipoponto").trim().length() > 0) {
        o.setTipoPonto(TipoPonto.getTipoLinha(StringUtil.getInt(xml, "tipoponto")));
      }
      if (StringUtil.getValor(xml, "tipolinha").trim().length() > 0) {
        o.setTipoLinha(TipoLinha.getTipoLinha(StringUtil.getInt(xml, "tipolinha")));
      }

      for (String v : StringUtil.getValores(xml, "valor")) {
        o.adicionarValor(v);
      }
      return o;
    }
    return null;
  }
}
