/*
 * Origin bean of a cancellation request, holding only a provider identification object; callers
 * build that object first and then set it here.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class EnvioOrigemCancelamentoProcedimentoIPSM 
{
	private EnvioIdentificacaoPrestadorCancelamentoProcedimentoIPSM identificacaoPrestador;

	public EnvioIdentificacaoPrestadorCancelamentoProcedimentoIPSM getIdentificacaoPrestador() {
		return identificacaoPrestador;
	}

	public void setIdentificacaoPrestador(EnvioIdentificacaoPrestadorCancelamentoProcedimentoIPSM identificacaoPrestador) {
		this.identificacaoPrestador = identificacaoPrestador;
	}
	
}
