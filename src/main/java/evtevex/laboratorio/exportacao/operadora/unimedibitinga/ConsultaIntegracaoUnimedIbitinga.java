/*
 * Implements ConsultaIntegracao for the IBI protocol on top of
 * ConsultaIntegracaoUnimedIbitingaDao. Counting and searching simply delegate to the DAO.
 * Resending marks the log for export again and then calls Conexao.arquivaSQL. If either step
 * throws SQLException, the private rollback calls Conexao.anulaSQL before the error is rethrown.
 * On success the returned RetornoOperadora holds only empty strings, since no operator service is
 * contacted.
 */
package evtevex.laboratorio.exportacao.operadora.unimedibitinga;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracao;
import evtevex.laboratorio.exportacao.operadora.RetornoOperadora;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.util.List;

public class ConsultaIntegracaoUnimedIbitinga implements ConsultaIntegracao {

    /**
     * Final and built when the field is initialised, so each instance owns exactly one DAO.
     */
    private final ConsultaIntegracaoUnimedIbitingaDao dao = new ConsultaIntegracaoUnimedIbitingaDao();

    @Override
    public int consultarLogsHaEnviar() throws IntegracaoException {
        return dao.consultarLogsHaEnviar(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.IBI);
    }

    @Override
    public RetornoOperadora reenviarLog(LogIntegracaoOperadora log) throws IntegracaoException {
        try {
            dao.marcarParaExportar(log);
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            // The undo runs before the throw so the pending update is discarded. If anulaSQL
            // itself fails, its exception is thrown instead of the original one.
            rollback(log);
            throw new IntegracaoException(log.getCodigoLog(), e.getMessage(), "", true);
        }
        return new RetornoOperadora("", "", "");
    }

    @Override
    public List<Registro> buscarRegistros(IntervaloData intervalo, Filtros itens, boolean filtraLogsRejeitados) throws IntegracaoException {
        return dao.buscarRegistrosLog(intervalo, itens, filtraLogsRejeitados);
    }

    /**
     * Turns an anulaSQL failure into an IntegracaoException built like the caller's: the log code,
     * the message, an empty string and true.
     */
    private void rollback(LogIntegracaoOperadora log) throws IntegracaoException {
        try {
            Conexao.anulaSQL();
        } catch (SQLException e) {
            throw new IntegracaoException(log.getCodigoLog(), e.getMessage(), "", true);
        }
    }

    @Override
    public void teste() {

    }
}
