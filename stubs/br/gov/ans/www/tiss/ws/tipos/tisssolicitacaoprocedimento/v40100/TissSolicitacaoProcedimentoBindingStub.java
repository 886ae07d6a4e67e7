// Stand-in: stub (Axis WSDL2Java) do serviço tissSolicitacaoProcedimento dos esquemas TISS 4.01.00 da ANS; sem WSDL nem jar publicado.
package br.gov.ans.www.tiss.ws.tipos.tisssolicitacaoprocedimento.v40100;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.constants.Style;

import br.gov.ans.www.padroes.tiss.schemas.AutorizacaoProcedimentoWS;
import br.gov.ans.www.padroes.tiss.schemas.SolicitacaoProcedimentoWS;
import stubsoap.StubSoap;

/**
 * Forwards its one operation, on the non-ituverava schema types, to StubSoap.chamar; unlike
 * WSDL2Java, only the URL-and-Service constructor exists.
 */
public class TissSolicitacaoProcedimentoBindingStub extends StubSoap implements TissSolicitacaoProcedimento_PortType {

	private static final String NS = "http://www.ans.gov.br/padroes/tiss/schemas";

	public TissSolicitacaoProcedimentoBindingStub(URL endereco, javax.xml.rpc.Service servico) throws AxisFault {
		super(endereco, servico);
	}

	@Override
	public AutorizacaoProcedimentoWS tissSolicitacaoProcedimento_Operation(SolicitacaoProcedimentoWS solicitacaoProcedimentoWS)
			throws RemoteException {
		return (AutorizacaoProcedimentoWS) chamar(novaChamada(), Style.DOCUMENT, NS, "tissSolicitacaoProcedimento_Operation",
				AutorizacaoProcedimentoWS.class, "solicitacaoProcedimentoWS", SolicitacaoProcedimentoWS.class,
				solicitacaoProcedimentoWS);
	}
}
