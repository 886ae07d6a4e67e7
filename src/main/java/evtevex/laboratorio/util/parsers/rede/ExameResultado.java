/*
 * Holds one exam result for a patient: container and status data plus a map of named result
 * values. The values sit in a TreeMap, so getResultados iterates keys in sorted order.
 * setValorResultado and setValorResultados both put a String under the key, and a repeated key
 * overwrites the earlier value. Equality compares codes ignoring case.
 */
package evtevex.laboratorio.util.parsers.rede;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

class ExameResultado {
	private String codigo;
	private String numeroRecipiente;
	private String complementoExame;
	private String statusExame;
	private int numeroVisitasPaciente;
	private String statusResultado;
	private String numeroRecipientesTitan;
	private int quantidadeAntibiogramas;
	private Date dataCadastro;
	
	/**
	 * Typed with Object values, though both put methods store Strings; setResultados swaps in the
	 * caller's own map object, so later puts change that map.
	 */
	private Map<String, Object> resultados = new TreeMap<String, Object>();
	
	/**
	 * The code is the identity used by equals and hashCode, and PacienteResultado keys its exams
	 * by it.
	 */
	public ExameResultado(String codigo) {
		this.codigo = codigo;
	}
	
	public String getCodigo() {
		return codigo;
	}
	
	public Date getDataCadastro() {
		return dataCadastro;
	}
	
	public void setDataCadastro(Date dataCadastro) {
		this.dataCadastro = dataCadastro;
	}
	
	public void setValorResultado(String key, String resultado) {
		this.resultados.put(key, resultado);
	}

	public Map<String, Object> getResultados() {
		return resultados;
	}

	public String getNumeroRecipiente() {
		return numeroRecipiente;
	}

	public void setNumeroRecipiente(String numeroRecipiente) {
		this.numeroRecipiente = numeroRecipiente;
	}

	public String getComplementoExame() {
		return complementoExame;
	}

	public void setComplementoExame(String complementoExame) {
		this.complementoExame = complementoExame;
	}

	public String getStatusExame() {
		return statusExame;
	}

	public void setStatusExame(String statusExame) {
		this.statusExame = statusExame;
	}

	public int getNumeroVisitasPaciente() {
		return numeroVisitasPaciente;
	}

	public void setNumeroVisitasPaciente(int numeroVisitasPaciente) {
		this.numeroVisitasPaciente = numeroVisitasPaciente;
	}

	public String getStatusResultado() {
		return statusResultado;
	}

	public void setStatusResultado(String statusResultado) {
		this.statusResultado = statusResultado;
	}

	public String getNumeroRecipientesTitan() {
		return numeroRecipientesTitan;
	}

	public void setNumeroRecipientesTitan(String numeroRecipientesTitan) {
		this.numeroRecipientesTitan = numeroRecipientesTitan;
	}

	public int getQuantidadeAntibiogramas() {
		return quantidadeAntibiogramas;
	}

	public void setQuantidadeAntibiogramas(int quantidadeAntibiogramas) {
		this.quantidadeAntibiogramas = quantidadeAntibiogramas;
	}

	public Object getResultados(String key) {
		return resultados.get(key);
	}

	public void setResultados(Map<String, Object> resultados) {
		this.resultados = resultados;
	}
	
	public void setValorResultados(String key, String resultado) {
		this.resultados.put(key, resultado);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof ExameResultado) {
			ExameResultado outroExame = (ExameResultado) obj;
			return outroExame.getCodigo().equalsIgnoreCase(codigo);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return codigo.hashCode();
	}
	
}
