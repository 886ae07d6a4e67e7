/*
 * Carries one exam entry as six strings fixed at construction and read back through getters, with
 * no check on any value.
 */
package evtevex.laboratorio.util.parsers.evtevex.ws;

class ExameEvtevex {
	private String exame;
	private String material;
	private String exameLae;
	private String materialLae;
	private String laeCodigo;
	private String descricaoExame;

	/**
	 * Argument order differs from field order: descricaoExame comes third, then laeCodigo,
	 * exameLae and materialLae, so positional callers must follow this signature rather than the
	 * field list.
	 */
	public ExameEvtevex(String exame, String material, String descricaoExame,
			String laeCodigo, String exameLae, String materialLae) {
		this.exame = exame;
		this.material = material;
		this.exameLae = exameLae;
		this.materialLae = materialLae;
		this.laeCodigo = laeCodigo;
		this.descricaoExame = descricaoExame;
	}

	public String getExame() {
		return exame;
	}

	public String getMaterial() {
		return material;
	}

	public String getExameLae() {
		return exameLae;
	}

	public String getMaterialLae() {
		return materialLae;
	}

	public String getDescricaoExame() {
		return descricaoExame;
	}

}
