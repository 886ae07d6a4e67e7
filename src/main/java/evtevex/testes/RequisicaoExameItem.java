package evtevex.testes;

/**
 * Exame de uma requisição informado nos argumentos do ExportaResultadoIntegracao (valores como
 * digitados).
 */
class RequisicaoExameItem {
	String filial;
	String requisicao;
	String exame;
	String material;
}
