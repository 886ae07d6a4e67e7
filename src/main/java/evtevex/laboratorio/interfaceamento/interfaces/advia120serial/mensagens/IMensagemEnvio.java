package evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens;

public interface IMensagemEnvio {

	Tipos getTipo();

	String getTextoMensagem(char mt);

	/**
	 * Returns the mt given to the last getTextoMensagem call.
	 */
	char getMt();
}
