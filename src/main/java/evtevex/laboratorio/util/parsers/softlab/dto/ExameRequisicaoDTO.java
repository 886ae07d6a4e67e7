package evtevex.laboratorio.util.parsers.softlab.dto;

public class ExameRequisicaoDTO {
	private String exame;
	private int material;

	public ExameRequisicaoDTO(String codigo, int material) {
		super();
		this.exame = codigo;
		this.material = material;
	}
	/**
	 * @return the exame
	 */
	public String getExame() {
		return exame;
	}
	/**
	 * @param codigo the exame to set
	 */
	public void setExame(String codigo) {
		this.exame = codigo;
	}
	/**
	 * @return the material
	 */
	public int getMaterial() {
		return material;
	}
	/**
	 * @param material the material to set
	 */
	public void setMaterial(int material) {
		this.material = material;
	}
	
	/**
	 * Joins code and material with a pipe, e.g. exame "GLI" and material 3 give "GLI|3"; a null
	 * exame gives "null|3".
	 */
	public String getExameCodificadoParaSoftlab() {
		return exame + "|" + String.valueOf(material);
	}
}
