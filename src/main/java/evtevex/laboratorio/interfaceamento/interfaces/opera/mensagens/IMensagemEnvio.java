package evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens;

/**
 * Interface que define os métodos obrigatórios pra uma mensagem de envio.
 *
 */
public interface IMensagemEnvio {

    /**
     * Pega o tipo da mensagem.
     *
     * @return o tipo de <code>mensagem</code>.
     */
    Tipos getTipo();

    /**
     * Constrói o corpo da mensagem a ser enviada.
     *
     * @param mt número da mensagem.
     *
     * @return corpo da mensagem pronta para envio.
     */
    String getTextoMensagem(final char mt);

    /**
     * Pega o número da mensagem.
     *
     * @return número da mensagem a ser enviada.
     */
    char getMt();
}
