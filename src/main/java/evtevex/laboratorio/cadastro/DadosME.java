/*
 * Holds a doctor specialty's numeric code and name; both are set once in the constructor and only
 * read afterwards.
 */
package evtevex.laboratorio.cadastro;

/**
 * <p>Description: Dados da Especialidade do medico<br>
 * </p>
 *
 */

class DadosME {
	private int codEspecialidade;
	private String nomeEspecialidade;

	public DadosME(int codigo, String nome) {
		this.codEspecialidade = codigo;
		this.nomeEspecialidade = nome;
	}

	public int getCodEspecialidade() {
		return codEspecialidade;
	}

	public String getNomeEspecialidade() {
		return nomeEspecialidade;
	}
}
