/*
 * Holds a sample's code, description and material. toString returns only the description, and
 * clone copies the three String references into a new instance.
 */
package evtevex.laboratorio.util.parsers.concent;

class AmostraConcent implements Cloneable {
	String codigo;
	String descricao;
	String material;
	
	public String toString(){
		return descricao;
	}

	protected AmostraConcent clone() throws CloneNotSupportedException{
		AmostraConcent novaAmostra = new AmostraConcent();
		novaAmostra.codigo 		= codigo;
		novaAmostra.descricao 	= descricao;
		novaAmostra.material 	= material;
		return novaAmostra;
	}
}
