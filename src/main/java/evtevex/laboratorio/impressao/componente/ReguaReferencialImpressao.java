/*
 * Prints a reference ruler for a ReguaReferencial owner, filling the whole area red when there is
 * none. Ruler type 1 draws a bar, either a colour gradient ("Degradê") or fixed colour bands
 * shaped by ReguaReferencial, and marks it with a cursor at the owner's media expression result.
 * Other types draw a horizontal line whose outer segments use the altered style and whose middle
 * segment uses the normal style, split by the owner's reference values. A black marker sits at the
 * value given to setValor. All geometry and styling come from the owner; only valor is kept here.
 */
package evtevex.laboratorio.impressao.componente;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.AtributosRegua;
import evtevex.laboratorio.configurador.AtributosReguaMedia;
import evtevex.laboratorio.configurador.AtributosReguaMediaCores;
import evtevex.laboratorio.configurador.Constantes;
import evtevex.laboratorio.configurador.ValoresReferencia;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.ReguaReferencial;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class ReguaReferencialImpressao extends JComponent implements ComponenteImpressao {

  private ReguaReferencial dono;
  /**
   * Set by setValor for line rulers; the fixed-band branch overwrites it with the media result.
   */
  private Float valor;
  private final static DecimalFormat decfor = new DecimalFormat("0.00");

  public Componente getDono() {
    return dono;
  }

  public void setDono(Componente dono) {
    if (dono instanceof ReguaReferencial)
      this.dono = (ReguaReferencial) dono;
  }

  /**
   * Accepts only plain dot decimals such as "-3.5". Anything else, including comma decimals, keeps
   * the previous value.
   */
  public void setValor(String str) {
    if (!Funcoes.textoVazio(str) &&
        str.matches("\\-?\\d+(\\.\\d+)?")) {
      valor = new Float(str);
    }
  }

  public Rectangle getDimensoes() {
    return dono == null ? new Rectangle() : dono.getDimensoes();
  }

  public void setDimensoes(Rectangle rec) {
    if (dono != null)
      dono.setDimensoes(rec);
    setBounds(rec);
  }

  public void setDimensoes(int esquerda, int topo, int largura, int altura) {
    setDimensoes(new Rectangle(esquerda, topo, largura, altura));
  }

  public String getNome() {
    return dono == null ? "" : dono.getNome();
  }

  /**
   * Always empty, whatever the owner.
   */
  public List getLigacoes() {
    return new ArrayList();
  }

  public Point getPosicao() {
    return dono == null ? new Point() : dono.getLocation();
  }

  public boolean imprimir() {
    return dono == null ? false : dono.getImprimir();
  }

  public void pintar(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {

    Graphics2D g2 = (Graphics2D) g;
    int width = getWidth();
    int height = getHeight();
    // Vertical middle, used for the horizontal lines.
    int y = height / 2;

    if (dono == null) {
      g2.setColor(Color.red);
      g2.fillRect(0, 0, getWidth(), getHeight());
    } else {

      ValoresReferencia valores = dono.getValoresDeReferencia();
      AtributosRegua atributosAlterado = dono.getAtributosAlterado();
      AtributosRegua atributosNormal = dono.getAtributosNormal();
      AtributosReguaMedia atributosReguaMedia = dono.getAtributosReguaMedia();

      g2.setColor(dono.getCorDeFundo());
      g2.fillRect(0, 0, getWidth(), getHeight());

      if (dono.getTipoRegua() == 1) {
        if(atributosReguaMedia.getTipoPreenchimento().equals("Degradê")){
           // Heights up to 10 are raised to 15 so the image height (height - 10) stays positive.
           // The image is drawn at y = 5, leaving a 5 px margin above and below the bar.
           height = height <= 10 ? 15 : height;
           BufferedImage imagemGradiente = new BufferedImage(width, height - 10, BufferedImage.TYPE_INT_RGB);
           Graphics2D g2Gradient = imagemGradiente.createGraphics();
           Color[] cores = new Color[atributosReguaMedia.getAtributosReguas().size()];
           float[] dist = new float[atributosReguaMedia.getAtributosReguas().size()];
           // Each colour stop sits at the end of an equal share; with 4 colours the fractions are
           // 0.25, 0.5, 0.75 and 1.0.
           float parteLargura = 1.0f/(atributosReguaMedia.getAtributosReguas().size());

           for(int i = 0; i < atributosReguaMedia.getAtributosReguas().size(); i++) {
             cores[i] = atributosReguaMedia.getAtributosReguas().get(i).getCor();
             dist[i] = (i+1)*parteLargura;
           }

           // With no colours the gradient image is left unpainted. A single colour fills it as a
           // solid colour.
           if (cores.length > 1) {
             g2Gradient.setPaint(new LinearGradientPaint(0, 0, width, height, dist, cores));
             g2Gradient.fillRect(0, 0, width, height - 10);
           } else if (cores.length == 1) {
             g2Gradient.setColor(cores[0]);
             g2Gradient.fillRect(0, 0, width, height - 10);
           }

           g2.drawImage(imagemGradiente, 0, 5, null);


          // Minimum and maximum are written in comma form and set as reference values [min, min,
          // max, max], so the whole bar counts as normal range. When the owner has no reference
          // values, a new instance is created for this.
          String minimo = atributosReguaMedia.getMinimo().toString().replace(".", ",");
          String maximo = atributosReguaMedia.getMaximo().toString().replace(".", ",");

          if(valores != null){
            valores.setValores(new String[]{minimo, minimo, maximo, maximo});
          }
          else{
            valores = ValoresReferencia.novaInstancia(1, "#####");
            valores.setValores(new String[]{minimo, minimo, maximo, maximo});
          }

          if (valores != null && !valores.zero() && !valores.invalido()) {
            // testar e desenhar os indicadores

            float[] vlrs = dono.converteValores(valores);
            // Span of the ruler: the last converted reference value minus the first, i.e. maximum
            // minus minimum.
            float dist2 = vlrs[3] - vlrs[0];
            minimo = minimo.replace(",",".");
            maximo = maximo.replace(",",".");

            if (!minimo.matches("\\-?\\d+(\\.\\d+)?") ||
                !maximo.matches("\\-?\\d+(\\.\\d+)?")) {
              Funcoes.mensagem(Laboratorio.getInstancia(), "Valores mínimo e/ou máximo invalidos. Verifique a configuração da régua média.", JOptionPane.INFORMATION_MESSAGE);
              return;
            }

            // An empty result or the text "null" counts as no result, and a result outside
            // minimum..maximum draws no cursor.
            Float resultado = !StringUtil.isEmpty(dono.getResultadoExpressaoMedia()) && !dono.getResultadoExpressaoMedia().equals("null") ? new Float(dono.getResultadoExpressaoMedia()) : null;

            if (resultado != null &&
                resultado >= new Float(minimo) &&
                resultado <= new Float(maximo)) {
              // como os indicadores podem se encontrar em qualquer ponto
              // os testes devem ser feitos separadamente
              int pos;
              // Example: width 200, range 0..10 and result 5 give 100, shifted one pixel left to
              // 99. The position is clamped to 0..width-3, and the cursor (5 px when configured as
              // 0 or less) is pulled back so it ends at the right edge.
              pos = (int) (width * (resultado - vlrs[0]) / dist2);
              pos = pos < 1 ? 0 : (pos > width - 3 ? width - 3 : pos - 1);
              g2.setColor(atributosReguaMedia.getCorMedia());
              int larguraCursor = atributosReguaMedia.getLarguraMedia() <= 0 ? 5 : atributosReguaMedia.getLarguraMedia();
              pos = larguraCursor + pos >= width ? width - larguraCursor : pos;
              g2.fillRect(pos, 0, larguraCursor, height);
            }
          } else {
            // With zero or invalid reference values only a line across the middle is drawn.
            g2.drawLine(0, y, width - 1, y);
          }
        }else{
           height = height <= 10 ? 15 : height;
           BufferedImage imagemGradiente = new BufferedImage(width, height - 10, BufferedImage.TYPE_INT_RGB);
           Graphics2D g2Gradient = imagemGradiente.createGraphics();
           Color[] cores = new Color[atributosReguaMedia.getAtributosReguas().size()];

           for(int i = 0; i < atributosReguaMedia.getAtributosReguas().size(); i++) {
             cores[i] = atributosReguaMedia.getAtributosReguas().get(i).getCor();
           }

           if (cores.length > 0) {
             // Bands are painted by ReguaReferencial.paintReguaFixa. With no colours the image
             // keeps its initial black pixels.
             g2Gradient.setPaint(ReguaReferencial.paintReguaFixa(g2Gradient, width, height-8, atributosReguaMedia));
             g2Gradient.fillRect(0, 0, width, height - 10);
           }

          g2.drawImage(imagemGradiente, 0, 5, null);

          Float resultado = !StringUtil.isEmpty(dono.getResultadoExpressaoMedia()) && !dono.getResultadoExpressaoMedia().equals("null") ? new Float(dono.getResultadoExpressaoMedia()) : null;

          if (resultado != null) {
            // como os indicadores podem se encontrar em qualquer ponto
            // os testes devem ser feitos separadamente
            int min, max, pos;

            // valor becomes the media result and is written back to the owner in Float form, so
            // "7" becomes "7.0".
            valor = resultado instanceof Number ? new Float(resultado.toString()) : 0;
            dono.setResultadoExpressaoMedia(valor.toString());
            String minimo = atributosReguaMedia.getMinimo().toString().replace(",",".");
            String maximo = atributosReguaMedia.getMaximo().toString().replace(",",".");
            float valormin = 0;
            float valormax = 0;

            // Holds two width fractions per colour band: band i spans dist2[2i] to dist2[2i+1].
            // The loop keeps the last band whose value range contains the result and takes that
            // band's bounds and fractions.
            float []dist2 = ReguaReferencial.getPosicoesReguaFixa(atributosReguaMedia);

            for(int i = 0; i < atributosReguaMedia.getAtributosReguas().size(); i++) {
              AtributosReguaMediaCores atrib = atributosReguaMedia.getAtributosReguas().get(i);
              if(valor != null && valor >= new Float(atrib.getValorInicial().replace(",",".")) && valor <= new Float(atrib.getValorFinal().replace(",","."))){
                minimo = atrib.getValorInicial().replace(",",".");
                maximo = atrib.getValorFinal().replace(",",".");
                valormin = dist2[i*2];
                valormax = dist2[(i*2)+1];
              }
            }
            // If no band matched, both fractions stay 0 and nothing is drawn. Nothing is drawn
            // either for negative fractions or a zero-width band.
            if(valormax < 0 || valormin < 0 || (valormin == valormax)) return;
            
            float dist3 = new Float(maximo) - new Float(minimo);
            // Pixel start and end of the chosen band.
            min = (int) (width * (valormin));
            max = (int) (width * (valormax));

            if (!minimo.matches("\\-?\\d+(\\.\\d+)?") ||
                !maximo.matches("\\-?\\d+(\\.\\d+)?")) {
              Funcoes.mensagem(Laboratorio.getInstancia(), "Valores mínimo e/ou máximo invalidos. Verifique a configuração da régua média.", JOptionPane.INFORMATION_MESSAGE);
              return;
            }

            if(valor == null) return;

            int larguraCursor = atributosReguaMedia.getLarguraMedia() <= 0 ? 5 : atributosReguaMedia.getLarguraMedia();
            // Band-relative estimate of the position. An exact match with the band maximum or
            // minimum snaps the cursor to that band edge instead.
            pos = (int) (max * (valor - new Float(minimo)) / dist3);
                        
            if (valor.equals(new Float(maximo))) {
              pos = max;
              pos = larguraCursor + pos >= width ? width - larguraCursor : pos;
            } else if (valor > new Float(minimo) && valor < new Float(maximo)) {
              float intervalo2 = atributosReguaMedia.getMaximo().floatValue() - atributosReguaMedia.getMinimo().floatValue();
              Float diferencaValorFinal = valor - atributosReguaMedia.getMinimo().floatValue();
              // Inside a band, the position is recomputed from the whole ruler range and rounded
              // to two decimals. Example: range 0..100, value 37.456 and width 300 give 0.37456,
              // then "0.37", then 111. If the band-relative estimate is below 1, the band start is
              // used instead. The cursor is then kept from passing the band end and the
              // component's right edge.
              float posicaoInicial =  Float.parseFloat(decfor.format(diferencaValorFinal.floatValue() / intervalo2).replace(",","."));
              pos = pos < 1 ? min : (int) (posicaoInicial * width);
              pos = larguraCursor + pos >= max ? max : pos;
              pos = larguraCursor + pos >= width ? width - larguraCursor : pos;
            } else if (valor.equals(new Float(minimo))) {
              pos = min;
            }

            g2.setColor(atributosReguaMedia.getCorMedia());
            g2.fillRect(pos, 0, larguraCursor, height);
          }

        }
      } else {
        // Converted values: the first and last are the ruler ends, and the middle two bound the
        // normal range. Example: 0, 4, 8, 10 at width 100 give min 40 and max 80. The segments
        // 0..40 and 80..99 use the altered style, 40..80 uses the normal style, and solid ticks
        // mark 40 and 80.
        if (valores != null && !valores.zero() && !valores.invalido()) {
          // testar e desenhar os indicadores

          float[] vlrs = dono.converteValores(valores);
          float dist = vlrs[3] - vlrs[0];
          int min, max, pos;
          min = (int) (width * (vlrs[1] - vlrs[0]) / dist);
          max = (int) (width * (vlrs[2] - vlrs[0]) / dist);

          atributosAlterado.aplicarAtributos(g2);
          g2.drawLine(0, y, min, y);
          g2.drawLine(max, y, width - 1, y);

          atributosNormal.aplicarAtributos(g2);
          g2.drawLine(min, y, max, y);
          g2.setStroke(Constantes.SOLIDO);
          g2.drawLine(min, 2, min, height - 3);
          g2.drawLine(max, 2, max, height - 3);

          if (valor != null) {
            pos = (int) (width * (valor - vlrs[0]) / dist);
            pos = pos < 1 ? 0 : (pos > width - 3 ? width - 3 : pos - 1);
            y = height / 4;
            g2.setColor(Color.black);
            // The marker is 3 px wide and covers the middle half of the height; height 40 gives y
            // = 10 and a bar from 10 to 30.
            g2.fillRect(pos, y, 3, height - y * 2);
          }
          g2.setColor(atributosAlterado.getCor());
        } else {
          g2.setColor(Color.red);
          g2.setStroke(Constantes.SOLIDO);
          g2.drawLine(0, y, width - 1, y);
        }
        // End ticks use the current colour: the altered colour after a valid ruler, or red when
        // the reference values are invalid.
        g2.drawLine(0, 0, 0, height - 1);
        g2.drawLine(width - 1, 0, width - 1, height - 1);
      }
    }
  }
}
