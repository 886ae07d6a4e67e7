/*
 * Package-private callback with one method, signalling that a rack send has finished.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240;

interface EnvioRackListener {
	public void envioFinalizado();
}
