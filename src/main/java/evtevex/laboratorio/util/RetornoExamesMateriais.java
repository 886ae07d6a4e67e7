package evtevex.laboratorio.util;

/**
 * Exames de uma requisição e os respectivos materiais, na mesma ordem (posição i de um
 * corresponde à posição i do outro).
 */
public class RetornoExamesMateriais {

	private String[] exames;

	private String[] materiais;

	public String[] getExames() {
		return exames;
	}

	public void setExames(String[] exames) {
		this.exames = exames;
	}

	public String[] getMateriais() {
		return materiais;
	}

	public void setMateriais(String[] materiais) {
		this.materiais = materiais;
	}
}
