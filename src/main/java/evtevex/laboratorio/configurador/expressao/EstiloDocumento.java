/*
 * Keeps a text component's document syntax-colored. Every insertion or removal goes through the
 * normal edit, then highLight re-lexes the whole text and restyles it token by token, then the
 * registered ChangeListeners are told. The styles are built once in the constructor, and estilo
 * picks one per token id. destacarErro paints a red background at a position, and that mark lasts
 * only until the next edit restyles everything.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.logger.ErrorLogger;

import java.awt.Color;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class EstiloDocumento extends DefaultStyledDocument {

  private SimpleAttributeSet erro;

  private SimpleAttributeSet simples;

  private SimpleAttributeSet simbolo;

  private SimpleAttributeSet string;

  private SimpleAttributeSet numero;

  private SimpleAttributeSet funcao;

  /**
   * Needed only to save and restore the caret around restyling.
   */
  private JTextComponent text;

  /**
   * Created on the first notification and reused for every later one, since a ChangeEvent carries
   * nothing but its source.
   */
  private ChangeEvent evento;

  public EstiloDocumento(JTextComponent text) {
    super();
    this.text = text;
    erro = new SimpleAttributeSet();
    simples = new SimpleAttributeSet();
    simbolo = new SimpleAttributeSet();
    string = new SimpleAttributeSet();
    numero = new SimpleAttributeSet();
    funcao = new SimpleAttributeSet();
    StyleConstants.setBold(funcao, true);
    StyleConstants.setForeground(string, Color.red);
    StyleConstants.setForeground(numero, Color.blue);
    StyleConstants.setForeground(simbolo, Color.blue);
    StyleConstants.setBackground(erro, Color.red);
  }

  @Override
  public void insertString(int offs, String texto, AttributeSet a) throws BadLocationException {
    // The super call must come first so highLight sees the new text; highLight itself edits
    // through the super methods, which keeps it from re-entering this override and recursing
    // without end.
    super.insertString(offs, texto, a);
    highLight();
    fireStateChanged();
  }

  @Override
  public void remove(int offs, int len) throws BadLocationException {
    super.remove(offs, len);
    highLight();
    fireStateChanged();
  }

  /**
   * Past the end a highlighted space is appended; otherwise the identifier or quoted run starting
   * at pos is cut and reinserted with the error style. Failures, such as a position beyond the
   * text, are logged rather than thrown.
   */
  public void destacarErro(int pos) {
    try {
      if (pos >= getLength()) {
        super.insertString(pos, " ", erro);
      } else {
        String ident = getIdentErro(pos);
        super.remove(pos, ident.length());
        super.insertString(pos, ident, erro);
      }
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "EstiloDocumento: 62");
    }
  }

  /**
   * The whole text is first reset to the plain style, then each token span from a fresh Lexico is
   * replaced with its own style. The caret saved beforehand is put back because rewriting the text
   * can move it. Error tokens are styled even when their id is Token.NULO.
   */
  public void highLight() throws BadLocationException {
    int caretPos;
    String texto;
    Lexico lex;
    Token tok;
    caretPos = text.getCaretPosition();
    texto = getText(0, getLength());
    lex = new Lexico(texto, 10);
    super.remove(0, texto.length());
    super.insertString(0, texto, simples);
    tok = lex.getProxToken();
    while (tok.id != Token.NULO || tok.erro) {
      super.remove(tok.pos, tok.lexema.length());
      super.insertString(tok.pos, tok.lexema, estilo(tok));
      tok = lex.getProxToken();
    }
    text.setCaretPosition(caretPos);
  }

  public void addChangeListener(ChangeListener ouvinte) {
    listenerList.add(ChangeListener.class, ouvinte);
  }

  public void removeChangeListener(ChangeListener ouvinte) {
    listenerList.remove(ChangeListener.class, ouvinte);
  }

  /**
   * Walks the listener array backward in type/listener pairs, as EventListenerList stores them, so
   * later-added listeners hear first.
   */
  public void fireStateChanged() {
    Object[] ouvintes = listenerList.getListenerList();
    for (int i = ouvintes.length - 2; i >= 0; i -= 2) {
      if (ouvintes[i] == ChangeListener.class) {
        if (evento == null) {
          evento = new ChangeEvent(this);
        }
        ((ChangeListener) ouvintes[i + 1]).stateChanged(evento);
      }
    }
  }

  /**
   * Reads one character past the text, the implicit trailing newline every Swing document keeps,
   * so chars is never empty even at the last position. Example: in abc+1, pos 0 gives abc and pos
   * 3 gives +.
   */
  private String getIdentErro(int pos) throws BadLocationException {
    char[] chars = getText(pos, getLength() - pos + 1).toCharArray();
    int i;
    int tam = 1;
    if (Character.isJavaIdentifierPart(chars[0]) || chars[0] == '\"') {
      for (i = 1; i < chars.length && (Character.isJavaIdentifierPart(chars[i]) || chars[i] == '\"'); i++) {
        tam++;
      }
    }
    return getText(pos, tam);
  }

  /**
   * First match wins: function ids are bold, symbol and number ids are blue, string ids are red,
   * and anything else is plain.
   */
  private AttributeSet estilo(Token tok) {
    if (funcao(tok.id)) {
      return funcao;
    } else if (simbolo(tok.id)) {
      return simbolo;
    } else if (numero(tok.id)) {
      return numero;
    } else if (string(tok.id)) {
      return string;
    } else {
      return simples;
    }
  }

  private boolean funcao(int id) {
    return id == 5 || id == 6 || id == 7 || id == 8 || id == 9 || id == 10 || id == 11 || id == 12 || id == 13
        || id == 31 || id == 32 || id == 33 || id == 34 || id == 14 || id == 15 || id == 35 || id == 36
        || id == 37 || id == 38;
  }

  private boolean simbolo(int id) {
    return id == 16 || id == 17 || id == 27 || id == 26 || id == 24 || id == 25 || id == 30 || id == 28 || id == 19
        || id == 18 || id == 21 || id == 20 || id == 22 || id == 23;
  }

  private boolean numero(int id) {
    return id == 4 || id == 3;
  }

  private boolean string(int id) {
    return id == 1 || id == 2;
  }
}
