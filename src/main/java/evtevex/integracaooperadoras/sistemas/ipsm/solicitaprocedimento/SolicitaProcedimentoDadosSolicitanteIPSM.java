/*
 * Groups the two sides of the requester in an outgoing request: the requesting professional and
 * the requesting contracted party. Each is a separate nested object that stays null until set, so
 * a request can carry either, both or neither.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

public class SolicitaProcedimentoDadosSolicitanteIPSM {

	private SolicitaProcedimentoProfissionalSolicitanteIPSM profissionalSolicitante;
	private SolicitaProcedimentoContratadoSolicitanteIPSM contratadoSolicitante;
	
	public SolicitaProcedimentoProfissionalSolicitanteIPSM getProfissionalSolicitante() {
		return profissionalSolicitante;
	}
	public void setProfissionalSolicitante(SolicitaProcedimentoProfissionalSolicitanteIPSM profissionalSolicitante) {
		this.profissionalSolicitante = profissionalSolicitante;
	}
	public SolicitaProcedimentoContratadoSolicitanteIPSM getContratadoSolicitante() {
		return contratadoSolicitante;
	}
	public void setContratadoSolicitante(SolicitaProcedimentoContratadoSolicitanteIPSM contratadoSolicitante) {
		this.contratadoSolicitante = contratadoSolicitante;
	}
}
