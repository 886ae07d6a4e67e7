/*
 * Immutable service invoice that nests the customer, address and service DTOs and serializes
 * itself to JSON with toJson. The Builder constructor takes eight values: company id, emission
 * environment, RPS series, the e-mail flag, the three nested DTOs and the total. numeroRps,
 * dataCompetencia, naturezaOperacao, deducoes, descontos and observacoes come from optional
 * chained setters. build passes the Builder to the private constructor, which copies each
 * reference, so the nested DTOs are shared rather than copied. Serialization walks the
 * @JsonProperty getters here and in the nested DTOs.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

public class NotaServicoEnotasDto {

	private final String empresaId;
	private final String ambienteEmissao;
	private final Long numeroRps;
	private final String serieRps;
	private final String dataCompetencia;
	private final Boolean enviarPorEmail;
	private final ClienteEnotasDto cliente;
	private final EnderecoEnotasDto endereco;
	private final ServicoEnotasDto servico;
	private final String naturezaOperacao;
	private final Double deducoes;
	private final Double descontos;
	private final Double valorTotal;
	private final String observacoes;

	private NotaServicoEnotasDto(Builder builder) {

		this.empresaId = builder.empresaId;
		this.ambienteEmissao = builder.ambienteEmissao;
		this.numeroRps = builder.numeroRps;
		this.serieRps = builder.serieRps;
		this.dataCompetencia = builder.dataCompetencia;
		this.enviarPorEmail = builder.enviarPorEmail;
		this.endereco = builder.endereco;
		this.cliente = builder.cliente;
		this.servico = builder.servico;
		this.naturezaOperacao = builder.naturezaOperacao;
		this.deducoes = builder.deducoes;
		this.descontos = builder.descontos;
		this.valorTotal = builder.valorTotal;
		this.observacoes = builder.observacoes;
	}

	@JsonProperty(value = "empresaId")
	public String getEmpresaId() {
		return empresaId;
	}

	@JsonProperty(value = "ambienteEmissao")
	public String getAmbienteEmissao() {
		return ambienteEmissao;
	}

	@JsonProperty(value = "numeroRps")
	public Long getNumeroRps() {
		return numeroRps;
	}

	@JsonProperty(value = "serieRps")
	public String getSerieRps() {
		return serieRps;
	}

	@JsonProperty(value = "dataCompetencia")
	public String getDataCompetencia() {
		return dataCompetencia;
	}

	@JsonProperty(value = "enviarPorEmail")
	public Boolean getEnviarPorEmail() {
		return enviarPorEmail;
	}

	@JsonProperty(value = "cliente")
	public ClienteEnotasDto getCliente() {
		return cliente;
	}

	@JsonProperty(value = "endereco")
	public EnderecoEnotasDto getEndereco() {
		return endereco;
	}

	@JsonProperty(value = "servico")
	public ServicoEnotasDto getServico() {
		return servico;
	}

	@JsonProperty(value = "naturezaOperacao")
	public String getNaturezaOperacao() {
		return naturezaOperacao;
	}

	@JsonProperty(value = "deducoes")
	public Double getDeducoes() {
		return deducoes;
	}

	@JsonProperty(value = "descontos")
	public Double getDescontos() {
		return descontos;
	}

	@JsonProperty(value = "valorTotal")
	public Double getValorTotal() {
		return valorTotal;
	}

	@JsonProperty(value = "observacoes")
	public String getObservacoes() {
		return observacoes;
	}

	/**
	 * Builds a new ObjectMapper on each call and writes this object through its annotated getters,
	 * nesting cliente, endereco and servico as JSON objects. With Jackson's default inclusion,
	 * optional values never set are written as JSON null rather than left out.
	 */
	public String toJson() {
		String json = "";
		
		try {

			ObjectMapper mapper = new ObjectMapper();
			// The upper camel case strategy renames only properties without an explicit name. With
			// the mapper's default settings the names given by @JsonProperty on every getter are
			// kept, so keys such as valorTotal stay in lower camel case.
			mapper.setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE);
			// If serialization throws JsonProcessingException, the exception is dropped and the
			// method returns the empty string set at the start.
			json = mapper.writeValueAsString(this);

		} catch (JsonProcessingException e) {

		}
		
		return json;
	}

	public static class Builder {

		private final String empresaId;
		private final String ambienteEmissao;
		/**
		 * numeroRps is not final and has no constructor parameter, so it stays null unless its
		 * setter is called. The same holds for the other non-final fields.
		 */
		private Long numeroRps;
		private final String serieRps;
		private String dataCompetencia;
		private final Boolean enviarPorEmail;
		private final ClienteEnotasDto cliente;
		private final EnderecoEnotasDto endereco;
		private final ServicoEnotasDto servico;
		private String naturezaOperacao;
		private Double deducoes;
		private Double descontos;
		private final Double valorTotal;
		private String observacoes;

		public Builder(String empresaId, String ambienteEmissao, String serieRps, Boolean enviarPorEmail,
				ClienteEnotasDto cliente, EnderecoEnotasDto endereco, ServicoEnotasDto servico, Double valorTotal) {
			this.empresaId = empresaId;
			this.ambienteEmissao = ambienteEmissao;
			this.serieRps = serieRps;
			this.enviarPorEmail = enviarPorEmail;
			this.cliente = cliente;
			this.endereco = endereco;
			this.servico = servico;
			this.valorTotal = valorTotal;
		}

		public Builder numeroRps(Long numeroRps) {
			this.numeroRps = numeroRps;
			return this;
		}

		public Builder dataCompetencia(String dataCompetencia) {
			this.dataCompetencia = dataCompetencia;
			return this;
		}

		public Builder naturezaOperacao(String naturezaOperacao) {
			this.naturezaOperacao = naturezaOperacao;
			return this;
		}

		public Builder deducoes(Double deducoes) {
			this.deducoes = deducoes;
			return this;
		}

		public Builder descontos(Double descontos) {
			this.descontos = descontos;
			return this;
		}

		public Builder observacoes(String observacoes) {
			this.observacoes = observacoes;
			return this;
		}

		public NotaServicoEnotasDto build() {

			return new NotaServicoEnotasDto(this);
		}
	}
}
