/*
 * Maps the status strings of a nota fiscal to constants, each holding the exact status text
 * (descricao) and a Portuguese legenda explaining it. The static helpers look up a constant by
 * that text: getStatus and getStatusComLegenda match ignoring case and fall back to the input
 * string, while fromString matches exactly and returns null on a miss. The instance predicates
 * sort the constants into finished authorization or cancellation states, cancellation still in
 * progress, and cancelled.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto;

public enum StatusNota {
    AGUARDANDO_AUTORIZACAO("AguardandoAutorizacao", "Status inicial da nota fiscal."),
    SOLICITANDO_AUTORIZACAO("SolicitandoAutorizacao", "Nota fiscal sendo incluída na fila de transmissão."),
    AUTORIZACAO_SOLICITADA("AutorizacaoSolicitada", "Nota fiscal incluída na fila de transmissão."),
    PROCESSO_AUTORIZACAO("EmProcessoDeAutorizacao", "Sua nota fiscal foi transmitida e o Gateway está aguardando um retorno."),
    AUTORIZADA_AGUARDANDO_GERACAO_PDF("AutorizadaAguardandoGeracaoPDF", "Sua nota foi autorizada e está na fila de geração de PDF."),
    AUTORIZADA("Autorizada", "Nota fiscal autorizada e com PDF pronto para download."),
    SOLICITANDO_CANCELAMENTO("SolicitandoCancelamento", "Nota fiscal sendo incluída na fila de cancelamento"),
    CANCELAMENTO_SOLICITADO("CancelamentoSolicitado", "Nota fiscal incluída na fila de cancelamento"),
    PROCESSO_CANCELAMENTO("EmProcessoDeCancelamento", "Cancelamento solicitado e o Gateway está aguardando um retorno"),
    CANCELADA_AGUARDANDO_ATUALIZACAOPDF("CanceladaAguardandoAtualizacaoPDF", "Nota fiscal cancelada pela prefeitura e está na fila para atualização de seu PDF"),
    CANCELADA("Cancelada", "Nota fiscal cancelada e com PDF atualizado pronto para download"),
    CANCELAMENTO_NEGADO("CancelamentoNegado", "O cancelamento da nota fiscal foi rejeitado"),
    NEGADA("Negada", "A nota fiscal foi rejeitada pelo órgão.");

    private String descricao;
    private String legenda;

    StatusNota(String descricao, String legenda) {
        this.descricao = descricao;
        this.legenda = legenda;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getLegenda() {
        return legenda;
    }

    /**
     * Normalizes the casing of a known status, e.g. "autorizada" returns "Autorizada"; unknown
     * text, including null, comes back as given, since equalsIgnoreCase is false for null.
     */
    public static String getStatus(String valorStatus) {
        for (StatusNota status : StatusNota.values()) {
            if (status.getDescricao().equalsIgnoreCase(valorStatus)) {
                return status.getDescricao();
            }
        }

        return valorStatus;
    }

    /**
     * Same lookup as getStatus but appends the legenda after " - ", e.g. "Negada" gives "Negada -
     * A nota fiscal foi rejeitada pelo órgão."; unmatched input is returned without a legenda.
     */
    public static String getStatusComLegenda(String valorStatus) {
        for (StatusNota status : StatusNota.values()) {
            if (status.getDescricao().equalsIgnoreCase(valorStatus)) {
                return status.getDescricao() + " - " + status.getLegenda();
            }
        }

        return valorStatus;
    }

    /**
     * Unlike the two lookups above, the comparison is case-sensitive and a miss returns null, so
     * callers must check for null before calling the instance methods.
     */
    public static StatusNota fromString(String status) {
        for (StatusNota s : StatusNota.values()) {
            if (s.getDescricao().equals(status)) {
                return s;
            }
        }
        return null;
    }

    /**
     * A nota still waiting for its PDF already counts as finished in both branches, and a denial
     * (NEGADA or CANCELAMENTO_NEGADO) ends processing just like success does.
     */
    public boolean processamentoFinalizado(boolean cancelamento) {
        if (cancelamento) {
            return (this.equals(CANCELADA)
                    || this.equals(CANCELAMENTO_NEGADO)
                    || this.equals(CANCELADA_AGUARDANDO_ATUALIZACAOPDF));

        } else {
            return (this.equals(AUTORIZADA_AGUARDANDO_GERACAO_PDF) || this.equals(AUTORIZADA) || this.equals(NEGADA));
        }
    }

    public boolean processandoCancelamento() {
        return (this.equals(CANCELAMENTO_SOLICITADO) || this.equals(PROCESSO_CANCELAMENTO) || this.equals(SOLICITANDO_CANCELAMENTO));
    }

    /**
     * Counts a cancellation as done before its PDF is updated; it matches the cancelamento branch
     * of processamentoFinalizado except for CANCELAMENTO_NEGADO.
     */
    public boolean cancelado() {
        return this.equals (CANCELADA) || this.equals(CANCELADA_AGUARDANDO_ATUALIZACAOPDF);
    }
}
