/*
 * XML exam import for the São Camilo lab: ImportacaoAlvaro does the work, and this class supplies
 * only a fixed title and the Protocolo.SaoCamilo value.
 */
package evtevex.laboratorio.util.parsers.saocamilo;

import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.alvaro.ImportacaoAlvaro;

public class ImportacaoSaoCamilo extends ImportacaoAlvaro
{
	public ImportacaoSaoCamilo(int codigoLabExterno)
	{
		super(codigoLabExterno, "Importação de exames do Lab. São Camilo a partir de arquivo XML", Protocolo.SaoCamilo);
	}
}
