/*
 * Holds one result line as plain fields (code, result, description, unit, sample code) plus a list
 * of extra fields.
 */
package evtevex.laboratorio.util.parsers.solucaov2;

import java.util.ArrayList;
import java.util.List;

class LinhaResultadoAlvaro implements Cloneable{
	String codigo;
	String resultado;
	String descricao;
	String unidade;
	String codigoAmostra;
	List<CampoResultadoAlvaro> camposCompl = new ArrayList<CampoResultadoAlvaro>();
}
