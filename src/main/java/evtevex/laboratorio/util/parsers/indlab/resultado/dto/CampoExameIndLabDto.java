/*
 * Parses one field definition of an exam layout (number, name, unit, reference value, method) from
 * an XML fragment into an immutable object built through the nested Builder.
 * FormatoExameIndLabDto.fromXml calls this once for each campo fragment it finds.
 */
package evtevex.laboratorio.util.parsers.indlab.resultado.dto;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

public class CampoExameIndLabDto {
	private final Integer itemNumero;
	private final String itemNome;
	private final String unidadeMedida;
	private final String valorReferencia;
	private final String metodologia;

	private CampoExameIndLabDto(Builder builder) {
		this.itemNome = builder.itemNome;
		this.itemNumero = builder.itemNumero;
		this.metodologia = builder.metodologia;
		this.unidadeMedida = builder.unidadeMedida;
		this.valorReferencia = builder.valorReferencia;
	}

	public Integer getItemNumero() {
		return itemNumero;
	}


	public String getItemNome() {
		return itemNome;
	}

	public String getUnidadeMedida() {
		return unidadeMedida;
	}

	public String getValorReferencia() {
		return valorReferencia;
	}

	public String getMetodologia() {
		return metodologia;
	}

	public static class Builder {
		private Integer itemNumero;
		private String itemNome;
		private String unidadeMedida;
		private String valorReferencia;
		private String metodologia;

		public Builder itemNumero(Integer numero) {
			this.itemNumero = numero;
			return this;
		}

		public Builder itemNome(String nome) {
			this.itemNome = nome;
			return this;
		}

		public Builder unidadeMedida(String unidade) {
			this.unidadeMedida = unidade;
			return this;
		}

		public Builder valorReferencia(String valorRef) {
			this.valorReferencia = valorRef;
			return this;
		}

		public Builder metodologia(String metodologia) {
			this.metodologia = metodologia;
			return this;
		}

		public CampoExameIndLabDto build() {
			return new CampoExameIndLabDto(this);
		}
	}

	/**
	 * Returns null for text that Funcoes.textoVazio counts as empty, and FormatoExameIndLabDto
	 * adds that null to its list as is.
	 */
	public static CampoExameIndLabDto fromXml(String xml) {
		CampoExameIndLabDto campodto = null;
		if(!Funcoes.textoVazio(xml)) {
			// The itemNumero text must be a plain decimal integer: "12" gives 12, while letters,
			// an empty string or surrounding spaces make Integer.valueOf throw
			// NumberFormatException. Nothing here catches it, so the whole parse is aborted.
			Integer itemNumero = Integer.valueOf(StringUtil.getValor(xml, "itemNumero"));
			// Unlike in ItemExameIndLabDto, these texts are stored exactly as getValor returns
			// them, with no trim and no xmlToTexto.
			String itemNome = StringUtil.getValor(xml, "itemNome");
			String unidadeMedida = StringUtil.getValor(xml, "unidadeMedida");
			String valorReferencia = StringUtil.getValor(xml, "valorReferencia");
			String metodologia = StringUtil.getValor(xml, "metodologia");
			campodto =  new Builder()
					.itemNome(itemNome)
					.itemNumero(itemNumero)
					.metodologia(metodologia)
					.unidadeMedida(unidadeMedida)
					.valorReferencia(valorReferencia)
					.build();
		}
		return campodto;
	}

}
