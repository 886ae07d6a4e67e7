/*
 * Encodes a digit string as interleaved two-of-five elements and turns them into bar rectangles.
 * getCodigo builds a string of 0 (narrow) and 1 (wide) elements, and getBarras lays those elements
 * out from left to right.
 */
package evtevex.util.barras;

import java.awt.Rectangle;
import java.util.ArrayList;

public class CodigoBarras25 {
  
  private static String INICIO = "0000", FIM = "100";
  private static String[] codigos = {
    "00110","10001","01001","11000","00101"
  , "10100","01100","00011","10010","01010"};
  
  /**
   * Non-digit or empty input yields "". An odd-length value gets a leading 0, so "123" becomes
   * "0123" and yields 4 + 2×10 + 3 = 27 elements.
   */
  public static String getCodigo(String valor) {
    StringBuilder bui = new StringBuilder();
    if (valor.matches("\\d+")) {
      bui.append(INICIO);
      String tmp = (valor.length()%2==0) ? valor : "0"+valor;
      char[] ch = tmp.toCharArray();
      for (int i = 0; i < ch.length-1; i+=2) {
        bui.append(CodigoBarras25.intercalar(ch[i],ch[i+1]));
      }
      bui.append(FIM);
    }
    return bui.toString();
  }
  
  public static Rectangle[] getBarras(String valor,int altura) {
    ArrayList barras = new ArrayList();
    int x = 0;
    char[] ch = getCodigo(valor).toCharArray();
    for (int i = 0; i < ch.length; i++) {
      int w = (ch[i]=='1') ? 2 : 1;
      // Even positions are bars and odd positions are spaces, so "0000" places one-unit bars at x
      // 0 and x 2.
      if (i%2==0) barras.add(new Rectangle(x, 0, w, altura));
      x += w;
    }
    return (Rectangle[])barras.toArray(new Rectangle[barras.size()]);
  }
  
  private static String intercalar(char primeiro, char segundo) {
    int nA = Integer.parseInt(Character.toString(primeiro));
    int nB = Integer.parseInt(Character.toString(segundo));
    char[] cA = CodigoBarras25.codigos[nA].toCharArray();
    char[] cB = CodigoBarras25.codigos[nB].toCharArray();
    return new String(new char[]{
      cA[0],cB[0],cA[1],cB[1],cA[2]
    , cB[2],cA[3],cB[3],cA[4],cB[4]});
  }
  
  
  
}
