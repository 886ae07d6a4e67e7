/*
 * Identifies the requesting contracted party by CPF and name, both plain strings; the CPF is
 * stored as given, with no format or check-digit validation.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class SolicitaProcedimentoContratadoSolicitanteIPSM {

	private String cpfContratado;
	private String nomeContratado;

	public String getCpfContratado() {
		return cpfContratado;
	}

	public void setCpfContratado(String cpfContratado) {
		this.cpfContratado = cpfContratado;
	}

	public String getNomeContratado() {
		return nomeContratado;
	}

	public void setNomeContratado(String nomeContratado) {
		this.nomeContratado = nomeContratado;
	}

}
