/*
 * Sample with code, description and material; clone copies the three references into a new
 * instance without Object.clone, and toString returns the description alone.
 */
package evtevex.laboratorio.util.parsers.jalisws;

public class AmostraEvtevexWS implements Cloneable {
	String codigo;
	String descricao;
	String material;

	@Override
	public String toString() {
		return descricao;
	}

	@Override
	protected AmostraEvtevexWS clone() throws CloneNotSupportedException {
		AmostraEvtevexWS novaAmostra = new AmostraEvtevexWS();
		novaAmostra.codigo = codigo;
		novaAmostra.descricao = descricao;
		novaAmostra.material = material;
		return novaAmostra;
	}

}
