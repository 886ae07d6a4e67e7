/*
 * Single-field bean carrying the paying source's registroANS as text, read and written without
 * checks.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class EnvioIdentificacaoFontePagadoraCancelamentoProcedimentoIPSM 
{
	private String registroANS;

	public String getRegistroANS() {
		return registroANS;
	}

	public void setRegistroANS(String registroANS) {
		this.registroANS = registroANS;
	}
	
}
