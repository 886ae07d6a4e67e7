/*
 * Keeps typed text inside the visible area of a text component. Every insertion goes through
 * insertString, which asks podeInserir whether the component's sizing rules allow it. Once the
 * text is inserted, insertString removes the same characters again when ultrapassouLimites finds
 * more rows than the height holds. _insertString is a separate word-wrapping path: when a row
 * would reach the usable width, it adds a line break after the last period, comma or space before
 * the cursor. All measurements use the TextoDigitacao given to the constructor, with its font
 * metrics, margins and getDimensoes width.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.util.ArraysUtil;

import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;

class DocumentoWrap extends DefaultStyledDocument {

	/**
	 * The component is required, because every measuring method reads it and podeInserir
	 * dereferences it without a null check.
	 */
	public DocumentoWrap(TextoDigitacao componente) {
		componenteTexto = componente;
	}
	TextoDigitacao componenteTexto = null;
	
	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		// Pré-verificação, antes de inserir o caractere.
		if (podeInserir(str, offs))
			super.insertString(offs, str, a);
		
		// When rows now exceed the height, exactly str.length() characters at offs are removed, so
		// an accepted insertion that overflows is taken back.
		if (ultrapassouLimites()) 	
			super.remove(offs, str.length());
	}
	
	public void _insertString(int offs, String str, AttributeSet atributos) throws BadLocationException {
		// s covers the current row from its start up to the cursor. The width tested below is
		// therefore the text before the cursor plus the new string, not the whole row.
		int inicioLinha = Utilities.getRowStart(componenteTexto, offs);
		Segment s = new Segment(componenteTexto.getText().toCharArray(), inicioLinha, offs - inicioLinha);
		FontMetrics fm = componenteTexto.getFontMetrics(componenteTexto.getFont());
		boolean adicionouQuebra = false;
		// Usable width is the getDimensoes width minus the left and right margins.
		int margem = componenteTexto.getMargin().right + componenteTexto.getMargin().left;
		
		if (str.equals("\n") && podeInserir(str, offs))
			super.insertString(offs, str, atributos);
		else if (podeInserir(str, offs) || 
				 getTamanhoLinha(componenteTexto, offs, str) < componenteTexto.getDimensoes().width - margem && 				 
				 !str.equals("\n"))
		{
			if (fm.stringWidth(s + str) >= componenteTexto.getDimensoes().width-margem) {
				super.insertString(offs, str, atributos);
				// Scans the row prefix backward, stopping before index 0, for the last period,
				// comma or space, and puts the break right after it so that word moves to the next
				// row. Example: with the prefix "ab cd" and the row full, "\n" goes at
				// inicioLinha+3. If no separator is found, the text stays inserted with no break.
				for (int i=s.length()-1; i>0; i--) {
					String c = String.valueOf(s.charAt(i));	
					if (ArraysUtil.indice(new String[] {".", ",", " "}, c) >= 0 && !c.equals("\n") && !(s.toString().endsWith("\n")) && !(str.startsWith("\n"))) {
						super.insertString(inicioLinha+i+1, "\n", null);
						adicionouQuebra = true;
						return;
					}
				}
			} else if (getTamanhoLinha(componenteTexto, offs, str) < componenteTexto.getDimensoes().width - margem) {
				// Reached when the prefix plus str is narrower than the usable width and the whole
				// row with str still fits.
				int posicaoUltimaPalavra = Utilities.getRowEnd(componenteTexto, offs);
				if (posicaoUltimaPalavra > 0 || s.length() == 0) {
					if ((componenteTexto.getText().length() >= posicaoUltimaPalavra+1) && 
						componenteTexto.getText().substring(posicaoUltimaPalavra, posicaoUltimaPalavra+1).equals("\n") &&
						fm.stringWidth(s + str) >= componenteTexto.getDimensoes().width-margem)
							super.remove(posicaoUltimaPalavra, 1);
					super.insertString(offs, str, atributos);
				}
			} else
				super.insertString(offs + (adicionouQuebra ? 1 : 0), str, atributos);
		}
	}

	/**
	 * Retorna falso somente quando o componente é redimensionável e não possui
	 * tamanho máximo definido.
	 * 
	 * @param novoTexto
	 * @param posCursor
	 * @return
	 */
	private boolean podeInserir(String novoTexto, int posCursor) {
		if (componenteTexto.getRedimensionar()) {
			if (componenteTexto.getRedimensionar() && (componenteTexto.getTamanhoMaximo() == null))
				return false;
		}

		componenteTexto.getPreferredSize();

		Rectangle tamanhoAnterior = componenteTexto.getDimensoes();

		int margem = componenteTexto.getMargin().top + 
					 componenteTexto.getMargin().bottom;
			
		FontMetrics fm = componenteTexto.getFontMetrics(componenteTexto.getFont());
		int alturaNovoTexto = fm.getHeight();
			
		if (!novoTexto.equals("\n")) {
			alturaNovoTexto = 0;
			int linhaAtual = 0;
			try {
				linhaAtual = getTamanhoLinha(componenteTexto, posCursor, novoTexto);
			} catch (BadLocationException e) {}

			if (linhaAtual > tamanhoAnterior.width-margem)
				alturaNovoTexto=fm.getHeight();
		}

		fm = componenteTexto.getFontMetrics(componenteTexto.getFont());
		return true;
	}
	/**
	 * Verifica se a quantidade de linhas ultrapassa a quantidade que cabe
	 * na altura do campo.
	 */
	protected boolean ultrapassouLimites() {
		int qtde = getQuantidadeLinhas(); 
		int qtdeMaxima = 0;

		if (componenteTexto != null) {
			componenteTexto.getFontMetrics(componenteTexto.getFont());

			float alturaLinha = componenteTexto.getFontMetrics(componenteTexto.getFont()).getHeight();
			// Counts whole rows that fit: height 100 with a 16-pixel line height gives 6.25,
			// truncated to 6, so a seventh row overflows.
			qtdeMaxima = (int)(componenteTexto.getHeight() / alturaLinha);
		}

		// Only components with a maximum size are limited; all others never overflow here.
		if ((componenteTexto != null) &&  (componenteTexto.getTamanhoMaximo() != null)) {
			if (qtde > qtdeMaxima)
				return true;
		}

		return false;
	}
	
	/**
	 * Retorna a quantidade de linhas que de fato foram digitadas, através do 
	 * posicionamento dos offsets no modelo do texto.
	 *	
	 * componenteTexto PRECISA estar visivel para retornar resultados consistentes.
	 * 
	 * @return
	 */
	protected int getQuantidadeLinhas() {
		int qtde = 0;
		
		if (componenteTexto.isEditable()) {
			// Counts visual rows between the offsets at the top-left and bottom-left corners,
			// stepping one past each row end. A BadLocationException stops the count with the rows
			// found so far.
			int rowStartOffset = componenteTexto.viewToModel(new Point(0, 0));
			int endOffset = componenteTexto.viewToModel(new Point(0, componenteTexto.getHeight()));
			while (rowStartOffset <= endOffset) {
				qtde++;
				try {
					rowStartOffset = Utilities.getRowEnd(componenteTexto, rowStartOffset) + 1;
				} catch (BadLocationException e) {
					e.printStackTrace();
					break;
				}
			}
		} else {
			// Non-editable components count only fully visible rows: height 100 with line height
			// 15 gives 6, and the 10-pixel remainder lowers it to 5.
			qtde = componenteTexto.getHeight() / componenteTexto.getFontMetrics(componenteTexto.getFont()).getHeight();
			if (componenteTexto.getHeight() % componenteTexto.getFontMetrics(componenteTexto.getFont()).getHeight() > 0)
				qtde--;
		}
		
		return qtde;
	}
	
	/**
	 * Retorna quantas vezes tamanhoComponente cabe em tamanhoLinha,
	 * arredondando para cima; retorna 1 se tamanhoComponente não for positivo.
	 */
	private int qtdeLinhasOcupadas(int tamanhoLinha, float tamanhoComponente) {
		// Example: tamanhoLinha 250 and tamanhoComponente 100 leave a remainder of 50, so the
		// result is 250/100 + 1 = 3 rows.
		if (tamanhoComponente > 0) {
			if ((tamanhoLinha % tamanhoComponente) > 0)
				return tamanhoLinha / (int) tamanhoComponente + 1;
			else
				return tamanhoLinha / (int) tamanhoComponente;
		} else
			return 1;
	}
	
	/***
	 * Retorna a largura, em pixels, do texto da linha que contém offs
	 * acrescido de textoAdicional.
	 * 
	 * @param componente
	 * @param offs
	 * @param textoAdicional
	 * @return
	 * @throws BadLocationException
	 */
	private int getTamanhoLinha(JTextComponent componente, int offs, String textoAdicional) throws BadLocationException {
		// Measures the full row around offs, from row start to row end, plus the extra text. It
		// uses the font metrics of componenteTexto rather than those of the component passed in.
		int inicioLinha = Utilities.getRowStart(componente, offs);
		int fimLinha = Utilities.getRowEnd(componente, offs);
		String textoParaMedir = componente.getText().substring(inicioLinha, fimLinha) + textoAdicional;

		return SwingUtilities.computeStringWidth(componenteTexto.getFontMetrics(componenteTexto.getFont()), textoParaMedir);
	}
}
