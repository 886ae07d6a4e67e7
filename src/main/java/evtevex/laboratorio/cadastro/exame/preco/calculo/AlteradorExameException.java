/*
 * Checked exception with a message, thrown for an unknown percentage rule type.
 */
package evtevex.laboratorio.cadastro.exame.preco.calculo;

public class AlteradorExameException extends Exception {
    public AlteradorExameException(String message) {
        super(message);
    }
}
