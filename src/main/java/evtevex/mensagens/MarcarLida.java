/*
 * One-shot Swing timer that marks a message from a message table as read after a delay.
 * setCodigoMensagem stops any pending run, stores the new message and restarts the timer. When it
 * fires, it updates ume_situacao, queues the update for integration branches, may send a read
 * receipt, commits, and then sets the table cell to "R". Errors roll back and are reported.
 */
package evtevex.mensagens;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Statement;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.Timer;

class MarcarLida extends Timer implements ActionListener {

  int codigoMensagem = -1;
  /**
   * Row and column of the status cell in the table model; -1 in either leaves the table unchanged.
   */
  int linhaMensagem = -1;
  int colunaMensagem = -1;
  boolean confirmarLeitura = false;
  String usuarioOrigem;
  String assuntoMensagem;
  ModeloGridTable modelo = null;
  JTable tabela = null;
  /**
   * Passed as the last argument to NovaMensagem.enviarMensagem for the receipt.
   */
  public static final String DEFAULT = "C";

  public MarcarLida(int delay, JTable tabela, ModeloGridTable modelo, int colunaAlterar) {
    // The delay argument is not used; the timer always waits 2000 ms.
    super(2000, null);
    setRepeats(false);
    addActionListener(this);
    this.modelo = modelo;
    this.colunaMensagem = colunaAlterar;
    this.tabela = tabela;
  }

  public void actionPerformed(ActionEvent e) {
    if (codigoMensagem < 0)
      return;
    Statement st = Conexao.getStatement();
    try {
      StringBuilder buf = new StringBuilder("update usuariomensagem set ume_situacao = 'R' where ume_codigo = ");
      buf.append(codigoMensagem);
      Conexao.execute(Variaveis.filialPadrao, st, buf);

      String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(st);
      for (String filial: filiaisIntegracao) {
        // Same rule as the dialog: other branches always get the command, and the default branch
        // gets it only for integration type "F" or "W"; only the code-based update is queued.
        if ( (filial.equals(Variaveis.filialPadrao) == false) || ( (filial.equals(Variaveis.filialPadrao) == true) && (ParametrosGerais.getTipoIntegracao().equals("F") || ParametrosGerais.getTipoIntegracao().equals("W")))) {
          IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, buf.toString());
        }
      }
      
      if (confirmarLeitura) {
        buf.delete(0, buf.length());
        buf.append("A mensagem com o título:\n").append(StringUtil.textoDB(assuntoMensagem));
        buf.append(" acaba de ser lida pelo destinatário.\n");
        buf.append("Data da leitura: ");
        buf.append(Funcoes.formataData("dd/MM/yyyy HH:mm", new Date()));
        NovaMensagem.enviarMensagem(st, Variaveis.login, usuarioOrigem, "Confirmação de leitura", buf.toString(), false, DEFAULT);
      }

      Conexao.arquivaSQL();
      // The cell changes only after the commit succeeds, so the table does not show "R" for a
      // rolled-back update.
      if (modelo != null) {
        if ( (linhaMensagem > -1) && (colunaMensagem > -1)){
          modelo.setValueAt("R", linhaMensagem, colunaMensagem);
          tabela.repaint();
        }
      }
    }
    catch (Exception ex) {
      try {
        Conexao.anulaSQL();
      }
      catch (Exception ex1) {
      }
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "TelaMensagens (494)");
    }
    finally {
      Conexao.fecharStatement(st);
    }
  }

  public void setCodigoMensagem(int codigo, int linha, boolean confirmarLeitura, String usuarioOrigem, String assunto) {
    // Stopping first means that selecting message A and then B within 2 s marks only B, and each
    // call restarts the full delay.
    if (isRunning())
      stop();
    codigoMensagem = codigo;
    linhaMensagem = linha;
    this.confirmarLeitura = confirmarLeitura;
    this.usuarioOrigem = usuarioOrigem;
    assuntoMensagem = assunto;
    start();
  }
}
