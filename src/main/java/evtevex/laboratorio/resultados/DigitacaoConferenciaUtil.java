/*
 * Looks up exam data for result entry through parameterized queries run on the connection behind a
 * given Statement. One query finds the default method code for an exam and material in a branch.
 * The other finds the active-ingredient interaction rows tied to a requisition's medications. Both
 * public methods bind numeric codes through setCodigo, log any failure through ErrorLogger instead
 * of passing it on, and close their result set and statement in finally blocks.
 */
package evtevex.laboratorio.resultados;

import evtevex.util.DBUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class DigitacaoConferenciaUtil {

    /**
     * Binds a numeric code as BIGINT: null becomes SQL NULL, otherwise the text is trimmed and
     * parsed, so " 12 " binds 12. Text that is not a whole number throws NumberFormatException,
     * which the callers' catch blocks log.
     */
    private static void setCodigo(PreparedStatement ps, int indice, String valor) throws SQLException {
        if (valor == null) {
            ps.setNull(indice, Types.BIGINT);
        } else {
            ps.setLong(indice, Long.parseLong(valor.trim()));
        }
    }

    /**
     * Closes the statement when present and swallows a close failure, so the finally block cannot
     * replace the query's own outcome with that exception.
     */
    private static void fecharStatement(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                // ignora falha ao fechar
            }
        }
    }

    public static Integer metodoPadraoExame (Statement st, String filial, String exame, String material) throws SQLException {
        ResultSet rs = null;
        PreparedStatement ps = null;
        // Stays -1 when no row matches or the query fails, and that is the value callers receive
        // in those cases.
        int codigoMetodo = -1;
        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" select ");
            buf.append(" emc.met_codigo as codigoMetodo ");
            buf.append(" from examematcoleta emc ");
            buf.append(" left join metodologia met on emc.fil_codigo = met.fil_codigo and emc.met_codigo = met.met_codigo");
            buf.append(" where emc.fil_codigo = ?");
            buf.append(" and emc.exa_codigo = ? ");
            buf.append(" and emc.mco_codigo = ?");
            ps = st.getConnection().prepareStatement(buf.toString());
            setCodigo(ps, 1, filial);
            ps.setString(2, exame);
            setCodigo(ps, 3, material);
            rs = ps.executeQuery();
            // If several rows match, each one overwrites the previous, so the last row read wins.
            // A NULL met_codigo reads as 0 through getInt.
            while (rs.next()) {
                codigoMetodo = rs.getInt("codigoMetodo");
            }
            return codigoMetodo;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
        finally{
            DBUtil.fecharResultSet(rs);
            fecharStatement(ps);
        }
        return codigoMetodo;
    }

    public static List<Registro> getPrincipiosExame(Statement st, String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial) {
        // Stays null, not an empty list, when st is null, no row matches or the query fails, so
        // callers must test for null.
        List<Registro> retorno = null;
        if (st != null) {
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                StringBuilder bui = new StringBuilder();
                bui.append("select distinct a.mto_descricao, a.mto_indicacao, a.mto_interacao, d.prc_mensagem, d.prc_descricao, ");
                bui.append("e.exa_codigo, e.mco_codigo, e.exp_mensagem, e.exp_diminuif, e.exp_diminuia, e.exp_aumentof, e.exp_aumentoa ");
                bui.append("from medicamentos a ");
                bui.append("left join medprincipios b on a.fil_codigo = b.fil_codigo and a.mto_codigo = b.mto_codigo ");                
                bui.append("left join requisicaomedicamento c on b.mto_codigo = c.mto_codigo and b.fil_codigo = c.fil_codigo ");
                bui.append("left join principios d on b.prc_codigo = d.prc_codigo and b.fil_codigo = d.fil_codigo ");
                bui.append("left join examesprincipios e on b.fil_codigo = e.fil_codigo and b.prc_codigo = e.prc_codigo ");
                // Because the where clause filters on columns of c and e, rows where those left
                // joins found no match are dropped.
                bui.append("where c.req_codigo = ?");
                bui.append(" and e.fil_codigo = ?");
                bui.append(" and e.exa_codigo = ?");
                bui.append(" and e.mco_codigo = ?");
                ps = st.getConnection().prepareStatement(bui.toString());
                // Parameters bind in a different order from the method signature: the requisition
                // binds first and the branch second.
                setCodigo(ps, 1, codigoRequisicao);
                setCodigo(ps, 2, codigoFilial);
                ps.setString(3, codigoExame);
                setCodigo(ps, 4, codigoMaterial);
                rs = ps.executeQuery();
                while (rs.next()) {
                    if (null == retorno) {
                        retorno = new ArrayList<Registro>();
                    }
                    retorno.add(new Registro(rs));
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "DigitacaoConferenciaUtil: 81");
            } finally {
                DBUtil.fecharResultSet(rs);
                fecharStatement(ps);
            }
        }
        return retorno;
    }

}
