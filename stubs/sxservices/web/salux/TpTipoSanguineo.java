// Stand-in: enumeração (molde WSDL2Java) do cliente SOAP dos serviços do Salux; sem WSDL nem jar publicado.
package sxservices.web.salux;

public class TpTipoSanguineo {

	private final String value;

	private TpTipoSanguineo(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** Usado pelo Axis ao ler a resposta. */
	public static TpTipoSanguineo fromString(String value) {
		return new TpTipoSanguineo(value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TpTipoSanguineo && value.equals(((TpTipoSanguineo) obj).value);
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
