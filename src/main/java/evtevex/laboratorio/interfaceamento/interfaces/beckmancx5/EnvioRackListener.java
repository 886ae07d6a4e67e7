/*
 * Single callback that signals a rack send has finished.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx5;

interface EnvioRackListener
{
    public void envioFinalizado();
}
