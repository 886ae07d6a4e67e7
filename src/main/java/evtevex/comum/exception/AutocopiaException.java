/*
 * Checked exception for autocopia errors; its constructor is private, so instances come only from
 * erroAoConsultarParametro and carry the CONSULTAR_PARAMETRO message.
 */
package evtevex.comum.exception;

/**
 * Exceção referente à autocopia
 */
public class AutocopiaException extends Exception {

    public static final String CONSULTAR_PARAMETRO = "O parâmetro da autocopia não foi encontrado";

    private AutocopiaException(String mensagem) {
        super(mensagem);
    }

    public static AutocopiaException erroAoConsultarParametro() {
        return new AutocopiaException(CONSULTAR_PARAMETRO);
    }
}
