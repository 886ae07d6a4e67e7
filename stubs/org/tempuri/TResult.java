// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do IDSIntLab (IDS Saúde); sem WSDL nem jar publicado.
package org.tempuri;

public class TResult {

	private int campo;
	private String valor;
	private String observacao;

	public TResult() {
	}

	public TResult(int campo, String valor, String observacao) {
		this.campo = campo;
		this.valor = valor;
		this.observacao = observacao;
	}

	public int getCampo() {
		return campo;
	}

	public void setCampo(int campo) {
		this.campo = campo;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
}
