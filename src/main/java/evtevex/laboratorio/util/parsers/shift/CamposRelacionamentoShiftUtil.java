/*
 * Loads the stored Shift XML for one exam of an external lab from the examesshift table,
 * restricted to the default branch, and turns it into CamposImportacaoShift objects.
 * buscaXMLExameLabApoio runs the query and returns null when there is no row, the XML is blank,
 * the input is unusable, or an SQL or number error occurs (that error is logged). The two public
 * methods differ only in what they return: one object, or one object per version code.
 */
package evtevex.laboratorio.util.parsers.shift;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class CamposRelacionamentoShiftUtil {

    /**
     * Only static methods, so no instances are created.
     */
    private CamposRelacionamentoShiftUtil() {
    }

    public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno, String codigoExameLabApoio,
                                                                 String codigoExame, Integer materialPai) {
        CamposImportacaoShift campoImportacao = null;
        String xmlExameShift = buscaXMLExameLabApoio(codigoLabExterno, codigoExameLabApoio);
        if (!Funcoes.textoVazio(xmlExameShift)) {
            // When the XML has no version blocks, the caller receives this empty object rather
            // than null.
            campoImportacao = new CamposImportacaoShift();
            String[] versoes = StringUtil.getValores(xmlExameShift, "versao");
            // Each pass replaces the previous object, so only the last version listed survives.
            // With versions "1" then "2", the result holds version "2".
            for (String versao : versoes) {
                String codigoVersao = StringUtil.getValor(versao, "codigoVersao");
                campoImportacao = new CamposImportacaoShift(xmlExameShift, codigoExameLabApoio, codigoExame, materialPai, codigoVersao);
            }
        }
        return campoImportacao;
    }

    public static Map<String, CamposImportacao> carregarListaCamposImportacaoPorVersao(String codigoLabExterno, String codigoExameLabApoio,
                                                                                      Integer materialPai) {
        Map<String, CamposImportacao> mapCamposImportacaoVersao = new HashMap<>();
        String xmlExameShift = buscaXMLExameLabApoio(codigoLabExterno, codigoExameLabApoio);
        if (!Funcoes.textoVazio(xmlExameShift)) {
            String[] versoes = StringUtil.getValores(xmlExameShift, "versao");
            for (String versao : versoes) {
                String codigoVersao = StringUtil.getValor(versao, "codigoVersao");
                // Passing null as codigoExame makes each object return codigoExameLabApoio as its
                // exam code and read the external code from the XML. A repeated version code
                // replaces the earlier entry, and the HashMap gives no particular order.
                mapCamposImportacaoVersao.put(codigoVersao, new CamposImportacaoShift(xmlExameShift,
                        codigoExameLabApoio, null, materialPai, codigoVersao));
            }
        }
        return mapCamposImportacaoVersao;
    }

    private static String buscaXMLExameLabApoio(String codigoLabExterno, String codigoExameLabApoio) {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        PreparedStatement ps = null;
        ResultSet res = null;
        // No statement, a null lab code or a blank exam code skips the query and returns null.
        if (st != null && codigoLabExterno != null && !Funcoes.textoVazio(codigoExameLabApoio)) {
            try {
                try {
                    sql.append(" select shi_xml ");
                    sql.append("from examesshift ");
                    // The default branch is written into the SQL text, while the lab and exam
                    // codes are bound as parameters.
                    sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao).append(" and ");
                    sql.append(" lae_codigo = ? and ");
                    sql.append(" shi_codexame = ?");
                    ps = st.getConnection().prepareStatement(sql.toString());
                    // The lab code is trimmed and parsed as a number; text such as "A1" throws
                    // NumberFormatException, which the catch below logs before null is returned.
                    ps.setBigDecimal(1, new BigDecimal(codigoLabExterno.trim()));
                    ps.setString(2, codigoExameLabApoio);
                    res = ps.executeQuery();
                    // Only the first matching row is read.
                    if (!res.next())
                        return null;
                    else {
                        String tmp = res.getString("shi_xml");
                        if (Funcoes.textoVazio(tmp))
                            return null;
                        else
                            return tmp;
                    }
                } catch (SQLException | NumberFormatException e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + sql,
                            e.getStackTrace(), "CarregaCamposRelacionamentoShiftUtil");
                }
            } finally {
                // The finally block also runs after the returns inside the try, so the result set
                // and both statements are closed before the value reaches the caller.
                fecharConexao(res, ps);
                Conexao.fecharStatement(st);
            }
        }
        return null;
    }

    /**
     * Each resource is closed only when it is non-null; for example, ps stays null when
     * prepareStatement fails.
     */
    private static void fecharConexao(ResultSet res, Statement st) {
        if (res != null)
            Conexao.fecharResultSet(res);
        if (st != null)
            Conexao.fecharStatement(st);
    }

}
