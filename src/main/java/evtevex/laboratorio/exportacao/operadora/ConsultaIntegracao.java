/*
 * Contract for a per-operator log query: count logs still to send, resend one
 * LogIntegracaoOperadora for a RetornoOperadora, and list Registro rows for a date range and
 * Filtros, with failures reported as IntegracaoException.
 */
package evtevex.laboratorio.exportacao.operadora;

import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.tabela.Registro;

import java.util.List;

public interface ConsultaIntegracao {

	int consultarLogsHaEnviar() throws IntegracaoException;

	RetornoOperadora reenviarLog(LogIntegracaoOperadora log) throws IntegracaoException;

	List<Registro> buscarRegistros(IntervaloData intervalo, Filtros filtros, boolean filtraLogsRejeitados) throws IntegracaoException;
	
	void teste();
	
}
