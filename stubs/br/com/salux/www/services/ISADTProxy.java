// Stand-in: proxy (Axis WSDL2Java) do serviço ISADT do Salux; sem WSDL nem jar publicado. O endereço vem de quem
// chama: o webServiceSADT da configuração da integração SALUX do convênio.
package br.com.salux.www.services;

import java.rmi.RemoteException;
import java.util.Calendar;

import org.apache.axis.constants.Style;

import stubsoap.StubSoap;
import sxservices.web.salux.Laudo;
import sxservices.web.salux.SolicitacaoExame;
import sxservices.web.salux.WsUsuario;

public class ISADTProxy {

	private static final String NS = "http://www.salux.com.br/services";

	private String endpoint;

	/**
	 * Leaves endpoint null here, unlike a generated Axis proxy, whose no-argument constructor
	 * takes the address from its service locator.
	 */
	public ISADTProxy() {
	}

	public ISADTProxy(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public SolicitacaoExame[] buscarSolicitacaoExame(WsUsuario usuario, String idSolicitacao) throws RemoteException {
		return (SolicitacaoExame[]) StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "BuscarSolicitacaoExame",
				SolicitacaoExame[].class, "usuario", WsUsuario.class, usuario, "idSolicitacao", String.class, idSolicitacao);
	}

	public SolicitacaoExame[] buscarSolicitacaoExamePeriodo(WsUsuario usuario, Calendar dataInicial, Calendar dataFinal)
			throws RemoteException {
		return (SolicitacaoExame[]) StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS,
				"BuscarSolicitacaoExamePeriodo", SolicitacaoExame[].class, "usuario", WsUsuario.class, usuario,
				"dataInicial", Calendar.class, dataInicial, "dataFinal", Calendar.class, dataFinal);
	}

	public String atualizarExameSituacao(WsUsuario usuario, String idExame, String idProcedimento, String situacao)
			throws RemoteException {
		return (String) StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "AtualizarExameSituacao",
				String.class, "usuario", WsUsuario.class, usuario, "idExame", String.class, idExame,
				"idProcedimento", String.class, idProcedimento, "situacao", String.class, situacao);
	}

	public Integer registrarLaudo(WsUsuario usuario, Laudo laudo) throws RemoteException {
		return (Integer) StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "RegistrarLaudo", Integer.class,
				"usuario", WsUsuario.class, usuario, "laudo", Laudo.class, laudo);
	}

	public void registrarColetaInicio(WsUsuario usuario, String idExame) throws RemoteException {
		StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "RegistrarColetaInicio", null,
				"usuario", WsUsuario.class, usuario, "idExame", String.class, idExame);
	}

	public void registrarColetaFim(WsUsuario usuario, String idExame) throws RemoteException {
		StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "RegistrarColetaFim", null,
				"usuario", WsUsuario.class, usuario, "idExame", String.class, idExame);
	}

	public void registrarReColeta(WsUsuario usuario, String idExame) throws RemoteException {
		StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "RegistrarReColeta", null,
				"usuario", WsUsuario.class, usuario, "idExame", String.class, idExame);
	}
}
