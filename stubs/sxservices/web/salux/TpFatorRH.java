// Stand-in: enumeração (molde WSDL2Java) do cliente SOAP dos serviços do Salux; sem WSDL nem jar publicado.
package sxservices.web.salux;

public class TpFatorRH {

	private final String value;

	private TpFatorRH(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** Usado pelo Axis ao ler a resposta. */
	public static TpFatorRH fromString(String value) {
		return new TpFatorRH(value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TpFatorRH && value.equals(((TpFatorRH) obj).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	/** Valor no XML. */
	@Override
	public String toString() {
		return value;
	}
}
