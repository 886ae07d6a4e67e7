/*
 * Callbacks for when a rack send finishes, and for the last rack number used.
 */
package evtevex.laboratorio.interfaceamento.interfaces.manual;

interface EnvioRackListener {

	public void envioFinalizado();
	
	public void setLastRack(int rack);
	
}
