/*
 * Body of the reply, holding only the cancellation receipt; it sits between the root object and
 * the receipt in the deserialized tree.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class RetornoOperadoraParaPrestadorCancelamentoProcedimentoIPSM 
{
	private RetornoReciboCancelaGuiaCancelamentoProcedimentoIPSM reciboCancelaGuia;

	public RetornoReciboCancelaGuiaCancelamentoProcedimentoIPSM getReciboCancelaGuia() {
		return reciboCancelaGuia;
	}

	public void setReciboCancelaGuia(RetornoReciboCancelaGuiaCancelamentoProcedimentoIPSM reciboCancelaGuia) {
		this.reciboCancelaGuia = reciboCancelaGuia;
	}
	
}
