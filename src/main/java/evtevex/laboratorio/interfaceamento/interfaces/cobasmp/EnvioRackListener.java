/*
 * Single-method callback, envioFinalizado, taking no arguments.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasmp;

public interface EnvioRackListener {
    public void envioFinalizado();
}
