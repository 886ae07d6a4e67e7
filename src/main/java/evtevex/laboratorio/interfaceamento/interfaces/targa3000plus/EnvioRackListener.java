/*
 * Callback contract through which rack sending reports that it has finished.
 */
package evtevex.laboratorio.interfaceamento.interfaces.targa3000plus;

interface EnvioRackListener {
    public void envioFinalizado();
}
