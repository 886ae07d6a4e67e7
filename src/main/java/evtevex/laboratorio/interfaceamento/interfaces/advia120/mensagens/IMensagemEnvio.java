package evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens;

/**
 * Representacao das mensagens que sao enviadas para o equipamento.
 */
public interface IMensagemEnvio
{

    Tipos getTipo();

    /**
     * The mt given to the last getTextoMensagem call.
     */
    char getMt();

    /**
     * Returns the framed message text for the given mt.
     */
    String getTextoMensagem(char mt);
}
