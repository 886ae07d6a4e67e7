/*
 * Base for file-based equipment listeners. Subclasses must implement buscarResultados to fetch
 * results between two dates. The deprecated handshake, timeout and data hooks have empty bodies,
 * and the start and end message getters return null.
 */
package evtevex.laboratorio.interfaceamento.padroes.arquivo;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;

import java.util.Date;
import java.util.EventObject;

public abstract class InterfaceArquivoListener
        extends AbstractInterfaceamentoListener {
    public InterfaceArquivoListener() {

    }

    /**
     * Buscar os resultados entre as datas informadas
     * @param inicio data inicial
     * @param fim data final
     */
    public abstract void buscarResultados(Date inicio, Date fim);

    @Deprecated
    public void dataChanged() {

    }

    @Deprecated
    public String getMsgEnd() {
        return null;
    }

    @Deprecated
    public String getMsgStart() {
        return null;
    }

    @Deprecated
    public void handShakeCharReceived(char c) {

    }

    @Deprecated
    public void fcTimedOut(EventObject e) throws Exception {

    }

}
