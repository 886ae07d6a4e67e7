/*
 * Serves the Unimed Baixa Mogiana protocol's integration screen through ConsultaBaixaMogianaDao.
 * Resending a log only clears the situation of a row that was marked corrected, and then calls
 * Conexao.arquivaSQL. On an SQLException, the private rollback calls anulaSQL, and the error is
 * rethrown as an IntegracaoException carrying the log code. Failed searches are reported with code
 * -1, since no single log applies.
 */
package evtevex.laboratorio.exportacao.operadora.unimedbaixamogiana;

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

public class ConsultaIntegracaoBaixaMogiana implements ConsultaIntegracao {
	private ConsultaBaixaMogianaDao dao = new ConsultaBaixaMogianaDao();

	
	public int consultarLogsHaEnviar() throws IntegracaoException {
		return dao.consultarLogsHaEnviar(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDBXMOGIANA);
	}

	public RetornoOperadora reenviarLog(LogIntegracaoOperadora log) throws IntegracaoException {

		try {
			dao.atualizarLogCorrigidoParaExportar(log);
			Conexao.arquivaSQL();
		} catch (SQLException e) {
			rollback(log);
			throw new IntegracaoException(log.getCodigoLog(), e.getMessage(), "", true);
		}

		// Success yields a RetornoOperadora of three empty strings whether or not the update
		// matched a row.
		return new RetornoOperadora("", "", "");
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

	
	public List<Registro> buscarRegistros(IntervaloData intervalo, Filtros filtros, boolean filtraLogsRejeitados) throws IntegracaoException {
		try {
			return dao.buscarRegistrosLog(intervalo, filtros, filtraLogsRejeitados);
		} catch (SQLException e) {
			throw new IntegracaoException(-1, e.getMessage(), "", true);
		}

	}

	@Override
	public void teste() {
		
	}

}
