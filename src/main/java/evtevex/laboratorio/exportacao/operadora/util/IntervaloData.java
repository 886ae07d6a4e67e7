/*
 * Holds a start and end date as strings, passed with Filtros into getSqlConsulta.
 */
package evtevex.laboratorio.exportacao.operadora.util;

public class IntervaloData {

    public String dataInicial;
    public String dataFinal;

    public IntervaloData(String dataInicial, String dataFinal) {
        this.dataInicial = dataInicial;
        this.dataFinal = dataFinal;
    }
}
