// Stand-in: localizador (Axis WSDL2Java) do serviço SAUIntegraLaboratorio da IPM Saúde; sem WSDL nem jar
// publicado. O endereço vem de quem chama; não há endereço embutido.
package atende.net;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;

public class SAUIntegraLaboratorioLocator extends org.apache.axis.client.Service {

	private String endereco;

	public void setSAUIntegraLaboratorioPortEndpointAddress(String endereco) {
		this.endereco = endereco;
	}

	public SAUIntegraLaboratorioBindingStub getSAUIntegraLaboratorioPort() throws ServiceException {
		try {
			return getSAUIntegraLaboratorioPort(new URL(endereco));
		} catch (MalformedURLException e) {
			throw new ServiceException(e);
		}
	}

	public SAUIntegraLaboratorioBindingStub getSAUIntegraLaboratorioPort(URL endereco) throws ServiceException {
		try {
			return new SAUIntegraLaboratorioBindingStub(endereco, this);
		} catch (AxisFault e) {
			throw new ServiceException(e);
		}
	}
}
