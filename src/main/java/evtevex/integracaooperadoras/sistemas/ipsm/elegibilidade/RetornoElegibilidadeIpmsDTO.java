/*
 * Flat result of an eligibility check with resposta, respostaSolicitacao, card number, beneficiary
 * identifier, motivo and data, all held as Strings. Unlike the nested RetornoElegivel and
 * RetornoNaoElegivel trees, it has a single level and no JSON code of its own. Every field stays
 * null until its setter is called.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade;

public class RetornoElegibilidadeIpmsDTO {
    private String resposta;
    private String respostaSolicitacao;
    private String numeroCartao;
    private String identificadorBeneficiario;
    private String motivo;
    /**
     * Kept as plain text with no date parsing or format check, so it is returned exactly as set.
     */
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getResposta() {
        return resposta;
    }

    public void setResposta(String resposta) {
        this.resposta = resposta;
    }

    public String getRespostaSolicitacao() {
        return respostaSolicitacao;
    }

    public void setRespostaSolicitacao(String respostaSolicitacao) {
        this.respostaSolicitacao = respostaSolicitacao;
    }

    public String getNumeroCartao() {
        return numeroCartao;
    }

    public void setNumeroCartao(String numeroCartao) {
        this.numeroCartao = numeroCartao;
    }

    public String getIdentificadorBeneficiario() {
        return identificadorBeneficiario;
    }

    public void setIdentificadorBeneficiario(String identificadorBeneficiario) {
        this.identificadorBeneficiario = identificadorBeneficiario;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }
}
