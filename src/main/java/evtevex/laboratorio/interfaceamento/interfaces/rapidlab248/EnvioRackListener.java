package evtevex.laboratorio.interfaceamento.interfaces.rapidlab248;

/**
 * Notificado quando o envio de um rack termina.
 */
interface EnvioRackListener {

    /**
     * Carries no data; the listener only learns that sending ended.
     */
    void envioFinalizado();

}
