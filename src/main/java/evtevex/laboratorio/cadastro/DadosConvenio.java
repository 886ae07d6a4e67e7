/*
 * Value holder for a convênio's code and name plus either the doctor commission or the operator
 * code, depending on the constructor used. The field that the chosen constructor skips keeps its
 * default, 0.0 for the commission or null for the operator code.
 */
package evtevex.laboratorio.cadastro;

/**
 * <p>Description: DadosConvenio</p>
 *
 */

class DadosConvenio {
	private int codConvenio;
	private String nomeConvenio;
	private double comissaoMedico;
	private String codigoOperadora;

	public DadosConvenio(int codigo, String nome, double comissao) {
		this.codConvenio = codigo;
		this.nomeConvenio = nome;
		this.comissaoMedico = comissao;
	}

	public DadosConvenio(int codigo, String nome, String codigoOperadora) {
		this.codConvenio = codigo;
		this.nomeConvenio = nome;
		this.codigoOperadora = codigoOperadora;
	}

	public int getCodConvenio() {
		return codConvenio;
	}

	public String getNomeConvenio() {
		return nomeConvenio;
	}

	public double getComissaoMedico() {
		return comissaoMedico;
	}

	/**
	 * @return Returns the codigoOperadora.
	 */
	public String getCodigoOperadora() {
		return codigoOperadora;
	}
}
