/*
 * Header of the operator's reply, filled by Jackson through these setters in
 * RetornoConsultaIPSM.fromJson. It mirrors the request header's shape but uses its own Retorno
 * types.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class RetornoCabecalhoConsultaIPSM {

    /**
     * The reply's origem and destino both lead to RetornoIdentificacaoPrestadorConsultaIPSM,
     * whereas the request uses two classes of the same shape.
     */
    private RetornoOrigemConsultaIPSM origem;
    private RetornoDestinoConsultaIPSM destino;
    private String versaoPadrao;
    private RetornoIdentificacaoTransacaoConsultaIPSM identificacaoTransacao;

    public RetornoDestinoConsultaIPSM getDestino() {
        return destino;
    }

    public RetornoIdentificacaoTransacaoConsultaIPSM getIdentificacaoTransacao() {
        return identificacaoTransacao;
    }

    public RetornoOrigemConsultaIPSM getOrigem() {
        return origem;
    }

    public String getVersaoPadrao() {
        return versaoPadrao;
    }

    public void setDestino(RetornoDestinoConsultaIPSM destino) {
        this.destino = destino;
    }

    public void setIdentificacaoTransacao(RetornoIdentificacaoTransacaoConsultaIPSM identificacaoTransacao) {
        this.identificacaoTransacao = identificacaoTransacao;
    }

    public void setOrigem(RetornoOrigemConsultaIPSM origem) {
        this.origem = origem;
    }

    public void setVersaoPadrao(String versaoPadrao) {
        this.versaoPadrao = versaoPadrao;
    }

}
