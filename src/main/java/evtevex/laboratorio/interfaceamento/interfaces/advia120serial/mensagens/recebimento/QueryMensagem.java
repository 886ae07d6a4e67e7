/*
 * Reads the sample id of a query message from characters 1 to 14 of the frame. The first character
 * is skipped and spaces are trimmed.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.recebimento;

public class QueryMensagem
{
	private String sid;
	public QueryMensagem(String data)
	{
		int pos = 1;
		int sidIni = pos;
		int sidFim = (pos+=14);
		sid = data.substring(sidIni, sidFim).trim();
	}

	public String getSid()
	{
		return sid;
	}
	
	public String toString()
	{
		return this.getClass().getSimpleName();
	}
}
