/*
 * Swing form that registers equipment for the current branch (Variaveis.filialPadrao) and the
 * material/patrimony pairs attached to each one, reading from and writing to the interface,
 * interfacematerial, setores and material tables. The inherited status drives the whole form: novo
 * sets 2, editar sets 3, and cancelar, salvar and load failures return to 1, after which
 * controlaCampos re-enables fields to match. In edit mode a search fills the code field, and
 * losing focus on that field loads the record and its materials. Materials are looked up by code
 * to fill the patrimony combo and the patrimonioSetor map, and OK appends a row only if the
 * patrimony's sector equals the form's sector. Saving writes the interface row, deletes and
 * reinserts every material row, calls Conexao.arquivaSQL, and always ends by clearing the form
 * back to status 1.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.cadastro.interfaceamento.consulta.ConsultaLog;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * Registers itself as the ActionListener of buttonBuscaMaterial and buttonOK, because the factory
 * calls pass this; actionPerformed tells the two apart by event source.
 */
public class Interface extends FrmCadPadrao implements ActionListener {

  private JLabel labelCodigo;
  private TTextField txtCodigo;
  private TTextField txtDescricao;
  private TTextField txtFabricante;
  private JLabel labelDescricao;
  private JButton buttonBuscaSetor;
  private JLabel labelSetor;
  private TTextField txtCodSetor;
  private TTextField txtDescSetor;
  private JLabel labelAquisicao;
  private TTextField txtDataAquisicao;
  private JLabel labelFabricante;
  private JCheckBox checkComodato;

  /**
   * Opens the date picker for txtDataAquisicao; F2 on that field does the same through
   * pressioneiF2.
   */
  private JButton buttonBuscaData = new JButton();
  private JCheckBox checkContadorCelulas = new JCheckBox("Permitir contador de células na Liberação de Exame");
  private JCheckBox checkNaoGravarLog = new JCheckBox("Não gravar os logs de comunicação");
  private JCheckBox checkInativo = ComponenteFactory.novoJCheckBox("Inativo", 'I');
  private JButton buttonConsultar;

  private JPanel panelMaterial = ComponenteFactory.novoJPanel(
          new GridBagLayout(), new TitledBorder("Materiais que compõem o equipamento"));
  private TTextField textCodigoMaterial = new TTextField(5, TTextField.INTEIRO);
  private JLabel labelDescricaoMaterial = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
  /**
   * Holds the patrimony numbers found by buscaMaterialPatrimonio for the material code typed; it
   * is cleared before each lookup, after each OK and in limparCampos.
   */
  private JComboBox comboPatrimonio = new JComboBox();
  // armazena o relacionamento Patrimonio - Setor para validar se o material pertence também ao setor do equipamento
  private HashMap<String, String> patrimonioSetor = new HashMap<String, String>();
  private JButton buttonBuscaMaterial = ComponenteFactory.novoJButton(this, true);
  private JButton buttonOK = ComponenteFactory.novoJButton("OK", this);
  // cod material, descrição material, patrimônio
  private ModeloGridTable modeloMaterial = new ModeloGridTable(new String[]{"Código", "Material", "Patrimônio"});
  private JTable tabelaMaterial = new JTable(modeloMaterial);
  /**
   * Column indexes into modeloMaterial, in the same order as its header array; salvar reads the
   * code and patrimony columns by these indexes.
   */
  private final int COLUNA_CODIGO = 0;
  private final int COLUNA_DESCRICAO = 1;
  private final int COLUNA_PATRIMONIO = 2;

  /**
   * Armazena o retorno do método {@link #salvar()}, ele permite o retorno da
   * pesquisa.
   */
  private String retornoParaPesquisa = "";

  /**
   * Description of the last record loaded by the code field's focus handler, passed to
   * ConsultaLog; limparCampos does not reset it.
   */
  private String nomeInterface = "";

  @Override
  public void defineAcessos() {
    setModuloAcesso(getModuloAcesso());
    setModuloInsere(Long.parseLong("0101901301"));
    setModuloEdita(Long.parseLong("0101901302"));
    setModuloApaga(Long.parseLong("0101901303"));
  }

  /**
   * A failure inside jbInit is logged and the constructor goes on, so the upper-case setting is
   * still applied to whatever components were already built.
   */
  public Interface() {
    try {
      jbInit();
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Interface");
    }
    Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
  }

  /**
   * Builds the absolute-positioned main panel, the GridBag material panel and every listener; the
   * focus listeners on the code fields are what load data, so their order relative to
   * controlaCampos only matters for which fields can get focus.
   */
  public void jbInit() throws Exception {
    this.setName("Interface");
    setLabelDescricao("Cadastro de equipamentos para interfaceamento de exames");
    setLabelFormulario("Cadastro de interfaces");
    setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/p_interfac.jpg"));

    comboPatrimonio.setName("comboPatrimonio");
    labelCodigo = new JLabel();
    labelFabricante = new JLabel();
    txtCodigo = new TTextField(5, TTextField.INTEIRO);
    txtCodigo.setName("txtCodigo");
    txtDescricao = new TTextField(80);
    txtDescricao.setName("txtDescricao");
    txtFabricante = new TTextField(80);
    txtFabricante.setName("txtFabricante");
    labelDescricao = new JLabel();
    buttonBuscaSetor = new JButton();
    labelSetor = new JLabel();
    txtCodSetor = new TTextField(5, TTextField.INTEIRO);
    txtCodSetor.setName("txtCodSetor");
    txtDescSetor = new TTextField();
    labelAquisicao = new JLabel();
    txtDataAquisicao = new TTextField(10, TTextField.DATA);
    txtDataAquisicao.setName("txtDataAquisicao");
    checkComodato = new JCheckBox("Comodato");
    checkComodato.setName("checkComodato");

    labelCodigo.setDisplayedMnemonic('D');
    labelCodigo.setLabelFor(txtCodigo);
    labelCodigo.setText("Código:");
    labelCodigo.setBounds(new Rectangle(5, 9, 55, 14));
    txtCodigo.setText("");
    txtCodigo.setBounds(new Rectangle(97, 7, 69, 20));
    txtDescricao.setBounds(new Rectangle(97, 28, 400, 20));
    txtDescricao.setText("");
    labelDescricao.setBounds(new Rectangle(5, 30, 63, 14));
    labelDescricao.setText("Descrição:");
    labelDescricao.setLabelFor(txtDescricao);
    labelDescricao.setDisplayedMnemonic('R');
    labelFabricante.setBounds(new Rectangle(5, 51, 90, 14));
    labelFabricante.setText("Fabricante:");
    txtFabricante.setText("");
    txtFabricante.setBounds(new Rectangle(97, 49, 400, 20));
    labelSetor.setText("Setor:");
    labelSetor.setBounds(new Rectangle(5, 93, 63, 14));
    txtCodSetor.setText("");
    txtCodSetor.setBounds(new Rectangle(97, 91, 69, 20));
    buttonBuscaSetor.setBounds(new Rectangle(167, 91, 20, 20));
    buttonBuscaSetor.setFocusable(false);
    buttonBuscaSetor.setText("");
    Funcoes.imagemPesquisa(buttonBuscaSetor);
    txtDescSetor.setText("");
    txtDescSetor.setEditable(false);
    txtDescSetor.setFocusable(false);
    txtDescSetor.setBounds(new Rectangle(188, 91, 309, 20));
    labelAquisicao.setBounds(new Rectangle(5, 72, 90, 14));
    labelAquisicao.setText("Aquisição:");
    txtDataAquisicao.setBounds(new Rectangle(97, 70, 100, 20));
    txtDataAquisicao.setText("");

    buttonBuscaData.setBounds(new Rectangle(198, 70, 20, 20));
    buttonBuscaData.setName("buttonBuscaData");
    buttonBuscaData.setFocusable(false);
    Funcoes.imagemPesquisa(buttonBuscaData);

    checkComodato.setBounds(new Rectangle(97, 112, 123, 20));
    checkComodato.setName("checkComodato");
    checkContadorCelulas.setBounds(new Rectangle(220, 112, 420, 20));
    checkContadorCelulas.setName("checkContadorCelulas");
    // Width comes from the check box's preferred size, so the bounds fit the whole label text
    // instead of a fixed width.
    checkNaoGravarLog.setBounds(new Rectangle(97, 132, checkNaoGravarLog.getPreferredSize().width, 20));
    checkNaoGravarLog.setName("checkNaoGravarLog");
    panelMaterial.setBounds(97, 152, 497, 300);

    checkInativo.setBounds(new Rectangle(97, 455, 100, 20));
    checkInativo.setName("checkInativo");

    buttonConsultar = new JButton("Consultar Log");
    buttonConsultar.setName("buttonConsultar");
    buttonConsultar.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Does nothing while the code field is empty; otherwise Integer.valueOf parses the typed
        // code and opens the log screen with it and nomeInterface.
        if (temCodigo()) {
          ConsultaLog.abrirTela(getCodigoInterface(), nomeInterface);
        }
      }

      private boolean temCodigo() {
        return !Funcoes.textoVazio(txtCodigo.getText());
      }

      private Integer getCodigoInterface() {
        return Integer.valueOf(txtCodigo.getText());
      }
    });
    buttonConsultar.setBounds(new Rectangle(468, 455, 120, 22));

    painelCentral.add(labelDescricao, null);
    painelCentral.add(labelCodigo, null);
    painelCentral.add(labelSetor, null);
    painelCentral.add(labelFabricante, null);
    painelCentral.add(txtCodSetor, null);
    painelCentral.add(buttonBuscaSetor, null);
    painelCentral.add(txtDescSetor, null);
    painelCentral.add(txtDescricao, null);
    painelCentral.add(txtFabricante, null);
    painelCentral.add(txtCodigo, null);
    painelCentral.add(labelAquisicao, null);
    painelCentral.add(txtDataAquisicao, null);
    painelCentral.add(buttonBuscaData);
    painelCentral.add(checkComodato, null);
    painelCentral.add(checkContadorCelulas, null);
    painelCentral.add(checkNaoGravarLog, null);
    painelCentral.add(checkInativo, null);
    painelCentral.add(buttonConsultar, null);

    painelCentral.add(panelMaterial);
    montaPanelMaterial();

    // Applies the starting status to the fields, so which inputs are enabled right after
    // construction depends on the base class's initial getStatus().
    controlaCampos();

    buttonBuscaSetor.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        buscaSetor();
      }
    });
    buttonBuscaData.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        Funcoes.mostraData(txtDataAquisicao, buttonBuscaData, painelCentral, true);
      }
    });

    txtCodSetor.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {
        // An empty sector code leaves the description as it is; a non-numeric one gets the "Não
        // cadastrado" text without a query, and validaCampos later rejects that exact text.
        if (txtCodSetor.getText().trim().length() > 0) {
          if (!Funcoes.isNumeric(txtCodSetor.getText().trim())) {
            txtDescSetor.setText("Não cadastrado");
            return;
          }
          Statement st = Conexao.getStatement();
          if (st != null) {
            try {
              ResultSet rs = Conexao.executeQuery(st, "select set_descricao from setores where fil_codigo = " +
                      Variaveis.filialPadrao + " and set_codigo=" + txtCodSetor.getText().trim());
              // Only the first row is used; a missing sector writes the same "Não cadastrado" text
              // that validaCampos checks.
              if (rs.next()) {
                txtDescSetor.setText(rs.getString("set_descricao"));
              } else {
                txtDescSetor.setText("Não cadastrado");
              }
            } catch (SQLException sqlex) {
              Funcoes.mensagem(Interface.this,
                      "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
              ErrorLogger.mostraMensagem(Interface.this, sqlex.getMessage(), sqlex.getStackTrace(),
                      "Interface");
              // On a query error the form drops back to status 1 and controlaCampos disables the
              // editable fields.
              setStatus(1);
              controlaCampos();
            }
          }
        }
      }
    });
    txtCodigo.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {
        // Loads the whole record when the code field loses focus with a numeric value; the field
        // is only enabled in status 3, which editar sets after the search puts the code in it.
        if (txtCodigo.getText().trim().length() > 0 && Funcoes.isNumeric(txtCodigo.getText().trim())) {
          Statement st = Conexao.getStatement();
          try {
            if (st != null) {
              StringBuilder buf = new StringBuilder("select a.int_descricao, a.int_descricao, a.int_dataaquisicao, ");
              buf.append(" a.int_fabricante, a.int_contadorcelulas, a.int_inativo, ");
              buf.append(" a.int_ignorarloginterface, a.int_comodato, a.set_codigo, b.set_descricao from interface a ");
              buf.append("left join setores b on a.fil_codigo = b.fil_codigo and a.set_codigo = b.set_codigo ");
              buf.append(" where a.fil_codigo=");
              buf.append(Variaveis.filialPadrao);
              buf.append(" and a.int_codigo=");
              buf.append(txtCodigo.getText());

              ResultSet rs = Conexao.executeQuery(st, buf.toString());
              // Date and sector are only written when the column is not null, so those fields keep
              // the blank values limparCampos gave them for records without them.
              if (rs.next()) {
                txtDescricao.setText(rs.getString("int_descricao"));
                nomeInterface = rs.getString("int_descricao");
                txtFabricante.setText(rs.getString("int_fabricante"));
                if (!DBUtil.campoNull(rs.getString("set_codigo"))) {
                  txtCodSetor.setText(rs.getString("set_codigo"));
                  txtDescSetor.setText(rs.getString("set_descricao"));
                }
                if (!DBUtil.campoNull(rs.getString("int_dataaquisicao"))) {
                  txtDataAquisicao.setText(Funcoes.formataData(rs.getDate("int_dataaquisicao")));
                }
                checkComodato.setSelected(rs.getBoolean("int_comodato"));
                checkContadorCelulas.setSelected(rs.getBoolean("int_contadorcelulas"));
                checkNaoGravarLog.setSelected(rs.getBoolean("int_ignorarloginterface"));
                checkInativo.setSelected(rs.getBoolean("int_inativo"));

                // Reuses the buffer and the same Statement for the material query; by JDBC rules
                // running a new query closes the previous ResultSet, which is safe here because
                // all interface columns were already read.
                buf.setLength(0);
                buf.append("select a.mat_codigo, a.mtp_patrimonio, b.mat_descricao from interfacematerial a ");
                buf.append("left join material b on a.fil_codigo = b.fil_codigo and a.mat_codigo = b.mat_codigo ");
                buf.append(" where a.fil_codigo = " ).append(Variaveis.filialPadrao);
                buf.append(" and a.int_codigo = " ).append(txtCodigo.getText());
                rs = Conexao.executeQuery(st, buf);
                // Rows are appended to the table without clearing it first, so it relies on editar
                // having called limparCampos before the search.
                while (rs.next()) {
                  modeloMaterial.addLine(new String[]{rs.getString("mat_codigo"),
                    rs.getString("mat_descricao"), rs.getString("mtp_patrimonio")});
                }

                // Disabling the code field keeps it from regaining focus, which would reload the
                // record and append the material rows a second time.
                txtCodigo.setEnabled(false);
              } else {
                // An unknown code ends the edit: status 1 and controlaCampos disable the form.
                Funcoes.mensagem(Interface.this,
                        "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
                setStatus(1);
                controlaCampos();
              }
            }
          } catch (SQLException sqlex) {
            ErrorLogger.mostraMensagem(Interface.this, sqlex.getMessage(), sqlex.getStackTrace(),
                    "Interface");
          } finally {
            // Runs for both the found and not-found paths and after SQL errors, so each load
            // releases its Statement.
            Conexao.fecharStatement(st);
          }
        }
      }
    });

    textCodigoMaterial.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        buscaMaterialPatrimonio();
      }
    });
    textCodigoMaterial.setName("textCodigoMaterial");
    // F2 inside the material code field clicks the search button, which reaches pesquisaMaterial
    // through actionPerformed.
    textCodigoMaterial.addKeyListener(new KeyAdapter(){
      public void keyPressed(KeyEvent e) {
        if(e.getKeyCode()==KeyEvent.VK_F2)
        buttonBuscaMaterial.doClick();
      }       
    });
    
    tabelaMaterial.setName("tabelaMaterial");
  }

  /**
   * Lays out three GridBag rows: labels in row 0 (columns 0 and 3), then code, search button,
   * description, patrimony combo and OK in row 1, then the table in row 2 spanning all five
   * columns.
   */
  private void montaPanelMaterial() {
    // Widths follow the model's column order: code 70, description 0, patrimony 150.
    modeloMaterial.setColumnSize(new int[]{70, 0, 150}, tabelaMaterial);

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    panelMaterial.add(new JLabel("Material"), c);
    c.gridx = 3;
    panelMaterial.add(new JLabel("Patrimônio"), c);

    c.gridx = 0;
    c.gridy++;
    textCodigoMaterial.setPreferredSize(new Dimension(70, 20));
    textCodigoMaterial.setMinimumSize(new Dimension(70, 20));
    textCodigoMaterial.setMaximumSize(new Dimension(70, 20));
    panelMaterial.add(textCodigoMaterial, c);
    c.gridx++;
    buttonBuscaMaterial.setPreferredSize(new Dimension(20, 20));
    buttonBuscaMaterial.setMinimumSize(new Dimension(20, 20));
    buttonBuscaMaterial.setMaximumSize(new Dimension(20, 20));
    panelMaterial.add(buttonBuscaMaterial, c);

    // labelDescricaoMaterial
    c.gridx++;
    // Only the description label gets horizontal fill and weight 1, so it absorbs any extra width
    // while the other row-1 components keep their fixed 20-pixel-high sizes.
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    labelDescricaoMaterial.setPreferredSize(new Dimension(100, 20));
    labelDescricaoMaterial.setMinimumSize(new Dimension(50, 20));
    panelMaterial.add(labelDescricaoMaterial, c);
    c.gridx++;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    comboPatrimonio.setPreferredSize(new Dimension(150, 20));
    comboPatrimonio.setMaximumSize(new Dimension(150, 20));
    comboPatrimonio.setMinimumSize(new Dimension(150, 20));
    panelMaterial.add(comboPatrimonio, c);
    c.gridx++;
    buttonOK.setPreferredSize(new Dimension(40, 20));
    buttonOK.setMinimumSize(new Dimension(40, 20));
    buttonOK.setMaximumSize(new Dimension(40, 20));
    buttonOK.setName("buttonOK");
    panelMaterial.add(buttonOK, c);
    // The scroll pane takes weight on both axes and fills the rest of the 300-pixel panel below
    // the entry row.
    c.gridx = 0;
    c.gridy++;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    c.weighty = 1;
    c.gridwidth = 5;
    panelMaterial.add(new JScrollPane(tabelaMaterial), c);

    tabelaMaterial.addKeyListener(new KeyAdapter(){
      public void keyPressed(KeyEvent e) {
        // Delete on a selected row, after confirmation, removes it from the model only; the
        // database changes on the next salvar, which rewrites every material row.
        if(tabelaMaterial.getSelectedRow() > -1 && 
           e.getKeyCode()==KeyEvent.VK_DELETE &&
           Funcoes.mensagem(Interface.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA)== JOptionPane.OK_OPTION) {
           modeloMaterial.removeLine(tabelaMaterial.getSelectedRow());
        }
      }       
    });
  }

  /**
   * Este método mostra na tela a pesquisa de interfaces para escolha ou
   * retorna <CODE>false</CODE> em caso de falha ou cancelamento pelo usuário.
   *
   * @return <CODE>true</CODE> se uma interface foi selecionada
   */
  private boolean pesquisar() {
    // Returns true only when the search dialog gives back a row, copying its int_codigo into the
    // code field; focus is requested either way.
    Hashtable resultado = Pesquisas.interfaces(getTopLevelAncestor(), false, true);
    boolean retorno = resultado != null;

    if (retorno) {
      txtCodigo.setText(resultado.get("int_codigo").toString());
    }
    txtCodigo.requestFocus();

    return retorno;
  }

  /**
   * Cancelar.
   */
  @Override
  public void cancelar() {
    // Clears and returns to status 1 only if the user confirms losing the entered data; otherwise
    // the form stays as it is.
    if (Funcoes.mensagem(this,
            "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION) {
      limparCampos();
      setStatus(1);
      controlaCampos();
    }
  }

  /**
   * Edita um registro.
   *
   * @see #pesquisar()
   */
  @Override
  public void editar() {
    // Fields are cleared before the search so the load triggered when the code field loses focus
    // starts from an empty material table.
    limparCampos();
    if (pesquisar()) {
      setStatus(3);
      controlaCampos();
      txtCodigo.grabFocus();
    }
  }

  /**
   * Antes de excluir é solicitado uma pesquisa através do método
   * {@link #pesquisar()}. Será pedida uma confirmação de exclusão para validar
   * a exclusão do registro.
   */
  @Override
  public void excluir() {
    // The record to delete is chosen through pesquisar; the form goes to status 1 before the
    // delete runs, so its fields are already disabled whatever the outcome.
    limparCampos();
    if (pesquisar()) {
      if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?",
              Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION) {
        setStatus(1);
        controlaCampos();
        try {
          Statement statement = Conexao.getStatement();
          if (statement != null) {
            // DELETE with only the key fields deletes the interface row of the current
            // branch.
            SalvaDados salvar = new SalvaDados("interface", SalvaDados.DELETE);
            // Both fields are flagged as keys, so the DELETE targets the one interface row of this
            // branch and code.
            salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
            salvar.adicionaCampo("int_codigo", 2, false, true, txtCodigo.getText());
            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaInterface());
            // Conexao.arquivaSQL is reached only when the delete call returned without throwing;
            // the SQLException path calls Conexao.anulaSQL instead.
            Conexao.arquivaSQL();
          }
        } catch (SQLException sqlex) {
          try {
            Conexao.anulaSQL();
            Funcoes.mensagem(this, "Ocorreu uma situação inesperada ao efetuar a operação no banco de dados", Funcoes.MENSAGEM_ERRO);
          } catch (Exception ex) {
            Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + ex.getMessage(), Funcoes.MENSAGEM_ERRO);
          }
        } catch (Exception ex) {
          Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + ex.getMessage(), Funcoes.MENSAGEM_ERRO);
        }
      }
    }
    // Clears the form on every path: after a cancelled search, a refused confirmation, a delete or
    // an error.
    limparCampos();
  }

  @Override
  public void fechar() {
    // Status 1 closes at once; in any other status the window only hides if the user answers OK to
    // the confirmation question.
    if (getStatus() == 1) {
      setVisible(false);
    } else if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?",
            Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION) {
      setVisible(false);
    }
  }

  @Override
  public void novo() {
    // The code field stays empty and disabled in status 2; salvar takes the code from the
    // sequence.
    limparCampos();
    setStatus(2);
    controlaCampos();
    txtDescricao.grabFocus();
  }

  @Override
  public void salvar() {
    // validar os campos
    if (validaCampos()) {
      Statement statement = Conexao.getStatement();
      if (statement != null) {
        try {
          String codigo = txtCodigo.getText();
          // New records take their code from DBUtil.getSequencia; in status 3 the typed code,
          // already checked as numeric by validaCampos, is reused, so Integer.parseInt below gets
          // a number in both cases.
          if (getStatus() == 2) {
            codigo = DBUtil.getSequencia(statement, "interface", true);
          }
          // interface
          SalvaDados salvar = new SalvaDados("interface",
                  (getStatus() == 2 ? 0 : 2));
          salvar.setAdicionarAspasSimplesString(false);
          // The second argument matches the kind of value passed: 2 for numeric codes, 0 for
          // escaped text, 1 for the date and 4 for check box booleans; the fourth argument is true
          // only for the two key columns.
          salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
          salvar.adicionaCampo("int_codigo", 2, false, true, codigo);
          salvar.adicionaCampo("int_descricao", 0, true, false, txtDescricao.getTextDBEscape());
          salvar.adicionaCampo("int_fabricante", 0, true, false, txtFabricante.getTextDBEscape());
          salvar.adicionaCampo("int_dataaquisicao", 1, true, false, txtDataAquisicao.getText());
          salvar.adicionaCampo("int_comodato", 4, true, false, checkComodato.isSelected());
          salvar.adicionaCampo("int_contadorcelulas", 4, true, false, checkContadorCelulas.isSelected());
          salvar.adicionaCampo("int_ignorarloginterface", 4, true, false, checkNaoGravarLog.isSelected());          
          salvar.adicionaCampo("int_inativo", 4, true, false, checkInativo.isSelected());

          salvar.adicionaCampo("set_codigo", 2, true, false, txtCodSetor.getText());
          // The interface row is written before the material rows, with the code passed as a
          // number along with the copy setting from ParametrosGerais.
          DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo",
                  ParametrosGerais.getCopiaInterface(), "interface", Integer.parseInt(codigo));

          // materiais
          salvar = new SalvaDados("interfacematerial", SalvaDados.DELETE);
          // Material rows are replaced as a whole: every existing row for this branch and code is
          // deleted, then each table row is inserted, so removals made with the Delete key are
          // saved too.
          salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
          salvar.adicionaCampo("int_codigo", 2, false, true, codigo);
          DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo",
                  ParametrosGerais.getCopiaInterface(), "interfacematerial", Integer.parseInt(codigo));

          // An empty table inserts nothing, leaving the equipment with no material rows after the
          // delete above.
          for (int i = 0; i < modeloMaterial.getRowCount(); i++) {
            salvar = new SalvaDados("interfacematerial", SalvaDados.INSERT);
            salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
            salvar.adicionaCampo("int_codigo", 2, false, true, codigo);
            salvar.adicionaCampo("mat_codigo", 2, false, true, modeloMaterial.getValueAt(i, COLUNA_CODIGO).toString());
            salvar.adicionaCampo("mtp_patrimonio", 0, false, true, modeloMaterial.getValueAt(i, COLUNA_PATRIMONIO).toString());

            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo",
                    ParametrosGerais.getCopiaInterface(), "interfacematerial", Integer.parseInt(codigo));
          }

          // Stored so getRetornoParaPesquisa can hand the saved code back to a caller that opened
          // this form from a search.
          retornoParaPesquisa = codigo;
          Conexao.arquivaSQL();
        } catch (Exception ex) {
          try {
            // Any exception during the writes calls anulaSQL instead of arquivaSQL; an exception
            // thrown while handling it is ignored.
            Conexao.anulaSQL();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
                    "Interface");
          } catch (Exception nope) {
          }
        }
        // Reached after success or failure alike, so the form always returns to status 1 with
        // empty fields after a save attempt.
        limparCampos();
        setStatus(1);
        controlaCampos();
      }
    }
  }

  /**
   * Define o status dos campos conforme o estado do formulário.
   */
  private void controlaCampos() {
    // The code field is editable only in status 3, because in status 2 the code comes from the
    // sequence; status 1 disables every input.
    txtCodigo.setEnabled(getStatus() == 3);
    txtDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
    txtFabricante.setEnabled(getStatus() == 3 || getStatus() == 2);
    txtCodSetor.setEnabled(getStatus() == 3 || getStatus() == 2);
    txtDataAquisicao.setEnabled(getStatus() == 3 || getStatus() == 2);
    buttonBuscaSetor.setEnabled(getStatus() == 3 || getStatus() == 2);
    buttonBuscaData.setEnabled(getStatus() == 3 || getStatus() == 2);
    checkComodato.setEnabled(getStatus() == 3 || getStatus() == 2);
    checkContadorCelulas.setEnabled(getStatus() == 3 || getStatus() == 2);
    checkNaoGravarLog.setEnabled(getStatus() == 3 || getStatus() == 2);
    // Inativo can only be changed while editing, so records created in status 2 are saved with it
    // unchecked.
    checkInativo.setEnabled(getStatus() == 3);
    textCodigoMaterial.setEnabled(getStatus() == 3 || getStatus() == 2);
    buttonBuscaMaterial.setEnabled(getStatus() == 3 || getStatus() == 2);
    buttonOK.setEnabled(getStatus() == 3 || getStatus() == 2);
    comboPatrimonio.setEnabled(getStatus() == 3 || getStatus() == 2);
    buttonConsultar.setEnabled(getStatus() == 3 || getStatus() == 2);
  }

  private void limparCampos() {
    txtCodigo.setText("");
    txtDescricao.setText("");
    txtFabricante.setText("");
    txtCodSetor.setText("");
    txtDescSetor.setText("");
    txtDataAquisicao.setText("");
    textCodigoMaterial.clear();
    comboPatrimonio.removeAllItems();
    modeloMaterial.clear();
    labelDescricaoMaterial.setText("");
    checkComodato.setSelected(false);
    checkContadorCelulas.setSelected(false);
    checkNaoGravarLog.setSelected(false);
    checkInativo.setSelected(false);
  }

  @Override
  public boolean validaCampos() {
    // The code checks run only in status 3; a code like "12a" fails isNumeric and gets the
    // incorrect-value message.
    if (getStatus() == 3) {
      if (txtCodigo.getText().trim().length() == 0) {
        Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
        txtCodigo.grabFocus();
        return false;
      } else if (txtCodigo.getText().trim().length() > 0 && !Funcoes.isNumeric(txtCodigo.getText())) {
        Funcoes.mensagem(this, "Campo código com valor incorreto",
                Funcoes.MENSAGEM_ERRO);
        txtCodigo.selectAll();
        txtCodigo.grabFocus();
        return false;
      }
    }

    if (txtDescricao.getText().trim().length() == 0) {
      Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
      txtDescricao.selectAll();
      txtDescricao.grabFocus();
      return false;
    } else if (Funcoes.textoVazio(txtCodSetor.getText())) {
      Funcoes.mensagem(this, "Setor não informado", Funcoes.MENSAGEM_ERRO);
      txtCodSetor.selectAll();
      txtCodSetor.grabFocus();
      return false;
    } else if (!Funcoes.textoVazio(txtCodSetor.getText()) && txtDescSetor.getText().equals("Não cadastrado")) {
      // Catches a typed sector the lookup did not find: for example "abc" gets "Não cadastrado" on
      // focus loss and is rejected here.
      Funcoes.mensagem(this, "Setor não localizado", Funcoes.MENSAGEM_ERRO);
      txtCodSetor.selectAll();
      txtCodSetor.grabFocus();
      return false;
    }

    return true;
  }

  private void buscaSetor() {
    // Copies the chosen set_codigo into the sector field and requests focus, so its description is
    // filled by the focus-lost lookup when the user moves on.
    Hashtable resultado = Pesquisas.setor(getTopLevelAncestor(), true);
    if (resultado != null) {
      txtCodSetor.setText(resultado.get("set_codigo").toString());
    }
    txtCodSetor.requestFocus();
  }

  @Override
  public void pressioneiF2() {
    // F2 is routed by the focused field: sector search or date picker; other fields ignore it at
    // this level.
    if (txtCodSetor.hasFocus()) {
      buscaSetor();
    } else if (txtDataAquisicao.hasFocus()) {
      Funcoes.mostraData(txtDataAquisicao, buttonBuscaData, painelCentral, true);
    }
  }

  public static long getModuloAcesso() {
    return Long.parseLong("0101901300");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Only the two buttons registered with this as listener reach here; any other source does
    // nothing.
    if (e.getSource() == buttonBuscaMaterial) {
      pesquisaMaterial();
    } else if (e.getSource() == buttonOK) {
      adicionarMaterial();
    }
  }

  private void pesquisaMaterial() {
    // Only sets the material code and requests focus; description and patrimonies are loaded by
    // buscaMaterialPatrimonio when that field loses focus.
    Hashtable resultado = Pesquisas.materialAtivo(getTopLevelAncestor(), false);
    if (resultado != null) {
      textCodigoMaterial.setText(resultado.get("mat_codigo").toString());
    }
    textCodigoMaterial.requestFocus();
  }

  private void buscaMaterialPatrimonio() {
    // Runs only for a non-empty numeric code; otherwise the previous description and combo items
    // stay on screen.
    if (!Funcoes.textoVazio(textCodigoMaterial.getText()) && Funcoes.isNumeric(textCodigoMaterial.getText().trim())) {
      Statement st = Conexao.getStatement();
      try {
        // The left join returns one row per patrimony, ordered by patrimony, each with the sector
        // that patrimony belongs to.
        StringBuilder buf = new StringBuilder("select a.mat_descricao,  b.mtp_patrimonio, b.set_codigo from material a ");
        buf.append("left join materialpatrimonio b on a.fil_codigo = b.fil_codigo and a.mat_codigo = b.mat_codigo ");
        buf.append(" where a.fil_codigo = " ).append(Variaveis.filialPadrao);
        buf.append(" and a.mat_codigo = " ).append(textCodigoMaterial.getText().trim());
        buf.append(" order by b.mtp_patrimonio ");
        ResultSet rs = Conexao.executeQuery(st, buf);
        // Combo and map are cleared before reading so items from a previous material never mix
        // with the new one.
        comboPatrimonio.removeAllItems();
        patrimonioSetor.clear();
        // The description comes from the first row; every row, the first included, adds its
        // patrimony to the combo and its sector to the map, for example patrimony "100" mapped to
        // sector "5".
        if (rs.next()) {
          labelDescricaoMaterial.setText(rs.getString("mat_descricao"));
          do {
            comboPatrimonio.addItem(rs.getString("mtp_patrimonio"));
            patrimonioSetor.put(rs.getString("mtp_patrimonio"), rs.getString("set_codigo"));
          } while (rs.next());
        } else {
          // No row means the material code does not exist; adicionarMaterial refuses to add while
          // this text is shown.
          labelDescricaoMaterial.setText("Não cadastrado");
          ScreenUtil.requisitarFoco(textCodigoMaterial);
        }

      } catch (Exception e) {
        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Interface: 558");
      } finally {
        Conexao.fecharStatement(st);
      }
    }
  }

  private void adicionarMaterial() {
    if (comboPatrimonio.getSelectedItem() != null) {
      // localizar looks for the selected patrimony in the patrimony column; a negative result
      // means it is not yet in the table, so each patrimony can appear once.
      int linha = modeloMaterial.localizar(COLUNA_PATRIMONIO, comboPatrimonio.getSelectedItem().toString());
      if (Funcoes.isNumeric(textCodigoMaterial.getText()) &&
          !labelDescricaoMaterial.getText().equals("Não cadastrado") &&
          linha < 0) {
        // A numeric code, a known material and a new patrimony are all required; if any fails
        // nothing is added, but the entry fields below are still cleared.
        if (isMesmoSetor()) {
          modeloMaterial.addLine(new String[]{textCodigoMaterial.getText(), labelDescricaoMaterial.getText(),
                  comboPatrimonio.getSelectedItem().toString()});
        } else {
          // A sector mismatch returns early without clearing, so the user can fix the material or
          // the form's sector and press OK again.
          Funcoes.mensagem(this, "O Material não possui Patrimônio associado ao 'Setor' informado.",
                  Funcoes.MENSAGEM_AVISO);
          ScreenUtil.requisitarFoco(textCodigoMaterial);
          return;
        }
      }
      // Clears the entry row after a successful add or a silently skipped one, ready for the next
      // material.
      textCodigoMaterial.clear();
      comboPatrimonio.removeAllItems();
      labelDescricaoMaterial.setText("");
      ScreenUtil.requisitarFoco(textCodigoMaterial);
    } else {
      Funcoes.mensagem(this, "Patrimônio não informado.", Funcoes.MENSAGEM_AVISO);
      ScreenUtil.requisitarFoco(textCodigoMaterial);
    }
  }

  private boolean isMesmoSetor() {
    // Compares the sector stored for the selected patrimony with the form's sector code, ignoring
    // case: with "100" mapped to "5", sector "5" passes and "7" fails.
    String codigoPatrimonio = comboPatrimonio.getSelectedItem().toString();
    if (patrimonioSetor.get(codigoPatrimonio).equalsIgnoreCase(txtCodSetor.getText())) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public String getRetornoParaPesquisa() {
    // Holds the code of the last salvar that reached the writes, or an empty string before any
    // save.
    return retornoParaPesquisa;
  }

  @Override
  public String getCampoRetornoParaPesquisa() {
    // Names the key column that goes with getRetornoParaPesquisa.
    return "int_codigo";
  }
}
