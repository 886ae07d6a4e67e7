/*
 * Parses an exam's catalogue entry (code, description, tuss value) and its list of layouts from an
 * XML fragment. fromXml reads the flat tags, then splits out each Formatos fragment with
 * StringUtil.getListValores and passes it to FormatoExameIndLabDto.fromXml. That method in turn
 * builds its CampoExameIndLabDto entries, giving a three-level tree.
 */
package evtevex.laboratorio.util.parsers.indlab.resultado.dto;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ExameIndLabDto {
	private final String codigo;
	private final String descricao;
	private final String codigoTUSS;
	private final List<FormatoExameIndLabDto> formatos;

	private ExameIndLabDto(Builder builder) {
		this.codigo = builder.codigo;
		this.descricao = builder.descricao;
		this.codigoTUSS = builder.codigoTUSS;
		// The list reference is kept without a copy, so the builder's list and the one returned by
		// getFormatos() are the same object, and a change through either shows in both.
		this.formatos = builder.formatos;
	}

	public String getCodigo() {
		return codigo;
	}


	public String getDescricao() {
		return descricao;
	}

	public String getCodigoTUSS() {
		return codigoTUSS;
	}

	public List<FormatoExameIndLabDto> getFormatos() {
		return formatos;
	}

	public static class Builder {
		private String codigo;
		private String descricao;
		private String codigoTUSS;
		private List<FormatoExameIndLabDto> formatos;

		public Builder codigo(String codigo) {
			this.codigo = codigo;
			return this;
		}

		public Builder descricao(String descricao) {
			this.descricao = descricao;
			return this;
		}

		public Builder codigoTUSS(String codigoTuss) {
			this.codigoTUSS = codigoTuss;
			return this;
		}

		public Builder formatos(List<FormatoExameIndLabDto> formatos) {
			this.formatos = formatos;
			return this;
		}

		public ExameIndLabDto build() {
			return new ExameIndLabDto(this);
		}
	}

	public static ExameIndLabDto fromXml(String xml) {
		ExameIndLabDto exameDto = null;
		if(!Funcoes.textoVazio(xml)) {
			String codigo = StringUtil.getValor(xml, "codigo");
			String descricao = StringUtil.getValor(xml, "descricao");
			String tuss = StringUtil.getValor(xml, "tuss");
			// Layouts keep the order in which getListValores returns them. A fragment that
			// textoVazio counts as empty adds a null element rather than being skipped.
			List<FormatoExameIndLabDto> formatos = new ArrayList<>();
			List<String> tagsFormato = StringUtil.getListValores(xml, "Formatos");
			tagsFormato.forEach(tag -> formatos.add(FormatoExameIndLabDto.fromXml(tag)));

			exameDto = new Builder()
					.codigo(codigo)
					.descricao(descricao)
					.codigoTUSS(tuss)
					.formatos(formatos)
					.build();
		}
		return exameDto;
	}
}
