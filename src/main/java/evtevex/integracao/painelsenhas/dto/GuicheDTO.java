/*
 * Carries a counter's id, name, allowed queue and allowed priority. GuichesDTO's Jackson binding
 * builds it through the no-argument constructor and the setters, and toString yields just the
 * name.
 */
package evtevex.integracao.painelsenhas.dto;

public class GuicheDTO {

	private int id;
	private String nome;
	private String filaPermitida;
	private String prioridadePermitida;
	
	public GuicheDTO(int id, String nome) {
		this.id = id;
		this.nome = nome;
	}
	
	public GuicheDTO() {
		
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
	
	public String getFilaPermitida() {
		return filaPermitida;
	}

	public void setFilaPermitida(String filaPermitida) {
		this.filaPermitida = filaPermitida;
	}

	public String getPrioridadePermitida() {
		return prioridadePermitida;
	}

	public void setPrioridadePermitida(String prioridadePermitida) {
		this.prioridadePermitida = prioridadePermitida;
	}

	/**
	 * Returns nome alone, so converting the object to text shows the counter's name, or null if
	 * the name is unset.
	 */
	@Override
	public String toString() {
		return this.nome;
	}
	
}
