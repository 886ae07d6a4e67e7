/*
 * Modal dialog that swaps the active collector: the user types a collector code into a masked
 * field, and OK looks up an active user with that code. The caller shows the dialog, which blocks
 * because it is modal, then reads isOK and getLogin. Cancel sets ok to false and hides the dialog.
 * OK hides it only when a user was found; otherwise the dialog stays open with the field selected
 * for another try.
 */
package evtevex.laboratorio.recepcao.coletar;

import evtevex.comum.Conexao;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TPasswordField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class AlterarColetor extends JDialog implements ActionListener {
  private final JPanel panelBotoes = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
  private final JPanel panelCentro = new JPanel(new GridBagLayout());
  private final JLabel labelCodigo  = new JLabel("Código coletor:");
  private final TPasswordField txtCodigo = new TPasswordField(10) ;
  /**
   * Both buttons pass this dialog as their listener, so actionPerformed tells them apart by event
   * source.
   */
  private final JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this , null, null, true  );
  private final JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this , null, null, true  );
  private boolean ok = false;
  /**
   * Holds the usr_codigo of the last successful lookup; it stays empty until OK finds a match.
   */
  private String login = "";

  public AlterarColetor(Frame owner) {
    super(owner,"Alterar coletor");
    try {
      jbInit();
    }
    catch(Exception ex) {
           ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1570)");
    }
  }

 
  private void jbInit() throws Exception {
    this.setLayout(new BorderLayout());
    this.add(panelBotoes, BorderLayout.SOUTH);
    this.add(panelCentro, BorderLayout.CENTER);
    
     // The dialog is fixed at 200 by 112 pixels, room for one label, one field and the button row.
     this.setSize( new Dimension(200,112) );
    this.setLocationRelativeTo(getParent());
    this.setModal(true);
    // The window's close button does nothing, so the dialog can only be left through Cancel or a
    // successful OK.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    panelBotoes.add(buttonOK);
    panelBotoes.add(buttonCancelar);
    panelCentro.setBorder(ScreenUtil.criarBordaVazia());
    Funcoes.montaEnter(panelBotoes);
    Funcoes.montaEnter(panelCentro);
    GridBagConstraints con = new GridBagConstraints();
    con.gridx = 0;
    con.gridy = 0;
    con.fill = GridBagConstraints.HORIZONTAL ;
    con.anchor  = GridBagConstraints.WEST ;
    panelCentro.add(labelCodigo, con);
    con.gridy  ++;
    con.weightx = 1;
    txtCodigo.setMinimumSize(new Dimension(10,20));
    txtCodigo.setPreferredSize(new Dimension(10,20));    
    panelCentro.add(txtCodigo, con);

    // Focus goes to the code field every time the dialog is shown, not only the first time.
    this.addComponentListener(new ComponentAdapter(){
      public void componentShown(ComponentEvent e) {
        txtCodigo.grabFocus();
      }
    });

  }

  /**
   * With false, Cancel is hidden, and because the close button is ignored, only a valid code can
   * dismiss the dialog.
   */
  public void setOcultarBotaoCancelar(boolean b) {
    buttonCancelar.setVisible(b);
  }

  /**
   * Reação aos botoes
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
      if(e.getSource()==buttonCancelar){
          ok = false;
          setVisible(false);
      }
      else if(e.getSource()==buttonOK){
          // The password field returns a char array, so it is turned into a String before the
          // blank check and before binding it as the query parameter.
          if(!Funcoes.textoVazio(String.valueOf(txtCodigo.getPassword()) ) ) {
              Statement st = Conexao.getStatement();
              // Users marked inactive are left out; a null usr_inativo counts as active.
              String sql = "select usr_codigo from usuario where usr_codcoletor = ? and (usr_inativo = false or usr_inativo is null) ";
              try{
                PreparedStatement ps = st.getConnection().prepareStatement(sql);
                try {
                  ps.setString(1, String.valueOf(txtCodigo.getPassword()));
                  ResultSet rs = ps.executeQuery();
                  // The assignment stores whether any row matched; if several users share the
                  // code, only the first row's usr_codigo is kept.
                  if(ok = rs.next())
                      login = rs.getString("usr_codigo");
                  else{
                      Funcoes.mensagem(this, "O código informado não foi localizado", JOptionPane.INFORMATION_MESSAGE);
                      txtCodigo.selectAll();
                      ScreenUtil.requisitarFoco(txtCodigo);
                  }
                }
                finally {
                  // The prepared statement is closed even when the query throws, and the shared
                  // statement is released afterwards.
                  ps.close();
                }
              }
              catch (Exception ex) {
                      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1631)");
              }
              Conexao.fecharStatement(st);
          }
          else{
              Funcoes.mensagem(this, "O código não foi informado", JOptionPane.INFORMATION_MESSAGE);
              txtCodigo.selectAll();
              ScreenUtil.requisitarFoco(txtCodigo);
          }
             
          // A failed lookup leaves the dialog open so the user can correct the code.
          if(ok)
            setVisible(false);
      }
  }

  public boolean isOK() {
    return ok;
  }

  public String getLogin() {
    return login;
  }


}
