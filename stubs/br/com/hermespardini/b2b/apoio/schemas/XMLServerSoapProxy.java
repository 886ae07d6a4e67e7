// Stand-in: proxy (Axis WSDL2Java) do XMLServer do Hermes Pardini; sem WSDL nem jar publicado. Quem chama não dá
// endereço e a configuração do laboratório não tem um: o endereço é o da configuração local da estação
// enderecoXMLServerHPardini (ParametrosLocais); sem ela o Axis recusa a chamada (AxisFault).
package br.com.hermespardini.b2b.apoio.schemas;

import java.rmi.RemoteException;

import org.apache.axis.constants.Style;

import evtevex.comum.ParametrosLocais;
import stubsoap.StubSoap;

public class XMLServerSoapProxy {

	private static final String NS = "http://hermespardini.com.br/b2b/apoio/schemas";

	private final String endpoint = ParametrosLocais.getParametro("enderecoXMLServerHPardini");

	public XMLServerSoapProxy() {
	}

	public String getPedido(String login, String passwd, String xmlPedido) throws RemoteException {
		return (String) StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "getPedido", String.class,
				"login", String.class, login, "passwd", String.class, passwd, "xmlPedido", String.class, xmlPedido);
	}

	public String getResultado(String login, String passwd, String xmlResultado) throws RemoteException {
		return (String) StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "getResultado", String.class,
				"login", String.class, login, "passwd", String.class, passwd, "xmlResultado", String.class, xmlResultado);
	}

	public String getResultadoPedido(String login, String passwd, long anoCodPed, String codPed, String codExmApoio,
			long pdf) throws RemoteException {
		return (String) StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "getResultadoPedido", String.class,
				"login", String.class, login, "passwd", String.class, passwd, "anoCodPed", long.class, anoCodPed,
				"codPed", String.class, codPed, "codExmApoio", String.class, codExmApoio, "PDF", long.class, pdf);
	}

	public XMLRastreabilidade getRastreabilidade(String login, String passwd, String dataInicial, String dataFinal,
			String horaInicial, String horaFinal) throws RemoteException {
		return (XMLRastreabilidade) StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "getRastreabilidade",
				XMLRastreabilidade.class, "login", String.class, login, "passwd", String.class, passwd,
				"dataInicial", String.class, dataInicial, "dataFinal", String.class, dataFinal,
				"horaInicial", String.class, horaInicial, "horaFinal", String.class, horaFinal);
	}
}
