package evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.envio;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.BaseEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.Tipos;

/**
 * Implementação da mensagem de transferência do controle do software.
 *
 */
public class TokenTransferMensagem implements IMensagemEnvio {

    /** Base para a montagem / composição da mensagem de envio. */
    private BaseEnvio base;
    /** Tipo da mensagem. */
    private Tipos tipo;
    /** Número da mensagem. */
    private char mt;

    /**
     * Instancia uma mensagem de transferência do controle do software (tipo <i>S</i>).
     */
    public TokenTransferMensagem() {
        tipo = Tipos.TOKEN_TRANSFER;
        base = new BaseEnvio(tipo);
    }

    /**
     * Constrói o corpo da mensagem a ser enviada.
     *
     * @param mt número da mensagem.
     *
     * @return corpo da mensagem pronta para envio.
     */
    @Override
    public String getTextoMensagem(final char mt) {

        this.mt = mt;
        base = new BaseEnvio(tipo);
        // Reserved.
        base.addDataEspaco(10);
        // Line ID.
        base.addDataItem(2, AbstractInterfaceamento.LINE);
        // The data is 12 characters: 10 spaces plus the 2-character line id. The full message is
        // 17 characters.
        return base.getTextoMensagem(mt);
    }

    /**
     * Pega o número da mensagem.
     *
     * @return o número da mensagem a ser enviada.
     */
    @Override
    public char getMt() {
        return this.mt;
    }

    /**
     * Pega o tipo da mensagem.
     *
     * @return o tipo de <code>mensagem</code>.
     */
    @Override
    public Tipos getTipo() {
        return this.tipo;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
