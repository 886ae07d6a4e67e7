/*
 * Reads interface log entries from the loginterface table through prepared statements obtained
 * from Conexao. buscarRegistros adds a filter to the shared base select, binds the branch, the
 * interface and a day range, and maps each row, in time order, to a LogRegistroInterface.
 * buscarDadosComunicacao reads the lin_operacao column of one entry. A null date bound is replaced
 * by one of the far-off dates built in the static helpers, and SQL failures are rethrown as
 * ConsultaLogException.
 */
package evtevex.laboratorio.cadastro.interfaceamento.consulta.dao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.cadastro.interfaceamento.consulta.ConsultaLogException;
import evtevex.laboratorio.cadastro.interfaceamento.consulta.LogComunicacaoInterface;
import evtevex.laboratorio.cadastro.interfaceamento.consulta.LogRegistroInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConsultaLogDaoImpl implements ConsultaLogDao {

    /**
     * Fallback bounds for a missing start or end date. Only year, month and day are set, so the
     * time of day comes from the moment the class loads; the date cast in the query makes that
     * time irrelevant.
     */
    private static final Date DATE_MAXIMA = dateMaxima();
    private static final Date DATE_MINIMA = dateMinima();
    protected final static String[] campos = {"lin_codigo", "fil_codigo", "int_codigo", "lin_datahora", "lin_operacao"};
    public static final String TABLE = "loginterface";

    private static Date dateMaxima() {
        Calendar cal = Calendar.getInstance();
        cal.set(5874897, Calendar.FEBRUARY, 1);
        return cal.getTime();
    }

    private static Date dateMinima() {
        Calendar cal = Calendar.getInstance();
        cal.set(-4712, Calendar.FEBRUARY, 1);
        return cal.getTime();
    }

    /**
     * Base select with no filter, so each caller appends its own where clause; its columns are the
     * ones extrairLogRegistroInterface reads.
     */
    private static final String getSqlBuscarRegistros() {
        StringBuilder sql = new StringBuilder();

        sql.append(" select int_codigo, lin_codigo, fil_codigo, lin_datahora");
        sql.append(" from ").append(TABLE);

        return sql.toString();
    }

    private static final String getSqlBuscarDadosComunicacao() {
        StringBuilder sql = new StringBuilder();
        sql.append(" select lin_operacao ");
        sql.append(" from ").append(TABLE);

        return sql.toString();
    }

    public List<LogRegistroInterface> buscarRegistros(Integer codigoFilial, Integer codigoInterface, Date inicio, Date fim) throws ConsultaLogException {
        List<LogRegistroInterface> logsConsultados = new ArrayList<>();

        // An open end of the range is widened to a fallback bound, so with both dates null every
        // entry for the branch and interface is returned.
        if (inicio == null) {
            inicio = DATE_MINIMA;
        }
        if (fim == null) {
            fim = DATE_MAXIMA;
        }
        ResultSet rs = consultarRegistros(codigoFilial, codigoInterface, inicio, fim);

        try {
            while (rs.next()) {
                logsConsultados.add(extrairLogRegistroInterface(rs));
            }

            return logsConsultados;
        } catch (SQLException e) {
            throw new ConsultaLogException(e);
        }

    }

    /**
     * getInt yields 0 for an SQL NULL, so a missing code arrives as 0 rather than null. The
     * constructor takes branch, interface, id and timestamp in that order.
     */
    private LogRegistroInterface extrairLogRegistroInterface(ResultSet rs) throws SQLException {
        Integer id = rs.getInt("lin_codigo");
        Integer filial = rs.getInt("fil_codigo");
        Integer interfacemanto = rs.getInt("int_codigo");
        Date data = rs.getTimestamp("lin_datahora");

        return new LogRegistroInterface(filial, interfacemanto, id, data);
    }

    private ResultSet consultarRegistros(Integer codigoFilial, Integer codigoInterface, Date inicio, Date fim) throws ConsultaLogException {

        StringBuilder sql = new StringBuilder(getSqlBuscarRegistros());

        sql.append(" where fil_codigo = ? ");
        sql.append(" and int_codigo = ? ");
        // Casting to date compares whole days, so both bounds are inclusive: with start and end on
        // the same day, an entry logged late that evening still matches.
        sql.append(" and cast(lin_datahora as date) >=  ? and cast(lin_datahora as date) <=  ?");
        sql.append(" order by lin_datahora asc ");

        PreparedStatement pr = Conexao.getPreparedStatement(sql.toString());
        try {
            // Unboxing the Integer arguments throws NullPointerException for null, and the catch
            // below does not wrap it.
            pr.setInt(1, codigoFilial);
            pr.setInt(2, codigoInterface);
            pr.setDate(3, formatarData(inicio));
            pr.setDate(4, formatarData(fim));

            return Conexao.executeQuery(pr);
        } catch (NumberFormatException | SQLException e) {
            throw new ConsultaLogException(e);
        }

    }

    private java.sql.Date formatarData(Date data) {
        return new java.sql.Date(data.getTime());
    }

    public LogComunicacaoInterface buscarDadosComunicacao(Integer filial, Integer codigoLog) throws ConsultaLogException {
        StringBuilder sql = new StringBuilder(getSqlBuscarDadosComunicacao());

        sql.append(" where fil_codigo = ? ");
        sql.append(" and lin_codigo = ? ");

        PreparedStatement pr = Conexao.getPreparedStatement(sql.toString());
        try {
            pr.setInt(1, filial);
            pr.setInt(2, codigoLog);

            ResultSet rs = Conexao.executeQuery(pr);

            // A missing entry yields an object holding an empty string instead of null or an
            // exception; only the first row is read.
            if (!rs.next()) {
                return new LogComunicacaoInterface("");
            }

            return new LogComunicacaoInterface(rs.getString("lin_operacao"));
        } catch (NumberFormatException | SQLException e) {
            throw new ConsultaLogException(e);
        }

    }
}
