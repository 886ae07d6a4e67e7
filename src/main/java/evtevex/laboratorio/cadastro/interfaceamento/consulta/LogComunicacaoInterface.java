/*
 * Immutable holder for one log record's communication text, which the dialog displays.
 */
package evtevex.laboratorio.cadastro.interfaceamento.consulta;

public class LogComunicacaoInterface {
	private final String log;

	public LogComunicacaoInterface(String log) {
		this.log = log;
	}

	public String getLog() {
		return log;
	}
}
