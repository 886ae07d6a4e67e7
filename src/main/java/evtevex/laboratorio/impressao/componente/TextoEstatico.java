/*
 * Draws a label's text so that it fits the component's width, both on screen and in print output.
 * The text comes from getText, with a small set of HTML entities swapped for placeholder
 * characters and tags stripped. The font is then shrunk until the text fits, and a
 * TextAttribute.WIDTH factor is searched so that text laid out with fractional metrics matches the
 * width it has with integer metrics. Bold, italic, underline, subscript and superscript tags
 * become attribute ranges on an AttributedString before drawing. Size, position, links and the
 * earlier result are taken from the owning Componente when one is set; otherwise the Swing bounds
 * are used.
 */
package evtevex.laboratorio.impressao.componente;

import com.lowagie.text.pdf.PdfGraphics2D;

import evtevex.laboratorio.configurador.Constantes;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.digitacao.componente.ComponenteValor;
import evtevex.util.StringUtil;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.StyleConstants;

import sun.swing.SwingUtilities2;

/**
 * A JLabel that also serves as a print component and a value holder; paint decides between the PDF
 * path and the measured custom path.
 */
public class TextoEstatico extends JLabel implements ComponenteImpressao, ComponenteValor {
	/**
	 * Returned by imprimir(); it defaults to false until setImprimir is called.
	 */
	private boolean imprimir;
	/**
	 * Only stored and read back through getQuebrarLinha/setQuebrarLinha; no drawing code here
	 * reads it.
	 */
	private boolean quebrarLinha = false;
	
	/**
	 * Optional owner; when it is set, dimensions, links and resultadoAnterior are delegated to it.
	 */
	private transient Componente dono;
    private transient Object valor;
    /**
     * When true and the text contains TAG_HTML, customPaint turns style tags into attribute ranges
     * instead of drawing one uniform font.
     */
    private boolean processarTagsHTML = false;
    /**
     * Together with HTML text and a PdfGraphics2D target, routes paint to paintPdf.
     */
    private boolean considerarImpressaoPDF = false;
    
    /**
     * Step in points by which customPaint shrinks the font per iteration.
     */
    private final static float AJUSTE_TAMANHO = 0.1f;
    /**
     * Six characters long; the removal loop in customPaint relies on that length.
     */
    private final static String TAG_HTML = "<html>";
	
	@Override
	public void setDimensoes(Rectangle rec) {
		// The owner is updated first, so getDimensoes, which prefers the owner, reports the same
		// rectangle as the Swing bounds.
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
	public Rectangle getDimensoes() {
		// With an owner, these dimensions may differ from getBounds if the owner changes its
		// rectangle on its own.
		if (dono != null)
			return dono.getDimensoes();
		return getBounds();
	}
	
	public boolean isProcessarTagsHTML() {
        return processarTagsHTML;
    }
	
	public void setProcessarTagsHTML(boolean removerTagsHTML) {
        this.processarTagsHTML = removerTagsHTML;
    }

	@Override
	public Point getPosicao() {
		return getDimensoes().getLocation();
	}

	@Override
	public List<String> getLigacoes() {
		if (dono != null) {
			return dono.getLigacoes();
		}
		// A new empty list is returned on each call, so callers never receive null without an
		// owner.
		return new ArrayList<>();
	}

	@Override
	public String getNome() {
		return getName();
	}

	@Override
	public void setDono(Componente dono) {
		this.dono = dono;
	}

	@Override
	public Componente getDono() {
		return dono;
	}

	@Override
	public Object getValor() {
		if (null != valor) {
			// Values whose text contains a CDATA marker come back as the String returned by
			// StringUtil.limpaCdata; other values are returned as the same object.
			if (valor.toString().contains("<![CDATA[")) {
				return StringUtil.limpaCdata(valor.toString());
			} else {
				return valor;
			}
		}

		return null;
	}

	@Override
	public boolean vazio() {
		// A static text never reports itself as empty, whatever valor holds.
		return false;
	}

	public void setValor(Object valor) {
		if (null != valor) {
			// The same CDATA handling as getValor is applied on the way in, so a stored value
			// already has the marker processed.
			if (valor.toString().contains("<![CDATA[")) {
				this.valor = StringUtil.limpaCdata(valor.toString());
			} else {
				this.valor = valor;
			}
		} else {
			this.valor = null;
		}
	}

	@Override
	public boolean resultadoAnterior() {
		if (dono != null) {
			// Without an owner there is no earlier result, so false is returned.
			return dono.getResultadoAnterior();
		}
		return false;
	}

	public void setImprimir(boolean imprimir) {
		this.imprimir = imprimir;
	}

	@Override
	public boolean imprimir() {
		return imprimir;
	}
	
	@Override
    public void paint(Graphics g) {
        // The OS name only selects the width margin passed to customPaint, 2 on Windows and 0
        // elsewhere.
        final String os = System.getProperty("os.name");
        boolean isWindows = os.toUpperCase().startsWith("WINDOWS");
        String texto = this.getText();
        // All three conditions must hold for the PDF path; every other case, including HTML text
        // on screen, goes through customPaint.
        if(considerarImpressaoPDF && texto.contains(TAG_HTML)
        		&& (g instanceof PdfGraphics2D)) {
        	paintPdf(g); // Impressão personalizada para PDF_TextoEstatico que contenha HTML
        } else {
        	// No Windows o desenho personalizado considera um ajuste de 2 na largura disponível
    		customPaint((Graphics2D) g.create(), isWindows ? 2 : 0);
       }
    }
	
	/**
	 * Método paint personalizado para PDF_TextoEstatico que contenha HTML
	 */
	public void paintPdf(Graphics g) {
		// A copy of the context is used so that font metric queries and painting do not alter the
		// caller's Graphics.
		Graphics gr = g.create();

		Font fonte = this.getFont();

		// Remover tags html do texto para não impactar na largura
		String texto = this.getText().replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "");

		// Width is measured on the tag-free text and compared with the component width; the font
		// loses 0.05 point per step until it fits. For example, a 12-point font that needs 10
		// steps ends at 11.5.
		int widthAux = SwingUtilities2.stringWidth(this, gr.getFontMetrics(fonte), texto);
		while (widthAux > this.getWidth()) {
			fonte = fonte.deriveFont(fonte.getSize2D() - 0.05f);
			widthAux = SwingUtilities2.stringWidth(this, gr.getFontMetrics(fonte), texto);
		}
		// The reduced font is stored on the label itself, so the next paint starts from it rather
		// than from the original size.
		this.setFont(fonte);
		super.paint(gr);
    }
    
	/**
	 * These placeholders stand in for &lt; and &gt; so that real angle brackets survive the
	 * tag-stripping regex and are turned back afterwards. Every entity becomes one character in
	 * both the tagged and the stripped text, so character offsets counted in one match the other.
	 */
	private static final char character1 = 0x134;
	private static final char character2 = 0x135;
	private static final char character3 = 0x2264;
	private static final char character4 = 0x2265;
	private static final char character5 = ' ';

    /**
     * Método que auxilia o paint e que personaliza as fontes e valores de texto em
     * TextoEstatico
     * @param g
     * @param ajuste
     */
    public void customPaint(Graphics2D g, int ajuste) {
        // The entities are replaced before tag removal, so an escaped angle bracket is not taken
        // for part of a tag by the regex.
        String texto = this.getText();
    	texto = texto.replace("&lt;", String.valueOf(character1));
    	texto = texto.replace("&gt;", String.valueOf(character2));
    	texto = texto.replace("&le;", String.valueOf(character3));
    	texto = texto.replace("&ge;", String.valueOf(character4));
    	texto = texto.replace("&hellip;", String.valueOf(character5));
    	
    	// Remover tags html do texto para não impactar na largura
    	String textoSemHTML = texto.replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "");
    	textoSemHTML = textoSemHTML.replaceAll(String.valueOf(character1) , "<");
    	textoSemHTML = textoSemHTML.replaceAll(String.valueOf(character2) , ">");
    	
    	// Nothing is painted when the text is empty after stripping, so an empty label leaves the
    	// area untouched, background included.
    	if(textoSemHTML.length() == 0)
    	    return;
    	
        Font fonte = getFont();
        g.setFont(fonte);
        RenderingHints hints = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHints(hints);

        FontMetrics fm = g.getFontMetrics(fonte);
        // When the metrics are null, the component width is used as the text width, and the shrink
        // loop then needs ajuste greater than 0 to start.
        double widthAux = fm == null ? this.getWidth() : fm.getStringBounds(textoSemHTML, g).getWidth();
        // A width of 0 or less becomes 0.1, which keeps the later widthAux > 0 check in
        // calcularPosicaoDoTexto true so that drawing still happens.
        widthAux = widthAux <= 0 ? 0.1 : widthAux;
        // Reduz a fonte até o texto caber na largura do componente
        while (widthAux > this.getWidth() - ajuste && textoSemHTML.trim().length() > 0) {
        	// Text that is only whitespace never enters this loop, so it keeps its font size. Each
        	// pass re-measures with the smaller font and the same Graphics.
        	fonte = fonte.deriveFont(fonte.getSize2D() - AJUSTE_TAMANHO);
        	FontMetrics recalc = g.getFontMetrics(fonte);
        	widthAux = recalc.getStringBounds(textoSemHTML, g).getWidth();
        }

        /*
         * Nesta etapa verificamos a utilizacao da fonte com e sem os espacamentos
         * fracionados entre os caracteres da fonte.
         */
        Graphics auxFrac = g.create();
        // Both auxiliary contexts are scaled by 0.625 whenever the target transform enlarges on X,
        // so the two glyph widths below are measured under the same transform.
        if(g.getTransform().getScaleX() > 1){
        	((Graphics2D)auxFrac).scale(0.625, 0.625);
        }
        RenderingHints auxHints = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        auxHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        auxHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        ((Graphics2D)auxFrac).setRenderingHints(auxHints);
        
        Graphics auxNormal = g.create();
        if(g.getTransform().getScaleX() > 1){
        	((Graphics2D)auxNormal).scale(0.625, 0.625);
        }
        auxHints = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        auxHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        auxHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        ((Graphics2D)auxNormal).setRenderingHints(auxHints);
        
        // The same text in the same font is measured twice, once with fractional metrics on and
        // once with them off; their difference drives the width factor search.
        GlyphVector glyphFrac = fonte.createGlyphVector(((Graphics2D)auxFrac).getFontRenderContext(), textoSemHTML);
        GlyphVector glyphNormal = fonte.createGlyphVector(((Graphics2D)auxNormal).getFontRenderContext(), textoSemHTML);
        
        double widthFrac = glyphFrac.getVisualBounds().getWidth();
        double widthNormal = glyphNormal.getVisualBounds().getWidth();
        // Only the fractional part of the X scale counts. A scale of 1.25 gives (0.25 * 10) = 2.5,
        // cast to 2; a whole scale such as 1.0 gives 0, which becomes 1.
        int escala = (int)(g.getTransform().getScaleX() > 0 ? ((g.getTransform().getScaleX() % 1) * 10) : 1);
        escala = escala == 0 ? 1 : escala;
        /*
         * Quando a diferenca entre a largura da fonte fracionada e da normal passa do
         * limite (em impressora com ajuste ou com escala), o ajuste e somado como offset
         * a largura da fonte normal.
         */
        if((ajuste > 0 && 
        		(g.getDeviceConfiguration().
        				getDevice().getType() == GraphicsDevice.TYPE_PRINTER)) ||
        		escala > 1){
        	// The threshold is 11.0 when scaled and 0.7 otherwise; above it the normal width gains
        	// ajuste, or twice ajuste when scaled. For example ajuste 2 with escala 2 adds 4.
        	if(Math.abs(widthNormal - widthFrac) >= (escala > 1 ? 11.0 : 0.7)){
        		widthNormal += (escala > 1 ? 2 * ajuste : ajuste);
        	}
        }

        // The width factor starts at 1.0 and moves by 0.0001 per pass toward the side that brings
        // the fractional width nearer the normal width.
        double fator = 1.0;
        double dif = Math.abs(widthNormal - widthFrac);
        double difAnt;
        double auxFator;
        Map<TextAttribute, Object> map;
        Font auxFonte;
        double widthFinal = widthNormal;
        // The loop ends only through the return below, once a step no longer reduces the gap.
        // fator is then restored to the last improving value, and widthFinal holds the fractional
        // width reached with it.
        while (true) {
            auxFator = fator;
            difAnt = dif;
            // Ajustar apenas a largura
            if (widthNormal > widthFrac)
                fator += new Float("0.0001");
            else
                fator -= new Float("0.0001");

            map = new HashMap<TextAttribute, Object>();
            map.put(TextAttribute.WIDTH, fator);
            auxFonte = fonte.deriveFont(map);

            glyphFrac = auxFonte.createGlyphVector(((Graphics2D)auxFrac).getFontRenderContext(), textoSemHTML);
            // A missing glyph vector or missing bounds yields widthNormal + 1, a gap of 1 that
            // ends the search once it no longer improves.
            widthFrac = glyphFrac == null || glyphFrac.getVisualBounds() == null ? widthNormal + 1
                    : glyphFrac.getVisualBounds().getWidth();

            dif = Math.abs(widthNormal - widthFrac);
            // An equal gap also stops the search, so the loop cannot oscillate between two
            // factors.
            if (dif >= difAnt) {
                fator = auxFator;

                AttributedString as = new AttributedString(textoSemHTML);

                // The text with placeholders and tags is parsed here. Each placeholder counts as
                // one character, matching textoSemHTML, so the offsets in posicaoAtual point into
                // the attributed string.
                StringBuilder buf = new StringBuilder(texto);
                // Aplicar html caso a label tenha a propriedade
                if (this.processarTagsHTML && buf.indexOf(TAG_HTML) > -1) {
                    // ***************************************************
                    // Remover tags <html> </html> não utilizadas
                    // ***************************************************
                    ArrayList<AtributosFonteTextoEstatico> aplicar = new ArrayList<AtributosFonteTextoEstatico>();
                    // Each pass removes the first "<html>" and then the first "</html>" after that
                    // point, and repeats until no opening tag is left.
                    int posHtml = -1;
                    while ((posHtml = buf.indexOf(TAG_HTML)) > -1) {
                        buf.delete(posHtml, posHtml + 6);

                        if ((posHtml = buf.indexOf("</html>")) > -1) {
                            buf.delete(posHtml, posHtml + 7);
                        }
                    }

                    // abriu marks that a tag is being read; tag collects its characters;
                    // posicaoAbriu is the offset in the tag-free text where the tag started.
                    boolean abriu = false;
                    String tag = "";
                    int posicaoAbriu = -1;
                    AtributosFonteTextoEstatico at;
                    int pos;
                    int posicaoAtual = 0;
                    for (int i = 0; i < buf.length(); i++) {
                        char c = buf.charAt(i);

                        // A '<' opens a tag only when tagHTML accepts the character that follows
                        // it; otherwise it counts as text.
                        if (String.valueOf(c).equals("<") && !abriu && tagHTML(i, buf.toString())) {
                            posicaoAbriu = posicaoAtual;
                            abriu = true;
                        } else if (String.valueOf(c).equals(">") && abriu) {
                            // An opening tag found in Constantes.estilos gets an entry with its
                            // start offset. Its end stays -1 until a matching closing tag is seen.
                            if (Constantes.estilos.containsKey(tag) && Constantes.estilos.get(tag) != null) {
                                // Caso a tag exista na lista e o estilo esteja
                                // diferente de nulo
                                at = new AtributosFonteTextoEstatico();
                                at.posicaoInicial = posicaoAbriu;
                                at.estilo = Constantes.estilos.get(tag);
                                aplicar.add(at);
                            }

                            posicaoAbriu = -1;
                            abriu = false;
                            tag = "";
                        } else if (abriu) {
                            tag += String.valueOf(c);

                            // Names longer than four characters are treated as text rather than a
                            // tag, and the reading state is reset.
                            if (tag.length() > 4) // maior tag possivel <sub>
                            {
                                tag = "";
                                posicaoAbriu = -1;
                                abriu = false;
                            } else if (tag.length() == 2 && tag.indexOf("/") > -1
                                    && Constantes.estilos.containsKey(tag.substring(1))) {
                                // fechou </
                                pos = achaPosicaoTagAberta(aplicar, Constantes.estilos.get(tag.substring(1)));

                                // The end is set on the most recent entry of that style that is
                                // still open, so nested tags of the same style close from the
                                // inside out.
                                if (pos > -1) {
                                    aplicar.get(pos).posicaoFinal = posicaoAbriu;
                                }
                            } else if (tag.length() == 4 && tag.indexOf("/") > -1
                                    && Constantes.estilos.containsKey(tag.substring(1))) {
                                // fechou </
                                pos = achaPosicaoTagAberta(aplicar, Constantes.estilos.get(tag.substring(1)));

                                if (pos > -1) {
                                    aplicar.get(pos).posicaoFinal = posicaoAbriu;
                                }
                            }
                        } else {
                            // Considerar apenas caracteres do texto sem as tags
                        	posicaoAtual++;
                        }
                    }

                    // Overlapping entries are split into ranges with merged attribute maps by
                    // Atributos.add, so that each range of text has a single set of attributes.
                    Atributos atributos = carregarAtributos(aplicar);
                    // The size, family and width factor cover the whole text first; the style
                    // ranges below are added on top of them.
                    if (textoSemHTML.length() > 0) {
                        Map<TextAttribute, Object> map1 = new HashMap<TextAttribute, Object>();
                        map1.put(TextAttribute.SIZE, fonte.getSize());
                        map1.put(TextAttribute.WIDTH, fator);
                        map1.put(TextAttribute.FAMILY, fonte.getFamily());
                        as.addAttributes(map1, 0, textoSemHTML.length());
                    }

                    Atributos.Atributo atributo;
                    for (int i = 0; i < atributos.lista.size(); i++) {
                        Map<TextAttribute, Object> map1 = new HashMap<TextAttribute, Object>();
                        atributo = atributos.lista.get(i);
                        map1.putAll(atributo.mapa);

                        // Empty or reversed ranges are skipped. Some splits in Atributos.add can
                        // produce a range of zero length.
                        if (atributo.posFim - atributo.posIni > 0) {
                            as.addAttributes(map1, atributo.posIni, atributo.posFim);
                        }
                    }
                } else {
                    // Without tag processing, one font derived with the width factor covers the
                    // whole string.
                    Map<TextAttribute, Object> map1 = new HashMap<TextAttribute, Object>();
                    map1.put(TextAttribute.WIDTH, fator);
                    Font auxFonte2 = fonte.deriveFont(map1);
                    as.addAttribute(TextAttribute.FONT, auxFonte2);
                }
                // ajustar cor da fonte
                g.setColor(getForeground());
                // widthAux, the width after shrinking, sets the alignment. widthFinal, the width
                // after the factor search, sets how wide the opaque fill is.
                calcularPosicaoDoTexto(fonte, as, fator, widthAux, g, textoSemHTML, widthFinal, ajuste, escala);
                return;
            }
            widthFinal = widthFrac;
        }
    }
    
    /**
     * Método que calculará a posição do texto
     * 
     * @param fonte
     * @param as
     * @param fator
     * @param widthAux
     * @param g
     * @param textoSemHTML
     * @param widthFinal
     * @param ajuste
     * @param escala
     */
    private void calcularPosicaoDoTexto(Font fonte, AttributedString as, double fator, double widthAux, Graphics2D g, String textoSemHTML, double widthFinal, int ajuste, int escala) {
        // Alinhamento
        int align = getHorizontalAlignment(); // LEFT=2 RIGHT=4 CENTER=0
        // With a width of 100 and a text width of 60, RIGHT gives x = 40, CENTER gives 20, and any
        // other alignment gives 0; a negative x is clamped to 0 below.
        int alinhDireita = align == SwingConstants.RIGHT ? this.getWidth() - (int) widthAux : 0;
        int x = align == SwingConstants.CENTER ? (this.getWidth() - (int) widthAux) / 2 : alinhDireita;

        if (x < 0) {
            x = 0;
        }

        FontMetrics met = g.getFontMetrics(fonte);

        AttributedCharacterIterator aa = as.getIterator();


        // When the width factor moved away from 1, the clip is widened by 10 pixels so that glyphs
        // stretched past the bounds are not cut.
        int qtde = 0;
        if (fator != 1)
            qtde = 10;

        if (widthAux > 0) {
            Shape aux = g.getClip();

            boolean ultrapassouX = false;
            // The extra clip width is dropped when the label's X plus the clip's right edge plus 2
            // goes past the visible width of the parent panel.
            if (this.getParent() instanceof JPanel && ((this.getX() + aux.getBounds2D().getX() + aux.getBounds2D().getWidth() + 2) > ((JPanel) this.getParent()).getVisibleRect().getWidth()))
            	ultrapassouX = true;
            
            Shape shape = new Rectangle2D.Double(aux.getBounds2D().getX(), aux.getBounds2D().getY(), aux.getBounds2D().getWidth() + (!ultrapassouX ? qtde : 0), aux.getBounds2D().getHeight());
            g.setClip(shape);

            double diff = 0;
            // diff is half of the amount by which the string bounds height exceeds ascent +
            // descent + leading.
            diff = (met.getStringBounds(textoSemHTML, g).getBounds2D().getHeight() - (met.getAscent() + met.getDescent() + met.getLeading())) / 2;
            // The baseline is centered vertically. Height 20, ascent 12, descent 3, leading 0 and
            // diff 0 give (20 + 12 - 3) / 2 = 14.5, which HALF_DOWN rounds to 14.
            int y = BigDecimal.valueOf(
                    (this.getHeight() + met.getAscent() - met.getDescent() - met.getLeading() + diff) / 2)
                    .setScale(0, RoundingMode.HALF_DOWN).intValue();
            
            if (this.isOpaque()) {
                g.setColor(getBackground());
                // The fill width is widthFinal plus ajuste (or 5 when ajuste is 0), plus 6 when
                // there is an ajuste and a scale. For example 80 + 2 + 6 = 88; a component 100
                // wide is still filled 101 wide.
                int widthCalculada = (int) (widthFinal + (ajuste > 0 ? ajuste : 5) + (ajuste > 0 && escala > 1 ? 6 : 0));
                g.fillRect((int) aux.getBounds2D().getX(), (int) aux.getBounds2D().getY(),
                        (this.getWidth() > widthCalculada ? this.getWidth() + 1 : widthCalculada),
                        (int) aux.getBounds2D().getHeight());
            }

            g.setColor(getForeground());
            // The foreground is set again because the background fill replaced the color.
            imprimirTexto(g, textoSemHTML, aa, x, y, fonte);
        }
    }
    
    /**
     * Metodo que realiza a impressao do texto na tela
     * 
     * @param aa
     * @param x
     * @param y
     */
    private void imprimirTexto(Graphics2D g, String textoSemHTML, AttributedCharacterIterator aa, int x, int y, Font auxFonte) {
        // On PDF output, text made only of characters that are neither word characters nor
        // whitespace is drawn as plain text too: stock OpenPDF has no special-character path.
        if(g instanceof PdfGraphics2D && textoSemHTML.matches("[^\\w\\s]+")){
            g.drawString(aa, x, y);
        } else {
            g.drawString(aa, x, y);
        }
	}

	/**
	 * Each style found in the tags becomes one TextAttribute with its value over that tag's range.
	 * Entries with no closing tag keep an end of -1, so Atributos.add discards them.
	 */
	private Atributos carregarAtributos(ArrayList<AtributosFonteTextoEstatico> aplicar) {
        Atributos atributos = new Atributos();
        for (AtributosFonteTextoEstatico at : aplicar) {
            if (at.estilo == StyleConstants.Italic)
                atributos.add(at.posicaoInicial, at.posicaoFinal, TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);

            if (at.estilo == StyleConstants.Bold)
                atributos.add(at.posicaoInicial, at.posicaoFinal, TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);

            if (at.estilo == StyleConstants.Underline)
                atributos.add(at.posicaoInicial, at.posicaoFinal, TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);

            if (at.estilo == StyleConstants.Subscript)
                atributos.add(at.posicaoInicial, at.posicaoFinal, TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);

            if (at.estilo == StyleConstants.Superscript)
                atributos.add(at.posicaoInicial, at.posicaoFinal, TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);
        }
        return atributos;
    }
	
	/**
     * @return texto configurado no componente sem tags HTML
     */
	public String getTextoSemHTML() {
        // Performs the same entity replacement and tag removal as customPaint, so offsets and
        // widths measured on this result match what customPaint draws.
        String texto = this.getText();
    	texto = texto.replace("&lt;", String.valueOf(character1));
    	texto = texto.replace("&gt;", String.valueOf(character2));
    	texto = texto.replace("&le;", String.valueOf(character3));
    	texto = texto.replace("&ge;", String.valueOf(character4));
    	texto = texto.replace("&hellip;", String.valueOf(character5));
    	
    	String textoSemHTML = texto.replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", "");
    	textoSemHTML = textoSemHTML.replaceAll(String.valueOf(character1) , "<");
    	textoSemHTML = textoSemHTML.replaceAll(String.valueOf(character2) , ">");
        return textoSemHTML;
    }

    /**
     * Holds a list of non-overlapping ranges in the tag-free text, each with its own map of font
     * attributes.
     */
    class Atributos {
    	ArrayList<Atributo> lista = new ArrayList<Atributo>();

        /**
         * A half-open range [posIni, posFim) and the attributes that apply to it.
         */
        class Atributo {
        	int posIni = 0;
        	int posFim = 0;
        	Map<TextAttribute, Object> mapa = new HashMap<TextAttribute, Object>();

            public Atributo(int posIni, int posFim, Map<TextAttribute, Object> mapa) {
                this.posIni = posIni;
                this.posFim = posFim;
                this.mapa = mapa;
            }
        }

        /**
         * Inserts a range with one attribute and splits the first existing range it overlaps. For
         * example, an existing bold [2,6) and a new italic [4,9) become bold [2,4), bold plus
         * italic [4,6) and italic [6,9).
         */
        public void add(int posIni, int posFim, TextAttribute atributo, Object valor) {
            // Ranges that are empty or reversed are ignored, including those with an end of -1.
            if (posFim <= posIni)
                return;

            Map<TextAttribute, Object> mapaNovo = new HashMap<TextAttribute, Object>();
            mapaNovo.put(atributo, valor);

            boolean interceptaFim = false;
            boolean interceptaIni = false;
            boolean interceptaContem = false;
            boolean interceptaContido = false;
            boolean interceptaCoincidente = false;

            int i;
            Atributo aux;
            Map<TextAttribute, Object> auxMapa;
            // The scan stops at the first overlapping entry, so only that one entry is split in
            // this call.
            for (i = 0; i < lista.size(); i++) {
                aux = lista.get(i);

                // The order of these tests matters: a range that both starts inside aux and ends
                // at or past its end is classified as interceptaIni before the contido test is
                // reached.
                if (posIni == aux.posIni && posFim == aux.posFim) {
                    interceptaCoincidente = true;
                    break;
                } else if (posIni < aux.posIni && posFim > aux.posIni && posFim <= aux.posFim) {
                    interceptaFim = true;
                    break;
                }else if (posIni >= aux.posIni && posIni < aux.posFim && posFim >= aux.posFim) {
                    interceptaIni = true;
                    break;
                } else if (posIni >= aux.posIni && posIni < aux.posFim && posFim >= aux.posIni
                        && posFim < aux.posFim) {
                    interceptaContido = true; // contido
                    break;
                } else if (posIni < aux.posIni && posFim > aux.posFim) {
                    interceptaContem = true; // contem
                    break;
                }
            }

            if (!interceptaIni && !interceptaFim && !interceptaContido && !interceptaContem && !interceptaCoincidente) {
                Atributo at = new Atributo(posIni, posFim, mapaNovo);
                lista.add(at);
            } else {
                // The overlapped entry is removed and replaced by its pieces, which are appended
                // at the end of the list.
                aux = lista.get(i);
                lista.remove(i);

                if (interceptaCoincidente) {
                    auxMapa = new HashMap<TextAttribute, Object>();
                    auxMapa.put(atributo, valor);
                    // putAll runs after the new value is put, so for a shared key, such as two
                    // SUPERSCRIPT values, the existing range's value wins.
                    auxMapa.putAll(aux.mapa);

                    Atributo at = new Atributo(posIni, posFim, auxMapa);
                    lista.add(at);
                }

                if (interceptaIni) {
                    auxMapa = new HashMap<TextAttribute, Object>();
                    auxMapa.put(atributo, valor);
                    auxMapa.putAll(aux.mapa);

                    // The part of the old range before the new start keeps only the old
                    // attributes; it is left out when the new range starts exactly at the old
                    // start.
                    Atributo at1 = new Atributo(aux.posIni, posIni, aux.mapa);

                    if (at1.posFim > at1.posIni)
                        lista.add(at1);

                    Atributo at2 = new Atributo(posIni, aux.posFim, auxMapa);
                    lista.add(at2);

                    // The tail beyond the old end carries only the new attribute; it is empty when
                    // both ends coincide.
                    Atributo at3 = new Atributo(aux.posFim, posFim, mapaNovo);
                    lista.add(at3);
                } else if (interceptaFim) {
                    auxMapa = new HashMap<TextAttribute, Object>();
                    auxMapa.putAll(mapaNovo);
                    auxMapa.putAll(aux.mapa);

                    Atributo at1 = new Atributo(posIni, aux.posIni, mapaNovo);
                    lista.add(at1);

                    Atributo at2 = new Atributo(aux.posIni, posFim, auxMapa);
                    lista.add(at2);

                    // This remainder is empty when the new range ends exactly where the old one
                    // ends.
                    Atributo at3 = new Atributo(posFim, aux.posFim, aux.mapa);
                    lista.add(at3);
                } else if (interceptaContido) {
                    auxMapa = new HashMap<TextAttribute, Object>();
                    auxMapa.putAll(mapaNovo);
                    auxMapa.putAll(aux.mapa);

                    Atributo at1 = new Atributo(aux.posIni, posIni, aux.mapa);

                    if (at1.posFim > at1.posIni)
                        lista.add(at1);

                    Atributo at2 = new Atributo(posIni, posFim, auxMapa);
                    lista.add(at2);

                    Atributo at3 = new Atributo(posFim, aux.posFim, aux.mapa);
                    lista.add(at3);
                } else if (interceptaContem) {
                    auxMapa = new HashMap<TextAttribute, Object>();
                    auxMapa.putAll(mapaNovo);
                    auxMapa.putAll(aux.mapa);

                    Atributo at1 = new Atributo(posIni, aux.posIni, mapaNovo);
                    lista.add(at1);

                    Atributo at2 = new Atributo(aux.posIni, aux.posFim, auxMapa);
                    lista.add(at2);

                    Atributo at3 = new Atributo(aux.posFim, posFim, mapaNovo);
                    lista.add(at3);
                }
            }
        }
    }
    
    /**
     * Método que servirá para ver a tag do HTML
     * @param posicaoInicial
     * @param texto
     * @return
     */
    private boolean tagHTML(int posicaoInicial, String texto) {
        // Starts at the character right after the '<' at posicaoInicial.
        int j = posicaoInicial + 1;

        char[] array = texto.toCharArray();

        // Only the first character after '<' is examined: when it is '/', 'u', 'b', 'i' or 's' the
        // method returns true; otherwise j + 3 exceeds the start at once and the loop breaks.
        while (j < array.length) {
            if (array[j] == '/' || array[j] == 'u' || array[j] == 'b' || array[j] == 'i' || array[j] == 's') {
                return true;
            }

            if (j + 3 > posicaoInicial) {
                break;
            }
        }

        return false;
    }
    
    /**
     * Método que acha a tag HTML
     * 
     * @param lista
     * @param estilo
     * @return
     */
    private int achaPosicaoTagAberta(ArrayList<AtributosFonteTextoEstatico> lista, Object estilo) {
        int retorno = -1;
        AtributosFonteTextoEstatico a;

        // The scan runs from the end, so the latest opened entry of the given style with an end
        // still at -1 is the one returned.
        for (int i = lista.size() - 1; i >= 0; i--) {
            a = lista.get(i);

            if (a.estilo.equals(estilo) && a.posicaoFinal == -1) {
                return i;
            }
        }

        return retorno;
    }
    
    /**
     * One tag occurrence: its start and end offsets in the tag-free text (-1 while unknown) and
     * the style taken from Constantes.estilos.
     */
    class AtributosFonteTextoEstatico {
        int posicaoInicial = -1;
        int posicaoFinal = -1;
        Object estilo;
    }

	@Override
	public void pintar(Graphics g) {
		// Print output goes through the same paint method, so PDF and custom path selection also
		// apply when printing.
		this.paint(g);
	}

	@Override
	public String getValorOriginal() {
		// A null value becomes an empty string, and CDATA handling applies through getValor.
		return getValor() != null ? getValor().toString() : "";
	}
	
	public boolean getQuebrarLinha() {
        return quebrarLinha;
    }
	
	public void setQuebrarLinha(boolean wordWrap) {
        this.quebrarLinha = wordWrap;
    }
	
	public boolean isConsiderarImpressaoPDF() {
		return considerarImpressaoPDF;
	}
	
	public void setConsiderarImpressaoPDF(boolean considerarImpressaoPDF) {
		this.considerarImpressaoPDF = considerarImpressaoPDF;
	}
}
