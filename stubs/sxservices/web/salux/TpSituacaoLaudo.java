// Stand-in: enumeração (molde WSDL2Java) do cliente SOAP dos serviços do Salux; sem WSDL nem jar publicado.
package sxservices.web.salux;

public class TpSituacaoLaudo {

	private final String value;

	public static final TpSituacaoLaudo LiberadoDefinitivo = new TpSituacaoLaudo("LiberadoDefinitivo");
	public static final TpSituacaoLaudo Retificado = new TpSituacaoLaudo("Retificado");

	private TpSituacaoLaudo(String value) {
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
