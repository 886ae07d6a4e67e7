/*
 * Plain data holder with a getter and setter for each field and no logic of its own. Every value
 * is kept as a String, and each one is null until its setter is called.
 */
package evtevex.laboratorio.cadastro.configuracaoConvenio;

/**
 * Médico com acesso web aos resultados de um convênio: filial, convênio, conselho, número, UF e
 * nome.
 */
public class MedicoConvenioWebDTO {
	private String filial;
	private String convenio;
	private String conselho;
	/**
	 * Registration number within the council named by conselho.
	 */
	private String crm;
	private String uf;
	private String nome;

	public String getFilial() {
		return filial;
	}

	public void setFilial(String filial) {
		this.filial = filial;
	}

	public String getConvenio() {
		return convenio;
	}

	public void setConvenio(String convenio) {
		this.convenio = convenio;
	}

	public String getConselho() {
		return conselho;
	}

	public void setConselho(String conselho) {
		this.conselho = conselho;
	}

	public String getCrm() {
		return crm;
	}

	public void setCrm(String crm) {
		this.crm = crm;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
