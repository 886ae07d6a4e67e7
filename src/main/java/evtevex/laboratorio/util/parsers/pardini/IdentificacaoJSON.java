/*
 * Jackson bean for an identification payload. Each getter's JsonProperty fixes the JSON name, and
 * the setters share that property. Two names differ from the Java names: the CNPJ field travels as
 * "cnpj" and codigoLC as "codigoLc".
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

class IdentificacaoJSON {
	private String softwareHouse;
	private String email;
	/**
	 * Serialized under the lowercase name "cnpj" through the annotated getter.
	 */
	private String CNPJ;
	private String tipoEnvio;
	private String laboratorioConveniado;
	private String lis;
	private String nomeUsuario;
	private String cargoUsuario;
	/**
	 * A primitive, so it is 0 when never set and is always written, as "codigoLc".
	 */
	private int codigoLC;
	
	/**
	 * The annotated names match the Java property names except for "cnpj" and "codigoLc".
	 */
	@JsonProperty("softwareHouse")
	public String getSoftwareHouse() {
		return softwareHouse;
	}
	public void setSoftwareHouse(String softwareHouse) {
		this.softwareHouse = softwareHouse;
	}
	
	@JsonProperty("email")
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	@JsonProperty("cnpj")
	public String getCNPJ() {
		return CNPJ;
	}
	public void setCNPJ(String cNPJ) {
		CNPJ = cNPJ;
	}
	
	@JsonProperty("tipoEnvio")
	public String getTipoEnvio() {
		return tipoEnvio;
	}
	public void setTipoEnvio(String tipoEnvio) {
		this.tipoEnvio = tipoEnvio;
	}
	
	@JsonProperty("codigoLc")
	public int getCodigoLC() {
		return codigoLC;
	}
	public void setCodigoLC(int codigoLC) {
		this.codigoLC = codigoLC;
	}
	
	@JsonProperty("laboratorioConveniado")
	public String getLaboratorioConveniado() {
		return laboratorioConveniado;
	}
	public void setLaboratorioConveniado(String laboratorioConveniado) {
		this.laboratorioConveniado = laboratorioConveniado;
	}
	
	@JsonProperty("lis")
	public String getLis() {
		return lis;
	}
	public void setLis(String lis) {
		this.lis = lis;
	}
	
	@JsonProperty("nomeUsuario")
	public String getNomeUsuario() {
		return nomeUsuario;
	}
	public void setNomeUsuario(String nomeUsuario) {
		this.nomeUsuario = nomeUsuario;
	}
	
	@JsonProperty("cargoUsuario")
	public String getCargoUsuario() {
		return cargoUsuario;
	}
	public void setCargoUsuario(String cargoUsuario) {
		this.cargoUsuario = cargoUsuario;
	}

}
