/*
 * Declares a single no-argument callback method, threadParada, for implementers to provide.
 */
package evtevex.laboratorio.exportacao;

interface AvisaFinal {

	public void threadParada();

}
