// Stand-in: enumeração (molde WSDL2Java) dos esquemas TISS da ANS; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas;

public class Dm_tipoTransacao {

	private final String value;

	public static final Dm_tipoTransacao SOLICITACAO_PROCEDIMENTOS = new Dm_tipoTransacao("SOLICITACAO_PROCEDIMENTOS");
	public static final Dm_tipoTransacao SOLICITA_STATUS_AUTORIZACAO = new Dm_tipoTransacao("SOLICITA_STATUS_AUTORIZACAO");
	public static final Dm_tipoTransacao VERIFICA_ELEGIBILIDADE = new Dm_tipoTransacao("VERIFICA_ELEGIBILIDADE");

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
