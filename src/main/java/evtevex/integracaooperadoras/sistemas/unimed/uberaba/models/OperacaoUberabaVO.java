/*
 * Ties one requisition of a filial, and its printed guide, to a single exam. UberabaService sends
 * one request per instance and finds its log by filial, requisition, exam and material.
 */
package evtevex.integracaooperadoras.sistemas.unimed.uberaba.models;

public class OperacaoUberabaVO {
	
	private String codigoFilial;
	private String codigoRequisicao;
	private String guiaRequisicao;
	private ExamesUberabaVO exame;
	
	public String getCodigoFilial() {
		return codigoFilial;
	}
	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}
	public String getCodigoRequisicao() {
		return codigoRequisicao;
	}
	public void setCodigoRequisicao(String codigoRequisicao) {
		this.codigoRequisicao = codigoRequisicao;
	}
	public String getGuiaRequisicao() {
		return guiaRequisicao;
	}
	/**
	 * The guide stored here is sent as the JSON field guiaImpresso and quoted in the 412 error
	 * message.
	 */
	public void setGuiaRequisicao(String guiaImpressao) {
		this.guiaRequisicao = guiaImpressao;
	}
	public ExamesUberabaVO getExame() {
		return exame;
	}
	public void setExame(ExamesUberabaVO exame) {
		this.exame = exame;
	}
	
	
	

}
