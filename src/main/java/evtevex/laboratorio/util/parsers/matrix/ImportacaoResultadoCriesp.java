/*
 * Result import for a Criesp lab, passing the lab code and protocol unchanged to
 * ImportacaoResultadoMatrix.
 */
package evtevex.laboratorio.util.parsers.matrix;

import evtevex.laboratorio.util.parsers.Protocolo;

public class ImportacaoResultadoCriesp extends ImportacaoResultadoMatrix {

    public ImportacaoResultadoCriesp(int codigoLabExterno, Protocolo protocolo) {
        super(codigoLabExterno, protocolo);
    }

}
