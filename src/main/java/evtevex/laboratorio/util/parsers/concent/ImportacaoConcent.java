/*
 * Sets up XML-file import for the Concent lab by reusing the Alvaro importer, passing the external
 * lab code, a title and Protocolo.Concent.
 */
package evtevex.laboratorio.util.parsers.concent;

import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.alvaro.ImportacaoAlvaro;

public class ImportacaoConcent extends ImportacaoAlvaro {

	public ImportacaoConcent(int codigoLabExterno) {
		super(codigoLabExterno, "Importação de exames do Lab. Concent a partir de arquivo XML", Protocolo.Concent);
	}
}
