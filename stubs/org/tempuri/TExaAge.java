// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do IDSIntLab (IDS Saúde); sem WSDL nem jar publicado.
package org.tempuri;

public class TExaAge {

	private Integer codigo;
	private String descricao;
	private String procedimentoSUS;
	private String sigla;

	public TExaAge() {
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getProcedimentoSUS() {
		return procedimentoSUS;
	}

	public void setProcedimentoSUS(String procedimentoSUS) {
		this.procedimentoSUS = procedimentoSUS;
	}

	public String getSigla() {
		return sigla;
	}

	public void setSigla(String sigla) {
		this.sigla = sigla;
	}
}
