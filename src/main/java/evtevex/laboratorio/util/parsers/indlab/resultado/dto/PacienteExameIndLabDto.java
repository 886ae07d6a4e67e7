/*
 * Collects all exams of a patient block. fromXml splits the fragment on the exame tag and parses
 * each piece with ExameResultadoIndLabDto.fromXml, keeping the order that getListValores returns.
 * The result holds only that list.
 */
package evtevex.laboratorio.util.parsers.indlab.resultado.dto;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PacienteExameIndLabDto {
	public static final String TAG_PACIENTE_EXAME = "pacienteExame";

	private final List<ExameResultadoIndLabDto> exames;

	private PacienteExameIndLabDto(Builder builder) {
		this.exames = builder.exames;
	}

	public List<ExameResultadoIndLabDto> getExames() {
		return exames;
	}

	public static class Builder {
		private List<ExameResultadoIndLabDto> exames;

		public Builder exames(List<ExameResultadoIndLabDto> exames) {
			this.exames = exames;
			return this;
		}

		public PacienteExameIndLabDto build() {
			return new PacienteExameIndLabDto(this);
		}
	}

	public static PacienteExameIndLabDto fromXml(String xml) {
		PacienteExameIndLabDto pacienteDto = null;
		if(!Funcoes.textoVazio(xml)) {

			List<ExameResultadoIndLabDto> exames = new ArrayList<>();
			List<String> tagsExameResultado = StringUtil.getListValores(xml, ExameResultadoIndLabDto.TAG_EXAME);
			// A piece counted as empty adds null. Any exception from parsing one exam stops the
			// whole block, and no piece is skipped.
			tagsExameResultado.forEach(tag -> exames.add(ExameResultadoIndLabDto.fromXml(tag)));
			pacienteDto = new Builder().exames(exames).build();
		}
		return pacienteDto;
	}
}
