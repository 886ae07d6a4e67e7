/*
 * Callback interface whose single method reports that a rack send has finished.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bravo;

interface EnvioRackListener
{
	public void envioFinalizado();
}
