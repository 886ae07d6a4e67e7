// Stand-in: proxy (Axis WSDL2Java) do serviço IDSIntLab da IDS Saúde; sem WSDL nem jar publicado. O endereço
// vem de quem chama (setEndpoint).
package org.tempuri;

import java.rmi.RemoteException;

import org.apache.axis.constants.Style;

import stubsoap.StubSoap;

public class IDSIntLabProxy {

	private static final String NS = "http://tempuri.org/";

	/**
	 * Stays null until setEndpoint is called, and each call hands it to StubSoap.chamada as it is.
	 * An Axis WSDL2Java proxy instead starts with the service's default address, taken from its
	 * locator.
	 */
	private String endpoint;

	public IDSIntLabProxy() {
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public IDSIntLab___PesquisarExamesResponse pesquisarExames(IDSIntLab___PesquisarExames parameters)
			throws RemoteException {
		return (IDSIntLab___PesquisarExamesResponse) StubSoap.chamar(StubSoap.chamada(endpoint), Style.DOCUMENT, NS,
				"PesquisarExames", IDSIntLab___PesquisarExamesResponse.class,
				"PesquisarExames", IDSIntLab___PesquisarExames.class, parameters);
	}

	public IDSIntLab___ConsultarAgendamentoExamesResponse consultarAgendamentoExames(
			IDSIntLab___ConsultarAgendamentoExames parameters) throws RemoteException {
		return (IDSIntLab___ConsultarAgendamentoExamesResponse) StubSoap.chamar(StubSoap.chamada(endpoint), Style.DOCUMENT,
				NS, "ConsultarAgendamentoExames", IDSIntLab___ConsultarAgendamentoExamesResponse.class,
				"ConsultarAgendamentoExames", IDSIntLab___ConsultarAgendamentoExames.class, parameters);
	}

	public IDSIntLab___RecepcionarAgendamentoExamesResponse recepcionarAgendamentoExames(
			IDSIntLab___RecepcionarAgendamentoExames parameters) throws RemoteException {
		return (IDSIntLab___RecepcionarAgendamentoExamesResponse) StubSoap.chamar(StubSoap.chamada(endpoint),
				Style.DOCUMENT, NS, "RecepcionarAgendamentoExames", IDSIntLab___RecepcionarAgendamentoExamesResponse.class,
				"RecepcionarAgendamentoExames", IDSIntLab___RecepcionarAgendamentoExames.class, parameters);
	}

	public IDSIntLab___ImportarResultadosExamesResponse importarResultadosExames(
			IDSIntLab___ImportarResultadosExames parameters) throws RemoteException {
		return (IDSIntLab___ImportarResultadosExamesResponse) StubSoap.chamar(StubSoap.chamada(endpoint), Style.DOCUMENT,
				NS, "ImportarResultadosExames", IDSIntLab___ImportarResultadosExamesResponse.class,
				"ImportarResultadosExames", IDSIntLab___ImportarResultadosExames.class, parameters);
	}
}
