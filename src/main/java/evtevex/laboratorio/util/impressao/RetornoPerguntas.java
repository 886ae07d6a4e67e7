/*
 * Plain holder for a message, an XML string, a HashMap of values and a Digitacao. Every setter
 * keeps the exact reference it receives, with no copying or validation.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.laboratorio.digitacao.Digitacao;

import java.util.HashMap;

public class RetornoPerguntas {

	private String mensagem;

	private String xmlPerguntas;		

	/**
	 * The map is shared with the code that set it, so later changes to it show up here.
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

	public String getXmlPerguntas() {
		return xmlPerguntas;
	}

	/**
	 * The singular parameter goes into the plural field xmlPerguntas.
	 */
	public void setXmlPerguntas(String xmlPergunta) {
		this.xmlPerguntas = xmlPergunta;
	}		
	
}
