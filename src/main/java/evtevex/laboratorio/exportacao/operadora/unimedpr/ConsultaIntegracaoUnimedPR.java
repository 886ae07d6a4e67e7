/*
 * Implements ConsultaIntegracao for the UNIMEDPR protocol using ConsultaUnimedPRDao. Counting
 * pending logs and listing records are pure delegation. Resending requeues the log in the database
 * and calls Conexao.arquivaSQL. On SQLException it calls Conexao.anulaSQL through rollback and
 * then throws. Success returns a RetornoOperadora made of three empty strings.
 */
package evtevex.laboratorio.exportacao.operadora.unimedpr;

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

public class ConsultaIntegracaoUnimedPR implements ConsultaIntegracao {

    /**
     * Assigned once in the constructor and shared by all later calls.
     */
    private ConsultaUnimedPRDao dao;

    public ConsultaIntegracaoUnimedPR() {
        this.dao = new ConsultaUnimedPRDao();
    }

    @Override
    public int consultarLogsHaEnviar() throws IntegracaoException {
        return dao.consultarLogsHaEnviar(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDPR);
    }

    @Override
    public RetornoOperadora reenviarLog(LogIntegracaoOperadora log) throws IntegracaoException {
        try {
            dao.marcarParaExportar(log);
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            // Must run before the throw so the update is undone. A failure inside rollback
            // surfaces instead of the original SQLException.
            rollback(log);
            throw new IntegracaoException(log.getCodigoLog(), e.getMessage(), "", true);
        }
        return new RetornoOperadora("", "", "");
    }

    /**
     * Converts an anulaSQL failure into IntegracaoException keyed by the log's code, so the caller
     * sees one exception type either way.
     */
    private void rollback(LogIntegracaoOperadora log) throws IntegracaoException {
        try {
            Conexao.anulaSQL();
        } catch (SQLException e) {
            throw new IntegracaoException(log.getCodigoLog(), e.getMessage(), "", true);
        }
    }

    @Override
    public List<Registro> buscarRegistros(IntervaloData intervalo, Filtros itens, boolean filtraLogsRejeitados) throws IntegracaoException {
        return dao.buscarRegistrosLog(intervalo, itens, filtraLogsRejeitados);
    }

    @Override
    public void teste() {

    }
}
