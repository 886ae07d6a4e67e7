/*
 * A single-method callback that signals a rack send has finished.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cb350i;

interface EnvioRackListener {
	
	public void envioFinalizado();
	
}
