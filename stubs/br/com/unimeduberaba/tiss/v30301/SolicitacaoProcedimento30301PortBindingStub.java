// Stand-in: stub (Axis WSDL2Java) da solicitação de procedimento TISS 3.03.01 da Unimed Uberaba; sem WSDL nem
// jar publicado.
package br.com.unimeduberaba.tiss.v30301;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.constants.Style;

import stubsoap.StubSoap;

public class SolicitacaoProcedimento30301PortBindingStub extends StubSoap {

	private static final String NS = "http://unimeduberaba.com.br/tiss/v30301";

	public SolicitacaoProcedimento30301PortBindingStub(URL endereco, javax.xml.rpc.Service servico) throws AxisFault {
		super(endereco, servico);
	}

	public AutorizacaoProcedimento solicitacaoProcedimentoWS(Cabecalho cabecalho,
			SolicitacaoProcedimento solicitacaoProcedimento, String hash) throws RemoteException {
		return (AutorizacaoProcedimento) chamar(novaChamada(), Style.WRAPPED, NS, "solicitacaoProcedimentoWS",
				AutorizacaoProcedimento.class, "cabecalho", Cabecalho.class, cabecalho,
				"solicitacaoProcedimento", SolicitacaoProcedimento.class, solicitacaoProcedimento, "hash", String.class, hash);
	}
}
