/*
 * Ties one result value and its result-line code to a sample.
 */
package evtevex.testes.alvaro;

class LinhaResultadoAlvaro {
	AmostraAlvaro amostra;
	String linhaResultado;
	String resultado;
}
