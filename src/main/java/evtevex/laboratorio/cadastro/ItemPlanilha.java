package evtevex.laboratorio.cadastro;

/**
 * Item da planilha de trabalho do material coletado: ordem e texto do item.
 */
class ItemPlanilha {
	private int ordem;
	private String descricao;

	public ItemPlanilha(int ordem, String descricao) {
		this.ordem = ordem;
		this.descricao = descricao;
	}

	public int getOrdem() {
		return ordem;
	}

	public String getDescricao() {
		return descricao;
	}
}
