/*
 * Parses one exam layout: a numeric code read from the formato tag and the field definitions found
 * in its campo fragments, each built by CampoExameIndLabDto.fromXml.
 */
package evtevex.laboratorio.util.parsers.indlab.resultado.dto;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FormatoExameIndLabDto {
	private final Integer codigo;
	private final List<CampoExameIndLabDto> campos;

	private FormatoExameIndLabDto(Builder builder) {
		this.codigo = builder.codigo;
		this.campos = builder.campos;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public List<CampoExameIndLabDto> getCampos() {
		return campos;
	}


	public static class Builder {
		private Integer codigo;
		private List<CampoExameIndLabDto> campos;

		public Builder codigo(Integer codigo) {
			this.codigo = codigo;
			return this;
		}

		public Builder campos(List<CampoExameIndLabDto> campos) {
			this.campos = campos;
			return this;
		}

		public FormatoExameIndLabDto build() {
			return new FormatoExameIndLabDto(this);
		}
	}

	public static FormatoExameIndLabDto fromXml(String xml) {
		FormatoExameIndLabDto formatoDto = null;
		if(!Funcoes.textoVazio(xml)) {
			// The formato text must be a decimal integer such as "2". Anything else makes
			// Integer.valueOf throw NumberFormatException, which ExameIndLabDto.fromXml does not
			// catch either.
			Integer codigo = Integer.valueOf(StringUtil.getValor(xml, "formato"));
			List<CampoExameIndLabDto> campos = new ArrayList<>();

			List<String> tagsCampo = StringUtil.getListValores(xml, "campo");
			// Fields keep the fragment order, and empty fragments become null entries.
			tagsCampo.forEach(tag -> campos.add(CampoExameIndLabDto.fromXml(tag)));

			formatoDto =  new Builder()
						.codigo(codigo)
						.campos(campos)
						.build();


		}
		return formatoDto;
	}

}
