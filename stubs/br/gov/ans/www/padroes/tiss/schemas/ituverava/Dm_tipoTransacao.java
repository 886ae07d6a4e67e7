// Stand-in: enumeração (molde WSDL2Java) dos esquemas TISS da ANS, cópia usada com Ituverava; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas.ituverava;

public class Dm_tipoTransacao {

	private final String value;

	public static final Dm_tipoTransacao SOLICITACAO_PROCEDIMENTOS = new Dm_tipoTransacao("SOLICITACAO_PROCEDIMENTOS");

	private Dm_tipoTransacao(String value) {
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
