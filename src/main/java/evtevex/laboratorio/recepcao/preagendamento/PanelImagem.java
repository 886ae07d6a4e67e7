/*
 * Fixed-size tile that paints one image inset within its border, with a "Selecionar" checkbox at
 * the bottom right and a zoom icon at the bottom left. Clicking on the image area toggles the
 * checkbox. Clicking the zoom icon opens a DialogoZoom showing the same image. The owner reads the
 * outcome through isSelecionado and getImagem.
 */
package evtevex.laboratorio.recepcao.preagendamento;

import evtevex.util.ImagemUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

class PanelImagem extends JPanel {
  public static final int ALTURA_IMAGEM = 230;
  public static final int LARGURA_IMAGEM = 215;
  private ImageIcon imagem = null;
  private JCheckBox checkSelecionar = new JCheckBox("Selecionar");
  private JLabel labelZoom = new JLabel(ImagemUtils.carregaImagemEvtevex("zoom.gif"));

  public PanelImagem(ImageIcon imagem) {
    this.imagem = imagem;
    setSize(new Dimension(LARGURA_IMAGEM, ALTURA_IMAGEM));
    setPreferredSize(new Dimension(LARGURA_IMAGEM, ALTURA_IMAGEM));
    // With no layout manager, children are placed by absolute bounds computed from the size set
    // just above, so setSize must stay before the setBounds calls. At 215x230 the checkbox lands
    // at (123, 212) and the zoom icon at (2, 211).
    setLayout(null);

    checkSelecionar.setBounds(getWidth() - 92, getHeight() - 18, 90, 14);
    checkSelecionar.setHorizontalTextPosition(SwingConstants.LEFT);
    add(checkSelecionar);

    labelZoom.setBounds(2, getHeight() - 19, 18, 18);
    labelZoom.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    add(labelZoom);

    setBorder(new EtchedBorder(EtchedBorder.LOWERED));

    // Quando acionada dentro dos limites, seta o evento do checkbox
    addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        // This is the same rectangle paint draws into: x = (215 - 205) / 2 = 5, y = 2, 205 wide
        // and 210 high. Only clicks on the drawn image toggle the checkbox.
        int x = (getWidth() - (getWidth() - 10)) / 2;
        int y = 2;
        int width = getWidth() - 10;
        int height = (getHeight() - 20);

        if (e.getX() >= x && e.getY() >= y && e.getX() <= x + width && e.getY() <= y + height) {
          checkSelecionar.setSelected(!checkSelecionar.isSelected());
        }
      }
    });

    labelZoom.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        if (imagem != null) {
          // The cast requires the tile to sit inside a JDialog.
          DialogoZoom z = new DialogoZoom((JDialog) getTopLevelAncestor());
          z.setImagem(imagem);

          z.setVisible(true);
        }
      }
    });
  }

  @Override
  public void paint(Graphics g) {
    // Drawing after super.paint places the image over the background and border. The image area
    // ends at y = 212, where the checkbox row begins.
    super.paint(g);

    Graphics2D g2;
    if (imagem != null) {
      g2 = (Graphics2D) g;

      g2.drawImage(imagem.getImage(), (getWidth() - (getWidth() - 10)) / 2, 2, getWidth() - 10, getHeight() - 20, null);
    }
  }

  public boolean isSelecionado() {
    return this.checkSelecionar.isSelected();
  }

  public ImageIcon getImagem() {
    return imagem;
  }
}
