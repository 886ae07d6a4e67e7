/*
 * Modal dialog that asks for a token, which can be required and can be shaped by a MaskFormatter
 * mask. Both constructors call montaTela, which stores the mask and flag, builds the layout, wires
 * the buttons and applies the mask last through validaMascara. OK runs getBtnOk, which sets ok and
 * hides the dialog only when the text passes its checks. Cancelar and the window close button
 * clear ok and hide it, so once the modal dialog is hidden, getOK and getToken hold the outcome.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

public class PedirToken extends JDialog implements DisposeListener {

  private JLabel lblToken = new JLabel("Token:");
  private TTextField txtToken = new TTextField(10);
  private JButton btnOK = new JButton("OK");
  private JButton btnCancelar = new JButton("Cancelar");
  private JPanel panelBotao = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private JPanel panelCentro = new JPanel(null);
  private String mascaraToken = "";
  private boolean obrigaToken = false;
  private boolean ok = false;

  /**
   * Construtor que recebe um Frame como dono.
   * 
   * @param owner
   * @param mascaraToken
   * @param obrigaToken
   */
  public PedirToken(Frame owner, String mascaraToken, boolean obrigaToken) {
    super(owner, "Informações de token");
    montaTela(owner, mascaraToken, obrigaToken);
  }


  /**
   * Construtor que recebe um Dialog como dono.
   * 
   * @param owner
   * @param mascaraToken
   * @param obrigaToken
   */
  public PedirToken(Dialog owner, String mascaraToken, boolean obrigaToken) {
    super(owner, "Informações de token");
    montaTela(owner, mascaraToken, obrigaToken);
  }


  private void montaTela(Object owner, String mascaraToken, boolean obrigaToken) {
    setMascaraToken(mascaraToken);
    setObrigaToken(obrigaToken);
    // When the owner is a Laboratorio, this dialog registers itself there as a DisposeListener;
    // other owners get no such link.
    if (owner instanceof Laboratorio) {
      ((Laboratorio)owner).addDisposeListener(this);
    }
    setModal(true);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panelBotao, BorderLayout.SOUTH);
    getContentPane().add(panelCentro, BorderLayout.CENTER);
    // The close button does nothing on its own; the WindowAdapter added below makes it act like
    // Cancelar.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setResizable(false);
    setSize(310, 110);
    ScreenUtil.centralizar(this);
    // Atributos
    Funcoes.montaEnter(panelCentro);
    Funcoes.montaEnter(panelBotao);
    // Montagem de componentes
    lblToken.setBounds(new Rectangle(5, 10, 69, 14));
    txtToken.setBounds(new Rectangle(55, 8, 230, 20));
    // When the token is optional, losing focus commits a valid edit and otherwise keeps the typed
    // text, instead of reverting it as COMMIT_OR_REVERT would.
    if (!obrigaToken) {
      txtToken.setFocusLostBehavior(JFormattedTextField.COMMIT);
    }
    panelBotao.add(btnOK);
    panelBotao.add(btnCancelar);
    panelCentro.add(lblToken);
    panelCentro.add(txtToken);
    txtToken.grabFocus();
    btnOK.setMnemonic('O');
    btnCancelar.setMnemonic('C');
    // Eventos
    btnOK.addActionListener(action -> getBtnOk());
    btnCancelar.addActionListener(naction -> {
 ok = false;
      setVisible(false);
    });
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        ok = false;
        setVisible(false);
      }
    });
    // Validação da mascara
    validaMascara(mascaraToken);
  }


  /**
   * Rejects the token with a warning and refocuses the field in three cases: it is required but
   * empty, it is only zeros (which empty text also matches), or a mask is set and the trimmed
   * length differs from the mask length. Otherwise it sets ok and hides the dialog.
   */
  public void getBtnOk() {
    boolean tokenObrigatorio = getObrigaToken() && Funcoes.textoVazio(txtToken.getText());
    if (tokenObrigatorio
        || tokenSomenteZero(txtToken.getText())
        || (!Funcoes.textoVazio(getMascaraToken()) && tamanhoTokenInvalido())) {
      Funcoes.mensagem(Laboratorio.getInstancia(), "Token Inválido", Funcoes.MENSAGEM_AVISO);
      txtToken.grabFocus();
    }
    else {
      ok = true;
      setVisible(false);
    }
  }


  /**
   * Compares against the whole mask length, literals included: mask "###-###" has length 7, so
   * "123-456" passes and "12345" fails.
   */
  private boolean tamanhoTokenInvalido() {
    return (txtToken.getText().trim().length() != getMascaraToken().length());
  }


  /**
   * Reads the current text and installs a MaskFormatter whose placeholder is that text. It then
   * writes back only the text's digits, and only when their count equals the number of '#' in the
   * mask. Example: mask "###.###" expects 6, so old text "12-34" yields "1234" and the field is
   * cleared, while "123456" is written back. An invalid mask makes MaskFormatter throw, and
   * ErrorLogger shows the error.
   */
  public void validaMascara(String mascaraToken) {
    String token = "";
    if (!Funcoes.textoVazio(mascaraToken)) {
      try {
        token = getToken();
        txtToken.setFormatterFactory(null);
        MaskFormatter format = new MaskFormatter(mascaraToken);
        format.setPlaceholder(getToken());
        txtToken.setFormatterFactory(new DefaultFormatterFactory(format));
        txtToken.setValue(null);
        // Se a quantidade de dígitos da máscara for diferente da do token,
        // limpo o campo
        if ((quantidadeDeDigitos(mascaraToken) != auxiliarMascara(token).length())
            && !Funcoes.textoVazio(auxiliarMascara(token))) {
          txtToken.clear();
        }
        else {
          txtToken.setText(auxiliarMascara(token));
        }
      }
      catch (Exception ex) {
        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
      }
    }
    else {
      // With no mask the formatter is removed and the field emptied, since token is only read in
      // the masked branch.
      txtToken.setFormatterFactory(null);
      txtToken.setValue(null);
      if (!Funcoes.textoVazio(token)) {
        txtToken.setText(token);
      }
      else {
        txtToken.clear();
      }
    }
  }


  // Retorna somente os dígitos numéricos do token
  public String auxiliarMascara(String token) {
    // Tests each one-character substring with Funcoes.isNumeric and appends the accepted ones, so
    // "12.3-4" gives "1234" when only digits pass.
    StringBuilder auxMatricula = new StringBuilder();
    String aux;
    for (int i = 0; i < token.length(); i++) {
      aux = token.substring(i, i + 1);
      if (Funcoes.isNumeric(aux)) {
        auxMatricula.append(aux);
      }
    }
    return auxMatricula.toString();
  }


  /**
   * Counts only '#', the MaskFormatter digit slot; other slots such as 'A' or '?' are ignored, so
   * "##-AA" gives 2.
   */
  public Integer quantidadeDeDigitos(String mascara) {
    String aux = "";
    int qtdeDigitos = 0;
    for (int i = 0; i < mascara.length(); i++) {
      aux = mascara.substring(i, i + 1);
      if (aux.equalsIgnoreCase("#")) {
        qtdeDigitos = qtdeDigitos + 1;
      }
    }
    return qtdeDigitos;
  }


  // Remove do token os caracteres que não são letras ou dígitos
  public static String limpaMascaraToken(String token) {
    // Accented letters are removed too: "AB-12.3" becomes "AB123".
    return token.replaceAll("[^a-zA-Z0-9]", "");
  }


  // Verifica se o token contém somente zeros (ou está vazio)
  public static boolean tokenSomenteZero(String reqToken) {
    return reqToken.matches("^0*$");
  }


  /**
   * True only after getBtnOk accepted the token; cancelling or closing resets it to false.
   */
  public boolean getOK() {
    return ok;
  }


  public String getToken() {
    return txtToken.getText();
  }


  public void setToken(String requisicaoToken) {
    txtToken.setText(requisicaoToken);
  }


  public String getMascaraToken() {
    return mascaraToken;
  }


  public void setMascaraToken(String mascaraToken) {
    this.mascaraToken = mascaraToken;
  }


  public boolean getObrigaToken() {
    return obrigaToken;
  }


  public void setObrigaToken(boolean pedirToken) {
    this.obrigaToken = pedirToken;
  }
}
