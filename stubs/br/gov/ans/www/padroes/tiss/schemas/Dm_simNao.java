// Stand-in: enumeração (molde WSDL2Java) dos esquemas TISS da ANS; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas;

public class Dm_simNao {

	private final String value;

	public static final Dm_simNao N = new Dm_simNao("N");
	public static final Dm_simNao S = new Dm_simNao("S");

	private Dm_simNao(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** Valor no XML. */
	@Override
	public String toString() {
		return value;
	}
}
