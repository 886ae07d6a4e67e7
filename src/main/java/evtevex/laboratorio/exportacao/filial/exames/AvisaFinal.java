package evtevex.laboratorio.exportacao.filial.exames;

/**
 * Interface para uso como callback a ser chamado pela thread de exportação de exames
 */
public interface AvisaFinal {

	/**
	 * Called when the exam export thread stops; the screen uses it to restore its buttons.
	 */
	void threadParada();

}
