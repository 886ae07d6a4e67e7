/*
 * Alvaro exporter that changes only its description, to DB XML files.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

public class ExportacaoParaDB  extends ExportacaoParaAlvaro {

    public ExportacaoParaDB() {
        super("Arquivo de exportação DB(*.xml)");
    }

}
