// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do XMLServer do Hermes Pardini; sem WSDL nem jar publicado.
package br.com.hermespardini.b2b.apoio.schemas;

/**
 * No all-fields constructor, and equals and hashCode work by identity, unlike WSDL2Java beans,
 * which compare field by field.
 */
public class RastreabilidadeAmostra {

	private String codStatus;
	private java.util.Calendar dataHoraStatusAmostra;
	private String descricaoStatus;
	private String etqCodBar;
	private String idtuboLab;
	private String origemPed;

	public RastreabilidadeAmostra() {
	}

	public String getCodStatus() {
		return codStatus;
	}

	public void setCodStatus(String codStatus) {
		this.codStatus = codStatus;
	}

	public java.util.Calendar getDataHoraStatusAmostra() {
		return dataHoraStatusAmostra;
	}

	public void setDataHoraStatusAmostra(java.util.Calendar dataHoraStatusAmostra) {
		this.dataHoraStatusAmostra = dataHoraStatusAmostra;
	}

	public String getDescricaoStatus() {
		return descricaoStatus;
	}

	public void setDescricaoStatus(String descricaoStatus) {
		this.descricaoStatus = descricaoStatus;
	}

	public String getEtqCodBar() {
		return etqCodBar;
	}

	public void setEtqCodBar(String etqCodBar) {
		this.etqCodBar = etqCodBar;
	}

	public String getIdtuboLab() {
		return idtuboLab;
	}

	public void setIdtuboLab(String idtuboLab) {
		this.idtuboLab = idtuboLab;
	}

	public String getOrigemPed() {
		return origemPed;
	}

	public void setOrigemPed(String origemPed) {
		this.origemPed = origemPed;
	}
}
