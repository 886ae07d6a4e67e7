/*
 * Checked exception built from a message, a cause or both.
 */
package evtevex.util.exception;

/**
 * Falha nas rotinas utilitárias (ex.: SMSUtil)
 */
public class UtilException extends Exception {

    public UtilException(String mensagem) {
        super(mensagem);
    }

    public UtilException(String mensagem, Throwable causa) {
        super(mensagem, causa);
    }

    /**
     * The message is taken from cause.toString(), or is null for a null cause.
     */
    public UtilException(Throwable causa) {
        super(causa);
    }
}
