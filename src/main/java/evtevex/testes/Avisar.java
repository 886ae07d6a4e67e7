package evtevex.testes;

/**
 * Interface para "Avisar" quantos lotes de Inserções/Updates/Deletes foram executados.
 */
interface Avisar {
	
	/**
	 * 
	 * @param lote O numero do lote enviado para execução
	 * @param qtdeItens A quantidade de atualizações/insercoes/deletes/... realizadas
	 * @param observacao Algum texto, posição, localização ou observação genérica
	 */
	public void avisando(int lote, int qtdeItens, String observacao);
}
