/*
 * Receipt contents of a cancellation reply: the provider data plus the list of cancelled guides,
 * one element per guide.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

import java.util.List;

public class RetornoItemReciboCancelaGuiaCancelamentoProcedimentoIPSM 
{
	private RetornoDadosPrestadorCancelamentoProcedimentoIPSM dadosPrestador;
	/**
	 * Stays null when the reply omits the list, so an absent list and an empty list must be told
	 * apart by the reader.
	 */
	private List<RetornoGuiasCanceladasCancelamentoProcedimentoIPSM> guiasCanceladas;
	
	public RetornoDadosPrestadorCancelamentoProcedimentoIPSM getDadosPrestador() {
		return dadosPrestador;
	}
	public List<RetornoGuiasCanceladasCancelamentoProcedimentoIPSM> getGuiasCanceladas() {
		return guiasCanceladas;
	}
	public void setDadosPrestador(RetornoDadosPrestadorCancelamentoProcedimentoIPSM dadosPrestador) {
		this.dadosPrestador = dadosPrestador;
	}
	public void setGuiasCanceladas(List<RetornoGuiasCanceladasCancelamentoProcedimentoIPSM> guiasCanceladas) {
		this.guiasCanceladas = guiasCanceladas;
	}
	
}
