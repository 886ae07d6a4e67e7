/*
 * Checked exception that carries only a message text.
 */
package evtevex.laboratorio.exportacao.integracao;

public class IntegracaoMatrizException extends Exception {

    public IntegracaoMatrizException(String mensagem) {
        super(mensagem);
    }
}
