package evtevex.laboratorio.configuracao;

/**
 * Classe representativa de uma tabela do sistema, permitindo seleção separando
 * o código da descrição a ser exibida.
 */
class TabelaPreco {

	/**
	 * toString() shows descricao while codigo is carried along for lookups; a null descricao gives
	 * a null display string.
	 */
	int codigo;
	String descricao;

	public String toString() {
		return descricao;
	}

}
