/*
 * Immutable holder for a parsed result document: one header plus its list of request entries.
 * fromXml is the entry point. It passes the text StringUtil gives for the "cabecalho" tag to
 * CabecalhoIndLabDto.fromXml, parses each "solicitacao" value with SolicitacaoIndLabDto.fromXml in
 * the order returned, and joins both through the Builder.
 */
package evtevex.laboratorio.util.parsers.indlab.resultado.dto;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ResultadoIndLabDto {

    private final CabecalhoIndLabDto cabecalho;
    private final List<SolicitacaoIndLabDto> solicitacoes;

    /**
     * The list is kept as the builder holds it, with no copy, so later changes by whoever built it
     * show through getSolicitacoes.
     */
    private ResultadoIndLabDto(Builder builder) {
        this.cabecalho = builder.cabecalho;
        this.solicitacoes = builder.solicitacoes;
    }

    public CabecalhoIndLabDto getCabecalho() {
        return cabecalho;
    }

    public List<SolicitacaoIndLabDto> getSolicitacoes() {
        return solicitacoes;
    }

    public static class Builder {

        private CabecalhoIndLabDto cabecalho;
        private List<SolicitacaoIndLabDto> solicitacoes;

        public Builder cabecalho(CabecalhoIndLabDto cabecalho) {
            this.cabecalho = cabecalho;
            return this;
        }

        public Builder solicitacoes(List<SolicitacaoIndLabDto> solicitacoes) {
            this.solicitacoes = solicitacoes;
            return this;
        }

        /**
         * Fields left unset stay null; build does no validation.
         */
        public ResultadoIndLabDto build() {
            return new ResultadoIndLabDto(this);
        }
    }

    public static ResultadoIndLabDto fromXml(String xml) {

        ResultadoIndLabDto resultadoDto = null;

        // When textoVazio reports the input empty, nothing is parsed and null is returned rather
        // than an empty result.
        if (!Funcoes.textoVazio(xml)) {

            final String xmlCabecalho = StringUtil.getValor(xml, "cabecalho");
            final List<String> tagsSolicitacao = StringUtil.getListValores(xml, SolicitacaoIndLabDto.TAG_SOLICITACAO);

            final List<SolicitacaoIndLabDto> solicitacoes = new ArrayList<>();
            // A request whose text textoVazio reports as empty adds a null entry, because
            // SolicitacaoIndLabDto.fromXml returns null for it.
            tagsSolicitacao.forEach((tag) -> {
                solicitacoes.add(SolicitacaoIndLabDto.fromXml(tag));
            });

            resultadoDto = new ResultadoIndLabDto.Builder()
                    .cabecalho(CabecalhoIndLabDto.fromXml(xmlCabecalho))
                    .solicitacoes(solicitacoes)
                    .build();

        }

        return resultadoDto;
    }

}
