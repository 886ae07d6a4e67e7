/*
 * Holds one exam of a request: code, description, material, user, a timestamp and whether it was
 * delivered. Every field is set in the constructor, and setEntregue changes only the delivered
 * flag.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.dados.DadosMaterial;

import java.sql.Timestamp;

class ObjetoExame {
	String codigo, descricao, usuario;
	DadosMaterial material;
	Timestamp data;
	boolean entregue;

	public ObjetoExame(String codigo, String descricao, DadosMaterial material,
			String usuario, Timestamp data, boolean entregue) {

		this.codigo = codigo;
		this.descricao = descricao;
		this.material = material;
		this.usuario = usuario;
		this.data = data;
		this.entregue = entregue;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getUsuario() {
		return usuario;
	}

	public DadosMaterial getMaterial() {
		return material;
	}

	public Timestamp getData() {
		return data;
	}

	public boolean isEntregue() {
		return entregue;
	}

	/**
	 * The only mutator, so the delivered flag is the one value that can change after construction.
	 */
	public void setEntregue(boolean b) {
		this.entregue = b;
	}
}
