/*
 * Prints a chart by adapting a Grafico owner to the ComponenteImpressao contract. Position, size,
 * name, links and the print flag are forwarded to the owner, with empty fallbacks when there is
 * none. setValorResultado fills the value and label lists from XML, and the axis setters store
 * evaluated expression results. paint then has the owner draw the chart body, interval lines,
 * fixed line, labels and values in that order, and draws nothing until setDono has received a
 * Grafico.
 */
package evtevex.laboratorio.impressao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Grafico;
import evtevex.util.StringUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class GraficoImpressao extends JComponent implements ComponenteImpressao{

  private Grafico     dono;
  private int         qtde;
  private List<String> valores = new ArrayList<String>();
  private List<String> rotulos1 = new ArrayList<String>();
  private List<String> rotulos2 = new ArrayList<String>();
  private String condicao = "";
  private String retornoExpressaoEixoX = "";
  private String retornoExpressaoEixoY = "";

  public void setQuantidade(int qtde){
    this.qtde = qtde;

  }

  /**
   * Only acts when an owner is set and the XML is non-empty; otherwise the lists from the previous
   * call are kept. The valorGrafico element is extracted first, and the valor, rotulo1 and rotulo2
   * entries are read from it.
   */
  public void setValorResultado(String xml){
    if(xml != null && xml.length() > 0 && dono != null){
      xml = StringUtil.getTagEmMinusculas(StringUtil.getValor(xml, "valorGrafico"));
      valores = StringUtil.getListValores(xml, "valor");
      rotulos1 = StringUtil.getListValores(xml, "rotulo1");
      rotulos2 = StringUtil.getListValores(xml, "rotulo2");
    }
  }

  public void setCondicao(String condicao){
    if (condicao != null)
      this.condicao = condicao;
  }

  public String getCondicao(){
    return this.condicao;
  }

  public Point getPosicao() {
    return dono != null ? dono.getLocation() : new Point();
  }

  public boolean imprimir(){
    return dono != null ? dono.getImprimir() : false;
  }

  public void pintar(Graphics g){
    paint(g);
  }

  /**
   * An owner that is not a Grafico is ignored, leaving any previous owner in place.
   */
  public void setDono(Componente dono){
    if(dono instanceof Grafico)
      this.dono = (Grafico) dono;

  }

  public Rectangle getDimensoes(){
    return dono != null ? dono.getDimensoes() : new Rectangle();
  }

  public Componente getDono(){
    return dono;
  }

  public List<String> getLigacoes(){
    return dono != null ? dono.getLigacoes() : new ArrayList<String>();
  }

  public String getNome(){
    return dono != null ? dono.getNome() : "";
  }

  public void setDimensoes(int esquerda,
                           int topo,
                           int largura,
                           int altura){
    setDimensoes(new Rectangle(esquerda, topo, largura, altura));
  }

  public void setDimensoes(Rectangle rec){
    if(dono != null)
      dono.setDimensoes(rec);

  }

  /**
   * Overrides Component.getName so Swing reports the owner's name.
   */
  public String getName(){
    return getNome();
  }

  public void paint(Graphics g){
    if(dono != null){
      Graphics2D g2 = (Graphics2D) g;

      dono.desenharGrafico(g2);
      dono.desenharIntervaloLinhas(g2);
      dono.desenhaLinhaFixa(g2);
      List<String> rotulosTemp = new ArrayList<String>(rotulos1);

      // When the first label carries a rotuloreferencia element, every label is replaced by its
      // titulo value; otherwise the labels pass through unchanged.
      if(rotulos1.size() > 0 && rotulos1.get(0).indexOf("<rotuloreferencia>") > -1){
        rotulosTemp.clear();

        for (String s : rotulos1) {
          rotulosTemp.add(StringUtil.getValor(s, "titulo"));          
        }
      }

      dono.desenharRotulos(g2, qtde, rotulosTemp.toArray(new String[rotulosTemp.size()]), rotulos2.toArray(new String[rotulos2.size()]));

      // Stays null unless the chart type is not 3, it uses a single field, and the X expression is
      // configured and returned a value.
      Integer pontoFaixa = null;
      if(dono.getTipoGrafico() != 3 && !dono.getMultiplosCampos() && dono.getExpressaoEixoX().trim().length() > 0 && retornoExpressaoEixoX.trim().length() > 0){              
        // With a comma, dots are taken as thousands separators: "-1.234,5" becomes -1234.5, and
        // the int cast truncates it to -1234. Without a comma the string is parsed directly, so
        // "12.7" gives 12.
        if(retornoExpressaoEixoX.matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?"))
          pontoFaixa = (int) Double.parseDouble(retornoExpressaoEixoX.indexOf(',') > -1 ? retornoExpressaoEixoX.replace(".", "").replace(',', '.') : retornoExpressaoEixoX);
      }
      else if(dono.getTipoGrafico() == 3 && dono.getExpressaoEixoX().trim().length() > 0 && 
              dono.getExpressaoEixoY().trim().length() > 0 && retornoExpressaoEixoX.trim().length() > 0 && retornoExpressaoEixoY.trim().length() > 0){
        // For type 3 a single point is drawn from the X and Y results instead of the value list,
        // and only when both expressions and both results are non-empty.
        dono.desenharValores(g2, qtde, null, null, Double.parseDouble(retornoExpressaoEixoX), Double.parseDouble(retornoExpressaoEixoY));
      }      

      // Type 3 never draws the value list.
      if(dono.getTipoGrafico() != 3)
        dono.desenharValores(g2, qtde, valores.toArray(new String[valores.size()]), pontoFaixa);            
    }
  }

  public void setRetornoExpressaoEixoX(String valor){
    this.retornoExpressaoEixoX = valor;
  }

  public void setRetornoExpressaoEixoY(String valor) {
    this.retornoExpressaoEixoY = valor;
  }
}
