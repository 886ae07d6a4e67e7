/*
 * Turns an RTF string into positioned pieces of content. It removes field groups, loads the text
 * into this pane's styled document with Swing's RTFEditorKit, and splits each paragraph into runs
 * of one font, each with a pixel start and end offset. Those runs, plus any hex picture data keyed
 * by paragraph, go to an RtfParaComponenteEvtevex, and the components it builds are kept in
 * componentsRtf. setValor is the entry point: it stores the text, copies it to the owning
 * Componente and calls parseRTF, which does work only while componentsRtf is empty. Size and
 * position are read from and written to the owner when one is set.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.digitacao.evento.CampoEvento;
import evtevex.laboratorio.digitacao.evento.CampoListener;
import evtevex.laboratorio.digitacao.evento.MensagemListener;
import evtevex.laboratorio.impressao.componente.ComponenteImpressao;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Element;
import javax.swing.text.rtf.RTFEditorKit;

@SuppressWarnings("serial")
public class RtfDigitacao extends JTextPane implements ComponenteResultado, ComponenteImpressao {
	/**
	 * Compared with the string form of each character element's attribute key; the StyleConstants
	 * keys that RTFEditorKit stores print as these names.
	 */
	private static final String ITALICO = "italic";
	private static final String NEGRITO = "bold";
	private static final String SUBLINHADO = "underline";
	private static final String COR_FONTE = "foreground";
	private static final String TAMANHO_FONTE = "size";
	private static final String FAMILIA_FONTE = "family";

	/**
	 * Owner of this pane; while it is null, getDimensoes returns an empty rectangle and the import
	 * and remover queries return their defaults.
	 */
	private transient Componente dono;
	private boolean imprimir;
	/**
	 * When true, the height is recomputed from the laid-out content after a parse; when false, the
	 * height is held at the owner's height.
	 */
	private boolean redimensionar = false;
	private String expressao = "";
	private TabelaSimbolos tabela;
	private CampoEvento evento;

	private List<String> ligacoes = new ArrayList<>();
	private String resultado;
	/**
	 * Holds the components from the last parse that succeeded; while it is non-empty, parseRTF
	 * does nothing.
	 */
	private transient List<Component> componentsRtf = new ArrayList<>();

	/**
	 * Runs the whole conversion: clean the text, load it, map images and paragraphs, feed each
	 * paragraph to the builder, then resize.
	 */
	public void parseRTF() {
		// Parses at most once per component list: setValor with new text does not rebuild until
		// setComponentsRtf supplies an empty list.
		if (!Funcoes.textoVazio(resultado) && componentsRtf.isEmpty()) {
			extrairTextoInvalido();

			try {
				textoParaRtf();
				Map<Integer, RtfImagemAtributo> imagens = mapearImagem();

				Dimension d = getPreferredSize();
				Rectangle r = getBounds();
				r.setSize(d);

				int paragrafoCount = 0;
				Map<Integer, List<RtfAtributo>> paragrafos = mapearRtf();
				RtfParaComponenteEvtevex componenteEvtevex = montarAtributosBasicos(imagens);

				// The builder is stepped through two stages per paragraph, images first and then
				// labels; either stage can stop the loop by clearing isContinuarProcesso.
				for (Map.Entry<Integer, List<RtfAtributo>> paragrafo : paragrafos.entrySet()) {
					componenteEvtevex.rtfParaImagem();
					if (!componenteEvtevex.isContinuarProcesso()) {
						break;
					}

					componenteEvtevex.setAtributos(paragrafo.getValue());
					componenteEvtevex.rtfParaRotulo();
					if (!componenteEvtevex.isContinuarProcesso()) {
						break;
					}

					// Only paragraphs that pass both stages are counted, so the number given to
					// the builder is the next paragraph's 1-based position.
					paragrafoCount++;
					componenteEvtevex.setNumeroParagrafo(paragrafoCount);
				}
				// Components are copied only after the loop finishes, so a failure part-way leaves
				// componentsRtf empty and a later call tries again.
				componentsRtf.addAll(componenteEvtevex.getComponentsRtf());
				defineTamanhoAreaDoComponente(d, componenteEvtevex.getY(), componenteEvtevex.getUltimaAltura());
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "RtfDigitacao");
			}
		}
	}

	/**
	 * Replaces each RTF field group with only its displayed fldrslt text, padded with a space on
	 * each side. For example, {\field{\*\fldinst HYPERLINK x}{\fldrslt{Texto}}} becomes " Texto ".
	 */
	private void extrairTextoInvalido() {

		// Group 2 is the whole field group and group 3 is the inner result text. The dots do not
		// cross line breaks, so a field that spans lines is left as it is.
		String pattern = "(.*?)(\\{\\\\field[^}]*\\}[^{]*\\{\\\\fldrslt\\{(.*?)\\}\\}\\})(.*?)";
		Pattern regex = Pattern.compile(pattern);
		Matcher matcher = regex.matcher(resultado);

		while (matcher.find()) {

			String textoInvalido = matcher.group(2);
			String textoValido = matcher.group(3);

			String espaco = " ";
			// The matcher keeps scanning the original string while resultado is rewritten;
			// String.replace also replaces any repeated copies of the same group.
			resultado = resultado.replace(textoInvalido, espaco + textoValido + espaco);
		}
	}

	/**
	 * setEditorKit installs a fresh default document from the kit, so every load starts empty
	 * instead of adding to earlier content.
	 */
	private void textoParaRtf() throws IOException, BadLocationException {
		RTFEditorKit editorKit = new RTFEditorKit();
		setContentType("text/rtf");
		setEditorKit(editorKit);

		// ISO-8859-1 maps each char to one byte; chars outside that range become the replacement
		// byte '?' before the RTF reader sees them.
		editorKit.read(new ByteArrayInputStream(resultado.getBytes(StandardCharsets.ISO_8859_1)), getStyledDocument(),
				0);
	}

	/**
	 * Seeds the builder with this pane's current bounds, the resize flag and the images keyed by
	 * paragraph.
	 */
	private RtfParaComponenteEvtevex montarAtributosBasicos(Map<Integer, RtfImagemAtributo> imagens) {
		return new RtfParaComponenteEvtevex.RtfParaComponenteEvtevexBuilder().setxRtf(getX()).setyRtf(getY())
				.setLarguraRtf(getWidth()).setAlturaRtf(getHeight()).setRedimensionar(redimensionar)
				.setImagens(imagens).build();
	}

	/**
	 * y and ultimaAltura come from the builder after the last paragraph.
	 */
	private void defineTamanhoAreaDoComponente(Dimension d, int y, int ultimaAltura) {
		// se for redimensionar altera a altura
		if (redimensionar) {
			// For example, a final y of 300 and a last height of 20 give a height of 300 - 20 - 8
			// = 272.
			Rectangle alturaRedimensionada = new Rectangle(getX(), getY(), getWidth(), y - ultimaAltura - 8);
			setDimensoes(alturaRedimensionada);
		} else if (d.getHeight() > getDimensoes().getHeight()) { // se não for redimencionar e o conteudo for maior
																	// que a altura original
			Rectangle alturaRedimensionada = new Rectangle(getX(), getY(), getWidth(),
					(int) getDimensoes().getHeight());
			// Content taller than the owner does not grow the pane; the owner's height is applied
			// again to both the owner and these bounds.
			setDimensoes(alturaRedimensionada);
		}
	}

	@Override
	public void pintar(Graphics graphics) {
		paint(graphics);
	}

	@Override
	public void paint(Graphics graphics) {

	}

	/**
	 * Reads the attributes at the first character of atributos and applies them to the whole new
	 * string. AttributedString rejects adding attributes to a zero-length string, so
	 * conteudoComQuebra must not be empty.
	 */
	private AttributedString copiarAtributos(AttributedString atributos, String conteudoComQuebra) {
		Map<AttributedCharacterIterator.Attribute, Object> atributosString = atributos.getIterator().getAttributes();
		AttributedString as = new AttributedString(conteudoComQuebra);
		atributosString.forEach(as::addAttribute);

		return as;
	}

	/**
	 * Returns one entry per paragraph element of the document root, keyed by its 0-based index.
	 */
	private Map<Integer, List<RtfAtributo>> mapearRtf() {
		Map<Integer, List<RtfAtributo>> paragrafos = new ConcurrentHashMap<>();
		Element conteudo = getStyledDocument().getDefaultRootElement();
		// itera conforme o tamanho de paragrafos existente
		for (int numParagrafo = 0; numParagrafo < conteudo.getElementCount(); numParagrafo++) {
			List<RtfAtributo> paragrafoDetalhes = mapearParagrafo(conteudo.getElement(numParagrafo));
			paragrafos.put(numParagrafo, paragrafoDetalhes);
		}

		return paragrafos;
	}

	/**
	 * Splits one paragraph into runs that share a font. Each run records its text, its attributed
	 * form, its font and its horizontal extent in pixels, measured in a scratch image sized to the
	 * owner.
	 */
	private List<RtfAtributo> mapearParagrafo(Element paragrafo) {
		// BufferedImage requires a positive width and height, so the owner's dimensions must be
		// non-zero; with no owner, this throws.
		BufferedImage buffer = new BufferedImage(getDimensoes().width, getDimensoes().height,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = buffer.createGraphics();

		int posicaoParagrafo = paragrafo.getStartOffset();
		int finalParagrafo = paragrafo.getEndOffset();

		List<RtfAtributo> atributos = new ArrayList<>();
		RtfAtributo atributo = new RtfAtributo();
		// A span under 2 holds only the paragraph's closing newline, so an empty line becomes one
		// run holding the line separator and the newline's font.
		if ((finalParagrafo - posicaoParagrafo) < 2) {

			Element ec = getStyledDocument().getCharacterElement(posicaoParagrafo);
			Font fonteCaracter = carregarFonteDoCaracter(ec.getAttributes().getAttributeNames(), ec.getAttributes());

			atributo.setConteudo(System.lineSeparator());
			atributo.setAtributos(null);
			atributo.setFonte(fonteCaracter);
			atributos.add(atributo);
		} else {
			StringBuilder conteudo = new StringBuilder();
			int metricaParagrafo = 0;
			int inicio = 0; // posicao inicio da string(para info de posicionamento do texto)
							// (calculado no componente para usar o maior tamanho da fonte)
			Element ec = null;
			// metricaParagrafo is the running pixel width of the paragraph. Tabs move it without
			// adding text, and newlines change nothing.
			for (; posicaoParagrafo < finalParagrafo; posicaoParagrafo++) {

				char caracter = getCaracterNaPosicao(posicaoParagrafo);
				// At the paragraph's edges these lookups fall outside the document and return
				// '\0'.
				char proxCaracter = getCaracterNaPosicao(posicaoParagrafo + 1);

				ec = getStyledDocument().getCharacterElement(posicaoParagrafo);
				Font fonteCaracter = carregarFonteDoCaracter(ec.getAttributes().getAttributeNames(), ec.getAttributes());

				Element ecProx = getStyledDocument().getCharacterElement(posicaoParagrafo + 1);
				Font proxFonteCaracter = carregarFonteDoCaracter(ecProx.getAttributes().getAttributeNames(),
						ecProx.getAttributes());

				if (caracter == '\t') {
					// For example, a width of 50 jumps to 72; the tab adds no character to the
					// run.
					int posicaoTab = calcularPosicaoTab(metricaParagrafo);
					metricaParagrafo = posicaoTab;
				} else if (caracter == '\n') {
					// n faz nada
				} else {
					conteudo.append(caracter);
					g.setFont(fonteCaracter);
					int medidadeCaracter = g.getFontMetrics().charWidth(caracter);
					metricaParagrafo += medidadeCaracter;
				}

				// quando a fonte muda ou é quebra de linha(salva as informações como uma nova
				// string para arrumar a str no componente)(ajuste estetico)
				if (((fonteCaracter != null && proxFonteCaracter != null && !fonteCaracter.equals(proxFonteCaracter))
						|| posicaoParagrafo == (finalParagrafo - 1)
						|| (caracter == '\t' && proxCaracter != '\t' || isCaracterInvalido(proxCaracter))
						|| isCaracterInvalido(caracter))) {

					// insere caracteres 'invisiveis' (ajuste estetico)
					char antCaracter = getCaracterNaPosicao(posicaoParagrafo - 1);
					// When the bold state flips at a '.' or ':' next to a space, three spaces are
					// added to the text and to the measured width to widen the gap.
					if (redimencionarEspacamento(caracter, proxCaracter, fonteCaracter, proxFonteCaracter,
							antCaracter)) {
						metricaParagrafo += g.getFontMetrics().charWidth(' ') * 3;
						conteudo.append("   ");
					}

					AttributedString as = null;
					// A run made only of tabs or a newline has no text, so it is still added with
					// its extent but with no content, attributes or font.
					if (conteudo.length() > 0) {
						as = converterAttributeSetParaAttributedString(conteudo.toString(),
								ec.getAttributes().getAttributeNames(), ec.getAttributes(), atributo);

						atributo.setAtributos(as);
						atributo.setConteudo(conteudo.toString());
						atributo.setFonte(fonteCaracter);
					}
					atributo.setInicio(inicio);
					atributo.setFim(metricaParagrafo);
					atributos.add(atributo);

					// prepara para a prox string
					atributo = new RtfAtributo();
					conteudo.delete(0, conteudo.length());
					// The next run starts where this one ended, so the runs of a paragraph cover
					// its width without gaps.
					inicio = metricaParagrafo;
				}
			}
		}

		return atributos;
	}

	/**
	 * True only when neither font's style is exactly ITALIC and exactly one of the two is plain
	 * BOLD (bold-italic counts as neither), and a space follows a '.' or ':' at the current or the
	 * previous position.
	 */
	private boolean redimencionarEspacamento(char caracter, char proxCaracter, Font fonteCaracter,
			Font proxFonteCaracter, char antCaracter) {

		// verifica o espaçamento valor com ou sem negrito antes dos : ou .
		return (fonteCaracter != null && proxFonteCaracter != null && fonteCaracter.getStyle() != Font.ITALIC
				&& proxFonteCaracter.getStyle() != Font.ITALIC
				&& ((isBold(fonteCaracter) && !isBold(proxFonteCaracter))
						|| (!isBold(fonteCaracter) && isBold(proxFonteCaracter)))
				&& ((((antCaracter == '.') || (antCaracter == ':')) && caracter == ' ')
						|| (((caracter == '.') || (caracter == ':')) && proxCaracter == ' ')));
	}

	private boolean isBold(Font fonte) {
		return fonte.getStyle() == Font.BOLD;
	}

	// calcula a proxima parada de tabulacao (multiplos de 36)
	private int calcularPosicaoTab(int metrica) {
		int tab = 36;
		if (metrica < 36) {
			return tab;
		}

		int div = metrica / 36;
		return (div + 1) * tab;
	}

	/**
	 * Returns '\0' for any position getText rejects, such as -1 or one past the end, so callers
	 * can look to either side without checks.
	 */
	private char getCaracterNaPosicao(int posicao) {
		String c = "";

		try {
			c = getStyledDocument().getText(posicao, 1);
		} catch (Exception e) {
			// posicao que não existe
		}

		return c.isEmpty() ? '\0' : c.charAt(0);
	}

	/**
	 * Builds a Font from a character's attributes, or returns null when no family attribute is
	 * present. The Font is created only when the family key is reached. Its size is taken as the
	 * size read so far minus 0.4 (12 gives 11.6), and any attribute met after the family key is
	 * left out.
	 */
	private Font carregarFonteDoCaracter(Enumeration<?> keys, AttributeSet attributeSet) {
		Float tamanhoFonte = 0.0f;
		Map<TextAttribute, Object> map = new ConcurrentHashMap<>();
		Font fonte = null;
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = attributeSet.getAttribute(key);

			if (key != null && value != null) {
				if (key.toString().equals(ITALICO) && value.toString().equalsIgnoreCase(Boolean.TRUE.toString())) {
					map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
				} else if (key.toString().equals(NEGRITO) && value.toString().equalsIgnoreCase(Boolean.TRUE.toString())) {
					map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
				} else if (key.toString().equals(SUBLINHADO)
						&& value.toString().equalsIgnoreCase(Boolean.TRUE.toString())) {
					map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
				} else if (key.toString().equals(COR_FONTE)) {
					// The value is cast, so a foreground that is not a Color throws
					// ClassCastException.
					Color cor = (Color) value;
					map.put(TextAttribute.FOREGROUND, cor);
				} else if (key.toString().equals(TAMANHO_FONTE)) {
					tamanhoFonte = Float.valueOf(value.toString());
				} else if (key.toString().equals(FAMILIA_FONTE)) {
					tamanhoFonte -= 0.4f;
					map.put(TextAttribute.SIZE, tamanhoFonte);
					map.put(TextAttribute.WIDTH, 1.0);
					map.put(TextAttribute.FAMILY, value.toString());
					fonte = new Font(map);
				}
			}  
		}

		return fonte;
	}

	/**
	 * Scans the same attributes as carregarFonteDoCaracter, but applies each one across the whole
	 * conteudo. The Font built at the family key uses the size unchanged and is also stored on
	 * atributo. The caller must pass non-empty text, because attributes cannot be added to an
	 * empty AttributedString.
	 */
	private AttributedString converterAttributeSetParaAttributedString(String conteudo, Enumeration<?> keys,
			AttributeSet attributeSet, RtfAtributo atributo) {
		AttributedString as = new AttributedString(conteudo);
		Map<TextAttribute, Object> map = new ConcurrentHashMap<>();

		Float tamanhoFonte = 0.0f;
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = attributeSet.getAttribute(key);

			if (key != null && value != null) {
				if (key.toString().equals(ITALICO) && value.toString().equalsIgnoreCase(Boolean.TRUE.toString())) {
					as.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
					map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
				} else if (key.toString().equals(NEGRITO) && value.toString().equalsIgnoreCase(Boolean.TRUE.toString())) {
					as.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
					map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
				} else if (key.toString().equals(SUBLINHADO)
						&& value.toString().equalsIgnoreCase(Boolean.TRUE.toString())) {
					as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
					map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
				} else if (key.toString().equals(COR_FONTE)) {
					Color cor = (Color) value;
					as.addAttribute(TextAttribute.FOREGROUND, cor);
					map.put(TextAttribute.FOREGROUND, cor);
				} else if (key.toString().equals(TAMANHO_FONTE)) {
					tamanhoFonte = Float.valueOf(value.toString());
					as.addAttribute(TextAttribute.SIZE, tamanhoFonte);
				} else if (key.toString().equals(FAMILIA_FONTE)) {
					map.put(TextAttribute.SIZE, tamanhoFonte);
					map.put(TextAttribute.WIDTH, 1.0);
					map.put(TextAttribute.FAMILY, value.toString());
					Font f = new Font(map);
					as.addAttribute(TextAttribute.FONT, f);
					atributo.setFonte(f);
				}
			}
		}

		return as;
	}

	/**
	 * Pixel width of the whole string in the given font, measured on g; this changes g's current
	 * font.
	 */
	private int calcularLarguraDoConteudo(Font fonte, String conteudo, Graphics2D g) {
		g.setFont(fonte);
		FontMetrics fm = g.getFontMetrics();

		return fm.charsWidth(conteudo.toCharArray(), 0, conteudo.length());
	}

	/**
	 * For each font, keeps only the entries whose string position occurs at least twice, with
	 * every copy kept, and drops fonts that end up empty. For example, positions [36, 72, 36]
	 * become [36, 36], and [10] removes the font.
	 */
	private void manterSomentePosicoesDuplicadas(Map<Font, List<PosicaoFonte>> posicoesCalculadas) {
		List<Font> semPosicoes = new ArrayList<>();
		for (Map.Entry<Font, List<PosicaoFonte>> pf : posicoesCalculadas.entrySet()) {

			List<PosicaoFonte> posicoes = pf.getValue();
			Set<Integer> set = new HashSet<>();
			Set<Integer> duplicados = new HashSet<>();

			posicoes.forEach(posicao -> {
				boolean adicionou = set.add(posicao.getPosicaoString());
				if (!adicionou) {
					duplicados.add(posicao.getPosicaoString());
				}
			});

			posicoes.removeIf(pos -> !duplicados.contains(pos.getPosicaoString()));
			if (posicoes.isEmpty()) {
				semPosicoes.add(pf.getKey());
			}
		}

		// Fonts are removed after the scan, so the entry set being looped over does not change
		// during the loop.
		semPosicoes.forEach(sp -> {
			@SuppressWarnings("unused")
			List removido = posicoesCalculadas.remove(sp);
		});
	}

	/**
	 * Merges each font's entries by string position into one entry that keeps the largest FM
	 * position. For example, (36, 100) and (36, 120) become (36, 120); getAsInt cannot fail
	 * because each position comes from that same list.
	 */
	private Map<Font, List<PosicaoFonte>> ajustarParaMaiorPosicaoFM(Map<Font, List<PosicaoFonte>> posicoesCalculadas) {
		Map<Font, List<PosicaoFonte>> posicoesAjustadas = new ConcurrentHashMap<>();
		for (Map.Entry<Font, List<PosicaoFonte>> pf : posicoesCalculadas.entrySet()) {
			Set<Integer> posicoesString = new ConcurrentSkipListSet<>();
			pf.getValue().forEach(p -> posicoesString.add(p.getPosicaoString()));

			Map<Integer, Integer> maioresPosicoes = new ConcurrentHashMap<>();
			for (Integer posString : posicoesString) {
				OptionalInt maxFM = pf.getValue().stream().filter(p -> p.getPosicaoString() == posString)
						.mapToInt(p -> p.getPosicaoFM()).max();

				maioresPosicoes.put(posString, maxFM.getAsInt());
			}

			List<PosicaoFonte> novasPosicoes = new ArrayList<>();
			maioresPosicoes.forEach((k, v) -> {
				novasPosicoes.add(new PosicaoFonte(k, v, pf.getKey()));
			});

			posicoesAjustadas.put(pf.getKey(), novasPosicoes);
		}

		return posicoesAjustadas;
	}

	// verifica se é um dos caracteres especiais tratados como trecho separado
	public static boolean isCaracterInvalido(char caracter) {
		// Matches the code points 8804, 8805 and 8230 by comparing their decimal text, which gives
		// the same result as comparing the char values directly.
		return String.format("%d", (int) caracter).equals("8804") || // simbolo menor igual ≤
				String.format("%d", (int) caracter).equals("8805") || // simbolo maior igual ≥
				String.format("%d", (int) caracter).equals("8230"); // três pontos …
	}

	/**
	 * Each image's paragraph number is how many "\par " and "\par\" separators come before its hex
	 * data. For example, a prefix holding two "\par " and one "\par\" splits into 3 and 2 pieces,
	 * giving paragraph 2 + 1 = 3.
	 */
	private Map<Integer, RtfImagemAtributo> mapearImagem() {
		// encontra as imagens (hex) e associa cada uma ao numero do paragrafo em que aparece
		Map<Integer, RtfImagemAtributo> imagens = new HashMap<>();

		// Group 2 is everything after the scale value and one whitespace, up to the next closing
		// brace.
		String pattern = "picscaley(\\d+)\\s([^}]+)";

		Pattern regex = Pattern.compile(pattern);
		Matcher matcher = regex.matcher(resultado);

		while (matcher.find()) {
			String hex = matcher.group(2);
			int paragrafoImagem = resultado.substring(0, resultado.indexOf(hex)).split("\\\\par ").length - 1;
			paragrafoImagem += (resultado.substring(0, resultado.indexOf(hex)).split("\\\\par\\\\").length - 1); 
			// A later picture in the same paragraph replaces the earlier one in the map.
			imagens.put(paragrafoImagem, new RtfImagemAtributo(hex));
		}

		return imagens;
	}

	// imprime o linha com seus devidos atributos e quebra quando texto
	// ultrapassar componente
	private int imprimirLinhaComQuebra(Graphics2D g, int x, int y, int larguraConteudo, String conteudo, FontMetrics fm,
			RtfAtributo atributo) {
		// faz o controle de quebra e atributos do texto missturado
		StringBuilder conteudoComQuebra = new StringBuilder();
		boolean adicionarEspaco = true;

		String[] palavras = conteudo.split(" ");
		// Text with no spaces is broken per character, with no spaces added, so a long single word
		// can still wrap. Empty text yields no pieces and draws nothing.
		if (palavras.length == 1) {
			// caso nessecite quebrar a linha
			adicionarEspaco = false;
			palavras = new String[conteudo.length()];
			for (int i = 0; i < conteudo.length(); i++) {
				palavras[i] = String.valueOf(conteudo.charAt(i));
			}
		}

		for (int i = 0; i < palavras.length; i++) {
			conteudoComQuebra.append(palavras[i]);
			if (adicionarEspaco) {
				conteudoComQuebra.append(" ");
			}

			int larguraCalculada = fm.charsWidth(conteudoComQuebra.toString().toCharArray(), 0,
					conteudoComQuebra.toString().length());

			if ((palavras.length - i) > 1) {

				String proximaPlavra = palavras[i + 1];
				// verifica a larguara da prox palavra para não ultrapassar o limite do
				// componente
				int larguraProximaPalavra = fm.charsWidth(proximaPlavra.toCharArray(), 0, proximaPlavra.length());

				// For example, with a width of 100, x at 60, accumulated text 30 wide and a next
				// word 20 wide, 60 + 30 + 20 = 110 is over 100, so the line is drawn and the next
				// one starts at x = 0.
				if ((x + larguraCalculada + larguraProximaPalavra) > getWidth()) {
					y += fm.getAscent() + fm.getDescent();

					AttributedString as = copiarAtributos(atributo.getAtributos(), conteudoComQuebra.toString());
					g.drawString(as.getIterator(), x, y);

					conteudoComQuebra.delete(0, conteudoComQuebra.length());
					x = 0;
				}

			} else {
				// caso seja a ultima palavra da linha
				y += fm.getAscent() + fm.getDescent();
				AttributedString as = copiarAtributos(atributo.getAtributos(), conteudoComQuebra.toString());
				g.drawString(as.getIterator(), x, y);
			}
		}
		return y;
	}

	/**
	 * For each paragraph with more than one run, records every run's inicio together with the
	 * summed width of the runs before it, grouped by font. Every such run needs a non-null font
	 * and content, since ConcurrentHashMap rejects null keys and the width is measured from the
	 * content.
	 */
	private Map<Font, List<PosicaoFonte>> calcularPosicionamentoPorFonte(Map<Integer, List<RtfAtributo>> paragrafos,
			Graphics2D g) {
		// calcula e seleciona a posição para a fonte a partir da segunda string
		// que utilizou a fonte.
		// Caso não existe segundo valor a fonte não entra nesse mapa
		Map<Font, List<PosicaoFonte>> posicoesCalculadas = new ConcurrentHashMap<>();

		paragrafos.forEach((numParagrafo, atributosParagrafo) -> {
			if (atributosParagrafo.size() > 1) {
				int larguraConteudo = 0;
				for (RtfAtributo atributo : atributosParagrafo) {

					// Both branches record the same entry; the first only skips the lookup while
					// the map is still empty.
					if (posicoesCalculadas.isEmpty()) {
						List<PosicaoFonte> posicoesFonte = new ArrayList<>();

						posicoesFonte
								.add(new PosicaoFonte(atributo.getInicio(), larguraConteudo, atributo.getFonte()));

						larguraConteudo += calcularLarguraDoConteudo(atributo.getFonte(), atributo.getConteudo(), g);
						posicoesCalculadas.put(atributo.getFonte(), posicoesFonte);
					} else {

						List<PosicaoFonte> posicoesFonte = posicoesCalculadas.get(atributo.getFonte());
						if (posicoesFonte == null) {
							posicoesFonte = new ArrayList<>();
						}

						posicoesFonte
								.add(new PosicaoFonte(atributo.getInicio(), larguraConteudo, atributo.getFonte()));

						larguraConteudo += calcularLarguraDoConteudo(atributo.getFonte(), atributo.getConteudo(), g);
						posicoesCalculadas.put(atributo.getFonte(), posicoesFonte);
					}
				}
			}
		});

		// After the pass, only positions shared by at least two runs of a font remain, each merged
		// to its largest width.
		manterSomentePosicoesDuplicadas(posicoesCalculadas);
		return ajustarParaMaiorPosicaoFM(posicoesCalculadas);
	}

	@Override
	public String getNome() {
		return getName();
	}

	@Override
	public Object getValor() {
		// Empty text is reported as "" rather than as the stored value.
		return !Funcoes.textoVazio(resultado) ? resultado : "";
	}

	@Override
	public String getValorOriginal() {
		return null;
	}

	@Override
	public boolean vazio() {
		// Blank text, whitespace only, also counts as empty.
		return getStringValor() == null || getStringValor().trim().length() == 0;
	}

	@Override
	public boolean resultadoAnterior() {
		return false;
	}

	@Override
	public void setDono(Componente dono) {
		this.dono = dono;
	}

	@Override
	public void limpar() {
	}

	@Override
	public void carregarValorPadrao() {
	}

	@Override
	public void setProcessarPerdaDeFoco(boolean flag) {
	}

	@Override
	public void addCampoListener(CampoListener l) {
	}

	@Override
	public void removeCampoListener(CampoListener l) {
	}

	@Override
	public void addMensagemListener(MensagemListener l) {
	}

	@Override
	public void removeMensagemListener(MensagemListener l) {
	}

	@Override
	public boolean digitavel() {
		return false;
	}

	@Override
	public void setComponentesFoco(List<Component> list) {
	}

	@Override
	public boolean isRelacionavelComCampoDeImportacao() {
		return dono != null ? dono.isRelacionavelComCampoDeImportacao() : false;
	}

	@Override
	public String getCampoDeImportacao() {
		// Without an owner there is no import field, so "" is returned.
		return dono != null ? dono.getCampoImportacao().campoImportacao : "";
	}

	@Override
	public Map<String, ProtocoloCampoImportacao> getMapCampoDeImportacao() {
		return null;
	}

	@Override
	public String getStringValor() {
		return resultado;
	}

	@Override
	public boolean imprimir() {
		return imprimir;
	}

	@Override
	public boolean removerVazio() {
		return dono != null && dono.getRemoverVazio();
	}

	@Override
	public void setRemoverVazio(boolean valor) {
		if (dono != null) {
			dono.setRemoverVazio(valor);
		}
	}

	@Override
	public boolean salvarParcialmente() {
		return false;
	}

	@Override
	public List<String> getLigacoes() {
		// Returns the live list that setLigacoes fills, not a copy.
		return ligacoes;
	}

	@Override
	public int getAlinhamentoHorizontal() {
		return 0;
	}

	@Override
	public void setAlinhamentoHorizontal(int alinhamento) {

	}

	public List<Component> getComponentsRtf() {
		return componentsRtf;
	}

	public void setComponentsRtf(List<Component> componentsRtf) {
		this.componentsRtf = componentsRtf;
	}

	// Metodo para retornar o Componente dono deste componente para passar da Classe
	// de Componentes para Componente
	@Override
	public Componente getDono() {
		return dono;
	}

	@Override
	public Rectangle getDimensoes() {
		if (dono != null) {
			return dono.getDimensoes();
		} else {
			return new Rectangle();
		}
	}

	@Override
	public void setDimensoes(Rectangle rec) {
		// The owner is updated first and then this pane's own bounds, so both hold the same
		// rectangle.
		if (dono != null) {
			dono.setDimensoes(rec);
		}
		setBounds(rec);
	}

	@Override
	public void setDimensoes(int esquerda, int topo, int largura, int altura) {
		setDimensoes(new Rectangle(esquerda, topo, largura, altura));
	}

	@Override
	public Point getPosicao() {
		return null;
	}

	@Override
	public void setValor(Object valor) {
		if (valor != null) {
			// Each pair of backslashes is turned into one, so text written as \\rtf1 becomes \rtf1
			// before it is stored.
			String resultadoRTF = valor.toString().replace("\\\\", "\\");
			resultado = resultadoRTF;
			if (dono != null) {
				dono.setValorResultado(resultadoRTF);
			} 			
			// Empty text is stored and sent to the owner but not parsed, and any earlier
			// components stay in place.
			if (!Funcoes.textoVazio(resultado)) {
				parseRTF();
			} 
		}
	}

	public void setRedimensionar(boolean redimensionar) {
		this.redimensionar = redimensionar;
	}

	public boolean isRedimensionar() {
		return redimensionar;
	}

	// usado pra imprimir o formulario
	public void setImprimir(boolean imprimir) {
		this.imprimir = imprimir;
	}

	public void setTabelaSimbolos(TabelaSimbolos tabela) {
		this.tabela = tabela;
	}

	public void setLigacoes(List<String> lig) {
		// Copies into the existing list, so references obtained from getLigacoes stay valid.
		ligacoes.clear();
		ligacoes.addAll(lig);
	}

	public void setExpressao(String expressao) {
		// An empty expression is ignored, and the previous one is kept.
		if (!Funcoes.textoVazio(expressao)) {
			((DefaultCaret) super.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
			this.expressao = expressao;
		}
	}

	public String getExpressao() {
		return expressao;
	}

	public void executar() {
		if (tabela != null) {

			// Evaluates the stored expression against the symbol table, and the result is passed
			// to setValor as text.
			Execucao exe = new Execucao(getExpressao(), tabela, 0);
			Object res = exe.resultadoExpressao();

			// A null result clears the value. Without a tabela, nothing happens.
			String resExpressao = res == null ? "" : res.toString();

			setValor(resExpressao);

		}
	}

}
