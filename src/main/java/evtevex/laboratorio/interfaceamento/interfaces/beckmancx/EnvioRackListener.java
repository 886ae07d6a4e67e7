/*
 * Package-private callback interface with a single no-argument method, envioFinalizado.
 */
package evtevex.laboratorio.interfaceamento.interfaces.beckmancx;

interface EnvioRackListener
{
	public void envioFinalizado();
}
