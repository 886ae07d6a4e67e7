// Stand-in: localizador (Axis WSDL2Java) do serviço NT_WSCLIFOR do Protheus; sem WSDL nem jar publicado. O
// endereço do WSDL original não é conhecido: getNT_WSCLIFORSOAPAddress() devolve null.
package localhost;

public class NT_WSCLIFORLocator extends org.apache.axis.client.Service {

	private static final String ENDERECO = null;

	public String getNT_WSCLIFORSOAPAddress() {
		return ENDERECO;
	}
}
