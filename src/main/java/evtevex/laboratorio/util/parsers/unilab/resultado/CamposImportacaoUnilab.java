/*
 * Reads a Unilab exam definition given as XML text so its result configurations can be imported.
 * The constructor parses the text with ExameUnilab, takes the exam code from StringUtil.getValor
 * under the key "codigo", and copies the exam's configurations into a list. The getters then
 * expose that list, that code, the exam's vigencia as the version, and the parent exam code and
 * material passed in. carregaTempos stands apart and turns a comma-separated list into sorted
 * ints.
 */
package evtevex.laboratorio.util.parsers.unilab.resultado;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.unilab.Configuracao;
import evtevex.laboratorio.util.parsers.unilab.ExameUnilab;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CamposImportacaoUnilab implements CamposImportacao {

   List<Configuracao> linhas = new ArrayList<Configuracao>();
   private String versao;
   private String codigoExame;
   private String codigoExamePai;
   private Integer codigoMaterialPai;

   public CamposImportacaoUnilab(String xml, String xmlExameLabApoio, String codigoLabExterno, String codigoExameLabApoio, String codigoExamePai, Integer codigoMaterialPai) {
      super();
      this.codigoExamePai = codigoExamePai;
      this.codigoMaterialPai = codigoMaterialPai;

      ExameUnilab exameUnilab = ExameUnilab.novaInstanciaExame(xml);
      // Only text that parses as a Unilab exam is read, with or without an XML declaration.
      // Otherwise code, version and rows stay null or empty.
      if (exameUnilab != null) {
         codigoExame = StringUtil.getValor(xml, "codigo");
         if (Funcoes.textoVazio(codigoExame)) {
            // Without a "codigo" value, the code is the text before the first '|', so "GLI|SORO|3"
            // gives "GLI"; the text must contain a '|', or substring(0, -1) throws.
            codigoExame = codigoExameLabApoio.substring(0, codigoExameLabApoio.indexOf('|'));
         }
         versao = exameUnilab.getVigencia();
         // Only the first configuration is checked for result rows; if it has none, or there are
         // no configurations, the list stays empty.
         if ((exameUnilab.getConfiguracoes().size() > 0) && (exameUnilab.getConfiguracoes().get(0).getLinhasDeResultado().size() > 0)) {
            for (Configuracao conf : exameUnilab.getConfiguracoes()) {
               linhas.add(conf);
            }
         }
      }
   }

   @Deprecated
   private void carregaTemposLinhas(String linha, String descricao, String xml) {
   }

   public Object getCamposImportacao() {
      return linhas;
   }

   public String getCodigoExameLabExterno() {
      return codigoExame;
   }

   public String getVersao() {
      return versao;
   }

   /**
    * Entries that are not numeric count as 0 and the result is sorted ascending, so "30,x,10"
    * gives [0, 10, 30].
    */
   public int[] carregaTempos(String tempos) {
      String[] tmps = tempos.split(",");
      int[] retorno = new int[tmps.length];
      ArrayList<Integer> temp = new ArrayList<Integer>();
      for (String t : tmps) {
         temp.add(new Integer((Funcoes.isNumeric(t)) ? Integer.parseInt(t) : 0));
      }
      Collections.sort(temp);
      for (int i = 0; i < tmps.length; i++) {
         retorno[i] = temp.get(i).intValue();
      }
      return retorno;
   }

   /**
    * Returns the parent exam code given to the constructor, not the code parsed from the XML.
    */
   public Object getCodigoExame() {
      return this.codigoExamePai;
   }

   public Integer getMaterialPaiDesm() {
      return codigoMaterialPai;
   }
}
