/*
 * Implements ConsultaIntegracao for the UNIMEDGUAXUPE protocol by delegating to a UnimedGuaxupeDao
 * that is created once per instance. Counting pending logs and searching records pass straight
 * through to that DAO. Resending does not contact the operator: it flags the log for export again
 * in the database, calls Conexao.arquivaSQL, and returns an empty RetornoOperadora.
 */
package evtevex.laboratorio.exportacao.operadora.unimedguaxupe;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.unimed.guaxupe.model.UnimedGuaxupeDao;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracao;
import evtevex.laboratorio.exportacao.operadora.RetornoOperadora;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.util.List;

public class ConsultaIntegracaoUnimedGuaxupe implements ConsultaIntegracao {

    /**
     * Created in the constructor and reused by every call on this instance.
     */
    private UnimedGuaxupeDao dao;

    public ConsultaIntegracaoUnimedGuaxupe() {
        this.dao = new UnimedGuaxupeDao();
    }

    @Override
    public int consultarLogsHaEnviar() throws IntegracaoException {
        // The protocol constant selects which operator's logs the DAO counts.
        return dao.consultarLogsHaEnviar(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDGUAXUPE);
    }

    @Override
    public RetornoOperadora reenviarLog(LogIntegracaoOperadora log) throws IntegracaoException {
        try {
            // Resending here is a database update followed by arquivaSQL. An SQLException from
            // either step is rethrown as IntegracaoException carrying the log's code.
            dao.marcarParaExportar(log);
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            throw new IntegracaoException(log.getCodigoLog(), e.getMessage(), "", true);
        }
        // All three fields are empty because no operator call is made; the log is only queued
        // again.
        return new RetornoOperadora("", "", "");
    }

    @Override
    public List<Registro> buscarRegistros(IntervaloData intervalo, Filtros itens, boolean filtraLogsRejeitados) throws IntegracaoException {
        return dao.buscarRegistrosLog(intervalo, itens, filtraLogsRejeitados);
    }

    @Override
    public void teste() {

    }
}
