/*
 * Packages one integration batch for a branch: the sequence number, the first and last log codes,
 * flags for blocked and priority branches, an error text and a list of payload strings.
 * adicionarLogs and adicionarComandos fill that single list, each item encrypted by
 * IntegracaoAplicativoService and then compressed by StringUtil, so entries keep the order of the
 * calls. toJson and fromJson move the whole object through Jackson with unknown properties
 * ignored, and mensagem gives a short summary for logging.
 */
package evtevex.integracao.apijalisintegracao.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.service.integracaoaplicativo.IntegracaoAplicativoService;
import evtevex.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class IntegracaoDTO {
	
	private int codFilial;	
	private Long sequenciaIntegracao;
	private long primeiroLog;
	private long ultimoLog;
	/**
	 * Holds both encrypted log records and encrypted commands; only the four-argument constructor
	 * creates it, starting empty.
	 */
	private List<String> logs;
	private boolean filialBloqueada;
	private boolean filialPrioridade;
	private String mensagemErro;
	
	public void setSequenciaIntegracao(Long sequenciaIntegracao) {
		this.sequenciaIntegracao = sequenciaIntegracao;
	}

	public IntegracaoDTO() {
		super();
	}
	
	public IntegracaoDTO(int codFilial, long sequenciaIntegracao, long primeiroLog, long ultimoLog) {
		super();
		this.codFilial = codFilial;
		this.sequenciaIntegracao = sequenciaIntegracao;
		this.primeiroLog = primeiroLog;
		this.ultimoLog = ultimoLog;
		this.logs = new ArrayList<>();
	}

	public int getCodFilial() {
		return codFilial;
	}

	public void setCodFilial(int codFilial) {
		this.codFilial = codFilial;
	}

	public long getSequenciaIntegracao() {
		return sequenciaIntegracao;
	}

	public void setSequenciaIntegracao(long sequenciaIntegracao) {
		this.sequenciaIntegracao = sequenciaIntegracao;
	}

	public long getPrimeiroLog() {
		return primeiroLog;
	}

	public void setPrimeiroLog(long primeiroLog) {
		this.primeiroLog = primeiroLog;
	}

	public long getUltimoLog() {
		return ultimoLog;
	}

	public void setUltimoLog(long ultimoLog) {
		this.ultimoLog = ultimoLog;
	}

	public List<String> getLogs() {
		return logs;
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

	public String getMensagemErro() {
		return mensagemErro;
	}

	public void setMensagemErro(String mensagemErro) {
		this.mensagemErro = mensagemErro;
	}

	/**
	 * Each log is turned to JSON first, then encrypted, then compressed; a null or empty argument
	 * adds nothing.
	 */
	public void adicionarLogs(List<LogOfflineDTO> logs) throws IOException {
		if (!Objects.isNull(logs) && !logs.isEmpty()) {
			for(LogOfflineDTO log : logs) {
				String jsonLog = log.toJson();
				jsonLog = new IntegracaoAplicativoService().encript(jsonLog);
				jsonLog = StringUtil.compactar(jsonLog);
				this.logs.add(jsonLog);				
			}
		}
	}
	
	/**
	 * Commands skip the JSON step: each string is encrypted and compressed as is and appended
	 * after any entries already present.
	 */
	public void adicionarComandos(List<String> comandos) throws IOException {
		if (!Objects.isNull(comandos) && !comandos.isEmpty()) {
			for(String comando : comandos) {
				String compactado = new IntegracaoAplicativoService().encript(comando);
				this.logs.add(StringUtil.compactar(compactado));				
			}
		}
	}	
	
	public String toJson() throws JsonProcessingException {
		ObjectMapper m = new ObjectMapper();
    	m.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    	return m.writeValueAsString(this);
	}
	
    /**
     * Ignoring unknown properties lets JSON with extra fields still load.
     */
    public static IntegracaoDTO fromJson(String json) throws JsonMappingException, JsonProcessingException {
    	ObjectMapper m = new ObjectMapper();
    	m.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);    	
    	return m.readValue(json, IntegracaoDTO.class);
    }
    
    /**
     * The count appears only when the list has entries: three logs from 10 to 20 give "Logs: 3 -
     * prim. log: 10 - ultimo. log: 20", while no logs give the same text starting at " - prim.
     * log".
     */
    public String mensagem() {
    	StringBuilder sb = new StringBuilder();
    	if (!Objects.isNull(logs) && !logs.isEmpty())
        	sb.append("Logs: ").append(logs.size());
    	sb.append(" - prim. log: ").append(primeiroLog);
    	sb.append(" - ultimo. log: ").append(ultimoLog);
    	return sb.toString();
    }
    
}
