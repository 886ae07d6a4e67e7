/*
 * Holds one sample parsed from a request; toString shows its description.
 */
package evtevex.testes.alvaro;

class AmostraAlvaro {
	String codigo;
	String descricao;
	String material;
	public String toString() {
		return this.descricao;
	}
}
