/*
 * Checked exception that SalvaDados throws when a field value is missing or invalid.
 */
package evtevex.util.sql;

public class SalvaDadosException extends Exception {
    public SalvaDadosException(String mensagem){
        super(mensagem);
    }
}
