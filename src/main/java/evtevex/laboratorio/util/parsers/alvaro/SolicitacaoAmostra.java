/*
 * Pairs a sample code with its material, as read by Solicitacao.parse.
 */
package evtevex.laboratorio.util.parsers.alvaro;

class SolicitacaoAmostra {
	String amostra;
	String material;
}
