// Stand-in: proxy (Axis WSDL2Java) do serviço WSApoio da Shift (Rede); sem WSDL nem jar publicado. O endereço
// vem de quem chama: o do web service na configuração do laboratório Rede (enderecoWebService).
package br.com.shift.www;

import java.rmi.RemoteException;

import javax.xml.rpc.holders.BooleanHolder;
import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.constants.Style;

import stubsoap.StubSoap;

/**
 * No setEndpoint here, unlike generated Axis proxies, whose endpoint can be changed after
 * construction.
 */
public class WSApoioSoapProxy {

	private static final String NS = "http://www.shift.com.br/";

	private final String endpoint;

	public WSApoioSoapProxy(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void importaPedido(String idLaboratorio, String senha, String xml, BooleanHolder resultado,
			StringHolder pRetornoCliente, StringHolder pDescricaoErro) throws RemoteException {
		StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "ImportaPedido", null,
				"pIdLaboratorio", String.class, idLaboratorio, "pSenha", String.class, senha, "pXML", String.class, xml,
				"ImportaPedidoResult", Boolean.class, resultado, "pRetornoCliente", String.class, pRetornoCliente,
				"pDescricaoErro", String.class, pDescricaoErro);
	}

	public void cancelaExames(String idLaboratorio, String senha, String xml, BooleanHolder resultado,
			StringHolder pRetornoCliente, StringHolder pDescricaoErro) throws RemoteException {
		StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "CancelaExames", null,
				"pIdLaboratorio", String.class, idLaboratorio, "pSenha", String.class, senha, "pXML", String.class, xml,
				"CancelaExamesResult", Boolean.class, resultado, "pRetornoCliente", String.class, pRetornoCliente,
				"pDescricaoErro", String.class, pDescricaoErro);
	}

	public void exportaResultados(String idLaboratorio, String senha, String dataInicial, String dataFinal,
			String horaInicial, String horaFinal, String codigoPedido, String codigoExame, BooleanHolder resultado,
			StringHolder pRetornoCliente, StringHolder pDescricaoErro) throws RemoteException {
		StubSoap.chamar(StubSoap.chamada(endpoint), Style.WRAPPED, NS, "ExportaResultados", null,
				"pIdLaboratorio", String.class, idLaboratorio, "pSenha", String.class, senha,
				"pDataInicial", String.class, dataInicial, "pDataFinal", String.class, dataFinal,
				"pHoraInicial", String.class, horaInicial, "pHoraFinal", String.class, horaFinal,
				"pCodigoPedido", String.class, codigoPedido, "pCodigoExame", String.class, codigoExame,
				"ExportaResultadosResult", Boolean.class, resultado, "pRetornoCliente", String.class, pRetornoCliente,
				"pDescricaoErro", String.class, pDescricaoErro);
	}
}
