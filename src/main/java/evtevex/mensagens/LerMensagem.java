/*
 * Modal dialog that shows one stored user message (sender, subject and body) and offers reply,
 * forward and close. setCodigoMensagem loads the row by its code and sets the state the read mark
 * depends on. Each time the dialog is shown, a one-shot 2-second timer marks the message as read,
 * queues that update for integration branches, may send a read receipt to the sender, and commits;
 * any failure rolls everything back. Reply and forward open NovaMensagem with the original text
 * quoted.
 */
package evtevex.mensagens;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.service.cadastro.SetorNaoConformidadeUsuarioService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

public class LerMensagem extends JDialog implements ActionListener {

  private JLabel labelDe = ComponenteFactory.novoJLabel("De:", null);

  private JLabel txtDe = ComponenteFactory.novoJLabel("", null);

  private JLabel txtAssunto = ComponenteFactory.novoJLabel("", null);

  private JLabel labelAssunto = ComponenteFactory.novoJLabel("Assunto:", 'A', null, null);

  private JButton buttonResponder = ComponenteFactory.novoJButton("Responder", 'R', this);

  private JButton buttonEncaminhar = ComponenteFactory.novoJButton("Encaminhar", 'E', this);

  private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);

  private JTextArea txtMensagem = new JTextArea();

  private JScrollPane scrollMensagem = new JScrollPane(txtMensagem);

  private JLabel labelMensagem = ComponenteFactory.novoJLabel("Mensagem:", 'M', null, scrollMensagem);

  /**
   * -1 means no message is loaded, and the read-mark timer then does nothing.
   */
  private int codigoMensagem = -1;

  /**
   * -1 means the row had no hash; the update queued for other branches then matches on the message
   * code.
   */
  private int hashMensagem = -1;

  /**
   * Comes from ume_confirmarleitura; when true, a receipt goes back to the sender once the message
   * is marked read.
   */
  private boolean confirmarLeitura = false;
  
  private SetorNaoConformidadeUsuarioService setorNaoConformidadeUsuarioService =  new SetorNaoConformidadeUsuarioService();

  public LerMensagem(JFrame owner) {
    super(owner, "Lendo mensagem");
    setSize(new Dimension(520, 480));
    setModal(true);
    setLocationRelativeTo(owner);
    montaTela();
  }

  private void montaTela() {
    // Column 0 holds the labels and column 1 the values; the message row takes all extra height,
    // and the buttons sit below it.
    ScreenUtil.setBorda(new Component[] {txtDe, txtAssunto}, BorderFactory.createTitledBorder(""));
    txtMensagem.setWrapStyleWord(true);
    txtMensagem.setLineWrap(true);
    setLayout(new BorderLayout());
    JPanel panelCentro = new JPanel(new GridBagLayout());
    getContentPane().add(panelCentro, BorderLayout.CENTER);
    panelCentro.setBorder(ScreenUtil.criarBordaVazia());
    txtMensagem.setEditable(false);
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelCentro.add(labelDe, c);
    c.gridy = 1;
    panelCentro.add(labelAssunto, c);
    c.gridy = 2;
    panelCentro.add(labelMensagem, c);
    c.gridx = 1;
    c.gridy = 0;
    c.weightx = 1.0;
    txtDe.setPreferredSize(new Dimension(100, 20));
    txtDe.setMinimumSize(new Dimension(100, 20));
    panelCentro.add(txtDe, c);
    c.gridy = 1;
    txtAssunto.setPreferredSize(new Dimension(100, 20));
    txtAssunto.setMinimumSize(new Dimension(100, 20));
    panelCentro.add(txtAssunto, c);
    // Only the message row gets vertical weight; it is reset afterwards so the button row keeps
    // its preferred height.
    c.weighty = 1.0;
    c.gridy = 2;
    c.fill = GridBagConstraints.BOTH;
    panelCentro.add(scrollMensagem, c);
    JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    c.weighty = 0.0;
    c.gridy = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelCentro.add(panelBotoes, c);
    panelBotoes.add(buttonResponder);
    panelBotoes.add(buttonEncaminhar);
    panelBotoes.add(buttonFechar);
    Funcoes.montaEnter(panelCentro, panelBotoes);

    // marca a mensagem como lida 2 segundos depois que a tela aparece
    addComponentListener(new ComponentListener() {

      public void componentHidden(ComponentEvent e) {
      }
      public void componentMoved(ComponentEvent e) {
      }
      public void componentResized(ComponentEvent e) {
      }

      // This runs on every show, so each show starts a fresh timer.
      public void componentShown(ComponentEvent e) {
        txtMensagem.grabFocus();
        // A Swing Timer fires on the event thread, so reading the subject and sender labels here
        // happens on that thread.
        Timer marcarLida = new Timer(2000, new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if (codigoMensagem < 0)
              return;
            Statement st = Conexao.getStatement();
            try {
              StringBuilder buf = new StringBuilder();
              buf.append("update usuariomensagem set ume_situacao = 'R', ume_avisada = true where ume_codigo = ");
              buf.append(codigoMensagem);
              Conexao.execute(Variaveis.filialPadrao, st, buf);
              
              // This call sits inside the same try, so an exception from it also rolls back the
              // status update.
              setorNaoConformidadeUsuarioService.confirmaLeituraMsgNcf(codigoMensagem);

              String[] filiaisIntegracao = IntegracaoUtil.filiaisParaIntegrar(st);
              if (filiaisIntegracao != null) {
                if ( (filiaisIntegracao != null) && (filiaisIntegracao.length > 0)) {
                  // With a hash, the statement queued for other branches matches on ume_hash
                  // instead of ume_codigo; otherwise the code-based update is queued as is.
                  if (hashMensagem > -1) {
                    buf.setLength(0);
                    buf.append("update usuariomensagem set ume_situacao = 'R', ume_avisada = true where ume_hash = ");
                    buf.append(hashMensagem);
                  }
                  for (String filial: filiaisIntegracao) {
                    // Every other branch gets the command; the default branch gets it too only
                    // when the integration type is "F" or "W".
                    if ( (filial.equals(Variaveis.filialPadrao) == false) || ( (filial.equals(Variaveis.filialPadrao) == true) && (ParametrosGerais.getTipoIntegracao().equals("F") || ParametrosGerais.getTipoIntegracao().equals("W")))) {
                      IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, filial, buf.toString());
                    }
                  }
                }
              }
              // The buffer is cleared and reused for the receipt text, which goes from the current
              // login to the sender shown in the dialog.
              if (confirmarLeitura) {
                buf.delete(0, buf.length());
                buf.append("A mensagem com o título:\n").append(txtAssunto.getText());
                buf.append("\nacaba de ser lida pelo destinatário.\n");
                buf.append("Data da leitura: ");
                buf.append(Funcoes.formataData("dd/MM/yyyy HH:mm", new Date()));
                NovaMensagem.enviarMensagem(st, Variaveis.login, txtDe.getText(), "Confirmação de leitura", buf.toString(), false);
              }
              // The commit comes only after every step has succeeded, so a failure in any step
              // leaves the message unread.
              Conexao.arquivaSQL();
            }
            catch (Exception excecao) {
              try {
                // A failed rollback is ignored so that the original error is still shown.
                Conexao.anulaSQL();
              }
              catch (Exception ex) {
              }
              ErrorLogger.mostraMensagem(LerMensagem.this, excecao.getMessage(), excecao.getStackTrace(), "LerMensagem (120)");
            }
            finally {
              Conexao.fecharStatement(st);
            }
          }
        });
        // The timer fires once per show.
        marcarLida.setRepeats(false);
        marcarLida.start();
      }
    });


  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == buttonFechar) {
      // The dialog is hidden rather than disposed, so the instance can be reused with another
      // setCodigoMensagem call.
      setVisible(false);
    }
    else if (e.getSource() == buttonResponder) {
      responderMensagem();
    }
    else if (e.getSource() == buttonEncaminhar) {
      encaminharMensagem();
    }
  }

  private void responderMensagem() {
    NovaMensagem nova = new NovaMensagem((JFrame)getParent());
    nova.setUsuarioDestino(txtDe.getText());
    nova.setAssunto("Re: " + txtAssunto.getText());
    // The reply body starts with two blank lines and a separator built from "=" by
    // Funcoes.preencheVazio, followed by the original text.
    nova.setMensagem("\n\n" + Funcoes.preencheVazio("", "=", 40, Funcoes.DIREITA) + "\n" + txtMensagem.getText());
    nova.setVisible(true);
  }

  private void encaminharMensagem() {
    NovaMensagem nova = new NovaMensagem((JFrame)getParent());
    // Unlike a reply, a forward leaves the recipient empty for the user to fill in.
    nova.setAssunto("Enc: " + txtAssunto.getText());
    nova.setMensagem("\n\n" + Funcoes.preencheVazio("", "=", 40, Funcoes.DIREITA) + "\n" + txtMensagem.getText());
    nova.setVisible(true);
  }

  public void setCodigoMensagem(int codigo) {
    codigoMensagem = codigo;
    // The hash is reset before loading so that a previous message's hash never carries over; if no
    // row is found, the dialog keeps the previous text.
    hashMensagem = -1;
    Statement st = Conexao.getStatement();
    StringBuilder buf = new StringBuilder(
    "select ume_datahora, ume_mensagem, ume_assunto, usr_codorigem, ume_confirmarleitura, ume_hash ");
    buf.append("from usuariomensagem ");
    buf.append("where ume_codigo = ").append(codigo);
    try {
      ResultSet rs = Conexao.executeQuery(st, buf);
      if (rs.next()) {
        txtDe.setText(rs.getString("usr_codorigem"));
        txtAssunto.setText(rs.getString("ume_assunto"));
        txtMensagem.setText(rs.getString("ume_mensagem"));
        confirmarLeitura = rs.getBoolean("ume_confirmarleitura");
        // getInt would return 0 for a SQL NULL, so the null check keeps the -1 meaning no hash.
        if (DBUtil.campoNull(rs.getString("ume_hash")) == false) {
          hashMensagem = rs.getInt("ume_hash");
        }
        ScreenUtil.posicionaTextoTopo(txtMensagem);
      }
    }
    catch (Exception e) {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
    }
    finally {
      Conexao.fecharStatement(st);
    }
  }
}
