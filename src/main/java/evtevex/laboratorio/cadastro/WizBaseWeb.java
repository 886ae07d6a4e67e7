/*
 * A modal wizard that collects a lab's web-export settings one card at a time and then writes them
 * as a new row in the remote configuracao table. The caller passes in the lab's address and
 * registration data through the setters before showing the dialog. posicaoAtual holds the current
 * step, and every button handler keeps it in step with the CardLayout. Reaching the last card
 * triggers validaCodigo, which connects, checks the typed code for duplicates, may generate a new
 * code, inserts the row and disposes the dialog only on success. Callers then read ok() and the
 * getters.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.ConexaoWeb;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.JOptionPane;

/**
 * Assistente para configuração web.
 */

public class WizBaseWeb extends JDialog {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel panelBotoes = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton bProximo = new JButton();
  /**
   * Result flag read through ok(). It becomes true only after the insert in validaCodigo finishes
   * without an exception, and it is reset to false on close, on a connection failure or on an
   * error.
   */
  private boolean ok = false;
  /**
   * Lab data supplied by the caller through the setters. These fields are read only when the
   * INSERT is built, so they must be set before the user reaches the last card.
   */
  private String laboratorio;
  private String endereco;
  private String bairro;
  private String cidade;
  private String cep;
  private String fone;
  private String fax;
  private String responsavel;
  private String uf;
  private String cnpj;
  private String razaoSocial;
  private String complemento;
  private boolean mostraDevedora;
  /**
   * Step numbers 1 to 10 must match the order in which cards are added to panelCentro in jbInit,
   * because navigation moves the CardLayout with next/previous and increments or decrements this
   * number in parallel.
   */
  private final int CODIGO = 1;
  private final int FRASEINCOMPLETO = 2;
  private final int FRASEDEVEDOR = 3;
  private final int FRASERESPONSAVEL = 4;
  private final int FRASEPROIBIDO = 5;
  private final int SITE = 6;
  private final int EMAIL = 7;
  private final int DEVEDORA = 8;
  private final int PAGTO = 9;
  private final int FINAL = 10;
  /**
   * Current step. It starts on the code card and is changed only alongside a card move, so it
   * always names the visible card.
   */
  private int posicaoAtual = CODIGO;
  private JButton bFechar = new JButton();
  private JButton bAnterior = new JButton();
  private JPanel panelFundo = new JPanel();
  private BorderLayout borderLayout2 = new BorderLayout();
  private JPanel panelCentro = new JPanel();
  private CardLayout cardLayout2 = new CardLayout();
  /**
   * Each step card uses a null layout, so its children are placed by the explicit setBounds calls
   * in jbInit.
   */
  private JPanel panelCodigo = new JPanel(null);
  private JPanel panelFraseIncompleto = new JPanel(null);
  private JPanel panelFraseDevedor = new JPanel(null);
  private JPanel panelFraseResponsavel = new JPanel(null);
  private JPanel panelFraseProibido = new JPanel(null);
  private JPanel panelSite = new JPanel(null);
  private JPanel panelEmail = new JPanel(null);
  private JPanel panelDevedora = new JPanel(null);
  private JPanel panelPagto = new JPanel(null);
  private JLabel labelBoasVindas1 = new JLabel();
  private JLabel labelBoasVindas2 = new JLabel();
  /**
   * Last card, shown while validaCodigo runs. Its four labels are revealed one by one as each
   * stage starts, giving a progress list.
   */
  private JPanel panelGrava = new JPanel();
  private JLabel labelCodigo = new JLabel();
  /**
   * TTextField also supplies getTextDBEscape, which the SQL builder uses to embed the typed value
   * in the statements.
   */
  private TTextField txtCodigo = new TTextField(10);
  private JLabel labelInstrucoes2 = new JLabel();
  private JLabel labelInstrucoes1 = new JLabel();
  private JLabel labelInstrucoes3 = new JLabel();
  private JLabel labelFraseIncompleto = new JLabel();
  private TTextField txtIncompleto = new TTextField(100);
  private JLabel labelFraseDevedor = new JLabel();
  private TTextField txtDevedor = new TTextField(100);
  private JLabel labelFraseResponsavel = new JLabel();
  private TTextField txtResponsavel = new TTextField(100);
  private JLabel labelFraseProibido = new JLabel();
  private TTextField txtProibido = new TTextField(100);
  private JLabel labelSite = new JLabel();
  private TTextField txtSite = new TTextField(150);
  private JLabel labelEmail = new JLabel();
  private TTextField txtEmail = new TTextField(150);
  private JLabel labelVencimento = new JLabel();
  /**
   * Filled with the integers 1 to 30 in jbInit. The selected one is written to cfg_diafatura.
   */
  private JComboBox comboPagto = new JComboBox();
  private JLabel labelDevedora = new JLabel(
      "O usuário poderá visualizar requisições devedoras?");
  private JCheckBox checkDevedora =
      new JCheckBox("Visualizar requisições devedoras");
  private JLabel labelMsg1 = new JLabel("Verificando conexão");
  private JLabel labelMsg2 = new JLabel("Verificando código duplicado");
  private JLabel labelMsg3 = new JLabel("Gravando dados da filial");
  private JLabel labelMsg4 = new JLabel("Finalizando conexão");

  /**
   * The dialog is modal, so when the caller calls setVisible(true) it blocks until the dialog is
   * hidden by Fechar or disposed after a successful save.
   */
  public WizBaseWeb(Frame owner) {
    super(owner, true);

    try {
      // Any exception from building the UI is swallowed here, leaving a partly built dialog.
      jbInit();
    } catch (Exception e) {
    }
  }

  /**
   * Builds all cards, lays out the fixed 425x321 dialog and wires the three buttons. It runs once,
   * from the constructor.
   */
  public void jbInit() throws Exception {
    this.getContentPane().setLayout(borderLayout1);
    panelBotoes.setLayout(flowLayout1);
    bProximo.setText("Próximo");
    flowLayout1.setAlignment(FlowLayout.RIGHT);
    this.setResizable(false);
    bFechar.setMnemonic('F');
    bFechar.setText("Fechar");
    bAnterior.setText("Anterior");
    panelFundo.setLayout(borderLayout2);
    panelCentro.setLayout(cardLayout2);
    labelBoasVindas1.setText(
        "Seja bem vindo ao assistente para configuração de exportação");
    labelBoasVindas1.setBounds(new Rectangle(4, 4, 400, 15));
    labelBoasVindas2.setRequestFocusEnabled(false);
    labelBoasVindas2.setVerifyInputWhenFocusTarget(true);
    labelBoasVindas2.setText("de resultados para internet");
    labelBoasVindas2.setBounds(new Rectangle(4, 18, 340, 15));
    labelInstrucoes2.setBounds(new Rectangle(4, 18, 393, 15));
    labelInstrucoes2.setText("serão solicitadas. Estas informações serão utilizadas para ");
    labelInstrucoes2.setVerifyInputWhenFocusTarget(true);
    labelInstrucoes2.setRequestFocusEnabled(false);
    labelInstrucoes2.setToolTipText("");
    labelInstrucoes1.setBounds(new Rectangle(4, 4, 365, 15));
    labelInstrucoes1.setToolTipText("");
    labelInstrucoes1.setText("A seguir algumas informações para configuração do site");
    labelInstrucoes3.setToolTipText("");
    labelInstrucoes3.setRequestFocusEnabled(false);
    labelInstrucoes3.setVerifyInputWhenFocusTarget(true);
    labelInstrucoes3.setText("informar a situação dos exames.");
    labelInstrucoes3.setBounds(new Rectangle(4, 31, 393, 15));
    labelCodigo.setText("Código a ser utilizado para o laboratório:");
    labelCodigo.setBounds(new Rectangle(4, 82, 391, 15));
    txtCodigo.setText("");
    txtCodigo.setBounds(new Rectangle(4, 98, 386, 20));
    labelFraseIncompleto.setText("Frase para exames incompletos:");
    labelFraseIncompleto.setBounds(new Rectangle(4, 82, 391, 15));
    txtIncompleto.setBounds(new Rectangle(4, 98, 386, 20));
    labelFraseDevedor.setText("Frase para requisição devedora:");
    labelFraseDevedor.setBounds(new Rectangle(4, 82, 391, 15));
    txtDevedor.setBounds(new Rectangle(4, 98, 386, 20));
    labelFraseResponsavel.setText("Frase para responsável:");
    labelFraseResponsavel.setBounds(new Rectangle(4, 82, 391, 15));
    txtResponsavel.setBounds(new Rectangle(4, 98, 386, 20));
    labelFraseProibido.setText("Frase para exames proibidos:");
    labelFraseProibido.setBounds(new Rectangle(4, 82, 391, 15));
    txtProibido.setBounds(new Rectangle(4, 98, 386, 20));
    labelSite.setText("Endereço do site do laboratório:");
    labelSite.setBounds(new Rectangle(4, 82, 391, 15));
    txtSite.setBounds(new Rectangle(4, 98, 386, 20));
    labelEmail.setText("e-mail para contato:");
    labelEmail.setBounds(new Rectangle(4, 82, 391, 15));
    txtEmail.setBounds(new Rectangle(4, 98, 386, 20));
    labelVencimento.setText("Data para vencimento da fatura:");
    labelVencimento.setBounds(new Rectangle(4, 82, 391, 15));
    comboPagto.setBounds(new Rectangle(4, 98, 386, 20));
    labelDevedora.setBounds(new Rectangle(4, 4, 400, 15));
    checkDevedora.setBounds(new Rectangle(4, 98, 386, 20));
    panelGrava.setLayout(null);
    panelBotoes.add(bAnterior, null);
    panelBotoes.add(bProximo, null);
    panelBotoes.add(bFechar, null);
    this.getContentPane().add(panelFundo, BorderLayout.CENTER);
    panelFundo.add(panelBotoes, BorderLayout.SOUTH);
    panelFundo.add(panelCentro, BorderLayout.CENTER);
    // The order of these add calls sets the CardLayout sequence that the step constants from
    // CODIGO to FINAL mirror. Inserting or reordering a card means renumbering those constants and
    // controlaFoco.
    panelCentro.add(panelCodigo, "codigo");
    panelCentro.add(panelFraseIncompleto, "incompleto");
    panelCentro.add(panelFraseDevedor, "devedor");
    panelCentro.add(panelFraseResponsavel, "responsavel");
    panelCentro.add(panelFraseProibido, "proibido");
    panelCentro.add(panelSite, "site");
    panelCentro.add(panelEmail, "email");
    panelCentro.add(panelDevedora, "devedora");
    panelCentro.add(panelPagto, "pagto");
    panelCentro.add(panelGrava, "gravar");
    // The instruction labels sit on the second card, the incomplete-exam phrase card, not on the
    // welcome card.
    panelFraseIncompleto.add(labelInstrucoes2);
    panelFraseIncompleto.add(labelInstrucoes1);
    panelFraseIncompleto.add(labelInstrucoes3);
    panelFraseIncompleto.add(labelFraseIncompleto);
    panelFraseIncompleto.add(txtIncompleto);
    panelFraseDevedor.add(labelFraseDevedor);
    panelFraseDevedor.add(txtDevedor);
    panelFraseResponsavel.add(labelFraseResponsavel);
    panelFraseResponsavel.add(txtResponsavel);
    panelFraseProibido.add(labelFraseProibido);
    panelFraseProibido.add(txtProibido);
    panelSite.add(labelSite);
    panelSite.add(txtSite);
    panelEmail.add(labelEmail);
    panelEmail.add(txtEmail);
    panelDevedora.add(labelDevedora);
    panelDevedora.add(checkDevedora);
    panelPagto.add(labelVencimento);
    panelPagto.add(comboPagto);
    panelCodigo.add(txtCodigo);
    panelCodigo.add(labelBoasVindas1);
    panelCodigo.add(labelBoasVindas2);
    panelCodigo.add(labelCodigo);
    panelGrava.add(labelMsg1);
    panelGrava.add(labelMsg2);
    panelGrava.add(labelMsg3);
    panelGrava.add(labelMsg4);
    labelMsg1.setBounds(4, 4, 340, 15);
    labelMsg2.setBounds(4, 20, 340, 15);
    labelMsg3.setBounds(4, 36, 340, 15);
    labelMsg4.setBounds(4, 52, 340, 15);
    // The progress labels start hidden. validaCodigo turns them on stage by stage.
    showMessages(false);
    this.setModal(true);
    this.setSize(new Dimension(425, 321));
    ScreenUtil.centralizar(this);
    bProximo.setMnemonic('P');
    bAnterior.setMnemonic('A');
    Funcoes.criaBarraDescricao(panelFundo, "Configuração web",
                               "Configuração para exportação de resultados para internet",
                               "cadastros/wizard.jpg");
    // Called before the listeners exist so that Anterior starts disabled on the first card.
    habilita();
    for (int i = 1; i <= 30; i++)
      comboPagto.addItem(i);
    // Próximo handler. It refuses to leave the first card while the code is blank. Otherwise it
    // advances one card and, once it reaches the last card, starts the save.
    bProximo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Example: with the code field blank on step 1, the warning is shown and posicaoAtual
        // stays 1, so the FINAL check below does not fire.
        if (posicaoAtual == CODIGO && Funcoes.textoVazio(txtCodigo.getText())) {
          Funcoes.mensagem(WizBaseWeb.this, "O código deve ser informado",
                           Funcoes.MENSAGEM_AVISO);
          txtCodigo.requestFocus();
        } else {
          cardLayout2.next(panelCentro);
          posicaoAtual++;
          habilita();
          controlaFoco();
        }
        // Only the move from PAGTO (9) to FINAL (10) satisfies this. At 10 Próximo is disabled by
        // habilita, so the save cannot be started twice from this button.
        if (posicaoAtual == FINAL) {
          showMessages(false);
          // The save is queued on the event thread to run after this handler returns, so the
          // switch to the progress card can be painted before the database work blocks the UI.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              validaCodigo();
            }
          });
        }
      }
    });
    // Anterior handler. It is disabled on step 1 by habilita, so posicaoAtual never drops below
    // CODIGO. After a failed save it is the way back, and pressing Próximo again from PAGTO reruns
    // validaCodigo.
    bAnterior.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cardLayout2.previous(panelCentro);
        posicaoAtual--;
        habilita();
        controlaFoco();
      }
    });
    // Fechar hides the dialog without disposing it and marks the result as not saved, so the
    // caller's ok() returns false.
    bFechar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok = false;
        WizBaseWeb.this.setVisible(false);
      }
    });
  }

  /**
   * Runs the save in stages: connect, check for a duplicate code, optionally replace the code,
   * insert, then close. On a failure it stays on the progress card with ok false.
   */
  private void validaCodigo() {
    boolean conectado = false;
    labelMsg1.setVisible(true);
    ConexaoWeb con = new ConexaoWeb();
    conectado = con.getConnected();
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // With no connection it returns right away, still on the last card. The user can step back
    // with Anterior and try again.
    if (!conectado) {
      Funcoes.mensagem(this, "Não foi possível conectar no banco de dados remoto",
                       Funcoes.MENSAGEM_ERRO);
      ok = false;
      setCursor(Cursor.getDefaultCursor());
      return;
    }
    labelMsg2.setVisible(true);
    // Duplicate check ignores case, so "abc" counts as a clash with an existing "ABC".
    StringBuilder buf = new StringBuilder(
        "select count(cfg_codigo) as contagem from configuracao where upper(cfg_codigo) = upper(");
    buf.append(txtCodigo.getTextDBEscape());
    buf.append(")");
    Statement st = con.getStatement();
    try {
      ResultSet rs = con.executeQuery(st, buf.toString());
      int conta = 0;
      // count always returns one row. The guard only keeps conta at 0 if no row comes back.
      if (rs.next()) {
        conta = rs.getInt("contagem");
      }
      rs.close();
      if (conta > 0){ // o código já existe
        int opcao = Funcoes.mensagem(this,
            "O código informado já existe, deseja alterar? \nClique [Sim] para alterar ou [Não] para que o sistema \n crie um código automático",
            Funcoes.MENSAGEM_PERGUNTA);
        // The wizard goes back to the first card with nothing
        // written, and the connection is closed here because this path returns before the shared
        // cleanup at the end.
        if (opcao == JOptionPane.YES_OPTION){ // permite que o usuário altere
          posicaoAtual = CODIGO;
          cardLayout2.first(panelCentro);
          showMessages(false);
          habilita();
          controlaFoco();
          // nada é gravado até que o usuário informe outro código
          con.fecharStatement(st);
          con.shutdown();
          setCursor(Cursor.getDefaultCursor());
          return;
        }
        else{ // altera o código
          // Replacement code: the typed text, cut down when long, followed by the next
          // configuracao_sequence value formatted by Funcoes.preencheZero with 4. Example:
          // "LABORATORIO" (11 chars) becomes "LABOR" plus that value. "ABC" is kept whole.
          buf.delete(0, buf.length());
          buf.append("select nextval('configuracao_sequence') as codigo");
          rs = con.executeQuery(st, buf.toString());
          if (rs.next()){
            String texto = txtCodigo.getText().trim();
            // The test uses the trimmed length, but the substring is taken from the untrimmed
            // text. Text of exactly 6 characters is kept as is.
            if (texto.length() > 6){ // deve transformar em 5 caracteres
              texto = txtCodigo.getText().substring(0, 5);
            }
            // The new code is written back into the field, so getCodigo() and the INSERT below
            // both see the generated value, not what the user typed.
            txtCodigo.setText(texto + Funcoes.preencheZero(rs.getString("codigo"), 4));
          }
          rs.close();
        }
      }
      // Builds one INSERT whose value order must match the column list. Note that the
      // incomplete-exam phrase goes to cfg_fraseandamento and the responsible phrase goes to
      // cfg_fraseassinatura.
      labelMsg3.setVisible(true);
      buf.delete(0, buf.length());
      buf.append(
          "insert into configuracao(cfg_codigo, cfg_laboratorio, cfg_fraseproibido, ");
      buf.append(
          "cfg_fraseandamento, cfg_fraseassinatura, cfg_endereco, cfg_bairro, cfg_cidade, ");
      buf.append(
          "cfg_cep, cfg_fone, cfg_fax, cfg_responsavel, cfg_diafatura, cfg_uf, cfg_email, ");
      buf.append(
          "cfg_site, cfg_frasedevedor, cfg_complemento, cfg_cnpj, cfg_razaosocial, cfg_verdevedora,");
      buf.append(
          "cfg_data) values (");
      buf.append(txtCodigo.getTextDBEscape()); buf.append(", ");
      buf.append(StringUtil.textoDBEscape(laboratorio));  buf.append(", ");
      buf.append(txtProibido.getTextDBEscape()); buf.append(", ");
      buf.append(txtIncompleto.getTextDBEscape()); buf.append(", ");
      buf.append(txtResponsavel.getTextDBEscape()); buf.append(", ");
      buf.append(StringUtil.textoDBEscape(endereco));  buf.append(", ");
      buf.append(StringUtil.textoDBEscape(bairro));  buf.append(", ");
      buf.append(StringUtil.textoDBEscape(cidade));  buf.append(", ");
      buf.append(StringUtil.textoDBEscape(cep));  buf.append(", ");
      buf.append(StringUtil.textoDBEscape(fone));  buf.append(", ");
      buf.append(StringUtil.textoDBEscape(fax));  buf.append(", ");
      buf.append(StringUtil.textoDBEscape(responsavel)); buf.append(", ");
      // The combo holds Integer items 1 to 30, so toString gives the day number as text, for
      // example "15".
      buf.append(StringUtil.textoDBEscape(comboPagto.getSelectedItem().toString()));
      buf.append(", ");
      buf.append(StringUtil.textoDBEscape(uf));  buf.append(", ");
      buf.append(txtEmail.getTextDBEscape());   buf.append(", ");
      buf.append(txtSite.getTextDBEscape());  buf.append(", ");
      buf.append(txtDevedor.getTextDBEscape()); buf.append(", ");
      buf.append(StringUtil.textoDBEscape(complemento)); buf.append(", ");
      buf.append(StringUtil.textoDBEscape(cnpj));  buf.append(", ");
      buf.append(StringUtil.textoDBEscape(razaoSocial)); buf.append(", ");
      // The checkbox is stored as the string 1 or 0 in cfg_verdevedora.
      buf.append(checkDevedora.isSelected() ? "1" : "0"); buf.append(", ");
      buf.append("current_timestamp)");
      // arquivaSQL runs only after the INSERT succeeds. Any exception from the query, the sequence
      // or the insert skips it and goes to the catch, which calls anulaSQL instead.
      con.execute(st,  buf.toString());
      con.arquivaSQL();
      ok = true;
    }
    catch(Exception ex){
      try {
        // A failure inside anulaSQL is ignored so that the error message and the log below still
        // happen.
        con.anulaSQL();
      }
      catch(SQLException e){}
      Funcoes.mensagem(this,
                       "Não foi possível validar o código do laboratório",
                       Funcoes.MENSAGEM_ERRO);
      ok = false;
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
    }
    // Shared cleanup for both the success and the error path. Only the duplicate-code "yes" branch
    // and the no-connection branch return before reaching it.
    labelMsg4.setVisible(true);
    con.fecharStatement(st);
    con.shutdown();
    setCursor(Cursor.getDefaultCursor());
    // On failure the dialog stays open on the progress card, where only Anterior and Fechar are
    // enabled.
    if (ok)
      this.dispose();
  }

  /**
   * Derives button state from posicaoAtual alone: Próximo is off on the last card and Anterior is
   * off on the first. It must be called after every step change.
   */
  private void habilita() {
    bProximo.setEnabled(posicaoAtual < FINAL);
    bAnterior.setEnabled(posicaoAtual > CODIGO);
  }

  /**
   * Moves focus to the input on the current card. The devedora card (step 8) and the final card
   * have no branch, so focus is left where it was.
   */
  private void controlaFoco() {
    if (posicaoAtual == CODIGO)
      txtCodigo.requestFocus();
    else if (posicaoAtual == FRASEINCOMPLETO)
      txtIncompleto.requestFocus();
    else if (posicaoAtual == FRASEDEVEDOR)
      txtDevedor.requestFocus();
    else if (posicaoAtual == FRASERESPONSAVEL)
      txtResponsavel.requestFocus();
    else if (posicaoAtual == FRASEPROIBIDO)
      txtProibido.requestFocus();
    else if (posicaoAtual == SITE)
      txtSite.requestFocus();
    else if (posicaoAtual == EMAIL)
      txtEmail.requestFocus();
    else if (posicaoAtual == PAGTO)
      comboPagto.requestFocus();
  }

  /**
   * Shows or hides all four progress labels at once. The Próximo handler hides them before each
   * save attempt so that a retry starts from an empty list.
   */
  private void showMessages(boolean b){
    labelMsg1.setVisible(b);
    labelMsg2.setVisible(b);
    labelMsg3.setVisible(b);
    labelMsg4.setVisible(b);
  }

  /**
   * Read live from the field. After a save that hit a duplicate code and chose automatic
   * replacement, this returns the generated code.
   */
  public String getCodigo() {
    return txtCodigo.getText();
  }

  public String getIncompleto(){
    return txtIncompleto.getText();
  }

  public String getDevedor() {
    return txtDevedor.getText();
  }

  public String getResponsavel() {
    return txtResponsavel.getText();
  }

  public String getProibido() {
    return txtProibido.getText();
  }

  public String getEmail() {
    return txtEmail.getText();
  }

  public String getSite() {
    return txtSite.getText();
  }

  /**
   * Reflects the checkbox state, not the mostraDevedora field set by setMostraDevedora.
   */
  public boolean getMostraDevedora() {
    return checkDevedora.isSelected();
  }

  /**
   * True only after a successful insert. The caller should check it after the modal dialog
   * returns.
   */
  public boolean ok() {
    return ok;
  }

  /**
   * Stored as given. The value is escaped with StringUtil.textoDBEscape only when the INSERT is
   * built.
   */
  public void setLaboratorio(String l) {
    laboratorio = l;
  }

  public void setEndereco(String e) {
    endereco = e;
  }

  public void setBairro(String b) {
    bairro = b;
  }

  public void setCidade(String c) {
    cidade = c;
  }

  public void setCep(String c) {
    cep = c;
  }

  public void setFone(String f) {
    fone = f;
  }

  public void setFax(String f) {
    fax = f;
  }

  public void setResponsavel(String r) {
    responsavel = r;
  }

  public void setUf(String u) {
    uf = u;
  }

  public void setCnpj(String cnpj) {
    this.cnpj = cnpj;
  }

  public void setRazaoSocial(String r) {
    razaoSocial = r;
  }

  public void setComplemento(String c) {
    complemento = c;
  }

  public void setMostraDevedora(boolean b) {
    mostraDevedora = b;
  }
}
