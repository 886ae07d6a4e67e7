// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos serviços do Salux; sem WSDL nem jar publicado.
package sxservices.web.salux;

/**
 * Unlike an Axis WSDL2Java bean, this stub has no equals or hashCode; equality is identity.
 */
public class SolicitacaoExameItem {

	private java.util.Calendar dataPrevisao;
	private String ID;
	private Long idMaterialColeta;
	private Long idProcedimento;
	private Integer sequencia;

	public SolicitacaoExameItem() {
	}

	public java.util.Calendar getDataPrevisao() {
		return dataPrevisao;
	}

	public void setDataPrevisao(java.util.Calendar dataPrevisao) {
		this.dataPrevisao = dataPrevisao;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public Long getIdMaterialColeta() {
		return idMaterialColeta;
	}

	public void setIdMaterialColeta(Long idMaterialColeta) {
		this.idMaterialColeta = idMaterialColeta;
	}

	public Long getIdProcedimento() {
		return idProcedimento;
	}

	public void setIdProcedimento(Long idProcedimento) {
		this.idProcedimento = idProcedimento;
	}

	public Integer getSequencia() {
		return sequencia;
	}

	public void setSequencia(Integer sequencia) {
		this.sequencia = sequencia;
	}
}
