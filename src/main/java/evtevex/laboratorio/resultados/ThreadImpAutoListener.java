/*
 * Callbacks a polling worker thread fires: its start, each query result, each record with its
 * index, the end of a batch, and its stop.
 */
package evtevex.laboratorio.resultados;

import evtevex.util.tabela.Registro;

import java.util.EventListener;

interface ThreadImpAutoListener extends EventListener {
    public void iniciouExecucao();
    public void executouConsulta(Registro[] registros);
    public void processouRegistro(Registro reg, int posicao) throws Exception;
    public void processouTodos();
    public void terminouExecucao();
}
