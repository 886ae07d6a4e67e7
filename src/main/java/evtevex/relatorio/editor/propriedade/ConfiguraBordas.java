package evtevex.relatorio.editor.propriedade;

import evtevex.relatorio.gerador.Bordas;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * Painel usado para editar as bordas. Possui um desenho com retângulos para
 * marcar as bordas desejadas, o usuário clica nos retângulos para
 * alterar o estado.
 *
 */
class ConfiguraBordas extends JComponent implements MouseListener {

  /**
   * Never null: the constructor sets it and setBordas ignores null, so the null checks below
   * always pass.
   */
  private Bordas bordas;

  public ConfiguraBordas() {
    bordas = new Bordas();
    addMouseListener(this);
  }

  //Método de desenho
  public void paint(Graphics g) {
    super.paint(g);

    //Cor da borda
    g.setColor(Color.black);

    //Retângulos onde irão ficar as checagens de bordas (superior, inferior, direita, esquerda)
    ScreenUtil.desenharRetangulos(g, new Rectangle[]{
      getCaixa(1), getCaixa(5),
      getCaixa(3), getCaixa(7)
    }
    );

    //Cor do fundo
    g.setColor(Color.white);

    //Área onde irá ser colocado o exemplo
    Rectangle area = getArea();
    ScreenUtil.pintarRetangulos(g, new Rectangle[]{area});

    //Marca os lados desejados
    if (bordas != null) {
      //cor do traço
      g.setColor(Color.black);

      //coloca uma borda a esquerda
      if (bordas.esquerda()) {
        // Each side both ticks its box and draws its line on the inner sample area.
        pintarChecado(g, getCaixa(7));
        g.drawLine(area.x, area.y, area.x, area.y + area.height);
      }

      //coloca uma borda a direita
      if (bordas.direita()) {
        pintarChecado(g, getCaixa(3));
        g.drawLine(area.x + area.width, area.y, area.x + area.width, area.y + area.height);
      }

      //coloca uma borda superior
      if (bordas.superior()) {
        pintarChecado(g, getCaixa(1));
        g.drawLine(area.x, area.y, area.x + area.width, area.y);
      }

      //coloca uma borda inferior
      if (bordas.inferior()) {
        pintarChecado(g, getCaixa(5));
        g.drawLine(area.x, area.y + area.height, area.x + area.width, area.y + area.height);
      }
    }
  } //Método paint

  /**
   * Returns the live object, so later clicks keep changing what the caller holds.
   */
  public Bordas getBordas() {
    return bordas;
  }

  //Configura as bordas
  public void setBordas(Bordas bordas) {
    if (bordas != null) {
      // Copies the flags, so toggling here leaves the caller's object unchanged until it reads
      // getBordas.
      this.bordas = new Bordas(
        bordas.esquerda(), bordas.direita(),
        bordas.superior(), bordas.inferior());
    }
  } //Método setBordas

  //Captura o click do mouse
  public void mousePressed(MouseEvent e) {
    if (bordas != null) {
      Point p = e.getPoint();
      //esquerda, direita, superior, inferior
      Rectangle r[] = new Rectangle[]{
        getCaixa(7), getCaixa(3),
        getCaixa(1), getCaixa(5)
      };

      //campos pressionados
      if (r[0].contains(p)) {
        // Array order is esquerda, direita, superior, inferior, the same as the constructor above;
        // only the clicked side is flipped.
        bordas.setBordas(new boolean[]{
          !bordas.esquerda(), bordas.direita(),
          bordas.superior(), bordas.inferior()
        });
      } else if (r[1].contains(p)) {
        bordas.setBordas(new boolean[]{
          bordas.esquerda(), !bordas.direita(),
          bordas.superior(), bordas.inferior()
        });
      } else if (r[2].contains(p)) {
        bordas.setBordas(new boolean[]{
          bordas.esquerda(), bordas.direita(),
          !bordas.superior(), bordas.inferior()
        });
      } else if (r[3].contains(p)) {
        bordas.setBordas(new boolean[]{
          bordas.esquerda(), bordas.direita(),
          bordas.superior(), !bordas.inferior()
        });
      }

      // Repaints even when the press hit no box.
      repaint();

    }
  } //Método mousePressed

  //Ignora
  public void mouseClicked(MouseEvent e) {
  }

  //Ignora
  public void mouseReleased(MouseEvent e) {
  }

  //ignora
  public void mouseEntered(MouseEvent e) {
  }

  //Ignora
  public void mouseExited(MouseEvent e) {
  }

  //Desenha o checado do ok
  private void pintarChecado(Graphics g, Rectangle r) {
    // The tick stays 2 px inside the box: a 2 px vertical bar plus two stacked diagonals.
    g.fillRect(r.x + 2, r.y + 2, 2, r.height - 4);
    g.drawLine(r.x + 2, r.y + r.height - 2, r.x + r.width - 2, r.y + 3);
    g.drawLine(r.x + 3, r.y + r.height - 2, r.x + r.width - 2, r.y + 4);
  } //Método pintarChecado

  //Pega o retângulo onde o usuário pode marcar o check
  private Rectangle getCaixa(int borda) {
    // Boxes are 10x10, 5 px from their edge and centred on it; e.g. width 300 gives the top box x
    // 145 to 155, y 5 to 15. Only 1, 3, 5 and 7 are valid; any other value yields an empty
    // rectangle that contains no point.
    Dimension d = getSize();
    switch (borda) {
      case 1: //superior
        return new Rectangle(d.width / 2 - 5, 5, 10, 10);
      case 5: //inferior
        return new Rectangle(d.width / 2 - 5, d.height - 15, 10, 10);
      case 7: //esquerda
        return new Rectangle(5, d.height / 2 - 5, 10, 10);
      case 3: //direita
        return new Rectangle(d.width - 15, d.height / 2 - 5, 10, 10);
      default:
        return new Rectangle();
    }
  } //Método getCaixa

  //Retorna a área do exemplo
  private Rectangle getArea() {
    Dimension d = getSize();
    // Inset 20 px per side, clear of the boxes that end at 15; e.g. 300x180 gives (20, 20, 260,
    // 140). Below 40 px the width or height goes negative.
    return new Rectangle(20, 20, d.width - 40, d.height - 40);
  } //Método getArea

} //class ConfiguraBordas
