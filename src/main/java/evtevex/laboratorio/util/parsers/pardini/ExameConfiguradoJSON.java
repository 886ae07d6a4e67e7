/*
 * Jackson-mapped holder for one configured exam entry. It pairs the lab's material and exam codes
 * and descriptions with local exam and material codes. Each String is filled through its setter
 * and read through a getter whose JsonProperty name sets the JSON key.
 */
package evtevex.laboratorio.util.parsers.pardini;

import com.fasterxml.jackson.annotation.JsonProperty;

class ExameConfiguradoJSON {

	private String descMatLab;
	private String codExmLab;
	private String descExmLab;
	private String codExm;
	private String DescExm;
	private String codMat;
	private String DescMat;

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

	@JsonProperty("codExm")
	public String getCodExm() {
		return codExm;
	}

	public void setCodExm(String codExm) {
		this.codExm = codExm;
	}

	/**
	 * This key and the DescMat key below start with an uppercase letter, unlike the other keys, so
	 * the JSON must use exactly that spelling to match.
	 */
	@JsonProperty("DescExm")
	public String getDescExm() {
		return DescExm;
	}

	public void setDescExm(String descExm) {
		DescExm = descExm;
	}

	@JsonProperty("codMat")
	public String getCodMat() {
		return codMat;
	}

	public void setCodMat(String codMat) {
		this.codMat = codMat;
	}

	@JsonProperty("DescMat")
	public String getDescMat() {
		return DescMat;
	}

	public void setDescMat(String descMat) {
		DescMat = descMat;
	}
}
