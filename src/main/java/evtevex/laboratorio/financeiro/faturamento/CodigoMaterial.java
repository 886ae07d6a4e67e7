package evtevex.laboratorio.financeiro.faturamento;

/**
 * Celula do material na tela de alterar valor: guarda o codigo e mostra a abreviatura.
 */
public class CodigoMaterial {

	private final int codigo;
	private final String abreviatura;

	public CodigoMaterial(int codigo, String abreviatura) {
		this.codigo = codigo;
		this.abreviatura = abreviatura;
	}

	public int getCodigo() {
		return codigo;
	}

	@Override
	public String toString() {
		return abreviatura;
	}
}
