/*
 * Callback through which an implementer is told that a new message has arrived.
 */
package evtevex.mensagens;

public interface IAvisaMensagens {
  public void novaMensagemRecebida();
}
