/*
 * Adapts the MK protocol to ConsultaIntegracao by delegating all database work to one
 * ConsultaMKSaudeDao held for the life of the instance. Counting pending logs and searching
 * records pass straight through to the DAO. A search's SQLException is rethrown as
 * IntegracaoException. Resending a log inserts a new row, flags the given log as exported and then
 * calls Conexao.arquivaSQL(). If any of these steps throws SQLException, Conexao.anulaSQL() is
 * called before the error is rethrown.
 */
package evtevex.laboratorio.exportacao.operadora.mksaude;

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

/**
 * Esta classe é a implementação de ConsultaIntegracao para o sistema MK.
 */
public class ConsultaIntegracaoMkSaude implements ConsultaIntegracao {

	private final ConsultaMKSaudeDao dao = new ConsultaMKSaudeDao();
	
	public ConsultaIntegracaoMkSaude() {
	}

	 @Override
	public int consultarLogsHaEnviar() throws IntegracaoException {
	    // Relies on the count inherited from ConsultaIntegracaoOperadoraDao, which is given the MK
	    // protocol constant; the SIMUS DAO overrides this method instead.
	    return dao.consultarLogsHaEnviar(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.MK);
	}
	
	@Override
	public RetornoOperadora reenviarLog(LogIntegracaoOperadora log) throws IntegracaoException {
		try {
			// The insert runs before the update, and arquivaSQL is reached only after both
			// succeed, so a failure in either lands in the catch with both pending.
			dao.criarNovoLog(log);
			dao.marcarLogComoExportado(log);
			Conexao.arquivaSQL();
			
		} catch (SQLException e) {
			rollback(log);
			throw new IntegracaoException(log.getCodigoLog(), e.getMessage(), "", true);
		}
		// Success is reported as a RetornoOperadora of three empty strings; failures surface only
		// as exceptions.
		return new RetornoOperadora("",	"",	"");
	}
	
	/**
	 * <p>Desfaz qualquer alteração realizada no banco.</p>
	 * 
	 * @param log
	 * @throws IntegracaoException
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
			// A search is tied to no single log, so the exception carries -1 as its log code.
			throw new IntegracaoException(-1, e.getMessage(), "", true);
		}
	}

	@Override
	public void teste() {
		
	}




}
