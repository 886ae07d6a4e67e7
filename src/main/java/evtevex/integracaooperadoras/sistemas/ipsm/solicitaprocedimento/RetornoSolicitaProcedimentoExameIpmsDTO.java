/*
 * Describes the outcome for a single procedure code: whether it was authorized and, when refused,
 * the denial code and its text.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class RetornoSolicitaProcedimentoExameIpmsDTO {
	private String codigoProcedimento;
	private String descricaoGlosa;
	private String codigoGlosa;
	/**
	 * A primitive boolean, so it starts false: an exam whose flag is never set reads as not
	 * authorized, and it can never be null.
	 */
	private boolean autorizado;

	public boolean isAutorizado() {
		return autorizado;
	}

	public void setAutorizado(boolean autorizado) {
		this.autorizado = autorizado;
	}

	public String getCodigoProcedimento() {
		return codigoProcedimento;
	}

	public void setCodigoProcedimento(String codigoProcedimento) {
		this.codigoProcedimento = codigoProcedimento;
	}

	public String getDescricaoGlosa() {
		return descricaoGlosa;
	}

	public void setDescricaoGlosa(String descricaoGlosa) {
		this.descricaoGlosa = descricaoGlosa;
	}

	public String getCodigoGlosa() {
		return codigoGlosa;
	}

	public void setCodigoGlosa(String codigoGlosa) {
		this.codigoGlosa = codigoGlosa;
	}
}
