/*
 * Builds the header of an outgoing procedure request, with the same four parts as the response
 * header: origin, destination, standard version and transaction identification. The fields are set
 * one by one and all start null, so the caller must fill each part it needs before the object is
 * serialized.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class SolicitaProcedimentoCabecalhoIPSM {

	private SolicitaProcedimentoOrigemIPSM origem;
	private SolicitaProcedimentoDestinoIPSM destino;
	private String versaoPadrao;
	private SolicitaProcedimentoIdentificacaoTransacaoIPSM identificacaoTransacao;

	public SolicitaProcedimentoOrigemIPSM getOrigem() {
		return origem;
	}

	public void setOrigem(SolicitaProcedimentoOrigemIPSM origem) {
		this.origem = origem;
	}

	public SolicitaProcedimentoDestinoIPSM getDestino() {
		return destino;
	}

	public void setDestino(SolicitaProcedimentoDestinoIPSM destino) {
		this.destino = destino;
	}

	public String getVersaoPadrao() {
		return versaoPadrao;
	}

	public void setVersaoPadrao(String versaoPadrao) {
		this.versaoPadrao = versaoPadrao;
	}

	public SolicitaProcedimentoIdentificacaoTransacaoIPSM getIdentificacaoTransacao() {
		return identificacaoTransacao;
	}

	public void setIdentificacaoTransacao(SolicitaProcedimentoIdentificacaoTransacaoIPSM identificacaoTransacao) {
		this.identificacaoTransacao = identificacaoTransacao;
	}
}
