// Stand-in: enumeração (molde WSDL2Java) do cliente SOAP dos serviços do Salux; sem WSDL nem jar publicado.
package sxservices.web.salux;

public class TpDocumento {

	private final String value;

	public static final TpDocumento ANS = new TpDocumento("ANS");
	public static final TpDocumento CNPJ = new TpDocumento("CNPJ");
	public static final TpDocumento CPF = new TpDocumento("CPF");
	public static final TpDocumento ConselhoClasse = new TpDocumento("ConselhoClasse");
	public static final TpDocumento IE = new TpDocumento("IE");
	public static final TpDocumento RG = new TpDocumento("RG");

	private TpDocumento(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** Usado pelo Axis ao ler a resposta. */
	public static TpDocumento fromString(String value) {
		return new TpDocumento(value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TpDocumento && value.equals(((TpDocumento) obj).value);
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
