/*
 * Builds a CamposImportacaoSyslab in one of two ways: from the sys_xml stored in examessyslab, or
 * from an XML file the user picks in a dialog. The stored row is matched by default branch, lab,
 * exam code and material taken from the support-lab exam XML. Both paths return null on any miss
 * or error, after showing the error.
 */
package evtevex.laboratorio.util.parsers.syslab.resultado;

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

/**
 * Classe para montar o objeto CamposImportacaoSyslab
 */
public class CamposRelacionamentoSyslabUtil {

    /**
     * Needs a non-null lab code and an exam code containing '|'; only the part before the first
     * '|' is used, e.g. "HEMO|5|1" gives "HEMO". Returns null when no statement is available, a
     * precondition fails, no row matches or sys_xml is empty.
     */
    public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno, String codigoExameLabApoio, String xmlExameLabApoio, String codigoExamePai, Integer materialPai) {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        if (st != null) {
            if (codigoLabExterno != null && codigoExameLabApoio != null && codigoExameLabApoio.indexOf('|') > -1) {
                try {
                    String exa = codigoExameLabApoio.substring(0, codigoExameLabApoio.indexOf('|'));
                    String codMaterial = StringUtil.getValor(xmlExameLabApoio, "material");
                    sql.append(" select sys_xml ");
                    sql.append(" from examessyslab ");
                    sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
                    sql.append(" and lae_codigo = ").append(codigoLabExterno);
                    // Text values go through escaparSql; a null material stays null, and
                    // StringBuilder.append writes it as the characters null inside the quotes.
                    sql.append(" and sys_codexame = '").append(escaparSql(exa)).append("'");
                    sql.append(" and sys_codmaterial = '").append(escaparSql(codMaterial)).append("'");
                    // Checked after the SQL is built but before it runs; "|5|1" gives an empty
                    // prefix and ends here with null.
                    if (Funcoes.textoVazio(exa)) {
                        return null;
                    }
                    ResultSet res = Conexao.executeQuery(st, sql);
                    // Only the first matching row is read.
                    if (!res.next()) {
                        return null;
                    }
                    String tmp = res.getString("sys_xml");
                    if (Funcoes.textoVazio(tmp)) {
                        return null;
                    }
                    // The prefix, not the full code, becomes the stored exam code.
                    return new CamposImportacaoSyslab(tmp, xmlExameLabApoio, codigoLabExterno, exa, codigoExamePai, materialPai);
                } catch (SQLException e) {
                    // Shows the query text with the error, then falls through to return null.
                    ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + sql, e.getStackTrace());
                }
            }
        }
        return null;
    }

    // Duplica aspas simples para uso do valor dentro de literal SQL
    private static String escaparSql(String valor) {
        // Example: D'AGUA becomes D''AGUA.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Unlike the automatic path, the full exam code is passed on without splitting at '|'.
     * Cancelling the dialog returns null, and a read or parse exception is shown and also yields
     * null.
     */
    public static CamposImportacao carregarCampos(String codigoLabExterno, String codigoExameLabApoio, String xmlExameLabApoio, String codigoExamePai, Integer materialPai) {
        JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        // The accept-all filter is removed first, so the XML filter is the only one offered.
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Alvaro (*.xml)", "xml"));
        if (chooser.showOpenDialog(Laboratorio.getInstancia()) == JFileChooser.APPROVE_OPTION) {
            try {
                return new CamposImportacaoSyslab(StringUtil.lerArquivoTexto(chooser.getSelectedFile()), xmlExameLabApoio,
                        codigoLabExterno, codigoExameLabApoio, codigoExamePai, materialPai);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CamposRelacionamentoAlvaroUtil: 93");
            }
        }
        return null;
    }
}
