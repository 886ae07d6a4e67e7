/*
 * Holds a named text style, a title plus a Font, and converts it to and from a small estilo XML
 * fragment. The font is stored as family name, numeric style and point size.
 */
package evtevex.laboratorio.configurador;

import evtevex.util.StringUtil;

import java.awt.Font;

public class AtributosEstilo
{
   private String nome;
   private Font fonte;

   public AtributosEstilo()
   {
   }

   public AtributosEstilo(String nome)
   {
      this.nome = nome;
   }

   /**
    * Retorna o XML com os dados, no formato
    *
    * <estilo>
    *    <titulo>NOME_DO_ESTILO</titulo>
    *    <fonte>
    *        <nome>Arial</nome>
    *        <estiloFonte>1</estiloFonte>
    *        <tamanho>12</tamanho>
    *    </fonte>
    * </estilo>
    */
   public String getXML()
   {
      // fonte must be set first, through setFonte or setXML. estiloFonte is the Font style bit
      // mask, so Arial bold 12 gives nome Arial, estiloFonte 1 and tamanho 12.
      StringBuilder buf = new StringBuilder("<estilo>");
      buf.append("<titulo>").append(this.getNome()).append("</titulo>");
      buf.append("<fonte>");
      buf.append("<nome>").append(fonte.getName()).append("</nome>");
      buf.append("<estiloFonte>").append(fonte.getStyle()).append("</estiloFonte>");
      buf.append("<tamanho>").append(fonte.getSize()).append("</tamanho>");
      buf.append("</fonte>");
      buf.append("</estilo>");

      return buf.toString();
   }

   /**
    * @param xml formato esperado
    *    <estilo>
    *       <titulo>NOME_DO_ESTILO</titulo>
    *       <fonte>
    *          <nome>Arial</nome>
    *          <estiloFonte>1</estiloFonte>
    *          <tamanho>12</tamanho>
    *       </fonte>
    *    </estilo>
    *
    */
   public void setXML(String xml)
   {
      String atributo = "";

      // A null string or a blank estilo element leaves the name and font unchanged.
      if (xml != null && (atributo = StringUtil.getValor(xml, "estilo")).trim().length() > 0)
      {
         this.nome = StringUtil.getValor(atributo, "titulo");

         // Style and size from StringUtil.getInt go straight into the Font constructor.
         Font font = new Font(StringUtil.getValor(atributo, "nome"),
                              StringUtil.getInt(atributo, "estiloFonte"),
                              StringUtil.getInt(atributo, "tamanho"));
         this.fonte = font;
      }
   }

   public String getNome()
   {
      return nome;
   }

   @Override
   public String toString()
   {
      // Returns the title, which is null after the no-arg constructor until setXML runs.
      return nome;
   }

   public void setFonte(Font fonte)
   {
      this.fonte = fonte;
   }

   public Font getFonte()
   {
      return fonte;
   }
}
