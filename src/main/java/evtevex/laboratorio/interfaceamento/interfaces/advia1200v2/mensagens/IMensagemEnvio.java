/*
 * Contract for outgoing messages: builds the framed text and reports its message type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200v2.mensagens;

public interface IMensagemEnvio
{
    public String getTextoMensagem(int frameNumber, boolean finalFrame);
    public Tipos getTipo();
}
