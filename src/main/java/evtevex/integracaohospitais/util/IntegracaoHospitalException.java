/*
 * Checked exception that carries the context of an integration failure along with the cause. That
 * context is the branch, request, log id, error type, the operation and log XML, and a process
 * name and identifier. The constructors fill different subsets, and setters let handlers add or
 * change fields after it is created. getMessage and toString both return only mensagemErro.
 */
package evtevex.integracaohospitais.util;

import evtevex.util.Funcoes;

import java.util.ArrayList;

public class IntegracaoHospitalException extends Exception {

	Integer filial = null;
	String requisicao = null;
	
	Long log = null;
	
	String tipo = null;
	
	String xmlOperacao = null;
	String xmlLog = null;
	/**
	 * Starts as an empty string so constructors that never set it still report "" and not null.
	 */
	String mensagemErro = "";
	String nomeProcesso = "";
	String identificador = "";
	
	/**
	 * Kept apart from Throwable's own stack trace and filled only through setStackTraceRetornado.
	 */
	String stackTraceRetornado = "";
	
	/**
	 * Delegates to the seven-argument constructor and then adds the process name and identifier.
	 * requisicao stays null.
	 */
	public IntegracaoHospitalException(Exception excecao, Integer filial, Long log, String tipo,
			String mensagemErro, String xmlOperacao, String xmlLog, String nomeProcesso, String identificador) 
	{
		this(excecao,filial,log,tipo,mensagemErro,xmlOperacao,xmlLog);
		this.nomeProcesso = nomeProcesso;
		this.identificador = identificador;
	}

	/**
	 * No cause is attached, and mensagemErro is stored as given, even if null, because it skips
	 * the blank check.
	 */
	public IntegracaoHospitalException(String mensagemErro) 
	{
		this.mensagemErro = mensagemErro;
	}
	
	public IntegracaoHospitalException(Exception excecao, Integer filial, Long log, String tipo,
									   String mensagemErro, String xmlOperacao, String xmlLog) 
	{
		super(excecao);
		this.log = log;
		this.xmlOperacao = xmlOperacao;
		this.xmlLog = xmlLog;
		// Blank messages are stored as "" so getMessage never returns the text produced by the
		// cause.
		this.mensagemErro = Funcoes.textoVazio(mensagemErro) ? "" : mensagemErro;
		this.filial = filial;
		this.tipo = tipo;
		
	}
	
	/**
	 * Same as the seven-argument form plus requisicao. Note that requisicao comes before log in
	 * the argument order.
	 */
	public IntegracaoHospitalException(Exception excecao, Integer filial, String requisicao, Long log, String tipo,
			String mensagemErro, String xmlOperacao, String xmlLog) {
		super(excecao);
		this.log = log;
		this.xmlOperacao = xmlOperacao;
		this.xmlLog = xmlLog;
		this.mensagemErro = Funcoes.textoVazio(mensagemErro) ? "" : mensagemErro;
		this.filial = filial;
		this.requisicao = requisicao;
		this.tipo = tipo;
	}
	
	/**
	 * Método informado a requisição que originou o erro
	 * return String
	 */
	public String getRequisicao(){
		return requisicao;
	}
	
	public String getXmlOperacao() {
		return xmlOperacao;
	}

	public String getXmlLog() {
		return xmlLog;
	}

	/**
	 * Método informado a filial que gerou o erro
	 * return Integer
	 */
	public Integer getFilial(){
		return filial;
	}
	
	/**
	 * Método informado o tipo o erro
	 * return String
	 */
	public String getTipo(){
		return tipo;
	}
	
	/**
	 * Método que retorna a mensagem de Erro.
	 * 
	 * @return A mensagem de Erro
	 */
	public String getMensagemErro() {
		return mensagemErro;
	}
	
	public void setXMLOperacao(String xmlOperacao){
		this.xmlOperacao = xmlOperacao;
	}
	
	public void setXMLLog(String xmlLog){
		this.xmlLog = xmlLog;
	}
	
	/**
	 * Joins the entries into xmlOperacao with a blank line between them. For example, ["a", "b"]
	 * becomes "a\n\nb". A separator is added only once the text built so far is not blank. A null
	 * list leaves xmlOperacao unchanged, while an empty list sets it to "".
	 */
	public void setXML(ArrayList<String> xml){
		if (xml != null) {
			StringBuilder buf = new StringBuilder();
			for (String aux : xml){
				if(!Funcoes.textoVazio(buf.toString()))
					buf.append("\n\n");
				buf.append(aux);
			}
			xmlOperacao = buf.toString();
		}
	}
	
	public String getNomeProcesso() {
		return nomeProcesso;
	}

	public void setNomeProcesso(String nomeProcesso) {
		this.nomeProcesso = nomeProcesso;
	}

	public String getIdentificador() {
		return identificador;
	}

	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	/**
	 * @param filial the filial to set
	 */
	public void setFilial(Integer filial) {
		this.filial = filial;
	}

	public Long getLog() {
		return log;
	}

	public void setLog(Long log) {
		this.log = log;
	}

	/**
	 * Overrides Throwable so the cause's message never shows through.
	 */
	@Override
	public String getMessage() {
		return mensagemErro;
	}
	
	@Override
	public String toString() {
		return mensagemErro;
	}

	/**
	 * @param mensagemErro the mensagemErro to set
	 */
	public void setMensagemErro(String mensagemErro) {
		this.mensagemErro = mensagemErro;
	}

	/**
	 * @param tipo the tipo to set
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	/**
	 * @param stackTrace the stackTraceRetornado to set
	 */
	public void setStackTraceRetornado( String stackTrace ) {
		this.stackTraceRetornado = stackTrace;
	}

	public String getStackTraceRetornado() {
		return stackTraceRetornado;
	}
}
