package evtevex.relatorio.editor.propriedade;

import evtevex.util.expressao.AbstractEstiloDocumento;
import evtevex.util.expressao.parser.Lexico;
import evtevex.util.expressao.parser.Token;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Documento para configuração das cores dos tokens no JTextPane do editor de
 * expressões, basta o documento ser configurado em um JTextPane que será feito
 * o destaque dos tokens.
 *
 */
class DocumentoExpressao extends AbstractEstiloDocumento {

  //Construtor
  public DocumentoExpressao(JTextComponent text) {
    super(text);
  } //Construtor

  //Método para destacar tokens
  public void destacarTokens() throws BadLocationException {
    // Re-styles the whole expression on every call.
    String exp = getText(0, getLength());

    //Aplica o estilo simples a todo o texto
    setParagraphAttributes(0, exp.length(), simples, true);

    //Uso do analisador léxico para verificar os tokens
    Lexico lex = new Lexico(exp, 8);
    Token tok = lex.getProxToken();

    //Pega os tokens até o fim da expressão
    while (tok.id != Token.NULO) {
      // Stops at the first lexical error; the text after it stays plain.
      if (tok.erro) {
        break;
      }
      // Token positions index exp, which starts at offset 0, so they match document offsets.
      setCharacterAttributes(tok.pos, tok.lexema.length(), estilo(tok), true);
      tok = lex.getProxToken();
    }

  } //Método destacarTokens

} //Classe DocumentoExpressao
