/*
 * Carries the beneficiary data of an outgoing request: name, card number, the atendimentoRN value
 * and an identifier, each set independently and null until set.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento;

import java.math.BigInteger;

public class SolicitaProcedimentoDadosBeneficiarioIPSM {
	
	private String nomeBeneficiario;
	/**
	 * A BigInteger, so the card number holds digits only and is written as a JSON number; a card
	 * number with leading zeros loses them once stored here.
	 */
	private BigInteger numeroCarteira;
	private String atendimentoRN;
	private String identificadorBeneficiario;
	
	public String getNomeBeneficiario() {
		return nomeBeneficiario;
	}
	
	public void setNomeBeneficiario(String nomeBeneficiario) {
		this.nomeBeneficiario = nomeBeneficiario;
	}
	
	public BigInteger getNumeroCarteira() {
		return numeroCarteira;
	}
	
	public void setNumeroCarteira(BigInteger numeroCarteira) {
		this.numeroCarteira = numeroCarteira;
	}

	public String getAtendimentoRN() {
		return atendimentoRN;
	}

	public void setAtendimentoRN(String atendimentoRN) {
		this.atendimentoRN = atendimentoRN;
	}

	public String getIdentificadorBeneficiario() {
		return identificadorBeneficiario;
	}

	public void setIdentificadorBeneficiario(String identificadorBeneficiario) {
		this.identificadorBeneficiario = identificadorBeneficiario;
	}

}
