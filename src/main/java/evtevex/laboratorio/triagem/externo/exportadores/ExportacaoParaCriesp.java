/*
 * Matrix exporter that sets its protocol name to Criesp after the parent constructor and inherits
 * all export behaviour.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.laboratorio.triagem.externo.exportadores.matrix.ExportacaoParaMatrix;
import evtevex.laboratorio.util.parsers.Protocolo;

public class ExportacaoParaCriesp extends ExportacaoParaMatrix {
    public ExportacaoParaCriesp() {
        super();
        setProtocolo(Protocolo.Criesp.name());
    }
}
