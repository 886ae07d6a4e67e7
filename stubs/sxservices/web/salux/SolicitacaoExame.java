// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos serviços do Salux; sem WSDL nem jar publicado.
package sxservices.web.salux;

/**
 * Unlike an Axis WSDL2Java bean, this stub lacks equals, hashCode and type metadata; equality is
 * identity.
 */
public class SolicitacaoExame {

	private SolicitacaoExameItem[] exames;
	private String ID;
	private Long idPaciente;
	private Long idPlanoSaude;
	private Long idProfissional;
	private Boolean urgencia;

	public SolicitacaoExame() {
	}

	public SolicitacaoExameItem[] getExames() {
		return exames;
	}

	public void setExames(SolicitacaoExameItem[] exames) {
		this.exames = exames;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public Long getIdPaciente() {
		return idPaciente;
	}

	public void setIdPaciente(Long idPaciente) {
		this.idPaciente = idPaciente;
	}

	public Long getIdPlanoSaude() {
		return idPlanoSaude;
	}

	public void setIdPlanoSaude(Long idPlanoSaude) {
		this.idPlanoSaude = idPlanoSaude;
	}

	public Long getIdProfissional() {
		return idProfissional;
	}

	public void setIdProfissional(Long idProfissional) {
		this.idProfissional = idProfissional;
	}

	public Boolean getUrgencia() {
		return urgencia;
	}

	public void setUrgencia(Boolean urgencia) {
		this.urgencia = urgencia;
	}
}
