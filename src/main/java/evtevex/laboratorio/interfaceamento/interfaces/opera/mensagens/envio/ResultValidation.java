package evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.envio;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.BaseEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.Tipos;

/**
 * Implementação da mensagem de validação dos resultados gerados.
 *
 */
public class ResultValidation implements IMensagemEnvio {

    /** Base para a montagem / composição da mensagem de envio. */
    private BaseEnvio base;
    /** Tipo da mensagem. */
    private Tipos tipo;
    /** Número da mensagem. */
    private char mt;
    /** Flag para validação do resultado gerado. */
    private Flags flag;

    /**
     * Instancia uma mensagem de validação dos resultados gerados (tipo <i>Z</i>).
     */
    public ResultValidation(final Flags flag) {

        tipo = Tipos.RESULT_VALIDATION;
        base = new BaseEnvio(tipo);
        // flag must not be null, since getTextoMensagem reads flag.valor.
        this.flag = flag;
    }

    public Flags getFlag() {
        return flag;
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
        base.addDataEspaco(17);
        // Continuation flag.
        base.addDataItem(2, flag.valor);
        // Line ID.
        base.addDataItem(2, AbstractInterfaceamento.LINE);
        // The data is 21 characters: 17 spaces, the 2-character flag and the 2-character line id.
        // The full message is 26 characters.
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
        return this.getClass().getSimpleName() + "[flag: " + this.flag + "]";
    }

    /**
     * Os flags possíveis para validação de resultados.
     */
    public enum Flags {
        /** Resultado válido e enviar o próximo. */
        VALID_AND_SEND_NEXT(" 0"),
        /** Resultado não aceito e o <i>host</i> assumirá o controle. */
        NOT_ACCEPT_AND_HOST_IS_MASTER(" 1"),
        /** Resultado válido e o <i>host</i> assumirá o controle. */
        VALID_AND_HOST_IS_MASTER(" 2");

        /** Valor associado a este flag. */
        public String valor;
        /**
         * Each value is a space plus a digit, so it fills the 2-character continuation field
         * exactly.
         */
        Flags(final String valor) {
            this.valor = valor;
        }
    }
}
