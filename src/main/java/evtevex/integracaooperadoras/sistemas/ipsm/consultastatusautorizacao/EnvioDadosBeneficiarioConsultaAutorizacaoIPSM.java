/*
 * Beneficiary part of the outgoing request, nested under solicitaStatusAutorizacao. It is a plain
 * Jackson bean with no logic.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

import java.math.BigInteger;

public class EnvioDadosBeneficiarioConsultaAutorizacaoIPSM {

    private String nomeBeneficiario;
    /**
     * Card number and identifier are BigInteger, so Jackson writes them as JSON numbers and any
     * leading zero is lost: 0042 goes out as 42.
     */
    private BigInteger numeroCarteira;
    /**
     * atendimentoRN is free text, and nothing here limits which values it may hold.
     */
    private String atendimentoRN;
    private BigInteger identificadorBeneficiario;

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

    public BigInteger getIdentificadorBeneficiario() {
        return identificadorBeneficiario;
    }

    public void setIdentificadorBeneficiario(BigInteger identificadorBeneficiario) {
        this.identificadorBeneficiario = identificadorBeneficiario;
    }
}
