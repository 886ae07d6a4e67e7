/*
 * Result importer for the DB lab; it only forwards the external lab code to the Alvaro result
 * importer.
 */
package evtevex.laboratorio.util.parsers.db;

import evtevex.laboratorio.util.parsers.alvaro.ImportacaoResultadoAlvaro;

public class ImportacaoResultadoDB extends ImportacaoResultadoAlvaro {

	public ImportacaoResultadoDB(int codigoLabExterno) {
		super(codigoLabExterno);
	}
}
