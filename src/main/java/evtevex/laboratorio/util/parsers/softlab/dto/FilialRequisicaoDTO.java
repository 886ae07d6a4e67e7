package evtevex.laboratorio.util.parsers.softlab.dto;

/**
 * Plain holder of a branch and requisition pair, both strings; nothing is validated, so null or
 * empty values pass through as given.
 */
public class FilialRequisicaoDTO {
	private String filial;
	private String requisicao;
	/**
	 * @return the filial
	 */
	public String getFilial() {
		return filial;
	}
	/**
	 * @param filial the filial to set
	 */
	public void setFilial(String filial) {
		this.filial = filial;
	}
	/**
	 * @return the requisicao
	 */
	public String getRequisicao() {
		return requisicao;
	}
	/**
	 * @param requisicao the requisicao to set
	 */
	public void setRequisicao(String requisicao) {
		this.requisicao = requisicao;
	}

	public FilialRequisicaoDTO(String filial, String requisicao) {
		super();
		this.filial = filial;
		this.requisicao = requisicao;
	}
	
}
