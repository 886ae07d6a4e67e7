// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class StatusAutorizacao {

	private IdentificacaoSolicitacao identificacaoSolicitacao;
	private Beneficiario dadosBeneficiario;
	private Contratado dadosContratado;

	public StatusAutorizacao() {
	}

	public StatusAutorizacao(IdentificacaoSolicitacao identificacaoSolicitacao, Beneficiario dadosBeneficiario, Contratado dadosContratado) {
		this.identificacaoSolicitacao = identificacaoSolicitacao;
		this.dadosBeneficiario = dadosBeneficiario;
		this.dadosContratado = dadosContratado;
	}

	public IdentificacaoSolicitacao getIdentificacaoSolicitacao() {
		return identificacaoSolicitacao;
	}

	public void setIdentificacaoSolicitacao(IdentificacaoSolicitacao identificacaoSolicitacao) {
		this.identificacaoSolicitacao = identificacaoSolicitacao;
	}

	public Beneficiario getDadosBeneficiario() {
		return dadosBeneficiario;
	}

	public void setDadosBeneficiario(Beneficiario dadosBeneficiario) {
		this.dadosBeneficiario = dadosBeneficiario;
	}

	public Contratado getDadosContratado() {
		return dadosContratado;
	}

	public void setDadosContratado(Contratado dadosContratado) {
		this.dadosContratado = dadosContratado;
	}
}
