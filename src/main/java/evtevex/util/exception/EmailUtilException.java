package evtevex.util.exception;

/**
 * Falha nas rotinas de envio de e-mail (EmailUtil)
 */
public class EmailUtilException extends Exception {

    public EmailUtilException(String mensagem) {
        super(mensagem);
    }

    public EmailUtilException(String mensagem, Throwable causa) {
        super(mensagem, causa);
    }

    public EmailUtilException(Throwable causa) {
        super(causa);
    }
}
