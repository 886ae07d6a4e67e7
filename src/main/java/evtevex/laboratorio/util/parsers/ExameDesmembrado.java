/*
 * An Exame that also holds a list of child exams, appended through addFilho. getFilhos hands out
 * the live list itself, not a copy.
 */
package evtevex.laboratorio.util.parsers;

import java.util.ArrayList;
import java.util.List;

public class ExameDesmembrado extends Exame {

	public ExameDesmembrado(String codigoExame, int codigomaterial) {
		super(codigoExame, codigomaterial);

	}

	public ExameDesmembrado(String codigoExame, int codigomaterial, String xmlLabExterno) {
		super(codigoExame, codigomaterial, xmlLabExterno);
	}

	/**
	 * Children don't affect equals or hashCode. Exame.equals compares classes, so this never
	 * equals a plain Exame with the same code and material.
	 */
	private List<Exame> filhos = new ArrayList<>();

	public List<Exame> getFilhos() {
		return filhos;
	}

	public void addFilho(Exame filho) {
		this.filhos.add(filho);
	}

	@Override
	public String toString() {
		return String.format("%s|%s", getCodigoExame(), getCodigomaterial());
	}

}
