/*
 * Swing panel that shows the progress of a background export of exams that are ready. Each table
 * row is an Object[] indexed first by the visible columns and then by the hidden ones. Rows are
 * queued in a ThreadExportacao, which exports them one at a time through AbaPronto.exportaExame.
 * While it works, a Timer refreshes the counter label, and at the end the thread reloads the tab.
 * restart starts the worker, replacing a finished or never-started thread with a new one that
 * inherits the pending exams. The Cancel button sets a flag that the loop checks between exams.
 * The executando flag is shared with the worker.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.resultados.EditarResultado;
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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusExportacao extends JPanel implements ActionListener
{
    
    protected JLabel labelContador = new JLabel(" ");
    protected JButton buttonCancelar = new BotaoNavegavel("Cancelar");
    protected ArrayList<String> colunasVisiveis;
    protected ArrayList<String> colunasOcultas;

    protected ThreadExportacao threadExportacao;
    protected AbaPronto aba;
    
    protected boolean executando = false;
    
	
    public StatusExportacao(ArrayList<String> colunasVisiveis, ArrayList<String> colunasOcultas, AbaPronto aba)
    {
        this.colunasVisiveis = colunasVisiveis;
        this.colunasOcultas = colunasOcultas;
        this.aba = aba;
        setBorder(ComponenteFactory.novoTitledEtchedBorder("Exportação"));
        setLayout(new BorderLayout());
        add(labelContador, BorderLayout.WEST);
        buttonCancelar.setMargin(new Insets(2, 2, 2, 2));
        add(buttonCancelar, BorderLayout.EAST);
        buttonCancelar.setEnabled(false);
        buttonCancelar.addActionListener(this);
        
        // This thread is only a holding queue; the first call to restart finds it not alive,
        // replaces it and moves its exams to the new thread.
        threadExportacao = new ThreadExportacao(labelContador, 100, Conexao.getStatement(), aba);
    }
    
    
    public void addExames(ArrayList<Object[]> exames)
    {
        threadExportacao.addExames(exames);
    }
    
    
    /**
     * Returns early while a non-interrupted worker is running. Otherwise the queue is copied into
     * a fresh thread when the old one is not alive, because a Thread object can only be started
     * once.
     */
    public void restart()
    {
        if (threadExportacao != null && !threadExportacao.isInterrupted() && threadExportacao.isAlive()) {
            return;
        }
        buttonCancelar.setEnabled(true);
        if (threadExportacao != null && !threadExportacao.isAlive())
        {
            // The inner class's private exames map is reachable here, so pending rows carry over
            // to the new thread.
            Map<String, Object[]> exames = threadExportacao.exames;
            
            if (threadExportacao != null) {
				try {
					threadExportacao.cancelar();
					threadExportacao.interrupt();
				} catch (Exception e) {
				}
            }
            threadExportacao = new ThreadExportacao(labelContador, 100, Conexao.getStatement(), aba);
            threadExportacao.addExames(exames);
        }
        if (threadExportacao != null) {
            threadExportacao.start();
        }
    }
    
    
    /**
     * Maps a column name to its position in a row array: visible columns first, then hidden ones
     * shifted by the visible count. For example, with 5 visible columns and "Tubo" hidden at index
     * 2, the result is 7. Returns -1 when the name is in neither list.
     */
    public int getColIndice(String nome_coluna)
    {
        int c = colunasVisiveis.indexOf(nome_coluna);
        if (c >= 0) {
            return c;
        }
        c = colunasOcultas.indexOf(nome_coluna);
        if (c >= 0) {
            return colunasVisiveis.size() + c;
        }
        return -1;
    }


	public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == buttonCancelar)
        {
            cancelar();
        }
    }
    
    
    /**
     * Only raises the worker's flag, so the exam already being exported runs to completion before
     * the loop stops. Conexao.anulaSQL is then called.
     */
    private void cancelar()
    {
    	try {
			threadExportacao.cancelar();
			Conexao.anulaSQL();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

    
    protected void limpar()
    {
        buttonCancelar.setEnabled(false);
        labelContador.setText(" ");
    }
    
    
    public boolean isExecutando()
    {
        return this.executando;
    }
    
    
    
    /**
     * Runs at minimum priority and walks its exames map until the map is empty or the work is
     * cancelled. time is both the label refresh period and the pause between exams, in
     * milliseconds.
     */
    protected class ThreadExportacao extends Thread
    {
        
        private JLabel labelContador;
        private int time;
        /**
         * A concurrent map, because addExames can add rows from the panel while run is removing
         * them.
         */
        private Map<String, Object[]> exames = new ConcurrentHashMap<String, Object[]>();

        /**
         * These indices are filled in once at the start of run.
         */
        private int col_req, col_int, col_exa, col_mco, col_rec, col_pac, col_sex, colMetodo;
        
        private boolean cancelar = false;

        private Statement st = null;
                
        private AbaPronto aba; 

        /**
         * usr_codigo holds the column index of "Usuario", not a user code.
         */
        private int total = 0, contador = 0, usr_codigo;
        private String usuario;
        
        
        public ThreadExportacao(JLabel labelContador, int time, Statement st, AbaPronto aba)
        {
            super("Thread Exportacao Liberação");
            this.labelContador = labelContador;
            this.setPriority(Thread.MIN_PRIORITY);
            this.time = time;
            this.st = st;
            this.aba = aba;
        }
        
        public void addExames(Map<String, Object[]> exames)
        {
            this.exames.putAll(exames);
        }
        
        public void addExames(ArrayList<Object[]> exames)
        {
            for (Object[] ex : exames) {
                ThreadExportacao.this.addExame(ex);
            }
        }
        
        
        /**
         * Keys each row by requisition, interface, exam, material and tube joined with
         * underscores. If the row is already queued, the first copy is kept and the new one is
         * ignored. When the "Código" cell is empty, the "Multiguia" value takes its place; for
         * example, "" and "M1" give a key starting "M1_".
         */
        private void addExame(Object[] ex)
        {
            int col_req = getColIndice("Código");
            int col_mul = getColIndice("Multiguia");
            int col_int = getColIndice("Interface");
            int col_exa = getColIndice("Exame");
            int col_mco = getColIndice("Cód. Mat.");
            int col_rec = getColIndice("Tubo");
            
            String req1 = (String)ex[col_req];
            
            if (Funcoes.textoVazio(req1)) {
            	req1 = (String)ex[col_mul];
            }
            
            String
                int1 = (String)ex[col_int],
                exa1 = (String)ex[col_exa],
                mco1 = (String)ex[col_mco],
                rec1 = (String)ex[col_rec];
            
            String chave = String.format("%s_%s_%s_%s_%s", 
                                            req1, int1, exa1, mco1, rec1);
            
            if (!exames.containsKey(chave)) {
            	exames.put(chave, ex);
            }
        }
        
        
        public void cancelar()
        {
            this.cancelar = true;
        }
        
        
        public void run()
        {
            executando = true;
            try
            {
                col_req = getColIndice("Código");
                col_int = getColIndice("Interface");
                col_exa = getColIndice("Exame");
                col_mco = getColIndice("Cód. Mat.");
                col_rec = getColIndice("Tubo");
                col_pac = getColIndice("Paciente");
                colMetodo = getColIndice("Cod. Método");
                usr_codigo = getColIndice("Usuario");
                
                contador = 1;
                total = exames.size();
                // A daemon timer, so it cannot keep the program running.
                Timer timer = new Timer("Timer atualização exportados liberação", true);
                timer.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						if (!cancelar) {
							labelContador.setText("Exportando " + Integer.toString(contador)
									+ " de " + Integer.toString(total));
						}
					}
				}, time, time);
                
                boolean isAgruparInterface = ParametrosGerais.isAgruparGuiasInterface();
                int digitosTuboFilial = ParametrosGerais.getDigitosTuboFilial();
                
                String
                	requisicao,
                	filial;
                Object[] exame;
                EditarResultado dlg = null;
                // Takes whatever key the map yields first, so the export order is not the table
                // order.
                while (exames.keySet().iterator().hasNext() && !cancelar)
                {
                    // Grows total when new rows arrive mid-run. For example, with total 10 and
                    // contador 4 (3 done), adding 5 rows makes the size 12, so total becomes
                    // 12+4-1=15.
                    if (exames.size() > total || contador > total) {
                        total = exames.size() + contador - 1;
                    }
                    String key = exames.keySet().iterator().next();
                    exame = exames.get(key);
                    requisicao = (String)exame[col_req];
                    // Uses the row's user when present, otherwise the logged-in login.
                    if (!Funcoes.textoVazio((String)exame[usr_codigo])) 
                    	usuario = (String)exame[usr_codigo];
                    else 
                    	usuario = Variaveis.login;
                    
                    // When interface guides are grouped, the temporary code column replaces the
                    // requisition code.
                    if (isAgruparInterface) {
                    	requisicao = (String)exame[getColIndice("Código Temp.")];
                    }
                    // The first digitosTuboFilial characters give the branch and the rest give the
                    // requisition. For example, with 2 digits, "01123" becomes branch "01" and
                    // requisition "123".
                    filial = requisicao.substring(0, digitosTuboFilial);
                    requisicao = requisicao.substring(digitosTuboFilial);
                    dlg = aba.exportaExame(true, 
                                       requisicao,
                                       (String)exame[col_pac], 
                                       null,
                                       (String)exame[col_exa],
                                       (String)exame[col_mco],
                                       (String)exame[col_rec],
                                       (String)exame[col_int],
                                       true, filial, usuario, st, (String)exame[colMetodo]);

                    // The dialog is disposed and unregistered from Laboratorio's dispose listeners
                    // so it does not linger.
                    dlg.dispose();
                    Laboratorio.getInstancia().removeDisposeListener(dlg);
                    dlg = null;
                    exame = null;
                    // The key is removed only after a successful export, so an exception leaves
                    // the row queued, and a later restart picks it up again.
                    exames.remove(key);
                    sleep(time);
                    contador++;
                }
                Conexao.arquivaSQL();
                if (cancelar) {
                    // Replaces the map after a cancel, so restart does not resume the exams that
                    // were dropped.
                    exames = new ConcurrentHashMap<String, Object[]>();
                }
                limpar();
                timer.cancel();
                aba.reloadExames();
            } catch (InterruptedException ex) {
            	try {
    				Conexao.anulaSQL();
    			} catch (SQLException e) {
    				e.printStackTrace();
    			}
				ex.printStackTrace();
			    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "StatusExportacao: 143");
                Funcoes.showErro(null, "A exportação de exames será encerrada.");
            } catch (Exception ex) {
            	try {
    				Conexao.anulaSQL();
    			} catch (SQLException e) {
    				e.printStackTrace();
    			}
            	ex.printStackTrace();
			    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "StatusExportacao: 153");
                Funcoes.showErro(null, "A exportação de exames será encerrada.");
			}
            executando = false;
        }
    }
    
    
}
