/*
 * Reports, for one procedure, how much was requested against how much was authorized, in both
 * quantity and value, plus any denial reasons attached to it.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigInteger;

public class RetornoSolicitaProcedimentoProcedimentoAutorizadoIPSM {

	private RetornoSolicitaProcedimentoProcedimentoIPSM procedimento;

	/**
	 * BigInteger has no upper bound, so a large quantity in the JSON never overflows; an absent
	 * quantity stays null rather than zero.
	 */
	private BigInteger quantidadeSolicitada;

	private BigInteger quantidadeAutorizada;

	/**
	 * Monetary values stay as strings exactly as received, with no parsing or rounding, so any
	 * arithmetic on them needs an explicit conversion first.
	 */
	private String valorSolicitado;

	private String valorAutorizado;

	/**
	 * Unknown keys within the nested denial-reasons object are ignored during deserialization.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	private RetornoSolicitaProcedimentoMotivosNegativaIPSM motivosNegativa;

	public RetornoSolicitaProcedimentoProcedimentoIPSM getProcedimento() {
		return procedimento;
	}

	public void setProcedimento(RetornoSolicitaProcedimentoProcedimentoIPSM procedimento) {
		this.procedimento = procedimento;
	}

	public BigInteger getQuantidadeSolicitada() {
		return quantidadeSolicitada;
	}

	public void setQuantidadeSolicitada(BigInteger quantidadeSolicitada) {
		this.quantidadeSolicitada = quantidadeSolicitada;
	}

	public BigInteger getQuantidadeAutorizada() {
		return quantidadeAutorizada;
	}

	public void setQuantidadeAutorizada(BigInteger quantidadeAutorizada) {
		this.quantidadeAutorizada = quantidadeAutorizada;
	}

	public String getValorSolicitado() {
		return valorSolicitado;
	}

	public void setValorSolicitado(String valorSolicitado) {
		this.valorSolicitado = valorSolicitado;
	}

	public String getValorAutorizado() {
		return valorAutorizado;
	}

	public void setValorAutorizado(String valorAutorizado) {
		this.valorAutorizado = valorAutorizado;
	}

	public RetornoSolicitaProcedimentoMotivosNegativaIPSM getMotivosNegativa() {
		return motivosNegativa;
	}

	public void setMotivosNegativa(RetornoSolicitaProcedimentoMotivosNegativaIPSM motivosNegativa) {
		this.motivosNegativa = motivosNegativa;
	}

}
