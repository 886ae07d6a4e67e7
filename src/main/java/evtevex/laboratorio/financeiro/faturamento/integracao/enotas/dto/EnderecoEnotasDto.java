/*
 * Immutable address for an invoice, created through the nested Builder and exposed through getters
 * whose @JsonProperty names set the JSON keys. The Builder constructor takes six values: uf,
 * cidade, logradouro, numero, bairro and cep. That leaves complemento as the one optional value,
 * null unless its chained setter runs. build hands the Builder to the private constructor, which
 * copies each field once. getAtributosObrigatorios derives the required names from the Builder's
 * final fields.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class EnderecoEnotasDto {
	
	private final String uf;
	private final String cidade;
	private final String logradouro;
	private final String numero;
	private final String complemento;
	private final String bairro;
	private final String cep;

	private EnderecoEnotasDto(Builder builder) {
		this.uf = builder.uf;
		this.cidade = builder.cidade;
		this.logradouro = builder.logradouro;
		this.numero = builder.numero;
		this.complemento = builder.complemento;
		this.bairro = builder.bairro;
		this.cep = builder.cep;
	}

	@JsonProperty(value = "uf")
	public String getUf() {
		return uf;
	}

	@JsonProperty(value = "cidade")
	public String getCidade() {
		return cidade;
	}

	@JsonProperty(value = "logradouro")
	public String getLogradouro() {
		return logradouro;
	}

	@JsonProperty(value = "numero")
	public String getNumero() {
		return numero;
	}

	@JsonProperty(value = "complemento")
	public String getComplemento() {
		return complemento;
	}

	@JsonProperty(value = "bairro")
	public String getBairro() {
		return bairro;
	}

	@JsonProperty(value = "cep")
	public String getCep() {
		return cep;
	}
	
	public static class Builder {
		
		private final String uf;
		private final String cidade;
		private final String logradouro;
		private final String numero;
		/**
		 * complemento is the only non-final field, which keeps it out of the list from
		 * getAtributosObrigatorios.
		 */
		private String complemento;
		private final String bairro; 
		private final String cep;
		
		public Builder(String uf, String cidade, String logradouro, String numero, String bairro, String cep) {
			this.uf = uf;
			this.cidade = cidade;
			this.logradouro = logradouro;
			this.numero = numero;
			this.bairro = bairro;
			this.cep = cep;
		}
		
		public Builder complemento(String complemento) {
			this.complemento = complemento;
			return this;
		}
		
		public EnderecoEnotasDto build() {
			return new EnderecoEnotasDto(this);
		}
		
		/**
		 * Retorna uma lista com os atributos do construtor que são obrigatórios
		 * 
		 * @return List<String>
		 */
		public static List<String> getAtributosObrigatorios(){
			
			// A new list is created on each call, so callers can change the returned list without
			// affecting later calls.
			List<String> atributosObrigatorios = new ArrayList<String>();
			Field[] atributos = Builder.class.getDeclaredFields();
			
			for(Field atributo : atributos){
				// For this Builder the check matches six String fields: uf, cidade, logradouro,
				// numero, bairro and cep. complemento fails the final test and is omitted.
				if(Modifier.toString(atributo.getModifiers()).contains("final")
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
