package evtevex.laboratorio.digitacao;

/**
 * Called by TabelaSimbolos.getValor only when the symbol is absent. The name is passed as the
 * caller gave it, not lowercased.
 */
public interface TabelaSimbolosListener {
	/**
	 * Metodo utilizado quando um componente vier null em uma execucao
	 * @param simbolo nome do componente/simbolo que veio null na execucao
	 * @return Object referente ao valor enviado de volta para tratar o valor null
	 * O valor Object enviado de volta deve ter sua classe correspondente ao valor localizado.
	 * Se não localizou o ComponenteTexto, enviar de volta um Object(Integer.valueOf(0));
	 */
	public Object simboloNaoLocalizado(String simbolo);
}
