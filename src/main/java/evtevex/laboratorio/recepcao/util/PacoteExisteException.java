/*
 * Checked exception type with no fields, message or constructors of its own.
 */
package evtevex.laboratorio.recepcao.util;

public class PacoteExisteException extends Exception {

}
