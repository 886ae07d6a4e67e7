// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do IDSIntLab (IDS Saúde); sem WSDL nem jar publicado.
package org.tempuri;

public class IDSIntLab___ConsultarAgendamentoExamesResponse {

	private TAgeExa result;

	public IDSIntLab___ConsultarAgendamentoExamesResponse() {
	}

	public TAgeExa getResult() {
		return result;
	}

	public void setResult(TAgeExa result) {
		this.result = result;
	}
}
