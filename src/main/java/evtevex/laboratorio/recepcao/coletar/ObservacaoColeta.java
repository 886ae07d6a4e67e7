/*
 * Modal dialog for viewing and editing the free-text observation of one requisition at a branch.
 * The caller sets the branch and requisition with setRequisicao, loads the current text with
 * setObs, shows the dialog, then checks isOK and getObs. Save writes the text to
 * requisicao.req_obs and then hides the dialog, whether the write succeeded or failed.
 */
package evtevex.laboratorio.recepcao.coletar;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ObservacaoColeta extends JDialog {
  private final JTextArea txtObs = new JTextArea(new TTextAreaDocument(500) );
  private final JScrollPane scroll = new JScrollPane(txtObs);
  private final  JPanel panelBotoes = new JPanel(new FlowLayout( FlowLayout.RIGHT) );
  private final JButton buttonSalvar = new JButton("Salvar"),
      buttonFechar = new JButton("Fechar");
  /**
   * The branch and requisition code are inserted as raw text into the UPDATE, so setRequisicao
   * must supply both before Save is pressed.
   */
  private String requisicao = "";
  /**
   * Becomes true only after a successful save; closing with Fechar leaves it unchanged.
   */
  private boolean isOK = false;
  private String codigoFilial;

  public ObservacaoColeta(Frame owner, String filial) {
    super(owner);
    this.setSize(new Dimension(400, 250));
    this.setModal(true);
    this.setLocationRelativeTo(getParent());
    codigoFilial = filial;
    this.setLayout(new BorderLayout());
    this.add(scroll, BorderLayout.CENTER);
    this.add(panelBotoes, BorderLayout.SOUTH);
    panelBotoes.add(buttonSalvar);
    panelBotoes.add(buttonFechar);
    buttonSalvar.setMnemonic('S');
    buttonFechar.setMnemonic('F');
    txtObs.setWrapStyleWord(true);
    txtObs.setLineWrap(true);
    buttonFechar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });
    buttonSalvar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          Statement st = Conexao.getStatement();
          StringBuffer buf = new StringBuffer();
          buf.append("update requisicao ");
          // The observation is escaped with StringUtil.textoDB before being placed inside quotes
          // in the SQL string.
          buf.append("set req_obs = '");
          buf.append(StringUtil.textoDB(txtObs.getText()));
          buf.append("' where fil_codigo = ");
          buf.append(codigoFilial);
          buf.append(" and req_codigo = ");
          buf.append(requisicao);
          // The update runs through Conexao for this branch and is confirmed by arquivaSQL; on
          // SQLException, anulaSQL undoes it and any error from that undo is ignored.
          Conexao.execute(codigoFilial, st, buf.toString());
          Conexao.arquivaSQL();
          isOK = true;
        }
        catch (SQLException ex) {
          try {
            Conexao.anulaSQL();
          }
          catch (SQLException ex2) {}
          ErrorLogger.mostraMensagem(ObservacaoColeta.this, ex.getMessage(),
              ex.getStackTrace(), "ObservacaoColeta: 1930");
        }
        // The dialog closes after both success and failure, so the caller must check isOK to know
        // whether the text was stored.
        setVisible(false);
      }
    });
    // Save is shown only when the current user passes the Acesso check for this permission code;
    // otherwise the dialog is read-only in practice.
    buttonSalvar.setVisible(Acesso.getAcesso(Long.parseLong("0200600108")));
  }

  /**
   * Overrides the branch given to the constructor, so one dialog can be reused for requisitions at
   * different branches.
   */
  public void setRequisicao(String filial, String requisicao) {
    this.requisicao = requisicao;
    codigoFilial = filial;
    this.setTitle("Observação");
  }

  public void setObs(String obs) {
    txtObs.setText(obs);
  }

  public boolean isOK() {
    return isOK;
  }

  public String getObs() {
    return txtObs.getText();
  }

}
