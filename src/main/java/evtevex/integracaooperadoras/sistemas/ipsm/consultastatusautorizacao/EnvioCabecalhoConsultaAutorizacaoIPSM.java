/*
 * Header branch of the outgoing status request: origem, destino, standard version and transaction
 * identification. Jackson serialises it by getter names when the enclosing
 * EnvioConsultaAutorizacaoIPSM goes through toJson.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao;

public class EnvioCabecalhoConsultaAutorizacaoIPSM {

    /**
     * Origem and destino use two different classes, but each ends in a single
     * codigoPrestadorNaOperadora text. Only origem adds a registroANS.
     */
    private EnvioOrigemConsultaAutorizacaoIPSM origem;
    private EnvioDestinoConsultaAutorizacaoIPSM destino;
    private String versaoPadrao;
    private EnvioIdentificacaoTransacaoConsultaAutorizacaoIPSM identificacaoTransacao;

    public EnvioOrigemConsultaAutorizacaoIPSM getOrigem() {
        return origem;
    }

    public void setOrigem(EnvioOrigemConsultaAutorizacaoIPSM origem) {
        this.origem = origem;
    }

    public EnvioDestinoConsultaAutorizacaoIPSM getDestino() {
        return destino;
    }

    public void setDestino(EnvioDestinoConsultaAutorizacaoIPSM destino) {
        this.destino = destino;
    }

    public String getVersaoPadrao() {
        return versaoPadrao;
    }

    public void setVersaoPadrao(String versaoPadrao) {
        this.versaoPadrao = versaoPadrao;
    }

    public EnvioIdentificacaoTransacaoConsultaAutorizacaoIPSM getIdentificacaoTransacao() {
        return identificacaoTransacao;
    }

    public void setIdentificacaoTransacao(EnvioIdentificacaoTransacaoConsultaAutorizacaoIPSM identificacaoTransacao) {
        this.identificacaoTransacao = identificacaoTransacao;
    }
}
