package evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens;

import evtevex.laboratorio.interfaceamento.util.Checksum;

/**
 * Classe base para todas as mensagens recebidas da interface Opera.
 *
 */
public class BaseRecebimento {

    /** O tipo da mensagem recebida. */
    private Tipos tipo;
    /** O número da mensagem. */
    private char mt;
    /** Os dados sem STX, LRC e ETX. */
    private String data;
    /** Indicador de validade do LRC. */
    private boolean lrcValido;

    /**
     * Construtor.
     *
     * @param mensagem texto completo da mensagem, incluindo STX, LRC e ETX.
     */
    public BaseRecebimento(final String mensagem) {
        
        // The message must have at least 5 characters. Index 0 is STX, 1 the message number, 2 the
        // type id, then the data, and the last two are LRC and ETX. A 5-character message gives
        // empty data; a shorter one makes substring throw.
        this.mt = mensagem.substring(1, 2).charAt(0);
        // Becomes null when the id is not one of the Tipos.
        this.tipo = Tipos.getTipoById(mensagem.substring(2, 3));
        this.data = mensagem.substring(3, mensagem.length() - 2);
        final char lrc = mensagem.substring(mensagem.length() - 2, mensagem.length() - 1).charAt(0);
        // The LRC covers the number, type and data, the same span BaseEnvio uses. A mismatch
        // leaves lrcValido false but still keeps every field.
        final char lrcAlvo = Checksum.getLRC(mensagem.substring(1, mensagem.length() - 2));
        if (lrc == lrcAlvo) {
            this.lrcValido = true;
        }
    }

    /**
     * Indica se o LRC da mensagem recebida corresponde ao calculado.
     *
     * @return {@code true} se é válido, {@code false} caso contrário.
     */
    public boolean isLrcValido() {
        return lrcValido;
    }

    public Tipos getTipo() {
        return tipo;
    }

    public char getMt() {
        return mt;
    }

    public String getData() {
        return data;
    }
}
