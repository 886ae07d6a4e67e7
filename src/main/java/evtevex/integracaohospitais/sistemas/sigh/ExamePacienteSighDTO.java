/*
 * Plain data holder for one patient exam, with paired getters and setters and no validation or
 * logic. Boxed and reference fields start as null, and the two boolean flags start as false.
 */
package evtevex.integracaohospitais.sistemas.sigh;

import java.sql.Date;

public class ExamePacienteSighDTO {

	/**
	 * The Integer and Double fields may be null; unboxing one of them into a primitive throws
	 * NullPointerException.
	 */
	private Integer codigoPaciente;
	private Integer codigoProcedimento;
	/**
	 * A Double, so a quantity can be fractional or absent.
	 */
	private Double quantidadeExames;
	private Integer codigoCategoria;
	private Integer codigoConvenio;
	private String codigoSetor;
	private String tipoAtendimento;
	/**
	 * Kept as a String and separate from the Integer codigoConvenio; no conversion between the two
	 * happens here.
	 */
	private String codigoConvenioEvtevex;
	/**
	 * The field name starts with "is", but the accessors isRecemNascido and setRecemNascido follow
	 * the bean property name recemNascido.
	 */
	private boolean isRecemNascido;
	private boolean gerarExterno;
	private String codPrescricao;
	private String guia;
	/**
	 * A java.sql.Date stored by reference: the getter returns the same object that was set, so
	 * later changes made through either side are shared.
	 */
	private Date dataEmissao;
	private String codigoSolicitante;
	private String codigoSalaAtendimento;
	private String codigoSituacaoAtendimento;
	
	public Integer getCodigoPaciente() {
		return codigoPaciente;
	}
	public void setCodigoPaciente(Integer codigoPaciente) {
		this.codigoPaciente = codigoPaciente;
	}
	public Integer getCodigoProcedimento() {
		return codigoProcedimento;
	}
	public void setCodigoProcedimento(Integer codigoProcedimento) {
		this.codigoProcedimento = codigoProcedimento;
	}
	public Double getQuantidadeExames() {
		return quantidadeExames;
	}
	public void setQuantidadeExames(Double quantidadeExames) {
		this.quantidadeExames = quantidadeExames;
	}
	public Integer getCodigoCategoria() {
		return codigoCategoria;
	}
	public void setCodigoCategoria(Integer codigoCategoria) {
		this.codigoCategoria = codigoCategoria;
	}
	public Integer getCodigoConvenio() {
		return codigoConvenio;
	}
	public void setCodigoConvenio(Integer codigoConvenio) {
		this.codigoConvenio = codigoConvenio;
	}
	public String getCodigoSetor() {
		return codigoSetor;
	}
	public void setCodigoSetor(String codigoSetor) {
		this.codigoSetor = codigoSetor;
	}
	public String getTipoAtendimento() {
		return tipoAtendimento;
	}
	public void setTipoAtendimento(String tipoAtendimento) {
		this.tipoAtendimento = tipoAtendimento;
	}
	public String getCodigoConvenioEvtevex() {
		return codigoConvenioEvtevex;
	}
	public void setCodigoConvenioEvtevex(String codigoConvenioEvtevex) {
		this.codigoConvenioEvtevex = codigoConvenioEvtevex;
	}
	public boolean isRecemNascido() {
		return isRecemNascido;
	}
	public void setRecemNascido(boolean isRecemNascido) {
		this.isRecemNascido = isRecemNascido;
	}
	public boolean isGerarExterno() {
		return gerarExterno;
	}
	public void setGerarExterno(boolean gerarExterno) {
		this.gerarExterno = gerarExterno;
	}
	public String getCodPrescricao() {
		return codPrescricao;
	}
	public void setCodPrescricao(String codPrescricao) {
		this.codPrescricao = codPrescricao;
	}
	public String getGuia() {
		return guia;
	}
	public void setGuia(String guia) {
		this.guia = guia;
	}
	public Date getDataEmissao() {
		return dataEmissao;
	}
	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}
	public String getCodigoSolicitante() {
		return codigoSolicitante;
	}
	public void setCodigoSolicitante(String codigoSolicitante) {
		this.codigoSolicitante = codigoSolicitante;
	}
	public String getCodigoSalaAtendimento() {
		return codigoSalaAtendimento;
	}
	public void setCodigoSalaAtendimento(String codigoSalaAtendimento) {
		this.codigoSalaAtendimento = codigoSalaAtendimento;
	}
	public String getCodigoSituacaoAtendimento() {
		return codigoSituacaoAtendimento;
	}
	public void setCodigoSituacaoAtendimento(String codigoSituacaoAtendimento) {
		this.codigoSituacaoAtendimento = codigoSituacaoAtendimento;
	}
	
	
}
