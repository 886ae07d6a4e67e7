package evtevex.laboratorio.interfaceamento.configuracao;

/**
 * Item da lista de modelos de layout: código e descrição. Iguais quando têm o mesmo código.
 */
public class DadosModelos {

	int codigo;
	String descricao;

	public DadosModelos(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DadosModelos && ((DadosModelos) obj).codigo == codigo;
	}

	@Override
	public int hashCode() {
		return codigo;
	}

	@Override
	public String toString() {
		return descricao;
	}
}
