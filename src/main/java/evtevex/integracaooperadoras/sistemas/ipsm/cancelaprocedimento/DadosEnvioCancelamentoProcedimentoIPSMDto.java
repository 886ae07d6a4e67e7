/*
 * Flat holder for every value a cancellation request needs. The caller fills it and
 * EnvioCancelamentoProcedimentoIPSM.fromDTO reads it, copying each field to its place in the
 * nested request tree. It holds plain values and does no checks, so a field left null here is
 * copied into the request as null.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento;

import java.math.BigInteger;

public class DadosEnvioCancelamentoProcedimentoIPSMDto {

	/**
	 * Goes into the header's transaction identification, together with the registration date and
	 * hour.
	 */
	private String sequencialTransacao;
	private String dataRegistroTransacao;
	private String horaRegistroTransacao;
	private String cnpj;
	/**
	 * fromDTO uses this twice: as the destination in the header and as the paying source inside
	 * the guide data.
	 */
	private String registroANS;
	private String codigoPrestadorNaOperadora;
	private String nomeContratado;
	/**
	 * Kept as a BigInteger and passed unchanged to the provider data.
	 */
	private BigInteger numeroCNES;
	private String dataEmissaoGuia;
	private String numeroGuiaPrestador;
	/**
	 * Like usuario, this goes straight into the cancel-guide body, not into the header.
	 */
	private String observacao;
	private String usuario;

	public String getCnpj() {
		return cnpj;
	}
	public String getCodigoPrestadorNaOperadora() {
		return codigoPrestadorNaOperadora;
	}
	public String getDataEmissaoGuia() {
		return dataEmissaoGuia;
	}
	public String getDataRegistroTransacao() {
		return dataRegistroTransacao;
	}
	public String getHoraRegistroTransacao() {
		return horaRegistroTransacao;
	}
	public String getNomeContratado() {
		return nomeContratado;
	}
	public BigInteger getNumeroCNES() {
		return numeroCNES;
	}
	public String getNumeroGuiaPrestador() {
		return numeroGuiaPrestador;
	}
	public String getObservacao() {
		return observacao;
	}
	public String getRegistroANS() {
		return registroANS;
	}
	public String getSequencialTransacao() {
		return sequencialTransacao;
	}
	public String getUsuario() {
		return usuario;
	}
	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}
	public void setCodigoPrestadorNaOperadora(String codigoPrestadorNaOperadora) {
		this.codigoPrestadorNaOperadora = codigoPrestadorNaOperadora;
	}
	public void setDataEmissaoGuia(String dataEmissaoGuia) {
		this.dataEmissaoGuia = dataEmissaoGuia;
	}
	public void setDataRegistroTransacao(String dataRegistroTransacao) {
		this.dataRegistroTransacao = dataRegistroTransacao;
	}
	public void setHoraRegistroTransacao(String horaRegistroTransacao) {
		this.horaRegistroTransacao = horaRegistroTransacao;
	}
	public void setNomeContratado(String nomeContratado) {
		this.nomeContratado = nomeContratado;
	}
	public void setNumeroCNES(BigInteger numeroCNES) {
		this.numeroCNES = numeroCNES;
	}
	public void setNumeroGuiaPrestador(String numeroGuiaPrestador) {
		this.numeroGuiaPrestador = numeroGuiaPrestador;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	public void setRegistroANS(String registroANS) {
		this.registroANS = registroANS;
	}
	public void setSequencialTransacao(String sequencialTransacao) {
		this.sequencialTransacao = sequencialTransacao;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

}
