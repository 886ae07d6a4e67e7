/*
 * Labelled point for a quadrant: an identifier plus X and Y Doubles. It has a display form such as
 * A (1.5,2.0) and a round trip through an atributoPosicaoQuadrante XML element.
 */
package evtevex.laboratorio.configurador;

import evtevex.util.StringUtil;

public class AtributosPosicaoQuadrante
{
   private String identificacao;
   private Double posicaoX;
   private Double posicaoY;

   /**
    * Coordinates stay null until setPosicao is called; toString needs them set.
    */
   public AtributosPosicaoQuadrante(String identificacao)
   {
      this.identificacao = identificacao;
   }

   public void setPosicao(Double x, Double y)
   {
      this.posicaoX = x;
      this.posicaoY = y;
   }

   @Override
   public String toString()
   {
      return this.identificacao + " (" + this.posicaoX.toString() + "," + this.posicaoY.toString() + ")";
   }

   public String getIdentificacao()
   {
      return this.identificacao;
   }

   public Double getPosicaoX()
   {
      return this.posicaoX;
   }

   public Double getPosicaoY()
   {
      return this.posicaoY;
   }

   /**
    * Metodo para gerar xml a partir da classe
    */
   public String getXML()
   {
      StringBuilder buf = new StringBuilder();

      buf.append("<atributoPosicaoQuadrante>");
      buf.append("<identificacao>").append(this.identificacao).append("</identificacao>");
      buf.append("<posicaoX>").append(this.posicaoX).append("</posicaoX>");
      buf.append("<posicaoY>").append(this.posicaoY).append("</posicaoY>");
      buf.append("</atributoPosicaoQuadrante>");

      return buf.toString();
   }

   /**
    * Metodo para gerar a classe a partir do xml.
    */
   public static AtributosPosicaoQuadrante newFromXML(String xml)
   {
      // A null input, or one without the element's content, returns null.
      String tmp = xml == null ? "" : StringUtil.getValor(xml, "atributoPosicaoQuadrante");

      if (!tmp.isEmpty())
      {
         AtributosPosicaoQuadrante ret = new AtributosPosicaoQuadrante(StringUtil.getValor(tmp, "identificacao"));
         // Double.parseDouble throws NumberFormatException on empty or non-numeric text, so both
         // tags must hold numbers such as 1.5.
         ret.setPosicao(Double.parseDouble(StringUtil.getValor(tmp, "posicaoX")), Double.parseDouble(StringUtil.getValor(tmp, "posicaoY")));
         return ret;
      }

      return null;
   }
}
