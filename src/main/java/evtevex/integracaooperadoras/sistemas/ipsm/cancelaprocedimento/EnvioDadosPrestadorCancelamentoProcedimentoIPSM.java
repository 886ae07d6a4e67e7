/*
 * Mutable bean describing the provider in a cancellation request: a nested identification object,
 * the contracted party's name and a numeric registration value. The accessors copy nothing and
 * check nothing.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

import java.math.BigInteger;

public class EnvioDadosPrestadorCancelamentoProcedimentoIPSM 
{
	private EnvioIdentificacaoCancelamentoProcedimentoIPSM identificacao;
	private String nomeContratado;
	/**
	 * Unlike the other values, this one is a BigInteger, so callers must pass a number rather than
	 * text; no range is enforced.
	 */
	private BigInteger numeroCNES;
	
	public EnvioIdentificacaoCancelamentoProcedimentoIPSM getIdentificacao() {
		return identificacao;
	}
	public String getNomeContratado() {
		return nomeContratado;
	}
	public BigInteger getNumeroCNES() {
		return numeroCNES;
	}
	
	public void setIdentificacao(EnvioIdentificacaoCancelamentoProcedimentoIPSM identificacao) {
		this.identificacao = identificacao;
	}
	public void setNomeContratado(String nomeContratado) {
		this.nomeContratado = nomeContratado;
	}
	public void setNumeroCNES(BigInteger numeroCNES) {
		this.numeroCNES = numeroCNES;
	}
	
}
