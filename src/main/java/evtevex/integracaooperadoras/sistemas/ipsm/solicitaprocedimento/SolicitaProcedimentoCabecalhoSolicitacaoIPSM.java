/*
 * Holds the request's own header: the provider's guide number and the ANS registration, both kept
 * as strings with no validation.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class SolicitaProcedimentoCabecalhoSolicitacaoIPSM {
	
	private String numeroGuiaPrestador;
	private String registroANS;
	
	public String getNumeroGuiaPrestador() {
		return numeroGuiaPrestador;
	}
	public void setNumeroGuiaPrestador(String numeroGuiaPrestador) {
		this.numeroGuiaPrestador = numeroGuiaPrestador;
	}
	public String getRegistroANS() {
		return registroANS;
	}
	public void setRegistroANS(String registroANS) {
		this.registroANS = registroANS;
	}
}
