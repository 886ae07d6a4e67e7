/*
 * Fetches the web-service return texts saved for a branch's requisitions in external lots that
 * have not been reversed. It can be filtered by exam and material pairs, and all the texts are
 * concatenated into one string.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ExportacaoParaMercolabDao {

    /**
     * All matching retornoWs values are appended with no separator, and no rows gives "".
     */
    public String pesquisarEtiquetaPorRequisicao(String filial, Integer[] multiguias, String[] exames, int[] materiais,Statement st) throws SQLException {

        StringBuilder buf = new StringBuilder();
        buf.append("select distinct lot.lex_codigo, ");
        buf.append("       lot.leq_retornows as retornoWs");
        buf.append("  from loteexternorequisicao lot ");
        buf.append("  join loteexternoexamerequisicao lotex on lot.fil_codigo = lotex.fil_codigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
        buf.append(" where lot.fil_codigo = ").append(StringUtil.textoDBEscape(filial));
        buf.append("   and lot.req_codigo in (").append(getCondicao(multiguias)).append(") ");
        buf.append("   and lot.leq_retornows is not null ");
        buf.append("   and lot.leq_dataestorno is null ");

        // The filter is added only when both arrays are non-empty. The exam and material values
        // are paired by index, so a materiais array shorter than exames throws
        // ArrayIndexOutOfBoundsException.
        if (exames != null && exames.length > 0 && materiais != null && materiais.length > 0) {
            buf.append("  and (lotex.exa_codigo, lotex.mco_codigo) IN (");
            for (int i = 0; i < exames.length; i++) {
                if (i > 0) {
                    buf.append(",");
                }
                buf.append("(").append(StringUtil.textoDBEscape(exames[i]));
                buf.append(",").append(materiais[i]).append(")");
            }
            buf.append(" ) ");
        }
        StringBuilder retorno = new StringBuilder();
        ResultSet rs = st.executeQuery(buf.toString());
        while (rs.next()) {
            retorno.append(rs.getString("retornoWs"));
        }
        rs.close();
        return retorno.toString();

    }

    /**
     * Joins the values with commas, e.g. {3, 7} gives "3,7". An empty array makes deleteCharAt(-1)
     * throw, and a null element throws when unboxed.
     */
    private String getCondicao(Integer[] materiais) {
        StringBuilder condicao = new StringBuilder();
        for (int material : materiais) {
            condicao.append(material).append(",");
        }
        condicao.deleteCharAt(condicao.length() - 1);
        return condicao.toString();
    }
}
