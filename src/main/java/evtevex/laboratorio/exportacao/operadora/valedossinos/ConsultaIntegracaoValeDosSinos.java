/*
 * Implements ConsultaIntegracao for the SINOS protocol by handing database work to
 * ConsultaValeDosSinosDao and turning SQLExceptions into IntegracaoException. Resending a log does
 * not contact the operator. Instead it resets the log's eio_situacao through the DAO and then
 * calls Conexao.arquivaSQL. If the update fails, the private rollback calls Conexao.anulaSQL
 * before the error is rethrown. The ValeDosSinosService field is used only by teste.
 */
package evtevex.laboratorio.exportacao.operadora.valedossinos;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.unimed.sinos.ValeDosSinosService;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracao;
import evtevex.laboratorio.exportacao.operadora.RetornoOperadora;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.util.List;

public class ConsultaIntegracaoValeDosSinos implements ConsultaIntegracao {

    private ConsultaValeDosSinosDao dao;
    private ValeDosSinosService service;

    public ConsultaIntegracaoValeDosSinos() {
        this.dao = new ConsultaValeDosSinosDao();
        this.service = new ValeDosSinosService();
    }

    @Override
    public int consultarLogsHaEnviar() throws IntegracaoException {
        return dao.consultarLogsHaEnviar(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SINOS);
    }

    @Override
    public RetornoOperadora reenviarLog(LogIntegracaoOperadora log) throws IntegracaoException {
        try {
            dao.atualizarLogCorrigidoParaExportar(log);
            // Runs only after the update returned without error, so a failed update never reaches
            // arquivaSQL.
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            rollback(log);
            throw new IntegracaoException(log.getCodigoLog(), e.getMessage(), "", true);
        }
        
        // All three fields are empty because this path gets no reply from the operator.
        return new RetornoOperadora("", "", "");
    }
    
    /**
     * If anulaSQL itself fails, this exception replaces the one reenviarLog was about to throw,
     * and the original update error's message is lost.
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
        try {
            return dao.buscarRegistrosLog(intervalo, itens, filtraLogsRejeitados);
        } catch (SQLException e) {
            // No single log is involved in a search, so -1 is passed where reenviarLog passes the
            // log's code.
            throw new IntegracaoException(-1L, e.getMessage(), "", true);
        }
    }
    
    @Override
    public void teste() {
        try {
            service.testeLog();
        } catch (Exception e) {
        }
    }

}
