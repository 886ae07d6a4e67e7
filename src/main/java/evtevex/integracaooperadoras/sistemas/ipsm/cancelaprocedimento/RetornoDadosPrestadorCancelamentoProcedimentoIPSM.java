/*
 * Provider data echoed in the cancellation reply: the provider's code at the operator and the
 * contracted party's name, both as unchecked text.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class RetornoDadosPrestadorCancelamentoProcedimentoIPSM 
{
	private String codigoPrestadorNaOperadora;
	private String nomeContratado;
	
	public String getCodigoPrestadorNaOperadora() {
		return codigoPrestadorNaOperadora;
	}
	public String getNomeContratado() {
		return nomeContratado;
	}
	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}
	public void setNomeContratado(String nomeContratado) {
		this.nomeContratado = nomeContratado;
	}
	
}
