/*
 * Carries the fields of the eNotas response's data object as a plain mutable bean: the implicit
 * no-argument constructor and one getter/setter pair per field let a property-based mapper fill it
 * and callers read it. Nothing is checked or derived; each value is stored exactly as given.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto;

/**
 * Campo "data" da resposta da API eNotas.
 */
public class DadosRespostaEnotas {

	private String ambienteEmissao;
	private String codigoVerificacao;
	/**
	 * The authorization date is kept as text and never parsed, so its format is whatever the
	 * response sends.
	 */
	private String dataAutorizacao;
	/**
	 * A primitive boolean, so it reads false, not null, when the value is never set.
	 */
	private boolean enviadaPorEmail;
	private String identificador;
	private String idExterno;
	private String motivoStatus;
	private String numero;
	/**
	 * A boxed Long, so an absent RPS number stays null, unlike numero, which is kept as text.
	 */
	private Long numeroRps;
	private String serieRps;
	private String status;
	private String linkDownloadPDF;
	private String linkDownloadXML;

	public String getAmbienteEmissao() {
		return ambienteEmissao;
	}

	public void setAmbienteEmissao(String ambienteEmissao) {
		this.ambienteEmissao = ambienteEmissao;
	}

	public String getCodigoVerificacao() {
		return codigoVerificacao;
	}

	public void setCodigoVerificacao(String codigoVerificacao) {
		this.codigoVerificacao = codigoVerificacao;
	}

	public String getDataAutorizacao() {
		return dataAutorizacao;
	}

	public void setDataAutorizacao(String dataAutorizacao) {
		this.dataAutorizacao = dataAutorizacao;
	}

	/**
	 * The boolean getter uses the is prefix, so bean-style tools see the property as
	 * enviadaPorEmail.
	 */
	public boolean isEnviadaPorEmail() {
		return enviadaPorEmail;
	}

	public void setEnviadaPorEmail(boolean enviadaPorEmail) {
		this.enviadaPorEmail = enviadaPorEmail;
	}

	public String getIdentificador() {
		return identificador;
	}

	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	public String getIdExterno() {
		return idExterno;
	}

	public void setIdExterno(String idExterno) {
		this.idExterno = idExterno;
	}

	public String getMotivoStatus() {
		return motivoStatus;
	}

	public void setMotivoStatus(String motivoStatus) {
		this.motivoStatus = motivoStatus;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public Long getNumeroRps() {
		return numeroRps;
	}

	public void setNumeroRps(Long numeroRps) {
		this.numeroRps = numeroRps;
	}

	public String getSerieRps() {
		return serieRps;
	}

	public void setSerieRps(String serieRps) {
		this.serieRps = serieRps;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLinkDownloadPDF() {
		return linkDownloadPDF;
	}

	public void setLinkDownloadPDF(String linkDownloadPDF) {
		this.linkDownloadPDF = linkDownloadPDF;
	}

	public String getLinkDownloadXML() {
		return linkDownloadXML;
	}

	public void setLinkDownloadXML(String linkDownloadXML) {
		this.linkDownloadXML = linkDownloadXML;
	}
}
