/*
 * Settings for an average-value ruler: a min/max range, a width and colour for the average line, a
 * fill type and a list of colour partitions. getAtributos writes the scalars as tags followed by a
 * cores block of each partition's particao fragment. setAtributos parses that layout and rebuilds
 * the partition list from the particao values found. For drawing, aplicarAtributos uses corMedia
 * with a solid stroke instead of the inherited line and colour.
 */
package evtevex.laboratorio.configurador;

import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AtributosReguaMedia extends AtributosRegua implements Cloneable
{
   private BigDecimal minimo;
   private BigDecimal maximo;
   private int larguraMedia;
   private Color corMedia;
   private String tipoPreenchimento;
   /**
    * Starts empty. The full constructor and the setter store the caller's list reference, and
    * getAtributos iterates it, so it must not be null.
    */
   private List<AtributosReguaMediaCores> atributosReguas = new ArrayList<AtributosReguaMediaCores>();

   public AtributosReguaMedia()
   {
   }

   public AtributosReguaMedia(BigDecimal minimo, BigDecimal maximo, int larguraMedia, Color corMedia, List<AtributosReguaMediaCores> atributosReguas, String tipoPreenchimento)
   {
      this.minimo = minimo;
      this.maximo = maximo;
      this.larguraMedia = larguraMedia;
      this.corMedia = corMedia;
      this.atributosReguas = atributosReguas;
      this.tipoPreenchimento = tipoPreenchimento;
   }

   public BigDecimal getMinimo()
   {
      return minimo;
   }

   public void setMinimo(BigDecimal minimo)
   {
      this.minimo = minimo;
   }

   public BigDecimal getMaximo()
   {
      return maximo;
   }

   public void setMaximo(BigDecimal maximo)
   {
      this.maximo = maximo;
   }

   public int getLarguraMedia()
   {
      return larguraMedia;
   }

   public void setLarguraMedia(int larguraMedia)
   {
      this.larguraMedia = larguraMedia;
   }

   public Color getCorMedia()
   {
      return corMedia;
   }

   public void setCorMedia(Color corMedia)
   {
      this.corMedia = corMedia;
   }

   public List<AtributosReguaMediaCores> getAtributosReguas()
   {
      return atributosReguas;
   }

   public void setAtributosReguas(List<AtributosReguaMediaCores> atributosReguas)
   {
      this.atributosReguas = atributosReguas;
   }

   public String getTipoPreenchimento()
   {
      return this.tipoPreenchimento;
   }

   public void setTipoPreenchimento(String tipoPreenchimento)
   {
      this.tipoPreenchimento = tipoPreenchimento;
   }

   @Override
   public String getAtributos()
   {
      StringBuilder bui = new StringBuilder();

      bui.append(StringUtil.getTag("minimo", String.valueOf(minimo)));
      bui.append(StringUtil.getTag("maximo", String.valueOf(maximo)));
      bui.append(StringUtil.getTag("larguraMedia", String.valueOf(larguraMedia)));
      // A null corMedia is written as an empty tag.
      bui.append(StringUtil.getTag("corMedia", corMedia != null ? String.valueOf(corMedia.getRGB()) : ""));
      bui.append(StringUtil.getTag("tipoPreenchimento", tipoPreenchimento));

      bui.append("<cores>");
      // Each partition adds one particao element, in list order.
      for (AtributosReguaMediaCores atrRegua : this.atributosReguas)
      {
         bui.append(atrRegua.getAtributos());
      }
      bui.append("</cores>");

      return bui.toString();
   }

   @Override
   public void setAtributos(String xml)
   {
      // Null or empty input leaves every field unchanged.
      if (!StringUtil.isEmpty(xml))
      {
         // minimo, maximo and larguraMedia must be present and numeric. BigDecimal and
         // Integer.valueOf throw on empty or malformed text, for example "1,5" instead of "1.5".
         this.minimo = new BigDecimal(StringUtil.getValor(xml, "minimo"));
         this.maximo = new BigDecimal(StringUtil.getValor(xml, "maximo"));
         this.larguraMedia = Integer.valueOf(StringUtil.getValor(xml, "larguraMedia"));
         this.corMedia = StringUtil.getColor(xml, "corMedia");
         // An empty tipoPreenchimento defaults to Degradê.
         this.tipoPreenchimento = StringUtil.isEmpty(StringUtil.getValor(xml, "tipoPreenchimento")) ? "Degradê" : StringUtil.getValor(xml, "tipoPreenchimento");

         String[] valoresCores = StringUtil.getValores(xml, "particao");

         // The list is replaced, not appended to, so loading twice does not duplicate partitions.
         atributosReguas = new ArrayList<AtributosReguaMediaCores>();
         for (String particao : valoresCores)
         {
            // Each partition starts with a solid stroke and its saved colour. Its setAtributos
            // then fills position, colour, name and values but never reads the saved linha tag, so
            // loaded partitions keep SOLIDO.
            AtributosReguaMediaCores atrRegua = new AtributosReguaMediaCores(Constantes.SOLIDO, StringUtil.getColor(particao, "cor"));
            atrRegua.setAtributos(particao);
            atributosReguas.add(atrRegua);
         }
      }
   }

   @Override
   public void aplicarAtributos(Graphics2D g2d)
   {
      g2d.setColor(this.corMedia);
      g2d.setStroke(Constantes.SOLIDO);
   }

   @Override
   public Object clone()
   {
      try
      {
         // The copy shares the atributosReguas list and its elements with the original.
         return super.clone();
      }
      catch (Exception e)
      {
         throw new InternalError();
      }
   }
}
