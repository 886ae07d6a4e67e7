/*
 * Holds the settings for the cancellation web service. setByXML fills them in one call from an XML
 * string, taking each field from the element of the matching name through StringUtil.getValor.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

import evtevex.util.StringUtil;

public class ConfigCancelamentoProcedimentoIPSM {

	private String caminhoWebService;
	private String login;
	private String senha;
	private String sequenciaTransacao;
	private String registroANS;
	private String codigoPrestador;
	
	/**
	 * The accessors are spelled CaminhoWebservice, while the field and the XML tag use
	 * caminhoWebService.
	 */
	public String getCaminhoWebservice() {
		return caminhoWebService;
	}
	public void setCaminhoWebservice(String caminhoWebservice) {
		this.caminhoWebService = caminhoWebservice;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getSenha() {
		return senha;
	}
	public void setSenha(String senha) {
		this.senha = senha;
	}
	public String getSequenciaTransacao() {
		return sequenciaTransacao;
	}
	public void setSequenciaTransacao(String sequenciaTransacao) {
		this.sequenciaTransacao = sequenciaTransacao;
	}
	public String getRegistroANS() {
		return registroANS;
	}
	public void setRegistroANS(String registroANS) {
		this.registroANS = registroANS;
	}
	public String getCodigoPrestador() {
		return codigoPrestador;
	}
	public void setCodigoPrestador(String codigoPrestador) {
		this.codigoPrestador = codigoPrestador;
	}
	
	
	public void setByXML(String xml) {

		this.caminhoWebService = StringUtil.getValor(xml, "caminhoWebService");
		// This reads the sequencialTransacao element, the same tag that
		// CancelaProcedimentoIPSMUtil.atualizaConfiguracaoSolicitacaoProcedimento replaces, even
		// though the field is named sequenciaTransacao.
		this.sequenciaTransacao = StringUtil.getValor(xml, "sequencialTransacao");
		this.codigoPrestador = StringUtil.getValor(xml, "codigoPrestador");
		this.registroANS = StringUtil.getValor(xml, "registroANS");
		this.login = StringUtil.getValor(xml, "login");
		this.senha = StringUtil.getValor(xml, "senha");		
	}
	

	
}
