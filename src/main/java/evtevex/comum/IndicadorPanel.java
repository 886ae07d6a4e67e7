/*
 * Draws a rounded, gradient-filled tile with a large value over a smaller caption, plus a refresh
 * icon and an optional arrow icon at the top right. paintComponent records where each icon was
 * drawn in refreshBounds and setaBounds. The mouse listeners hit-test against those rectangles, so
 * the icons become clickable only after the first paint. A refresh click runs atualizar on a
 * separate thread, which shows an indeterminate progress bar, waits two seconds, notifies the
 * registered listeners and stamps the update time shown in the tooltip. An arrow click notifies
 * listeners through clique.
 */
package evtevex.comum;

import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Painel indicador de números, exibindo-o de forma colorido
 */
public class IndicadorPanel extends JPanel {

    /**
     * These field defaults are overwritten by the constructor, which assigns valor, descricao,
     * cor1, cor2 and visualizarDadosDeOrigem.
     */
    private String valor = "0"; //Valor do titulo
    private String descricao = "Título"; //Descrição
    private Color cor1 = Color.ORANGE;
    private Color cor2 = ScreenUtil.escurecerCor(Color.ORANGE, 30);
    private boolean visualizarDadosDeOrigem = true;
    /**
     * A null image makes the matching drawing helper return an empty rectangle, which keeps that
     * icon unclickable.
     */
    private BufferedImage refreshImagem = ImagemUtils.carregarImagemComTransparencia("refresh-transparente.png");
    private BufferedImage setaImagem = ImagemUtils.carregarImagemComTransparencia("seta-transparente.png");
    private JProgressBar progressBar = new JProgressBar();
    /**
     * Shown in the tooltip; stays "--" until the first refresh completes.
     */
    private String dataHoraAtualizacao = "--";
    /**
     * Hit-test rectangles filled in while painting; a width of 0 means the icon has not been
     * drawn, and the mouse handlers then ignore it.
     */
    private Rectangle refreshBounds = new Rectangle();
    private Rectangle setaBounds = new Rectangle();
    private List<IndicadorPanelListener> listeners = new ArrayList<>();

    public IndicadorPanel(final Color cor1, final Color cor2, final String valor, final String descricao, boolean visualizarDadosDeOrigem) {
        super();
        setOpaque(true);
        this.cor1 = cor1;
        this.cor2 = cor2;
        this.valor = valor;
        this.descricao = descricao;
        this.visualizarDadosDeOrigem = visualizarDadosDeOrigem;
        // A null layout makes the progress bar keep the absolute bounds set below.
        setLayout(null);
        //barra de progresso
        progressBar.setIndeterminate(true);
        progressBar.setVisible(false);
        // At construction the panel has no size yet, so getHeight() is 0 and the bar lands at (10,
        // 10) with a size of 60 by 6 pixels.
        progressBar.setBounds(10, this.getHeight() + 10, 60, 6);
        this.add(progressBar);
        //-------------------
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The two checks are independent, so a point inside both rectangles would fire
                // both actions.
                if (refreshBounds.getWidth() > 0 && refreshBounds.contains(e.getPoint())) {
                    atualizar();
                }
                if (setaBounds.getWidth() > 0 && setaBounds.contains(e.getPoint())) {
                    acaoClique();
                }
            }
        });

        this.addMouseMotionListener(new MouseAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                // A hand cursor appears over either icon.
                if ((refreshBounds.getWidth() > 0 && refreshBounds.contains(e.getPoint()))
                        || (setaBounds.getWidth() > 0 && setaBounds.contains(e.getPoint()))) {
                    setToolTipText("Atualizado em " + dataHoraAtualizacao);
                    e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    setToolTipText(null);
                    e.getComponent().setCursor(Cursor.getDefaultCursor());
                }
                // This second check replaces the tooltip set above, so in the end the "Atualizado
                // em" tooltip appears only over the refresh icon; over the arrow, only the cursor
                // changes.
                if (refreshBounds.getWidth() > 0 && refreshBounds.contains(e.getPoint())) {
                    setToolTipText("Atualizado em " + dataHoraAtualizacao);
                } else {
                    setToolTipText(null);
                }
            }
        });
    }

    /**
     * Duplicates are allowed: a listener added twice receives each callback twice, and each remove
     * call takes out one occurrence.
     */
    public void addIndicadorPanelListener(IndicadorPanelListener listener) {
        listeners.add(listener);
    }

    public void removeIndicadorPanelListener(IndicadorPanelListener listener) {
        listeners.remove(listener);
    }

    public void setValor(String valor) {
        this.valor = valor;
        // Schedules a repaint so paintComponent redraws and re-measures the new text.
        this.invalidate();
        this.repaint();
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        this.invalidate();
        this.repaint();
    }

    private void acaoClique() {
        // Runs on the thread that delivered the mouse click.
        for (IndicadorPanelListener listener : listeners) {
            listener.clique(this);
        }
    }

    /**
     * Returns at once; the work runs on a new thread named ThreadIndicadorPanel, one per call, and
     * the listener atualizar callbacks run on that thread.
     */
    public void atualizar() {
        new Thread(() -> {
            try {
                progressBar.setVisible(true);
                // A fixed two-second pause before the listeners are called, so the progress bar
                // stays visible for at least that long.
                Thread.sleep(2000);
                invalidate();
                repaint();
                for (IndicadorPanelListener listener : listeners) {
                    listener.atualizar(IndicadorPanel.this);
                }
                // kk is the 1–24 hour field, so an update just after midnight shows hour 24 rather
                // than 00.
                dataHoraAtualizacao = Funcoes.formataData("dd/MM kk:mm:ss", new Date());
                progressBar.setVisible(false);
                invalidate();
                repaint();

            } catch (Exception ex) {
                // Any exception, including one thrown by a listener, skips the remaining
                // listeners, leaves the timestamp unchanged and the progress bar visible, and
                // marks the worker thread as interrupted.
                Thread.currentThread().interrupt();
            }
        }, "ThreadIndicadorPanel").start();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int margin = 5;
        int arc = 12;
        int width = getWidth();
        int height = getHeight();

        // Draws on a copy so the rendering hints and font changes do not leak into the caller's
        // Graphics; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();

        // Configurações de alta qualidade
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // Calcular área interna com margem
        int rectX = margin;
        int rectY = margin;
        // For a 200×100 panel, the tile is drawn at (5, 5) with a size of 190×90 and a corner arc
        // of 12.
        int rectWidth = width - 2 * margin;
        int rectHeight = height - 2 * margin;

        // Cores
        GradientPaint gradient = new GradientPaint(rectX, rectY, cor2, rectX + rectWidth, rectY + rectHeight, cor1);
        g2d.setPaint(gradient);
        g2d.fillRoundRect(rectX, rectY, rectWidth, rectHeight, arc, arc);

        // Texto
        g2d.setColor(Color.WHITE);
        Font fonteGrande = g2d.getFont().deriveFont(Font.BOLD, 28f);
        Font fontePequena = g2d.getFont().deriveFont(Font.PLAIN, 13f);

        FontMetrics fmGrande = g2d.getFontMetrics(fonteGrande);
        FontMetrics fmPequena = g2d.getFontMetrics(fontePequena);

        int text1Width = fmGrande.stringWidth(valor);
        int text2Width = fmPequena.stringWidth(descricao);
        int text1Height = fmGrande.getAscent();
        int text2Height = fmPequena.getAscent();

        // Each line is centred horizontally by subtracting half of its measured width from
        // centerX.
        int centerX = rectX + rectWidth / 2;
        // The two lines are stacked with a 4-pixel gap and the block is centred vertically using
        // ascents only; with ascents of 26 and 12 in a tile 90 high at y = 5, the total is 42,
        // startY = 5 + (90 − 42) / 2 = 29, so the value baseline is at 55 and the caption baseline
        // at 71.
        int totalTextHeight = text1Height + text2Height + 4;
        int startY = rectY + (rectHeight - totalTextHeight) / 2;
        // Desenha a primeira linha (valor)
        g2d.setFont(fonteGrande);
        g2d.drawString(valor, centerX - text1Width / 2, startY + text1Height);
        // Desenha a segunda linha (descrição abaixo)
        g2d.setFont(fontePequena);
        g2d.drawString(descricao, centerX - text2Width / 2, startY + text1Height + 4 + text2Height);
        //Desenha o botão atualizar
        refreshBounds.setBounds(desenharImagemRefresh(g2d, rectX + rectWidth - 20, rectY + 4));
        //LINK ORIGEM
        if (visualizarDadosDeOrigem) {
            // The arrow sits 22 pixels below the refresh icon.
            setaBounds.setBounds(desenharImagemAcaoClique(g2d, rectX + rectWidth - 20, rectY + 26));
        }
        g2d.dispose();
    }

    /**
     * Draws the image at its natural size and returns that rectangle for hit-testing, or an empty
     * rectangle when there is no image.
     */
    private Rectangle desenharImagemRefresh(Graphics2D g2d, int x, int y) {
        if (refreshImagem != null) {
            // Configurações de alta qualidade
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            // Antialiasing ativado
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.drawImage(refreshImagem, x, y, this);
            return new Rectangle(x, y, refreshImagem.getWidth(), refreshImagem.getHeight());
        }
        return new Rectangle(0, 0, 0, 0);
    }

    /**
     * Same contract as desenharImagemRefresh, applied to the arrow image.
     */
    private Rectangle desenharImagemAcaoClique(Graphics2D g2d, int x, int y) {
        if (setaImagem != null) {
            // Configurações de alta qualidade
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            // Antialiasing ativado
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.drawImage(setaImagem, x, y, this);
            return new Rectangle(x, y, setaImagem.getWidth(), setaImagem.getHeight());
        }
        return new Rectangle(0, 0, 0, 0);
    }
}
