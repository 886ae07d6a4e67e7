/*
 * Database access for IBI integration logs, extending ConsultaIntegracaoOperadoraDao for its
 * shared SQL builder and row mapper. buscarRegistrosLog runs the inherited query restricted to the
 * IBI protocol and maps each row into a Registro. marcarParaExportar clears a log's export state
 * in exportaintegracaooperadora so the log is pending again. Neither method calls arquivaSQL or
 * anulaSQL; ending the transaction is left to the caller.
 */
package evtevex.laboratorio.exportacao.operadora.unimedibitinga;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracaoOperadoraDao;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ConsultaIntegracaoUnimedIbitingaDao extends ConsultaIntegracaoOperadoraDao {

    /**
     * Returns an empty list when Conexao.getStatement yields null. Any failure, including errors
     * while mapping a row, becomes an IntegracaoException with code 0, and the statement is closed
     * in finally on every path.
     */
    public List<Registro> buscarRegistrosLog(IntervaloData intervalo, Filtros itens, boolean filtraLogsRejeitados) throws IntegracaoException {
        Statement st = Conexao.getStatement();
        List<Registro> logs = new ArrayList<>();
        try {
            if (st != null) {
                ResultSet rs = Conexao.executeQuery(st, getSqlConsulta(intervalo, itens, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.IBI, filtraLogsRejeitados));
                while (rs.next()) {
                    logs.add(montaDados(rs));
                }
            }
        } catch (Exception e) {
            throw new IntegracaoException(0, e.getMessage(), "", true);
        } finally {
            Conexao.fecharStatement(st);
        }
        return logs;
    }

    /**
     * Resets the one log identified by the composite key of log code, filial and convenio:
     * eio_exportado becomes false, eio_situacao an empty string and eio_retorno null. If no row
     * matches, executeUpdate affects zero rows and nothing reports it.
     */
    public void marcarParaExportar(LogIntegracaoOperadora log) throws SQLException {
        String sql = "update exportaintegracaooperadora "
                + " set eio_exportado = false, eio_situacao = '', eio_retorno = null "
                + " where eio_codigo = ? and fil_codigo = ? and con_codigo = ?;";
        PreparedStatement pr = Conexao.getPreparedStatement(sql);
        pr.setLong(1, log.getCodigoLog());
        pr.setInt(2, log.getCodigoFilial());
        pr.setInt(3, log.getCodigoConvenio());
        pr.executeUpdate();
        pr.close();
    }
}
