/*
 * Value holder for a hatched quadrant region: a colour plus start and end X and Y positions, which
 * default to white and 0.0. getXML writes them under the atritubosHachuradoQuadrante element, with
 * the colour as a signed RGB integer. newFromXML builds a fresh instance from such text and
 * returns null when neither spelling of the element has content.
 */
package evtevex.laboratorio.configurador;

import evtevex.util.StringUtil;

import java.awt.Color;

public class AtributosHachuradoQuadrante
{
   /**
    * Positions are boxed Doubles, so a null set through a setter is written by getXML as the text
    * null.
    */
   private Double posicaoXInicial = new Double(0.0d);
   private Double posicaoXFinal = new Double(0.0d);
   private Double posicaoYInicial = new Double(0.0d);
   private Double posicaoYFinal = new Double(0.0d);
   private Color cor = Color.WHITE;

   public Color getCor()
   {
      return this.cor;
   }

   public Double getPosicaoXInicial()
   {
      return this.posicaoXInicial;
   }

   public Double getPosicaoYInicial()
   {
      return this.posicaoYInicial;
   }

   public Double getPosicaoXFinal()
   {
      return this.posicaoXFinal;
   }

   public Double getPosicaoYFinal()
   {
      return this.posicaoYFinal;
   }

   public void setCor(Color cor)
   {
      this.cor = cor;
   }

   public void setPosicaoXInicial(Double pos)
   {
      this.posicaoXInicial = pos;
   }

   public void setPosicaoYInicial(Double pos)
   {
      this.posicaoYInicial = pos;
   }

   public void setPosicaoXFinal(Double pos)
   {
      this.posicaoXFinal = pos;
   }

   public void setPosicaoYFinal(Double pos)
   {
      this.posicaoYFinal = pos;
   }

   /**
    * Metodo para gerar XML com atributos
    */
   public String getXML()
   {
      StringBuilder buf = new StringBuilder();

      buf.append("<atritubosHachuradoQuadrante>");
      // cor must be non-null. The RGB int includes alpha, so the default white is written as -1.
      buf.append("<cor>").append(this.cor.getRGB()).append("</cor>");
      // Doubles are appended with their toString form, for example 12.5 or 0.0.
      buf.append("<posicaoXInicial>").append(this.posicaoXInicial).append("</posicaoXInicial>");
      buf.append("<posicaoYInicial>").append(this.posicaoYInicial).append("</posicaoYInicial>");
      buf.append("<posicaoXFinal>").append(this.posicaoXFinal).append("</posicaoXFinal>");
      buf.append("<posicaoYFinal>").append(this.posicaoYFinal).append("</posicaoYFinal>");
      buf.append("</atritubosHachuradoQuadrante>");

      return buf.toString();
   }

   /**
    * Metodo para gerar atributos com XML.
    */
   public static AtributosHachuradoQuadrante newFromXML(String xml)
   {
      // aceita a tag gravada por getXML e a grafia correta
      if (StringUtil.getValor(xml, "atritubosHachuradoQuadrante").trim().length() > 0
            || StringUtil.getValor(xml, "atributosHachuradoQuadrante").trim().length() > 0)
      {
         AtributosHachuradoQuadrante ret = new AtributosHachuradoQuadrante();
         // Fields are looked up in the whole input string, not only in the content of the matched
         // element.
         ret.setCor(StringUtil.getColor(xml, "cor"));
         // Positions pass through StringUtil.getFloat and are widened back to Double. A saved 0.1
         // therefore comes back as 0.10000000149011612.
         ret.setPosicaoXInicial(new Double(StringUtil.getFloat(xml, "posicaoXInicial")));
         ret.setPosicaoXFinal(new Double(StringUtil.getFloat(xml, "posicaoXFinal")));
         ret.setPosicaoYInicial(new Double(StringUtil.getFloat(xml, "posicaoYInicial")));
         ret.setPosicaoYFinal(new Double(StringUtil.getFloat(xml, "posicaoYFinal")));

         return ret;
      }

      return null;
   }
}
