/*
 * Mouse listener that makes a panel behave like a link. Hovering turns its foreground blue and
 * shows a hand cursor, and leaving restores black and the default cursor. Pressing opens a new
 * DialogoObsColeta that shows the stored observation, which is empty until setObsColeta is called.
 */
package evtevex.laboratorio.recepcao.util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

public class MostrarObsDescricao extends MouseAdapter{

  private JPanel janelaPai = null;
  private String obsColeta = "";

  public MostrarObsDescricao(JPanel janelaPai) {
    this.janelaPai = janelaPai;
  }

  public void mousePressed(MouseEvent e){
    DialogoObsColeta dialogoObsColeta = new DialogoObsColeta();
    dialogoObsColeta.setTitle("Observação da coleta");
    dialogoObsColeta.setObsColeta(getObsColeta());
    dialogoObsColeta.setVisible(true);
  }

  public void setObsColeta(String obsColeta) {
    this.obsColeta = obsColeta;
  }

  public String getObsColeta() {
    return obsColeta;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    janelaPai.setForeground(Color.BLUE);
    janelaPai.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));    
  }

  @Override
  public void mouseExited(MouseEvent e) {
    janelaPai.setForeground(Color.BLACK);
    janelaPai.setCursor(Cursor.getDefaultCursor());    
  }
}
