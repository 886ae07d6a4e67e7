/*
 * Looks up the stored XML for one exam of an external lab in examesindlab, filtered by the default
 * branch, and builds CamposImportacaoIndlab objects from its "Formatos" fragments. One public
 * method returns every format keyed by its version. The other returns a filled object only when
 * the XML has exactly one format. Both depend on buscaXMLExameLabApoio, which returns null on
 * missing input, when no row is found, when the XML is blank, or when a SQLException occurs.
 */
package evtevex.laboratorio.util.parsers.indlab.resultado;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class CamposRelacionamentoIndlabUtil {

    /**
     * Returns an empty map when no XML is found, so callers never receive null.
     */
    public static Map<String, CamposImportacao> carregarListaCamposImportacaoPorVersao(String codigoLabExterno, String codigoExameLabApoio, String codigoExamePai, Integer materialPai) {
        Map<String, CamposImportacao> mapCamposImportacaoVersao = new HashMap<String, CamposImportacao>();
        String tmp = buscaXMLExameLabApoio(codigoLabExterno, codigoExameLabApoio, codigoExamePai);
        if (!Funcoes.textoVazio(tmp)) {
            String[] formatos = StringUtil.getValores(tmp, "Formatos");
            for (String formato : formatos) {
                String versaoFormato = StringUtil.getValor(formato, "formato");
                // If two fragments carry the same "formato" value, the later fragment replaces the
                // earlier one.
                mapCamposImportacaoVersao.put(versaoFormato, new CamposImportacaoIndlab(formato, codigoLabExterno, codigoExameLabApoio, codigoExamePai, versaoFormato, materialPai));
            }
        }
        return mapCamposImportacaoVersao;
    }

    private static String buscaXMLExameLabApoio(String codigoLabExterno, String codigoExameLabApoio, String codigoExamePai) {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        ResultSet res = null;

        // o código do exame no lab. de apoio vem no formato "exame|..."
        if ((st == null) || (codigoLabExterno == null) || (codigoExameLabApoio == null)
                || (codigoExameLabApoio.indexOf('|') <= -1)) {

            return null;
        }

        try {

            // Only the part before the first '|' is searched. For "123|A" the exam code is "123",
            // while "|A" yields an empty code that the check below turns into null.
            String exa = codigoExameLabApoio.substring(0, codigoExameLabApoio.indexOf('|'));

            sql.append(" SELECT inl_xml ");
            sql.append(" FROM examesindlab ");
            sql.append(" WHERE fil_codigo = ").append(Variaveis.filialPadrao);
            sql.append(" AND lae_codigo = ").append(codigoLabExterno);
            // Each single quote is doubled, so the exam code stays inside the SQL string literal.
            sql.append(" AND inl_codigoexame = '").append(exa.replace("'", "''")).append("'");
            if (Funcoes.textoVazio(exa)) {
                return null;
            }

            res = Conexao.executeQuery(st, sql);

            // Only the first matching row is read.
            if (!res.next()) {
                return null;
            }

            String tmp = res.getString("inl_xml");
            if (Funcoes.textoVazio(tmp)) {
                return null;
            }

            return tmp;

        } catch (SQLException e) {
            // The error is shown together with the SQL text, and the method then returns null
            // below.
            ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + sql, e.getStackTrace());
        } finally {
            // The finally block also runs on the early returns inside the try, so the statement
            // obtained above is closed on every path past the guard.
            if (res != null) {
                Conexao.fecharResultSet(res);
            }
            if (st != null) {
                Conexao.fecharStatement(st);
            }
        }

        return null;
    }

    /**
     * The result is never null, so callers can always call the getters.
     */
    public static CamposImportacao carregarCamposAutomaticamente(
            String codigoLabExterno,
            String codigoExameLabApoio, String codigoExamePai, Integer codigoMaterialPai) {

        String xml = buscaXMLExameLabApoio(codigoLabExterno, codigoExameLabApoio, codigoExamePai);
        CamposImportacaoIndlab cii = new CamposImportacaoIndlab();

        if (!Funcoes.textoVazio(xml)) {
            String[] formatos = StringUtil.getValores(xml, "Formatos");
            // With zero formats, or with two or more, the empty instance from above is returned,
            // whose field map has no entries.
            if (formatos.length == 1) {
                String formato = formatos[0];
                String versaoFormato = StringUtil.getValor(formato, "formato");
                cii = new CamposImportacaoIndlab(formato, codigoLabExterno, codigoExameLabApoio, codigoExamePai, versaoFormato, codigoMaterialPai);
            }
        }

        return cii;
    }

}
