/*
 * A styled document for one map expression; when it is tied to a text component it recolours its
 * own text by running the Lexico tokenizer over it.
 */
package evtevex.util.impressao.matricial;

import evtevex.util.expressao.AbstractEstiloDocumento;
import evtevex.util.expressao.parser.Lexico;
import evtevex.util.expressao.parser.Token;
import evtevex.util.logger.ErrorLogger;

import javax.swing.text.BadLocationException;

public class EstiloDocumento  extends AbstractEstiloDocumento {
	
	public EstiloDocumento() 
	{
		super(null);
	}

	public EstiloDocumento(String texto)
	{
		super(null);
		try{
			insertString(0, texto, null);
		}catch(Exception e){
			// If inserting the initial text fails, the error is shown and the document is left as
			// it is.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMapa: 794");
		}
	}
	
	/**
	 * Destaca os tokens encontrados na expressão 
	 */
	public void destacarTokens()throws BadLocationException{
		// Does nothing until setTextComponent has been called. Otherwise it resets all text to the
		// simples style, styles each token until Lexico returns NULO or an error token, and then
		// restores the caret.
		if (textComponent != null){
			int posCursor = textComponent.getCaretPosition();
			String tmp = getText(0, getLength());
			setCharacterAttributes(0, tmp.length(), simples, true);
			Lexico lex = new Lexico(tmp, 0);
			Token tok = lex.getProxToken();
			while (tok.id != Token.NULO && ! tok.erro){
				setCharacterAttributes(tok.pos, tok.lexema.length(), estilo(tok), true);
				tok = lex.getProxToken();
			}
			textComponent.setCaretPosition(posCursor);
		}
	}
}
