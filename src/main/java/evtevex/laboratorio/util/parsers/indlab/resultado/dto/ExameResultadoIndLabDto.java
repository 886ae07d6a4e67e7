/*
 * Parses one performed exam from a result XML fragment: its name, its mnemonics, a numeric
 * formatting code and the list of result items. fromXml reads the scalar tags and converts
 * formatacaoExame to an Integer. It then splits every itemExame fragment with
 * StringUtil.getListValores and hands each one to ItemExameIndLabDto.fromXml.
 * PacienteExameIndLabDto.fromXml calls this method once per exame fragment, so a failure here ends
 * the parse of the whole patient block.
 */
package evtevex.laboratorio.util.parsers.indlab.resultado.dto;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ExameResultadoIndLabDto {
	public static final String TAG_EXAME = "exame";
	public static final String TAG_NOME_EXAME = "nomeExame";
	public static final String TAG_MNEMONICO_EXAME = "mnemonicoExame";
	public static final String TAG_FORMATACAO_EXAME = "formatacaoExame";
	public static final String TAG_MNEMONICO_ORIGEM = "mnemonicoOrigem";

	private final String nomeExame;
	private final String mnemonicoExame;
	/**
	 * Null only when the object is built straight through the Builder without setting it; fromXml
	 * always sets it or throws.
	 */
	private final Integer formatacaoExame;
	private final String mnemonicoOrigem;
	private final List<ItemExameIndLabDto> itensExame;

	private ExameResultadoIndLabDto(Builder builder) {
		this.nomeExame = builder.nomeExame;
		this.mnemonicoExame = builder.mnemonicoExame;
		this.formatacaoExame = builder.formatacaoExame;
		this.mnemonicoOrigem = builder.mnemonicoOrigem;
		// Shares the builder's list reference; no copy is made.
		this.itensExame = builder.itensExame;
	}


	public String getNomeExame() {
		return nomeExame;
	}

	public String getMnemonicoExame() {
		return mnemonicoExame;
	}

	public Integer getFormatacaoExame() {
		return formatacaoExame;
	}

	public String getMnemonicoOrigem() {
		return mnemonicoOrigem;
	}

	public List<ItemExameIndLabDto> getItensExame() {
		return itensExame;
	}


	public static class Builder {
		private String nomeExame;
		private String mnemonicoExame;
		private Integer formatacaoExame;
		private String mnemonicoOrigem;
		private List<ItemExameIndLabDto> itensExame;

		public Builder nomeExame(String nomeExame) {
			this.nomeExame = nomeExame;
			return this;
		}

		public Builder mnemonicoExame(String mnemonicoExame) {
			this.mnemonicoExame = mnemonicoExame;
			return this;
		}

		public Builder formatacaoExame(Integer formatacaoExame) {
			this.formatacaoExame = formatacaoExame;
			return this;
		}

		public Builder mnemonicoOrigem(String mnemonicoOrigem) {
			this.mnemonicoOrigem = mnemonicoOrigem;
			return this;
		}

		public Builder itensExame(List<ItemExameIndLabDto> itensExame) {
			this.itensExame = itensExame;
			return this;
		}

		public ExameResultadoIndLabDto build() {
			return new ExameResultadoIndLabDto(this);
		}
	}

	public static ExameResultadoIndLabDto fromXml(String xml) {
		ExameResultadoIndLabDto exameResultadoDto = null;
		if(!Funcoes.textoVazio(xml)) {
			String nomeExame = StringUtil.getValor(xml, TAG_NOME_EXAME);
			String mnemonicoExame = StringUtil.getValor(xml, TAG_MNEMONICO_EXAME);
			// Throws NumberFormatException when the tag text is not a decimal integer. For
			// example, "3" gives 3, but "3 " fails because nothing trims the text first.
			Integer formatacaoExame = Integer.valueOf(StringUtil.getValor(xml, TAG_FORMATACAO_EXAME));
			String mnemonicoOrigem = StringUtil.getValor(xml, TAG_MNEMONICO_ORIGEM);

			List<ItemExameIndLabDto> exames = new ArrayList<>();
			List<String> tagsItemExame = StringUtil.getListValores(xml, ItemExameIndLabDto.TAG_ITEM_EXAME);
			// Items are appended in the order getListValores returns them, and a fragment that
			// textoVazio counts as empty adds null.
			tagsItemExame.forEach(tag -> exames.add(ItemExameIndLabDto.fromXml(tag)));

			exameResultadoDto = new Builder()
										.formatacaoExame(formatacaoExame)
										.itensExame(exames)
										.mnemonicoExame(padronizarString(mnemonicoExame))
										.mnemonicoOrigem(padronizarString(mnemonicoOrigem))
										.nomeExame(padronizarString(nomeExame))
										.build();
		}
		return exameResultadoDto;
	}

	/**
	 * Trims before calling xmlToTexto, so the argument must be non-null; a null from getValor for
	 * the name or a mnemonic stops the parse with a NullPointerException.
	 */
	private static String padronizarString(String str) {
		return StringUtil.xmlToTexto(str.trim());
	}
}
