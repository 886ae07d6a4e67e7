/*
 * Holds the API's reply to an integration call: a success flag, SQL dependency failures, an error
 * text, flags for a branch already in process, blocked or with priority, and the codes of logs not
 * run. It is read from JSON with unknown properties ignored, and mensagemRespostaAPI condenses it
 * into one line.
 */
package evtevex.integracao.apijalisintegracao.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.util.Funcoes;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class RespostaIntegracaoDTO {
	
    private boolean ok;
    private List<DependenciaSQLDTO> dependencias;
    private String mensagemErro;
    private boolean processandoFilial;   
    private boolean filialBloqueada;
    private boolean filialPrioridade;
    /**
     * Has no default, so it stays null unless the JSON or a setter fills it.
     */
    private Set<Long> logsNaoExecutados;
    
	public boolean isOk() {
		return ok;
	}
	public void setOk(boolean ok) {
		this.ok = ok;
	}
	/**
	 * Creates an empty list on first use, so callers can add to it without a null check.
	 */
	public List<DependenciaSQLDTO> getDependencias() {
		if (Objects.isNull(dependencias)) dependencias = new ArrayList<>();
		return dependencias;
	}
	/**
	 * A null argument is replaced by an empty list, keeping the field non-null after any set.
	 */
	public void setDependencias(List<DependenciaSQLDTO> dependencias) {
		if (Objects.isNull(dependencias)) dependencias = new ArrayList<>();
		this.dependencias = dependencias;
	}
	public String getMensagemErro() {
		return mensagemErro;
	}
	public void setMensagemErro(String mensagemErro) {
		this.mensagemErro = mensagemErro;
	}
	
	public boolean isProcessandoFilial() {
		return processandoFilial;
	}

	public void setProcessandoFilial(boolean processandoFilial) {
		this.processandoFilial = processandoFilial;
	}	
	
	public boolean isFilialBloqueada() {
		return filialBloqueada;
	}
	public void setFilialBloqueada(boolean filialBloqueada) {
		this.filialBloqueada = filialBloqueada;
	}
	
	public boolean isFilialPrioridade() {
		return filialPrioridade;
	}
	
	public void setFilialPrioridade(boolean filialPrioridade) {
		this.filialPrioridade = filialPrioridade;
	}
    public static RespostaIntegracaoDTO fromJson(String json) throws JsonProcessingException {
    	ObjectMapper mapper = new ObjectMapper();
    	mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);    	
    	return mapper.readValue(json, RespostaIntegracaoDTO.class);        
    }
    
	public Set<Long> getLogsNaoExecutados() {
		return logsNaoExecutados;
	}
	public void setLogsNaoExecutados(Set<Long> logsNaoExecutados) {
		this.logsNaoExecutados = logsNaoExecutados;
	}
	
	/**
	 * Picks one case in order: a non-empty error text wins, then a branch already in process, else
	 * the ok flag with the dependency count, e.g. "API respondeu ok = true - dependencias = 2".
	 */
	public String mensagemRespostaAPI() {
		StringBuilder sb = new StringBuilder();

		if (!Funcoes.textoVazio(this.mensagemErro)) {
			sb.append("mensagem de erro: ").append(this.mensagemErro);				
		} else if(this.processandoFilial) {
			sb.append("API já está processando dados da filial");
		} else {
			sb.append("API respondeu ok = ").append(this.ok);
			sb.append(" - dependencias = ").append(dependencias != null ? dependencias.size() : 0);
		}
		return sb.toString();
	}
}
