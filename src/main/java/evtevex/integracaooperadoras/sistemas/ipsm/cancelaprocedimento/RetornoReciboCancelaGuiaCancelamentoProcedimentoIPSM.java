/*
 * Receipt level of the reply. It holds a registroANS and a nested item that is also called
 * reciboCancelaGuia, so the cancelled guides are reached by calling getReciboCancelaGuia twice:
 * operadoraParaPrestador, then reciboCancelaGuia, then reciboCancelaGuia again, then
 * guiasCanceladas.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class RetornoReciboCancelaGuiaCancelamentoProcedimentoIPSM {
	private RetornoItemReciboCancelaGuiaCancelamentoProcedimentoIPSM reciboCancelaGuia;
	private String registroANS;

	public RetornoItemReciboCancelaGuiaCancelamentoProcedimentoIPSM getReciboCancelaGuia() {
		return reciboCancelaGuia;
	}

	public String getRegistroANS() {
		return registroANS;
	}

	public void setReciboCancelaGuia(RetornoItemReciboCancelaGuiaCancelamentoProcedimentoIPSM reciboCancelaGuia) {
		this.reciboCancelaGuia = reciboCancelaGuia;
	}

	public void setRegistroANS(String registroANS) {
		this.registroANS = registroANS;
	}

}
