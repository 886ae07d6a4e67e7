/*
 * Result holder for the laudo history lookup: a flag for whether a history row was found, and that
 * row's reason text.
 */
package evtevex.integracaooperadoras.sistemas.unimed.vtrppdf;

public class ExameRetificadoUnimedVTRPPdfDTO {

	private boolean existeExameRetificado;
	private String movitoRetificacao;

	public String getMovitoRetificacao() {
		return movitoRetificacao;
	}

	public boolean isExisteExameRetificado() {
		return existeExameRetificado;
	}

	public void setExisteExameRetificado(boolean existeExameRetificado) {
		this.existeExameRetificado = existeExameRetificado;
	}

	public void setMovitoRetificacao(String movitoRetificacao) {
		this.movitoRetificacao = movitoRetificacao;
	}
}
