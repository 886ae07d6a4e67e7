/*
 * Creates CamposImportacaoDB instances from one of two sources of a lab's exam definition. The
 * first is the edb_xml column of the examesdb table for the default branch, the given external lab
 * and the exam code. The second is an XML file the user picks in a file dialog. Both methods
 * return null when no definition is obtained, and they report caught errors through
 * ErrorLogger.mostraMensagem.
 */
package evtevex.laboratorio.util.parsers.db2;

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

public class CamposRelacionamentoDBUtil {

    public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno, String codigoExameLabApoio, String xmlExameLabApoio, String codigoExamePai, Integer codigoMaterialPai) {
        StringBuilder SQL = new StringBuilder();
        Statement st = Conexao.getStatement();
        // Proceeds only when a statement is available, both codes are non-null and the support lab
        // code contains a '|'.
        if (st != null && codigoLabExterno != null && codigoExameLabApoio != null && codigoExameLabApoio.indexOf('|') > -1) {
            try {
                // The exam code is the text before the last '|'. For example, "ABC|12" gives "ABC"
                // and "A|B|C" gives "A|B".
                String exa = codigoExameLabApoio.substring(0, codigoExameLabApoio.lastIndexOf('|'));
                StringBuilder sql = new StringBuilder("select edb_xml \n");
                sql.append("from examesdb \n");
                sql.append("where \n  fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                sql.append("  lae_codigo = ").append(codigoLabExterno).append(" and \n");
                // Single quotes are doubled so the value stays inside the SQL string literal.
                sql.append("  edb_codexame = '").append(exa.replace("'", "''")).append("' ");
                // An empty prefix, as in "|12", returns null without running the query.
                if (Funcoes.textoVazio(exa)) {
                    return null;
                }
                // The query text is accumulated in SQL so the error message below can show it.
                ResultSet res = Conexao.executeQuery(st, SQL.append(sql));
                // Only the first row is used; no row means null is returned.
                if (res.next()) {
                    String tmp = res.getString("edb_xml");
                    if (Funcoes.textoVazio(tmp)) {
                        return null;
                    }
                    return new CamposImportacaoDB(tmp, xmlExameLabApoio, codigoLabExterno, codigoExameLabApoio, codigoExamePai, codigoMaterialPai);
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(),"CamposRelacionamentoDBUtil: 65");
            }
        }
        return null;
    }

    public static CamposImportacao carregarCampos(String codigoLabExterno, String codigoExameLabApoio, String xmlExameLabApoio, String codigoExamePai, Integer codigoMaterialPai) {
        javax.swing.JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. DB (*.xml)", "xml"));
        // Cancelling the dialog returns null. The dialog offers only the .xml filter, because the
        // accept-all filter was removed.
        if (chooser.showOpenDialog(Laboratorio.getInstancia()) == JFileChooser.APPROVE_OPTION) {
            try {
                // The whole file text becomes xmlDB. A failure while reading the file or building
                // the object is reported, and null is returned.
                return new CamposImportacaoDB(StringUtil.lerArquivoTexto(chooser.getSelectedFile()), xmlExameLabApoio, codigoLabExterno, codigoExameLabApoio, codigoExamePai, codigoMaterialPai);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),"CamposRelacionamentoDBUtil: 80");
            }
        }
        return null;
    }
}
