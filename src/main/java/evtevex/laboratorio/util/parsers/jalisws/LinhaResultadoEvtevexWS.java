/*
 * Holds one result line as package-visible text fields, plus a list of extra result fields that
 * starts empty.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import java.util.ArrayList;
import java.util.List;

public class LinhaResultadoEvtevexWS implements Cloneable {

    String codigo;
    String resultado;
    String descricao;
    String unidade;
    String codigoAmostra;
    List<CampoResultadoEvtevexWS> camposCompl = new ArrayList<>();

}
