/*
 * Result import for the São Camilo lab, handled entirely by ImportacaoResultadoAlvaro with the
 * external lab code passed through.
 */
package evtevex.laboratorio.util.parsers.saocamilo;

import evtevex.laboratorio.util.parsers.alvaro.ImportacaoResultadoAlvaro;

public class ImportacaoResultadoSaoCamilo extends ImportacaoResultadoAlvaro
{
	public ImportacaoResultadoSaoCamilo(int codigoLabExterno)
	{
		super(codigoLabExterno);
	}
}
