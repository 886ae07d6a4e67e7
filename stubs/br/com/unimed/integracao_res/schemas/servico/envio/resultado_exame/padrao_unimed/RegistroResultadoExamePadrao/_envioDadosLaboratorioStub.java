// Stand-in: stub (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.constants.Style;

import stubsoap.StubSoap;

public class _envioDadosLaboratorioStub extends StubSoap {

	private static final String NS = "http://unimed.com.br/integracao_res/schemas/servico/envio/resultado_exame/padrao_unimed/RegistroResultadoExamePadrao";

	public _envioDadosLaboratorioStub(URL endereco, javax.xml.rpc.Service servico) throws AxisFault {
		super(endereco, servico);
	}

	public RespostaEventosSumarioClinico registroResultadoExameOperation(EventosSumarioClinico eventosSumarioClinico)
			throws RemoteException {
		return (RespostaEventosSumarioClinico) chamar(novaChamada(), Style.DOCUMENT, NS, "registroResultadoExameOperation",
				RespostaEventosSumarioClinico.class, "eventosSumarioClinico", EventosSumarioClinico.class,
				eventosSumarioClinico);
	}
}
