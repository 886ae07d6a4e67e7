/*
 * Holds one catalog exam: its material code and description, reference text, and result-line
 * descriptions keyed by line code.
 */
package evtevex.testes.alvaro;

import java.util.Hashtable;

class Exame {
	String codigo;
	String descricao;
	String material;
	String materialDescricao;
	String valorReferencia;
	Hashtable<String, String> linhasResultado = new Hashtable<String, String>();
	public String toString() {
		return this.descricao;
	}
}
