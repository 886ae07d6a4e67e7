package evtevex.laboratorio.interfaceamento.liberacaoexame.remover;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.laboratorio.interfaceamento.resultados.Exportacao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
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

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel showing export progress with a cancel button. The export itself runs on a
 * ThreadExportacao, which restart() replaces once it has finished.
 */
public class PanelExportacao
    extends JPanel implements ActionListener
{
  //Parte Status
  protected JLabel labelContador = new JLabel(" ");
  protected JButton buttonCancelar = new BotaoNavegavel("Cancelar");

  /**
   * Objeto encarregado desta subtarefa:
   */
  protected ThreadExportacao threadExportacao;

  protected AbaPronto abaPronto = null;

  public PanelExportacao(AbaPronto abaPronto)
  {
    this.abaPronto = abaPronto;
    this.setBorder(ComponenteFactory.novoTitledEtchedBorder("Exportação"));
    this.setLayout(new BorderLayout());
    this.add(labelContador, BorderLayout.WEST);

    buttonCancelar.setMargin(new Insets(2, 2, 2, 2));
    this.add(buttonCancelar, BorderLayout.EAST);
    buttonCancelar.setEnabled(false);
    buttonCancelar.addActionListener(this);

    // The thread is created here but not started; restart() starts it. The 100 is the pause in
    // milliseconds between exams.
    threadExportacao = new ThreadExportacao(labelContador, 100, Conexao.
                                            getStatement());
  }

  /**
   * Possibilita o envio de uma lista de exames que serão exportados.
   * @param exames ArrayList de ExameInterfaceado
   */
  public void addExames(ArrayList<ExameInterfaceado> exames)
  {
    threadExportacao.addExames(exames);
  }

  /**
   * Método necessário quando anteriormente aborta a exportação de exames,
   * ou quando tenta-se exportar novos exames e a subthread com a mesma tarefa
   * já foi finalizada.
   */
  public void restart()
  {
    // A Thread can be started only once, so a finished one is replaced rather than started again.
    if (threadExportacao == null ||
        threadExportacao.isInterrupted() ||
        ! threadExportacao.isAlive())
    {
      this.buttonCancelar.setEnabled(true);
      if (!threadExportacao.isAlive())
      {

        // After a cancelled run this still holds the exams not yet exported. After a complete run
        // it is empty.
        ArrayList<ExameInterfaceado> exames = threadExportacao.exames;

        threadExportacao = new ThreadExportacao(labelContador, 100,
                                                Conexao.getStatement());

        // The new thread counts only these carried-over exams, so the counter starts again from 1
        // of the remaining total.
        threadExportacao.addExames(exames);

      }

      threadExportacao.start();

    }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == buttonCancelar)
    {
      cancelar();
    }
  }

  /**
   * Responsável por finalizar a tarefa de exportação.
   */
  private void cancelar()
  {
    // Cancelling only sets a flag. The exam being exported finishes, and the loop stops before the
    // next one, leaving the rest in the list for restart().
    try
    {
      threadExportacao.cancelar();
      // run() makes the same call when it fails, while arquivaSQL is reached only by a run that
      // was not cancelled.
      Conexao.anulaSQL();

    }
    catch (SQLException ex)
    {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                                 "StatusExportacao: 88");
    }
  }

  /**
   * Método necessário pelas subCthreads para limpar este objeto.
   */
  protected void limpar()
  {
    buttonCancelar.setEnabled(false);
    labelContador.setText(" ");
  }

  /**
   * Responsável por pegar exames de uma lista e exportar todos eles.
   */
  protected class ThreadExportacao
      extends Thread
  {
    private JLabel labelContador;
    private int time;
    private ArrayList<ExameInterfaceado> exames = new
        ArrayList<ExameInterfaceado> ();
    private int col_req, col_int, col_exa, col_mco, col_rec;
    private int totalExames = 0;
    private ArrayList<ExameInterfaceado> exportados = new
        ArrayList<ExameInterfaceado> ();
    private boolean cancelar = false;
    private Statement st = null;
    private Statement st2 = null;

    /**
     *
     * @param labelContador JLabel : label do painel, que ira identificar a quantidade de exames já exportados.
     * @param time int : Quantidade de espera em cada iteração.
     * @param st Statement : É a conexão com o banco de dados.
     */
    public ThreadExportacao(JLabel labelContador, int time, Statement st)
    {
      this.labelContador = labelContador;
      // Minimum priority keeps the export from competing with the user interface.
      this.setPriority(MIN_PRIORITY);
      this.time = time;
      this.st = st;
    }

    /**
     * Adiciona um lista de exames a outra lista de exames.
     * @param exames ArrayList de ExameInterfaceado
     */
    public void addExames(ArrayList<ExameInterfaceado> exames)
    {
      // totalExames grows with every addition, so the "de N" part of the counter covers all exams
      // added to this thread.
      this.exames.addAll(exames);
      totalExames += exames.size();
    }

    /**
     * Adiciona um exame por vez.
     * @param exame ExameInterfaceado
     */
    public void addExame(ExameInterfaceado exame)
    {
      this.exames.add(exame);
      totalExames++;
    }

    /**
     * Aborta a tarefa de exportação.
     */
    public void cancelar()
    {
      // run() reads this only at the top of each iteration.
      cancelar = true;
    }

    @Override
    public void run()
    {
      String nomeSituacao;

      try
      {
        int situacao;
        // The loop always works on index 0 and removes it only after handling it, so on cancel or
        // failure the pending exams stay in the list in order.
        while (exames.size () > 0 && ! cancelar)
        {
          // The position is derived from what is left: with 5 added and 2 still in the list, this
          // shows "Exportando 4 de 5".
          labelContador.setText("Exportando " +
                  Integer.toString(totalExames - exames.size() + 1) +
                  " de " +
                  Integer.toString(totalExames));

          ExameInterfaceado exame = exames.get(0);

          String req_codigo = exame.getReq_codigo();
          exame.getPac_nome();
          String exa_codigo = exame.getExa_codigo();
          String mco_codigo = exame.getMco_codigo();
          String rec_codigo = exame.getRec_codigo();
          String int_codigo = exame.getInt_codigo();
          String fil_codigo = exame.getFil_codigo();

          situacao = BDUtil.getExmSituacao(fil_codigo, int_codigo, req_codigo,
                                           exa_codigo, mco_codigo, rec_codigo);

           // Exams with situation code 8 are reported to the tab and dropped without being
           // exported.
           if( situacao == 8 )
           {
             // parseInt throws on a non-numeric mco_codigo, and the generic catch below then ends
             // the whole export.
             nomeSituacao = BDUtil.getReqSituacao(fil_codigo, req_codigo, exa_codigo, Integer.parseInt(mco_codigo));
             String sit = Tipos.tipoSituacaoExame(nomeSituacao);
             abaPronto.novaMensagem("Requisição: " + req_codigo + ", Exame: " + exa_codigo + " - Não pode ser exportado por encontrar-se como \"" + sit + "\"");
             //Exame não exportável sai da lista para não ser processado de novo.
             this.exames.remove(0);
             // This skips the sleep, so rejected exams add no delay.
             continue;
           }
           else
           {
             Exportacao.exportarExame(null, st, st2,
                                      exame.getFil_codigo(),
                                      exame.getReq_codigo(),
                                      exame.getInt_codigo(),
                                      exame.getExa_codigo(),
                                      exame.getMco_codigo(),
                                      exame.getRec_codigo(),
                                      null, null);
              //Retirar da lista de pedidos:
             this.exames.remove(0);
             exportados.add(exame);
           }
          //Esperar "time".
          sleep(time);
        }

        // On cancel the work is rolled back and the exams of this run are kept for restart(). Only
        // a complete run archives and empties the list.
        if (!cancelar) //Condições ideais
        {
          Conexao.arquivaSQL();
          exames = new ArrayList<ExameInterfaceado>();
        }
        else
        {
          Conexao.anulaSQL();
          exames.addAll(0, exportados);
          exportados.clear();
        }

        // Reached after a complete or cancelled run, but not after an exception.
        PanelExportacao.this.limpar();

        abaPronto.reloadExames();
      }
      catch (InterruptedException ex)
      {
        try
        {
          Conexao.anulaSQL();
        }
        catch (SQLException e)
        {
          e.printStackTrace();
        }
        ex.printStackTrace();
        // An exception leaves the failing exam at index 0, so a later restart() tries it first.
        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                                   "StatusExportacao: 143");
        Funcoes.showErro(null, "A exportação de exames será encerrada.");
      }
      catch (Exception ex)
      {
        try
        {
          Conexao.anulaSQL();
        }
        catch (SQLException e)
        {
          e.printStackTrace();
        }
        ex.printStackTrace();
        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                "StatusExportacao: 153");

        Funcoes.showErro(null, "A exportação de exames será encerrada.");
      }
    }
  }
}
