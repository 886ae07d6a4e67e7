/*
 * Reads and requeues UNIMEDPR integration logs in exportaintegracaooperadora, reusing the query
 * builder and row mapper inherited from ConsultaIntegracaoOperadoraDao. The listing method owns
 * its Statement from Conexao and closes it itself. The requeue method only issues the update and
 * leaves arquivaSQL or anulaSQL to its caller.
 */
package evtevex.laboratorio.exportacao.operadora.unimedpr;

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

public class ConsultaUnimedPRDao extends ConsultaIntegracaoOperadoraDao {

    /**
     * A null statement gives an empty list rather than an error. Every row is passed to montaDados
     * and added without a null check. Any exception, SQL or not, is wrapped with code 0 because no
     * single log is involved.
     */
    public List<Registro> buscarRegistrosLog(IntervaloData intervalo, Filtros itens, boolean filtraLogsRejeitados) throws IntegracaoException {
        Statement st = Conexao.getStatement();
        List<Registro> logs = new ArrayList<>();
        try {
            if (st != null) {
                ResultSet rs = Conexao.executeQuery(st, getSqlConsulta(intervalo, itens, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDPR, filtraLogsRejeitados));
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
     * Parameters are bound by position: 1 is the long log code, 2 the filial, 3 the convenio. The
     * empty situacao and null retorno clear the outcome of the previous attempt, and eio_exportado
     * false makes the row pending again.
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
