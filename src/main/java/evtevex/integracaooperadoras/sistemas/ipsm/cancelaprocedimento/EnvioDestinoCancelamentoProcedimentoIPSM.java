/*
 * Single-field bean holding the registroANS text of the request's destination, read and written
 * without checks.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class EnvioDestinoCancelamentoProcedimentoIPSM 
{
	private String registroANS;

	public String getRegistroANS() {
		return registroANS;
	}

	public void setRegistroANS(String registroANS) {
		this.registroANS = registroANS;
	}

}
