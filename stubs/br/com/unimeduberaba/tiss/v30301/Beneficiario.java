// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do TISS 3.03.01 da Unimed Uberaba; sem WSDL nem jar publicado.
package br.com.unimeduberaba.tiss.v30301;

public class Beneficiario {

	private String numeroCarteira;
	private String atendimentoRN;
	private String nomeBeneficiario;
	private String numeroCNS;

	public Beneficiario() {
	}

	public Beneficiario(String numeroCarteira, String atendimentoRN, String nomeBeneficiario, String numeroCNS) {
		this.numeroCarteira = numeroCarteira;
		this.atendimentoRN = atendimentoRN;
		this.nomeBeneficiario = nomeBeneficiario;
		this.numeroCNS = numeroCNS;
	}

	public String getNumeroCarteira() {
		return numeroCarteira;
	}

	public void setNumeroCarteira(String numeroCarteira) {
		this.numeroCarteira = numeroCarteira;
	}

	public String getAtendimentoRN() {
		return atendimentoRN;
	}

	public void setAtendimentoRN(String atendimentoRN) {
		this.atendimentoRN = atendimentoRN;
	}

	public String getNomeBeneficiario() {
		return nomeBeneficiario;
	}

	public void setNomeBeneficiario(String nomeBeneficiario) {
		this.nomeBeneficiario = nomeBeneficiario;
	}

	public String getNumeroCNS() {
		return numeroCNS;
	}

	public void setNumeroCNS(String numeroCNS) {
		this.numeroCNS = numeroCNS;
	}
}
