/*
 * Builds a CamposImportacaoUnilab in one of two ways. The automatic way loads the stored XML from
 * the examesunilab table, keyed by the default branch, the external lab and the exam and material
 * split from the support-lab code. The manual way lets the user pick an XML file. Both return null
 * when nothing is loaded, and they report errors through ErrorLogger instead of throwing them.
 */
package evtevex.laboratorio.util.parsers.unilab.resultado;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JFileChooser;

public class CamposRelacionamentoUnilabUtil {

   public CamposRelacionamentoUnilabUtil() {
   }

   public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno, String codigoExameLabApoio, String xmlExameLabApoio, String codigoExamePai, Integer materialPai) {
      StringBuilder sql = new StringBuilder();
      Statement st = Conexao.getStatement();
      // Returns null without querying when there is no statement, a code is missing, or the
      // support-lab code has no '|' to split on.
      if ((st == null) || (codigoLabExterno == null) || (codigoExameLabApoio == null) || (codigoExameLabApoio.indexOf('|') <= -1)) return null;
      try {
         // formato esperado: exame|material|...
         String exa = codigoExameLabApoio.substring(0, codigoExameLabApoio.indexOf('|'));
         // The material is the text between the first and the last '|', so "GLI|SORO|3" gives
         // "SORO"; with only one '|' the begin index passes the end index and substring throws.
         String mat = codigoExameLabApoio.substring(codigoExameLabApoio.indexOf('|') + 1, codigoExameLabApoio.lastIndexOf('|'));
         // The literal text "null" means no material and is matched as an empty string.
         if (mat.equalsIgnoreCase("null")) mat = "";
         sql.append("select unl_xml \n");
         sql.append("from examesunilab \n");
         sql.append("where \n  fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
         sql.append("  lae_codigo = ").append(codigoLabExterno).append(" and \n");
         // Single quotes are doubled so the values stay inside their SQL string literals.
         sql.append("  unl_codigoexame = '").append(exa.replace("'", "''")).append("' and \n");
         sql.append("  unl_codigomaterial = '").append(mat.replace("'", "''")).append("'");
         // An empty exam code returns null before the query runs.
         if (Funcoes.textoVazio(exa)) return null;
         ResultSet res = Conexao.executeQuery(st, sql);
         // Only the first matching row is used.
         if (!res.next()) return null;
         String tmp = res.getString("unl_xml");
         if (Funcoes.textoVazio(tmp)) return null;
         return new CamposImportacaoUnilab(tmp, xmlExameLabApoio, codigoLabExterno, codigoExameLabApoio, codigoExamePai, materialPai);
      }

      catch (SQLException ex) {
         // The message includes the full SQL text to help diagnose the failure.
         ErrorLogger.mostraMensagem(null, ex.getMessage() + "\nSQL: " + sql, ex.getStackTrace());
         return null;
      }
   }

   public static CamposImportacao carregarCampos(String codigoLabExterno, String codigoExameLabApoio, String xmlExameLabApoio, String codigoExamePai, Integer materialPai) {
      JFileChooser chooser = ComponenteFactory.novoJFileChooser();
      // Without the accept-all filter, the chooser offers only the XML filter.
      chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
      chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Alvaro (*.xml)", "xml"));
      if (chooser.showOpenDialog(Laboratorio.getInstancia()) == JFileChooser.APPROVE_OPTION) {
         try {
            // The whole selected file is read as text and parsed as the exam XML; cancelling the
            // dialog or any exception gives null.
            return new CamposImportacaoUnilab(StringUtil.lerArquivoTexto(chooser.getSelectedFile()), xmlExameLabApoio, codigoLabExterno, codigoExameLabApoio, codigoExamePai, materialPai);
         }
         catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "CamposRelacionamentoAlvaroUtil: 93");
         }
      }
      return null;
   }
}
