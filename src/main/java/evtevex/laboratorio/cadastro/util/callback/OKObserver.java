/*
 * Callback contract with one method, run, taking no arguments.
 */
package evtevex.laboratorio.cadastro.util.callback;

public interface OKObserver {
    public void run();
}
