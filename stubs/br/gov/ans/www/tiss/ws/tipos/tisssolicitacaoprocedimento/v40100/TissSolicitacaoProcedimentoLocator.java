// Stand-in: localizador (Axis WSDL2Java) do serviço tissSolicitacaoProcedimento TISS 4.01.00 da ANS; sem WSDL
// nem jar publicado. O endereço do WSDL original não é conhecido: a porta sem URL falha (ServiceException).
package br.gov.ans.www.tiss.ws.tipos.tisssolicitacaoprocedimento.v40100;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;

public class TissSolicitacaoProcedimentoLocator extends org.apache.axis.client.Service {

	private static final String ENDERECO = null;

	public TissSolicitacaoProcedimento_PortType gettissSolicitacaoProcedimento_Port() throws ServiceException {
		try {
			return new TissSolicitacaoProcedimentoBindingStub(new URL(ENDERECO), this);
		} catch (MalformedURLException | AxisFault e) {
			throw new ServiceException(e);
		}
	}
}
