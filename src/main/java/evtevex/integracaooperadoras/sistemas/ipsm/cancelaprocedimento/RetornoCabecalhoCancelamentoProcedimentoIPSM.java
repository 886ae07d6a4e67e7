/*
 * Header of a cancellation reply, grouping the origin, the destination, the standard version text
 * and the transaction identification. Each part is its own bean, filled in by the JSON mapping in
 * RetornoCancelamentoProcedimentoIPSM.fromJson or by explicit setters. No field is checked, so any
 * header part missing from the reply stays null and readers must test for null before walking down
 * the tree.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class RetornoCabecalhoCancelamentoProcedimentoIPSM 
{
	private RetornoOrigemCancelamentoProcedimentoIPSM origem;
	private RetornoDestinoCancelamentoProcedimentoIPSM destino;
	/**
	 * Version held as text, copied unchanged from the reply.
	 */
	private String versaoPadrao;
	private RetornoIdentificacaoTransacaoCancelamentoProcedimentoIPSM identificacaoTransacao;
	
	public RetornoDestinoCancelamentoProcedimentoIPSM getDestino() {
		return destino;
	}
	public RetornoIdentificacaoTransacaoCancelamentoProcedimentoIPSM getIdentificacaoTransacao() {
		return identificacaoTransacao;
	}
	public String getVersaoPadrao() {
		return versaoPadrao;
	}
	public RetornoOrigemCancelamentoProcedimentoIPSM getOrigem() {
		return origem;
	}
	public void setDestino(RetornoDestinoCancelamentoProcedimentoIPSM destino) {
		this.destino = destino;
	}
	public void setIdentificacaoTransacao(
			RetornoIdentificacaoTransacaoCancelamentoProcedimentoIPSM identificacaoTransacao) {
		this.identificacaoTransacao = identificacaoTransacao;
	}
	public void setOrigem(RetornoOrigemCancelamentoProcedimentoIPSM origem) {
		this.origem = origem;
	}
	public void setVersaoPadrao(String versaoPadrao) {
		this.versaoPadrao = versaoPadrao;
	}
	

}
