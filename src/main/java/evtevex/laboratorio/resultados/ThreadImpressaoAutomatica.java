/*
 * Runs one SQL query on its own thread and reports each step to registered listeners: the start,
 * the rows read, each row with its index, the end of the batch and the stop. Callers add
 * listeners, then call iniciar to set the running flag and start the thread, and call parar to
 * clear that flag. The loops check the flag between rows and during waits. In automatic mode the
 * query repeats after a pause read from the local parameter tempoPesquisaMapas; otherwise it runs
 * once. Every listener call happens on this worker thread.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.Statement;

import javax.swing.event.EventListenerList;

class ThreadImpressaoAutomatica extends Thread {
    /**
     * Holds the listeners by type; each fire method asks it for the ThreadImpAutoListener entries
     * and calls them in turn.
     */
    private EventListenerList listenerList = new EventListenerList();

    /**
     * Cleared by parar, by a missing statement, or after a single pass when not automatic; every
     * loop in run and esperar stops once it is false.
     */
    private boolean executando;
    private boolean automatico;
    private String consulta;

    public ThreadImpressaoAutomatica(String consulta, boolean automatico) {
        super("Impressao automatica - thread");
        this.consulta = consulta;
        this.automatico = automatico;
    }

    public void addThreadImpAutoListener(ThreadImpAutoListener l) {
        listenerList.add(ThreadImpAutoListener.class, l);
    }

    public void removeThreadImpAutoListener(ThreadImpAutoListener l) {
        listenerList.remove(ThreadImpAutoListener.class, l);
    }

    public void iniciar() {
        // Set before start so the loop in run sees true on its first check; calling this a second
        // time makes Thread.start throw IllegalThreadStateException.
        executando = true;
        start();
    }

    public void parar() {
        executando = false;
    }

    public void esperar(int segundos) throws Exception {
        // Counts 100 ms ticks: 5 seconds gives 50 ticks, so the wait ends within about 100 ms
        // after parar is called.
        int tempoEspera = segundos * 10;
        int contador = 0;
        while (executando && contador < tempoEspera) {
            contador++;
            sleep(100);
        }
    }

    @Override
    public void run() {
        fireIniciouExecucao();

        Statement st = null;

        // With no query, only the start and stop events fire.
        if (consulta != null) {
            try {
                while (executando) {
                    st = Conexao.getStatement();
                    // A null statement ends the loop after this pass, since no rows are read and
                    // no pause follows.
                    if (st == null)
                        executando = false;

                    Registro[] regs = null;
                    if (st != null)
                        regs = Registro.getRegistros(st.executeQuery(consulta));

                    // Closed right after the rows are read, so no statement is held while records
                    // are handed out or during the pause.
                    Conexao.fecharStatement(st);

                    if (regs != null) {
                        fireExecutouConsulta(regs);

                        // ** processar todos os registros
                        //
                        for (int i=0; i<regs.length && executando; i++) {
                            // An exception thrown by a listener leaves the loop through the catch
                            // below and ends the thread.
                            fireProcessouRegistro(regs[i], i);
                            sleep(100);
                        }
                        fireProcessouTodos();
                        
                        // ** repetir se automatico
                        //
                        if (!automatico) {
                            executando = false;
                        } else {
                            int tempo = 0;
                            // A value of 0 becomes 3 seconds, and 5 gives five 1-second sleeps,
                            // each followed by a check of the running flag. When the check fails
                            // or the value is negative, the pause is a single 3-second sleep that
                            // does not react to parar.
                            if (Funcoes.isNumeric(ParametrosLocais.getParametro("tempoPesquisaMapas"))
                                    && (tempo = Integer.parseInt(ParametrosLocais.getParametro("tempoPesquisaMapas"))) >= 0) {
                                int contador = 0;
                                if (tempo == 0)
                                    tempo = 3;
                                while (contador < tempo) {
                                    sleep(1000);
                                    if (! executando)
                                        break;
                                    contador++;
                                }
                            } else
                                sleep(3000);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including an interrupted sleep, is shown with the query text and
                // ends the loop; terminouExecucao still fires afterwards.
                ErrorLogger.mostraMensagem(null, e.getMessage() + " SQL: " + consulta, e.getStackTrace(), "ThreadImpressaoAutomatica: 105");
            } finally {
                // Covers a failure that happens between getStatement and the close above.
                Conexao.fecharStatement(st);
            }
        }
        fireTerminouExecucao();
    }

    private void fireIniciouExecucao() {
        for (ThreadImpAutoListener ouvinte : listenerList.getListeners(ThreadImpAutoListener.class))
            ouvinte.iniciouExecucao();
    }

    private void fireExecutouConsulta(Registro[] registros) {
        for (ThreadImpAutoListener ouvinte : listenerList.getListeners(ThreadImpAutoListener.class))
            ouvinte.executouConsulta(registros);
    }

    private void fireProcessouRegistro(Registro reg, int posicao) throws Exception {
        for (ThreadImpAutoListener ouvinte : listenerList.getListeners(ThreadImpAutoListener.class))
            ouvinte.processouRegistro(reg, posicao);
    }

    private void fireProcessouTodos() {
        for (ThreadImpAutoListener ouvinte : listenerList.getListeners(ThreadImpAutoListener.class))
            ouvinte.processouTodos();
    }

    private void fireTerminouExecucao() {
        for (ThreadImpAutoListener ouvinte : listenerList.getListeners(ThreadImpAutoListener.class))
            ouvinte.terminouExecucao();
    }
}
