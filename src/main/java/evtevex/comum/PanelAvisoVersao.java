/*
 * Shows a small clickable notice about the current version's news: paint draws a lamp icon beside
 * two right-aligned text lines, and a click opens the ChangeLog dialog. Before the dialog opens, a
 * background thread reports the click by an HTTP POST carrying the client code, station code and
 * version in the query string, ignoring the reply and any failure.
 */
package evtevex.comum;

import evtevex.laboratorio.ChangeLog;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ImagemUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class PanelAvisoVersao extends JPanel {

  private final ImageIcon iconeLampada = ImagemUtils.carregaImagemEvtevex("lampada.png");

  public PanelAvisoVersao() {

    setLayout(null);

    setPreferredSize(new Dimension(120, 76));

    // The whole panel acts as the clickable area.
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {

        ChangeLog changelog = new ChangeLog(Laboratorio.getInstancia(), true, true);

        if (changelog != null) {

          // The report runs on its own thread and is started before the dialog is shown, so a
          // blocking dialog does not hold it back.
          enviarAvisoClique();

          changelog.setVisible(true);

        }

      }

    });

  }

  public void paint(Graphics g) {

    super.paint(g);

    Graphics2D g2 = (Graphics2D) g;

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

    g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

    g2.setStroke(new BasicStroke(1));

    g2.setColor(Color.GRAY);

    // Only the rectangle's y of 6 is used: it is the icon's top, and the first text line's
    // baseline is 50 below it, at 56.
    Rectangle r = new Rectangle(getWidth() - 46, 6, 66, 66);

    g2.setFont(new Font("Arial", Font.BOLD, 13));

    // Textos das mensagens
    String textoNovidades = "Novidades da";
    String textoVersao = "versão " + ConstantesGerais.NRVERSAO;

    // Medir os textos
    Dimension tamanhoTextoNovidades = medirTexto(textoNovidades, g2);
    Dimension tamanhoTextoVersao = medirTexto(textoVersao, g2);

    // Posição vertical para as duas linhas
    int posYNovidades = r.y + 50;
    // The second line sits one font height below the first.
    int posYVersao = posYNovidades + tamanhoTextoNovidades.height;

    // Alinhar o texto à direita
    int posXNovidades = getWidth() - tamanhoTextoNovidades.width - 2;
    // Both lines end 2 pixels from the right edge, whatever the version text's length.
    int posXVersao = getWidth() - tamanhoTextoVersao.width - 2;

    // Desenhar as mensagens e o ícone
    g2.drawString(textoNovidades, posXNovidades, posYNovidades);
    g2.drawString(textoVersao, posXVersao, posYVersao);
    // The icon is drawn 30 pixels to the left of where the first line starts.
    g2.drawImage(iconeLampada.getImage(), posXNovidades - 30, r.y, null);

  }

  /**
   * Measures with the font currently set on g2d, so paint sets its bold 13-point font before
   * measuring.
   */
  public Dimension medirTexto(String texto, Graphics2D g2d) {

    FontMetrics fm = g2d.getFontMetrics();

    int largura = fm.stringWidth(texto); // Largura total do texto

    int altura = fm.getHeight(); // Altura total do texto (inclui topo e base)

    return new Dimension(largura, altura);

  }

  /**
   * Only the version is URL-encoded, as ISO-8859-1; the client and station codes are appended as
   * they are. No body is written, getResponseCode makes the request go out, and every exception is
   * discarded.
   */
  private static void enviarAvisoClique() {

    new Thread() {

      public void run() {

        try {

          URL url = new URL("https://suporte.example/telas-api/gravar-novidades?cc=" + ParametrosGerais.getCodigoCliente() + "&ce=" + Variaveis.codigoEstacao + "&vs=" + URLEncoder.encode(ConstantesGerais.NRVERSAO, "iso-8859-1"));

          HttpURLConnection conn = (HttpURLConnection) url.openConnection();

          conn.setRequestMethod("POST");

          conn.setDoOutput(true);

          conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

          @SuppressWarnings("unused")
          int responseCode = conn.getResponseCode();

          conn.disconnect();

        } catch (Exception e) {

        }

      }

    }.start();

  }

}
