/*
 * Shows export progress for exam rows and runs the export on a background thread, with a cancel
 * button beside a counter reading "Exportando X de Y". addExames feeds rows into the inner
 * thread's queue, and restart starts that thread. The thread looks up column positions by header
 * name through getColIndice and passes each row to the ready tab's exportaExame. It then collects
 * the rows the export thread reports as not exported and hands them back to that tab. While it
 * runs, the executando flag is true and the Conexao session flag is on; other panels read
 * executando to decide whether closing is allowed.
 */
package evtevex.laboratorio.interfaceamento.status;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.thread.ThreadInterfaceExportacao;
import evtevex.laboratorio.exportacao.thread.ThreadInterfaceExportacaoWebIntegracao;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.util.Funcoes;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusExportacao extends JPanel implements ActionListener {

    protected JLabel labelContador = new JLabel(" ");

    protected JButton buttonCancelar = new BotaoNavegavel("Cancelar");

    protected AbstractInterfaceamento equipamento;

    /**
     * Rows are laid out as the visible columns followed by the hidden ones, and getColIndice maps
     * header names into that combined index space.
     */
    protected ArrayList<String> colunasVisiveis, colunasOcultas;

    /**
     * Created in the constructor but not started. restart replaces it once a previous run has
     * ended, because a Java Thread cannot be started twice.
     */
    protected ThreadExportacao threadExportacao;

    /**
     * Set at the start of the thread's run and cleared in its finally block, so it drops back to
     * false even after an error.
     */
    protected boolean executando = false;

    public StatusExportacao(AbstractInterfaceamento equipamento, ArrayList<String> colunasVisiveis, ArrayList<String> colunasOcultas) {
        this.equipamento = equipamento;
        this.colunasVisiveis = colunasVisiveis;
        this.colunasOcultas = colunasOcultas;
        this.setBorder(ComponenteFactory.novoTitledEtchedBorder("Exportação"));
        this.setLayout(new BorderLayout());
        this.add(labelContador, BorderLayout.WEST);
        buttonCancelar.setMargin(new Insets(2, 2, 2, 2));
        this.add(buttonCancelar, BorderLayout.EAST);

        buttonCancelar.setEnabled(false);
        buttonCancelar.addActionListener(this);

        // The 100 passed here is the period, in milliseconds, at which the counter label is
        // refreshed during a run.
        threadExportacao = new ThreadExportacao(labelContador, 100, Conexao.getStatement());

    }

    public void addExames(ArrayList<Object[]> exames) {
        // The rows are copied into a concurrent queue because the worker thread iterates and
        // removes rows while new ones may be added.
        ConcurrentLinkedQueue<Object[]> list = new ConcurrentLinkedQueue<Object[]>();
        list.addAll(exames);
        threadExportacao.addExames(list);
    }

    public void restart() {
        // While the current thread is alive and not interrupted, the call returns immediately, so
        // repeated clicks don't start a second export.
        if (threadExportacao != null && !threadExportacao.isInterrupted() && threadExportacao.isAlive()) {
            return;
        }

        this.buttonCancelar.setEnabled(true);

        // A finished thread cannot be restarted. Its queue, which holds rows added after it ended
        // or rows it never reached, is therefore moved into a new thread. Calling cancelar on the
        // old thread also turns the session flag off and stops both export threads before the new
        // one starts.
        if (threadExportacao != null && !threadExportacao.isAlive()) {
            ConcurrentLinkedQueue<Object[]> exames = threadExportacao.exames;
            if (threadExportacao != null) {
                try {
                    threadExportacao.cancelar();
                    threadExportacao.interrupt();
                } catch (Exception e) {
                }
            }
            threadExportacao = new ThreadExportacao(labelContador, 100, Conexao.getStatement());
            threadExportacao.addExames(exames);
        }
        // Starts either the original never-started thread or the replacement just built.
        if (threadExportacao != null) {
            threadExportacao.start();
        }
    }

    /**
     * Example: with visible columns [Código, Exame] and hidden [Tubo], "Exame" gives 1 and "Tubo"
     * gives 2 + 0 = 2, while an unknown name gives -1.
     */
    public int getColIndice(String nome_coluna) {
        int c = colunasVisiveis.indexOf(nome_coluna);
        if (c >= 0) {
            return c;
        } else {
            c = colunasOcultas.indexOf(nome_coluna);
            if (c >= 0) {
                return colunasVisiveis.size() + c;
            } else {
                return -1;
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonCancelar) {
            cancelar();
        }
    }

    /**
     * Stops the worker's loop and both export threads, and ends the database session. It then
     * resets the counter and button, and reloads the ready tab's exams when that tab is the
     * default kind.
     */
    private void cancelar() {
        threadExportacao.cancelar();
        ThreadInterfaceExportacao.stopThread();
        ThreadInterfaceExportacaoWebIntegracao.stopThread();
        Conexao.setSessaoConexao(false);
        limpar();

        if (equipamento.getAbaProntos() instanceof AbaDefaultProntos) {
            ((AbaDefaultProntos) equipamento.getAbaProntos()).carregaExames();
        }

    }

    public boolean isVerificaExameExportando(String codigoReq, String codigoInt, String codigoExa, String codigoMco, String codigoRec) {
        return threadExportacao.isVerificaExameExportando(codigoReq, codigoInt, codigoExa, codigoMco, codigoRec);

    }

    protected void limpar() {
        buttonCancelar.setEnabled(false);
        labelContador.setText(" ");
    }

    public boolean isExecutando() {
        return executando;
    }

    /**
     * Worker that exports queued rows one at a time at minimum priority and reports progress
     * through the shared label.
     */
    protected class ThreadExportacao extends Thread {

        private JLabel labelContador;

        private int time;

        /**
         * Pending rows. run removes each one once it has been handed to exportaExame, so whatever
         * is left is what a restart carries over.
         */
        private ConcurrentLinkedQueue<Object[]> exames = new ConcurrentLinkedQueue<Object[]>();

        /**
         * Rows of the current batch, used only for the "is this exam being exported" lookup.
         * Arrays use identity equality, so the same array added twice is kept once. addExame does
         * not put its row here.
         */
        private Set<Object[]> examesControle = new HashSet<Object[]>();

        /**
         * Rows that ThreadInterfaceExportacao reports as not exported. They are drained in the
         * final loop of run.
         */
        private Set<Object[]> examesNaoExportados = new HashSet<Object[]>();

        /**
         * These column indexes stay 0 until run resolves them by header name.
         */
        private int col_req, col_int, col_exa, col_mco, col_rec, col_pac, col_sex, colMetodo, codigo_paciente, usr_codigo;
        private String usuario;
        private int totalExames = 0;

        /**
         * Set by cancelar. Both the export loop and the timer task check it.
         */
        private boolean cancelar = false;

        private Statement st = null;

        public ThreadExportacao(JLabel labelContador, int time, Statement st) {
            super("Thread Exportacao Interface");
            this.labelContador = labelContador;
            setPriority(Thread.MIN_PRIORITY);
            this.time = time;
            this.st = st;
        }

        /**
         * totalExames counts every queued row, so the counter's denominator grows with each batch
         * added.
         */
        public void addExames(ConcurrentLinkedQueue<Object[]> exames) {
            this.exames.addAll(exames);
            examesControle.addAll(exames);
            totalExames += exames.size();
        }

        public void addExame(Object[] exame) {
            this.exames.add(exame);
            totalExames++;
        }

        /**
         * Clearing the control set makes isVerificaExameExportando report false for every exam
         * from then on.
         */
        public void cancelar() {
            cancelar = true;
            totalExames = 0;
            examesControle.clear();

            Conexao.setSessaoConexao(false);
            ThreadInterfaceExportacao.stopThread();
            ThreadInterfaceExportacaoWebIntegracao.stopThread();
        }

        /**
         * An exam counts as being exported only when all five codes equal those of a row in the
         * control set. A null argument throws NullPointerException on equals.
         */
        public boolean isVerificaExameExportando(String codigoReq, String codigoInt, String codigoExa, String codigoMco, String codigoRec) {
            if (examesControle != null) {
                boolean isAgruparGuiasInterface = ParametrosGerais.isAgruparGuiasInterface();

                for (Object[] obj : examesControle) {
                    String reqCodigo = (String) obj[col_req];
                    String intCodigo = (String) obj[col_int];
                    String exaCodigo = (String) obj[col_exa];
                    String mcoCodigo = (String) obj[col_mco];
                    String recCodigo = (String) obj[col_rec];
                    // When guides are grouped, the requisition code is compared against the
                    // "Código Temp." column instead of "Código".
                    if (isAgruparGuiasInterface) {
                        reqCodigo = (String) obj[getColIndice("Código Temp.")];
                    }

                    if (codigoReq.equals(reqCodigo) && codigoInt.equals(intCodigo) && codigoExa.equals(exaCodigo)
                            && codigoMco.equals(mcoCodigo) && codigoRec.equals(recCodigo)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void run() {
            // The session flag goes on before any work and is turned off in the finally block.
            Conexao.setSessaoConexao(true);
            executando = true;
            String temp = "";
            try {
                // A header that is missing yields -1, and reading exame[-1] later throws, which
                // ends up in the generic exception handler.
                col_req = getColIndice("Código");
                col_int = getColIndice("Interface");
                col_exa = getColIndice("Exame");
                col_mco = getColIndice("Cód. Mat.");
                col_rec = getColIndice("Tubo");
                col_pac = getColIndice("Paciente");
                col_sex = getColIndice("S");
                colMetodo = getColIndice("Cod. Método");
                codigo_paciente = getColIndice("Cod. Paciente");
                usr_codigo = getColIndice("Usuário");

                boolean isAgruparGuiasInterface = ParametrosGerais.isAgruparGuiasInterface();

                // The number of leading characters of the requisition code that hold the branch.
                int digitosTuboFilial = ParametrosGerais.getDigitosTuboFilial();

                Object[] exame = null;

                AbaDefaultProntos abaProntos = ((AbaDefaultProntos) equipamento.getAbaProntos());

                // A daemon timer, so it cannot keep the JVM alive. It refreshes the counter every
                // time milliseconds, starting after one period.
                Timer timer = new Timer("Timer atualização exportados interface", true);
                timer.scheduleAtFixedRate(new TimerTask() {

                    public void run() {
                        if (!cancelar) {
                            labelContador.setText(String.format("Exportando %s de %s ", Integer.toString(ThreadInterfaceExportacao.getQtdeSendoExportada()), Integer.toString(totalExames)));
                        }
                    }
                }, time, time);

                // The loop ends when the queue is exhausted or cancelar is set. Rows added during
                // the loop may be picked up because the queue's iterator is weakly consistent.
                for (Iterator i = exames.iterator(); i.hasNext() && !cancelar;) {
                    exame = (Object[]) i.next();
                    String requisicao = (String) exame[col_req];
                    // The user comes from the row's "Usuário" column, falling back to the
                    // logged-in login when that column is empty.
                    if (!Funcoes.textoVazio((String) exame[usr_codigo])) {
                        usuario = (String) exame[usr_codigo];
                    } else {
                        usuario = Variaveis.login;
                    }

                    if (isAgruparGuiasInterface) {
                        requisicao = (String) exame[getColIndice("Código Temp.")];
                    }
                    // Example: with digitosTuboFilial 2, "01123456" gives filial "01" and
                    // requisicao "123456". A code shorter than the digit count throws
                    // StringIndexOutOfBoundsException.
                    String filial = requisicao.substring(0, digitosTuboFilial);
                    requisicao = requisicao.substring(digitosTuboFilial);

                    // Kept so that error messages name the row being processed when a failure
                    // happens.
                    temp = "Filial: " + filial + ", requisicao: " + requisicao + ", exame: " + exame[col_exa].toString();

                    abaProntos.exportaExame(true, requisicao, (String) exame[col_pac], (String) exame[col_sex],
                            (String) exame[col_exa], (String) exame[col_mco], (String) exame[col_rec], (String) exame[col_int],
                            true, filial, usuario, st, (String) exame[colMetodo], true, exame, (String) exame[codigo_paciente]);

                    // An interruption during this pause lands in the InterruptedException handler
                    // below.
                    sleep(100);
                    // coleta os exames n exportados
                    examesNaoExportados.addAll(ThreadInterfaceExportacao.getExamesNaoExportados());
                    // Removing the processed row leaves only unprocessed rows in the queue.
                    if (null != i) {
                        i.remove();
                    }

                    exame = null;
                }

                List<Object[]> objects = new ArrayList<Object[]>();
                // Keeps looping while ThreadInterfaceExportacao reports that it has not finished
                // exporting logs, or while failed rows remain to be drained into objects.
                while (!ThreadInterfaceExportacao.exportandoLogs() || !examesNaoExportados.isEmpty()) {

                    if (!ThreadInterfaceExportacao.exportandoLogs()
                            || !ThreadInterfaceExportacaoWebIntegracao.exportandoLogs()) {
                        labelContador.setText(String.format("Exportando %s de %s ", Integer.toString(ThreadInterfaceExportacao.getQtdeSendoExportada()), Integer.toString(totalExames)));
                    }

                    // Failed rows are moved into objects only when the ready tab is the default
                    // kind.
                    if (equipamento.getAbaProntos() instanceof AbaDefaultProntos) {
                        if (!examesNaoExportados.isEmpty()) {

                            for (Iterator<Object[]> it = examesNaoExportados.iterator(); it.hasNext();) {
                                objects.add(it.next());
                                it.remove();
                            }
                        }
                    }
                }

                // On the normal path the pending SQL is archived. The error handlers call anulaSQL
                // instead.
                Conexao.arquivaSQL();

                ((AbaDefaultProntos) equipamento.getAbaProntos()).voltaExamesNaoExportados(objects);

                if (!objects.isEmpty()) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Nem todos os resultados foram exportados.\nVerifique a aba exceções.",
                            Funcoes.MENSAGEM_AVISO);
                }

                // Empties the queue and the control set so that the next batch starts fresh and
                // lookups stop matching finished rows.
                exames = new ConcurrentLinkedQueue<Object[]>();
                examesControle.clear();

                limpar();
                timer.cancel();
            } catch (InterruptedException ex) {
                // On any failure the pending rows are dropped, anulaSQL is called and cancelar
                // stops the export threads before the error is shown.
                exames.clear();
                examesControle.clear();
                try {
                    Conexao.anulaSQL();
                    cancelar();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                ex.printStackTrace();
                ErrorLogger.mostraMensagem(null, ex.getMessage() + ((temp.trim().length() > 0) ? "\n"
                        + temp : ""), ex.getStackTrace(),
                        "StatusExportacao: 143 " + ((temp.trim().length() > 0) ? "\n" + temp : ""));
                Funcoes.showErro(null, "A exportação de exames será encerrada.");
            } catch (Exception ex) {
                exames.clear();
                examesControle.clear();
                try {
                    Conexao.anulaSQL();
                    cancelar();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                ex.printStackTrace();
                ErrorLogger.mostraMensagem(null, ex.getMessage() + ((temp.trim().length() > 0) ? "\n"
                        + temp : ""), ex.getStackTrace(),
                        "StatusExportacao: 153 " + ((temp.trim().length() > 0) ? "\n" + temp : ""));
                Funcoes.showErro(null, "A exportação de exames será encerrada.");
            } finally {
                // Always runs, so the close panel stops blocking even after an error.
                executando = false;
                Conexao.setSessaoConexao(false);
            }
        }
    }
}
