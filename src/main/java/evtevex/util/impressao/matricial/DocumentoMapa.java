/*
 * Keeps a Swing styled document whose visible text holds fixed-width field placeholders, next to a
 * model of those fields. The model has one EstiloDocumento per '['/'{' field in docs, one Campo
 * per result field and per external field, and tag-based attribute ranges in gerenciador. setTexto
 * parses a marked-up string into plain text plus that model, and getTexto rebuilds the marked-up
 * string from the current text, the ranges and the lists. The overridden insertString and remove
 * filter edits and keep each list aligned by index with the fields a rescan of the text finds, so
 * the n-th field of a kind maps to the n-th entry. Styling is reapplied from gerenciador after
 * resets and selections.
 */
package evtevex.util.impressao.matricial;

import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/** DefaultStyledDocument que possui atributos e campos com expressões com tratamento para criação de mapas.
 *
 * @see DefaultStyledDocument
 *
 */
public class DocumentoMapa extends DefaultStyledDocument {
	
	//caracteres chaves de campos
	static final char	ABRE_RES = '\u00bf', FECHA_RES = '?', ABRE_EXP = '[', FECHA_EXP = ']', ABRE_BAR = '{', FECHA_BAR = '}', ABRE_EXT = '\u00B6', FECHA_EXT = '|';
	
	/**
	 * States of the setTexto parser: q0 plain text, q1 the character after a backslash, q2 a tag
	 * name, q3/q4 width and expression of a '[' field, q5 the contents of a '{' field, q6/q7 width
	 * and expression of a result field, q8/q9 width and expression of an external field.
	 */
	private enum Estados { q0, q1, q2, q3, q4, q5, q6,q7,q8,q9 };
	
	/**
	 * Expression documents of the '['/'{' fields, in the order those fields appear in the text;
	 * indexes from getColchetesChaves must match this list.
	 */
	private ArrayList<Document> docs = new ArrayList<Document>();
	/**
	 * One Campo per result field, aligned by index with the spans from getResultadosAnteriores.
	 */
	private ArrayList<Campo> resAnteriores = new ArrayList<Campo>();
	/**
	 * One Campo per external field, aligned by index with the spans from getCamposExternos.
	 */
	private ArrayList<Campo> externos = new ArrayList<Campo>();

	/**
	 * Holds attribute ranges by type and start/end offset; its critical positions drive
	 * atualizarAtributos and the tags written by getTexto.
	 */
	private GerenciadorAtributos gerenciador = new GerenciadorAtributos();
	/**
	 * Empty attribute set used to reset every character before the ranges are reapplied.
	 */
	private SimpleAttributeSet simples = new SimpleAttributeSet();
	/**
	 * Insert limit checked in insertString; -1 disables it.
	 */
	private int maxChars = -1;
	
	/**Construtor padrão*/
	public DocumentoMapa() {	}
	
	/**Construtor que recebe o número máximo de caracteres.
	 * @param maxChars máximo de caracteres que poderão ser inseridos (-1 para ilimitado)
	 */
	public DocumentoMapa(int maxChars) {
		this.maxChars = maxChars;
	}
	
	/**Altera o texto do documento.
	 * @param txt texto a ser inserido (Tags com escape('\') de caracteres especiais ex: \<b!\>!\<b\>)
	 */
	public void setTexto(String txt) {
		// A null text leaves the document and its model untouched.
		if(txt != null) {
			try {
				StringBuilder bui = new StringBuilder(), num = new StringBuilder(),
						      exp = new StringBuilder(), lex = new StringBuilder();
				ArrayList<int[]> arr = new ArrayList<int[]>();
				Estados estado = Estados.q0;
				// Visible offset in the output text, used as the start and end of tag ranges; it
				// advances by a field's full width, not by the characters of its markup.
				int contador = 0;
				// True while reading an opening tag, false once a '/' marks a closing tag.
				boolean onOff = true;
				// The whole model is rebuilt, so previous lists and ranges are dropped first.
				docs.clear();
				resAnteriores.clear();
				externos.clear();
				gerenciador.limpar();
				for(int i = 0; i < txt.length(); i++) {
					char ch = txt.charAt(i);
					switch(estado){
					case q0: if(ch == '\\') estado = Estados.q1;
					         else if(ch == '<') {
					        	 estado = Estados.q2;
					        	 onOff = true;
					        	 lex.delete(0, lex.length());
					         } else{
					        	 // An opener is copied to the output but not counted here; its
					        	 // width is added once the field closes.
					        	 if(ch == '[') estado = Estados.q3;
					        	 else if(ch == '{') estado = Estados.q5;
					        	 else if(ch == ABRE_RES) estado = Estados.q6;
					        	 else if(ch == ABRE_EXT) estado = Estados.q8;
					             // '{' fields carry no width, so only exp is reset for them; the
					             // other fields reset num here and exp at their '!'.
					             if(ch == '[' || ch == '{' || ch == ABRE_RES || ch == ABRE_EXT)
					            	 (ch == '{' ? exp : num).delete(0, (ch == '{' ? exp : num).length());
					             else contador++;
					             bui.append(ch);
					         }
					         break;
					// The escaped character is copied literally, so a backslash before '<' yields
					// a visible '<' instead of starting a tag.
					case q1: estado = Estados.q0;
					         bui.append(ch);
					         contador++;
					         break;
					case q2: if(ch == '/') {
						         onOff = false;
						         lex.delete(0, lex.length());
					         } else if(ch == '>') {
					        	 estado = Estados.q0;
					        	 // An opening tag pushes {type, start, -1} onto the pending list.
					        	 if(onOff) arr.add(new int[]{gerenciador.getTipo(lex.toString()), contador, -1});
					        	 else {
					        		 // A closing tag pairs with the earliest pending opener of the
					        		 // same type, giving a range from its start to the current
					        		 // offset; for example "a<b>xy</b>" gives text "axy" with a
					        		 // b-range 1..3. A closing tag with no pending opener sets no
					        		 // range.
					        		 int tipo = gerenciador.getTipo(lex.toString());
					        		 int[][] ints = arr.toArray(new int[arr.size()][]);
					        		 test: for(int j = 0; j < ints.length; j++) {
					        			 if(ints[j][0] == tipo) {
					        				 gerenciador.setAtributo(tipo, ints[j][1], contador);
					        				 // Removing by the same array reference drops exactly
					        				 // the matched entry, since arrays compare by
					        				 // identity.
					        				 arr.remove(ints[j]);
					        				 break test;
					        			 }
					        		 }
					        	 }
					         } else lex.append(ch);
					         break;
					case q3: if(ch == '!') {
					        	 estado = Estados.q4;
					        	 exp.delete(0, exp.length());
					         } else num.append(ch);
					         break;
					case q4: if(ch == ']') {
					        	 estado = Estados.q0;
					        	 // The width counts both delimiters: "[5!x+1]" becomes '[' plus
					        	 // three spaces plus ']', and "x+1" is kept in docs. A non-numeric
					        	 // width throws and ends in the catch.
					        	 int size = Integer.parseInt(num.toString());
					        	 bui.append(StringUtil.repeteCaractere(' ', size - 2)).append(']');
					        	 docs.add(new EstiloDocumento(exp.toString()));
					        	 contador += size;
					         } else exp.append(ch);
					         break;
					// A '{' field is shown as "{}", width 2, whatever expression it holds.
					case q5: if(ch == '}') {
					        	 estado = Estados.q0;
					        	 bui.append(ch);
					        	 docs.add(new EstiloDocumento(exp.toString()));
					        	 contador += 2;
					         } else exp.append(ch);
							 break;
					case q6: if(ch == '!') {
			 	                 estado = Estados.q7;
			 	                 exp.delete(0, exp.length());
			 	             } else num.append(ch);
			                 break;
					// Same layout as a '[' field, with the expression stored as a Campo in
					// resAnteriores.
					case q7: if(ch == FECHA_RES) {
			        	         estado = Estados.q0;
			        	         int size = Integer.parseInt(num.toString());
			        	         bui.append(StringUtil.repeteCaractere(' ', size - 2)).append(FECHA_RES);
			        	         resAnteriores.add(new Campo(exp.toString()));
			        	         contador += size;
			        	     } else exp.append(ch);
			                 break;
					case q8: if(ch == '!') {
			 	                 estado = Estados.q9;
			 	                 exp.delete(0, exp.length());
			 	             } else num.append(ch);
			                 break;
					// Same layout as a '[' field, with the expression stored as a Campo in
					// externos.
					case q9: if(ch == FECHA_EXT) {
			    	             estado = Estados.q0;
			    	             int size = Integer.parseInt(num.toString());
			    	             bui.append(StringUtil.repeteCaractere(' ', size - 2)).append(FECHA_EXT);
			    	             externos.add(new Campo(exp.toString()));
			    	             contador += size;
			    	         } else exp.append(ch);
			                 break;
					}
				}
				// The super calls bypass the overridden remove and insertString, so the freshly
				// built lists are not altered by edit tracking or input checks.
				super.remove(0, getLength());
				super.insertString(0, bui.toString(), simples);
				atualizarAtributos();
			} catch(Exception e) {
	  	        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMapa: 176");
			}
		}
	}
	
	/**Retorna o texto inserido formatado (Tags com escape('\') de caracteres especiais ex: \<b!\>!\<b\>).
	 * @return String texto formatado
	 */
	public String getTexto() {
		// First pass walks the critical positions, escaping the text between them and writing the
		// opening or closing tags found at each.
		StringBuilder bui = new StringBuilder();
		try {
			String str = getText(0, getLength());
			int[][] atr = gerenciador.getAtributos();
			int[] pos = gerenciador.getPosicoes();
			int aux = 0, abre, fecha, posExp = 0, posRes = 0, posExt = 0;
			boolean exp, res, ext;
			for(int i = 0; i < pos.length; i++) {
				bui.append(trataCaracteres(str.substring(aux, pos[i])));
				bui.append(getTags(pos[i], atr));
				aux = pos[i];
			}
			bui.append(trataCaracteres(str.substring(aux, str.length())));
			str = bui.toString();
			bui.delete(0, bui.length());
			aux = 0;
			// Second pass: abre is the earliest opener and fecha the earliest closer after the
			// previous field, and the field's stored content is written back between them.
			abre  = min(str.indexOf(ABRE_EXP), str.indexOf(ABRE_BAR), str.indexOf(ABRE_RES), str.indexOf(ABRE_EXT));
			fecha = min(str.indexOf(FECHA_EXP), str.indexOf(FECHA_BAR), str.indexOf(FECHA_RES), str.indexOf(FECHA_EXT));
			// If abre is not the '[', result or external opener, the field is taken as a '{'
			// field.
			exp = (abre == str.indexOf(ABRE_EXP));
			res = (abre == str.indexOf(ABRE_RES));
			ext = (abre == str.indexOf(ABRE_EXT));
			// Stops at the first opener with no closer after it.
			while(abre > -1 && abre < fecha) {
				bui.append(str.substring(aux, abre + 1));
				if(res || ext) {
					// The width is rebuilt from the placeholder span: an opener at 3 and closer at
					// 7 give width 5. posRes and posExt count the fields of each kind already
					// written, matching list order.
					bui.append(fecha - abre + 1);
					bui.append('!');
					bui.append(res ? resAnteriores.get(posRes).campo : externos.get(posExt).campo);
					bui.append(res ? FECHA_RES : FECHA_EXT);
					if(res) posRes++;
					else posExt++;
				} else {
					// '{' fields get no width, only the document text.
					if(exp) {
						bui.append(fecha - abre + 1);
						bui.append('!');
					}
					bui.append(docs.get(posExp).getText(0, docs.get(posExp).getLength()));
					bui.append(exp ? FECHA_EXP : FECHA_BAR);
					posExp++;
				}
				aux = fecha + 1;
				abre = min(str.indexOf(ABRE_EXP, aux), str.indexOf(ABRE_BAR, aux), str.indexOf(ABRE_RES, aux), str.indexOf(ABRE_EXT, aux));
				fecha = min(str.indexOf(FECHA_EXP, aux), str.indexOf(FECHA_BAR, aux), str.indexOf(FECHA_RES, aux), str.indexOf(FECHA_EXT, aux));
				exp = (abre == str.indexOf(ABRE_EXP, aux));
				res = (abre == str.indexOf(ABRE_RES, aux));
				ext = (abre == str.indexOf(ABRE_EXT, aux));
			}
			bui.append(str.substring(aux, str.length()));
		} catch(Exception e) {
  	        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMapa: 237");
		}
		// On failure the partially built text is returned.
		return bui.toString();
	}
	
	/**Retorna o menor dentre todos os parâmetros (-1 como valor igual ao MAX_VALUE).
	 * @param nuns posições dos caracteres a serem testadas
	 * @return int índice do caracter
	 */
	private int min(int... nuns) {
		// -1 means no candidate yet and negative inputs are skipped, so min(-1, 4, 2) is 2 and
		// min(-1, -1) is -1.
		int menor = -1;
		for(int n : nuns)
			if(menor == -1 || (n > -1 && n < menor)) menor = n;
		return menor;
	}
	
	@Override
	public void insertString(int offs, String str, AttributeSet atr) throws BadLocationException {
		// Over the limit the whole string is dropped, not truncated.
		if(maxChars != -1 && str != null && getLength() + str.length() > maxChars) return;
		boolean exp, bar, res, ext;
		// Each flag is true when offs lies after an unclosed opener of that kind.
		exp = contexto(offs, ABRE_EXP, FECHA_EXP);
		bar = contexto(offs, ABRE_BAR, FECHA_BAR);
		res = contexto(offs, ABRE_RES, FECHA_RES);
		ext = contexto(offs, ABRE_EXT, FECHA_EXT);
		// Outside fields the text must pass validarEntrada; inside a field only the characters in
		// that field's class are accepted, so an expression can't be typed into a placeholder.
		if((!exp && !bar && !res && !ext && validarEntrada(str)) || (exp && str.matches("[ |\\]]+")) || (bar && str.matches("[\\}]+")) || (res && str.matches("[ |\\?]+")) || (ext && str.matches("[ |\\|]+"))) {//inserção é válida
			// The inserted text takes the attribute set gerenciador reports for the range ending
			// at offs. The lists are updated only after the text changes because their index
			// lookups rescan the document.
			super.insertString(offs, str, gerenciador.getAtributoIntervalo(offs - 1, offs));
			gerenciador.inserirIntervalo(offs, offs + str.length());
			tratarInsercao(offs, str);
		}
	}
	
	/**Tratar caracteres que podem ser interpretados como elementos de HTML.
	 * @param str string que deve ser tratada
	 * @return String string tratada
	 */
	private String trataCaracteres(String str) {
		// Prefixes backslash, '<' and '>' with a backslash so setTexto reads them back as literal
		// text.
		StringBuilder bui = new StringBuilder();
		for(int i = 0; i < str.length(); i++) {
			if(str.charAt(i) == '\\' || str.charAt(i) == '<' || str.charAt(i) == '>') bui.append('\\');
			bui.append(str.charAt(i));
		}
		return bui.toString();
	}
	
	/**Validar entrada de caracteres.
	 * @param str string que deve ser interpretada
	 * @return boolean válida
	 */
	private boolean validarEntrada(String str) {
		// Accepts text whose fields, if any, contain only space characters and end with the
		// matching closer; for example "[  ]" and "{" pass, while "a]", "[a]" and "{ ]" fail.
		boolean retorno = true, abertoExp = false, abertoBar = false, abertoRes = false, abertoExt = false;
		for(int i = 0; i < str.length() && retorno; i++) {
			char ch = str.charAt(i);
			if(!abertoExp && !abertoBar && !abertoRes && !abertoExt) {
				retorno = (ch != FECHA_EXP && ch != FECHA_BAR && ch != FECHA_RES && ch != FECHA_EXT);
				abertoExp = ch == ABRE_EXP;
				abertoBar = ch == ABRE_BAR;
				abertoRes = ch == ABRE_RES;
				abertoExt = ch == ABRE_EXT;
			} else {
				// Assigning the OR of the other flags clears this kind's flag when it was the open
				// one; if another kind is open the flag becomes true and retorno false, rejecting
				// the mismatched closer.
				if(ch == FECHA_EXP) retorno = !(abertoExp = abertoBar || abertoRes || abertoExt);
				else if(ch == FECHA_BAR) retorno = !(abertoBar = abertoExp || abertoRes || abertoExt);
				else if(ch == FECHA_RES) retorno = !(abertoRes = abertoExp || abertoBar || abertoExt);
				else if(ch == FECHA_EXT) retorno = !(abertoExt = abertoExp || abertoBar || abertoRes);
				else retorno = Character.isSpaceChar(ch);
			}
		}
		return retorno;
	}
	
	@Override
	public void remove(int offs, int len) throws BadLocationException {
		// tratarRemocao must run before super.remove, because it looks up field indexes in the
		// text that still holds the removed characters.
		tratarRemocao(offs, getText(offs, len));
		super.remove(offs, len);
		gerenciador.removerIntervalo(offs, offs + len);
		// Removing text can pair an earlier unclosed opener with a later closer, making one more
		// field than entries; a blank entry is then added for the field spanning offs. Deleting
		// the second '[' of "[ [ ]" drops its entry but leaves a field 0..3.
		int[][] tmp = getColchetesChaves();
		if(tmp.length > docs.size()) for(int i = 0; i < tmp.length; i++) if(tmp[i][0] < offs && offs <= tmp[i][1]) {
			docs.add(i, new EstiloDocumento());
			break;
		}
		tmp = getResultadosAnteriores();
		if(tmp.length > resAnteriores.size()) for(int i = 0; i < tmp.length; i++) if(tmp[i][0] < offs && offs <= tmp[i][1]) {
			resAnteriores.add(i, new Campo(""));
			break;
		}
		tmp = getCamposExternos();
		if(tmp.length > externos.size()) for(int i = 0; i < tmp.length; i++) if(tmp[i][0] < offs && offs <= tmp[i][1]) {
			externos.add(i, new Campo(""));
			break;
		}
	}
	
	/**Aplicar atributo.
	 * @param tipo tipo de atributo a ser aplicado 
	 * @param posIni posição inicial
	 * @param posFin posição final
	 */
	public void aplicarAtributo(int tipo, int posIni, int posFin) {
		try {
			// Every character is reset to the empty set first so stale styling or a selection
			// highlight does not linger before the ranges are reapplied.
			gerenciador.setAtributo(tipo, posIni, posFin);
			setCharacterAttributes(0, getLength(), simples, true);
			atualizarAtributos();
		} catch(Exception e) {
  	        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMapa: 378");
		}
	}
	
	/**Retorna todos os documentos contidos no DocumentoMapa.
	 * @return Object[] documentos
	 */
	public Object[] getDocumentos() {
		// Returns a flat array alternating the offset just after each '['/'{' opener, as Integer,
		// and its document; fields at 3 and 10 give [4, doc0, 11, doc1]. Fields beyond the list
		// size are skipped.
		ArrayList<Object> tmp = new ArrayList<Object>();
		int[][] colchetes = getColchetesChaves();
		for(int i = 0; i < colchetes.length; i++) {
			if(i < docs.size()) {
				tmp.add(new Integer(colchetes[i][0] + 1));
				tmp.add(docs.get(i));
			}
		}
		return tmp.toArray();
	}
	
	/**Retorna o documento da expressão encontrado em determinado ponto.
	 * @return StyledDocument documento
	 */
	public StyledDocument getDocumentoExpressao(int pos) {
		// pos must fall in the field's (opener, closer] span; outside any field, or without a
		// matching entry, null is returned.
		int i = getIndiceCampoBarraExpressao(pos);
		if(i > -1 && i < docs.size()) return (StyledDocument) docs.get(i);
		return null;
	}
	
	/**Recupera o campo do resultado anterior encontrado em determinado ponto.
	 * @param pos
	 * @return Campo resultado anterior
	 */
	Campo getCampoResAnterior(int pos) {
		// Null when pos is in no result field or the field has no entry.
		int i = getIndiceResultadoAnterior(pos);
		if(i > -1 && i < resAnteriores.size()) return resAnteriores.get(i);
		return null;
	}
	
	/**Retorna o campo externo encontrado na posição indicada.
	 * @return Campo externo
	 */
	Campo getCampoExterno(int pos) {
		// Null when pos is in no external field or the field has no entry.
		int i = getIndiceCampoExterno(pos);
		if(i > -1 && i < externos.size()) return externos.get(i);
		return null;
	}
	
	/**Selecionar campo expressão.
	 * @param pos posição 
	 */
	public void selecionarCampoExpressao(int pos) {
		try {
			int[][] tmp = getColchetesChaves();
			// Highlights the first field whose (opener, closer] span holds pos, both delimiters
			// included, in white on blue over its current attributes; removerSelecao undoes it.
			for(int i = 0; i < tmp.length; i++) if(pos > tmp[i][0] && pos <= tmp[i][1]) {
				MutableAttributeSet selecionado = gerenciador.getAtributoIntervalo(tmp[i][0], tmp[i][1]);
				StyleConstants.setBackground(selecionado, Color.blue);
				StyleConstants.setForeground(selecionado, Color.white);
				setCharacterAttributes(tmp[i][0], tmp[i][1] - tmp[i][0] + 1, selecionado, true);
				break;
			}
		} catch(Exception e) {
  	        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMapa: 451");
		}
	}
	
	/**Selecionar resultado anterior.
	 * @param pos posição
	 */
	public void selecionarResAnterior(int pos) {
		try {
			int[][] tmp = getResultadosAnteriores();
			// Same highlight, for the result field holding pos.
			for(int i = 0; i < tmp.length; i++) if(pos > tmp[i][0] && pos <= tmp[i][1]) {
				MutableAttributeSet selecionado = gerenciador.getAtributoIntervalo(tmp[i][0], tmp[i][1]);
				StyleConstants.setBackground(selecionado, Color.blue);
				StyleConstants.setForeground(selecionado, Color.white);
				setCharacterAttributes(tmp[i][0], tmp[i][1] - tmp[i][0] + 1, selecionado, true);
				break;
			}
		} catch(Exception e) {
  	        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMapa: 474");
		}
	}
	
	/**Selecionar campo externo.
	 * @param pos posição
	 */
	public void selecionarCampoExterno(int pos) {
		try {
			int[][] tmp = getCamposExternos();
			// Same highlight, for the external field holding pos.
			for(int i = 0; i < tmp.length; i++) if(pos > tmp[i][0] && pos <= tmp[i][1]) {
				MutableAttributeSet selecionado = gerenciador.getAtributoIntervalo(tmp[i][0], tmp[i][1]);
				StyleConstants.setBackground(selecionado, Color.blue);
				StyleConstants.setForeground(selecionado, Color.white);
				setCharacterAttributes(tmp[i][0], tmp[i][1] - tmp[i][0] + 1, selecionado, true);
				break;
			}
		} catch(Exception e) {
  	        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMapa: 474");
		}
	}
	
	/**Remove seleção atual.	*/
	public void removerSelecao() {
		try {
			// Clears highlights by resetting all characters, then reapplies the stored ranges.
			setCharacterAttributes(0, getLength(), simples, true);
			atualizarAtributos();
		} catch(Exception e) {
  	        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMapa: 487");
		}
	}
	
	/**Verificar contexto em determinada posição.
	 * @param pos
	 * @return boolean dentro de um determinado contexto assim como chaves, colchetes, exclamações
	 */
	public boolean contextoCampo(int pos) {
		// True if pos follows an unclosed opener of any of the four delimiter pairs.
		return contexto(pos, '[', ']') || contexto(pos, '{', '}') || contexto(pos, '¿', '?') || contexto(pos, '¶', '|');
	}
	
	/**
	 * Scans the characters before pos and the last opener or closer seen decides, so in "[  ]"
	 * positions 1 to 3 are inside and 0 and 4 are not. Positions past the end are limited to the
	 * text length.
	 */
	private boolean contexto(int pos, char abre, char fecha) {
		boolean res = false;
		try {
			String str = getText(0, getLength());
			for(int i = 0; i < str.length() && i < pos; i++)
				if(str.charAt(i) == abre) res = true;
				else if(str.charAt(i) == fecha) res = false;
		} catch(Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMapa: 521");
		}
		return res;
	}
	
	/**Atualiza os atributos de acordo com o prévio conhecimento das posições críticas.	*/
	private void atualizarAtributos() {
		// For each pair of consecutive critical positions, applies the attribute set gerenciador
		// gives for that span, replacing what was there; with fewer than two positions nothing is
		// applied.
		int[] pos = gerenciador.getPosicoes();
		for(int i = 1; i < pos.length; i++) {
			int a = pos[i - 1], b = pos[i];
			setCharacterAttributes(a, b - a, gerenciador.getAtributoIntervalo(a, b), true);
		}
	}
	
	/**Retorna as tags equivalentes às posições críticas.
	 * @param pos
	 * @param atributos
	 * @return String tags
	 */
	private String getTags(int pos, int[][] atributos) {
		// Each entry of atributos is {type, start, end}; an opening tag is written where pos
		// equals start and a closing one where it equals end, in array order.
		StringBuilder bui = new StringBuilder();
		for(int i = 0; i < atributos.length; i++) {
			if(pos == atributos[i][1] || pos == atributos[i][2]) {
				bui.append("<");
				if(pos == atributos[i][2]) bui.append("/");
				bui.append(gerenciador.getLexema(atributos[i][0]));
				bui.append(">");
			}
		}
		return bui.toString();
	}
	
	/**Atualiza posições críticas em busca de documentos, campos, etc.
	 * @param pos posição
	 * @param str strings
	 */
	private void tratarInsercao(int pos, String str) {
		// Runs after the text is inserted. An inserted opener adds a blank entry at the index of
		// the field the position after it now belongs to; an opener not yet closed adds nothing.
		int abre = 0, abreRes = 0, abreExt = 0, tmp;
		for(int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if(ch == ABRE_EXP || ch == ABRE_BAR) {
				//tratamento para expressões
				abre++;
				if((tmp = getIndiceCampoBarraExpressao(pos + i + 1)) > -1) docs.add(tmp, new EstiloDocumento());
			} else if(ch == FECHA_EXP || ch == FECHA_BAR) {
				// A closer counts only when no opener earlier in this string is pending, so it
				// closes an opener already in the document, and only while the scan finds more
				// fields than entries; the counter keeps "[ ]" typed whole to one entry.
				if(abre == 0) {
					if((tmp = getIndiceCampoBarraExpressao(pos + i)) > -1 && getColchetesChaves().length > docs.size()) docs.add(tmp, new EstiloDocumento());
					
				} else abre--;
			}
			// Same counting for result fields.
			if(ch == ABRE_RES) {//tratamento para campos com resultados anteriores
				abreRes++;
				if((tmp = getIndiceResultadoAnterior(pos + i + 1)) > -1) resAnteriores.add(tmp, new Campo(""));
			} else if(ch == FECHA_RES) {
				if(abreRes == 0) {
					if((tmp = getIndiceResultadoAnterior(pos + i)) > -1 && getResultadosAnteriores().length > resAnteriores.size()) resAnteriores.add(tmp, new Campo(""));
				} else abreRes--;
			}
			// Same counting for external fields.
			if(ch == ABRE_EXT) {//tratamento para campos externos
				abreExt++;
				if((tmp = getIndiceCampoExterno(pos + i + 1)) > -1) externos.add(tmp, new Campo(""));
			} else if(ch == FECHA_EXT) {
				if(abreExt == 0) {
					if((tmp = getIndiceCampoExterno(pos + i)) > -1 && getCamposExternos().length > externos.size()) externos.add(tmp, new Campo(""));
				} else abreExt--;
			}
		}
	}
	
	/**Atualiza posições críticas em busca de documentos, campos, etc.
	 * @param pos posição
	 * @param str strings
	 */
	private void tratarRemocao(int pos, String str) {
		// Runs before the text is removed, so indexes come from the current text. indiceOff counts
		// entries already removed in this call: dropping fields 1 and 2 removes docs[1] and then
		// docs[2 - 1].
		int abre = 0, indiceOff = 0, abreRes = 0, indiceOffRes = 0, abreExt = 0, 
		    indiceOffExt = 0, indice;
		for(int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			
			if(ch == ABRE_EXP || ch == ABRE_BAR) {//tratamento para expressões
				abre++;
				if((indice = getIndiceCampoBarraExpressao(pos + i + 1)) > -1) {
					docs.remove(indice - indiceOff);
					indiceOff++;
				}
			} else if(ch == FECHA_EXP || ch == FECHA_BAR) {//tratamento para expressões
				// A closer removes an entry only when its opener is outside the removed text;
				// otherwise the opener already removed it.
				if(abre == 0) {
					if((indice = getIndiceCampoBarraExpressao(pos + i)) > -1) {
						docs.remove(indice - indiceOff);
						indiceOff++;
					}
					
				} else abre--;
			}
			if(ch == ABRE_RES) {//tratamento para campos com resultados anteriores
				abreRes++;
				if((indice = getIndiceResultadoAnterior(pos + i + 1)) > -1) {
					resAnteriores.remove(indice - indiceOffRes);
					indiceOffRes++;
				}
			} else if(ch == FECHA_RES) {
				if(abreRes == 0) {
					if((indice = getIndiceResultadoAnterior(pos + i)) > -1) {
						resAnteriores.remove(indice - indiceOffRes);
						indiceOffRes++;
					}
				} else abreRes--;
			}
			if(ch == ABRE_EXT) {//tratamento para campos externos
				abreExt++;
				if((indice = getIndiceCampoExterno(pos + i + 1)) > -1) {
					externos.remove(indice - indiceOffExt);
					indiceOffExt++;
				}
			} else if(ch == FECHA_EXT) {
				if(abreExt == 0) {
					if((indice = getIndiceCampoExterno(pos + i)) > -1) {
						externos.remove(indice - indiceOffExt);
						indiceOffExt++;
					}
				} else abreExt--;
			}
		}
	}
	
	/**Retornar o índice da expressão compreendida pela posição passada.
	 * @param pos posição
	 * @return int índice
	 */
	private int getIndiceCampoBarraExpressao(int pos) {
		// Returns the index of the first field whose (opener, closer] span holds pos, else -1; pos
		// at the opener itself does not match.
		int[][] tmp = getColchetesChaves();
		for(int i = 0; i < tmp.length; i++)
			if(pos > tmp[i][0] && pos <= tmp[i][1])
				return i;
		return -1;
	}
	
	/**Retornar o índice do resultado anterior compreendido pela posição passada.
	 * @param pos posição
	 * @return int índice
	 */
	private int getIndiceResultadoAnterior(int pos) {
		// Same lookup over result field spans.
		int[][] tmp = getResultadosAnteriores();
		for(int i = 0; i < tmp.length; i++)
			if(pos > tmp[i][0] && pos <= tmp[i][1])
				return i;
		return -1;
	}
	
	/**Retornar o índice do campo externo compreendido pela posição passada.
	 * @param pos posição
	 * @return int índice
	 */
	private int getIndiceCampoExterno(int pos) {
		// Same lookup over external field spans.
		int[][] tmp = getCamposExternos();
		for(int i = 0; i < tmp.length; i++)
			if(pos > tmp[i][0] && pos <= tmp[i][1])
				return i;
		return -1;
	}
	
	/**Retornar as posições dos colchetes/chaves encontrados no documento.
	 * @return int[][] vetor bidimensional dos campos e posições [n][[0]=início, [1]=fim]
	 */
	private int[][] getColchetesChaves() {
		ArrayList<int[]> colCha = new ArrayList<int[]>();
		try {
			// '[' and '{' open, and ']' and '}' close, one shared field list, so "{ ]" is one
			// field. A second opener before a closer moves the start, as "[ [  ]" gives {2, 5}; an
			// unclosed trailing opener and stray closers are not listed.
			final int q0 = 0, q1 = 1;	//estados
			int estado = q0, abre = 0;
			String str = getText(0, getLength());
			for(int i = 0; i < str.length(); i++) {
				if(estado == q0) {
					if(str.charAt(i) == ABRE_EXP || str.charAt(i) == ABRE_BAR) {
						abre = i;
						estado = q1;
					}
				} else if(estado == q1) {
					if(str.charAt(i) == ABRE_EXP || str.charAt(i) == ABRE_BAR) abre = i;
					else if(str.charAt(i) == FECHA_EXP || str.charAt(i) == FECHA_BAR) {
						colCha.add(new int[]{abre, i});
						estado = q0;
					}
				}
			}
		} catch(Exception e) {
  	        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMapa: 726");
		}
		// On a read failure the spans found so far are returned.
		return colCha.toArray(new int[colCha.size()][]);
	}
	
	/**Retornar as posições dos campos externos[n][[0]=início, [1]=fim].
	 * @return int[][] vetor bidimensional dos campos e posições
	 */
	private int[][] getCamposExternos() {
		// Same scan as getColchetesChaves, with the external delimiters only.
		ArrayList<int[]> ext = new ArrayList<int[]>();
		try {
			String str = getText(0, getLength());
			boolean aberto = false;
			int pos = 0;
			for(int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				if(!aberto && ch == ABRE_EXT) {
					pos = i;
					aberto = true;
				} else if(aberto) {
					if(ch == ABRE_EXT) pos = i;
					else if(ch == FECHA_EXT) {
						ext.add(new int[]{pos, i});
						aberto = false;
					}
				}
			}
		} catch(Exception e) {
  	        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMapa: 708");
		}
		return ext.toArray(new int[ext.size()][]);
	}
	
	/**Retornar as posições dos campos de resultados anteriores [n][0=início, 1=fim].
	 * @return int[][] vetor bidimensional dos campos e posições
	 */
	private int[][] getResultadosAnteriores() {
		// Same scan as getColchetesChaves, with the result delimiters only.
		ArrayList<int[]> res = new ArrayList<int[]>();
		try {
			String str = getText(0, getLength());
			boolean aberto = false;
			int pos = 0;
			for(int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				if(!aberto && ch == ABRE_RES) {
					pos = i;
					aberto = true;
				} else if(aberto) {
					if(ch == ABRE_RES) pos = i;
					else if(ch == FECHA_RES) {
						res.add(new int[]{pos, i});
						aberto = false;
					}
				}
			}
		} catch(Exception e) {
  	        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DocumentoMapa: 763");
		}
		return res.toArray(new int[res.size()][]);
	}
}
