// Stand-in: localizador (Axis WSDL2Java) do serviço tissSolicitacaoProcedimento TISS 4.01.00 da ANS; sem WSDL
// nem jar publicado. O endereço vem de quem chama (o address da SolicitacaoProcedimento).
package br.gov.ans.www.tiss.ws.tipos.tisssolicitacaoprocedimento.v40100;

import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;

public class TissSolicitacaoProcedimentoLocator extends org.apache.axis.client.Service {

	public TissSolicitacaoProcedimento_PortType gettissSolicitacaoProcedimento_Port(URL endereco) throws ServiceException {
		try {
			return new TissSolicitacaoProcedimentoBindingStub(endereco, this);
		} catch (AxisFault e) {
			throw new ServiceException(e);
		}
	}
}
