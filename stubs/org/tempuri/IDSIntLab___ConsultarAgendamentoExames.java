// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do IDSIntLab (IDS Saúde); sem WSDL nem jar publicado.
package org.tempuri;

public class IDSIntLab___ConsultarAgendamentoExames {

	private String chave_acesso;
	private String transacao;

	public IDSIntLab___ConsultarAgendamentoExames() {
	}

	public IDSIntLab___ConsultarAgendamentoExames(String chave_acesso, String transacao) {
		this.chave_acesso = chave_acesso;
		this.transacao = transacao;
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
}
