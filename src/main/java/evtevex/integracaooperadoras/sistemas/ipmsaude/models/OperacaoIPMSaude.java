/*
 * Pairs an operation's log record with the result-list information returned for it, so both travel
 * together. The two references are independent, and each stays null until its setter is called.
 */
package evtevex.integracaooperadoras.sistemas.ipmsaude.models;

import atende.net.InformacoesListaResultados;

import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;

public class OperacaoIPMSaude {
	
	private LogIntegracaoOperadora logIntegracaoOperadora;
	
	private InformacoesListaResultados informacoesListaResultados;

	public InformacoesListaResultados getInformacoesListaResultados() {
		return informacoesListaResultados;
	}

	public LogIntegracaoOperadora getLogIntegracaoOperadora() {
		return logIntegracaoOperadora;
	}

	public void setLogIntegracaoOperadora(LogIntegracaoOperadora logIntegracaoOperadora) {
		this.logIntegracaoOperadora = logIntegracaoOperadora;
	}

	
	public void setInformacoesListaResultados(InformacoesListaResultados informacoesListaResultados) {
		this.informacoesListaResultados = informacoesListaResultados;
	}
	
	
}
