package evtevex.relatorio.gerador;

import evtevex.util.StringUtil;

import java.awt.Graphics;
import java.awt.Rectangle;

/** <b>Representa as bordas que a banda, colunas, campos de texto e labels podem ter.</b>
  *
  * As bordas do objeto são armazenadas em um vetor de dimensão 4 de tipo boolean.
  * Este vetor possui a seguinte disposição:
  * [0] - esquerda, [1] - direita, [2] - superior e [3] - inferior
  */
public class Bordas {

  /**
   * Cria uma borda com todas as bordas desabilitadas.
   */
  public Bordas() {
    // Every instance holds a four-element array in the order left, right, top, bottom.
    this(false, false, false, false);
  }

  /**
   * Cria uma borda para qual será copiado as bordas informadas no objeto <b>bordas</b>.
   * @param bordas Objeto Bordas que possui as bordas que serão copiadas.
   */
  public Bordas(Bordas bordas) {
    // Copies the four values into a new array, so the two objects never share state.
    this(bordas.bordas[0], bordas.bordas[1], bordas.bordas[2], bordas.bordas[3]);
  }

  /**
   * Cria uma borda com as bordas informadas.
   * @param esq Indica se a borda esquerda está definida.
   * @param dir Indica se a borda direita está definida.
   * @param sup Indica se a borda superior está definida.
   * @param inf Indica se a borda inferior está definida.
   */
  public Bordas(boolean esq, boolean dir, boolean sup, boolean inf) {
    bordas = new boolean[] { esq, dir, sup, inf};
  }

  /** Retorna um array de tamanho 4 que indica quais bordas foram definidas para este objeto.
   *
   * @return Array de tamanho 4 que indica quais bordas foram definidas para este objeto.
   * <pre>
   * [0] - esquerda
   * [1] - direita
   * [2] - superior
   * [3] - inferior
   * </pre>
   */
  public boolean[] getBordas() {
    // This is the internal array itself, so writing to it changes this object.
    return bordas;
  }

  /** Define as bordas para este objeto.
   * Para isto, é enviado um array de tamanho 4 que indica quais bordas devem ser definidas.
   *
   * @param bordas Array de tamanho 4 que indica quais bordas devem ser definidas.
   * <pre>
   * [0] - para definir a borda esquerda
   * [1] - para definir a borda direita
   * [2] - para definir a borda superior
   * [3] - para definir a borda inferior
   * </pre>
   */
  public void setBordas(boolean[] bordas) {
    if (bordas != null && bordas.length == 4) {
      // Keeps the given array, not a copy. A null array or one of any other length is silently
      // ignored.
      this.bordas = bordas;
    }
  }

  /**
   * Indica se está definida a borda esquerda.
   * @return Valor <b>true</b> se estiver definida a borda esquerda e <b>false</b> caso contrário.
   */
  public boolean esquerda() {
    return this.bordas[0];
  }

  /**
   * Indica se está definida a borda direita.
   * @return Valor <b>true</b> se estiver definida a borda direita e <b>false</b> caso contrário.
   */
  public boolean direita() {
    return this.bordas[1];
  }

  /**
   * Indica se está definida a borda superior.
   * @return Valor <b>true</b> se estiver definida a borda superior e <b>false</b> caso contrário.
   */
  public boolean superior() {
    return this.bordas[2];
  }

  /**
   * Indica se está definida a borda inferior.
   * @return Valor <b>true</b> se estiver definida a borda inferior e <b>false</b> caso contrário.
   */
  public boolean inferior() {
    return this.bordas[3];
  }

  /**
   * Desenha as bordas informadas neste objeto através do gráfico <b>g</b>.
   * A área que as bordas serão desenhadas será o retângulo <b>r</b>.
   * @param g Objeto Graphics onde as bordas serão desenhadas.
   * @param r Area onde as bordas serão desenhadas.
   */
  public void pintar(Graphics g, Rectangle r) {
    if (g != null && r != null) {
      // The right and bottom lines fall on r.x + r.width and r.y + r.height. For r = (10, 10, 50,
      // 20), the right edge is at x = 60 and the bottom edge at y = 30.
      if (bordas[0]) { g.drawLine(r.x, r.y, r.x, r.y + r.height); }
      if (bordas[1]) { g.drawLine(r.x + r.width, r.y, r.x + r.width, r.y + r.height); }
      if (bordas[2]) { g.drawLine(r.x, r.y, r.x + r.width, r.y); }
      if (bordas[3]) { g.drawLine(r.x, r.y + r.height, r.x + r.width, r.y + r.height); }
    }
  }

  /**
   * Método utilizado para definir as propriedades do objeto com base em uma String XML.
   * @param xml String XML com as propriedades do objeto.
   * @return Este objeto, com as propriedades contidas no parâmetro xml.
   */
  public Bordas setAtributos(String xml) {
    // All four flags are overwritten. The tag names match getAtributos, so its output can be read
    // back here.
    bordas[0] = StringUtil.getBoolean(StringUtil.getValor(xml, "esquerda"));
    bordas[1] = StringUtil.getBoolean(StringUtil.getValor(xml, "direita"));
    bordas[2] = StringUtil.getBoolean(StringUtil.getValor(xml, "superior"));
    bordas[3] = StringUtil.getBoolean(StringUtil.getValor(xml, "inferior"));
    return this;
  }

  /**
   * Método utilizado para obter as propriedades do objeto como uma String XML.
   * @return String XML com as propriedades do objeto.
   */
  public String getAtributos() {
    StringBuffer atr = new StringBuffer();
    atr.append(StringUtil.getTag("esquerda", String.valueOf(bordas[0])));
    atr.append(StringUtil.getTag("direita", String.valueOf(bordas[1])));
    atr.append(StringUtil.getTag("superior", String.valueOf(bordas[2])));
    atr.append(StringUtil.getTag("inferior", String.valueOf(bordas[3])));
    return atr.toString();
  }

  /**
   * Compares the four flags. Any other type falls back to identity comparison.
   */
  public boolean equals(Object o) {
    if (o instanceof Bordas) {
      Bordas b = (Bordas)o;
      return bordas[0] == b.esquerda()
          && bordas[1] == b.direita()
          && bordas[2] == b.superior()
          && bordas[3] == b.inferior();
    }
    return super.equals(o);
  }

  private boolean[] bordas;
}
