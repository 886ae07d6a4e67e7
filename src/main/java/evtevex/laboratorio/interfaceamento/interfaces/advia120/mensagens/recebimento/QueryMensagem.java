/*
 * Holds the trimmed sample identifier read from an incoming query record; toString gives only the
 * simple class name.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.recebimento;

public class QueryMensagem {
	
	private String sid;
	
	public QueryMensagem(String data) {
		// SID occupies columns 1 to 14
		this.sid = data.substring(1, 15).trim();
	}

	public String getSid(){
		return sid;
	}
	
	public String toString() {
		return this.getClass().getSimpleName();
	}
	
}
