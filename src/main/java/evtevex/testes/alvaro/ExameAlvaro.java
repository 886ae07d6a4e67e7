package evtevex.testes.alvaro;

import java.util.ArrayList;

/**
 * Exame do resultado do Alvaro. clone copia a definição do exame com uma lista de linhas nova,
 * para receber os resultados de cada requisição.
 */
class ExameAlvaro implements Cloneable {
	String codigo;
	String descricao;
	String dataAlteracao;
	String dataResultado;
	String metodo;
	String normal;
	ArrayList<LinhaResultadoAlvaro> linhasResultado = new ArrayList<LinhaResultadoAlvaro>();

	@Override
	public Object clone() {
		try {
			ExameAlvaro copia = (ExameAlvaro) super.clone();
			copia.linhasResultado = new ArrayList<LinhaResultadoAlvaro>(this.linhasResultado);
			return copia;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
