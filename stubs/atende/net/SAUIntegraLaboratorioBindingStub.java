// Stand-in: stub (Axis WSDL2Java) do serviço SAUIntegraLaboratorio da IPM Saúde; sem WSDL nem jar publicado.
package atende.net;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.constants.Style;

import stubsoap.StubSoap;

public class SAUIntegraLaboratorioBindingStub extends StubSoap {

	private static final String NS = "http://atende.net";

	public SAUIntegraLaboratorioBindingStub(URL endereco, javax.xml.rpc.Service servico) throws AxisFault {
		super(endereco, servico);
	}

	public InformacoesRetornoRequisicao getRequisicao(IdentificacaoRequisicao requisicao) throws RemoteException {
		return (InformacoesRetornoRequisicao) chamar(novaChamada(), Style.WRAPPED, NS, "getRequisicao",
				InformacoesRetornoRequisicao.class, "requisicao", IdentificacaoRequisicao.class, requisicao);
	}

	public InformacoesRetornoResultado setResultado(IdentificacaoResultado resultado) throws RemoteException {
		return (InformacoesRetornoResultado) chamar(novaChamada(), Style.WRAPPED, NS, "setResultado",
				InformacoesRetornoResultado.class, "resultado", IdentificacaoResultado.class, resultado);
	}
}
