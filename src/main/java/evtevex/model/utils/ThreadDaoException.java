/*
 * Checked exception that carries only a message string passed to Exception.
 */
package evtevex.model.utils;

public class ThreadDaoException extends Exception {
    public ThreadDaoException(String sMensagem) {
        super(sMensagem);
    }
}
