package evtevex.comum.detalhes;

/**
 * <p>Description: Interface usadas para tratar alterações de estado dos 
 * painel de <i>detalhes</i>.</p>
 *
 */
public interface DetalhesExpandidoListener {
	/**
	 * Called with EXPANDIDO or REDUZIDO, the state after the change.
	 */
	public void situacaoAlterada(int situacao);
}
