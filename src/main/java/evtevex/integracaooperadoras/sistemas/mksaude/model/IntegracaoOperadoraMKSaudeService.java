/*
 * Exposes the guide-number check and the log return update by delegating each call directly to one
 * IntegracaoOperadoraMKSaudeDao instance, with no extra logic.
 */
package evtevex.integracaooperadoras.sistemas.mksaude.model;

import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;

import java.sql.SQLException;

public class IntegracaoOperadoraMKSaudeService {

    /**
     * A single DAO instance is created per service and shared by both methods.
     */
    private final IntegracaoOperadoraMKSaudeDao dao = new IntegracaoOperadoraMKSaudeDao();

    public boolean requisicaoComNumeroDeGuiaPreenchido(LogIntegracaoOperadora log) throws SQLException {
        return dao.requisicaoComNumeroDeGuiaPreenchido(log);
    }

    public void atualizarRetornoLog(LogIntegracaoOperadora log, String mensagemRetorno) throws SQLException {
        dao.atualizarRetornoLog(log, mensagemRetorno);
    }
}
