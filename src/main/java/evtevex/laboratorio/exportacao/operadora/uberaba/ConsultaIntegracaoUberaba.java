/*
 * Serves the Uberaba protocol's integration screen through ConsultaUberabaDao. A resend copies the
 * log into a new, unexported row and then marks the original row as exported. Both writes happen
 * before a single Conexao.arquivaSQL call. If either step throws an SQLException, the private
 * rollback calls anulaSQL before the error is rethrown with the log code. Search errors come back
 * as IntegracaoException with code -1, as no log is at hand.
 */
package evtevex.laboratorio.exportacao.operadora.uberaba;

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

public class ConsultaIntegracaoUberaba implements ConsultaIntegracao {
	private ConsultaUberabaDao dao = new ConsultaUberabaDao();

	
	public int consultarLogsHaEnviar() throws IntegracaoException {
		return dao.consultarLogsHaEnviar(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UBERABA);
	}

	public RetornoOperadora reenviarLog(LogIntegracaoOperadora log) throws IntegracaoException {
		try {
			dao.criarNovoLog(log);
			dao.marcarLogComoExportado(log);

			Conexao.arquivaSQL();
		} catch (SQLException e) {
			rollback(log);
			throw new IntegracaoException(log.getCodigoLog(), e.getMessage(), "", true);
		}

		// Success yields a RetornoOperadora of three empty strings, so callers get no operator
		// response from a resend.
		return new RetornoOperadora("", "", "");
	}

	
	public List<Registro> buscarRegistros(IntervaloData intervalo, Filtros filtros, boolean filtraLogsRejeitados) throws IntegracaoException {
		try {
			return dao.buscarRegistrosLog(intervalo, filtros, filtraLogsRejeitados);
		} catch (SQLException e) {
			throw new IntegracaoException(-1, e.getMessage(), "", true);
		}
	}

	/**
	 * A failure inside anulaSQL throws its own IntegracaoException, which replaces the one
	 * reenviarLog was about to throw.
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
