/*
 * Swing form built on FrmCadPadrao that creates, edits and deletes medication records, each with a
 * list of linked principle codes shown in a table. Status 1 means no record is open, 2 means new
 * and 3 means edit: novo and editar set it, controlaCampos enables fields from it, and salvar
 * picks INSERT or UPDATE by it. In edit mode, the record and its links are loaded when the code
 * field loses focus. salvar writes the record, then deletes and reinserts every link row from the
 * table, finishing with Conexao.arquivaSQL, or Conexao.anulaSQL on failure. Loads and writes
 * filter or key on Variaveis.filialPadrao.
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
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

public class Medicamento extends FrmCadPadrao {
  private JLabel labelCodigo;
  private TTextField txtCodigo;
  private TTextField txtDescricao;
  private JLabel labelDescricao;
  private JLabel labelFabricante;
  private TTextField txtFabricante;
  private JTabbedPane abas;
  private JTextArea indicacoes;
  private JTextArea interacoes;
  private JPanel panelPrincipios;
  private TTextField txtCodPri;
  private TTextField txtDescPri;
  private JButton botaoPri;
  private JTable tabelaPri;
  private JScrollPane scroll;
  private JButton botaoOK;
  private JLabel labelPri;
  /**
   * Two columns: column 0 holds the principle code and column 1 its description. botaoOK checks
   * column 0 for duplicates, and salvar reads only column 0.
   */
  private ModeloGridTable modelo;

  /**
   * Set to the code written by the latest salvar and returned through getRetornoParaPesquisa; it
   * stays empty until a save reaches that point.
   */
  private String retornoParaPesquisa = "";
  
  /**
   * The base module id is the same value the static getModuloAcesso returns; the other three ids
   * gate insert, edit and delete.
   */
  public void defineAcessos() {
    setModuloAcesso(getModuloAcesso());
    setModuloInsere(Long.parseLong("0101900121"));
    setModuloEdita(Long.parseLong("0101900122"));
    setModuloApaga(Long.parseLong("0101900123"));
  }
  
  /**
   * If jbInit throws, the error is shown through ErrorLogger and not rethrown, so the form is
   * still built and the upper-case setting is still applied afterwards.
   */
  public Medicamento() {
    try {
      jbInit();
    }
    catch (Exception ex) {
        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Medicamento");
    }
    Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
  }

  /**
   * Lays out components with absolute bounds on null-layout panels and registers every listener;
   * the listeners run the record and principle lookups.
   */
  public void jbInit() throws Exception {
    this.setName("Medicamento");
    labelCodigo = new JLabel();
    txtCodigo = new TTextField(5, TTextField.INTEIRO);
    txtCodigo.setName("txtCodigo");
    txtDescricao = new TTextField(80);
    txtDescricao.setName("txtDescricao");
    labelDescricao = new JLabel();
    labelFabricante = new JLabel();
    labelPri = new JLabel("Código");
    txtFabricante = new TTextField(80);
    txtFabricante.setName("txtFabricante");
    abas = new JTabbedPane(JTabbedPane.TOP);
    indicacoes = new JTextArea(new TTextAreaDocument(2000));
    indicacoes.setName("indicacoes");
    interacoes = new JTextArea(new TTextAreaDocument(2000));
    interacoes.setName("interacoes");
    panelPrincipios = new JPanel(null);
    botaoPri = new JButton("");
    botaoPri.setName("botaoPri");
    Funcoes.imagemPesquisa(botaoPri);
    txtCodPri = new TTextField(5, TTextField.INTEIRO);
    txtCodPri.setName("txtCodPri");
    txtDescPri = new TTextField(80);
    txtDescPri.setName("txtDescPri");
    // The principle description is display-only; only the txtCodPri focus listener writes it.
    txtDescPri.setEditable(false);
    txtDescPri.setFocusable(false);
    botaoOK = new JButton("OK");
    botaoOK.setName("botaoOK");
    modelo = new ModeloGridTable(new String[] {"Código", "Príncipio"});
    tabelaPri = new JTable(modelo);
    tabelaPri.setName("tabelaPri");
    modelo.setColumnSize(new int[] {70, 0}, tabelaPri);
    scroll = new JScrollPane(tabelaPri);

    labelPri.setBounds(new Rectangle(5, 4, 45, 15));
    txtCodPri.setBounds(new Rectangle(5, 19, 48, 20));
    botaoPri.setBounds(new Rectangle(54, 19, 20, 20));
    txtDescPri.setBounds(new Rectangle(76, 19, 300, 20));
    botaoOK.setBounds(new Rectangle(378, 19, 40, 20));
    botaoOK.setMargin(new Insets(2, 2, 2, 2));
    botaoPri.setFocusable(false);
    scroll.setBounds(new Rectangle(5, 41, 413, 217));

    panelPrincipios.add(labelPri, null);
    panelPrincipios.add(txtCodPri, null);
    panelPrincipios.add(botaoPri, null);
    panelPrincipios.add(txtDescPri, null);
    panelPrincipios.add(botaoOK, null);
    panelPrincipios.add(scroll, null);

    abas.setName("abas");
    abas.addTab("Indicações", new JScrollPane(indicacoes));
    abas.addTab("Interações", new JScrollPane(interacoes));
    abas.addTab("Príncipios", panelPrincipios);
    this.setLabelDescricao("Cadastro de medicamentos para utilização em dados clínicos de pacientes");
    this.setLabelFormulario("Cadastro de medicamentos");
    this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_medicamento.jpg"));
    labelCodigo.setDisplayedMnemonic('D');
    labelCodigo.setLabelFor(txtCodigo);
    labelCodigo.setText("Código:");
    labelCodigo.setBounds(new Rectangle(7, 9, 55, 14));
    txtCodigo.setBounds(new Rectangle(80, 7, 69, 20));
    txtDescricao.setBounds(new Rectangle(80, 28, 400, 20));
    txtFabricante.setBounds(new Rectangle(80, 49, 400, 20));

    labelDescricao.setBounds(new Rectangle(7, 30, 63, 14));
    labelDescricao.setText("Descrição:");
    labelDescricao.setLabelFor(txtDescricao);
    labelDescricao.setDisplayedMnemonic('R');
    labelFabricante.setText("Fabricante:");
    labelFabricante.setBounds(new Rectangle(7, 51, 70, 14));
    abas.setBounds(new Rectangle(7, 72, 470, 300));
    // Runs before the components are added, so their initial enabled state follows whatever status
    // FrmCadPadrao starts with.
    this.controlaCampos();
    this.painelCentral.add(labelCodigo, null);
    this.painelCentral.add(labelDescricao, null);
    this.painelCentral.add(txtCodigo, null);
    this.painelCentral.add(txtDescricao, null);
    this.painelCentral.add(labelFabricante, null);
    this.painelCentral.add(txtFabricante, null);
    this.painelCentral.add(abas, null);

    indicacoes.setWrapStyleWord(true);
    indicacoes.setLineWrap(true);
    interacoes.setWrapStyleWord(true);
    interacoes.setLineWrap(true);
    ScreenUtil.montaSaidaTextArea(indicacoes);
    ScreenUtil.montaSaidaTextArea(interacoes);

    // This is the only place a record is loaded. It queries only when the code is non-empty and
    // passes Funcoes.isNumeric, so an empty field leaves the form untouched.
    txtCodigo.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        if (txtCodigo.getText().trim().length() > 0 &&
            Funcoes.isNumeric(txtCodigo.getText().trim())) {
          Statement st = Conexao.getStatement();
         try {
           if (st != null) {
             StringBuffer buf = new StringBuffer("select mto_descricao, mto_fabricante, mto_indicacao, mto_interacao ");
             buf.append("from medicamentos where fil_codigo = ");
             buf.append(Variaveis.filialPadrao);
             buf.append(" and mto_codigo = ");
             buf.append(txtCodigo.getText());
             ResultSet rs = Conexao.executeQuery(st, buf.toString());
             if (rs.next()) {
               txtDescricao.setText(rs.getString("mto_descricao"));
               txtFabricante.setText(rs.getString("mto_fabricante"));
               indicacoes.setText(rs.getString("mto_indicacao"));
               interacoes.setText(rs.getString("mto_interacao"));
               ScreenUtil.posicionaTextoTopo(indicacoes);
               ScreenUtil.posicionaTextoTopo(interacoes);
               // The same buffer is emptied and reused for the links query.
               buf.delete(0, buf.length());
               buf.append("select a.prc_codigo, b.prc_descricao from medprincipios a ");
               // The left join keeps link rows whose principle is absent from principios, so their
               // description column comes back null.
               buf.append("left join principios b on a.fil_codigo = b.fil_codigo and a.prc_codigo = b.prc_codigo where a.fil_codigo = ");
               buf.append(Variaveis.filialPadrao);
               buf.append(" and a.mto_codigo = ");
               buf.append(txtCodigo.getText());
               buf.append(" order by b.prc_descricao");
               ResultSet pri = Conexao.executeQuery(st, buf.toString());
               while (pri.next()) {
                 modelo.addLine(new Object[] {pri.getString("prc_codigo"),
                                pri.getString("prc_descricao")});
               }
               pri.close();
               // Disabling the code field after a hit keeps the key shown on screen equal to the
               // one salvar will UPDATE.
               txtCodigo.setEnabled(false);
             }
             else {
               Funcoes.mensagem(Medicamento.this,
                                "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
               // An unknown code drops the form back to status 1, which disables editing through
               // controlaCampos.
               setStatus(1);
               controlaCampos();
             }
           }
           if (st != null) st.close();
          }
          catch (SQLException sqlex) {
              ErrorLogger.mostraMensagem(Medicamento.this, sqlex.getMessage(), sqlex.getStackTrace(), "Medicamento");
          }
        }
      }
    });

    botaoPri.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        buscaPrincipios();
      }
    });

     botaoOK.addActionListener(new java.awt.event.ActionListener() {
       public void actionPerformed(ActionEvent e) {
        // A line is added only when the lookup did not mark the code "Não cadastrado", the code is
        // non-empty, and modelo.localizar finds no row with that code in column 0. For example,
        // entering 12 when 12 is already listed adds nothing but still clears the inputs and
        // refocuses txtCodPri.
        if (!txtDescPri.getText().equals("Não cadastrado") && 
           txtCodPri.getText().trim().length() > 0 &&
          modelo.localizar(0,txtCodPri.getText()) < 0) {
          modelo.addLine(new String[] {txtCodPri.getText(), txtDescPri.getText()});
         }
         txtCodPri.clear();
         txtDescPri.clear();
         txtCodPri.selectAll();
         txtCodPri.grabFocus();
       }
     });

     // Delete removes the selected row from the table only. The database changes on the next
     // salvar, which rewrites all links from the table.
     tabelaPri.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_DELETE &&
              Funcoes.mensagem(Medicamento.this,
                               "Deseja excluir o registro selecionado?",
              Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            modelo.removeLine(tabelaPri.getSelectedRow());
          }
        }
     });

     // The "Não cadastrado" text set here is the marker botaoOK checks. A non-numeric code sets it
     // without querying, and a numeric code with no row in principios sets it after the query.
     txtCodPri.addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
           if (txtCodPri.getText().trim().length() > 0) {
             if (!Funcoes.isNumeric(txtCodPri.getText().trim())) {
               txtDescPri.setText("Não cadastrado");
               return;
             }
             Statement st = Conexao.getStatement();
             if (st != null) {
               try {
                 ResultSet rs = Conexao.executeQuery(st,"select prc_descricao from principios where fil_codigo = " +
                     Variaveis.filialPadrao +
                     " and prc_codigo="  + txtCodPri.getText().trim());
                 if (rs.next())
                   txtDescPri.setText(rs.getString("prc_descricao"));
                 else {
                   txtDescPri.setText("Não cadastrado");
                 }
               }
               catch (SQLException sqlex) {
                   Funcoes.mensagem(Medicamento.this,
                                    "Situação inesperada.\nMensagem apresentada:",
                                    Funcoes.MENSAGEM_INFORMACAO);
                    // After a query error the form returns to status 1.
                    setStatus(1);
                    controlaCampos();
               }
             }
           }
         }
     });
  }

  /**
   * Returns true only if the search dialog returned a row; its mto_codigo is then copied into
   * txtCodigo. Focus goes back to txtCodigo in both cases, and the record loads only when that
   * field later loses focus.
   */
  private boolean pesquisar() {
    Hashtable resultado =  Pesquisas.medicamentos(this.getTopLevelAncestor(), false);
    boolean retorno = resultado != null;
    if (retorno)
      txtCodigo.setText(resultado.get("mto_codigo").toString());
    txtCodigo.requestFocus();
    return retorno;
  }


  /**
   * Clears the form and returns to status 1 only if the user confirms; otherwise nothing changes.
   */
  public void cancelar() {
    if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.",
            Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
      limparCampos();
      setStatus(1);
      controlaCampos();
    }
  }

  /**
   * Clears first so rows from an earlier record don't remain in the table. After a search hit,
   * status 3 enables txtCodigo, and focusing it sets up the load that its focus listener runs when
   * focus moves on.
   */
  public void editar() {
    limparCampos();
    if (pesquisar()) {
      setStatus(3);
      controlaCampos();
      txtCodigo.grabFocus();
    }
  }

  /**
   * Deletes only after both a search hit and a confirmation. The status returns to 1 before the
   * delete runs, and the form is cleared at the end whatever happened.
   */
  public void excluir() {
    limparCampos();
    if (pesquisar()) {
      if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?",
                         Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
        setStatus(1);
        controlaCampos();
        try {
           Statement statement = Conexao.getStatement();
           if (statement != null) {
             // Given only the two key fields, DELETE removes the matching medicamentos row.
             // salvar uses it the same way for the medprincipios links.
             SalvaDados salvar = new SalvaDados("medicamentos", SalvaDados.DELETE);
             salvar.adicionaCampo("fil_codigo", 2, false, true,
                                  Variaveis.filialPadrao);
             salvar.adicionaCampo("mto_codigo", 2, false, true,
                                  txtCodigo.getText());
             // The write goes through DBUtil.gravaAutoCopia with the
             // ParametrosGerais.getCopiaMedicamento setting; arquivaSQL runs only if it did not
             // throw.
             DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedicamento());
             Conexao.arquivaSQL();
           }
        }
        catch (Exception ex) {
          try {
            Conexao.anulaSQL();
              ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Medicamento");
          }
          catch (Exception e) {} //Erro na anulação de arquivo SQL foi suprimido
        }
      }
    }
    limparCampos();
  }

  /**
   * In status 1 the form hides without asking; in any other status it hides only after the user
   * answers yes.
   */
  public void fechar() {
    if (getStatus() == 1 || 
        (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?",
                      Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION))
       this.setVisible(false);
  }

  /**
   * In status 2 controlaCampos keeps txtCodigo disabled, because salvar takes the new code from
   * DBUtil.getSequencia.
   */
  public void novo() {
    limparCampos();
    setStatus(2);
    controlaCampos();
    txtDescricao.grabFocus();
  }

  /**
   * Does nothing when validation fails or no Statement is available, leaving the form as it was.
   * Otherwise the form is cleared and set to status 1 after the attempt, even when it failed.
   */
  public void salvar() {
    if (validaCampos()){
     Statement statement = Conexao.getStatement();
     if (statement != null) {
       try {
         String codigo = txtCodigo.getText();
         if (getStatus() == 2) {
           // New records get their code from the "medicamentos" sequence. The returned text is
           // parsed with Integer.parseInt below, so it must be numeric.
           codigo = DBUtil.getSequencia(statement, "medicamentos", true);
         }
         SalvaDados salvar =
             new SalvaDados("medicamentos",
                            getStatus() == 2 ? SalvaDados.INSERT : SalvaDados.UPDATE);
         salvar.setAdicionarAspasSimplesString(false);
         salvar.adicionaCampo("fil_codigo", 2, false, true,
                              Variaveis.filialPadrao);
         salvar.adicionaCampo("mto_codigo", 2, false, true, codigo);
         // Text values go through getTextDBEscape or StringUtil.textoDBEscape before they are
         // added.
         salvar.adicionaCampo("mto_descricao", 0, true, false, txtDescricao.getTextDBEscape());
         salvar.adicionaCampo("mto_interacao", 0, true, false, StringUtil.textoDBEscape(interacoes.getText()));
         salvar.adicionaCampo("mto_indicacao", 0, true, false, StringUtil.textoDBEscape(indicacoes.getText()));
         salvar.adicionaCampo("mto_fabricante", 0, true, false, txtFabricante.getTextDBEscape());
         DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedicamento(), "medicamentos",
                               Integer.parseInt(codigo));
         // Util.gravaAlteracaoMedicamento runs on the same Statement right after the main row is
         // written.
         Util.gravaAlteracaoMedicamento(statement, codigo);
         // The same SalvaDados is reused: limpar drops the earlier fields before the table and
         // operation are switched.
         salvar.limpar();
         salvar.setTabela("medprincipios");
         // Links are replaced, not merged. All medprincipios rows for this code are deleted, then
         // one row is inserted per table line, so table rows 3 and 7 mean one DELETE followed by
         // two INSERTs, and an empty table leaves no links.
         salvar.setOperacao(SalvaDados.DELETE);
         salvar.adicionaCampo("fil_codigo", 2, false, true,
                              Variaveis.filialPadrao);
         salvar.adicionaCampo("mto_codigo", 2, false, true, codigo);
         DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedicamento());
         for (int i = 0; i < modelo.getRowCount(); i++) {
           salvar.limpar();
           salvar.setTabela("medprincipios");
           salvar.setOperacao(SalvaDados.INSERT);
           salvar.adicionaCampo("fil_codigo", 2, false, true,
                                Variaveis.filialPadrao);
           salvar.adicionaCampo("mto_codigo", 2, false, true,
                                codigo);
           salvar.adicionaCampo("prc_codigo", 2, false, true,
                                modelo.getValueAt(i, 0));
           DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedicamento());
         }
         // Recorded before arquivaSQL, so it is already set if that call throws.
         retornoParaPesquisa = codigo;
         Conexao.arquivaSQL();
       }
         catch (Exception ex) {
           try {
             Conexao.anulaSQL();
             ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Medicamento");
           }
           catch (Exception e) {} //Erro na anulação de arquivo SQL foi suprimido
         }
         limparCampos();
         setStatus(1);
         controlaCampos();
       }
     }
   }

  /**
   * Status 1 disables everything. Status 2 enables all but the code field, and status 3 enables
   * all of them, including the code field.
   */
  private void controlaCampos() {
    txtCodigo.setEnabled(getStatus() == 3);
    txtDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
    txtFabricante.setEnabled(getStatus() == 3 || getStatus() == 2);
    abas.setEnabled(getStatus() == 3 || getStatus() == 2);
    txtCodPri.setEnabled(getStatus() == 3 || getStatus() == 2);
    botaoPri.setEnabled(getStatus() == 3 || getStatus() == 2);
    botaoOK.setEnabled(getStatus() == 3 || getStatus() == 2);
    scroll.setEnabled(getStatus() == 3 || getStatus() == 2);
  }

  /**
   * Resets every input, empties the principle table and selects the first tab; the status is left
   * unchanged.
   */
  private void limparCampos() {
    txtCodigo.setText("");
    txtDescricao.setText("");
    txtFabricante.setText("");
    indicacoes.setText("");
    interacoes.setText("");
    txtCodPri.setText("");
    txtDescPri.setText("");
    modelo.clear();
    abas.setSelectedIndex(0);
  }

  /**
   * Stops at the first failure, shows a message and focuses the failing field. The code is checked
   * only in status 3 (present and numeric), while the description is required in every status.
   */
  public boolean validaCampos() {
    if (getStatus() == 3) {
      if (txtCodigo.getText().trim().length() == 0) {
        Funcoes.mensagem(this, "Campo código não informado",
                         Funcoes.MENSAGEM_ERRO);
        txtCodigo.grabFocus();
        return false;
      }
      if (txtCodigo.getText().trim().length() > 0 &&
          !Funcoes.isNumeric(txtCodigo.getText())) {
        Funcoes.mensagem(this, "Campo código com valor incorreto",
                         Funcoes.MENSAGEM_ERRO);
        txtCodigo.selectAll();
        txtCodigo.grabFocus();
        return false;
      }
    }
    if (txtDescricao.getText().trim().length() == 0) {
      Funcoes.mensagem(this, "Campo descrição não informado",
                       Funcoes.MENSAGEM_ERRO);
      txtDescricao.selectAll();
      txtDescricao.grabFocus();
      return false;
    }
    return true;
  }

   /**
    * Fills only the code. The description appears when txtCodPri loses focus, and its listener
    * performs the lookup.
    */
   private void buscaPrincipios() {
     Hashtable resultado = Pesquisas.principios(this.getTopLevelAncestor(),true);
     if (resultado != null) {
       txtCodPri.setText(resultado.get("prc_codigo").toString());
     }
     txtCodPri.grabFocus();
   }

   /**
    * Opens the principle search only while txtCodPri has focus; otherwise the call does nothing.
    */
   public void pressioneiF2() {
     if (txtCodPri.hasFocus())
       this.buscaPrincipios();
   }

   /**
    * Static so the id can be read without building the form; defineAcessos reuses it.
    */
   public static long getModuloAcesso() {
      return Long.parseLong("0101900120");
   }

    @Override
    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }
    
    /**
     * Names the column that matches the value getRetornoParaPesquisa returns.
     */
    @Override
    public String getCampoRetornoParaPesquisa() {
        return "mto_codigo";
    }
}
