// Stand-in: localizador (Axis WSDL2Java) do serviço tissSolicitacaoProcedimento TISS 4.01.00 da ANS; sem WSDL
// nem jar publicado. O endereço embutido no WSDL original não é conhecido e quem chama não dá outro.
package br.gov.ans.www.tiss.ws.tipos.tisssolicitacaoprocedimento.v40100;

import javax.xml.rpc.ServiceException;

public class TissSolicitacaoProcedimentoLocator extends org.apache.axis.client.Service {

	public TissSolicitacaoProcedimento_PortType gettissSolicitacaoProcedimento_Port() throws ServiceException {
		throw new ServiceException("Endereço do web service não informado");
	}
}
