/*
 * Holds one result line of a Concent exam, with its complementary fields in a list that starts
 * empty.
 */
package evtevex.laboratorio.util.parsers.concent;

import java.util.ArrayList;
import java.util.List;

class LinhaResultadoConcent implements Cloneable {
	String codigo;
	String resultado;
	String descricao;
	String unidade;
	String codigoAmostra;
    List<CampoResultadoConcent> camposCompl = new ArrayList<CampoResultadoConcent>();
}
