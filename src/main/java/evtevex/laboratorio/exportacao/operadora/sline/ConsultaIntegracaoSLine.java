/*
 * Serves the SLine protocol's integration screen by handing each operation to ConsultaSLineDao,
 * passing the SLINE protocol where the DAO needs one. Resending a log does not transmit anything
 * here. It resets the log's export row through the DAO and then calls Conexao.arquivaSQL. On an
 * SQLException, the private rollback calls Conexao.anulaSQL, and the error is rethrown as an
 * IntegracaoException keyed by the log code.
 */
package evtevex.laboratorio.exportacao.operadora.sline;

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

public class ConsultaIntegracaoSLine implements ConsultaIntegracao {
	private ConsultaSLineDao dao = new ConsultaSLineDao();

	
	public int consultarLogsHaEnviar() throws IntegracaoException {
		return dao.consultarLogsHaEnviar(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SLINE);
	}

	public RetornoOperadora reenviarLog(LogIntegracaoOperadora log) throws IntegracaoException {

		try {
			dao.marcarParaExportar(log);
			Conexao.arquivaSQL();
		} catch (SQLException e) {
			rollback(log);
			throw new IntegracaoException(log.getCodigoLog(), e.getMessage(), "", true);
		}

		// Success yields a RetornoOperadora of three empty strings, so a resend carries no
		// operator response back to the caller.
		return new RetornoOperadora("", "", "");
	}

	/**
	 * If anulaSQL itself fails, the IntegracaoException thrown here leaves reenviarLog at once and
	 * replaces the one it was about to throw for the original SQLException.
	 */
	private void rollback(LogIntegracaoOperadora log) throws IntegracaoException {
		try {
			Conexao.anulaSQL();
		} catch (SQLException e) {
			throw new IntegracaoException(log.getCodigoLog(), e.getMessage(), "", true);
		}
	}

	
	public List<Registro> buscarRegistros(IntervaloData intervalo, Filtros filtros, boolean filtraLogsRejeitados) throws IntegracaoException {

		return dao.buscarRegistrosLog(intervalo, filtros, filtraLogsRejeitados);
	}

	public void atualizarLogEditado(String codFilial, String codLog, String codRequisicao) throws Exception {
		dao.atualizarLogEditado( codFilial,  codLog,  codRequisicao);
	}

	@Override
	public void teste() {
		
	}


}
