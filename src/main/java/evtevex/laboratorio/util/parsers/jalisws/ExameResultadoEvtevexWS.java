/*
 * Holds one exam's result as plain package-visible fields, with result lines in a list that starts
 * empty and a description that toString returns alone.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import java.util.ArrayList;
import java.util.List;

public class ExameResultadoEvtevexWS implements Cloneable {

    String codigo;
    String descricao;
    String dataAlteracao;
    String dataResultado;
    String metodo;
    String normal;
    String exameEvtevex;
    String materialEvtevex;
    String observacao;
    String resultadoAntibiogramas;
    String grafico;
    String resultadoLayout;
    String resultadoPdf;
    boolean importado = false;
    List<LinhaResultadoEvtevexWS> linhasResultado = new ArrayList<LinhaResultadoEvtevexWS>();

    @Override
    public String toString() {
        return descricao;
    }    
}
