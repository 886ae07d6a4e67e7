/*
 * Swing text pane used as a form field: it reports typed or computed values to CampoListener
 * listeners and paints its own wrapped text for printing. When focus moves for good to one of the
 * registered focus components, digitouValor is fired; the pane is itself a CampoListener, so a
 * field it listens to triggers executar, which evaluates the expression against the symbol table,
 * replaces the text and fires onward. Geometry belongs to the owning Componente: getDimensoes
 * reads it there, and setDimensoes writes to the owner and then to the Swing bounds. Caret moves
 * can grow the height up to tamanhoMaximo and notify redimension listeners. pintar draws rows
 * taken from the laid-out view, shrinking the scale when a row is too wide and spreading words on
 * justified paragraphs.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.ComponenteInterfaceamento;
import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.digitacao.evento.CampoEvento;
import evtevex.laboratorio.digitacao.evento.CampoListener;
import evtevex.laboratorio.digitacao.evento.CampoRedimensionadoListener;
import evtevex.laboratorio.digitacao.evento.MensagemListener;
import evtevex.laboratorio.impressao.componente.ComponenteImpressao;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.Funcoes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Utilities;
import javax.swing.text.View;

public class TextoDigitacao extends JTextPane implements ComponenteResultado, ComponenteImpressao, ComponenteInterfaceamento, CampoListener {

    /**
     * Owner that supplies position, size and import-field data; without it getDimensoes returns an
     * empty rectangle and the import getters return "" or null.
     */
    private Componente dono;
    private boolean imprimir, resultadoAnterior, removerVazio;
    /**
     * Owned list; setLigacoes copies into it and getLigacoes hands out this live instance.
     */
    private List<String> ligacoes = new ArrayList<String>();
    /**
     * Created on the first fireDigitouValor and reused for every later notification.
     */
    private CampoEvento evento;
    private String valorPadrao = "", expressao = "";
    private TabelaSimbolos tabela;
    /**
     * Focus loss fires digitouValor only when the component receiving focus is one of these,
     * compared by identity.
     */
    private List<Component> componentesFoco = new ArrayList<Component>();
    /**
     * A blank value makes getCampoInterfaceamento fall back to the component name.
     */
    private String campoInterfaceamento = "";
    private boolean redimensionar = false;
    /**
     * Ceiling for automatic growth; its height is read by the caret listener whenever
     * redimensionar is true.
     */
    private Dimension tamanhoMaximo = null;
    /**
     * Starts true with a DocumentoWrap document; setNovoEditor(false) swaps in a plain
     * DefaultStyledDocument, and setting true again does not put the wrapping document back.
     */
    private boolean novoEditor = true;
    private String simularAumentoDeFonte;

    /**
     * Its title is changed by mostraInfo.
     */
    private TitledBorder border = new TitledBorder("bor");

    public TextoDigitacao() {
        setLayout(null);
        setBorder(BorderFactory.createTitledBorder(""));
        // The wrapping document receives this pane so it can work against the component.
        setDocument(new DocumentoWrap(this));
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Tab is consumed so no tab character reaches the document, and focus moves to the
                // next component instead.
                if (e.getKeyChar() == KeyEvent.VK_TAB) {
                    e.consume();
                    transferFocus();
                }
            }
        });
        addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                // Temporary losses, such as switching windows, are ignored so the value is
                // reported only on a real move to a listed component.
                if (!e.isTemporary() && verificarFoco(e.getOppositeComponent())) {
                    fireDigitouValor();
                }
            }
        });

        addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                if (getRedimensionar()) {
                    Dimension novoTamanho = getPreferredSize();
                    Rectangle recTemp = getDimensoes();
                    // Height only grows, never shrinks. Example: owner height 40, preferred 56,
                    // maximum 100 gives new bounds of height 56 and listeners receive (width,40)
                    // and (preferred width,56); a preferred height of 120 would change nothing.
                    if (novoTamanho.height > recTemp.height && novoTamanho.height <= tamanhoMaximo.height) {
                        setDimensoes(recTemp.x, recTemp.y, recTemp.width,
                                novoTamanho.height);
                        fireComponenteRedimensionado(
                                new Dimension(recTemp.width, recTemp.height),
                                new Dimension(novoTamanho.width, novoTamanho.height));
                    }
                }
            }
        });
    }

    // Modificado para calcular o tamanho preferido do componente.
    @Override
    public Dimension getPreferredSize() {
        // Top and bottom margins are added back to the height rebuilt from whole lines below.
        int margem = getMargin().top + getMargin().bottom;

        Dimension dimension = super.getPreferredSize();
        Rectangle recTemp = getDimensoes();

        // Se o texto está vazio retorna o tamanho preferido padrão.
        if (getText().trim().length() == 0) return dimension;

        int qtdeLinhas = contaLinhas();

        // Integer division drops any remainder. Example: super height 50 over 3 lines gives 16 per
        // line and 48 in total; for Arial with text this becomes 51, then margins are added.
        int alturaPorLinha = dimension.height / (qtdeLinhas == 0 ? 1 : qtdeLinhas);
        int alturaCalculada = alturaPorLinha * qtdeLinhas;

        if (isArial(getFont().getFamily()) && !Funcoes.textoVazio((String) getValor())) {
            alturaCalculada += 3;
        }
        dimension = new Dimension(dimension.width, alturaCalculada + margem);
        return dimension;
    }

    /**
     * Counts the views three levels under the root's first child, summing the child counts of each
     * second-level view; a null second-level view ends the scan of that branch.
     */
    private int contaLinhas() {
        int qtde = 0;

        View view = getUI().getRootView(this).getView(0);
        for (int i = 0; i < view.getViewCount() ; i++) {
            View aux = view.getView(i);
            for (int j = 0; j < aux.getViewCount(); j++) {
                View aux2 = aux.getView(j);
                if (aux2 == null) break;
                qtde += aux2.getViewCount();
            }
         }
        return qtde;
    }

    @Override
    public boolean digitavel() {
        return isEditable();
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
    public String getNome() {
        return getName();
    }

    public void setNovoEditor(boolean novoEditor) {
        this.novoEditor = novoEditor;
        if (!novoEditor) {
            setDocument(new DefaultStyledDocument());
        }
    }

    @Override
    public boolean vazio() {
        // Whitespace-only or trailing-newline-only text counts as empty.
        return getStringValor().trim().length() == 0;
    }

    @Override
    public boolean removerVazio() {
        return removerVazio;
    }

    public String isSimularAumentoDeFonte() {
        return simularAumentoDeFonte;
    }

    public void setSimularAumentoDeFonte(String simularAumentoDeFonte) {
        this.simularAumentoDeFonte = simularAumentoDeFonte;
    }

    @Override
    public boolean salvarParcialmente() {
        return true;
    }

    @Override
    public void setRemoverVazio(boolean valor) {
      removerVazio = valor;
    }

    @Override
    public Object getValor() {
        // Returns null when empty, otherwise the raw text including trailing newlines, unlike
        // getStringValor.
        return (vazio() ? null : getText());
    }

    @Override
    public void setValor(Object valor) {
        // A non-null value also makes the field read-only, so later limpar and carregarValorPadrao
        // calls leave it alone; null changes nothing.
        if (valor != null) {
            if (isEditable()) setEditable(false);
            setText(valor.toString());
        }
    }

    public void setValorPadrao(String valor) {
        if (valor != null) {
            valorPadrao = valor;
        }
    }

    public void setExpressao(String expressao) {
        // For a non-blank expression the caret is set to NEVER_UPDATE so text written by executar
        // does not move the caret; a blank argument keeps the previous expression.
        if (!Funcoes.textoVazio(expressao)) {
            ((DefaultCaret)super.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
            this.expressao = expressao;
        }
    }

    public String getExpressao() {
        return expressao;
    }

    public void setRedimensionar(boolean redimensionar) {
        this.redimensionar = redimensionar;
    }

    public boolean getRedimensionar() {
        return redimensionar;
    }

    public void setTabelaSimbolos(TabelaSimbolos tabela) {
        this.tabela = tabela;
    }

    @Override
    public void limpar() {
        // Only editable fields are cleared, so values set through setValor stay.
        if (isEditable()) setText("");
    }

    @Override
    public void carregarValorPadrao() {
        // Same editable guard as limpar; the default is "" until setValorPadrao receives a
        // non-null value.
        if (isEditable()) setText(valorPadrao);
    }

    @Override
    public boolean imprimir() {
        return imprimir;
    }

    public void setImprimir(boolean imprimir) {
        this.imprimir = imprimir;
    }

    @Override
    public void setProcessarPerdaDeFoco(boolean processar) {
    }

    @Override
    public List<String> getLigacoes() {
        return ligacoes;
    }

    public void setLigacoes(List<String> novasLigacoes) {
        // The contents are copied rather than the caller's list being kept.
        ligacoes.clear();
        ligacoes.addAll(novasLigacoes);
    }

    @Override
    public boolean resultadoAnterior() {
        return resultadoAnterior;
    }

    public void setResultadoAnterior(boolean resultadoAnterior) {
        this.resultadoAnterior = resultadoAnterior;
    }

    @Override
    public void addCampoListener(CampoListener listener) {
        // Shares the JComponent listenerList with redimension listeners; each fire method picks
        // entries by their class key.
        listenerList.add(CampoListener.class, listener);
    }

    public void addCampoRedimensionadoListener(CampoRedimensionadoListener listener) {
        listenerList.add(CampoRedimensionadoListener.class, listener);
    }

    @Override
    public void removeCampoListener(CampoListener listener) {
        listenerList.remove(CampoListener.class, listener);
    }

    @Override
    public void setDimensoes(Rectangle dimensao) {
        // The owner is updated before the Swing bounds, so getDimensoes, which reads the owner,
        // already sees the new rectangle.
        if (dono != null) {
            dono.setDimensoes(dimensao);
        }
        setBounds(dimensao);
    }

    @Override
    public void setDimensoes(int esquerda, int topo, int largura, int altura) {
        setDimensoes(new Rectangle(esquerda, topo, largura, altura));
    }

    @Override
    public Rectangle getDimensoes() {
        // Geometry comes from the owner, not from getBounds, so the caret listener compares
        // against the owner's height.
        if (dono != null) return dono.getDimensoes();
        return new Rectangle();
    }

    @Override
    public Point getPosicao() {
        return getDimensoes().getLocation();
    }

    @Override
    public String getStringValor() {
        String texto = getText();
        // Only trailing "\n" characters are removed: "a\n\n" becomes "a", while "a\r\n" becomes
        // "a\r".
        while(texto.endsWith("\n")){
            texto = texto.substring(0, texto.length() -1);
        }
        return texto;
    }

    @Override
    public int getAlinhamentoHorizontal() {
        return 0;
    }

    @Override
    public void setAlinhamentoHorizontal(int alinhamento) {
    }

    @Override
    public void setComponentesFoco(List<Component> componentes) {
        // A null list keeps the current focus components.
        if(componentes != null) {
            componentesFoco.clear();
            componentesFoco.addAll(componentes);
        }
    }

    @Override
    public void paint(Graphics g) {
        // A transparent pane that is editable still gets a white background before normal
        // painting.
        if (!isOpaque() && isEditable()) {
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paint(g);
    }

    @Override
    public void pintar(Graphics g) {

      boolean isJustificado = false;

        // The paragraph attributes are matched through their text form; in StyleConstants
        // alignment 3 is justified.
        if(!Funcoes.objectIsNull(getParagraphAttributes()) && !Funcoes.objectIsNull(getParagraphAttributes().copyAttributes())) {
            isJustificado = getParagraphAttributes().copyAttributes().toString().contains("Alignment=3");
        }

      Graphics2D g2 = (Graphics2D) g;
      g2.setFont(getFont());

      // Background is filled only for opaque panes, so transparent ones print over what lies
      // beneath.
      if (isOpaque()) {
          g.setColor(getBackground());
          g.fillRect(0, 0, getWidth(), getHeight());
      }
      g.setColor(getForeground());

      if(isJustificado) {
          justificarTexto(g2);
      } else {
          alinharTextoNaoJustificado(g2);
      }
    }

    private void alinharTextoNaoJustificado(Graphics2D graphics) {
        // Clipping to the pane's size keeps rows that run past the bottom from printing outside
        // it.
        graphics.setClip(0, 0, getWidth(), getHeight());

        ArrayList<String> linhas = getWrappedLines();
        int alturaLinha = 0;

        float escalaDaLarguraDeImpressao = calcularEscalaDaLarguraDeImpressao(linhas, graphics);

        for(String linha : linhas) {
            // The baseline is advanced by the unscaled line height before each draw, so the first
            // row sits one full line down and its ascent stays inside the clip.
            alinharLinhas(graphics, linha, alturaLinha += getFontMetrics(getFont()).getHeight(), escalaDaLarguraDeImpressao);
        }
    }

    private void alinharLinhas(Graphics2D graphics, String linha, int y, float escalaDaLarguraDeImpressao) {
        AffineTransform originTransform = graphics.getTransform();
        // Scale is applied only to shrink; a factor of 1 leaves the transform untouched.
        if(escalaDaLarguraDeImpressao < 1) {
            graphics.scale(escalaDaLarguraDeImpressao, escalaDaLarguraDeImpressao);
        }
        // Alignment 2 in StyleConstants is right alignment.
        if(getParagraphAttributes().copyAttributes().toString().contains("Alignment=2")) {

            float tamanhoLinha = (float) graphics.getFontMetrics().getStringBounds(linha, graphics).getWidth();

            if(escalaDaLarguraDeImpressao < 1) {
                // Under scale s the pane's width W spans W/s user units, so subtracting W/s minus
                // W moves the row flush to the scaled right edge. Example: W 200, s 0.8, row 240
                // wide gives 190, x becomes 10, and the row ends at 250 user units, 200 on the
                // device.
                tamanhoLinha -= getWidth() / escalaDaLarguraDeImpressao - getWidth();
            }
            float x = tamanhoLinha;
            graphics.drawString(linha, getWidth() - x, y);
        } else {
            graphics.drawString(linha, 0, y);
        }
        // Restoring the saved transform keeps the scale from compounding across rows.
        graphics.setTransform(originTransform);
    }

    /**
     * Splits the text into the rows produced by the view's current wrapping, using the offsets of
     * row starts and ends; any exception, for example before layout, leaves the rows gathered so
     * far.
     */
    private ArrayList<String> getWrappedLines() {
        ArrayList<String> linhas = new ArrayList<>();

        try {
            if(getText().length() != 0) {
                int startOfRow = Utilities.getRowStart(this, 0);
                int endOfRow   = Utilities.getRowEnd(this, 0);
                while (endOfRow != -1)
                {
                    linhas.add(getText(startOfRow, endOfRow - startOfRow));
                    // The last row is reached when its end touches the text length.
                    if (endOfRow >= getText().length())
                    {
                        return linhas;
                    }
                    startOfRow = Utilities.getRowStart(this, endOfRow + 1);
                    endOfRow   = Utilities.getRowEnd(this, endOfRow + 1);
                }
            }
        } catch (Exception exception2) { }
        return linhas;
    }

    private void justificarTexto(Graphics2D g2) {
        float tamanhoImpressao = (float) getBounds().getWidth();

        // Row height is ascent plus descent without leading, so justified rows sit closer than
        // those drawn by alinharTextoNaoJustificado.
        int alturaFonte = g2.getFontMetrics().getAscent() + g2.getFontMetrics().getDescent();

        ArrayList<String> linhas = getWrappedLines();

        float escalaDaLarguraDeImpressao = calcularEscalaDaLarguraDeImpressao(linhas, g2);

        int linhaAltura = 0;
        for (int i = 0; i < linhas.size(); i++) {
            // The last row is flagged so it is not stretched unless it overflows.
            drawString(g2, linhas.get(i), (i == linhas.size() - 1), linhaAltura += alturaFonte, escalaDaLarguraDeImpressao);
        }
    }

    /**
     * Returns 1 unless some row is at least as wide as the pane; then it returns pane width over
     * the widest row, rounded to four places HALF_DOWN. Example: width 200, widest row 250 gives
     * 0.8. No text yields 1.
     */
    private float calcularEscalaDaLarguraDeImpressao(List<String> linhas, Graphics2D g2) {
        float tamanhoImpressao = (float) getBounds().getWidth();
        boolean reduzEscala = false;
        float maiorLinha = 0;
        FontMetrics fontMetrics = g2.getFontMetrics();

        for(String linha : linhas) {
            float tamanhoLinha = (float) fontMetrics.getStringBounds(linha, g2).getWidth();
            maiorLinha = tamanhoLinha > maiorLinha ? tamanhoLinha : maiorLinha;
            if(tamanhoLinha >= tamanhoImpressao) {
                reduzEscala = true;
            }
        }

        BigDecimal calculoEscala = BigDecimal.ZERO;

        if(maiorLinha > 0) {
            calculoEscala = BigDecimal.valueOf(tamanhoImpressao).divide(BigDecimal.valueOf(maiorLinha), 4, RoundingMode.HALF_DOWN);
        }

        return reduzEscala ? calculoEscala.floatValue() : 1;
    }


    public void drawString(Graphics2D g2, String linha, boolean ultimaLinha, int y, float escalaDaLarguraDeImpressao) {
        AffineTransform originTransform = g2.getTransform();
        if(escalaDaLarguraDeImpressao < 1) {
            g2.scale(escalaDaLarguraDeImpressao, escalaDaLarguraDeImpressao);
        }

        FontMetrics fontMetrics = g2.getFontMetrics();
        // Terms are split on single spaces, so runs of spaces produce empty terms that still take
        // a gap.
        String[] termos = linha.split(" ");
        int quantTermos = termos.length;

        float tamanhoImpressao = (float) getBounds().getWidth();

        float medidaLinha = (float) fontMetrics.getStringBounds(linha, g2).getWidth();

        float diminuirEsp = 0;
        float diminuirProp = 0;

        // Under scale s the usable width is widened by W times 1 minus s. Example: W 200, s 0.8
        // gives 240.
        if(escalaDaLarguraDeImpressao < 1) {
            float dif = 1 - escalaDaLarguraDeImpressao;
            float somar = (float) ((getBounds().getWidth()) * dif);
            tamanhoImpressao = (float) (getBounds().getWidth() + somar);
        }

        // Overflow beyond the usable width is kept in diminuirEsp, with a per-gap share over
        // quantTermos minus 2 gaps.
        if(medidaLinha > tamanhoImpressao) {
            diminuirEsp = medidaLinha - tamanhoImpressao;
            diminuirProp = diminuirEsp / (quantTermos - 2);
        }

        // The row is drawn as is when it fills at most 70% of the width, when a line break follows
        // it in the text, or when it is the last row and does not overflow.
        if (medidaLinha <= (tamanhoImpressao * 0.7) || temQuebraDeLInha(linha) || ultimaLinha && diminuirEsp == 0) {
            g2.drawString(linha, 0, y);
        } else {
            float diferenca = getDiferenca(medidaLinha, escalaDaLarguraDeImpressao);
            // The free space is shared across the quantTermos minus 1 gaps between terms.
            float preencher = diferenca / (quantTermos - 1);
            float x = 0;
            int contTermos = 1;
            for (String termo : termos) {
                g2.drawString(termo, x, y);
                float medidaEspaco = (float) fontMetrics.getStringBounds(" ", g2).getWidth();
                float medidaTermo = (float) fontMetrics.getStringBounds(termo, g2).getWidth();
                // While more free space remains than one space width, each gap gets up to one
                // share of extra room.
                if (diferenca > 0 && diferenca > medidaEspaco) {
                    float espacamento = diferenca > preencher ? preencher : diferenca;
                    x += medidaTermo + medidaEspaco + espacamento;
                    diferenca -= espacamento;

                } else if (diminuirEsp > 0 && diminuirProp/diminuirEsp < 0.1) {
                    float d = diminuirEsp > diminuirProp ? diminuirProp : diminuirEsp;
                    diminuirEsp -= d;
                    x += medidaTermo + medidaEspaco;
                } else {
                    // contTermos is one ahead of the current index, so this is the second-to-last
                    // term: x is moved so the last term ends exactly at the usable width.
                    if (contTermos == quantTermos - 1) {
                        float medidaProximoTermo = x + (float) fontMetrics.getStringBounds(termos[contTermos], g2).getWidth();
                        float espacoFinal = tamanhoImpressao - medidaProximoTermo;
                        x += espacoFinal;
                    } else {

                        if (diminuirEsp > 0) {
                            // Overflow is absorbed by narrowing one space, never below 70% of its
                            // width, and only once per row.
                            medidaEspaco = (float) (medidaEspaco - diminuirEsp < medidaEspaco*0.7 ? medidaEspaco * 0.7 : medidaEspaco - diminuirEsp);
                            diminuirEsp = 0;
                        }

                        x += medidaTermo + medidaEspaco;
                    }
                }
                contTermos += 1;

            }
        }
        g2.setTransform(originTransform);
    }

    /**
     * Free width left on a row, using the same widened usable width as drawString, never below
     * zero.
     */
    private float getDiferenca(float tamanhoLinha, float escalaDaLarguraDeImpressao) {
        float tamanhoImpressao = (float) getBounds().getWidth();

        if(escalaDaLarguraDeImpressao < 1) {
            float dif = 1 - escalaDaLarguraDeImpressao;
            float somar = (float) ((getBounds().getWidth()) * dif);
            tamanhoImpressao = (float) (getBounds().getWidth() + somar);
        }

        return tamanhoImpressao - tamanhoLinha > 0 ? tamanhoImpressao - tamanhoLinha : 0;
    }

    /**
     * Finds the first occurrence of the row in the text and checks it plus the next two characters
     * for any line break. Example: row "abc" in "abc\nxyz" inspects "abc\nx" and returns true. A
     * repeated row is always judged at its first occurrence.
     */
    private boolean temQuebraDeLInha(String linha) {
        String str = "";
        if (getText().length() != 0) {
            if (getText().contains(linha)) {
                int inicio = getText().indexOf(linha);
                int fim = getText().indexOf(linha) + linha.length() + 2;
                fim = getText().length() < fim ? getText().length() : fim;
                str = getText().substring(inicio, fim);
            }
        }
        return str.contains(System.lineSeparator()) || str.contains("\n") || str.contains("\r");
    }

    /**
     * True only when the family name equals one of the listed names exactly, case included.
     */
    public static boolean isFonteMonoespacada(Font fonte) {
        boolean retorno = fonte.getFamily().equals("Andale Mono") ||
                fonte.getFamily().equals("Cascadia Code") ||
                fonte.getFamily().equals("Consolas") ||
                fonte.getFamily().equals("Courier") ||
                fonte.getFamily().equals("Courier New") ||
                fonte.getFamily().equals("DejaVu Sans Mono") ||
                fonte.getFamily().equals("Droid Sans Mono") ||
                fonte.getFamily().equals("FreeMono") ||
                fonte.getFamily().equals("Liberation Mono") ||
                fonte.getFamily().equals("Lucida Console") ||
                fonte.getFamily().equals("Lucida Sans Typewriter") ||
                fonte.getFamily().equals("Nimbus Mono PS") ||
                fonte.getFamily().equals("OCR A Extended") ||
                fonte.getFamily().equals("OCRB") ||
                fonte.getFamily().equals("Segoe UI") ||
                fonte.getFamily().equals("SimHei") ||
                fonte.getFamily().equals("SimSun") ||
                fonte.getFamily().equals("Source Code Pro");
        return retorno;
    }

    // Returns the text, ensuring that it wraps exactly as it wraps in the component
    public String getWrappedText() {
        String returnText = "";
        try
        {
            if(getText().length() != 0) {
                int startOfRow = Utilities.getRowStart(this, 0);
                int endOfRow   = Utilities.getRowEnd(this, 0);
                while (endOfRow != -1)
                {
                    String rowText = getText(startOfRow, endOfRow - startOfRow);
                    // Each row ends with exactly one "\n", added when the row lacks it; on an
                    // exception the rows gathered so far are returned.
                    if (!rowText.endsWith("\n")) {
                        rowText += "\n";
                    }
                    returnText += rowText;
                    if (endOfRow >= getText().length())
                    {
                        return returnText;
                    }
                    startOfRow = Utilities.getRowStart(this, endOfRow + 1);
                    endOfRow   = Utilities.getRowEnd(this, endOfRow + 1);
                }
            }
        }
        catch (Exception exception2)
        {
        }
        return returnText;
    }


    private boolean isFonteGrandeSemNegrito(Font fonte) {
        // Style 1 is Font.BOLD, so this is true for any style other than bold alone, including
        // bold italic, or for sizes above 12.
        return fonte.getStyle() != 1 || fonte.getSize() > 12;
    }

    private boolean isArial(String family) {
    // Exact, case-sensitive match on the family name.
    return family.equals("Arial");
}

    @Override
    public void setCampoInterfaceamento(String campo) {
        if (campo != null) {
            campoInterfaceamento = campo;
        }
    }

    @Override
    public String getCampoInterfaceamento() {
        return (campoInterfaceamento.trim().length() == 0 ? getNome() : campoInterfaceamento);
    }

    @Override
    public String getCampoDeImportacao() {
        return (dono != null ? dono.getCampoImportacao().campoImportacao : "");
    }

    @Override
    public boolean isRelacionavelComCampoDeImportacao() {
        return (dono != null ? dono.isRelacionavelComCampoDeImportacao() : false);
    }

    protected void fireDigitouValor() {
        Object[] ouvintes = listenerList.getListenerList();
        // The listener array holds class and listener pairs, so stepping back by two from the end
        // visits listeners in reverse order of registration; all of them receive the same event
        // object.
        for (int i = ouvintes.length-2; i>=0; i-=2) {
            if (ouvintes[i]== CampoListener.class) {
                if (evento == null) evento = new CampoEvento(this);
                ((CampoListener)ouvintes[i+1]).digitouValor(evento);
            }
        }
    }

    protected void fireComponenteRedimensionado(Dimension dimensaoAnterior, Dimension novaDimensao) {
        Object[] ouvintes = listenerList.getListenerList();
        // Same reverse pair walk, picking only redimension listeners.
        for (int i = ouvintes.length-2; i>=0; i-=2) {
            if (ouvintes[i]== CampoRedimensionadoListener.class) {
                ((CampoRedimensionadoListener) ouvintes[i + 1]).componenteRedimensionado(this, dimensaoAnterior, novaDimensao);
            }
        }
    }

    private boolean verificarFoco(Component foco) {
        for (Component c : componentesFoco) {
            if (c == foco) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addMensagemListener(MensagemListener l) {
    }

    @Override
    public void removeMensagemListener(MensagemListener l) {
    }

    @Override
    public void digitouValor(CampoEvento e) {
        executar();
    }

    /**
     * Without a symbol table nothing happens. A null result clears the text; the change is then
     * fired so fields listening to this one recompute in turn.
     */
    public void executar() {
        if (tabela != null) {
            Execucao exe = new Execucao(getExpressao(), tabela, 0);
            Object res = exe.resultadoExpressao();
            if (res == null) {
                setText("");
            }
            else {
                setText(res.toString());
            }
            fireDigitouValor();
        }
    }

    @Override
    public String getValorOriginal() {
        return getStringValor();
    }

    public Dimension getTamanhoMaximo() {
        return tamanhoMaximo;
    }

    public void setTamanhoMaximo(Dimension dimensao) {
        // Null is ignored, keeping the previous maximum.
        if (dimensao != null) {
            tamanhoMaximo = dimensao;
        }
    }

    public void mostraInfo(String titulo) {
        border.setTitle(titulo);
    }

    @Override
    public Map<String, ProtocoloCampoImportacao> getMapCampoDeImportacao() {
        // Returns null when there is no owner, unlike getCampoDeImportacao, which returns "".
        if (dono != null) return dono.getMapCamposImportacao();
        return null;
    }
}
