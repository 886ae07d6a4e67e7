// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos esquemas TISS da ANS; sem WSDL nem jar publicado.
package br.gov.ans.www.padroes.tiss.schemas;

public class Ct_procedimentoDados {

	private String codigoTabela;
	private String codigoProcedimento;
	private String descricaoProcedimento;

	public Ct_procedimentoDados() {
	}

	public String getCodigoTabela() {
		return codigoTabela;
	}

	public void setCodigoTabela(String codigoTabela) {
		this.codigoTabela = codigoTabela;
	}

	public String getCodigoProcedimento() {
		return codigoProcedimento;
	}

	public void setCodigoProcedimento(String codigoProcedimento) {
		this.codigoProcedimento = codigoProcedimento;
	}

	public String getDescricaoProcedimento() {
		return descricaoProcedimento;
	}

	public void setDescricaoProcedimento(String descricaoProcedimento) {
		this.descricaoProcedimento = descricaoProcedimento;
	}
}
