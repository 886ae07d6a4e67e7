// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do IDSIntLab (IDS Saúde); sem WSDL nem jar publicado.
package org.tempuri;

public class IDSIntLab___PesquisarExamesResponse {

	private TExames[] result;

	public IDSIntLab___PesquisarExamesResponse() {
	}

	public TExames[] getResult() {
		return result;
	}

	public void setResult(TExames[] result) {
		this.result = result;
	}
}
