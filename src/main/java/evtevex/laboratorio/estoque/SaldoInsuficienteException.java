/*
 * Checked exception that only carries a caller-supplied message, adding nothing more.
 */
package evtevex.laboratorio.estoque;

public class SaldoInsuficienteException extends Exception {
    
    public SaldoInsuficienteException(String erro) {
        super(erro);
    }

}
