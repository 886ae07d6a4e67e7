package evtevex.laboratorio.configuracao;

/**
 * Item de combo com o código gravado e a descrição exibida.
 */
class CampoCombo {
	public String codigo;
	public String descricao;

	public CampoCombo(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@Override
	public String toString() {
		return descricao;
	}
}
