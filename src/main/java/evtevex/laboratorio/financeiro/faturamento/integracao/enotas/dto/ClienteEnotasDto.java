/*
 * Immutable customer data for a service invoice, assembled through the nested Builder and read
 * back through getters whose @JsonProperty names fix the JSON keys. The Builder constructor takes
 * tipoPessoa and cpfCnpj. The other five values are set by chained methods and stay null when
 * skipped. build passes the Builder to the private constructor, which copies every field, so later
 * changes to the Builder do not reach an object already built. getAtributosObrigatorios finds the
 * required values by reflecting on which Builder fields are final.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ClienteEnotasDto {

	private final String tipoPessoa;
	private final String nome;
	private final String email;
	private final String cpfCnpj;
	private final String inscricaoMunicipal;
	private final String inscricaoEstadual;
	private final String telefone;
	
	private ClienteEnotasDto(Builder builder) {
		this.tipoPessoa = builder.tipoPessoa;
		this.nome = builder.nome;
		this.email = builder.email;
		this.cpfCnpj = builder.cpfCnpj;
		this.inscricaoMunicipal = builder.inscricaoMunicipal;
		this.inscricaoEstadual = builder.inscricaoEstadual;
		this.telefone = builder.telefone;
	}

	@JsonProperty(value = "tipoPessoa")
	public String getTipoPessoa() {
		return tipoPessoa;
	}

	@JsonProperty(value = "nome")
	public String getNome() {
		return nome;
	}

	@JsonProperty(value = "email")
	public String getEmail() {
		return email;
	}

	@JsonProperty(value = "cpfCnpj")
	public String getCpfCnpj() {
		return cpfCnpj;
	}

	@JsonProperty(value = "inscricaoMunicipal")
	public String getInscricaoMunicipal() {
		return inscricaoMunicipal;
	}

	@JsonProperty(value = "inscricaoEstadual")
	public String getInscricaoEstadual() {
		return inscricaoEstadual;
	}

	@JsonProperty(value = "telefone")
	public String getTelefone() {
		return telefone;
	}
	
	public static class Builder {
		
		/**
		 * Only tipoPessoa and cpfCnpj are final here, and that finality is what
		 * getAtributosObrigatorios reads, so adding or removing final on a String field changes
		 * the reported list.
		 */
		private final String tipoPessoa; 
		private String nome;
		private String email;
		private final String cpfCnpj;
		private String inscricaoMunicipal;
		private String inscricaoEstadual;
		private String telefone;
		
		public Builder(String tipoPessoa, String cpfCnpj) {
			this.tipoPessoa = tipoPessoa;
			this.cpfCnpj = cpfCnpj;
		}
		
		public Builder nome(String nome) {
			this.nome = nome;
			return this;
		}
		
		public Builder email(String email) {
			this.email = email;
			return this;
		}
		
		public Builder inscricaoMunicipal(String inscricaoMunicipal) {
			this.inscricaoMunicipal = inscricaoMunicipal;
			return this;
		}
		
		public Builder inscricaoEstadual(String inscricaoEstadual) {
			this.inscricaoEstadual = inscricaoEstadual;
			return this;
		}
		
		public Builder telefone(String telefone) {
			this.telefone = telefone;
			return this;
		}
		
		public ClienteEnotasDto build() {
			return new ClienteEnotasDto(this);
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
				// A field counts when its modifier text contains "final" and its type is String,
				// Integer, Double or Boolean. For this Builder that yields tipoPessoa and cpfCnpj,
				// while nome, email and the other non-final fields are left out.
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
