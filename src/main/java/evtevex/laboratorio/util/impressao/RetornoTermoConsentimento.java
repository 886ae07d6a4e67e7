/*
 * Plain holder that gathers a term type, a message, an XML string, a map of values, a Relatorio, a
 * layout string and a Digitacao under one object. Fields stay null until their setter is called,
 * and no setter checks or copies what it receives.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.relatorio.gerador.Relatorio;

import java.util.Map;

public class RetornoTermoConsentimento {

	/**
	 * Free-form String: no set of allowed values is enforced here, so any text, including null, is
	 * accepted.
	 */
	private String tipoTermo;

	private String mensagem;
	
	private String xmlTermo;
	
	/**
	 * Declared as Map rather than HashMap, so any Map implementation can be stored; the caller's
	 * instance is kept as is.
	 */
	private Map<String, Object> hashCamposDoBanco;
	
	/**
	 * Held alongside layoutRelatorio but independent of it; setting one does not change the other.
	 */
	private Relatorio termoRelatorio;
	
	private String layoutRelatorio;
	
	private Digitacao digitacao;

	public Map<String, Object> getHashCamposDoBanco() {
		return hashCamposDoBanco;
	}

	public void setHashCamposDoBanco(Map<String, Object> hashCamposDoBanco) {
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

	public String getTipoTermo() {
		return tipoTermo;
	}

	public void setTipoTermo(String tipoTermo) {
		this.tipoTermo = tipoTermo;
	}

	public String getXmlTermo() {
		return xmlTermo;
	}

	public void setXmlTermo(String xmlTermo) {
		this.xmlTermo = xmlTermo;
	}

	public Relatorio getTermoRelatorio() {
		return termoRelatorio;
	}

	public void setTermoRelatorio(Relatorio termoRelatorio) {
		this.termoRelatorio = termoRelatorio;
	}

	public String getLayoutRelatorio() {
		return layoutRelatorio;
	}

	public void setLayoutRelatorio(String layoutRelatorio) {
		this.layoutRelatorio = layoutRelatorio;
	}		

}
