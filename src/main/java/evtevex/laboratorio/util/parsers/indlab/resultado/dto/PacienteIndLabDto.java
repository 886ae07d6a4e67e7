/*
 * Parses patient identification from a result XML fragment: name, external patient code, external
 * medical-account code and codigoApoio. fromXml reads the four child tags and trims and unescapes
 * each one through padronizarString. It sets them on the nested Builder, whose build() copies them
 * into final fields. All four stay strings, and no code is converted to a number.
 */
package evtevex.laboratorio.util.parsers.indlab.resultado.dto;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

public class PacienteIndLabDto {
	/**
	 * TAG_PACIENTE names the wrapper element; fromXml itself reads only the four child tags named
	 * after it.
	 */
	public static final String TAG_PACIENTE = "paciente";
	public static final String TAG_NOME_PACIENTE = "nomePaciente";
	public static final String TAG_CODIGO_EXTERNO_PACIENTE = "codigoExternoPaciente";
	public static final String TAG_CODIGO_EXTERNO_CONTA_MEDICA = "codigoExternoContaMedica";
	public static final String TAG_CODIGO_APOIO = "codigoApoio";

	private final String nomePaciente;
	private final String codigoExternoPaciente;
	private final String codigoExternoContaMedica;
	private final String codigoApoio;

	/**
	 * Values are taken from the builder at build time, so reusing the Builder afterwards leaves
	 * this object unchanged.
	 */
	private PacienteIndLabDto(Builder builder) {
		this.nomePaciente = builder.nomePaciente;
		this.codigoExternoPaciente = builder.codigoExternoPaciente;
		this.codigoExternoContaMedica = builder.codigoExternoContaMedica;
		this.codigoApoio = builder.codigoApoio;
	}

	public String getNomePaciente() {
		return nomePaciente;
	}

	public String getCodigoExternoPaciente() {
		return codigoExternoPaciente;
	}

	public String getCodigoExternoContaMedica() {
		return codigoExternoContaMedica;
	}

	public String getCodigoApoio(){
		return codigoApoio;
	}

	public static class Builder{
		private String nomePaciente;
		private String codigoExternoPaciente;
		private String codigoExternoContaMedica;
		private String codigoApoio;

		public Builder nomePaciente(String nomePciente) {
			this.nomePaciente = nomePciente;
			return this;
		}

		public Builder codigoExternoPaciente(String codigoExtPaciente) {
			this.codigoExternoPaciente = codigoExtPaciente;
			return this;
		}

		public Builder codigoExternoContaMedica(String codigoExtContaMedica) {
			this.codigoExternoContaMedica = codigoExtContaMedica;
			return this;
		}

		public Builder codigoApoio(String codigoApoio){
			this.codigoApoio = codigoApoio;
			return this;
		}

		public PacienteIndLabDto build() {
			return new PacienteIndLabDto(this);
		}
	}

	/**
	 * Returns null when Funcoes.textoVazio counts xml as empty.
	 */
	public static PacienteIndLabDto fromXml(String xml) {
		PacienteIndLabDto pacienteDto = null;
		if (!Funcoes.textoVazio(xml)){
			String nomePaciente = StringUtil.getValor(xml, TAG_NOME_PACIENTE);
			String codigoExternoPaciente = StringUtil.getValor(xml, TAG_CODIGO_EXTERNO_PACIENTE);
			String codigoExternoContaMedica = StringUtil.getValor(xml, TAG_CODIGO_EXTERNO_CONTA_MEDICA);
			String codigoApoio = StringUtil.getValor(xml, TAG_CODIGO_APOIO);

			// The order of the setter calls has no effect, because each call only stores one
			// value.
			pacienteDto = new PacienteIndLabDto.Builder()
					.codigoExternoContaMedica(padronizarString(codigoExternoContaMedica))
					.codigoExternoPaciente(padronizarString(codigoExternoPaciente))
					.nomePaciente(padronizarString(nomePaciente))
					.codigoApoio(padronizarString(codigoApoio))
					.build();
		}
		return pacienteDto;
	}

	/**
	 * Calls trim() on its argument, so each of the four tags must yield non-null text from
	 * getValor or the parse stops with a NullPointerException. Trimming comes before xmlToTexto.
	 */
	private static String padronizarString(String str) {
		return StringUtil.xmlToTexto(str.trim());
	}

}
