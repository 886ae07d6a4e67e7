/*
 * Checked exception that carries only a message text.
 */
package evtevex.laboratorio.exportacao.integracao;

public class IntegracaoFilialException extends Exception {

    public IntegracaoFilialException(String mensagem) {
        super(mensagem);
    }
}
