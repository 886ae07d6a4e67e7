/*
 * One entry of the reply's cancelled-guides list: the provider guide number, the cancellation
 * status and the guide type. All three are kept as raw text, so any meaning given to status values
 * must come from the caller.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

public class RetornoGuiasCanceladasCancelamentoProcedimentoIPSM 
{
	private String numeroGuiaPrestador;
	private String statusCancelamento;
	private String tipoGuia;
	
	
	public String getNumeroGuiaPrestador() {
		return numeroGuiaPrestador;
	}
	public String getStatusCancelamento() {
		return statusCancelamento;
	}
	public String getTipoGuia() {
		return tipoGuia;
	}
	public void setNumeroGuiaPrestador(String numeroGuiaPrestador) {
		this.numeroGuiaPrestador = numeroGuiaPrestador;
	}
	public void setStatusCancelamento(String statusCancelamento) {
		this.statusCancelamento = statusCancelamento;
	}
	public void setTipoGuia(String tipoGuia) {
		this.tipoGuia = tipoGuia;
	}
	
}
