/*
 * Bundles one result-return record with the operation it belongs to. Both are plain references set
 * and read through accessors, and either stays null until its setter runs.
 */
package evtevex.integracaooperadoras.sistemas.ipmsaude.models;

import atende.net.InformacoesRetornoResultado;

public class RetornoIPMSaudeVO {
	
	private InformacoesRetornoResultado informacoesRetornoResultado;
	
	private OperacaoIPMSaude operacaoIPMSaude;

	public InformacoesRetornoResultado getInformacoesRetornoResultado() {
		return informacoesRetornoResultado;
	}

	public void setInformacoesRetornoResultado(InformacoesRetornoResultado informacoesRetornoResultado) {
		this.informacoesRetornoResultado = informacoesRetornoResultado;
	}

	public OperacaoIPMSaude getOperacaoIPMSaude() {
		return operacaoIPMSaude;
	}

	public void setOperacaoIPMSaude(OperacaoIPMSaude operacaoIPMSaude) {
		this.operacaoIPMSaude = operacaoIPMSaude;
	}

	
}
