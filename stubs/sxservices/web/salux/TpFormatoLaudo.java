// Stand-in: enumeração (molde WSDL2Java) do cliente SOAP dos serviços do Salux; sem WSDL nem jar publicado.
package sxservices.web.salux;

public class TpFormatoLaudo {

	private final String value;

	public static final TpFormatoLaudo PDF = new TpFormatoLaudo("PDF");

	private TpFormatoLaudo(String value) {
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
