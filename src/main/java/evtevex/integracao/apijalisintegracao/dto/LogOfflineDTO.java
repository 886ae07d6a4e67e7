/*
 * Represents one offline log entry and maps it between JSON and a Registro keyed by column names
 * such as fil_codigo and off_codigo. fromRegistro copies only the columns the record has, while
 * toRegistro writes back just the branch, destination branch, operation and log code. The JSON
 * methods let Jackson register modules found on the classpath, such as one for java.time types, to
 * serve the LocalDateTime field.
 */
package evtevex.integracao.apijalisintegracao.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.time.LocalDateTime;
import java.util.Objects;

public class LogOfflineDTO {

	private Integer codFilial;
	private Integer codFilialDestino;
	private Long codLog;
	private LocalDateTime dataHora;
	private boolean exportado;
	private String operacao;
	private Long codArquivo;
	private String codUsuario;
	
	public Integer getCodFilial() {
		return codFilial;
	}

	public void setCodFilial(Integer codFilial) {
		this.codFilial = codFilial;
	}

	public Integer getCodFilialDestino() {
		return codFilialDestino;
	}

	public void setCodFilialDestino(Integer codFilialDestino) {
		this.codFilialDestino = codFilialDestino;
	}

	public Long getCodLog() {
		return codLog;
	}

	public void setCodLog(Long codLog) {
		this.codLog = codLog;
	}

	public LocalDateTime getDataHora() {
		return dataHora;
	}

	public void setDataHora(LocalDateTime dataHora) {
		this.dataHora = dataHora;
	}

	public boolean isExportado() {
		return exportado;
	}

	public void setExportado(boolean exportado) {
		this.exportado = exportado;
	}

	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	public Long getCodArquivo() {
		return codArquivo;
	}

	public void setCodArquivo(Long codArquivo) {
		this.codArquivo = codArquivo;
	}
	
	public String getCodUsuario() {
		return codUsuario;
	}

	public void setCodUsuario(String codUsuario) {
		this.codUsuario = codUsuario;
	}
	
	/**
	 * Fields whose column is absent stay null or false; off_codigo, off_datahora and
	 * off_codigoarquivo are cast, so they must hold a Long, a LocalDateTime and a Long or the cast
	 * throws ClassCastException.
	 */
	public static LogOfflineDTO fromRegistro(Registro reg) {
		LogOfflineDTO log = new LogOfflineDTO();
		if (reg.possuiCampo("fil_codigo")) log.setCodFilial(reg.getInt("fil_codigo"));
		if (reg.possuiCampo("fil_coddestino")) log.setCodFilialDestino(reg.getInt("fil_coddestino"));
		if (reg.possuiCampo("off_codigo")) log.setCodLog((Long) reg.getValor("off_codigo"));
		if (reg.possuiCampo("off_datahora")) log.setDataHora((LocalDateTime) reg.getValor("off_datahora"));
		if (reg.possuiCampo("off_exportado")) log.setExportado(reg.getBoolean("off_exportado"));
		if (reg.possuiCampo("off_operacao")) log.setOperacao(reg.getString("off_operacao"));
		if (reg.possuiCampo("off_codigoarquivo")) log.setCodArquivo((Long) reg.getValor("off_codigoarquivo"));
		if (reg.possuiCampo("usr_codigo")) log.setCodUsuario(reg.getString("usr_codigo"));
		
		return log;
	}
	
	/**
	 * Only positive numbers and text that Funcoes.textoVazio does not report empty are written, so
	 * a null or zero code leaves its column out; date, exported flag, file code and user are never
	 * written.
	 */
	public Registro toRegistro() {
		Registro reg = new Registro();
		
		if (!Objects.isNull(codFilial) && codFilial > 0 ) reg.setValor("fil_codigo",  codFilial);
		if (!Objects.isNull(codFilialDestino) && codFilialDestino > 0 ) reg.setValor("fil_coddestino",  codFilialDestino);
		if (!Funcoes.textoVazio(operacao)) reg.setValor("off_operacao",  operacao);
		if (!Objects.isNull(codLog) && codLog > 0 ) reg.setValor("off_codigo",  codLog);
	
		return reg;
	}
	
    public static LogOfflineDTO fromJson(String json) throws JsonProcessingException {
    	return new ObjectMapper().findAndRegisterModules().readValue(json, LogOfflineDTO.class);
    }	
	
    /**
     * Registers the same modules as fromJson, so both directions treat dataHora alike.
     */
    public String toJson() throws JsonProcessingException {
    	return new ObjectMapper().findAndRegisterModules().writeValueAsString(this);
    }
    
    @Override
    public String toString() {
    	// Returns text only when both branch and log code are set, for example "Fil 3 codLog 42";
    	// otherwise an empty string.
    	String str = "";
    	if (codFilial != null && codLog != null)
    		str = "Fil " + codFilial + " codLog " + codLog;
    	return str;
    }

}
