/*
 * Styled document for a history text pane that turns inserted <html> strings into plain text with
 * character styles and can cap the total length. insertString measures the pane's current text
 * through Historico.descricao2Texto, trims the new string to fit maxLength, scans the tags to
 * record style spans in tag-free positions, inserts the stripped text and then applies each span
 * through setCharacterAttributes, which obeys the cap too. A maxLength of 0 or less turns both
 * limits off.
 */
package evtevex.laboratorio.cadastro;

import evtevex.laboratorio.configurador.Constantes;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

class DocumentoStyledHistorico extends DefaultStyledDocument {

	public static final String REGEX_TAGS_HTML = "\\<.[html]*[b]*[i]*[u]*[sup]*[sub]*\\>";

	private int maxLength = 0;

	private JTextPane editor = null;

	public DocumentoStyledHistorico(JTextPane editor) {
		this.editor = editor;
	}

	public void setCharacterAttributes(int offset, int length,
			AttributeSet atributos, boolean replace) {
		// With a limit, the whole call is dropped when document length plus span length exceeds
		// maxLength.
		if (maxLength > 0) {
			if (getLength() + length > maxLength) {
				return;
			}
		}
		super.setCharacterAttributes(offset, length, atributos, replace);
	}

	public void insertString(int offset, String str, AttributeSet atributos) throws BadLocationException {

		int lenght = 0;
		try {
			if (editor != null) {
				// With no editor, or on IOException, the current length stays 0.
				lenght = Historico.descricao2Texto(editor).length();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (maxLength > 0) {
			int strTotal = lenght + str.length();
			if (strTotal > maxLength) {
				// While under the limit this equals maxLength minus the current length: current 8,
				// str of 5, max 10 gives |13 - 10 - 5| = 2 characters kept. Tag characters count
				// toward the cut.
				int posicaoFinal = Math.abs(strTotal - maxLength - str.length());
				str = str.substring(0, posicaoFinal);
			}
		}

		SimpleAttributeSet conjunto = new SimpleAttributeSet(atributos);
		StringBuilder buf = new StringBuilder(str);

		ArrayList<Atributos> aplicar = new ArrayList<Atributos>();

		if (str.indexOf("<html>") > -1) {
			
			// Assumes str begins with <html> and ends with </html>; only these wrappers are cut
			// before the scan.
			buf.delete(0, "<html>".length());
			buf.delete(buf.length() - "</html>".length(),  buf.length());

			boolean abriu = false;
			String tag = "";
			int posicaoAbriu = -1;
			int posicaoFechou = -1;
			int posicaoAtual = 0;
			char c;
			// posicaoAtual counts only characters outside tags, so spans index the stripped text;
			// if estilos maps b, "a<b>bc</b>" opens at 1, closes at 3, styling offset+1 for 2
			// characters.
			for (int i = 0; i < buf.length(); i++) {
				c = buf.charAt(i);
				if (String.valueOf(c).equals("<") && !abriu) {
					posicaoAbriu = posicaoAtual;
					abriu = true;
				} else if (String.valueOf(c).equals(">") && abriu) {
					if (Constantes.estilos.containsKey(tag) && Constantes.estilos.get(tag) != null) {
						Atributos at = new Atributos();
						at.posicaoInicial = posicaoAbriu;
						at.estilo = Constantes.estilos.get(tag);
						aplicar.add(at);
					}
					posicaoAbriu = -1;
					abriu = false;
					tag = "";
				} else if (abriu) {
					tag += String.valueOf(c);
					if (tag.length() > 4) {
						tag = "";
						posicaoAbriu = -1;
						abriu = false;
					} else if (tag.length() == 2 && tag.indexOf("/") > -1 && Constantes.estilos.containsKey(tag.substring(1))) {
						int pos = achaPosicaoTagAberta(aplicar, Constantes.estilos.get(tag.substring(1)));
						if (pos > -1) {
							aplicar.get(pos).posicaoFinal = posicaoAbriu;
						}
					} else if (tag.length() == 4 && tag.indexOf("/") > -1 && Constantes.estilos.containsKey(tag.substring(1))) {
						int pos = achaPosicaoTagAberta(aplicar, Constantes.estilos.get(tag.substring(1)));
						if (pos > -1) {
							aplicar.get(pos).posicaoFinal = posicaoAbriu;
						}
					}
				} else {
					posicaoAtual++;
				}
			}
		}

		super.insertString(offset, buf.toString().replaceAll(REGEX_TAGS_HTML, ""), conjunto);

		for (Atributos at : aplicar) {
			MutableAttributeSet mat = new SimpleAttributeSet();
			mat.addAttribute(at.estilo, Boolean.TRUE);
			setCharacterAttributes(offset + at.posicaoInicial, at.posicaoFinal - at.posicaoInicial, mat, false);
		}
	}

	/**
	 * Searches from the end so the most recently opened span of this style with posicaoFinal -1 is
	 * closed first; returns -1 if none.
	 */
	private int achaPosicaoTagAberta(ArrayList<Atributos> lista, Object estilo) {
		int retorno = -1;
		Atributos atributo = null;
		for (int i = lista.size() - 1; i >= 0; i--) {
			atributo = lista.get(i);
			if (atributo.estilo.equals(estilo) && atributo.posicaoFinal == -1) {
				return i;
			}
		}
		return retorno;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
