/*
 * Describes a SQL failure for one branch: the branch code, a fixed error text and the exception
 * message, built by erro and sent out as JSON.
 */
package evtevex.integracao.apijalisintegracao.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class DependenciaSQLDTO {
	
	/**
	 * Text that erro writes into erroSQL for every failure it records.
	 */
	public static final String ERRO_EXECUCAO = "SQL apresentou erro durante a execucao";	
	
	private String codFilial;
	private String erroSQL;
	private String messageException;

	public DependenciaSQLDTO() {
	}
	
	public DependenciaSQLDTO(String codFilial, String erroSQL, String messageException) {
		super();
		this.codFilial = codFilial;
		this.erroSQL = erroSQL;
		this.messageException = messageException;
	}

	public String getCodFilial() {
		return codFilial;
	}

	public void setCodFilial(String codFilial) {
		this.codFilial = codFilial;
	}

	public String getErroSQL() {
		return erroSQL;
	}

	public void setErroSQL(String erroSQL) {
		this.erroSQL = erroSQL;
	}

	public String getMessageException() {
		return messageException;
	}

	public void setMessageException(String messageException) {
		this.messageException = messageException;
	}
	
	/**
	 * Sets the fixed error text and prefixes the message with the log code, so erro(42, "timeout")
	 * yields "Log cód: 42 - timeout".
	 */
	public void erro(long codLog, String messageException) {
		this.erroSQL = ERRO_EXECUCAO;
		this.messageException = "Log cód: " + codLog + " - " + messageException;
	}
	
	/**
	 * Jackson writes the three getter properties codFilial, erroSQL and messageException, null
	 * ones included.
	 */
	public String toJson() throws JsonProcessingException {
		ObjectMapper m = new ObjectMapper();
    	m.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    	return m.writeValueAsString(this);
	}	
}
