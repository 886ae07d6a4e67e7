// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do IDSIntLab (IDS Saúde); sem WSDL nem jar publicado.
package org.tempuri;

/**
 * Has only the empty constructor; Axis WSDL2Java beans also get an all-fields constructor,
 * value-based equals and hashCode, and type metadata.
 */
public class TExames {

	private TCpoExa[] camposResultadoExame;
	private Integer codigo;
	private String descricao;
	private TMateri[] materiais;
	private TMetodo[] metodos;
	private String procedimentoSUS;
	private String sigla;

	public TExames() {
	}

	public TCpoExa[] getCamposResultadoExame() {
		return camposResultadoExame;
	}

	public void setCamposResultadoExame(TCpoExa[] camposResultadoExame) {
		this.camposResultadoExame = camposResultadoExame;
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

	public TMateri[] getMateriais() {
		return materiais;
	}

	public void setMateriais(TMateri[] materiais) {
		this.materiais = materiais;
	}

	public TMetodo[] getMetodos() {
		return metodos;
	}

	public void setMetodos(TMetodo[] metodos) {
		this.metodos = metodos;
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
