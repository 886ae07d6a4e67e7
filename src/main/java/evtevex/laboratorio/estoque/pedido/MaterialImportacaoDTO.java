/*
 * Plain data holder for a material offered when an entry invoice XML is imported: code,
 * description, type description and unit of measure. Every field starts null, and each getter
 * returns exactly what its setter last stored, with no checks or conversion.
 */
package evtevex.laboratorio.estoque.pedido;

/**
 * Material oferecido na importacao do XML da nota de entrada (codigo alternativo do fornecedor).
 */
public class MaterialImportacaoDTO {

	private String codigo;
	private String descricao;
	private String descricaoTipo;
	private String unidadeMedida;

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

	public String getDescricaoTipo() {
		return descricaoTipo;
	}

	public void setDescricaoTipo(String descricaoTipo) {
		this.descricaoTipo = descricaoTipo;
	}

	public String getUnidadeMedida() {
		return unidadeMedida;
	}

	public void setUnidadeMedida(String unidadeMedida) {
		this.unidadeMedida = unidadeMedida;
	}
}
