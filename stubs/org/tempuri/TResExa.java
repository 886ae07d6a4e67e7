// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do IDSIntLab (IDS Saúde); sem WSDL nem jar publicado.
package org.tempuri;

/**
 * Axis WSDL2Java beans also carry a static TypeDesc and equals/hashCode; this bean has neither, so
 * StubSoap.tipo builds its type description from the declared fields when a call first needs it.
 */
public class TResExa {

	private int codigo;
	private String observacao;
	private String profissional;
	private String cbo;
	private String sigla_material;
	private String descricao_material;
	private int metodo;
	private String descricao_metodo;
	private TResult[] resultados;

	public TResExa() {
	}

	public TResExa(int codigo, String observacao, String profissional, String cbo, String sigla_material, String descricao_material, int metodo, String descricao_metodo, TResult[] resultados) {
		this.codigo = codigo;
		this.observacao = observacao;
		this.profissional = profissional;
		this.cbo = cbo;
		this.sigla_material = sigla_material;
		this.descricao_material = descricao_material;
		this.metodo = metodo;
		this.descricao_metodo = descricao_metodo;
		this.resultados = resultados;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getProfissional() {
		return profissional;
	}

	public void setProfissional(String profissional) {
		this.profissional = profissional;
	}

	public String getCbo() {
		return cbo;
	}

	public void setCbo(String cbo) {
		this.cbo = cbo;
	}

	public String getSigla_material() {
		return sigla_material;
	}

	public void setSigla_material(String sigla_material) {
		this.sigla_material = sigla_material;
	}

	public String getDescricao_material() {
		return descricao_material;
	}

	public void setDescricao_material(String descricao_material) {
		this.descricao_material = descricao_material;
	}

	public int getMetodo() {
		return metodo;
	}

	public void setMetodo(int metodo) {
		this.metodo = metodo;
	}

	public String getDescricao_metodo() {
		return descricao_metodo;
	}

	public void setDescricao_metodo(String descricao_metodo) {
		this.descricao_metodo = descricao_metodo;
	}

	public TResult[] getResultados() {
		return resultados;
	}

	public void setResultados(TResult[] resultados) {
		this.resultados = resultados;
	}
}
