/*
 * Mutable holder for one exam's data, whose code is fixed at construction while every other value
 * is set and read through accessors. isLancado derives a yes or no answer from the situacao
 * letter. Apart from that, the methods only store and return values.
 */
package evtevex.laboratorio.util.parsers.rede;

import java.util.Date;

class Exame {

	private String codigo;
	private String situacao;
	private Integer codigoMaterial;
	private Date dataLayout;
	private Date dataMaterial;
	private Integer codigoMetodo;
	private String formato;
	private String formatoTexto;
	private Integer codigoLayout;
	private String resultado;
	/**
	 * Set through setSalvarParcial and read through isSalvaParcial, which use different spellings
	 * of the same flag.
	 */
	private boolean salvaParcial;

	public boolean isSalvaParcial() {
		return salvaParcial;
	}

	public void setSalvarParcial(boolean salvarParcial) {
		this.salvaParcial = salvarParcial;
	}

	public String getResultado() {
		return resultado;
	}

	public void setResultado(String resultado) {
		this.resultado = resultado;
	}

	public Integer getCodigoLayout() {
		return codigoLayout;
	}

	public void setCodigoLayout(Integer codigoLayout) {
		this.codigoLayout = codigoLayout;
	}

	public String getFormatoTexto() {
		return formatoTexto;
	}

	public void setFormatoTexto(String formatoTexto) {
		this.formatoTexto = formatoTexto;
	}

	public Integer getCodigoMetodo() {
		return codigoMetodo;
	}

	public void setCodigoMetodo(Integer codigoMetodo) {
		this.codigoMetodo = codigoMetodo;
	}

	public Date getDataMaterial() {
		return dataMaterial;
	}

	public void setDataMaterial(Date dataMaterial) {
		this.dataMaterial = dataMaterial;
	}

	public Date getDataLayout() {
		return dataLayout;
	}

	public void setDataLayout(Date dataLayout) {
		this.dataLayout = dataLayout;
	}

	public Integer getCodigoMaterial() {
		return codigoMaterial;
	}

	public void setCodigoMaterial(Integer codigoMaterial) {
		this.codigoMaterial = codigoMaterial;
	}

	public Exame(String codigo) {
		this.codigo = codigo;
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getFormato() {
		return formato;
	}

	public void setFormato(String formatacao) {
		this.formato = formatacao;
	}

	public boolean isLancado() {
		// True only when situacao is one of the five listed letters; a null or any other value
		// gives false, so an exam with no status yet counts as not entered.
		return situacao != null && (situacao.equals("L") || situacao.equals("C") || situacao.equals("I") || situacao.equals("E") || situacao.equals("O"));
	}

}
