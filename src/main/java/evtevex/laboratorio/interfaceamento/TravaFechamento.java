/*
 * Holds a description text that is set once in the constructor and only read afterwards.
 */
package evtevex.laboratorio.interfaceamento;

public class TravaFechamento{

	private String descricao;

	public TravaFechamento(String descricao){

		this.descricao = descricao;
	}

	public String getDescricao(){

		return descricao;
	}
}
