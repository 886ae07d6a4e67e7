/*
 * Matrix exam import screen fixed to the Criesp protocol for a given lab.
 */
package evtevex.laboratorio.util.parsers.matrix;

import evtevex.laboratorio.util.parsers.Protocolo;

public class ImportacaoCriesp extends ImportacaoMatrix {

    public ImportacaoCriesp(int codigoLabExterno) {
        super(codigoLabExterno, Protocolo.Criesp);
    }

}
