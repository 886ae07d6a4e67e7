/*
 * Holds one real material parsed from XML text: its description and the list of its preservatives.
 * getMateriaisReais reads the detalhes element and parses each mat-real block with the hyphenated
 * tag names. It keeps only the first material for each description, using validaMaterialDuplicado
 * for the comparison.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MatRealHPardini
{
   private String descMatReal;
   private List<String> conservantes;

   /**
    * tagEvtevex selects the tag names: lower-case hyphenated (desc-mat-real, conservante) or
    * upper-case (DESCMATREAL, CONSERVANTE). Preservatives are copied into a list this object owns.
    */
   MatRealHPardini(String xmlMatreal, boolean tagEvtevex)
   {
      Funcoes.validarNaoNull(xmlMatreal, "xmlMatreal");
      this.descMatReal = StringUtil.getValor(xmlMatreal, tagEvtevex ? "desc-mat-real" : "DESCMATREAL");

      conservantes = new ArrayList<>();
      for (String conservante : StringUtil.getValores(xmlMatreal, tagEvtevex ? "conservante" : "CONSERVANTE"))
      {
         conservantes.add(conservante);
      }
   }

   /**
    * Stores the given list reference as is, so later changes to that list are seen through
    * getConservantes. The matReal argument is not stored.
    */
   MatRealHPardini(String matReal, String descMatReal, List<String> conservantes)
   {
      this.descMatReal = descMatReal;
      this.conservantes = conservantes;
   }

   static List<MatRealHPardini> getMateriaisReais(String xmlDetalhes)
   {
      ArrayList<MatRealHPardini> list = new ArrayList<>();
      // Only mat-real blocks inside detalhes are read; material blocks outside it are ignored.
      String detalhes = StringUtil.getValor(xmlDetalhes, "detalhes");
      for (String mat : StringUtil.getValores(detalhes, "mat-real"))
      {
         MatRealHPardini matHPardini = new MatRealHPardini(mat, true);
         // Seeds the list with the first material. The loop below then finds that same description
         // and does not add it a second time.
         if (listaVazia(list))
            list.add(new MatRealHPardini(mat, true));

         // adiciona somente se nenhum material da lista tiver a mesma descrição
         boolean duplicado = false;
         // For example, descriptions Soro, Plasma and Soro produce a list of Soro and Plasma.
         // Descriptions are compared case-sensitively, so soro and Soro would both be kept.
         for (MatRealHPardini matRealHPardini : list)
         {
            if (!validaMaterialDuplicado(matRealHPardini.getDescricaoMatReal(), matHPardini.getDescricaoMatReal()))
            {
               duplicado = true;
               break;
            }
         }
         if (!duplicado)
            list.add(new MatRealHPardini(mat, true));
      }
      return list;
   }

   private static boolean listaVazia(ArrayList<MatRealHPardini> list)
   {
      return list.isEmpty();
   }

   /**
    * Returns true when the two descriptions differ, so a false result marks a duplicate. The first
    * argument must not be null.
    */
   public static boolean validaMaterialDuplicado(String descricaoMatHPReal, String descricaoMatReal)
   {
      return !descricaoMatHPReal.equals(descricaoMatReal);
   }

   /**
    * @return the descricaoMatReal
    */
   public String getDescricaoMatReal()
   {
      return descMatReal;
   }

   /**
    * @return the conservantes
    */
   public List<String> getConservantes()
   {
      return conservantes;
   }
}
