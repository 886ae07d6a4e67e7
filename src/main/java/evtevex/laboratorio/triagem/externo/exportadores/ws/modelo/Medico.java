/*
 * Holds the requesting doctor's council, crm, uf and name. They are set once by the constructor
 * and only read afterwards, and no value is checked or normalized.
 */
package evtevex.laboratorio.triagem.externo.exportadores.ws.modelo;

/**
 * Médico solicitante enviado junto com a requisição.
 */
public class Medico {

	private String conselho;
	private String crm;
	private String uf;
	private String nome;

	public Medico(String conselho, String crm, String uf, String nome) {
		this.conselho = conselho;
		this.crm = crm;
		this.uf = uf;
		this.nome = nome;
	}

	public String getConselho() {
		return conselho;
	}

	public String getCrm() {
		return crm;
	}

	public String getUf() {
		return uf;
	}

	public String getNome() {
		return nome;
	}
}
