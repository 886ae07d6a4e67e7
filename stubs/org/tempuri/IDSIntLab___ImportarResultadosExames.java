// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do IDSIntLab (IDS Saúde); sem WSDL nem jar publicado.
package org.tempuri;

/**
 * Lacks the value-based equals, hashCode and type metadata of WSDL2Java beans; equals compares
 * identity.
 */
public class IDSIntLab___ImportarResultadosExames {

	private String chave_acesso;
	private String transacao;
	private TResExa[] resultados;

	public IDSIntLab___ImportarResultadosExames() {
	}

	public IDSIntLab___ImportarResultadosExames(String chave_acesso, String transacao, TResExa[] resultados) {
		this.chave_acesso = chave_acesso;
		this.transacao = transacao;
		this.resultados = resultados;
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

	public TResExa[] getResultados() {
		return resultados;
	}

	public void setResultados(TResExa[] resultados) {
		this.resultados = resultados;
	}
}
