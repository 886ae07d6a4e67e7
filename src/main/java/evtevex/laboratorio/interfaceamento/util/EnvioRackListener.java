/*
 * Package-private callback whose implementers receive envioFinalizado with no arguments.
 */
package evtevex.laboratorio.interfaceamento.util;

interface EnvioRackListener {
	void envioFinalizado();
}
