/*
 * Holds the header of a procedure-request response as plain mutable fields: origin, destination,
 * the standard version string and the transaction identification. Every field starts null and
 * nothing here checks or fills them, so code reading a deserialized header must expect any part to
 * be absent.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class RetornoSolicitaProcedimentoCabecalhoIPSM {

	private RetornoSolicitaProcedimentoOrigemIPSM origem;
	private RetornoSolicitaProcedimentoDestinoIPSM destino;
	private String versaoPadrao;
	private RetornoSolicitaProcedimentoIdentificacaoTransacaoIPSM identificacaoTransacao;

	public RetornoSolicitaProcedimentoOrigemIPSM getOrigem() {
		return origem;
	}

	public void setOrigem(RetornoSolicitaProcedimentoOrigemIPSM origem) {
		this.origem = origem;
	}

	public RetornoSolicitaProcedimentoDestinoIPSM getDestino() {
		return destino;
	}

	public void setDestino(RetornoSolicitaProcedimentoDestinoIPSM destino) {
		this.destino = destino;
	}

	public String getVersaoPadrao() {
		return versaoPadrao;
	}

	public void setVersaoPadrao(String versaoPadrao) {
		this.versaoPadrao = versaoPadrao;
	}

	public RetornoSolicitaProcedimentoIdentificacaoTransacaoIPSM getIdentificacaoTransacao() {
		return identificacaoTransacao;
	}

	public void setIdentificacaoTransacao(RetornoSolicitaProcedimentoIdentificacaoTransacaoIPSM identificacaoTransacao) {
		this.identificacaoTransacao = identificacaoTransacao;
	}

}
