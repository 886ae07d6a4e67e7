/*
 * Shows an undecorated startup window sized to a single background image, with a status message on
 * the left and the version on the right. Both labels are drawn over the image on the same bottom
 * line. setEstagio changes the message and pauses briefly. The inner threads swap frames into an
 * Imagem component: one plays a sequence once, and the other blinks between two frames until told
 * to stop. pararEstagio and terminouEstagio share only the parado flag.
 */
package evtevex.laboratorio;

import evtevex.comum.ConstantesGerais;
import evtevex.util.ImagemUtils;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

class Splash extends JFrame {
  Imagem imagemUnica = new Imagem();
  JLabel labelMensagens = new JLabel("Iniciando...");
  JLabel labelVersao = new JLabel("Versão " + ConstantesGerais.NRVERSAO);
  private boolean parado = false;

  private final int TAMANHO_LABEL = 14;
  private final int TAMANHO_BORDA = 20;

  public Splash() {
    // Must run before reading the icon size, since the window takes its width and height from the
    // loaded image.
    carregarImagens();
    int w = imagemUnica.getImageIcon().getIconWidth();
    int h = imagemUnica.getImageIcon().getIconHeight();
    this.setSize(new Dimension(w, h));
    setForeground(Color.BLUE);
    this.getContentPane().setLayout(null);
    this.getContentPane().add(imagemUnica);
    this.getContentPane().add(labelMensagens);
    this.getContentPane().add(labelVersao);
    imagemUnica.setLocation(0, 0);
    imagemUnica.setSize(new Dimension(w, h));
    // Both labels sit 20 pixels from the left, right and bottom edges; for a 300-pixel-high image,
    // y is 300 - 14 - 20 = 266.
    labelMensagens.setLocation(TAMANHO_BORDA, this.getHeight() - TAMANHO_LABEL - TAMANHO_BORDA);
    labelMensagens.setSize(new Dimension(this.getWidth() - TAMANHO_BORDA * 2, TAMANHO_LABEL));
    labelMensagens.setOpaque(false);
    labelMensagens.setHorizontalAlignment(JLabel.LEFT);
    labelMensagens.setForeground(Color.WHITE);
    labelVersao.setLocation(TAMANHO_BORDA, this.getHeight() - TAMANHO_LABEL - TAMANHO_BORDA);
    labelVersao.setSize(new Dimension(this.getWidth() - TAMANHO_BORDA * 2, TAMANHO_LABEL));
    labelVersao.setOpaque(false);
    labelVersao.setHorizontalAlignment(JLabel.RIGHT);
    labelVersao.setForeground(Color.WHITE);
    // A lower z-order index is painted on top, so the image at index 2 stays behind both labels.
    this.getContentPane().setComponentZOrder(imagemUnica, 2);
    this.getContentPane().setComponentZOrder(labelMensagens, 1);
    this.getContentPane().setComponentZOrder(labelVersao, 0);
    // Decoration can only be removed before the frame becomes displayable, so this stays in the
    // constructor before any setVisible.
    this.setUndecorated(true);
    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

  }

  public void setEstagio(int estagio, String mensagem) {
    labelMensagens.setText(mensagem);
    labelMensagens.repaint();
    try {
      // Pauses the calling thread for 100 ms; an interruption just ends the pause early.
      Thread.sleep(100);
    } catch (Exception ex) {
    }
  }

  public boolean terminouEstagio() {
    return parado;
  }

  public void pararEstagio() {
    parado = true;
  }

  private void carregarImagens() {
    imagemUnica.setImagem(ImagemUtils.carregaImagemEvtevex("splash/splash2020.png"));
  }

  class Animacao extends Thread {
    Imagem imagem;
    ImageIcon[] imgs;
    int indiceEspera;

    public Animacao(Imagem imagem, ImageIcon[] imgs, int indiceEspera) {
      super("Animacao - thread");
      this.imagem = imagem;
      this.imgs = imgs;
      this.indiceEspera = indiceEspera;
    }

    @Override
    public void run() {
      try {
        for (int i = 0; (i < imgs.length) && (!isInterrupted()); i++) {
          imagem.setImagem(imgs[i]);
          // indiceEspera counts frames from 1: with 3, the third frame stays 700 + 60 = 760 ms
          // instead of 60.
          if (i + 1 == indiceEspera) {
            sleep(700);
          }
          sleep(60);
        }
      } catch (Exception ex) {
        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Laboratorio");
      }
    }
  }

  class Carregando extends Thread {
    Imagem imagem;
    ImageIcon[] imgs;
    int on;
    int off;
    boolean terminou = false;
    volatile boolean parar = false;

    public Carregando(Imagem imagem, ImageIcon[] imgs, int on, int off) {
      super("Carregando imagens - Thread");
      this.imagem = imagem;
      this.imgs = imgs;
      this.on = on;
      this.off = off;
    }

    /**
     * Redirects the blink to another component and frame pair and clears parar; it only has an
     * effect while run is still looping.
     */
    public void alterar(Imagem imagem, int on, int off) {
      this.imagem = imagem;
      this.on = on;
      this.off = off;
      this.parar = false;
    }

    @Override
    public void run() {
      try {
        int i = 0;
        while ((on < imgs.length) && !parar) {
          // Even passes show frame on for 400 ms and odd passes show frame off for 200 ms;
          // terminou becomes true after the first off frame.
          if ((i % 2) == 0) {
            imagem.setImagem(imgs[on]);
            sleep(400);
          } else {
            imagem.setImagem(imgs[off]);
            sleep(200);
            terminou = true;
          }
          i++;
        }
      } catch (Exception ex) {
        ErrorLogger.mostraMensagem(Splash.this, ex.getMessage(), ex.getStackTrace(), "Laboratorio");
      }
    }

    public void parar() {
      parar = true;
    }

    public boolean terminou() {
      return terminou;
    }
  }

  // Imagem que implementa um desenho diferente
  class Imagem extends JComponent {
    ImageIcon imagem;

    public void setImagem(ImageIcon imagem) {
      this.imagem = imagem;
      this.repaint();
    }

    public ImageIcon getImageIcon() {
      return imagem;
    }

    @Override
    public void paint(Graphics g) {
      if (imagem != null) {
        imagem.paintIcon(this, g, 0, 0);
      }
    }
  }

}
