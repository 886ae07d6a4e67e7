// Stand-in: stub (Axis WSDL2Java) do solicitaProcedimentosGuia da Unimed VTRP; sem WSDL nem jar publicado.
package br.com.unimedvtrp.siga.integracaolaudos.webservice.solicitaprocedimentosguia;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.constants.Style;

import stubsoap.StubSoap;

public class SolicitaProcedimentosGuiaWSImplServiceSoapBindingStub extends StubSoap {

	private static final String NS = "http://solicitaprocedimentosguia.webservice.integracaolaudos.siga.unimedvtrp.com.br";

	public SolicitaProcedimentosGuiaWSImplServiceSoapBindingStub(URL endereco, javax.xml.rpc.Service servico)
			throws AxisFault {
		super(endereco, servico);
	}

	public SolicitaProcedimentosGuiaSaidaDto solicitaProcedimentosGuia(SolicitaProcedimentosGuiaEntradaDto entrada)
			throws RemoteException {
		return (SolicitaProcedimentosGuiaSaidaDto) chamar(novaChamada(), Style.WRAPPED, NS, "solicitaProcedimentosGuia",
				SolicitaProcedimentosGuiaSaidaDto.class, "entrada", SolicitaProcedimentosGuiaEntradaDto.class, entrada);
	}
}
