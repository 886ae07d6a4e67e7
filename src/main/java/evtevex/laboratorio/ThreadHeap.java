/*
 * Low-priority thread that every 10 seconds shows the JVM's used heap in kilobytes on a progress
 * bar. A double click on the bar requests garbage collection, tinting the bar red during the call.
 * parar ends the loop after the current pause.
 */
package evtevex.laboratorio;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JProgressBar;

// thread para monitorar a memória
class ThreadHeap extends Thread {
  JProgressBar barra = null;
  boolean executar = true;

  public ThreadHeap(JProgressBar barra) {
    super("Evtevex - ThreadHeap");
    setPriority(Thread.MIN_PRIORITY);
    this.barra = barra;
    if (barra != null) {

      barra.addMouseListener(new MouseAdapter() {

        @Override
        public void mouseClicked(MouseEvent e) {
          if (e.getClickCount() == 2) {
            Color c = barra.getForeground();
            barra.setForeground(Color.RED);
            System.gc();
            barra.setForeground(c);
          }
        }
      });
    }
  }

  @Override
  public void run() {
    if (barra != null) {
      while (executar) {
        long free = Runtime.getRuntime().freeMemory();
        long max = Runtime.getRuntime().maxMemory();
        long total = Runtime.getRuntime().totalMemory();
        try {
          // Used heap is total minus free: 200 MB total with 50 MB free gives 157286400 / 1024 =
          // 153600 KB.
          barra.setValue((int) ((total - free) / 1024));
          barra.setMaximum((int) (max / 1024));
          barra.setString(String.valueOf((int) ((total - free) / 1024)));
          barra.setToolTipText((int) ((total - free) / 1024) + " de " + (int) (max / 1024));
          sleep(10000);
        } catch (Exception ex) {
          // On any failure the bar resets to 0 of 100, and the thread still waits 10 seconds
          // before retrying.
          barra.setValue(0);
          barra.setMaximum(100);
          try {
            sleep(10000);
          } catch (InterruptedException ex1) {
          }
        }
      }
    }
  }

  public void parar() {
    executar = false;
  }

}
