// Stand-in: proxy (Axis WSDL2Java) do serviço enviodocumentosline da S-Line; sem WSDL nem jar publicado.
package br.com.resultados.www.enviodocumentosline;

import java.rmi.RemoteException;

import org.apache.axis.constants.Style;

import stubsoap.StubSoap;

/**
 * No no-argument constructor, getEndpoint or setEndpoint here, unlike generated Axis proxies,
 * which have all three.
 */
public class EnviodocumentoslineSoapProxy {

	private static final String NS = "http://www.resultados.com.br/enviodocumentosline";

	private final String endpoint;

	public EnviodocumentoslineSoapProxy(String endpoint) {
		this.endpoint = endpoint;
	}

	public String validardados(String chave, String senha, String xml) throws RemoteException {
		return (String) StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "validardados", String.class,
				"chave", String.class, chave, "senha", String.class, senha, "xml", String.class, xml);
	}

	public String enviardocumento(String identificacao, String codigoAcesso, String xml, byte[] documento)
			throws RemoteException {
		return (String) StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "enviardocumento", String.class,
				"identificacao", String.class, identificacao, "codigoAcesso", String.class, codigoAcesso,
				"xml", String.class, xml, "documento", byte[].class, documento);
	}
}
