/*
 * Styled document for one thermal-editor pane that treats text between '[' and ']' as an
 * expression. It tells whether the caret sits inside such a pair, lists each pair's start offset
 * and content, and highlights the brackets and the tokens inside them. Each scan moves past the
 * last ']' and stops when no '[' comes before the next ']'.
 */
package evtevex.util.impressao.termica;

import evtevex.util.expressao.AbstractEstiloDocumento;
import evtevex.util.expressao.parser.Lexico;
import evtevex.util.expressao.parser.Token;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class EstiloDocumentoTermica extends AbstractEstiloDocumento {
  /**
   * Bold blue style applied only to the bracket characters themselves.
   */
  private SimpleAttributeSet tag = new SimpleAttributeSet();

  public EstiloDocumentoTermica(JTextComponent text) {
    super(text);
    StyleConstants.setBold(tag, true);
    StyleConstants.setForeground(tag, Color.blue);
  }

  /**
   * Example: in "ab[x+1]c" '[' is at 2 and ']' at 6, so caret positions 3 through 6 return true,
   * and 2 or 7 return false.
   */
  public boolean escopoExpressao() {
    if (textComponent != null) {
      try {
        String tmp = getText(0, getLength());
        String abre = "[";
        String fecha = "]";
        int caretPos = textComponent.getCaretPosition();
        int fromIndex = 0;
        int posAbre = tmp.indexOf(abre);
        int posFecha = tmp.indexOf(fecha);
        while ((posAbre > -1) && (posAbre < posFecha)) {
          if ((caretPos >= posAbre + abre.length()) && (caretPos <= posFecha)) {
            return true;
          }
          fromIndex = posFecha + fecha.length();
          posAbre = tmp.indexOf(abre, fromIndex);
          posFecha = tmp.indexOf(fecha, fromIndex);
        }
      } catch (Exception e) {
        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "EstiloDocumentoTermica: 50");
      }
    }
    return false;
  }

  /**
   * Returns a flat array alternating an Integer offset of the first character inside the brackets
   * and the String between them. "a[b]c[de]" gives [2, "b", 6, "de"]. With no complete pair, the
   * array is empty.
   */
  public Object[] getExpressoes() {
    ArrayList exp = new ArrayList();
    try {
      String doc = getText(0, getLength());
      String tagAbre = "[";
      String tagFecha = "]";
      int fromIndex = 0;
      int abre = doc.indexOf(tagAbre, fromIndex);
      int fecha = doc.indexOf(tagFecha, fromIndex);
      while ((abre > -1) && (abre < fecha)) {
        exp.add(new Integer(abre + tagAbre.length()));
        exp.add(doc.substring(abre + tagAbre.length(), fecha));
        fromIndex = fecha + tagFecha.length();
        abre = doc.indexOf(tagAbre, fromIndex);
        fecha = doc.indexOf(tagFecha, fromIndex);
      }
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "EstiloDocumentoTermica: 80");
    }
    return exp.toArray();
  }

  public void destacarTokens() throws BadLocationException {
    String doc = getText(0, getLength());
    // Resets the whole text to the plain style first, so highlights from earlier passes do not
    // remain.
    setParagraphAttributes(0, doc.length(), simples, true);
    String tagAbre = "[";
    String tagFecha = "]";
    int fromIndex = 0;
    int abre = doc.indexOf(tagAbre, fromIndex);
    int fecha = doc.indexOf(tagFecha, fromIndex);
    while ((abre > -1) && (abre < fecha)) {
      setCharacterAttributes(abre, tagAbre.length(), tag, true);
      setCharacterAttributes(fecha, tagFecha.length(), tag, true);
      destacarExpressao(doc.substring(abre + tagAbre.length(), fecha), abre + tagAbre.length());
      fromIndex = fecha + tagFecha.length();
      abre = doc.indexOf(tagAbre, fromIndex);
      fecha = doc.indexOf(tagFecha, fromIndex);
    }
  }

  /**
   * Token positions are relative to the expression, so posIni turns them into document offsets.
   * Highlighting stops at the first NULO or error token.
   */
  private void destacarExpressao(String exp, int posIni) throws BadLocationException {
    Lexico lex = new Lexico(exp, 8);
    Token tok = lex.getProxToken();
    while ((tok.id != Token.NULO) && !tok.erro) {
      setCharacterAttributes(posIni + tok.pos, tok.lexema.length(), estilo(tok), true);
      tok = lex.getProxToken();
    }
  }
}
