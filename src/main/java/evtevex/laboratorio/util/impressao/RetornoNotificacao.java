/*
 * Plain holder that carries a message, an XML string, a header string, a HashMap of values and a
 * Digitacao together. It has no logic of its own: each setter stores the reference it is given and
 * each getter returns that same reference.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.laboratorio.digitacao.Digitacao;

import java.util.HashMap;

public class RetornoNotificacao {

	private String mensagem;

	private String xmlNotificacoes;

	private String cabecalho;

	/**
	 * The same HashMap instance passed to the setter is kept, not copied, so changes the caller
	 * makes after setting it are seen through getHashCamposDoBanco.
	 */
	private HashMap<String, Object> hashCamposDoBanco;

	private Digitacao digitacao;

	public HashMap<String, Object> getHashCamposDoBanco() {
		return hashCamposDoBanco;
	}

	public void setHashCamposDoBanco(HashMap<String, Object> hashCamposDoBanco) {
		this.hashCamposDoBanco = hashCamposDoBanco;
	}

	public Digitacao getDigitacao() {
		return digitacao;
	}

	public void setDigitacao(Digitacao digitacao) {
		this.digitacao = digitacao;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getXmlNotificacoes() {
		return xmlNotificacoes;
	}

	/**
	 * The parameter name is singular, but the value is stored in xmlNotificacoes and read back by
	 * getXmlNotificacoes.
	 */
	public void setXmlNotificacoes(String xmlNotificacao) {
		this.xmlNotificacoes = xmlNotificacao;
	}

	public String getCabecalho() {
		return cabecalho;
	}

	public void setCabecalho(String cabecalho) {
		this.cabecalho = cabecalho;
	}

}
