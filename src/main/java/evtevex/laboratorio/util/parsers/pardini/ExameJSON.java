/*
 * Jackson-mapped holder for an exam as the lab lists it: material description, exam code and exam
 * description, each read and written under the JSON key named in its getter's JsonProperty
 * annotation.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

class ExameJSON {

	private String descMatLab;
	private String codExmLab;
	private String descExmLab;

	@JsonProperty("descMatLab")
	public String getDescMatLab() {
		return descMatLab;
	}

	public void setDescMatLab(String descMatLab) {
		this.descMatLab = descMatLab;
	}

	@JsonProperty("codExmLab")
	public String getCodExmLab() {
		return codExmLab;
	}

	public void setCodExmLab(String codExmLab) {
		this.codExmLab = codExmLab;
	}

	@JsonProperty("descExmLab")
	public String getDescExmLab() {
		return descExmLab;
	}

	public void setDescExmLab(String descExmLab) {
		this.descExmLab = descExmLab;
	}
}
