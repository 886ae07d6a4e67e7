/*
 * Header of the cancellation request, grouping the transaction identification, the origin, the
 * destination and the standard version. The Jackson ObjectMapper used in
 * EnvioCancelamentoProcedimentoIPSM.toJson builds the JSON keys from these getter names, so
 * renaming a getter changes the message.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class EnvioCabecalhoCancelamentoProcedimentoIPSM {

	private EnvioIdentificacaoTransacaoCancelamentoProcedimentoIPSM identificacaoTransacao;
	private EnvioOrigemCancelamentoProcedimentoIPSM origem;
	private EnvioDestinoCancelamentoProcedimentoIPSM destino;
	/**
	 * fromDTO sets this to the fixed value 3.02.00 rather than taking it from the DTO.
	 */
	private String versaoPadrao;

	public EnvioDestinoCancelamentoProcedimentoIPSM getDestino() {
		return destino;
	}

	public EnvioIdentificacaoTransacaoCancelamentoProcedimentoIPSM getIdentificacaoTransacao() {
		return identificacaoTransacao;
	}

	public EnvioOrigemCancelamentoProcedimentoIPSM getOrigem() {
		return origem;
	}

	public String getVersaoPadrao() {
		return versaoPadrao;
	}

	public void setDestino(EnvioDestinoCancelamentoProcedimentoIPSM destino) {
		this.destino = destino;
	}

	public void setIdentificacaoTransacao(EnvioIdentificacaoTransacaoCancelamentoProcedimentoIPSM identificacaoTransacao) {
		this.identificacaoTransacao = identificacaoTransacao;
	}

	public void setOrigem(EnvioOrigemCancelamentoProcedimentoIPSM origem) {
		this.origem = origem;
	}

	public void setVersaoPadrao(String versaoPadrao) {
		this.versaoPadrao = versaoPadrao;
	}
}
