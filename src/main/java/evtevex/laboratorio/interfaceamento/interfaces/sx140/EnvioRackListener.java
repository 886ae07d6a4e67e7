package evtevex.laboratorio.interfaceamento.interfaces.sx140;

/**
 * Callback told when a requisition send has finished. It is package-private, so only sx140 classes
 * can implement it.
 */
interface EnvioRackListener {

    /**
     * Metodo para avisar que a requisicao que estava sendo enviada, ja terminou
     */
    void envioFinalizado();
}
