// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do IDSIntLab (IDS Saúde); sem WSDL nem jar publicado.
package org.tempuri;

/**
 * Lacks the value-based equals, hashCode and type metadata of WSDL2Java beans; equals compares
 * identity.
 */
public class IDSIntLab___RecepcionarAgendamentoExames {

	private String chave_acesso;
	private String transacao;
	private java.util.Calendar data;

	public IDSIntLab___RecepcionarAgendamentoExames() {
	}

	public IDSIntLab___RecepcionarAgendamentoExames(String chave_acesso, String transacao, java.util.Calendar data) {
		this.chave_acesso = chave_acesso;
		this.transacao = transacao;
		this.data = data;
	}

	public String getChave_acesso() {
		return chave_acesso;
	}

	public void setChave_acesso(String chave_acesso) {
		this.chave_acesso = chave_acesso;
	}

	public String getTransacao() {
		return transacao;
	}

	public void setTransacao(String transacao) {
		this.transacao = transacao;
	}

	public java.util.Calendar getData() {
		return data;
	}

	public void setData(java.util.Calendar data) {
		this.data = data;
	}
}
