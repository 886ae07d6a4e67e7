/*
 * Mutable holder for one exam's descriptive fields, its result lines and its antibiogram and chart
 * text; toString returns the description, so exams are shown by description.
 */
package evtevex.laboratorio.util.parsers.solucaov2;

import java.util.ArrayList;
import java.util.List;

/**
 * ExameResultadoAlvaro - Representação de um exame e uma lista de resultados
 */
class ExameResultadoAlvaro implements Cloneable {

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
     * Starts empty rather than null, so result lines can be added directly.
     */
    List<LinhaResultadoAlvaro> linhasResultado = new ArrayList<>();
    String resultadoAntibiogramas;
    String grafico;
    
    @Override
    public String toString() {
        return descricao;
    }
}
