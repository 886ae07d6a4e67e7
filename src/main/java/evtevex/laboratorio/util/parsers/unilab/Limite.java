/*
 * Groups two Integer fields, inteiros and decimais, with four String bounds and declares no
 * accessors.
 */
package evtevex.laboratorio.util.parsers.unilab;

public class Limite {

	private Integer inteiros;

	private Integer decimais;

	private String maximo;

	private String superior;

	private String inferior;

	private String minimo;

}
