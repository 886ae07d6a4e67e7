package evtevex.util.exception;

/**
 * Dados incompletos ou inválidos na digitação ou conferência de resultados
 */
public class DigitacaoConferenciaException extends Exception {

    public DigitacaoConferenciaException(String mensagem) {
        super(mensagem);
    }

    public DigitacaoConferenciaException(String mensagem, Throwable causa) {
        super(mensagem, causa);
    }

    public DigitacaoConferenciaException(Throwable causa) {
        super(causa);
    }
}
