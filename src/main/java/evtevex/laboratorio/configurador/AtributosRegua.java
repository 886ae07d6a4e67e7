/*
 * Base line settings for a ruler: a stroke and a colour, plus a name. aplicarAtributos applies
 * them to a Graphics2D, and getAtributos/setAtributos save and load them as tipoLinha and corLinha
 * tags. Subclasses override that pair and aplicarAtributos with their own fields.
 */
package evtevex.laboratorio.configurador;

import evtevex.util.StringUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class AtributosRegua implements Cloneable
{
   protected Stroke linha;
   protected Color cor;
   protected String nome;

   public AtributosRegua()
   {
   }

   public AtributosRegua(Stroke linha, Color cor)
   {
      this.linha = linha;
      this.cor = cor;
   }

   public void setLinha(Stroke linha)
   {
      this.linha = linha;
   }

   public Stroke getLinha()
   {
      return linha;
   }

   public void setCor(Color cor)
   {
      this.cor = cor;
   }

   public Color getCor()
   {
      return (this.cor);
   }

   public String getNome()
   {
      return nome;
   }

   public void setNome(String nome)
   {
      this.nome = nome;
   }

   public String getAtributos()
   {
      StringBuilder bui = new StringBuilder();

      // The stroke's toString is the saved value. The Constantes strokes return solido, pontilhado
      // or tracejado, which setAtributos matches back. linha and cor must both be set.
      bui.append(StringUtil.getTag("tipoLinha", linha.toString()));
      bui.append(StringUtil.getTag("corLinha", String.valueOf(cor.getRGB())));

      return bui.toString();
   }

   public void setAtributos(String xml)
   {
      String tmp = StringUtil.getValor(xml, "tipoLinha");

      // Matching ignores case; any other text falls back to PONTILHADO.
      if (tmp.equalsIgnoreCase(Constantes.SOLIDO.toString()))
         this.linha = Constantes.SOLIDO;
      else if (tmp.equalsIgnoreCase(Constantes.TRACEJADO.toString()))
         this.linha = Constantes.TRACEJADO;
      else
         this.linha = Constantes.PONTILHADO;

      this.cor = StringUtil.getColor(xml, "corLinha");
   }

   public void aplicarAtributos(Graphics2D g2d)
   {
      g2d.setColor(cor);
      g2d.setStroke(linha);
   }

   @Override
   public Object clone()
   {
      try
      {
         // Object.clone makes a shallow copy, so the stroke and colour objects are shared with the
         // original.
         return super.clone();
      }
      catch (Exception e)
      {
         throw new InternalError();
      }
   }
}
