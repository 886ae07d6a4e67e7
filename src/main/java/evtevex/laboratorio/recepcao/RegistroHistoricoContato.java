/*
 * Holds a branch code, a contact code and an observation as strings, set together by the
 * constructor and readable or replaceable one at a time through the accessors.
 */
package evtevex.laboratorio.recepcao;

public class RegistroHistoricoContato {
	private String codigoFilial, codigoContato, observacao;
	
	public RegistroHistoricoContato(String codigoFilial, String codigoContato, String observacao) {
		this.codigoFilial = codigoFilial;
		this.codigoContato = codigoContato;
		this.observacao = observacao;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public String getCodigoContato() {
		return codigoContato;
	}

	public void setCodigoContato(String codigoContato) {
		this.codigoContato = codigoContato;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	
}
