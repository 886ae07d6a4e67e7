// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do IDSIntLab (IDS Saúde); sem WSDL nem jar publicado.
package org.tempuri;

public class IDSIntLab___RecepcionarAgendamentoExamesResponse {

	private String result;

	public IDSIntLab___RecepcionarAgendamentoExamesResponse() {
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
