/*
 * Top-level wrapper of the provider-to-operator message, holding only the cancelaGuia object that
 * carries the rest of the request.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class EnvioPrestadorParaOperadoraCancelamentoProcedimentoIPSM 
{
	private EnvioCancelaGuiaCancelamentoProcedimentoIPSM cancelaGuia;

	public EnvioCancelaGuiaCancelamentoProcedimentoIPSM getCancelaGuia() {
		return cancelaGuia;
	}

	public void setCancelaGuia(EnvioCancelaGuiaCancelamentoProcedimentoIPSM cancelaGuia) {
		this.cancelaGuia = cancelaGuia;
	}

}
