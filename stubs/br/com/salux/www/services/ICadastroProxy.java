// Stand-in: proxy (Axis WSDL2Java) do serviço ICadastro do Salux; sem WSDL nem jar publicado. O endereço vem de quem
// chama: o webServiceCadastro da configuração da integração SALUX do convênio.
package br.com.salux.www.services;

import java.rmi.RemoteException;

import org.apache.axis.constants.Style;

import stubsoap.StubSoap;
import sxservices.web.salux.Paciente;
import sxservices.web.salux.Profissional;
import sxservices.web.salux.WsUsuario;

public class ICadastroProxy {

	private static final String NS = "http://www.salux.com.br/services";

	private String endpoint;

	public ICadastroProxy() {
	}

	public ICadastroProxy(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public Paciente[] buscarDadosPaciente(WsUsuario usuario, Long idPaciente) throws RemoteException {
		return (Paciente[]) StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "BuscarDadosPaciente",
				Paciente[].class, "usuario", WsUsuario.class, usuario, "idPaciente", Long.class, idPaciente);
	}

	public Profissional[] buscarDadosProfissional(WsUsuario usuario, Long idProfissional) throws RemoteException {
		return (Profissional[]) StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "BuscarDadosProfissional",
				Profissional[].class, "usuario", WsUsuario.class, usuario, "idProfissional", Long.class, idProfissional);
	}
}
