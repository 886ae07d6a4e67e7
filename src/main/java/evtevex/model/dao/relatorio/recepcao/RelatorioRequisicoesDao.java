/*
 * Runs single lookups for the requisition report, each on a Statement the caller passes in. It
 * fetches the stored layout XML for a report type, a requisition's fees as one text line, and
 * species and breed descriptions within a branch. Each method catches SQLException, prints the
 * stack trace and returns what it has built so far, which is an empty string if nothing was built.
 * Callers cannot tell a failure from a missing row. Each method closes its own ResultSet but
 * leaves the Statement to the caller.
 */
package evtevex.model.dao.relatorio.recepcao;

import evtevex.service.relatorio.recepcao.RelatorioRequisicoesService;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public class RelatorioRequisicoesDao {

    private static RelatorioRequisicoesService service;

    /**
     * The layout code comes from RelatorioRequisicoesService.getModuloAcesso for the given type;
     * only the first matching row is read.
     */
    public String getLayoutRelatorio(int tipoRelatorio, final Statement st) {
        String layout = "";
        StringBuilder builder = new StringBuilder();
        builder.append("select rel_xml from relatoriosistema where rel_codigo = ");
        builder.append(RelatorioRequisicoesService.getModuloAcesso(tipoRelatorio));
        ResultSet rs;
        try {
            rs = st.executeQuery(builder.toString());
            if (rs.next()) {
                layout = rs.getString("rel_xml");
            }
            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return layout;
    }

    /**
     * Builds one line such as "Coleta: 12.50 ;  Visita: 30.00", with fees ordered by fee code.
     * String.format uses the default locale, which sets the decimal separator, and a fee without a
     * description gives "null: ...".
     */
    public String buscaTaxasRequisicao(int filial, int requisicao, final Statement st) {
        String retorno = "";
        Set<String> entradas = new HashSet<>();
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT t.tax_descricao, r.rtx_valor");
        sql.append(" FROM requisicaotaxa r ");
        sql.append(" LEFT JOIN taxa t ON r.fil_codigo = t.fil_codigo AND r.tax_codigo = t.tax_codigo");
        sql.append(" WHERE r.fil_codigo = ").append(filial);
        sql.append(" AND r.req_codigo = ").append(requisicao);
        sql.append(" ORDER BY r.tax_codigo ");
        ResultSet rs;
        try {
            rs = st.executeQuery(sql.toString());
            while (rs.next()) {
                String entrada = rs.getString("tax_descricao") + ": " + String.format("%.2f", rs.getDouble("rtx_valor"));
                // A fee is skipped only if the same whole entry has already been added.
                if (!entradas.add(entrada)) {
                    continue;
                }
                // The separator goes before every entry except the first.
                if (!(Funcoes.textoVazio(retorno))) {
                    retorno += " ;  ";
                }
                retorno += entrada;
            }
            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retorno;
    }

    public String getDescricaoEspecie(int codEspecie, String filialPadrao, final Statement st) {
        String retorno = "";
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT e.epc_descricao ");
        sql.append(" FROM especie e ");
        // The branch is quoted as text, while the species code is appended as a number.
        sql.append(" WHERE e.fil_codigo = ").append(literalSql(filialPadrao));
        sql.append(" AND e.epc_codigo = ").append(codEspecie);
        ResultSet rs;
        try {
            rs = st.executeQuery(sql.toString());
            if (rs.next()) {
                retorno = rs.getString("epc_descricao");
            }
            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retorno;
    }

    public String getDescricaoRaca(int codRaca, String filialPadrao, final Statement st) {
        String retorno = "";
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT r.rac_descricao ");
        sql.append(" FROM raca r ");
        sql.append(" WHERE r.fil_codigo = ").append(literalSql(filialPadrao));
        sql.append(" AND r.rac_codigo = ").append(codRaca);
        ResultSet rs;
        try {
            rs = st.executeQuery(sql.toString());
            if (rs.next()) {
                retorno = rs.getString("rac_descricao");
            }
            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Quotes text the same way as the contact report DAO, doubling inner single quotes and turning
     * null into the unquoted keyword null.
     */
    private static String literalSql(final String valor) {
        if (valor == null) {
            return "null";
        }
        return "'" + valor.replace("'", "''") + "'";
    }

}
