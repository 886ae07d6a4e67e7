/*
 * Contract for outgoing messages: a type id plus framed text.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800.mensagens;

public interface IMensagemEnvio {
	
	public Tipos getTipo();
	public String getTextoMensagem(final int frameNumber, final boolean finalFrame);

}
