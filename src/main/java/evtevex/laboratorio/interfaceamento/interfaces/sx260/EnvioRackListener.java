/*
 * Callback for the notice that a batch send has finished.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sx260;

interface EnvioRackListener {

  void envioFinalizado();
}
