/*
 * Registration screen for table metodologia, keyed by branch and code, driven by the status kept
 * by FrmCadPadrao: 1 idle, 2 new record, 3 editing. novo and editar set the status, and
 * controlaCampos enables the fields to match. editar and excluir first pick a code through
 * Pesquisas.metodologia; the focus listener on the code field then loads the description and
 * reference when that field loses focus. salvar and excluir write through SalvaDados and
 * DBUtil.gravaAutoCopia, call Conexao.arquivaSQL when the writes succeed and Conexao.anulaSQL on
 * error, then return the screen to idle with empty fields.
 */
package evtevex.laboratorio.cadastro;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JOptionPane;

public class Metodologia
    extends FrmCadPadrao {
  private JLabel labelCodigo = new JLabel("Código:");
  private TTextField txtCodigo = new TTextField(5, TTextField.INTEIRO);
  private TTextField txtDescricao = new TTextField(200);
  private JLabel labelDescricao = new JLabel("Descrição:");
  private JLabel labelReferencia = new JLabel("Referência:");
  private JTextArea textReferencia = new JTextArea(new TTextAreaDocument(500));
  /**
   * The text area sits inside this scroll pane, and only the scroll pane is placed on the panel.
   */
  private JScrollPane scroll = new JScrollPane(textReferencia);
  /**
   * Code of the last saved record, handed out by getRetornoParaPesquisa; it stays empty until a
   * save reaches that step.
   */
  private String retornoParaPesquisa = "";

  public Metodologia() {
    try {
      jbInit();
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
                                 "Metodologia");
    }
    // Runs even when jbInit failed, because that exception is only reported.
    Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
  }

  public void jbInit() throws Exception {
    this.setName("Metodologia");
    this.setLabelDescricao(
        "Cadastro de métodos de realização de exames");
    this.setLabelFormulario("Cadastro de metodologia");
    setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_metodologia.jpg"));

    labelCodigo.setDisplayedMnemonic('D');
    labelCodigo.setLabelFor(txtCodigo);
    labelCodigo.setBounds(new Rectangle(7, 9, 55, 14));
    txtCodigo.setBounds(new Rectangle(90, 7, 69, 20));
    txtCodigo.setName("txtCodigo");
    txtDescricao.setBounds(new Rectangle(90, 28, 400, 20));
    txtDescricao.setName("txtDescricao");
    labelDescricao.setBounds(new Rectangle(7, 30, 63, 14));
    labelDescricao.setLabelFor(txtDescricao);
    labelDescricao.setDisplayedMnemonic('R');
    labelReferencia.setBounds(new Rectangle(7, 51, 80, 14));
    scroll.setBounds(new Rectangle(90, 49, 400, 80));
    // Sets the enabled states from the current status before any record is loaded.
    controlaCampos();
    textReferencia.setName("textReferencia");
    ScreenUtil.montaSaidaTextArea(textReferencia);
    painelCentral.add(labelCodigo, null);
    painelCentral.add(labelDescricao, null);
    painelCentral.add(txtCodigo, null);
    painelCentral.add(txtDescricao, null);
    painelCentral.add(labelReferencia);
    painelCentral.add(scroll);
    // The lookup runs only for a non-empty numeric code, which is appended to the query text after
    // that check, together with the default branch.
    txtCodigo.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        if ( (txtCodigo.getText().trim().length() > 0) &&
            (Funcoes.isNumeric(txtCodigo.getText().trim()))) {
          Statement st = Conexao.getStatement();
          try {
            if (st != null) {
              StringBuffer buf = new StringBuffer(
                  "select met_codigo, met_descricao, met_referencia from metodologia ");
              buf.append("where fil_codigo = ");
              buf.append(Variaveis.filialPadrao);
              buf.append(" and met_codigo = ");
              buf.append(txtCodigo.getText());
              ResultSet rs = Conexao.executeQuery(st, buf.toString());
              // When a row is found, the fields are filled and the code field is locked, so the
              // loaded record can't be swapped while editing. Otherwise the user is told and the
              // screen falls back to status 1, which disables every field.
              if (rs.next()) {
                txtDescricao.setText(rs.getString("met_descricao"));
                textReferencia.setText(rs.getString("met_referencia"));
                txtCodigo.setEnabled(false);
              } else {
                Funcoes.mensagem(Metodologia.this,
                                 "Código não localizado, edição não permitida",
                                 Funcoes.MENSAGEM_INFORMACAO);
                setStatus(1);
                controlaCampos();
              }
            }
            if (st != null)
              st.close();
          } catch (SQLException sqlex) {
            ErrorLogger.mostraMensagem(Metodologia.this, sqlex.getMessage(),
                                       sqlex.getStackTrace(), "Metodologia");
          }
        }
      }
    });
  }

  @Override
public void defineAcessos() {
    // Leading zeros vanish on parsing: "0101900401" becomes 101900401. The insert, edit and delete
    // codes differ from the access code 101900400 only in their last two digits.
    setModuloAcesso(this.getModuloAcesso());
    setModuloInsere(Long.parseLong("0101900401"));
    setModuloEdita(Long.parseLong("0101900402"));
    setModuloApaga(Long.parseLong("0101900403"));
  }

  /**
   * Opens the methodology search; a pick only puts met_codigo into the code field, and the focus
   * listener fills the other fields later. Returns false when the search returns null.
   */
  private boolean pesquisar() {
    Hashtable resultado = Pesquisas.metodologia(getTopLevelAncestor(), false);
    boolean retorno = resultado != null;
    if (retorno) {
      txtCodigo.setText(resultado.get("met_codigo").toString());
    }
    txtCodigo.requestFocus();
    return retorno;
  }

  @Override
public void cancelar() {
    // Continues only when the confirmation returns YES_OPTION. Any other answer keeps the typed
    // data and the current status.
    if (Funcoes.mensagem(this,
                         "As informações adicionadas serão perdidas.",
                         Funcoes.MENSAGEM_PERGUNTA) ==
        JOptionPane.YES_OPTION) {
      limparCampos();
      setStatus(1);
      controlaCampos();
    }
  }

  @Override
public void editar() {
    limparCampos();
    // Status 3 enables the code field before focus moves to it, so leaving that field triggers the
    // lookup.
    if (pesquisar()) {
      setStatus(3);
      controlaCampos();
      txtCodigo.grabFocus();
    }
  }

  @Override
public void excluir() {
    limparCampos();
    // The delete is keyed by the default branch and the code the search returned.
    if (pesquisar()) {
      if (Funcoes.mensagem(this,
                           "Deseja excluir o registro selecionado?",
                           Funcoes.MENSAGEM_PERGUNTA) ==
          JOptionPane.YES_OPTION) {
        // Status is reset before the delete runs, so the screen ends idle whatever the outcome.
        setStatus(1);
        controlaCampos();
        try {
          Statement statement = Conexao.getStatement();
          if (statement != null) {
            // DELETE is used here. salvar uses INSERT or UPDATE.
            SalvaDados salvar = new SalvaDados("metodologia",
                                               SalvaDados.DELETE);
            salvar.adicionaCampo("fil_codigo", 2, false, true,
                                 Variaveis.filialPadrao);
            salvar.adicionaCampo("met_codigo", 2, false, true,
                                 txtCodigo.getText());
            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo",
                                  ParametrosGerais.getCopiaMetodologia());
            Conexao.arquivaSQL();
          }
        } catch (Exception ex) {
          try {
            Conexao.anulaSQL();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
                                       "Metodologia");
          } catch (Exception e) {}
        }
      }
    }
    // Clears the code the search put in, also when the user declined the delete or the search
    // returned nothing.
    limparCampos();
  }

  @Override
public void fechar() {
    // Closes at once when idle (status 1). Otherwise the confirmation must return YES_OPTION.
    if ( (getStatus() == 1) ||
        (Funcoes.mensagem(this,
                          "Deseja excluir o registro selecionado?",
                          Funcoes.MENSAGEM_PERGUNTA) ==
         JOptionPane.YES_OPTION)) {
      setVisible(false);
    }
  }

  @Override
public void novo() {
    // For a new record, description and reference become editable; the code stays disabled because
    // salvar generates it.
    limparCampos();
    setStatus(2);
    controlaCampos();
    txtDescricao.grabFocus();
  }

  @Override
public void salvar() {
    if (validaCampos()) {
      Statement statement = Conexao.getStatement();
      // Without a statement nothing is written, and the fields and status are kept as they are.
      if (statement != null) {
        try {
          String codigo = txtCodigo.getText();
          if (getStatus() == 2) {
            // New records take their code from the metodologia sequence; edits keep the code shown
            // in the field.
            codigo = DBUtil.getSequencia(statement, "metodologia", true);
          }
          SalvaDados salvar = new SalvaDados("metodologia",
                                             getStatus() == 2 ?
                                             SalvaDados.INSERT :
                                             SalvaDados.UPDATE);
          // Quoting is switched off; the two text values below are passed through getTextDBEscape
          // and StringUtil.textoDBEscape before being added.
          salvar.setAdicionarAspasSimplesString(false);
          salvar.adicionaCampo("fil_codigo", 2, false, true,
                               Variaveis.filialPadrao);
          salvar.adicionaCampo("met_codigo", 2, false, true,
                               codigo);
          salvar.adicionaCampo("met_descricao", 0, true, false,
                               txtDescricao.getTextDBEscape());
          salvar.adicionaCampo("met_referencia", 0, true, false,
                               StringUtil.textoDBEscape(textReferencia.getText()));
          // Integer.parseInt throws on a non-numeric code; that lands in the catch and leads to
          // Conexao.anulaSQL like any other failure.
          DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo",
                                ParametrosGerais.getCopiaMetodologia(),
                                "metodologia", Integer.parseInt(codigo));
          Util.gravaAlteracaoMetodologia(statement, codigo);
          // Set only when every write above returned without throwing.
          retornoParaPesquisa = codigo;
          Conexao.arquivaSQL();
        } catch (Exception ex) {
          try {
            Conexao.anulaSQL();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
                                       "Metodologia");
          } catch (Exception e) {}
        }
        // Runs after both success and failure, so typed data is cleared even when a save fails.
        limparCampos();
        setStatus(1);
        controlaCampos();
      }
    }
  }

  private void controlaCampos() {
    // Status 1 disables all three fields, 2 enables description and reference, and 3 also enables
    // the code.
    txtCodigo.setEnabled(getStatus() == 3);
    txtDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
    textReferencia.setEnabled(getStatus() == 3 || getStatus() == 2);
  }

  private void limparCampos() {
    txtCodigo.setText("");
    txtDescricao.setText("");
    textReferencia.setText("");
  }

  @Override
public boolean validaCampos() {
    // The code is checked only while editing, because a new record gets it from the sequence.
    // Example: in status 3 a code of "" fails the first test and "12a" fails the second.
    if (getStatus() == 3) {
      if (txtCodigo.getText().trim().length() == 0) {
        Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
        txtCodigo.grabFocus();
        return false;
      } else if ( (txtCodigo.getText().trim().length() > 0) &&
                 (!Funcoes.isNumeric(txtCodigo.getText()))) {
        Funcoes.mensagem(this, "Campo código com valor incorreto",
                         Funcoes.MENSAGEM_ERRO);
        txtCodigo.selectAll();
        txtCodigo.grabFocus();
        return false;
      }
    }
    // A description is required in both modes; blank or spaces-only text fails.
    if (txtDescricao.getText().trim().length() == 0) {
      Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
      txtDescricao.selectAll();
      txtDescricao.grabFocus();
      return false;
    }
    return true;
  }

  /**
   * Static so it can be read without an instance; defineAcessos passes it to setModuloAcesso.
   */
  public static long getModuloAcesso() {
    return Long.parseLong("0101900400");
  }

  @Override
public String getRetornoParaPesquisa() {
    return retornoParaPesquisa;
  }

  @Override
public String getCampoRetornoParaPesquisa() {
    // Names the column whose value getRetornoParaPesquisa supplies.
    return "met_codigo";
  }
}
