/*
 * Swing component that paints a bar code for its value. paint fills the background, asks
 * CodigoBarras25 or CodigoBarras39 for bar rectangles sized to the component height, and shifts
 * them by the horizontal alignment. The setters for format, value and alignment trigger a repaint.
 */
package evtevex.util.barras;

import evtevex.util.Funcoes;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class CodigoBarras extends JComponent{
  
  public static final int BARCODE_2x5 = 0;
  public static final int BARCODE_3x9 = 1;
  
  private int formato = 0;
  private String valor = "";
  private int alin = SwingConstants.LEFT;
  private int colZeros = 0;
  public CodigoBarras(){
    setBackground(Color.white);
    setForeground(Color.black);
  }
  
  public void setFormato(int formato) {
    this.formato = formato;
    revalidate();
    repaint();
  }
  
  public int getFormato() {
    return formato;
  }
  
  /**
   * The value is padded by Funcoes.preencheZero using colZeros, so setPreencherZero must be called
   * before this to take effect.
   */
  public void setValorCodigo(String valor){
    this.valor = Funcoes.preencheZero(valor,colZeros);
    revalidate();
    repaint();
  }
  
  public String getValorCodigo() {
    return valor;
  }
  
  public int getPreencherZero() {
    return colZeros;
  }
  
  public void setPreencherZero(int coluna) {
    colZeros = coluna;
  }
  
  public void setAlinhamentoHorizontal(int alinhamento) {
    alin = alinhamento;
    revalidate();
    repaint();
  }
  
  public int getAlinhamentoHorizontal() {
    return alin;
  }
  
  public void paint(Graphics g) {
    super.paint(g);
    g.setColor(getBackground().getRGB() == Color.black.getRGB() ? new Color(1,1,1) : getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(getForeground().getRGB() == Color.black.getRGB() ? new Color(1,1,1) : getForeground());
    Rectangle[] barras = new Rectangle[0];
    // A formato other than the two constants leaves the array empty, so only the background is
    // painted.
    switch (formato) {
      case CodigoBarras.BARCODE_2x5 : {
        barras = CodigoBarras25.getBarras(valor,getHeight()); break;
      }
      case CodigoBarras.BARCODE_3x9 : {
        barras = CodigoBarras39.getBarras(valor,getHeight()); break;
      }
    }
    if (barras.length>0) {
      // The right edge of the last bar is the full code width. With a 200 px component and a 120
      // px code, CENTER gives offset 40 and RIGHT gives 80, while LEFT or any other alignment
      // keeps 0.
      int larg = barras[barras.length-1].x+barras[barras.length-1].width;
      int off = 0;
      switch (alin) {
        case SwingConstants.CENTER : {
          off = (getWidth() - larg) / 2;
          break;
        }
        case SwingConstants.RIGHT : {
          off = getWidth() - larg; break;
        }
      }
      for (int i = 0; i < barras.length; i++) {
        g.fillRect(off+barras[i].x, 0, barras[i].width, barras[i].height);
      }
    }
  }
  
}
