package evtevex.laboratorio.interfaceamento.interfaces.envoy500;

/**
 * Callback for when a rack send has finished.
 */
interface EnvioRackListener {
    public void envioFinalizado();
}
