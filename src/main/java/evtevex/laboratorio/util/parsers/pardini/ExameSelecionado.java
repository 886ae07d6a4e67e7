/*
 * Holds an exam code string and an integer material, both set by the constructor and exposed
 * through getters.
 */
package evtevex.laboratorio.util.parsers.pardini;

public class ExameSelecionado {
	String exame;
	int material;
	
	public ExameSelecionado(String exame, int material) {
		this.exame = exame;
		this.material = material;
	}

	public String getExame() {
		return exame;
	}

	public int getMaterial() {
		return material;
	}
}
