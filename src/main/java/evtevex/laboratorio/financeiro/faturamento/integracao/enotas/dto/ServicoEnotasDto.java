/*
 * Immutable description of the invoiced service, built through the nested Builder and exposed
 * through @JsonProperty getters. It holds the place of service, the municipal service code, the
 * LC116 item, cnae, the ISS rate, and the Cofins, Csll, Inss, Ir and Pis amounts. The Builder
 * constructor takes descricao, issRetidoFonte and codigoServicoMunicipio. The other eleven values
 * come from optional chained setters and stay null when skipped. build passes the Builder to the
 * private constructor, which copies each field once, and getAtributosObrigatorios reads the
 * required names from the Builder's final fields.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ServicoEnotasDto {

	private final String ufPrestacaoServico;
	private final String municipioPrestacaoServico;
	private final String descricao;
	/**
	 * A Boolean rather than a boolean, so null passed to the Builder constructor is kept and
	 * reaches the JSON as null.
	 */
	private final Boolean issRetidoFonte;
	private final String codigoServicoMunicipio;
	private final String descricaoServicoMunicipio;
	private final String itemListaServicoLC116;
	private final String cnae;
	/**
	 * Stored as given with no range check, so whatever scale the caller uses for the rate is
	 * passed through unchanged.
	 */
	private final Double aliquotaIss;
	private final Double valorCofins;
	private final Double valorCsll;
	private final Double valorInss;
	private final Double valorIr;
	private final Double valorPis;

	private ServicoEnotasDto(Builder builder) {
		this.ufPrestacaoServico = builder.ufPrestacaoServico;
		this.municipioPrestacaoServico = builder.municipioPrestacaoServico;
		this.descricao = builder.descricao;
		this.aliquotaIss = builder.aliquotaIss;
		this.issRetidoFonte = builder.issRetidoFonte;
		this.codigoServicoMunicipio = builder.codigoServicoMunicipio;
		this.descricaoServicoMunicipio = builder.descricaoServicoMunicipio;
		this.itemListaServicoLC116 = builder.itemListaServicoLC116;
		this.cnae = builder.cnae;
		this.valorCofins =  builder.valorCofins;
		this.valorCsll =  builder.valorCsll;
		this.valorInss =  builder.valorInss;
		this.valorIr =  builder.valorIr;
		this.valorPis =  builder.valorPis;
	}

	@JsonProperty(value = "ufPrestacaoServico")
	public String getUfPrestacaoServico() {
		return ufPrestacaoServico;
	}

	@JsonProperty(value = "municipioPrestacaoServico")
	public String getMunicipioPrestacaoServico() {
		return municipioPrestacaoServico;
	}

	@JsonProperty(value = "descricao")
	public String getDescricao() {
		return descricao;
	}

	@JsonProperty(value = "aliquotaIss")
	public Double getAliquotaIss() {
		return aliquotaIss;
	}

	@JsonProperty(value = "issRetidoFonte")
	public Boolean getIssRetidoFonte() {
		return issRetidoFonte;
	}

	@JsonProperty(value = "codigoServicoMunicipio")
	public String getCodigoServicoMunicipio() {
		return codigoServicoMunicipio;
	}

	@JsonProperty(value = "descricaoServicoMunicipio")
	public String getDescricaoServicoMunicipio() {
		return descricaoServicoMunicipio;
	}

	@JsonProperty(value = "itemListaServicoLC116")
	public String getItemListaServicoLC116() {
		return itemListaServicoLC116;
	}

	@JsonProperty(value = "cnae")
	public String getCnae() {
		return cnae;
	}

	@JsonProperty(value = "valorCofins")
	public Double getValorCofins() {
		return valorCofins;
	}

	@JsonProperty(value = "valorCsll")
	public Double getValorCsll() {
		return valorCsll;
	}

	@JsonProperty(value = "valorInss")
	public Double getValorInss() {
		return valorInss;
	}

	@JsonProperty(value = "valorIr")
	public Double getValorIr() {
		return valorIr;
	}

	@JsonProperty(value = "valorPis")
	public Double getValorPis() {
		return valorPis;
	}

	public static class Builder {
		
		private String ufPrestacaoServico;
		private String municipioPrestacaoServico;
		/**
		 * descricao, issRetidoFonte and codigoServicoMunicipio are the final fields here, set only
		 * by the constructor. Their finality is what makes getAtributosObrigatorios report them.
		 */
		private final String descricao;
		private final Boolean issRetidoFonte;
		private final String codigoServicoMunicipio;
		private String descricaoServicoMunicipio;
		private String itemListaServicoLC116;
		private String cnae;
		private Double aliquotaIss;
		private Double valorCofins;
		private Double valorCsll;
		private Double valorInss;
		private Double valorIr;
		private Double valorPis;
		
		/**
		 * Arguments are stored without checks, so a null passed here stays null in the built
		 * object, even though these are the values listed as required.
		 */
		public Builder(String descricao, Boolean issRetidoFonte, String codigoServicoMunicipio) {
			this.descricao = descricao;
			this.issRetidoFonte = issRetidoFonte;
			this.codigoServicoMunicipio = codigoServicoMunicipio;
		}
		
		public Builder ufPrestacaoServico(String ufPrestacaoServico) {
			this.ufPrestacaoServico = ufPrestacaoServico;
			return this;
		}
		
		public Builder municipioPrestacaoServico(String municipioPrestacaoServico) {
			this.municipioPrestacaoServico = municipioPrestacaoServico;
			return this;
		}
		
		/**
		 * Setters may run in any order and more than once, and the last value set before build is
		 * the one used.
		 */
		public Builder aliquotaIss(Double aliquotaIss){
			this.aliquotaIss = aliquotaIss;
			return this;
		}
		
		public Builder descricaoServicoMunicipio(String descricaoServicoMunicipio) {
			this.descricaoServicoMunicipio = descricaoServicoMunicipio;
			return this;
		}
		
		public Builder itemListaServicoLC116(String itemListaServicoLC116) {
			this.itemListaServicoLC116 = itemListaServicoLC116;
			return this;
		}
		
		public Builder cnae(String cnae) {
			this.cnae = cnae;
			return this;
		}
		
		public Builder valorCofins(Double valorCofins) {
			this.valorCofins = valorCofins;
			return this;
		}
		
		public Builder valorCsll(Double valorCsll) {
			this.valorCsll = valorCsll;
			return this;
		}
		
		public Builder valorInss(Double valorInss) {
			this.valorInss = valorInss;
			return this;
		}
		
		public Builder valorIr(Double valorIr) {
			this.valorIr = valorIr;
			return this;
		}
		
		public Builder valorPis(Double valorPis) {
			this.valorPis = valorPis;
			return this;
		}
		
		/**
		 * Each call creates a new DTO from the Builder's current values, so one Builder can
		 * produce several objects that differ only by setters called in between.
		 */
		public ServicoEnotasDto build() {
			return new ServicoEnotasDto(this);
		}
		
		/**
		 * Retorna uma lista com os atributos do construtor que são obrigatórios
		 * 
		 * @return List<String>
		 */
		public static List<String> getAtributosObrigatorios(){
			
			List<String> atributosObrigatorios = new ArrayList<String>();
			Field[] atributos = Builder.class.getDeclaredFields();
			
			for(Field atributo : atributos){
				// modificadores holds the bit mask from getModifiers. Modifier.toString turns it
				// into words such as "private final", and the contains check looks for final
				// there.
				int modificadores = atributo.getModifiers();
				// Here the check yields descricao, issRetidoFonte and codigoServicoMunicipio.
				// issRetidoFonte qualifies because Boolean is one of the four accepted types,
				// while a final field of any other type, such as Long, would not be listed.
				if(Modifier.toString(modificadores).contains("final")
						&& (atributo.getType().equals(String.class) 
								|| atributo.getType().equals(Integer.class) 
								|| atributo.getType().equals(Double.class) 
								|| atributo.getType().equals(Boolean.class))){
					atributosObrigatorios.add(atributo.getName());
				}
			}
			
			return atributosObrigatorios;
		}
	}
}
