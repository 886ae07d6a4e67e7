/*
 * Immutable holder of settings for the invoice API: address, key, company id, a thread code, the
 * production flag and two flags about format checks. Every value comes from an optional chained
 * Builder method, so build succeeds even with nothing set, and unset values read back as null. The
 * getters carry no @JsonProperty, unlike the other DTOs here.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto;

public class ConfiguracaoEnotasDto {
	
	private final String enderecoAPI;
	private final Integer codigoThread;
	private final String chave;
	private final String empresaID;
	private final Boolean ambienteProducao;
	private final Boolean ignorarFormatoTributacao;
	private final Boolean ignorarFormatoListaServico;
	
	private ConfiguracaoEnotasDto(Builder builder) {
		this.enderecoAPI = builder.enderecoAPI;
		this.codigoThread = builder.codigoThread;
		this.chave = builder.chave;
		this.empresaID = builder.empresaID;
		this.ambienteProducao = builder.ambienteProducao;
		this.ignorarFormatoListaServico = builder.ignorarFormatoListaServico;
		this.ignorarFormatoTributacao = builder.ignorarFormatoTributacao;
	}
	
	public String getEnderecoAPI() {
		return enderecoAPI;
	}

	public Integer getCodigoThread() {
		return codigoThread;
	}

	public String getChave() {
		return chave;
	}

	public String getEmpresaID() {
		return empresaID;
	}

	public Boolean getAmbienteProducao() {
		return ambienteProducao;
	}

	public Boolean getIgnorarFormatoTributacao() {
		return ignorarFormatoTributacao;
	}

	public Boolean getIgnorarFormatoListaServico() {
		return ignorarFormatoListaServico;
	}

	public static class Builder {
		
		private String enderecoAPI;
		private Integer codigoThread;
		private String chave;
		private String empresaID;
		private Boolean ambienteProducao;
		private Boolean ignorarFormatoTributacao;
		private Boolean ignorarFormatoListaServico;
		
		public Builder enderecoAPI(String enderecoAPI){
			this.enderecoAPI = enderecoAPI;
			return this;
		}
		
		public Builder codigoThread(Integer codigoThread) {
			this.codigoThread = codigoThread;
			return this;
		}
		
		public Builder chave(String chave){
			this.chave = chave;
			return this;
		}
		
		public Builder empresaID(String empresaID){
			this.empresaID = empresaID;
			return this;
		}
		
		public Builder ambienteProducao(Boolean ambienteProducao){
			this.ambienteProducao = ambienteProducao;
			return this;
		}
		
		/**
		 * Takes a primitive boolean, so a value set here is never null, though the field is still
		 * null when this method is not called.
		 */
		public Builder ignorarFormatoTributacao(boolean b) {
			this.ignorarFormatoTributacao = b;
			return this;
		}
		
		/**
		 * The method name ends in Servicos but it fills ignorarFormatoListaServico, the value
		 * later returned by getIgnorarFormatoListaServico.
		 */
		public Builder ignorarFormatoListaServicos(boolean b) {
			this.ignorarFormatoListaServico = b;
			return this;
		}
		
		public ConfiguracaoEnotasDto build(){
			return new ConfiguracaoEnotasDto(this);
		}
	}
}
