/*
 * Holds the data of one external laboratory entry for an exam as a plain mutable object: codes,
 * descriptions, an XML string, protocol, deadline, price, method and flags, plus a list. The two
 * constructors fill everything at once and differ only in whether exigirCondicaoAmostra is given.
 * Every field except the list can later be changed through its setter, and no value is checked
 * anywhere.
 */
package evtevex.laboratorio.cadastro;

import java.math.BigDecimal;
import java.util.ArrayList;

class LabExternos
{
	private int laboratorio;
	private String descricao;
	private String exame;
	private String xmllabexterno;
	private String protocolo;
	private boolean padrao;
	private int prazo;
	private BigDecimal valor;
	private int codigoMetodo;
	private String descricaoMetodo;
	/**
	 * Both constructors assign this from their argument, so the initial false never survives
	 * construction.
	 */
	private boolean bloqueado = false;
	/**
	 * Assigned only by the longer constructor and the setter, so an object built with the shorter
	 * constructor starts with false.
	 */
	private boolean exigirCondicaoAmostra;

	/**
	 * Raw list with no element type, set only through a constructor; the reference passed in is
	 * stored as is, not copied.
	 */
	private ArrayList interfaceDesmembrar;
	
	public LabExternos(int laboratorio,
			String descricao, String exame,
			String xmllabexterno, String protocolo, boolean padrao,
			int prazo, BigDecimal valor, int codigoMetodo, String descricaoMetodo, boolean bloqueado, boolean exigirCondicaoAmostra ,ArrayList interfaceDesmembrar)
	{
		super();
		this.laboratorio = laboratorio;
		this.descricao = descricao;
		this.exame = exame;
		this.xmllabexterno = xmllabexterno;
		this.protocolo = protocolo;
		this.padrao = padrao;
		this.prazo = prazo;
		this.valor = valor;
		this.codigoMetodo = codigoMetodo;
		this.descricaoMetodo = descricaoMetodo;
		this.bloqueado = bloqueado;
		this.interfaceDesmembrar = interfaceDesmembrar;
		this.exigirCondicaoAmostra = exigirCondicaoAmostra;
	}
	
	/**
	 * Same as the longer constructor without exigirCondicaoAmostra, which keeps the default false.
	 */
	public LabExternos(int laboratorio,
			String descricao, String exame,
			String xmllabexterno, String protocolo, boolean padrao,
			int prazo, BigDecimal valor, int codigoMetodo, String descricaoMetodo, boolean bloqueado,	ArrayList interfaceDesmembrar) 
	{
		super();
		this.laboratorio = laboratorio;
		this.descricao = descricao;
		this.exame = exame;
		this.xmllabexterno = xmllabexterno;
		this.protocolo = protocolo;
		this.padrao = padrao;
		this.prazo = prazo;
		this.valor = valor;
		this.codigoMetodo = codigoMetodo;
		this.descricaoMetodo = descricaoMetodo;
		this.bloqueado = bloqueado;
		this.interfaceDesmembrar = interfaceDesmembrar;
	}
	
	/**
	 * Returns the stored list itself, so a caller that changes it changes this object's list too;
	 * it is null if the constructor got null.
	 */
	public ArrayList getInterfaceDesmembrar() {
		return interfaceDesmembrar;
	}
	
	public int getLaboratorio()
	{
		return laboratorio;
	}
	public void setLaboratorio(int laboratorio)
	{
		this.laboratorio = laboratorio;
	}
	public String getDescricao()
	{
		return descricao;
	}
	public void setDescricao(String descricao)
	{
		this.descricao = descricao;
	}
	public String getExame()
	{
		return exame;
	}
	public void setExame(String exame)
	{
		this.exame = exame;
	}
	public String getXmllabexterno()
	{
		return xmllabexterno;
	}
	public void setXmllabexterno(String xmllabexterno)
	{
		this.xmllabexterno = xmllabexterno;
	}
	public String getProtocolo() {
		return protocolo;
	}
	public void setProtocolo(String protocolo) {
		this.protocolo = protocolo;
	}
	public boolean isPadrao() {
		return padrao;
	}
	public void setPadrao(boolean padrao) {
		this.padrao = padrao;
	}
	public int getPrazo() {
		return prazo;
	}
	public void setPrazo(int prazo) {
		this.prazo = prazo;
	}
	public BigDecimal getValor() {
		return valor;
	}
	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
	public int getCodigoMetodo() {
		return codigoMetodo;
	}
	public void setCodigoMetodo(int codigoMetodo) {
		this.codigoMetodo = codigoMetodo;
	}
	public String getDescricaoMetodo() {
		return descricaoMetodo;
	}
	public void setDescricaoMetodo(String descricaoMetodo) {
		this.descricaoMetodo = descricaoMetodo;
	}
	public boolean isBloqueado() {
		return bloqueado;
	}
	public void setBloqueado(boolean bloqueado) {
		this.bloqueado = bloqueado;
	}
	public boolean isExigirCondicaoAmostra() {
		return exigirCondicaoAmostra;
	}
	public void setExigirCondicaoAmostra(boolean exigirCondicaoAmostra) {
		this.exigirCondicaoAmostra = exigirCondicaoAmostra;
	}
}
