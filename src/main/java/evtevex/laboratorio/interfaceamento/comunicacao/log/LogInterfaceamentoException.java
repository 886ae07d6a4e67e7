package evtevex.laboratorio.interfaceamento.comunicacao.log;

public class LogInterfaceamentoException extends Exception {

	public LogInterfaceamentoException(final Throwable exception) {
		super(exception);
	}

	public LogInterfaceamentoException(final String message) {
		super(message);
	}

	public LogInterfaceamentoException(final String message, final Throwable exception) {
		super(message, exception);
	}

}
