/*
 * Pairs an exam code with a material code and compares the exam code ignoring case, with equals
 * and hashCode kept consistent so instances can serve as hash keys.
 */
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
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof DadosExameMaterial) {
			DadosExameMaterial aux = (DadosExameMaterial) o;
			return codigoExame.equalsIgnoreCase(aux.codigoExame) &&
					codigoMaterial.equals(aux.codigoMaterial);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		for (int i = 0; i < codigoExame.length(); i++) {
			// Each character is folded to lower case, so codes differing only in case, like "HB"
			// and "hb", hash alike, matching equalsIgnoreCase in equals.
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(codigoExame.charAt(i)));
		}
		return 31 * hash + codigoMaterial.hashCode();
	}
}
