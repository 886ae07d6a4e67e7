package evtevex.laboratorio.util.faturamento.eletronico;

/**
 * Classe de retorno com a lista de exames e de materiais.
 */
class RetornoExamesMateriais {
	/**
	 * Both arrays stay null until a caller assigns them.
	 */
	public String [] 
	exames, 
	materiais;
}
