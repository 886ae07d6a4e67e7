/*
 * Parses one result line of a performed exam: its number, name, result text, unit, reference
 * value, method and two kinds of notes. fromXml reads each tag with StringUtil.getValor and
 * converts the number with Integer.valueOf. It runs every text through a normalising helper before
 * passing it to the nested Builder. ExameResultadoIndLabDto.fromXml calls it for each itemExame
 * fragment. The fixed notes get one extra step, in which each pipe is turned into a line break.
 */
package evtevex.laboratorio.util.parsers.indlab.resultado.dto;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

public class ItemExameIndLabDto {
	/**
	 * TAG_ITEM_EXAME is the wrapper tag that ExameResultadoIndLabDto splits on; the other
	 * constants name the child tags that fromXml reads inside that wrapper.
	 */
	public static final String TAG_ITEM_EXAME = "itemExame";
	public static final String TAG_ITEM_NUMERO = "itemNumero";
	public static final String TAG_ITEM_NOME = "itemNome";
	public static final String TAG_RESULTADO = "resultado";
	public static final String TAG_UNIDADE_MEDIDA = "unidadeMedida";
	public static final String TAG_VALOR_REFERENCIA = "valorReferencia";
	public static final String TAG_METODOLOGIA = "metodologia";
	public static final String TAG_OBSERVACOES_FIXAS = "observacoesFixas";
	public static final String TAG_OBSERVACOES_VARIAVEIS = "observacoesVariaveis";

	private final Integer itemNumero;
	private final String itemNome;
	private final String resultado;
	private final String unidadeMedida;
	private final String valorReferencia;
	private final String metodologia;
	private final String observacoesFixas;
	private final String observacoesVariaveis;

	private ItemExameIndLabDto(Builder builder) {
		this.itemNome = builder.itemNome;
		this.itemNumero = builder.itemNumero;
		this.metodologia = builder.metodologia;
		this.observacoesFixas = builder.observacoesFixas;
		this.observacoesVariaveis = builder.observacoesVariaveis;
		this.resultado = builder.resultado;
		this.unidadeMedida = builder.unidadeMedida;
		this.valorReferencia = builder.valorReferencia;
	}

	public Integer getItemNumero() {
		return itemNumero;
	}

	public String getItemNome() {
		return itemNome;
	}

	public String getResultado() {
		return resultado;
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

	public String getObservacoesFixas() {
		return observacoesFixas;
	}

	public String getObservacoesVariaveis() {
		return observacoesVariaveis;
	}

	public static class Builder {
		private Integer itemNumero;
		private String itemNome;
		private String resultado;
		private String unidadeMedida;
		private String valorReferencia;
		private String metodologia;
		private String observacoesFixas;
		private String observacoesVariaveis;

		public Builder itemNumero(Integer numero) {
			this.itemNumero = numero;
			return this;
		}

		public Builder itemNome(String nome) {
			this.itemNome = nome;
			return this;
		}

		public Builder resultado(String resultado) {
			this.resultado = resultado;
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

		public Builder observacoesFixas(String obsFixa) {
			this.observacoesFixas = obsFixa;
			return this;
		}

		public Builder observacoesVariaveis(String obsVariavel) {
			this.observacoesVariaveis = obsVariavel;
			return this;
		}

		public ItemExameIndLabDto build() {
			return new ItemExameIndLabDto(this);
		}
	}

	/**
	 * Returns null when Funcoes.textoVazio counts xml as empty; otherwise it returns a new
	 * instance or throws.
	 */
	public static ItemExameIndLabDto fromXml(String xml) {
		ItemExameIndLabDto itemExameDto = null;
		if (!Funcoes.textoVazio(xml)) {
			// The text must be a plain decimal integer: "1" gives 1, while "" or " 1" makes
			// Integer.valueOf throw NumberFormatException.
			Integer itemNumero = Integer.valueOf(StringUtil.getValor(xml, TAG_ITEM_NUMERO));
			String itemNome = StringUtil.getValor(xml, TAG_ITEM_NOME);
			String resultado = StringUtil.getValor(xml, TAG_RESULTADO);
			String unidadeMedida = StringUtil.getValor(xml, TAG_UNIDADE_MEDIDA);
			String valorReferencia = StringUtil.getValor(xml, TAG_VALOR_REFERENCIA);
			String metodologia = StringUtil.getValor(xml, TAG_METODOLOGIA);
			String observacoesFixas = StringUtil.getValor(xml, TAG_OBSERVACOES_FIXAS);
			String observacoesVariaveis = StringUtil.getValor(xml, TAG_OBSERVACOES_VARIAVEIS);

			// Every text field except the number goes through one of the two helpers. Both call
			// trim(), so each of those seven tags needs a non-null value from getValor.
			itemExameDto = new Builder()
					.itemNome(padronizarString(itemNome))
					.itemNumero(itemNumero)
					.metodologia(padronizarString(metodologia))
					.resultado(padronizarString(resultado))
					.unidadeMedida(padronizarString(unidadeMedida))
					.valorReferencia(padronizarString(valorReferencia))
					.observacoesFixas(padronizarStringObservacoesFixas(observacoesFixas))
					.observacoesVariaveis(padronizarString(observacoesVariaveis))
					.build();
		}
		return itemExameDto;
	}

	/**
	 * Trimming happens before xmlToTexto, so any leading or trailing whitespace that the
	 * conversion itself produces is not removed.
	 */
	private static String padronizarString(String str) {
		return StringUtil.xmlToTexto(str.trim());
	}

	/**
	 * Replaces every pipe with a newline, then trims and converts. For example, "Jejum|Repetir"
	 * becomes Jejum and Repetir on two lines, and "Obs|" becomes "Obs\n", which the trim cuts back
	 * to "Obs". String.replace swaps every occurrence, so the contains check only avoids needless
	 * work.
	 */
	private static String padronizarStringObservacoesFixas(String str) {
		// The replacement runs only when textoVazio does not count str as empty; the trim below
		// runs in both cases.
		if (!Funcoes.textoVazio(str)) {
			if(str.contains("|")){
				str = str.replace("|", "\n");
			}
		}
		return StringUtil.xmlToTexto(str.trim());
	}
}
