/*
 * Implements ConsultaIntegracao for the SIMUS protocol through a ConsultaSIMUSDao, in the same
 * shape as the MK implementation. Resending a log inserts a copy and marks the original as
 * exported with situation 'C'. It then calls Conexao.arquivaSQL(). Any SQLException along the way
 * triggers Conexao.anulaSQL() and is rethrown as IntegracaoException carrying the log code.
 */
package evtevex.laboratorio.exportacao.operadora.simus;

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

public class ConsultaIntegracaoSIMUS implements ConsultaIntegracao {

	private ConsultaSIMUSDao dao = new ConsultaSIMUSDao();

	@Override
	public int consultarLogsHaEnviar() throws IntegracaoException {
	    // ConsultaSIMUSDao overrides this count, limiting it to convênios whose configuration
	    // names SIMUS.
	    return dao.consultarLogsHaEnviar(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SIMUS);
	}
	
	@Override
	public RetornoOperadora reenviarLog(LogIntegracaoOperadora log) throws IntegracaoException {
		try {
			// The copy is inserted before the original is marked, and arquivaSQL runs only once
			// both statements have succeeded.
			dao.criarNovoLog(log);
			dao.marcarLogComoExportado(log);
			Conexao.arquivaSQL();
			
		} catch (SQLException e) {
			rollback(log);
			throw new IntegracaoException(log.getCodigoLog(), e.getMessage(), "", true);
		}
		return new RetornoOperadora("",	"",	"");
	}
	
	@Override
	public List<Registro> buscarRegistros(IntervaloData intervalo, Filtros itens, boolean filtraLogsRejeitados) throws IntegracaoException {
		try {
			return dao.buscarRegistrosLog(intervalo, itens, filtraLogsRejeitados);
		} catch (SQLException e) {
			// Search failures belong to no single log, so -1 is used as the code.
			throw new IntegracaoException(-1, e.getMessage(), "", true);
		}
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
	public void teste() {
		
	}

}
