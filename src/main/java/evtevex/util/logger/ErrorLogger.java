/*
 * Reports unexpected errors in the Swing client. mostraMensagem writes a local log file, then
 * either shows a plain message for known error texts or opens a modal dialog with the error text,
 * a stack listing and a comment box. When the user presses the send button, enviaEmail builds a
 * report and enviaEmailErro prefixes it with branch data, runtime and database details and the
 * owner's field values. enviarEmail then mails the report over SMTP on a background thread. The
 * static flag mostrarMensagemErro gates this whole path, and the static pai carries the last owner
 * from mostraMensagem to the field dump.
 */
package evtevex.util.logger;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog that is also its own button listener. Instances are built only through
 * mostraMensagem, which fills them with setTela, setMensagem and setErro before making them
 * visible.
 */
public class ErrorLogger
    extends JDialog
    implements ActionListener {
  /**
   * Both of these buttons route to actionPerformed; only buttonEnviar triggers a report.
   */
  private JButton buttonEnviar = new JButton("Enviar erro");
  private JButton buttonNaoEnviar = new JButton("Não enviar");
  private JButton buttonOK = new JButton("OK");
  private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private JLabel labelImagem = new JLabel(ImagemUtils.carregaImagemEvtevex(
      "errorlogger.jpg"));
  private JLabel label1 = new JLabel(
      "O sistema foi paralisado devido a uma situação inesperada. ");
  private JLabel label2 = new JLabel(
      "É aconselhável que o sistema seja reiniciado.");
  private JLabel label3 = new JLabel(
      "Um relatório com detalhes da situação foi armazenado para possível");
  private JLabel label4 = new JLabel("análise de nossa equipe. ");
  private JLabel label5 = new JLabel(
      "<html><font>Acme Software - (00) 0000-0000 - suporte@acme.example</font></html>");
  /**
   * Read-only area showing the message text, filled by setMensagem.
   */
  private JTextArea txtErro = new JTextArea();
  private JScrollPane scroll = new JScrollPane(txtErro);
  /**
   * Editable area whose text is read by enviaEmail as the user's comment; setErro pre-fills it
   * with the stack listing.
   */
  private JTextArea txtComentario = new JTextArea();
  private JScrollPane scrollComentario = new JScrollPane(txtComentario);
  private JPanel panelErro = new JPanel(new BorderLayout());
  private JPanel panelComentario = new JPanel(new BorderLayout());
  private JPanel panelCentro = new JPanel(new GridBagLayout());
  /**
   * One constraints object is reused for every cell in jbInit, so each field set there carries
   * over to the later components until it is changed again.
   */
  private GridBagConstraints cons = new GridBagConstraints();
  /**
   * Address used as sender, SMTP login and recipient of every report that goes through
   * enviaEmailErro. Public and mutable, so other code may change it before a send.
   */
  public static String EMAIL = "erro@exemplo.example";
  /**
   * Password handed to the Authenticator in enviarEmail together with EMAIL.
   */
  public static String SENHA = "SENHA_PLACEHOLDER";
  // Servidor SMTP: as propriedades mail.host e mail.smtp.port da JVM (-D) apontam para outro
  public static String SMTP = System.getProperty("mail.host", "smtp.exemplo.example");
  /**
   * Read once when the class loads, so changing the system property afterwards has no effect
   * unless the field is reassigned.
   */
  public static String PORTA = System.getProperty("mail.smtp.port", "587");
  /**
   * Starts false, so mostraMensagem only prints to standard output until
   * setMostrarMensagemErro(true) is called.
   */
  private static boolean mostrarMensagemErro = false;
  /**
   * Stack kept by setErro so that enviaEmail can list it again in the report.
   */
  private StackTraceElement[] erro;
  /**
   * Never null after setMensagem, which stores "MENSAGEM NULL" in place of null.
   */
  private String mensagem = "";
  private String tela = "";
  /**
   * Static and overwritten on each mostraMensagem call. enviaEmailErro dumps the fields of
   * whatever owner was passed last, including on calls that do not come from this dialog.
   */
  private static Component pai = null;

  /////////////////////////////////////////////////////////////////////////////
  public ErrorLogger(Dialog owner) {
    // Initialization failures are printed and swallowed, so a partly built dialog can still be
    // returned.
    super(owner);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  public ErrorLogger(Frame owner) {
    super(owner);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  private void jbInit() throws Exception {
    setName("ErrorLogger");
    setLayout(new BorderLayout());
    setTitle("Situação inesperada");
    setResizable(false);
    setSize(new Dimension(550, 330));
    // Centers on the owner passed to the constructor, since the dialog size is set on the line
    // above.
    setLocationRelativeTo(getParent());
    // Being modal, setVisible(true) in mostraMensagem blocks the caller until actionPerformed
    // disposes the dialog.
    setModal(true);
    add(panelBotoes, BorderLayout.SOUTH);
    add(panelCentro, BorderLayout.CENTER);
    // Only buttonOK is placed in the button bar here.
    panelBotoes.add(buttonOK);
    // Column 0 holds the image spanning all seven rows (0 to 6). Column 1 holds the texts one row
    // each.
    cons.gridx = 0;
    cons.gridy = 0;
    cons.fill = GridBagConstraints.VERTICAL;
    cons.anchor = GridBagConstraints.NORTH;
    cons.insets = new Insets(5, 3, 0, 5);
    cons.gridheight = 7;
    labelImagem.setVerticalAlignment(SwingConstants.TOP);
    panelCentro.add(labelImagem, cons);
    // weightx 1 lets column 1 take all extra width while the image column keeps its natural size.
    cons.gridx = 1;
    cons.fill = GridBagConstraints.HORIZONTAL;
    cons.anchor = GridBagConstraints.WEST;
    cons.gridheight = 1;
    cons.weightx = 1;
    panelCentro.add(label1, cons);
    cons.gridy = 1;
    panelCentro.add(label2, cons);
    cons.gridy = 2;
    panelCentro.add(label3, cons);
    cons.gridy = 3;
    panelCentro.add(label4, cons);
    // The error and comment panels span two columns and get weighty 1, so they share the dialog's
    // spare height equally.
    cons.gridx = 1;
    cons.gridy = 4;
    cons.fill = GridBagConstraints.BOTH;
    cons.weighty = 1;
    cons.gridwidth = 2;
    panelErro.setBorder(new TitledBorder("Mensagem"));
    panelErro.add(scroll, BorderLayout.CENTER);
    panelCentro.add(panelErro, cons);
    scroll.setBorder(null);

    // gridx, fill, weighty and gridwidth carry over from the error panel, so the comment panel
    // stretches the same way.
    cons.gridy = 5;
    panelComentario.setBorder(new TitledBorder("Comentário"));
    panelComentario.add(scrollComentario, BorderLayout.CENTER);
    panelCentro.add(panelComentario, cons);

    // weighty is reset to 0 so the contact label stays at its natural height below the two
    // stretching panels.
    cons.gridy = 6;
    cons.fill = GridBagConstraints.HORIZONTAL;
    cons.weighty = 0;
    panelCentro.add(label5, cons);

    // With a fixed preferred size of 100x60 the text area does not resize itself to its content.
    txtErro.setEditable(false);
    txtErro.setBorder(null);
    txtErro.setPreferredSize(new Dimension(100, 60));
    // All three buttons share this dialog as listener, and actionPerformed tells them apart by
    // source.
    buttonEnviar.addActionListener(this);
    buttonNaoEnviar.addActionListener(this);
    buttonOK.addActionListener(this);

    txtComentario.grabFocus();
    buttonNaoEnviar.setMnemonic('N');
    buttonEnviar.setMnemonic('E');
  }

  /////////////////////////////////////////////////////////////////////////////
  public void actionPerformed(ActionEvent e) {
    // A report is sent only for buttonEnviar. The email itself goes out on its own thread, so this
    // returns quickly.
    if (e.getSource() == buttonEnviar) {
      enviaEmail();
      buttonEnviar.setEnabled(false);
    }
    // Every button closes the dialog, which releases the modal setVisible call in mostraMensagem.
    dispose();
  }

  /////////////////////////////////////////////////////////////////////////////
  public static void enviarEmail(final String emailDestino,
                                 final String mensagem, final String assunto) {
    // Error mode is the default, so the subject gets the client code and version prefix.
    enviarEmail(emailDestino, mensagem, assunto, true);
  }

  /////////////////////////////////////////////////////////////////////////////
  public static void enviarEmail(final String emailDestino,
                                 final String mensagem, final String assunto,
                                 final boolean isErro) {
    // Sending runs on a new thread so a slow or unreachable SMTP server does not freeze the UI.
    // Every exception is caught and discarded there, and the caller gets no result or notice of
    // failure.
    new Thread() {
      public void run() {
        try {
          Properties prop = new Properties();
          // mail.host and mail.smtp.port come from SMTP and PORTA; mail.smtp.auth makes the
          // session call the authenticator below for EMAIL and SENHA.
          prop.put("mail.tranport.protocol", "smtp");
          prop.put("mail.host", SMTP);
          prop.put("mail.smtp.port", PORTA);
          prop.put("mail.smtp.auth", "true");
          prop.put("mail.smtp.from", EMAIL);

          Authenticator autenticador = new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
              return new PasswordAuthentication(EMAIL, SENHA);
            }
          };

          // Session.getDefaultInstance returns the JVM-wide default session, which is created from
          // the properties of the first call; later sends reuse that session.
          Session session = Session.getDefaultInstance(prop, autenticador);
          Message message = new MimeMessage(session);
          message.setFrom(new InternetAddress(EMAIL));
          message.setRecipient(Message.RecipientType.TO,
                               new InternetAddress(emailDestino));
          message.setSentDate(new Date());
          // Example error subject: client code C, version V and a null assunto give "C >> V >>
          // NULL localizado". Otherwise the subject is assunto as given.
          if (isErro) {
            message.setSubject(ParametrosGerais.getCodigoCliente() + " >> " +
                               ConstantesGerais.NRVERSAO + " >> " +
                               (assunto != null ? assunto :
                                "NULL localizado"));
          }
          else {
            message.setSubject(assunto);
          }
          message.setText(mensagem);
          // Transport.send opens the connection, sends and closes it; a MessagingException ends
          // this thread silently.
          Transport.send(message);
        }
        catch (MessagingException e) {
        }
        catch (Exception err) {
        }
      }
    }.start();
  }

  /////////////////////////////////////////////////////////////////////////////
  public static void enviaEmailErro(String mensagem, String assunto) {
    // The statement is obtained here and closed in the finally block even if building or queuing
    // the report throws.
    Statement st = Conexao.getStatementTratandoShutdown();
    try {
      enviaEmailErro(mensagem, assunto, st);
    }
    finally {
      Conexao.fecharStatement(st);
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  public static void enviaEmailErro(String mensagem, String assunto,
                                    Statement st) {
    // Defaults that stay in the report when the branch query finds no row or fails.
    String razao = Variaveis.descricaoFilialPadrao;
    String cnpj = "";
    String email = "";
    String fone = "";
    String fax = "";
    StringBuilder buf =
        new StringBuilder("select fil_razaosocial, fil_cnpj, fil_email, fil_fone, fil_fax ");
    buf.append("from filiais_postocoleta where fil_codigo = ");
    // When no default branch is set, branch code 1 is queried. The code is appended directly into
    // the SQL text.
    buf.append(Funcoes.textoVazio(
        Variaveis.filialPadrao) ? 1 : (Object) Variaveis.filialPadrao);
    try {
      ResultSet rs = st.executeQuery(buf.toString());
      if (rs.next()) {
        // Example: company name "X" and description "Lab" give "X(Lab)". An empty description
        // gives "X()".
        razao = rs.getString("fil_razaosocial") + "(" +
            (Funcoes.textoVazio(Variaveis.descricaoFilialPadrao) ?
             "" : Variaveis.descricaoFilialPadrao) + ")";
        cnpj = rs.getString("fil_cnpj");
        email = rs.getString("fil_email");
        fone = rs.getString("fil_fone");
        fax = rs.getString("fil_fax");
      }
      rs.close();
    }
    catch (SQLException ex1) {
      // On a query failure Conexao.anulaSQL is called, and the original exception is printed only
      // if that call itself throws. The report is built either way.
      try {
        Conexao.anulaSQL();
      }
      catch (SQLException e) {
        ex1.printStackTrace();
      }
    }

    StringBuilder msg = new StringBuilder();
    msg.append("Erro localizado pelo cliente: ");
    msg.append(razao);
    msg.append("\nCNPJ: ");
    msg.append(cnpj);
    msg.append("\nFone: ");
    msg.append(fone);
    msg.append("\nFax: ");
    msg.append(fax);
    msg.append("\ne-mail: ");
    msg.append(email);
    msg.append("\nUsuário: ");
    msg.append(Variaveis.login);
    msg.append("\nEstação: ");
    msg.append(Variaveis.codigoEstacao);
    msg.append("\nData: ");
    msg.append(Funcoes.formataData("dd/MM/yyyy HH:mm", new Date()));
    msg.append("\nVersao: ");
    msg.append(ConstantesGerais.NRVERSAO);
    msg.append("\nCodigo Exemplo: ");
    msg.append(ParametrosGerais.getCodigoCliente());
    msg.append(
        "\n=====================================================");
    // Coletando informacoes do SO.

    msg.append("\nSO:").append(System.getProperty("os.name"));
    msg.append("\nJava:").append(System.getProperty("java.version")).append(" (").
        append(System.getProperty("java.vm.version")).append(")");
    msg.append(
        "\n=====================================================");

    // Used memory is total minus free heap, in kilobytes. For example, a total of 268435456 bytes
    // with 67108864 free gives 196608. The maximum is maxMemory in kilobytes.
    long free = Runtime.getRuntime().freeMemory();
    long max = Runtime.getRuntime().maxMemory();
    long total = Runtime.getRuntime().totalMemory();
    // The casts to int would overflow only for heaps beyond about 2 TB.
    msg.append("\nMem. atual:" + (int) ( (total - free) / 1024));
    msg.append("\nMem. máxima:" + (int) (max / 1024));

    // MAPEAR INFORMACOES DO BANCO DE DADOS ATUAL.

    msg.append(
        "\n=====================================================");
    // Any exception in this block, from the metadata calls or the reflection below, skips the rest
    // of the block silently. The caller's text is still appended and mailed.
    try {
      msg.append("\nNome do BD: " +
                 st.getConnection().getMetaData().getDatabaseProductName());
      msg.append("\nVersão do BD: " +
                 st.getConnection().getMetaData().getDatabaseProductVersion());
      msg.append(
          "\n=====================================================");
      msg.append("\nNome do driver do BD: " +
                 st.getConnection().getMetaData().getDriverName());
      msg.append("\nVersão do driver do BD: " +
                 st.getConnection().getMetaData().getDriverVersion());
      msg.append(
          "\n=====================================================\n");

      //Mapea variaveis dos componentes.
      if (pai != null) {
        // Only fields declared by the owner's own runtime class are listed, not inherited ones.
        // setAccessible exposes private fields, and primitive values arrive boxed.
        Class type = pai.getClass();
        msg.append("\nVariáveis:");
        for (Field f : type.getDeclaredFields()) {
          f.setAccessible(true);
          Object valor = f.get(pai);
          // Field values that are Swing components are skipped; every other value is printed with
          // toString, or as null.
          if (! (valor instanceof JComponent)) {
            msg.append("\nCampo: " + f.getName().toString() + " -> Valor: " +
                       (valor == null ? "null" : "'" + valor.toString() + "'"));
          }
        }
        msg.append(
            "\n=====================================================\n");
      }
    }
    catch (Exception e) {}
    // Fim e-mail
    msg.append(mensagem);

    // The report is mailed to EMAIL itself, with assunto as the subject and the error prefix added
    // by the three-argument overload.
    enviarEmail(EMAIL, msg.toString(), assunto);
  }

  /////////////////////////////////////////////////////////////////////////////
  private void enviaEmail() {
    // Known texts are matched case-insensitively by substring: printer problems, the two spellings
    // of the in-use deletion error, the condition-operator message and the aborted-transaction
    // message. These return without sending anything. The same list filters log content in
    // criarMensagemLog.
    if (mensagem != null &&
        (mensagemDeImpressora(mensagem) ||
         mensagem.toUpperCase().indexOf(
             "o registro não pode ser excluído, por estar sendo utilizado na tabela".
             toUpperCase()) >= 0
         || mensagem.toUpperCase().indexOf(
             "o registro nao pode ser excluido, por estar sendo utilizado na tabela".
             toUpperCase()) >= 0
         || mensagem.toUpperCase().indexOf(
             "Operador esperado, verifique a \"Mensagem da Condição\"".
             toUpperCase()) >= 0
         || mensagem.toUpperCase().indexOf(
             "current transaction is aborted, commands ignored until end of transaction block".
             toUpperCase()) >= 0)) {
      return;
    }
    // Report body: screen, message, class and line for each stack frame, the user's comment, then
    // Conexao.getUltimoErro.
    StringBuilder msg = new StringBuilder();
    msg.append("\nTela: ");
    msg.append(tela);
    msg.append(
        "\n=====================================================");
    msg.append("\nErro localizado: ");
    msg.append(mensagem == null ? "MENSAGEM NULL" : mensagem);
    msg.append(
        "\n=====================================================");
    // Each frame contributes only its class name and line number. Method and file names are left
    // out, and a frame without line information shows a negative number.
    if (erro != null) {
      for (StackTraceElement e : erro) {
        msg.append("\n" + e.getClassName());
        msg.append("(");
        msg.append(e.getLineNumber());
        msg.append(")");
      }
    }
    msg.append(
        "\n=====================================================");
    msg.append("\nComentário: ");
    // Normally a JTextArea returns a string here, so the "Comentário null" branch is a guard.
    msg.append(txtComentario.getText() == null ?
               "Comentário null" : txtComentario.getText());
    msg.append(
        "\n=====================================================");
    msg.append("\nÚltimo comando executado: ");
    msg.append(Conexao.getUltimoErro());

    // The raw message becomes the email subject, so a long error text produces a long subject
    // line.
    enviaEmailErro(msg.toString(), mensagem);
  }

  /////////////////////////////////////////////////////////////////////////////
  public void setErro(StackTraceElement[] erro) {
    // The array is stored as given, not copied, and enviaEmail reads it later.
    this.erro = erro;
    String texto = "";
    if (erro != null) {
      for (StackTraceElement e : erro) {
        texto += e.getClassName();
        texto += "(";
        texto += e.getLineNumber();
        texto += ")\n";
      }
    }
    // The stack lines replace any text in the comment area, so the user's comment is typed around
    // them and the frames are sent twice.
    txtComentario.setText(texto);
    ScreenUtil.posicionaTextoTopo(txtComentario);
  }

  /////////////////////////////////////////////////////////////////////////////
  public void setMensagem(String mensagem) {
    // The stored value falls back to "MENSAGEM NULL", while the text area gets the argument as
    // passed.
    if (mensagem == null) {
      this.mensagem = "MENSAGEM NULL";
    }
    else {
      this.mensagem = mensagem;
    }
    // Word wrapping is switched on here, after the text is set.
    txtErro.setText(mensagem);
    txtErro.setWrapStyleWord(true);
    txtErro.setLineWrap(true);
    ScreenUtil.posicionaTextoTopo(txtErro);
  }

  /////////////////////////////////////////////////////////////////////////////
  public void setTela(String tela) {
    this.tela = tela;
  }

  /////////////////////////////////////////////////////////////////////////////
  public static void mostraMensagem(Component owner, String mensagem,
                                    StackTraceElement[] erro) {
    // An empty screen name keeps the Tela section out of the log written by criarMensagemLog.
    mostraMensagem(owner, mensagem, erro, "");
  }

  /////////////////////////////////////////////////////////////////////////////
  public static void mostraMensagem(Component owner, String mensagem,
                                    StackTraceElement[] erro, String tela) {
    // When messages are disabled, nothing is logged or shown; the text only goes to standard
    // output.
    if (!mostrarMensagemErro) {
      System.out.println(mensagem);
      return;
    }
    // Set before the dialog opens so that enviaEmailErro, reached from the send button, dumps this
    // owner's fields.
    pai = owner;
    // The log file is written before any branching, so every displayed case, including the known
    // messages, gets a file. Its return value is ignored.
    gravarLog(mensagem, erro, tela);
    ErrorLogger error = null;
    // The dialog's parent is the panel's top-level window. If that window is neither a Dialog nor
    // a Frame, error stays null and nothing is shown.
    if (owner instanceof JPanel) {
      if ( ( (JPanel) owner).getTopLevelAncestor() instanceof Dialog) {
        error = new ErrorLogger( (Dialog) ( (JPanel) owner).
                                getTopLevelAncestor());
      }
      else if ( ( (JPanel) owner).getTopLevelAncestor() instanceof Frame) {
        error = new ErrorLogger( (Frame) ( (JPanel) owner).getTopLevelAncestor());
      }
    }
    else if (owner instanceof JFrame) {
      error = new ErrorLogger( (Frame) owner);
    }
    else if (owner instanceof JDialog) {
      error = new ErrorLogger( (Dialog) owner);
    }
    else {
      // Owners that are not panels, frames or dialogs, including null, fall back to the
      // Laboratorio singleton as parent.
      error = new ErrorLogger(Laboratorio.getInstancia());
    }
    // The branches below run in order, and only the last opens the send dialog. The first three
    // show a fixed help text instead, and the fourth a rewritten message.
    if (error != null) {
      error.setTela(tela);
      if (mensagemDeImpressora(mensagem)) {
        Funcoes.mensagem(owner,
                         "Não foi possível enviar o documento para a impressora.\n" +
                         "Possíveis soluções:\n" +
                         "-Verifique a conexão da impressora com o computador,\n" +
                         "-Verifique o situação da impressora no sistema operacional,\n" +
                         "-Verifique o mapeamento da impressora em caso de impressora de rede,\n" +
                         "-Verifique o nome da impressora selecionada (Configuração de Estação).\n" +
                         "-Verifique se a impressora selecionada não foi excluída (Configuração da impressora).\n" +
                         "-Verifique se há papel na bandeja de impressão.\n" +
                         "Após verificar as situações tente novamente.\n" +
                         "Caso a situação persista entre em contato com o técnico de informática informando a mensagem:\n" +
                         mensagem, Funcoes.MENSAGEM_ERRO);
      }
      else if (mensagem != null && mensagem.toUpperCase().indexOf("connection reset".toUpperCase()) >= 0) {
        // Matched case-insensitively; the original message is not shown to the user.
        Funcoes.mensagem(owner, "Não foi possível conectar ao servidor de integração de dados.", Funcoes.MENSAGEM_ERRO);
      }
      else if (mensagem != null && mensagem.toUpperCase().indexOf("socket closed".toUpperCase()) >= 0) {
        Funcoes.mensagem(owner, "Não foi possível conectar ao socket de comunicação.", Funcoes.MENSAGEM_ERRO);
      }
      /** Mensagens de erro cujo motivo é conhecido, e já tem tratamento, não precisa  enviar e-mail */
      else if (!Funcoes.textoVazio(mensagem) && (mensagemDeErroExclusao(mensagem) || mensagemDeErroInclusao(mensagem))) {
        String tabela = "tabela";
        // The text after the first "tabela" is appended to the friendly message. Example:
        // "…utilizado na tabela pedidos" gives result " pedidos". A message matched only by
        // "Gravando auto-cópia da filial" has no "tabela", so indexOf returns -1, pos is 5 and the
        // text from index 5 on is used.
        int pos = mensagem.indexOf(tabela) + tabela.length();
        String result = mensagem.substring(pos, mensagem.length());
        String msg = "O registro não pode ser excluído por estar sendo utilizado na tabela";
        // This check is case-sensitive, unlike the matchers that chose this branch, so other
        // casings keep the deletion wording.
        if (mensagem.contains("o registro nao pode ser inserido") ||
            mensagem.contains("o registro não pode ser inserido")) {
          msg = "O registro não pode ser inserido, pois um valor informado não existe na tabela";
        }
        Funcoes.mensagem(owner, msg + result, Funcoes.MENSAGEM_ERRO);
      }
      else {
        // A message containing this phrase is replaced in the dialog by a short connection-loss
        // text, while the log keeps the original.
        if (mensagem != null &&
            mensagem.toLowerCase().indexOf("software caused connection") > -1) {
          error.setMensagem("Perda de conexão ao processar informação.");
        }
        else {
          error.setMensagem(mensagem);
        }
        error.setErro(erro);
        // Blocks here until the user presses a button, because the dialog is modal.
        error.setVisible(true);
      }
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  private static boolean mensagemDeImpressora(String mensagem) {
    // True when the upper-cased message contains any of the listed printer-related phrases. The
    // last two cases need both "A impressora" and a not-found phrase. Null gives false.
    return (mensagem != null &&
            (mensagem.toUpperCase()
             .indexOf("PRINTER IS NOT ACCEPTING JOB") >= 0 ||
             mensagem.toUpperCase()
             .indexOf("O trabalho de impressão falhou ao iniciar.".
                      toUpperCase()) >= 0 ||
             mensagem.toUpperCase()
             .indexOf("Erro ao criar serviço de impressão.".
                      toUpperCase()) >= 0 ||
             mensagem.toUpperCase()
             .indexOf("O documento e atributos não são válidos para o trabalho de impressão.".
                      toUpperCase()) >= 0 ||
             mensagem.toUpperCase()
             .indexOf("Print job failed to start".
                      toUpperCase()) >= 0 ||
             mensagem.toUpperCase()
             .indexOf("PrinterException".
                      toUpperCase()) >= 0 ||
             mensagem.toUpperCase().
             indexOf("invalid flavor".
                     toUpperCase()) >= 0 ||
             mensagem.toUpperCase().
             indexOf("PrintService is no longer available".
                     toUpperCase()) >= 0 ||
             (
                 mensagem.toUpperCase().
                 indexOf("O servidor RPC".
                         toUpperCase()) >= 0) ||
             (mensagem.toUpperCase().
              indexOf("invalid name of print".
                      toUpperCase()) >= 0) ||
             mensagem.toUpperCase().
             indexOf("nome da impressora".
                     toUpperCase()) >= 0 ||
             (mensagem.toUpperCase().
              indexOf("A impressora".
                      toUpperCase()) >= 0 &&
              mensagem.toUpperCase().
              indexOf("não foi encontrada".
                      toUpperCase()) >= 0) ||
              (mensagem.toUpperCase().
               indexOf("A impressora".
                       toUpperCase()) >= 0 &&
               mensagem.toUpperCase().
               indexOf("não foi localizada".
                       toUpperCase()) >= 0))
            );
  }

  /////////////////////////////////////////////////////////////////////////////
  //Uma exception nestas mensagens é esperada, e tem o tratamento com mensagem
  //não sendo necessário enviar e-mail para o desenvolvimento.
  /////////////////////////////////////////////////////////////////////////////
  private static boolean mensagemDeErroExclusao(String mensagem) {
    // Shares the "Gravando auto-cópia da filial" phrase with mensagemDeErroInclusao, so such
    // messages match both, and mostraMensagem shows them with the deletion wording.
    return (mensagem != null &&
            (mensagem.toUpperCase()
             .indexOf("Gravando auto-cópia da filial".
                      toUpperCase()) >= 0 ||
             mensagem.toUpperCase()
             .indexOf("o registro não pode ser excluído, por estar sendo utilizado na tabela".
                      toUpperCase()) >= 0 ||
             mensagem.toUpperCase()
             .indexOf("o registro nao pode ser excluido, por estar sendo utilizado na tabela".
                      toUpperCase()) >= 0
            ));
  }

  /////////////////////////////////////////////////////////////////////////////
  //Uma exception nestas mensagens é esperada, e tem o tratamento com mensagem
  //não sendo necessário enviar e-mail para o desenvolvimento.
  /////////////////////////////////////////////////////////////////////////////
  private static boolean mensagemDeErroInclusao(String mensagem) {
    // Matches only the accented form of the insertion phrase, while mostraMensagem's wording check
    // also accepts the unaccented form.
    return (mensagem != null &&
            (mensagem.toUpperCase()
             .indexOf("Gravando auto-cópia da filial".
                      toUpperCase()) >= 0 ||
             mensagem.toUpperCase()
             .indexOf("o registro não pode ser inserido, pois um valor informado".
                      toUpperCase()) >= 0
            ));
  }

  /////////////////////////////////////////////////////////////////////////////
  public static void setMostrarMensagemErro(boolean mostrarMensagemErro) {
    // Static and global: it affects every later mostraMensagem call in the JVM.
    ErrorLogger.mostrarMensagemErro = mostrarMensagemErro;
  }

  /////////////////////////////////////////////////////////////////////////////
  public static boolean gravarLog(String mensagem, StackTraceElement[] stack,
                                  String tela) {
    // Logs go to a "logs" folder in the user's home directory, one file per call.
    String separator = System.getProperty("file.separator");
    String diretorio = System.getProperty("user.home") +
        System.getProperty("file.separator") + "logs";
    // The name uses server time with pattern yyyyMMddkkmmss. The kk field runs 1 to 24, so
    // midnight is written as 24. Two errors in the same second share one name.
    String arquivo = diretorio +
        separator +
        "evtevex_" +
        Funcoes.formataData("yyyyMMddkkmmss", Funcoes.getDataHoraServidor()) +
        ".log";

    File f = new File(diretorio);
    try {
      // mkdir creates only the last directory level and its result is not checked; a write failure
      // is caught below.
      if (!f.exists()) {
        f.mkdir();
      }
      // For the filtered known messages criarMensagemLog returns an empty string, and that empty
      // text is what gets written.
      StringUtil.escreverArquivoTexto(arquivo,
                                      criarMensagemLog(mensagem, stack,
          tela));
      return true;
    }
    catch (Exception e) {
      // Both paths return true, so callers cannot tell whether the file was written.
      e.printStackTrace();
      return true;
    }
    finally {
      f = null;
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  private static String criarMensagemLog(String mensagem,
                                         StackTraceElement[] stack,
                                         String tela) {
    // Same filter as enviaEmail: known printer, deletion, operator and aborted-transaction texts
    // produce an empty log body.
    if (mensagem != null &&
        (mensagemDeImpressora(mensagem) ||
         mensagem.toUpperCase().indexOf(
             "o registro não pode ser excluído, por estar sendo utilizado na tabela".
             toUpperCase()) >= 0
         || mensagem.toUpperCase().indexOf(
             "o registro nao pode ser excluido, por estar sendo utilizado na tabela".
             toUpperCase()) >= 0
         || mensagem.toUpperCase().indexOf(
             "Operador esperado, verifique a \"Mensagem da Condição\"".
             toUpperCase()) >= 0
         || mensagem.toUpperCase().indexOf(
             "current transaction is aborted, commands ignored until end of transaction block".
             toUpperCase()) >= 0)) {
      return "";
    }
    StringBuilder msg = new StringBuilder();
    // Uses Funcoes.getDataHoraAtual, while the file name in gravarLog uses
    // Funcoes.getDataHoraServidor.
    msg.append(Funcoes.formataData("dd/MM/yyyy kk:mm:ss", Funcoes.getDataHoraAtual()));
    msg.append(
        "\n=====================================================");
    msg.append("\nUsuário: ").append(Variaveis.login);
    // The screen section is added only when a non-empty screen name was given.
    if (!Funcoes.textoVazio(tela)) {
      msg.append(
          "\n=====================================================");
      msg.append("\nTela: ").append(tela);
    }
    msg.append(
        "\n=====================================================");
    msg.append("\nMensagem apresentada: ");
    msg.append(mensagem == null ? "MENSAGEM NULL" : mensagem);
    msg.append(
        "\n=====================================================");
    // A null stack leaves this section empty between the two separators.
    if (stack != null) {
      for (StackTraceElement e : stack) {
        msg.append("\n" + e.getClassName());
        msg.append("(");
        msg.append(e.getLineNumber());
        msg.append(")");
      }
    }
    msg.append(
        "\n=====================================================");
    msg.append("\nÚltimo comando executado: ");
    msg.append(Conexao.getUltimoErro());

    return msg.toString();
  }
}
