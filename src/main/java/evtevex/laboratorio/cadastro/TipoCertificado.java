package evtevex.laboratorio.cadastro;

/**
 * Item do combo de tipo de certificação da assinatura digital. Iguais pelo código, para que o
 * combo selecione pelo código gravado.
 */
class TipoCertificado {
	public String codigo;
	public String descricao;

	public TipoCertificado(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof TipoCertificado) && codigo != null && codigo.equalsIgnoreCase(((TipoCertificado) o).codigo);
	}

	@Override
	public int hashCode() {
		return codigo == null ? 0 : codigo.toUpperCase().hashCode();
	}

	@Override
	public String toString() {
		return descricao;
	}
}
