/*
 * A transparent overlay that draws balloon messages beside registered components and draws images
 * at given rectangles. Callers register a component with text, side and a wrap flag, or an image
 * with its bounds; each change triggers a repaint, and removing the last message hides the pane.
 * paintComponent walks both maps. For each visible component it finds the position by summing
 * offsets up the parent chain, then draws a rounded balloon whose small tail points down toward
 * that spot.
 */
package evtevex.laboratorio;

import evtevex.util.Funcoes;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class GlassPaneMensagem
  extends JComponent
{
  /**
   * One component's message: its text, its side (0 anchors on the component's right edge, 1 on its
   * left edge) and whether to wrap it to the component's width.
   */
  class MensagemPosicao
  {
    String mensagem = null;
    int posicao = 0;
    boolean quebrarLinha = false;
    
    public MensagemPosicao(String mensagem, int posicao, boolean quebrarLinha)
    {
      this.mensagem = mensagem;
      this.posicao = posicao;
      this.quebrarLinha = quebrarLinha;
    }
  }
  
  /**
   * Both maps are keyed by object, so registering the same component or icon again replaces its
   * earlier entry.
   */
  HashMap<JComponent, MensagemPosicao> componentesMensagem = new HashMap<>();
  HashMap<ImageIcon, Rectangle> imagens = new HashMap<>();
  public static final int ALINHAR_ESQUERDA = 0;
  public static final int ALINHAR_DIREITA = 1;
  public static final Font FONTE = new Font("Arial", Font.BOLD, 11);
  private final int ALTURA = 12;
  private final int SOBRA = 10;
  private final int ARCO = 10;
  private final int ALTURA_PERNA = 5;
  private final int LARGURA_PERNA = 5;
  private final int ENCAIXE = 0;
  private final int ANGULO1 = 90;
  private final int ANGULO2 = 180;
  private final int ANGULO3 = -180;
  /**
   * Fill and border share a hue; the fill is translucent (alpha 0.8) and the border opaque.
   */
  private final Color COR_PREENCHIMENTO = new Color(1.0F, 0.5F, 0.5F, 0.8F);
  private final Color COR_BORDA = new Color(1.0F, 0.5F, 0.5F, 1.0F);
  private final Color COR_TEXTO = new Color(0.3F, 0.3F, 0.3F);
  
  public void adicionarComponenteMensagem(JComponent componente, String mensagem)
  {
    adicionarComponenteMensagem(componente, mensagem, 0);
  }
  
  public void adicionarImagem(ImageIcon imagem, int x, int y, int width, int height)
  {
    if (imagem != null) {
      imagens.put(imagem, new Rectangle(x, y, width, height));
    }
    repaint();
  }
  
  public void adicionarComponenteMensagem(JComponent componente, String mensagem, int posicao)
  {
    adicionarComponenteMensagem(componente, mensagem, posicao, false);
  }
  
  public void adicionarComponenteMensagem(JComponent componente, String mensagem, int posicao, boolean quebrarLinha)
  {
    // Null messages, and messages Funcoes.textoVazio treats as empty, are ignored. A repaint still
    // happens if the pane is visible. Adding never makes the pane visible itself.
    if ((componente != null) && (mensagem != null) && (!Funcoes.textoVazio(mensagem))) {
      componentesMensagem.put(componente, new MensagemPosicao(mensagem, posicao, quebrarLinha));
    }
    if (isVisible()) {
      repaint();
    }
  }
  
  public void removerImagem(ImageIcon imagem)
  {
    imagens.remove(imagem);
    repaint();
  }
  
  public void removerComponenteMensagem(JComponent componente)
  {
    if (componente != null)
    {
      componentesMensagem.remove(componente);
    }
    // The pane hides once no messages remain, even while images are still registered.
    if (componentesMensagem.isEmpty()) {
      setVisible(false);
    }
    if (isVisible()) {
      repaint();
    }
  }
  
  public void removerTodosComponenteMensagem()
  {
    // Only messages are cleared; registered images stay.
    componentesMensagem.clear();
    setVisible(false);
  }
  
  public void paintComponent(Graphics g)
  {
    // HashMap order decides which overlapping balloons are on top. Images are drawn after all
    // balloons, so they cover them.
    Set<JComponent> comps = componentesMensagem.keySet();
    Iterator<JComponent> it = comps.iterator();
    while (it.hasNext())
    {
      JComponent aux = it.next();
      // Components that are hidden keep their entry but get no balloon.
      if (aux.isVisible()) {
        desenhaMensagem(aux, componentesMensagem.get(aux), (Graphics2D)g);
      }
    }
    Set<ImageIcon> listaImagens = imagens.keySet();
    Iterator<ImageIcon> itImagens = listaImagens.iterator();
    while (itImagens.hasNext())
    {
      ImageIcon imagem = itImagens.next();
      Rectangle posicao = imagens.get(imagem);
      ((Graphics2D)g).drawImage(imagem.getImage(), posicao.x, posicao.y, posicao.width, posicao.height, null);
    }
  }
  
  private void desenhaMensagem(JComponent componente, MensagemPosicao mensagem, Graphics2D g)
  {
    int posX = 0;
    int posY = 0;

    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    RenderingHints renderizadores = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

    g.setFont(FONTE);
    g.setComposite(AlphaComposite.SrcAtop);
    // Wrapping overwrites the stored text. quebraLinhasMensagem turns existing line breaks back
    // into spaces, so every paint re-wraps from scratch against the component's current width.
    if (mensagem.quebrarLinha) {
      mensagem.mensagem = quebraLinhasMensagem(componente, mensagem.mensagem);
    }
    String[] linhas = mensagem.mensagem.split("\n");
    // A local height of 12 px per line, for example 36 for three lines, hides the field of the
    // same name.
    int ALTURA = 12 * linhas.length;
    
    JComponent aux = componente;
    // Offsets are added up to the first ancestor that is not a JComponent, giving a position
    // relative to that ancestor. The balloon lines up only when the pane shares that origin.
    while (aux.getParent() != null)
    {
      posX += aux.getX();
      posY += aux.getY();
      if (!(aux.getParent() instanceof JComponent)) {
        break;
      }
      aux = (JComponent)aux.getParent();
    }
    if (mensagem.posicao == 0) {
      posX += componente.getWidth();
    }
    // Lifts the box above the anchor by 12*(lines+1)+18-3 px: 39 for one line, 63 for three. The
    // box is 12 px per line tall, with a 5 px tail below it.
    posY = (int)(posY - (12 * (linhas.length + 1) + 12 * 1.5D - 3.0D));
    

    int width = 0;
    for (int i = 0; i < linhas.length; i++)
    {
      // Balloon width is the widest line plus 10 px padding.
      int tamLinha = g.getFontMetrics().stringWidth(linhas[i]) + 10;
      if (tamLinha > width) {
        width = tamLinha;
      }
    }
    int[] x = null;
    int[] y = null;
    if (mensagem.posicao == 0)
    {
      // Six points: anchor, tail tip 5 px left and 5 below, tail base 10 px left, then the box
      // corners. Half-ellipse arcs 10 px wide replace the vertical sides, which is why only the
      // bottom and top edges are drawn as lines.
      x = new int[] { posX, posX - 5, posX - 10, posX - width, posX - width, posX };
      y = new int[] { posY + ALTURA, posY + ALTURA + 5, posY + ALTURA, posY + ALTURA, posY, posY };
      g.setColor(COR_PREENCHIMENTO);
      g.fillPolygon(x, y, 6);
      g.fillArc(posX - width - 5 + 0, posY, 10, ALTURA, 90, 180);
      g.fillArc(posX - 5 - 0, posY, 10, ALTURA, 90, -180);
      g.setColor(COR_BORDA);
      g.drawLine(x[0], y[0], x[1], y[1]);
      g.drawLine(x[1], y[1], x[2], y[2]);
      g.drawLine(x[2], y[2], x[3], y[3]);
      g.drawLine(x[4], y[4], x[5], y[5]);
      g.drawArc(posX - width - 5 + 0, posY, 10, ALTURA, 90, 180);
      g.drawArc(posX - 5 - 0, posY, 10, ALTURA, 90, -180);
      g.setColor(COR_TEXTO);
      for (int i = 0; i < linhas.length; i++)
      {
        String s = linhas[i];
        // Each line's baseline sits 12*i+11 px below the box top.
        int i1 = posY + ALTURA / linhas.length * i;
        g.drawString(s, posX - width + 5, i1 + 12 - 1);
      }
    }
    else if (mensagem.posicao == 1)
    {
      // Mirror of the left case: the tail goes right of the anchor and the box extends rightward.
      // Any other posicao draws nothing.
      x = new int[] { posX, posX + 5, posX + 10, posX + width, posX + width, posX };
      y = new int[] { posY + ALTURA, posY + ALTURA + 5, posY + ALTURA, posY + ALTURA, posY, posY };
      g.setColor(COR_PREENCHIMENTO);
      g.fillPolygon(x, y, 6);
      g.fillArc(posX - 5 - 0, posY, 10, ALTURA, 90, 180);
      g.fillArc(posX + width - 5 + 0, posY, 10, ALTURA, 90, -180);
      g.setColor(COR_BORDA);
      g.drawLine(x[0], y[0], x[1], y[1]);
      g.drawLine(x[1], y[1], x[2], y[2]);
      g.drawLine(x[2], y[2], x[3], y[3]);
      g.drawLine(x[4], y[4], x[5], y[5]);
      g.drawArc(posX - 5 - 0, posY, 10, ALTURA, 90, 180);
      g.drawArc(posX + width - 5 + 0, posY, 10, ALTURA, 90, -180);
      g.setColor(COR_TEXTO);
      for (int i = 0; i < linhas.length; i++)
      {
        String s = linhas[i];
        int i1 = posY + ALTURA / linhas.length * i;
        g.drawString(s, posX + 5, i1 + 12 - 1);
      }
    }
  }
  
  /**
   * Greedy word wrap. Splitting keeps the spaces as tokens; tokens are added while the line stays
   * narrower than the component, otherwise the trimmed line is closed and the token starts the
   * next one. A token wider than the limit still gets a line to itself, and if the first token is
   * already too wide, an empty line comes first. Returns null when either argument is null.
   */
  private String quebraLinhasMensagem(JComponent componente, String mensagem)
  {
    if ((mensagem != null) && (componente != null))
    {
      FontMetrics met = getFontMetrics(FONTE);
      int width = met.stringWidth(mensagem);
      int widthMax = componente.getWidth();
      // Tabs, line breaks and form feeds become spaces, so spaces are the only separators and
      // earlier breaks disappear.
      mensagem = mensagem.replaceAll("\t", " ");
      mensagem = mensagem.replaceAll("\n", " ");
      mensagem = mensagem.replaceAll("\r", " ");
      mensagem = mensagem.replaceAll("\f", " ");
      StringTokenizer tokenizer = new StringTokenizer(mensagem, " ", true);
      ArrayList<String> tokens = new ArrayList<>();
      while (tokenizer.hasMoreTokens()) {
        tokens.add(tokenizer.nextToken());
      }
      StringBuilder bufFinal = new StringBuilder();
      StringBuilder bufAux = new StringBuilder();
      for (int i = 0; i < tokens.size(); i++)
      {
        String token = tokens.get(i);
        int widthAux = met.stringWidth(bufAux.toString() + token);
        if (widthAux < widthMax)
        {
          bufAux.append(token);
          // Reaching the last token flushes the line still pending.
          if (i == tokens.size() - 1) {
            bufFinal.append(bufAux.toString());
          }
        }
        else
        {
          bufFinal.append(bufAux.toString().trim()).append("\n");
          if (i == tokens.size() - 1) {
            bufFinal.append(token);
          } else {
            bufAux.setLength(0);
            bufAux.append(token);
          }
        }
      }
      return bufFinal.toString();
    }
    return null;
  }
}
