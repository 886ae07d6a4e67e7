/*
 * Origin part of the reply header, holding only a provider identification object mapped from the
 * same-named JSON property.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class RetornoOrigemCancelamentoProcedimentoIPSM 
{
	private RetornoIdentificacaoPrestadorCancelamentoProcedimentoIPSM identificacaoPrestador;

	public RetornoIdentificacaoPrestadorCancelamentoProcedimentoIPSM getIdentificacaoPrestador() {
		return identificacaoPrestador;
	}

	public void setIdentificacaoPrestador(RetornoIdentificacaoPrestadorCancelamentoProcedimentoIPSM identificacaoPrestador) {
		this.identificacaoPrestador = identificacaoPrestador;
	}
}
