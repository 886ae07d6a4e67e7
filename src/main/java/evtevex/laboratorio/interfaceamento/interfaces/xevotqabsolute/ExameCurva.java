/*
 * Immutable holder of an exam name, its tube and a curve flag that is false unless the
 * three-argument constructor sets it; toString returns the name alone.
 */
package evtevex.laboratorio.interfaceamento.interfaces.xevotqabsolute;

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
