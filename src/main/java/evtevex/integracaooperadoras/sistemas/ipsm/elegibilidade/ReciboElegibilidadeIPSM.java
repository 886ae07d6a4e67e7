/*
 * Receipt inside an eligible reply: the card number, the respostaSolicitacao text and the
 * beneficiary identifier. It is reached from RetornoElegivel through operadoraParaPrestador,
 * respostaElegibilidade and reciboElegibilidade. Each field is null when the JSON lacks it.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

public class ReciboElegibilidadeIPSM {
    private String numeroCarteira;
    private String respostaSolicitacao;
    private String identificadorBeneficiario;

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

}
