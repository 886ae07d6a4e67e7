// Stand-in: stub (Axis WSDL2Java) da solicitação de status de autorização TISS 3.03.01 da Unimed Uberaba; sem
// WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.constants.Style;

import stubsoap.StubSoap;

public class SolicitacaoStatusAutorizacao30301PortBindingStub extends StubSoap {

	private static final String NS = "http://unimeduberaba.com.br/tiss/v30301";

	public SolicitacaoStatusAutorizacao30301PortBindingStub(URL endereco, javax.xml.rpc.Service servico)
			throws AxisFault {
		super(endereco, servico);
	}

	public SituacaoAutorizacao solicitacaoStatusAutorizacaoWS(Cabecalho cabecalho, StatusAutorizacao statusAutorizacao,
			String hash) throws RemoteException {
		return (SituacaoAutorizacao) chamar(novaChamada(), Style.WRAPPED, NS, "solicitacaoStatusAutorizacaoWS",
				SituacaoAutorizacao.class, "cabecalho", Cabecalho.class, cabecalho,
				"solicitacaoStatusAutorizacao", StatusAutorizacao.class, statusAutorizacao, "hash", String.class, hash);
	}
}
