/*
 * Parses the header of a result XML text into an immutable object that holds the batch and date
 * fields as strings. fromXml reads each tag with StringUtil.getValor and normalises the text with
 * StringUtil.xmlToTexto. It then sets the values on the nested Builder, whose build() copies them
 * into the final fields through the private constructor. No date or time is parsed; every value
 * stays as text.
 */
package evtevex.laboratorio.util.parsers.indlab.resultado.dto;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

public class CabecalhoIndLabDto {
	public static final String TAG_CABECALHO = "cabecalho";
	public static final String TAG_LOTE = "lote";
	public static final String TAG_DATA_GERACAO = "dataGeracao";
	public static final String TAG_HORA_GERACAO = "horaGeracao";
	public static final String TAG_DATA_ASSINATURA_INICIAL = "dataAssinaturaInicial";
	public static final String TAG_DATA_ASSINATURA_FINAL = "dataAssinaturaFinal";

	private final String lote;
	private final String dataGeracao;
	private final String horaGeracao;
	private final String dataAssinaturaInicial;
	private final String dataAssinaturaFinal;


	/**
	 * Copies the builder's values at build time, so later setter calls on the same Builder leave
	 * objects already built unchanged.
	 */
	private CabecalhoIndLabDto(Builder builder) {
		this.lote = builder.lote;
		this.dataGeracao = builder.dataGeracao;
		this.dataAssinaturaFinal = builder.dataAssinaturaFinal;
		this.dataAssinaturaInicial = builder.dataAssinaturaInicial;
		this.horaGeracao = builder.horaGeracao;
	}

	public String getLote() {
		return lote;
	}

	public String getDataGeracao() {
		return dataGeracao;
	}

	public String getHoraGeracao() {
		return horaGeracao;
	}

	public String getDataAssinaturaInicial() {
		return dataAssinaturaInicial;
	}

	public String getDataAssinaturaFinal() {
		return dataAssinaturaFinal;
	}

	public static class Builder {
		private String lote;
		private String dataGeracao;
		private String horaGeracao;
		private String dataAssinaturaInicial;
		private String dataAssinaturaFinal;

		public Builder lote(String lote) {
			this.lote = lote;
			return this;
		}

		public Builder dataGeracao(String dataGeracao) {
			this.dataGeracao = dataGeracao;
			return this;
		}

		public Builder horaGeracao(String horaGeracao) {
			this.horaGeracao = horaGeracao;
			return this;
		}

		public Builder dataAssinaturaInicial(String dataAssinaturaInicial) {
			this.dataAssinaturaInicial = dataAssinaturaInicial;
			return this;
		}

		public Builder dataAssinaturaFinal(String dataAssinaturaFinal) {
			this.dataAssinaturaFinal = dataAssinaturaFinal;
			return this;
		}

		public CabecalhoIndLabDto build() {
			return new CabecalhoIndLabDto(this);
		}
	}

	/**
	 * Returns null when Funcoes.textoVazio counts xml as empty; otherwise it returns a new
	 * instance or throws.
	 */
	public static CabecalhoIndLabDto fromXml(String xml) {
		CabecalhoIndLabDto cabecalhoDto = null;
		if (!Funcoes.textoVazio(xml)) {
			String lote = StringUtil.getValor(xml, TAG_LOTE);
			String dataGeracao = StringUtil.getValor(xml, TAG_DATA_GERACAO);
			String horaGeracao = StringUtil.getValor(xml, TAG_HORA_GERACAO);
			String dataAssinaturaInicial = StringUtil.getValor(xml, TAG_DATA_ASSINATURA_INICIAL);
			String dataAssinaturaFinal = StringUtil.getValor(xml, TAG_DATA_ASSINATURA_FINAL);
			// trim() is called on the four date and time values, so getValor must return non-null
			// text for those tags or the parse stops with a NullPointerException. Unlike them,
			// lote reaches xmlToTexto without being trimmed.
			cabecalhoDto = new Builder()
							.dataAssinaturaFinal(StringUtil.xmlToTexto(dataAssinaturaFinal.trim()))
							.dataAssinaturaInicial(StringUtil.xmlToTexto(dataAssinaturaInicial.trim()))
							.dataGeracao(StringUtil.xmlToTexto(dataGeracao.trim()))
							.horaGeracao(StringUtil.xmlToTexto(horaGeracao.trim()))
							.lote(StringUtil.xmlToTexto(lote))
							.build();
		}
		return cabecalhoDto;
	}
}
