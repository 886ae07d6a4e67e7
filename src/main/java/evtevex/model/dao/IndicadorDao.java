/*
 * Counts three kinds of rows for one filial code: requisitions recollected today, agendamento rows
 * for today, and preagendamento rows in situation A. Each method runs one count query with the
 * filial as its only bound parameter. If the query throws, the method logs the error through
 * ErrorLogger and returns 0. The finally block closes the result set first and the statement
 * second.
 */
package evtevex.model.dao;

import evtevex.comum.Conexao;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class IndicadorDao {

    public int carregarValorRecoletas(int filial) {
        // The value stays 0 when no row comes back or an exception is caught, so a failed query
        // looks the same to callers as a real zero.
        int retorno = 0;
        // distinct req_codigo counts each requisition once; for example, three recollected exam
        // rows on requisition 10 and one row on requisition 11 give 2. The ::date cast drops the
        // time part, so any moment today matches current_date.
        String sql = "select count(distinct req_codigo) from examerequisicao where exr_datarecoleta::date = current_date and exr_situacao = " + StringUtil.textoDBEscape("R") + "and fil_codigo = ? and exr_excluido = false";

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            ps = Conexao.getPreparedStatement(sql);
            ps.setInt(1, filial);

            rs = ps.executeQuery();
            if (rs.next()) {
                retorno = rs.getInt(1);
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, "Não foi possível realizar a contagem de recoletas", e.getStackTrace());
        } finally {
            Conexao.fecharResultSet(rs);
            Conexao.fecharStatement(ps);
        }
        return retorno;
    }

    public int carregarValorAgendamentos(int filial) {
        int retorno = 0;
        // count(agd_codigo) counts every row that has a code, not distinct codes.
        // agd_datahoraagenda is cast to a date so that only today's rows are kept.
        String sql = "select count(agd_codigo) from agendamento where agd_datahoraagenda::date = current_date and agd_situacao = " + StringUtil.textoDBEscape("A") + "and fil_codigo = ?";

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            ps = Conexao.getPreparedStatement(sql);
            ps.setInt(1, filial);

            rs = ps.executeQuery();
            if (rs.next()) {
                retorno = rs.getInt(1);
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, "Não foi possível realizar a contagem de agendamentos", e.getStackTrace());
        } finally {
            Conexao.fecharResultSet(rs);
            Conexao.fecharStatement(ps);
        }
        return retorno;
    }

    public int carregarValorPreAgendamentos(int filial) {
        int retorno = 0;
        // There is no date filter here, so every preagendamento row of the filial in situation A
        // is counted, whatever its day.
        String sql = "select count(pre_codigo) from preagendamento where pre_situacao = " + StringUtil.textoDBEscape("A") + "and fil_codigo = ?";

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            ps = Conexao.getPreparedStatement(sql);
            ps.setInt(1, filial);

            rs = ps.executeQuery();
            if (rs.next()) {
                retorno = rs.getInt(1);
            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, "Não foi possível realizar a contagem de pré-agendamentos", e.getStackTrace());
        } finally {
            Conexao.fecharResultSet(rs);
            Conexao.fecharStatement(ps);
        }
        return retorno;
    }

}
