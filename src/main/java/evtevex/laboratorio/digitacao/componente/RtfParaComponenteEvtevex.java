/*
 * Turns one paragraph of styled rich-text runs into positioned label components, and a paragraph's
 * optional image into an image component, appending both to componentsRtf. The nested builder
 * supplies the area origin, size, resize flag and image map; atributos and numeroParagrafo are
 * then set per paragraph before rtfParaRotulo or rtfParaImagem is called. Both methods share a
 * vertical cursor y, the last line height and a component counter, so successive calls stack
 * components downward. Once a component would pass alturaRtf while redimensionar is false,
 * continuarProcesso turns false and no later call adds anything.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.componente.Imagem;
import evtevex.laboratorio.configurador.componente.Rotulo;
import evtevex.util.Funcoes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTextPane;

public class RtfParaComponenteEvtevex {
    private int xRtf;
    private int yRtf;
    private int alturaRtf;
    private int larguraRtf;
    /**
     * When true, components may extend past alturaRtf and processing is never halted.
     */
    private boolean redimensionar = false;
    /**
     * Images keyed by paragraph number; rtfParaImagem looks up numeroParagrafo here.
     */
    private Map<Integer, RtfImagemAtributo> imagens;
    /**
     * Vertical cursor for the top of the next component; it starts at 10 and only grows.
     */
    private int y = 10;
    /**
     * Height of the last text line placed, reused for the label height and as the blank-line
     * fallback.
     */
    private int ultimaAltura = 0;
    private int numeroParagrafo = 0;
    private int numeroComponente = 0;
    /**
     * Becomes false only through addComponentePagina or the setter, and nothing shown sets it back
     * to true.
     */
    private boolean continuarProcesso = true;
    private List<RtfAtributo> atributos;
    private List<Component> componentsRtf = new ArrayList<Component>();
    
    /**
     * Lays out one line of runs: newline runs and all-space lines advance y, and other runs become
     * labels on the same row. A line's height is the tallest font's ascent plus descent, added to
     * y after the loop. Example: fonts with heights 14 and 18 and y at 10 give yTemp 18, so y
     * becomes 28.
     */
    protected void rtfParaRotulo() {
        int c = 0;
        int yTemp = 0;
        // An empty list or one whose contents are all null or spaces counts as a blank line.
        boolean linhaEmBranco = linhaApenasComEspaco(atributos);
        
        for (RtfAtributo atributo : atributos) {
            if (atributo.getConteudo() != null && (atributo.getConteudo().equals("\r\n") || atributo.getConteudo().equals("\n")) || linhaEmBranco) {
                y = calcularAlturaDeLinhaEmBranco(atributo, ultimaAltura, y);                
                // A blank line advances y only once, using the first run's font, whatever the
                // number of runs.
                if (linhaEmBranco) {
                    break;
                }
            } else {
                if (atributo.getAtributos() != null && !Funcoes.textoVazio(atributo.getConteudo())) {
                    // The line height is measured only before any run with content has been
                    // counted, so every label in the row checks the same height.
                    if (c == 0) {
                        yTemp = definirPosicaoY(atributos);
                    }
                    if (addComponentePagina(yTemp)) {
                        componentsRtf.add(montaRotulo(y, ultimaAltura, atributo));
                    } else {
                        // Leaving here skips the y update below, so the cursor stays at the line's
                        // top when the area is full.
                        return;
                    }
                    numeroComponente++;
                }
            }
            if (!Funcoes.textoVazio(atributo.getConteudo())) {
                c++; 
            }
        }
        if (!linhaEmBranco) {
            y += yTemp;
            ultimaAltura = yTemp;
        }        
    }
    
    /**
     * Places the run at xRtf plus the run's start offset, with width from the font's measured
     * string width and height from the current ultimaAltura.
     */
    private Rotulo montaRotulo(int y, int ultimaAltura, RtfAtributo atributo) {
        Rectangle alturaComponente = new Rectangle(
                atributo.getInicio() + xRtf, 
                y,
                new JTextPane().getFontMetrics(atributo.getFonte()).stringWidth(atributo.getConteudo()),  
                ultimaAltura
                );        
        Rotulo rotulo = new Rotulo();
        rotulo.setTexto(adiconarTag(atributo));
        // The first component added stays unnamed; later ones are named with a dot and their
        // counter, such as ".3".
        if (numeroComponente != 0) {
            rotulo.setNome("." + numeroComponente);
        }
        rotulo.setFonte(atributo.getFonte());
        rotulo.setBounds(alturaComponente);
        rotulo.setAltura(ultimaAltura);
        rotulo.setDimensoes(alturaComponente);
        rotulo.setCorDaFonte(getCorDaFonte(atributo.getAtributos()));
        return rotulo;
    }
    
    /**
     * Builds the label text, substituting an HTML entity when the trimmed content is a single
     * character whose decimal code matches one of three listed values. The HTML wrapper is added
     * only when underlining or a substitution applies; otherwise the raw content is returned
     * unchanged.
     */
    private String adiconarTag(final RtfAtributo atributo) {
        StringBuilder conteudo = new StringBuilder();
        String caracterInvalido = "";
        
        if (atributo.getConteudo().trim().length() == 1) {
            char ct = atributo.getConteudo().charAt(0);
            String a = String.format("%d", (int)ct);
            
            if (a.equals("8805")) {
                caracterInvalido = "&ge;";
            } else if (a.equals("8804")) {
                caracterInvalido = "&le;";
            } else if (a.equals("8230")) {
                caracterInvalido = "&hellip;";
            }
        }
        
        if (isSublinhado(atributo.getAtributos()) || !Funcoes.textoVazio(caracterInvalido)) {
            conteudo.append("<html>");
            if (isSublinhado(atributo.getAtributos())) {
                conteudo.append("<u>");
            }
        }
        conteudo.append(!Funcoes.textoVazio(caracterInvalido) ? caracterInvalido : atributo.getConteudo());
        if (isSublinhado(atributo.getAtributos()) || !Funcoes.textoVazio(caracterInvalido)) {
            if (isSublinhado(atributo.getAtributos())) {
                conteudo.append("</u>");                            
            }
            conteudo.append("</html>");
        }
        return conteudo.toString();
    }
    
    /**
     * The first character carrying a foreground attribute decides the colour; black is returned if
     * none carries one.
     */
    private Color getCorDaFonte(AttributedString atributos) {
        AttributedCharacterIterator iterator = atributos.getIterator();
        for (int i = iterator.getBeginIndex(); i < iterator.getEndIndex(); i++) {
            Map<AttributedCharacterIterator.Attribute, Object> attributes = iterator.getAttributes();
            if (attributes.containsKey(TextAttribute.FOREGROUND)) {
                return (Color)attributes.get(TextAttribute.FOREGROUND);
            }
            iterator.next();
        }
        return Color.BLACK;
    }
    
    /**
     * The first character with an underline attribute decides: the result is true only for the
     * "on" value, and a null string gives false.
     */
    private boolean isSublinhado(AttributedString atributos) {
        if (atributos != null) {
            AttributedCharacterIterator iterator = atributos.getIterator();
            for (int i = iterator.getBeginIndex(); i < iterator.getEndIndex(); i++) {
                Map<AttributedCharacterIterator.Attribute, Object> attributes = iterator.getAttributes();
                if (attributes.containsKey(TextAttribute.UNDERLINE)) {
                    return attributes.get(TextAttribute.UNDERLINE).equals(TextAttribute.UNDERLINE_ON);
                }
                iterator.next();
            }
        }
        return false;
    }
    
    private boolean linhaApenasComEspaco(List<RtfAtributo> atributos) {
        for (RtfAtributo atributo : atributos) {
            if (atributo.getConteudo() != null) {
                // Splitting on the empty string yields one string per character, so any character
                // other than a space ends the check.
                String[] atr = atributo.getConteudo().split("");
                for (String a : atr) {
                    if (!a.equals(" ")) return false; 
                }  
            }            
        }
        return true;
    }
    
    /**
     * A font gives ascent plus descent minus 4, for example 15 becomes an 11-pixel step; without a
     * font, the previous line height is reused.
     */
    private int calcularAlturaDeLinhaEmBranco(RtfAtributo atributo, int ultimaAltura, int y) {
        if (atributo.getFonte() != null) {
            FontMetrics fm = new JTextPane().getFontMetrics(atributo.getFonte());
            y += fm.getAscent() + fm.getDescent() - 4;	
        } else {
            y += ultimaAltura;
        }
        return y;
    }
    
    /**
     * Returns the largest ascent plus descent among the runs' fonts, or 0 when no run has a font.
     * The scratch image exists only to obtain a Graphics2D for metrics, and BufferedImage rejects
     * a width or height of zero or less.
     */
    private int definirPosicaoY(List<RtfAtributo> atributos) {
        BufferedImage buffer = new BufferedImage(larguraRtf, alturaRtf, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = buffer.createGraphics();
        int maxY = 0;
        Set<Font> fontes = new HashSet<Font>();
       
        for (RtfAtributo atributo : atributos) {
            if (atributo.getFonte() != null) {
                fontes.add(atributo.getFonte());
                g.setFont(atributo.getFonte());
                FontMetrics fm = g.getFontMetrics(atributo.getFonte());
                int alturaAtual = fm.getAscent() + fm.getDescent();
                if (alturaAtual > maxY) {
                    maxY = alturaAtual;
                }
            }
        }
        return maxY;
    }
    
    /**
     * Adds the image for the current paragraph, if the map has one, at xRtf and the cursor, then
     * moves y down by its height.
     */
    protected void rtfParaImagem() {
        if (imagens.containsKey(numeroParagrafo)) {
            RtfImagemAtributo imagem = imagens.get(numeroParagrafo);
            if (addComponentePagina(imagem.getAltura())) {
                componentsRtf.add(montaImagem(imagem, numeroComponente, y));
                numeroComponente++;
                y += imagem.getAltura();
            } else {
                return;
            }            
        }
    }
    
    /**
     * Checks whether a component of the given height fits below y. Example: alturaRtf 100, y 90
     * and height 18 give 108, which is over the limit, so processing stops and false is returned
     * from then on.
     */
    private boolean addComponentePagina(int alturaComponente) {
        if (!redimensionar && (y+alturaComponente) > alturaRtf) {
            continuarProcesso = false;
        }
        return continuarProcesso;
    }
    
    private Imagem montaImagem(RtfImagemAtributo atributo, int indice, int y) {
        Rectangle alturaComponente = new Rectangle(
                xRtf, 
                y, 
                atributo.getLargura(),
                atributo.getAltura());
        Imagem imagem = new Imagem();
        imagem.setValorResultado(atributo.getImagemBase64());
        // The naming test reads the field, while the name uses indice; rtfParaImagem passes the
        // field, so both hold the same value.
        if (numeroComponente != 0) {
            imagem.setNome("." + indice);
        }
        imagem.setDimensoes(alturaComponente);
        return imagem;
    }

    public int getxRtf() {
        return xRtf;
    }

    public void setxRtf(int xRtf) {
        this.xRtf = xRtf;
    }

    public int getyRtf() {
        return yRtf;
    }

    public void setyRtf(int yRtf) {
        this.yRtf = yRtf;
    }

    public int getAlturaRtf() {
        return alturaRtf;
    }

    public void setAlturaRtf(int alturaRtf) {
        this.alturaRtf = alturaRtf;
    }

    public int getLarguraRtf() {
        return larguraRtf;
    }

    public void setLarguraRtf(int larguraRtf) {
        this.larguraRtf = larguraRtf;
    }

    public boolean isRedimensionar() {
        return redimensionar;
    }

    public void setRedimensionar(boolean redimensionar) {
        this.redimensionar = redimensionar;
    }

    public Map<Integer, RtfImagemAtributo> getImagens() {
        return imagens;
    }

    public void setImagens(Map<Integer, RtfImagemAtributo> imagens) {
        this.imagens = imagens;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getUltimaAltura() {
        return ultimaAltura;
    }

    public void setUltimaAltura(int ultimaAltura) {
        this.ultimaAltura = ultimaAltura;
    }

    public int getNumeroParagrafo() {
        return numeroParagrafo;
    }

    public void setNumeroParagrafo(int numeroParagrafo) {
        this.numeroParagrafo = numeroParagrafo;
    }

    public int getNumeroComponente() {
        return numeroComponente;
    }

    public void setNumeroComponente(int numeroComponente) {
        this.numeroComponente = numeroComponente;
    }

    public boolean isContinuarProcesso() {
        return continuarProcesso;
    }

    public void setContinuarProcesso(boolean continuarProcesso) {
        this.continuarProcesso = continuarProcesso;
    }

    public List<Component> getComponentsRtf() {
        return componentsRtf;
    }

    public void setComponentsRtf(List<Component> componentsRtf) {
        this.componentsRtf = componentsRtf;
    }

    public List<RtfAtributo> getAtributos() {
        return atributos;
    }

    public void setAtributos(List<RtfAtributo> atributos) {
        this.atributos = atributos;
    }
    
    /**
     * Copies only the builder's geometry, flag and image map; the cursor, counters and atributos
     * keep their field defaults.
     */
    private RtfParaComponenteEvtevex(RtfParaComponenteEvtevexBuilder builder) {
        xRtf = builder.xRtf;
        yRtf = builder.yRtf;
        alturaRtf = builder.alturaRtf;
        larguraRtf = builder.larguraRtf;
        redimensionar = builder.redimensionar;
        imagens = builder.imagens;
    }
    
    /**
     * Collects the constructor values either through the all-arguments constructor or through
     * chained setters, each returning the builder.
     */
    public static class RtfParaComponenteEvtevexBuilder {
        private int xRtf;
        private int yRtf;
        private int alturaRtf;
        private int larguraRtf;
        private boolean redimensionar = false;
        private Map<Integer, RtfImagemAtributo> imagens;
        
        public RtfParaComponenteEvtevexBuilder() {
        }
        
        public RtfParaComponenteEvtevexBuilder(int xRtf, int yRtf, int alturaRtf, int larguraRtf, boolean redimensionar, Map<Integer, RtfImagemAtributo> imagens) {
            this.xRtf = xRtf;
            this.yRtf = yRtf;
            this.alturaRtf = alturaRtf;
            this.larguraRtf = larguraRtf;
            this.redimensionar = redimensionar;
            this.imagens = imagens;
        }

        public RtfParaComponenteEvtevexBuilder setxRtf(int xRtf) {
            this.xRtf = xRtf;
            return this;
        }

        public RtfParaComponenteEvtevexBuilder setyRtf(int yRtf) {
            this.yRtf = yRtf;
            return this;
        }

        public RtfParaComponenteEvtevexBuilder setAlturaRtf(int alturaRtf) {
            this.alturaRtf = alturaRtf;
            return this;
        }

        public RtfParaComponenteEvtevexBuilder setLarguraRtf(int larguraRtf) {
            this.larguraRtf = larguraRtf;
            return this;
        }

        public RtfParaComponenteEvtevexBuilder setRedimensionar(boolean redimensionar) {
            this.redimensionar = redimensionar;
            return this;
        }

        public RtfParaComponenteEvtevexBuilder setImagens(Map<Integer, RtfImagemAtributo> imagens) {
            this.imagens = imagens;
            return this;
        }
        
        /**
         * A new converter is created on each call, so each one starts with its own cursor and an
         * empty component list.
         */
        public RtfParaComponenteEvtevex build() {
            return new RtfParaComponenteEvtevex(this);
        }
    }
}
