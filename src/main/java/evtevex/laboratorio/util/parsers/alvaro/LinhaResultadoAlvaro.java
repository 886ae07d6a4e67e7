/*
 * Holds one result line and its extra fields; because the class is Cloneable, a copy made with
 * Object.clone would share the camposCompl list.
 */
package evtevex.laboratorio.util.parsers.alvaro;

import java.util.ArrayList;
import java.util.List;

class LinhaResultadoAlvaro implements Cloneable {
	String codigo;
	String resultado;
	String descricao;
	String unidade;
	String codigoAmostra;
	String metodo;
	String valorReferencia;
	List<CampoResultadoAlvaro> camposCompl = new ArrayList<>();
}
