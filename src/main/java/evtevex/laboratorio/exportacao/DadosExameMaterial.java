package evtevex.laboratorio.exportacao;

public class DadosExameMaterial {

	private String codigoExame = null;
	private Integer codigoMaterial = null;
	
	public DadosExameMaterial(String codigoExame, Integer codigoMaterial) {
		this.codigoExame = codigoExame;
		this.codigoMaterial = codigoMaterial;
	}

	public String getCodigoExame() {
		return codigoExame;
	}

	public Integer getCodigoMaterial() {
		return codigoMaterial;
	}
	
	/**
	 * Exam codes match ignoring case, and material codes match by value. This instance's two codes
	 * must be non-null. A null or foreign argument returns false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof DadosExameMaterial) {
			DadosExameMaterial aux = (DadosExameMaterial) o;
			return codigoExame.equalsIgnoreCase(aux.codigoExame) &&
					codigoMaterial.equals(aux.codigoMaterial);
		}
		return false;
	}
}
