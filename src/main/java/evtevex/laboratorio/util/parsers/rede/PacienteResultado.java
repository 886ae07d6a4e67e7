/*
 * Groups the exam results of one patient, keyed by exam code in a TreeMap so codes iterate sorted.
 * addExame replaces any result stored under the same exact code. Equality and hashing use only the
 * patient id.
 */
package evtevex.laboratorio.util.parsers.rede;

import java.math.BigInteger;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

class PacienteResultado {
	
	private BigInteger idPaciente;
	private Map<String,ExameResultado> exames = new TreeMap<String,ExameResultado>();
	
	public PacienteResultado(BigInteger idPaciente) {
		this.idPaciente = idPaciente;
	}
	
	public BigInteger getIdPaciente() {
		return idPaciente;
	}
	
	public ExameResultado getExame(String codigoExame) {
		return exames.get(codigoExame);
	}
	
	public void addExame(ExameResultado exame) {
		exames.put(exame.getCodigo(), exame);
	}
	
	/**
	 * Returns the live key set, so removing a code here also removes that exam.
	 */
	public Set<String> getCodigosExames() {
		return exames.keySet();
	}
	
	public Map<String, ExameResultado> getExames() {
		return exames;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof PacienteResultado) {
			PacienteResultado outroResultado = (PacienteResultado) obj;
			return Objects.equals(outroResultado.getIdPaciente(), idPaciente);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return idPaciente.hashCode();
	}

}
