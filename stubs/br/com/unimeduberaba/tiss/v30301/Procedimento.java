// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class Procedimento {

	private String codigoTabela;
	private String codigoProcedimento;
	private String descricaoProcedimento;

	public Procedimento() {
	}

	public Procedimento(String codigoTabela, String codigoProcedimento, String descricaoProcedimento) {
		this.codigoTabela = codigoTabela;
		this.codigoProcedimento = codigoProcedimento;
		this.descricaoProcedimento = descricaoProcedimento;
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
