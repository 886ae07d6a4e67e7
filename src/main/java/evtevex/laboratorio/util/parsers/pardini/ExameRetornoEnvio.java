package evtevex.laboratorio.util.parsers.pardini;

/**
 * Entry for an exam returned from a submission with a reason, as in the sample below. It carries
 * no Jackson annotations, so binding relies on the bean property names.
 */
class ExameRetornoEnvio {
	/*
	 * "motivo": "Amostra rejeitada. Mais detalhes em ...", 
	 * "descMatLab": "Sangue | Sangue Total Wbc Não Utilizar - Ox ", 
	 * "codExmLab": "BP", 
	 * "descExmLab": "Leucograma"
	 */
	String motivo;
	String descMatLab;
	String codExmLab;
	String descExmLab;

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public String getDescMatLab() {
		return descMatLab;
	}

	public void setDescMatLab(String descMatLab) {
		this.descMatLab = descMatLab;
	}
	
	public String getCodExmLab() {
		return codExmLab;
	}

	public void setCodExmLab(String codExmLab) {
		this.codExmLab = codExmLab;
	}

	public String getDescExmLab() {
		return descExmLab;
	}

	public void setDescExmLab(String descExmLab) {
		this.descExmLab = descExmLab;
	}
}
