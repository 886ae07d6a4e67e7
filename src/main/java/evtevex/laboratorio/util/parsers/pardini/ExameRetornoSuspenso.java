/*
 * Holds one suspended-exam entry from JSON, filled through the @JsonProperty setters, with the
 * suspension reason and its details kept as plain strings. Each of the three Evtevex accessors
 * re-runs the private split before reading, so the derived codes follow the current codExmLab.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

import evtevex.util.Funcoes;

/**
 * Jackson-mapped suspended exam. codExmLab may hold "exam|material"; the Evtevex codes come from
 * splitting it. The sample "TOTALAVU" has no pipe, so it yields no codes.
 */
class ExameRetornoSuspenso {
	/*
	 * "codExmLab": "TOTALAVU", 
	 * "descExmLab": "Desc1", 
	 * "descMatLab": "Sangue", 
	 * "motivoSuspensao": "Exame inexistente",
	 * "detalhesMotivoSuspensao": ""
	 */

	private String codExmLab;
	private String descExmLab;
	private String descMatLab;
	private String motivoSuspensao;
	private String detalhesMotivoSuspensao;
	/**
	 * This field is not set from JSON. Only identificarCodigoEvtevex writes it, together with
	 * codigoMaterialEvtevex.
	 */
	private String codigoExameEvtevex;
	private String codigoMaterialEvtevex;

	public String getCodExmLab() {
		return codExmLab;
	}

	@JsonProperty("codExmLab")
	public void setCodExmLab(String codExmLab) {
		this.codExmLab = codExmLab;
	}

	public String getDescExmLab() {
		return descExmLab;
	}

	@JsonProperty("descExmLab")
	public void setDescExmLab(String descExmLab) {
		this.descExmLab = descExmLab;
	}

	public String getDescMatLab() {
		return descMatLab;
	}

	@JsonProperty("descMatLab")
	public void setDescMatLab(String descMatLab) {
		this.descMatLab = descMatLab;
	}

	public String getMotivoSuspensao() {
		return motivoSuspensao;
	}

	@JsonProperty("motivoSuspensao")
	public void setMotivoSuspensao(String motivoSuspensao) {
		this.motivoSuspensao = motivoSuspensao;
	}

	public String getDetalhesMotivoSuspensao() {
		return detalhesMotivoSuspensao;
	}

	@JsonProperty("detalhesMotivoSuspensao")
	public void setDetalhesMotivoSuspensao(String detalhesMotivoSuspensao) {
		this.detalhesMotivoSuspensao = detalhesMotivoSuspensao;
	}

	/**
	 * True only when a split into exactly two parts has filled both codes and each of them passes
	 * the textoVazio check.
	 */
	public boolean temDeParaEvtevexConfigurado() {
		identificarCodigoEvtevex();
		return !Funcoes.textoVazio(codigoExameEvtevex) && !Funcoes.textoVazio(codigoMaterialEvtevex);
	}

	public String getCodigoExameEvtevex() {
		identificarCodigoEvtevex();
		return codigoExameEvtevex;
	}

	public String getCodigoMaterialEvtevex() {
		identificarCodigoEvtevex();
		return codigoMaterialEvtevex;
	}

	/**
	 * For example, "ABC|0003" gives exam ABC and material 0003. With one part or three
	 * pipe-separated parts nothing is assigned, so earlier codes, or null, remain.
	 */
	private void identificarCodigoEvtevex() {
		String[] tmp = null;
		if (!Funcoes.textoVazio(this.codExmLab) && 
			((tmp = this.codExmLab.split("\\|")) != null) && 
			(tmp.length == 2)) {

			this.codigoExameEvtevex = tmp[0];
			this.codigoMaterialEvtevex = tmp[1];
		}
	}
}
