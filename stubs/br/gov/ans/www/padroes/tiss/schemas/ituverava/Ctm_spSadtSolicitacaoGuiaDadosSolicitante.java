// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS, cópia usada com Ituverava; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas.ituverava;

/**
 * Plain get/set holder; unlike WSDL2Java beans, equality is Object identity and there is no type
 * metadata.
 */
public class Ctm_spSadtSolicitacaoGuiaDadosSolicitante {

	private Ct_contratadoDados contratadoSolicitante;
	private String nomeContratadoSolicitante;
	private Ct_contratadoProfissionalDados profissionalSolicitante;

	public Ctm_spSadtSolicitacaoGuiaDadosSolicitante() {
	}

	public Ct_contratadoDados getContratadoSolicitante() {
		return contratadoSolicitante;
	}

	public void setContratadoSolicitante(Ct_contratadoDados contratadoSolicitante) {
		this.contratadoSolicitante = contratadoSolicitante;
	}

	public String getNomeContratadoSolicitante() {
		return nomeContratadoSolicitante;
	}

	public void setNomeContratadoSolicitante(String nomeContratadoSolicitante) {
		this.nomeContratadoSolicitante = nomeContratadoSolicitante;
	}

	public Ct_contratadoProfissionalDados getProfissionalSolicitante() {
		return profissionalSolicitante;
	}

	public void setProfissionalSolicitante(Ct_contratadoProfissionalDados profissionalSolicitante) {
		this.profissionalSolicitante = profissionalSolicitante;
	}
}
