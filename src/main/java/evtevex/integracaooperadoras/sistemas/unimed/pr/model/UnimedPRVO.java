package evtevex.integracaooperadoras.sistemas.unimed.pr.model;

public class UnimedPRVO {

	private String codigoFilial;
	private String codigoRequisicao;
	private String codigoConvenio;
	private String codigoPaciente;
	private String codigoExame;
	private String codigoMaterial;
	private String tipoOperacao;
	private String xml;

	/**
	 * @return {@link String}
	 */
	public String getCodigoFilial() {
	
		return codigoFilial;
	}

	/**
	 * @param codigoFilial {@link String}
	 */
	public void setCodigoFilial(String codigoFilial) {
	
		this.codigoFilial = codigoFilial;
	}

	/**
	 * @return {@link String}
	 */
	public String getCodigoRequisicao() {
	
		return codigoRequisicao;
	}

	/**
	 * @param codigoRequisicao {@link String}
	 */
	public void setCodigoRequisicao(String codigoRequisicao) {
	
		this.codigoRequisicao = codigoRequisicao;
	}

	/**
	 * @return {@link String}
	 */
	public String getCodigoConvenio() {
	
		return codigoConvenio;
	}

	/**
	 * @param codigoConvenio {@link String}
	 */
	public void setCodigoConvenio(String codigoConvenio) {
	
		this.codigoConvenio = codigoConvenio;
	}

	/**
	 * @return {@link String}
	 */
	public String getCodigoPaciente() {
	
		return codigoPaciente;
	}

	/**
	 * @param codigoPaciente {@link String}
	 */
	public void setCodigoPaciente(String codigoPaciente) {
	
		this.codigoPaciente = codigoPaciente;
	}

	/**
	 * @return {@link String}
	 */
	public String getCodigoExame() {
	
		return codigoExame;
	}

	/**
	 * @param codigoExame {@link String}
	 */
	public void setCodigoExame(String codigoExame) {
	
		this.codigoExame = codigoExame;
	}

	/**
	 * @return {@link String}
	 */
	public String getCodigoMaterial() {
	
		return codigoMaterial;
	}

	/**
	 * @param codigoMaterial {@link String}
	 */
	public void setCodigoMaterial(String codigoMaterial) {
	
		this.codigoMaterial = codigoMaterial;
	}

	/**
	 * @return {@link String}
	 */
	public String getTipoOperacao() {
	
		return tipoOperacao;
	}

	/**
	 * @param tipoOperacao {@link String}
	 */
	public void setTipoOperacao(String tipoOperacao) {
	
		this.tipoOperacao = tipoOperacao;
	}

	/**
	 * @return {@link String}
	 */
	public String getXml() {
	
		return xml;
	}

	/**
	 * @param xml {@link String}
	 */
	public void setXml(String xml) {
	
		this.xml = xml;
	}
	
}
