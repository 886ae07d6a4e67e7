/*
 * Shared drawing constants: a cream background colour and three 1-unit strokes. Each stroke's
 * toString gives the name that AtributosRegua saves and matches when reading. There is also a
 * pattern for simple HTML format tags and a map from tag name to Swing text style attribute.
 */
package evtevex.laboratorio.configurador;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.HashMap;

import javax.swing.text.StyleConstants;

public class Constantes
{
   private Constantes() { }


   public final static Color COR_FUNDO_CREME = new Color(252, 252, 231);

   public final static BasicStroke SOLIDO = new BasicStroke(1F)
   {
      @Override
      public String toString()
      {
         return "solido";
      }
   };
   /**
    * Dashes run 3 units on and 3 off with butt caps, so each painted dash is exactly 3 long.
    */
   public final static BasicStroke PONTILHADO = new BasicStroke(1F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 3F, new float[] { 3F }, 0F)
   {
      @Override
      public String toString()
      {
         return "pontilhado";
      }
   };
   /**
    * The dash array is 4 on, 4 off. Square caps extend each dash by half the 1-unit width at both
    * ends, so the painted pattern is about 5 on, 3 off.
    */
   public final static BasicStroke TRACEJADO = new BasicStroke(1F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 4F, new float[] { 4F }, 0F)
   {
      @Override
      public String toString()
      {
         return "tracejado";
      }
   };
   /**
    * Matches "<", any one character, runs of the listed letters, then ">". For example, <b>, </b>
    * and <sup> all match.
    */
   public static final String REGEX_TAGS_HTML = "\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>";

   /**
    * Public, mutable and static, filled once by the static block below. The keys are tag names
    * without angle brackets, and the values are StyleConstants attribute keys.
    */
   public static HashMap<String, Object> estilos = new HashMap<String, Object>();

   static
   {
      estilos.put("b", StyleConstants.Bold);
      estilos.put("i", StyleConstants.Italic);
      estilos.put("u", StyleConstants.Underline);
      estilos.put("sub", StyleConstants.Subscript);
      estilos.put("sup", StyleConstants.Superscript);
   }
}
