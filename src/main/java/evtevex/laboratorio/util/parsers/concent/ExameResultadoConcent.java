/*
 * Holds one exam parsed from Concent data as package-private mutable fields, with its result lines
 * in a list that starts empty; toString returns only descricao.
 */
package evtevex.laboratorio.util.parsers.concent;

import java.util.ArrayList;
import java.util.List;

class ExameResultadoConcent implements Cloneable {
	String codigo;
	String descricao;
	String dataAlteracao;
	String dataResultado;
	String metodo;
	String normal;
	String codigoEvtevex;
	String materialEvtevex;
	String observacao;
    /**
     * The class is Cloneable without overriding clone, so Object.clone would copy this list
     * reference shallowly.
     */
    List<LinhaResultadoConcent> linhasResultado = new ArrayList<LinhaResultadoConcent>();
	String resultadoAntibiogramas;
	String grafico;

	@Override
	public String toString() {
		return descricao;
	}
}
