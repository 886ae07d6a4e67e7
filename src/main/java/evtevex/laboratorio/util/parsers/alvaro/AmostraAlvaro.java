/*
 * Plain holder for an Alvaro sample's code, description and material; toString shows the
 * description and clone copies all three fields into a new instance.
 */
package evtevex.laboratorio.util.parsers.alvaro;

class AmostraAlvaro implements Cloneable {

	String codigo;
	String descricao;
	String material;

	@Override
	public String toString() {
		return descricao;
	}

	@Override
	protected AmostraAlvaro clone() throws CloneNotSupportedException {
		AmostraAlvaro novaAmostra = new AmostraAlvaro();
		novaAmostra.codigo = codigo;
		novaAmostra.descricao = descricao;
		novaAmostra.material = material;
		return novaAmostra;
	}

}
