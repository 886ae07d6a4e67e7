/*
 * Holds an exam name, a tube and a curve flag that defaults to false. None of them can be changed
 * after construction, and toString gives only the name.
 */
package evtevex.laboratorio.interfaceamento.interfaces.dxh560;

public class ExameCurva {

	private String nome;
	private String tubo;
	private boolean curva = false;

	public ExameCurva(String nome, String tubo) {
		this.nome = nome;
		this.tubo = tubo;
	}
	public ExameCurva(String nome, String tubo, boolean curva) {
		this.nome = nome;
		this.tubo = tubo;
		this.curva = curva;
	}

	public String getNome() {
		return nome;
	}
	public String getTubo() {
		return tubo;
	}
	public boolean isCurva() {
		return curva;
	}

	@Override
	public String toString() {
		return nome;
	}
}
