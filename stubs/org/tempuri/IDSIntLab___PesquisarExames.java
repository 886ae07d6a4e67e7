// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do IDSIntLab (IDS Saúde); sem WSDL nem jar publicado.
package org.tempuri;

/**
 * Has only the empty constructor; WSDL2Java beans also get an all-fields constructor, value-based
 * equals and hashCode.
 */
public class IDSIntLab___PesquisarExames {

	private String chave_acesso;
	private int codigo;
	private String descricao_completa;
	private String descricao_parcial;
	private int procedimento;
	private String sigla;

	public IDSIntLab___PesquisarExames() {
	}

	public String getChave_acesso() {
		return chave_acesso;
	}

	public void setChave_acesso(String chave_acesso) {
		this.chave_acesso = chave_acesso;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getDescricao_completa() {
		return descricao_completa;
	}

	public void setDescricao_completa(String descricao_completa) {
		this.descricao_completa = descricao_completa;
	}

	public String getDescricao_parcial() {
		return descricao_parcial;
	}

	public void setDescricao_parcial(String descricao_parcial) {
		this.descricao_parcial = descricao_parcial;
	}

	public int getProcedimento() {
		return procedimento;
	}

	public void setProcedimento(int procedimento) {
		this.procedimento = procedimento;
	}

	public String getSigla() {
		return sigla;
	}

	public void setSigla(String sigla) {
		this.sigla = sigla;
	}
}
