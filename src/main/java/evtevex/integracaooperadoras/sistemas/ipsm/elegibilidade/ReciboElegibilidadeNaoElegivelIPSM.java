/*
 * Receipt inside a not-eligible reply. It has the same card, answer and identifier fields as
 * ReciboElegibilidadeIPSM, plus motivosNegativa for the refusal reason. It is reached from
 * RetornoNaoElegivel through operadoraParaPrestador, respostaElegibilidade and
 * reciboElegibilidade.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class ReciboElegibilidadeNaoElegivelIPSM {
    private String numeroCarteira;
    private String respostaSolicitacao;

    @JsonIgnoreProperties(ignoreUnknown = true)
    private String identificadorBeneficiario;
    /**
     * The reason is read along the path motivosNegativa, then motivoNegativa, then codigoGlosa and
     * descricaoGlosa. This field is null when the reply carries no motivosNegativa, so that path
     * must be null-checked at each step.
     */
    private MotivosNegativaIPSM motivosNegativa;

    /**
     * Get e Set
     */
    public String getNumeroCarteira() {
        return numeroCarteira;
    }

    public void setNumeroCarteira(String numeroCarteira) {
        this.numeroCarteira = numeroCarteira;
    }

    public String getRespostaSolicitacao() {
        return respostaSolicitacao;
    }

    public void setRespostaSolicitacao(String respostaSolicitacao) {
        this.respostaSolicitacao = respostaSolicitacao;
    }

    public String getIdentificadorBeneficiario() {
        return identificadorBeneficiario;
    }

    public void setIdentificadorBeneficiario(String identificadorBeneficiario) {
        this.identificadorBeneficiario = identificadorBeneficiario;
    }

    public MotivosNegativaIPSM getMotivosNegativa() {
        return motivosNegativa;
    }

    public void setMotivosNegativa(MotivosNegativaIPSM motivosNegativa) {
        this.motivosNegativa = motivosNegativa;
    }
}
