package evtevex.util.expressao;

import evtevex.util.expressao.parser.Token;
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

/**
 * Documento com destaque dos tokens das expressões. A subclasse diz como destacar em
 * destacarTokens, chamado após cada alteração do texto; os ouvintes de mudança são avisados em
 * seguida.
 */
public abstract class AbstractEstiloDocumento extends DefaultStyledDocument {

	protected SimpleAttributeSet erro = new SimpleAttributeSet();
	protected SimpleAttributeSet simples = new SimpleAttributeSet();
	protected SimpleAttributeSet simbolo = new SimpleAttributeSet();
	protected SimpleAttributeSet string = new SimpleAttributeSet();
	protected SimpleAttributeSet numero = new SimpleAttributeSet();
	protected SimpleAttributeSet funcao = new SimpleAttributeSet();

	/**
	 * Componente que exibe o documento; pode ser null.
	 */
	protected JTextComponent textComponent;

	private ChangeEvent evento;

	public AbstractEstiloDocumento(JTextComponent text) {
		super();
		this.textComponent = text;
		StyleConstants.setBold(funcao, true);
		StyleConstants.setForeground(string, Color.red);
		StyleConstants.setForeground(numero, Color.blue);
		StyleConstants.setForeground(simbolo, Color.blue);
		StyleConstants.setBackground(erro, Color.red);
	}

	public abstract void destacarTokens() throws BadLocationException;

	public void setTextComponent(JTextComponent text) {
		this.textComponent = text;
	}

	@Override
	public void insertString(int offs, String texto, AttributeSet a) throws BadLocationException {
		super.insertString(offs, texto, a);
		destacarTokens();
		fireStateChanged();
	}

	@Override
	public void remove(int offs, int len) throws BadLocationException {
		super.remove(offs, len);
		destacarTokens();
		fireStateChanged();
	}

	/**
	 * Gives the text at pos a red background. At or past the end a highlighted space is appended so
	 * the mark is visible; super.insertString keeps destacarTokens from painting it away.
	 */
	public void destacarErro(int pos) {
		try {
			if (pos >= getLength()) {
				super.insertString(getLength(), " ", erro);
			} else {
				setCharacterAttributes(pos, getTamanhoErro(pos), erro, true);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractEstiloDocumento: 80");
		}
	}

	public void addChangeListener(ChangeListener ouvinte) {
		listenerList.add(ChangeListener.class, ouvinte);
	}

	public void removeChangeListener(ChangeListener ouvinte) {
		listenerList.remove(ChangeListener.class, ouvinte);
	}

	protected void fireStateChanged() {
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
	 * Estilo do token: funções e palavras-chave em negrito, símbolos e números em azul, textos em
	 * vermelho, o resto simples.
	 */
	protected AttributeSet estilo(Token tok) {
		if (tok.funcao() || tok.operadorLogico() || tok.id == Token.VERDADEIRO || tok.id == Token.FALSO) {
			return funcao;
		} else if (tok.operadorMatematico() || tok.operadorRelacional() || tok.id == Token.ABRE
				|| tok.id == Token.FECHA || tok.id == Token.PONTO_VIRGULA) {
			return simbolo;
		} else if (tok.id == Token.INTEIRO || tok.id == Token.DECIMAL) {
			return numero;
		} else if (tok.id == Token.TEXTO || tok.id == Token.CHAR) {
			return string;
		}
		return simples;
	}

	/**
	 * Length of the run of identifier characters and quotes from pos, or 1 when the first is not
	 * one of them.
	 */
	private int getTamanhoErro(int pos) throws BadLocationException {
		String resto = getText(pos, getLength() - pos);
		int tam = 1;
		if (Character.isJavaIdentifierPart(resto.charAt(0)) || resto.charAt(0) == '"') {
			while (tam < resto.length() && (Character.isJavaIdentifierPart(resto.charAt(tam)) || resto.charAt(tam) == '"')) {
				tam++;
			}
		}
		return tam;
	}
}
