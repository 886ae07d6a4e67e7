/*
 * One requested exam per sample, with the material copied from the matching sample.
 */
package evtevex.laboratorio.util.parsers.alvaro;

class SolicitacaoExame {
	String exame;
	String amostra;
	String material;
}
