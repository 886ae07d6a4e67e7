/*
 * Holds a start and an end position, both starting at -1, plus a style object.
 */
package evtevex.laboratorio.cadastro;

class Atributos {
	int posicaoInicial = -1;
	int posicaoFinal = -1;
	Object estilo;
	
}
