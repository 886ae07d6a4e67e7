/*
 * Immutable pairing of a patient with that patient's exam data for one request in the result
 * document. fromXml reads the "paciente" and "pacienteExame" values from the request text, hands
 * each to its own DTO parser, and joins the results through the Builder. ResultadoIndLabDto calls
 * it once for each request tag.
 */
package evtevex.laboratorio.util.parsers.indlab.resultado.dto;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

public class SolicitacaoIndLabDto {

    /**
     * Shared with ResultadoIndLabDto, which uses this tag name to split the document into request
     * entries.
     */
    public static final String TAG_SOLICITACAO = "solicitacao";

    private final PacienteIndLabDto paciente;
    private final PacienteExameIndLabDto examePaciente;

    private SolicitacaoIndLabDto(Builder builder) {
        this.paciente = builder.paciente;
        this.examePaciente = builder.examePaciente;
    }

    public PacienteIndLabDto getPaciente() {
        return paciente;
    }

    public PacienteExameIndLabDto getExamePaciente() {
        return examePaciente;
    }

    public static class Builder {

        private PacienteIndLabDto paciente;
        private PacienteExameIndLabDto examePaciente;

        public Builder paciente(PacienteIndLabDto paciente) {
            this.paciente = paciente;
            return this;
        }

        public Builder examePaciente(PacienteExameIndLabDto examePaciente) {
            this.examePaciente = examePaciente;
            return this;
        }

        /**
         * Unset fields stay null; no validation happens here.
         */
        public SolicitacaoIndLabDto build() {
            return new SolicitacaoIndLabDto(this);
        }
    }

    public static SolicitacaoIndLabDto fromXml(String xml) {

        SolicitacaoIndLabDto solicitacaoDto = null;

        // Empty input gives null, while non-empty input always yields an object, even when either
        // inner parser returns null for its part.
        if (!Funcoes.textoVazio(xml)) {

            final String xmlPaciente = StringUtil.getValor(xml, "paciente");
            final String xmlPacienteExame = StringUtil.getValor(xml, "pacienteExame");

            solicitacaoDto = new SolicitacaoIndLabDto.Builder()
                    .paciente(PacienteIndLabDto.fromXml(xmlPaciente))
                    .examePaciente(PacienteExameIndLabDto.fromXml(xmlPacienteExame))
                    .build();

        }

        return solicitacaoDto;
    }
}
