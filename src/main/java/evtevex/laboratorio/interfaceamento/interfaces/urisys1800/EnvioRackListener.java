/*
 * Declares a package-private callback interface with one no-argument method.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urisys1800;

interface EnvioRackListener {

	public void envioFinalizado();

}
