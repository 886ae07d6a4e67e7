/*
 * Swing timer that writes the elapsed seconds into a label, ticking every 1000 ms. The counter is
 * static, so every Tempo instance shares it, and start resets it to 0.
 */
package evtevex.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

public class Tempo extends Timer {
  private static int tempo = 0;
  
  public Tempo(final JLabel label)
  {
    super(1000, new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        label.setText(StringUtil.formataSegundos(++Tempo.tempo));
      }
    });
  }
  
  public void start(){
    tempo = 0;
    super.start();
  }
  
}
