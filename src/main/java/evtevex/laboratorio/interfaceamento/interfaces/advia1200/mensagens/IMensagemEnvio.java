package evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens;

/**
 * Outgoing message; each call renders one complete frame for the given frame number.
 */
public interface IMensagemEnvio {

	/**
	 * Obtem o texto da mensagem
	 * @param frameNumber número do frame
	 * @param finalFrame indica se é o último frame
	 * @return String - Texto da mensagem
	 */
	String getTextoMensagem(int frameNumber, boolean finalFrame);
	
	/**
	 * Obtem o tipo da mensagem
	 * @return Tipos - Tipo da mensagem
	 */
	public Tipos getTipo();
	
}
