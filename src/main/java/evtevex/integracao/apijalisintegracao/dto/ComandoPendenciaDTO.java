/*
 * Carries a branch code and a list of command strings, and turns itself to and from JSON with a
 * fresh Jackson ObjectMapper on each call.
 */
package evtevex.integracao.apijalisintegracao.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class ComandoPendenciaDTO {
	
	private String codFilial;
	
	private List<String> comandos;

	public ComandoPendenciaDTO() {
	}
	
	/**
	 * Keeps the given list reference itself, so later changes to that list show through
	 * getComandos.
	 */
	public ComandoPendenciaDTO(String codFilial, List<String> comandos) {
		super();
		this.codFilial = codFilial;
		this.comandos = comandos;
	}

	public String getCodFilial() {
		return codFilial;
	}

	public void setCodFilial(String codFilial) {
		this.codFilial = codFilial;
	}

	public List<String> getComandos() {
		return comandos;
	}

	public void setComando(List<String> comandos) {
		this.comandos = comandos;
	}	
	
    public String toJson() throws JsonProcessingException {
    	ObjectMapper objectMapper = new ObjectMapper();
    	String json = objectMapper.writeValueAsString(this);
        return json;
    }
    
    /**
     * Uses a default mapper, so an unknown property in the JSON makes readValue throw instead of
     * being ignored.
     */
    public static ComandoPendenciaDTO fromJson(String json) throws JsonMappingException, JsonProcessingException {
    	ObjectMapper objectMapper = new ObjectMapper();
    	ComandoPendenciaDTO comando = objectMapper.readValue(json, ComandoPendenciaDTO.class);
        return comando;
    }

}
