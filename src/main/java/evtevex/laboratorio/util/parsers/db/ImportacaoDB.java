/*
 * Sets up XML-file import for the DB lab through the Alvaro importer, with its own title and
 * Protocolo.DB.
 */
package evtevex.laboratorio.util.parsers.db;

import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.alvaro.ImportacaoAlvaro;

public class ImportacaoDB extends ImportacaoAlvaro {

	public ImportacaoDB(int codigoLabExterno) {
		super(codigoLabExterno, "Importação de exames do Lab. DB a partir de arquivo XML", Protocolo.DB);
	}
}
