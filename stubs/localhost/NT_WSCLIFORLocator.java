// Stand-in: localizador (Axis WSDL2Java) do serviço NT_WSCLIFOR do Protheus; sem WSDL nem jar publicado. Quem
// chama não dá endereço e nenhuma configuração do programa guarda um: o endereço é o da configuração local da
// estação enderecoNT_WSCLIFOR (ParametrosLocais); sem ela getNT_WSCLIFORSOAPAddress() devolve null.
package localhost;

import evtevex.comum.ParametrosLocais;

public class NT_WSCLIFORLocator extends org.apache.axis.client.Service {

	public String getNT_WSCLIFORSOAPAddress() {
		return ParametrosLocais.getParametro("enderecoNT_WSCLIFOR");
	}
}
