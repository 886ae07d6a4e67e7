// Stand-in: enumeração (molde WSDL2Java) do cliente SOAP do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class TipoTransacao {

	private final String value;

	public static final TipoTransacao SOLICITACAO_PROCEDIMENTOS = new TipoTransacao("SOLICITACAO_PROCEDIMENTOS");
	public static final TipoTransacao SOLICITA_STATUS_AUTORIZACAO = new TipoTransacao("SOLICITA_STATUS_AUTORIZACAO");

	private TipoTransacao(String value) {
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
