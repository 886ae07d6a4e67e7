package evtevex.laboratorio.util.faturamento;

/**
 * interface para capturar quando uma linha foi removida na classe LinhasTabela  
 * @see LinhasTabela
 */
public interface LinhasRemovidasListener {
	/**
	 * Called after a row is removed from LinhasTabela. It does not say which row.
	 */
	public void linhaRemovida();
}
