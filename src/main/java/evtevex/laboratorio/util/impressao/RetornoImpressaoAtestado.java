/*
 * Carries the result of a certificate print back to the caller: header text, XML, a map of
 * database fields and the Digitacao involved. Each field has a plain getter and setter, and
 * nothing is initialised, so unset values are null.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.laboratorio.digitacao.Digitacao;

import java.util.HashMap;

public class RetornoImpressaoAtestado {
	private String cabecalho;
	private String xmlAtestado;
	private HashMap<String, Object> hashCamposDoBanco;
	private Digitacao digitacao;

	public Digitacao getDigitacao() {
		return digitacao;
	}

	public void setDigitacao(Digitacao digitacao) {
		this.digitacao = digitacao;
	}

	public String getXmlAtestado() {
		return xmlAtestado;
	}

	/**
	 * Despite the parameter name, the value is stored as the finished XML string.
	 */
	public void setXmlAtestado(String xmlBuilder) {
		this.xmlAtestado = xmlBuilder;
	}

	public String getCabecalho() {
		return cabecalho;
	}

	public void setCabecalho(String cabecalho) {
		this.cabecalho = cabecalho;
	}

	public HashMap<String, Object> getHashCamposDoBanco() {
		return hashCamposDoBanco;
	}

	public void setHashCamposDoBanco(HashMap<String, Object> hashCamposDoBanco) {
		this.hashCamposDoBanco = hashCamposDoBanco;
	}
}
