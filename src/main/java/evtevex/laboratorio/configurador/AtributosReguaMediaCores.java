/*
 * One colour band of an average-value ruler: a position, colour, name, and start and end values
 * kept as text. It writes itself as a particao element, which AtributosReguaMedia nests inside its
 * cores block. It reads the same fields back, with defaults for empty ones.
 */
package evtevex.laboratorio.configurador;

import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class AtributosReguaMediaCores extends AtributosRegua implements Cloneable
{
   private int posicao;
   private String valorInicial;
   private String valorFinal;

   public AtributosReguaMediaCores()
   {
   }

   public AtributosReguaMediaCores(Stroke linha, Color cor)
   {
      super(linha, cor);
   }

   /**
    * Sets only position, colour and the two values; the inherited stroke and name are left unset.
    */
   public AtributosReguaMediaCores(int posicao, Color cor, String valorInicial, String valorFinal)
   {
      this.posicao = posicao;
      this.cor = cor;
      this.valorInicial = valorInicial;
      this.valorFinal = valorFinal;
   }

   public int getPosicao()
   {
      return posicao;
   }

   public void setPosicao(int posicao)
   {
      this.posicao = posicao;
   }

   public String getValorInicial()
   {
      return valorInicial;
   }

   public void setValorInicial(String valorInicial)
   {
      this.valorInicial = valorInicial;
   }

   public String getValorFinal()
   {
      return valorFinal;
   }

   public void setValorFinal(String valorFinal)
   {
      this.valorFinal = valorFinal;
   }

   @Override
   public String getAtributos()
   {
      StringBuilder bui = new StringBuilder();

      bui.append("<particao>");

      // linha is written, but setAtributos does not read it back.
      bui.append(StringUtil.getTag("linha", linha.toString()));
      bui.append(StringUtil.getTag("posicao", String.valueOf(posicao)));
      bui.append(StringUtil.getTag("nome", String.valueOf(nome)));
      bui.append(StringUtil.getTag("cor", cor != null ? String.valueOf(cor.getRGB()) : ""));
      bui.append(StringUtil.getTag("valorInicial", valorInicial));
      bui.append(StringUtil.getTag("valorFinal", valorFinal));

      bui.append("</particao>");
      return bui.toString();
   }

   @Override
   public void setAtributos(String xml)
   {
      if (!StringUtil.isEmpty(xml))
      {
         // A missing or empty posicao becomes 0; a non-numeric one makes Integer.valueOf throw.
         this.posicao = (!StringUtil.isEmpty(StringUtil.getValor(xml, "posicao")) ? Integer.valueOf(StringUtil.getValor(xml, "posicao")) : 0);
         this.cor = StringUtil.getColor(xml, "cor");
         this.nome = StringUtil.getValor(xml, "nome");
         // Empty start or end values default to the string 0,0000, a comma-decimal form.
         this.valorInicial = !StringUtil.isEmpty(StringUtil.getValor(xml, "valorInicial")) ? StringUtil.getValor(xml, "valorInicial") : "0,0000";
         this.valorFinal = !StringUtil.isEmpty(StringUtil.getValor(xml, "valorFinal")) ? StringUtil.getValor(xml, "valorFinal") : "0,0000";
      }
   }

   @Override
   public void aplicarAtributos(Graphics2D g2d)
   {
      // Always draws solid in the band colour, whatever linha holds.
      g2d.setColor(this.cor);
      g2d.setStroke(Constantes.SOLIDO);
   }

   @Override
   public Object clone()
   {
      try
      {
         return super.clone();
      }
      catch (Exception e)
      {
         throw new InternalError();
      }
   }
}
