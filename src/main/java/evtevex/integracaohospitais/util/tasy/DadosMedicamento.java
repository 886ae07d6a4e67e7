/*
 * Holds one drug entry of an antibiogram: its code, description and result. The constructor sets
 * all three together, and setters can replace them.
 */
package evtevex.integracaohospitais.util.tasy;

/**
 * Medicamento (antibiograma) de um microorganismo: código, descrição e resultado.
 */
public class DadosMedicamento {

	private String codigo;
	private String descricao;
	private String resultado;

	/**
	 * There is no no-argument constructor, so all three values must be given up front, though any
	 * of them may be null.
	 */
	public DadosMedicamento(String codigo, String descricao, String resultado) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.resultado = resultado;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getResultado() {
		return resultado;
	}

	public void setResultado(String resultado) {
		this.resultado = resultado;
	}

}
