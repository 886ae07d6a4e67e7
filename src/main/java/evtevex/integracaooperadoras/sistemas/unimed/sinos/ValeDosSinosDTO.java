package evtevex.integracaooperadoras.sistemas.unimed.sinos;

/**
 * Mutable holder for the keys of an integration entry. No value is checked, and the no-argument
 * constructor leaves every field null.
 */
public class ValeDosSinosDTO {

	private String filial;

	private String convenio;

	private String requisicao;

	private String paciente;

	private String exame;

	private String material;

	public ValeDosSinosDTO() {
		super();
	}

	/**
	 * All six arguments are Strings, so swapping two of them compiles without error. The order is
	 * filial, convenio, requisicao, paciente, exame, material.
	 */
	public ValeDosSinosDTO(String filial, String convenio, String requisicao, String paciente, String exame, String material) {
		super();
		this.filial = filial;
		this.convenio = convenio;
		this.requisicao = requisicao;
		this.paciente = paciente;
		this.exame = exame;
		this.material = material;
	}

	/**
	 * @return the filial
	 */
	public String getFilial() {
		return filial;
	}

	/**
	 * @param filial
	 *            the filial to set
	 */
	public void setFilial(String filial) {
		this.filial = filial;
	}

	/**
	 * @return the convenio
	 */
	public String getConvenio() {
		return convenio;
	}

	/**
	 * @param convenio
	 *            the convenio to set
	 */
	public void setConvenio(String convenio) {
		this.convenio = convenio;
	}

	/**
	 * @return the requisicao
	 */
	public String getRequisicao() {
		return requisicao;
	}

	/**
	 * @param requisicao
	 *            the requisicao to set
	 */
	public void setRequisicao(String requisicao) {
		this.requisicao = requisicao;
	}

	/**
	 * @return the paciente
	 */
	public String getPaciente() {
		return paciente;
	}

	/**
	 * @param paciente
	 *            the paciente to set
	 */
	public void setPaciente(String paciente) {
		this.paciente = paciente;
	}

	/**
	 * @return the exame
	 */
	public String getExame() {
		return exame;
	}

	/**
	 * @param exame
	 *            the exame to set
	 */
	public void setExame(String exame) {
		this.exame = exame;
	}

	/**
	 * @return the material
	 */
	public String getMaterial() {
		return material;
	}

	/**
	 * @param material
	 *            the material to set
	 */
	public void setMaterial(String material) {
		this.material = material;
	}

}
