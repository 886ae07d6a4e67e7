// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do IDSIntLab (IDS Saúde); sem WSDL nem jar publicado.
package org.tempuri;

/**
 * Has only the empty constructor; Axis WSDL2Java beans also get an all-fields constructor,
 * value-based equals and hashCode, and type metadata.
 */
public class TCpoExa {

	private Integer casas_decimais;
	private Integer codigo;
	private String descricao;
	private boolean requerido;
	private Integer tamanho;
	private String tipo;
	private String unidade_medida;

	public TCpoExa() {
	}

	public Integer getCasas_decimais() {
		return casas_decimais;
	}

	public void setCasas_decimais(Integer casas_decimais) {
		this.casas_decimais = casas_decimais;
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

	public boolean isRequerido() {
		return requerido;
	}

	public void setRequerido(boolean requerido) {
		this.requerido = requerido;
	}

	public Integer getTamanho() {
		return tamanho;
	}

	public void setTamanho(Integer tamanho) {
		this.tamanho = tamanho;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getUnidade_medida() {
		return unidade_medida;
	}

	public void setUnidade_medida(String unidade_medida) {
		this.unidade_medida = unidade_medida;
	}
}
