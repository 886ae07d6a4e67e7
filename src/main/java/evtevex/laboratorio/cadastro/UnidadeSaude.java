/*
 * Provides a Swing form for registering health units per branch (filialPadrao): creating, editing,
 * deleting and browsing rows of the unidadesaude table through the actions that FrmCadPadrao calls
 * (novo, editar, excluir, salvar, cancelar, fechar). A status value inherited from the base form
 * drives everything: 1 leaves the inputs disabled, 2 is set by novo and 3 by editar, and
 * controlaCampos enables the inputs only in 2 or 3. Leaving the code, city or neighbourhood field
 * runs a query that fills the read-only description beside it, or loads the whole record.
 * validaCampos relies on the text "Não cadastrado" that those lookups write. Saving and deleting
 * are built with SalvaDados and passed to DBUtil.gravaAutoCopia, then confirmed with
 * Conexao.arquivaSQL or rolled back with Conexao.anulaSQL.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.CEP;
import evtevex.util.ComponenteUtils;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

public class UnidadeSaude extends FrmCadPadrao
{
  private JLabel labelCodigo;
  private TTextField txtCodigo;
  private TTextField txtDescricao;
  private JLabel labelDescricao;
  private JLabel labelCidade;
  private TTextField txtCidade;
  private JButton buttonBuscaCidade;
  private JButton buttonBuscaBairro;
  private TTextField txtDescCidade;
  private JLabel labelEndereco;
  private TTextField txtEndereco;
  private JLabel labelComplemento;
  private TTextField txtComplemento;
  private JLabel labelBairro;
  private TTextField txtCodBairro;
  private TTextField txtDescBairro;
  private JLabel labelCEP;
  private TTextField txtCEP;
  private JLabel labelFone;
  private TTextFieldTelefone txtFone;
  private TTextField textCodigoIDS;
  private JLabel labelCodigoIDS;
  private JLabel labelSequencialEquipe;
  private TTextField textSequencialEquipe;
  private JLabel labelAreaEquipe;
  private TTextField textAreaEquipe;
  private JButton bBuscaCep;
  /**
   * Code of the last row saved, handed out by getRetornoParaPesquisa together with the column name
   * from getCampoRetornoParaPesquisa; it stays empty until a save succeeds.
   */
  private String retornoParaPesquisa = "";
  /**
   * Built in jbInit, but only placed on the form when the IDS integration setting is not empty.
   */
  private JPanel panelIntegracaoIDS = null;
  /**
   * Uses a null layout, so montaPainelEquipe positions its children with absolute bounds relative
   * to the panel.
   */
  private JPanel panelBPA;

  /**
   * Permission codes are parsed from strings, so the leading zero drops: "0101400001" becomes
   * 101400001. Insert, edit and delete are the base code from getModuloAcesso plus 1, 2 and 3.
   */
  @Override
  public void defineAcessos()
  {
    setModuloAcesso(getModuloAcesso());
    setModuloInsere(Long.parseLong("0101400001"));
    setModuloEdita(Long.parseLong("0101400002"));
    setModuloApaga(Long.parseLong("0101400003"));
  }

  /**
   * If jbInit throws, the error is only shown and construction goes on, so the lines after it can
   * act on fields that were never created.
   */
  public UnidadeSaude()
  {
    try
    {
      jbInit();
    }
    catch (Exception ex)
    {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "UnidadeSaude: 59");
    }
    // Upper-casing for the whole form follows the general parameter, but code and neighbourhood
    // are then forced to upper case regardless, matching the upper(...) comparisons used in every
    // query on those columns.
    Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
    txtCodigo.setUpperCase(true);
    txtCodBairro.setUpperCase(true);
  }

  /**
   * Lays out the main panel by hand with setBounds. Rows sit 21 px apart (y = 7, 28, 49, 70, 91,
   * 112, 133), labels at x 5 and inputs at x 97. The focus and button listeners for the lookups
   * are attached at the end.
   */
  public void jbInit() throws Exception
  {
    this.setName("UnidadeSaude");
    this.setLabelDescricao("Cadastro de unidades de saúde");
    this.setLabelFormulario("Cadastro de unidades de saúde");
    this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_unidadesaude.jpg"));
    labelCodigo = new JLabel();
    txtCodigo = new TTextField(7);
    txtCodigo.setName("txtCodigo");
    txtDescricao = new TTextField(80);
    txtDescricao.setName("txtDescricao");
    labelDescricao = new JLabel();
    labelCidade = new JLabel();
    txtCidade = new TTextField(5, TTextField.INTEIRO);
    txtCidade.setName("txtCidade");
    buttonBuscaCidade = new JButton();
    buttonBuscaCidade.setName("jButton1");
    buttonBuscaBairro = new JButton();
    buttonBuscaBairro.setName("jButton2");
    txtDescCidade = new TTextField(80);
    txtDescBairro = new TTextField(80);
    labelEndereco = new JLabel();
    txtEndereco = new TTextField(80);
    txtEndereco.setName("txtEndereco");
    labelComplemento = new JLabel();
    txtComplemento = new TTextField(50);
    txtComplemento.setName("txtComplemento");
    labelBairro = new JLabel();
    txtCodBairro = new TTextField(5);
    txtCodBairro.setName("txtCodBairro");
    labelCEP = new JLabel();
    txtCEP = new TTextField(9, TTextField.CEP);
    txtCEP.setName("txtCEP");
    labelFone = new JLabel();
    // The phone mask comes from the general parameters and is applied again after layout through
    // ComponenteUtils.novaMascaraTelefone.
    txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    txtFone.setName("txtFone");
    textCodigoIDS = new TTextField(10, TTextField.INTEIRO);
    textCodigoIDS.setName("textCodigoIDS");
    labelCodigoIDS = new JLabel("Cód. Integração:");
    labelSequencialEquipe = new JLabel("Sequencial de Equipe: ");
    textSequencialEquipe = new TTextField(8, TTextField.INTEIRO);
    textSequencialEquipe.setName("textSequencialEquipe");
    labelAreaEquipe = new JLabel("Área de Equipe: ");
    textAreaEquipe = new TTextField(3, TTextField.INTEIRO);
    textAreaEquipe.setName("textAreaEquipe");
    bBuscaCep = new JButton();
    bBuscaCep.setName("bBuscaCep");
    panelIntegracaoIDS = new JPanel(new GridBagLayout());
    panelIntegracaoIDS.setBorder(new TitledBorder("Configuração IDS"));
    panelBPA = new JPanel(null);
    panelBPA.setBorder(new TitledBorder("Info. Equipe"));

    labelCodigo.setDisplayedMnemonic('D');
    labelCodigo.setLabelFor(txtCodigo);
    labelCodigo.setText("Código:");
    txtCodigo.setText("");
    labelCodigo.setBounds(new Rectangle(5, 9, 55, 14));
    txtCodigo.setBounds(new Rectangle(97, 7, 69, 20));
    txtDescricao.setBounds(new Rectangle(97, 28, 400, 20));
    txtDescricao.setText("");
    labelDescricao.setBounds(new Rectangle(5, 30, 63, 14));
    labelDescricao.setText("Descrição:");
    labelDescricao.setLabelFor(txtDescricao);
    labelDescricao.setDisplayedMnemonic('R');
    labelCidade.setText("Cidade:");
    labelCidade.setBounds(new Rectangle(5, 51, 63, 14));
    txtCidade.setText("");
    txtCidade.setBounds(new Rectangle(97, 49, 69, 20));
    buttonBuscaCidade.setBounds(new Rectangle(167, 49, 20, 20));
    buttonBuscaCidade.setFocusable(false);
    buttonBuscaCidade.setText("");
    Funcoes.imagemPesquisa(buttonBuscaCidade);
    txtDescCidade.setText("");
    // City and neighbourhood descriptions are display only: not editable and skipped by focus
    // traversal. They are filled by the lookups below.
    txtDescCidade.setEditable(false);
    txtDescCidade.setFocusable(false);
    txtDescCidade.setBounds(new Rectangle(188, 49, 309, 20));
    labelEndereco.setText("Endereço:");
    labelEndereco.setBounds(new Rectangle(5, 72, 63, 14));
    txtEndereco.setText("");
    txtEndereco.setBounds(new Rectangle(97, 70, 400, 20));
    labelComplemento.setText("Complemento:");
    labelComplemento.setBounds(new Rectangle(5, 93, 92, 14));
    txtComplemento.setText("");
    txtComplemento.setBounds(new Rectangle(97, 91, 400, 20));
    labelBairro.setText("Bairro:");
    labelBairro.setBounds(new Rectangle(5, 114, 63, 14));
    txtCodBairro.setText("");
    txtCodBairro.setBounds(new Rectangle(97, 112, 69, 20));
    buttonBuscaBairro.setBounds(new Rectangle(167, 112, 20, 20));
    buttonBuscaBairro.setFocusable(false);
    buttonBuscaBairro.setText("");
    Funcoes.imagemPesquisa(buttonBuscaBairro);
    txtDescBairro.setText("");
    txtDescBairro.setEditable(false);
    txtDescBairro.setFocusable(false);
    txtDescBairro.setBounds(new Rectangle(188, 112, 130, 20));
    labelCEP.setBounds(new Rectangle(346, 114, 35, 14));
    labelCEP.setText("CEP:");
    txtCEP.setBounds(new Rectangle(381, 112, 95, 20));
    txtCEP.setText("");
    bBuscaCep.setBounds(new Rectangle(476, 112, 20, 20));
    bBuscaCep.setFocusable(false);
    bBuscaCep.setText("");
    Funcoes.imagemPesquisa(bBuscaCep);
    labelFone.setBounds(new Rectangle(5, 135, 63, 14));
    labelFone.setText("Fone:");
    txtFone.setBounds(new Rectangle(97, 133, 116, 20));
    txtFone.clear();

    // The IDS panel goes below the team panel (y 160 + 50 = 210), so the two stack without
    // overlap.
    panelIntegracaoIDS.setBounds(new Rectangle(5, 210, 494, 50));
    ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(), txtFone);
    painelCentral.add(labelDescricao, null);
    painelCentral.add(labelCodigo, null);
    painelCentral.add(labelFone, null);
    painelCentral.add(labelBairro, null);
    painelCentral.add(labelComplemento, null);
    painelCentral.add(labelEndereco, null);
    painelCentral.add(labelCidade, null);
    painelCentral.add(txtFone, null);
    painelCentral.add(txtCodBairro, null);
    painelCentral.add(buttonBuscaBairro, null);
    painelCentral.add(txtDescBairro, null);
    painelCentral.add(txtComplemento, null);
    painelCentral.add(txtEndereco, null);
    painelCentral.add(txtCidade, null);
    painelCentral.add(txtDescricao, null);
    painelCentral.add(txtCodigo, null);
    painelCentral.add(buttonBuscaCidade, null);
    painelCentral.add(txtDescCidade, null);
    painelCentral.add(labelCEP, null);
    painelCentral.add(txtCEP, null);
    painelCentral.add(bBuscaCep, null);
    this.montaPainelEquipe();
    painelCentral.add(panelBPA, null);
    // Adds the integration panel only when the IDS configuration has text. Its field is still
    // cleared, enabled and saved when the panel is hidden.
    if (!Funcoes.textoVazio(ParametrosGerais.getConfiguracaoIntegracaoIDS()))
    {
      this.montaPainelIntegracaoIDS();
      painelCentral.add(panelIntegracaoIDS, null);
    }
    // Runs once so the inputs start in the state that matches the initial status.
    this.controlaCampos();
    buttonBuscaCidade.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buscaCidade();
      }
    });
    buttonBuscaBairro.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        buscaBairro();
      }
    });
    bBuscaCep.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Passes the address, city and neighbourhood fields so CEP.buscarCEP can fill them from
        // the postal code, then returns focus to the CEP field.
        CEP.buscarCEP(null, txtCEP, txtEndereco, txtCidade, txtDescCidade, txtCodBairro, txtDescBairro, UnidadeSaude.this);
        ScreenUtil.requisitarFoco(txtCEP);
      }
    });
    txtCEP.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        // F2 inside the CEP field is handled here. pressioneiF2 only covers the city and
        // neighbourhood fields.
        if (e.getKeyCode() == KeyEvent.VK_F2)
        {
          CEP.buscarCEP(null, txtCEP, txtEndereco, txtCidade, txtDescCidade, txtCodBairro, txtDescBairro, UnidadeSaude.this);
        }
      }
    });
    txtCEP.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e)
      {
      }

      public void focusLost(FocusEvent e)
      {
        // Checks the CEP only when the field has text and focus moves to a component with the same
        // parent. Moving focus to anything outside the central panel skips the check, so focus is
        // not pulled back in that case.
        if (!Funcoes.textoVazio(txtCEP) && (e.getOppositeComponent() != null && e.getOppositeComponent().getParent() == txtCEP.getParent()))
        {
          boolean validaCEP = CEP.cepValido(txtCEP);
          if (!validaCEP)
          {
            ScreenUtil.requisitarFoco(txtCEP);
          }
        }
      }
    });
    txtCidade.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        // Looks up the typed city for the current branch. Non-numeric input never reaches the
        // database: "12a" fails parseLong, the description becomes "Não cadastrado", and
        // validaCampos later rejects it with "Cidade não localizada".
        if (txtCidade.getText().trim().length() > 0)
        {
          long codigoCidade;
          try
          {
            codigoCidade = Long.parseLong(txtCidade.getText().trim());
          }
          catch (NumberFormatException nfe)
          {
            txtDescCidade.setText("Não cadastrado");
            return;
          }
          Statement st = Conexao.getStatement();
          if (st != null)
          {
            try
            {
              ResultSet rs = Conexao.executeQuery(st, "select cid_nome, cid_uf from cidades where " +
                        "fil_codigo = " + Variaveis.filialPadrao +
                        " and cid_codigo=" + codigoCidade
                        );
              // A found city is shown as name plus state in parentheses. Any other result sets the
              // "Não cadastrado" marker that validaCampos tests.
              if (rs.next())
                txtDescCidade.setText(rs.getString("cid_nome") + " (" + rs.getString("cid_uf") + ")");
              else
                txtDescCidade.setText("Não cadastrado");
            }
            catch (SQLException sqlex)
            {
              // On a database error the form goes back to status 1 and controlaCampos disables the
              // inputs, dropping the current edit.
              Funcoes.mensagem(UnidadeSaude.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
              setStatus(1);
              controlaCampos();
            }
          }
        }
      }
    });
    txtCodBairro.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        if (txtCodBairro.getText().trim().length() > 0)
        {
          Statement st = Conexao.getStatement();
          if (st != null)
          {
            try
            {
              // The comparison ignores case on both sides, so a code typed as "ab" matches a
              // stored "AB". The typed value goes through getTextDBEscape before it is placed in
              // the SQL text.
              ResultSet rs = Conexao.executeQuery(st, "select bai_descricao from bairro where " +
                        "fil_codigo = " + Variaveis.filialPadrao +
                        " and upper(bai_codigo)=upper(" + txtCodBairro.getTextDBEscape() + ")"
                        );
              if (rs.next())
                txtDescBairro.setText(rs.getString("bai_descricao"));
              else
                txtDescBairro.setText("Não cadastrado");
            }
            catch (SQLException sqlex)
            {
              Funcoes.mensagem(UnidadeSaude.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
              setStatus(1);
              controlaCampos();
            }
          }
        }
      }
    });
    txtCodigo.addFocusListener(new FocusAdapter()
    {
      // Loads a whole record when the code field loses focus with text in it. editar and excluir
      // depend on this handler: pesquisar only writes the code, and the rest of the record arrives
      // here.
      public void focusLost(FocusEvent e)
      {
        if (txtCodigo.getText().trim().length() > 0)
        {
          Statement st = Conexao.getStatement();
          try
          {
            if (st != null)
            {
              // The left joins keep the unit even when its city or neighbourhood row is missing.
              // In that case cid_nome or bai_descricao comes back null.
              StringBuilder buf = new StringBuilder("select a.uns_descricao, a.cid_codigo, a.uns_cep, a.uns_endereco, a.uns_cep, ");
              buf.append(" a.uns_complemento, a.uns_fone, b.cid_nome, b.cid_uf, c.bai_descricao, a.bai_codigo, uns_integracaoids, ");
              buf.append(" a.uns_sequencialequipe, a.uns_areaequipe ");
              buf.append("from unidadesaude a left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo=b.cid_codigo ");
              buf.append("left  join bairro c on a.fil_codigo = c.fil_codigo and upper(a.bai_codigo)=upper(c.bai_codigo) ");
              buf.append(" where a.fil_codigo = ");
              buf.append(Variaveis.filialPadrao);
              buf.append(" and upper(a.uns_codigo)=upper(").append(txtCodigo.getTextDBEscape()).append(")");
              ResultSet rs = Conexao.executeQuery(st, buf.toString());
              if (rs.next())
              {
                // A code typed during creation (status 2) that already exists switches the form to
                // status 3, so salvar then uses the edit mode rather than the create mode.
                if (getStatus() == 2)
                  setStatus(3);
                txtDescricao.setText(rs.getString("uns_descricao"));
                txtCidade.setText(rs.getString("cid_codigo"));
                // Only writes the city description when the join found a city. Otherwise the
                // description field keeps its previous text.
                if (!DBUtil.campoNull(rs.getString("cid_nome")))
                  txtDescCidade.setText(rs.getString("cid_nome") + " (" + rs.getString("cid_uf") + ")");
                txtEndereco.setText(rs.getString("uns_endereco"));
                txtComplemento.setText(rs.getString("uns_complemento"));
                txtCodBairro.setText(rs.getString("bai_codigo"));
                txtDescBairro.setText(rs.getString("bai_descricao"));
                txtCEP.setText(rs.getString("uns_cep"));
                txtFone.setText(rs.getString("uns_fone"));
                textCodigoIDS.setText(rs.getString("uns_integracaoids"));
                textSequencialEquipe.setText(rs.getString("uns_sequencialequipe"));
                textAreaEquipe.setText(rs.getString("uns_areaequipe"));
                // Locks the code once a record is loaded, so the key cannot change under an edit.
                // controlaCampos enables it again on the next status change.
                txtCodigo.setEnabled(false);
              }
              else if (getStatus() == 3)
              {
                Funcoes.mensagem(UnidadeSaude.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
                setStatus(1);
                controlaCampos();
              }
            }
            if (st != null)
              st.close();
          }
          catch (SQLException sqlex)
          {
            ErrorLogger.mostraMensagem(UnidadeSaude.this, sqlex.getMessage(), sqlex.getStackTrace(), "Coleta");
          }
        }
      }
    });
  }

  private void montaPainelEquipe()
  {
    // Bounds of the children are relative to panelBPA: the sequence label and field on the left,
    // the area label and field from x 284.
    this.panelBPA.setBounds(new Rectangle(5, 160, 494, 50));
    this.labelSequencialEquipe.setBounds(new Rectangle(8, 18, 145, 20));
    this.textSequencialEquipe.setBounds(new Rectangle(140, 18, 100, 20));
    this.labelAreaEquipe.setBounds(new Rectangle(284, 18, 100, 20));
    this.textAreaEquipe.setBounds(new Rectangle(380, 18, 50, 20));
    this.panelBPA.add(this.labelSequencialEquipe);
    this.panelBPA.add(this.textSequencialEquipe);
    this.panelBPA.add(labelAreaEquipe);
    this.panelBPA.add(this.textAreaEquipe);
    this.panelBPA.add(new JLabel());

  }

  /**
   * Places the label in column 0 and the fixed 100x20 field in column 1. An empty label in column
   * 2 with weightx 1 and horizontal fill takes the extra width, keeping the first two pinned to
   * the left.
   */
  private void montaPainelIntegracaoIDS()
  {
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.gridx = 0;
    c.gridy = 0;
    c.insets = new Insets(1, 1, 0, 1);
    c.weightx = 0;
    c.weighty = 0;

    panelIntegracaoIDS.add(this.labelCodigoIDS, c);
    c.gridx++;
    this.textCodigoIDS.setPreferredSize(new Dimension(100, 20));
    this.textCodigoIDS.setMinimumSize(new Dimension(100, 20));
    panelIntegracaoIDS.add(this.textCodigoIDS, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelIntegracaoIDS.add(new JLabel(), c);
  }

  /**
   * Opens the health-unit search dialog and writes only the chosen code. It returns false when the
   * dialog yields null, and the code field is cleared only where the caller did so beforehand.
   */
  private boolean pesquisar()
  {
    Hashtable resultado = Pesquisas.unidadeSaude(this.getTopLevelAncestor(), false );
    boolean retorno =  (resultado != null);
    if (retorno)
    {
        txtCodigo.setText(resultado.get("uns_codigo").toString() );
    }
    // Putting focus on the code field sets up its focus-lost handler, which loads the record when
    // the user moves on.
    txtCodigo.requestFocus();
    return retorno;
  }

  /**
   * Clears and returns to status 1 only after the user answers yes. Any other answer leaves the
   * form and its status as they were.
   */
  public void cancelar()
  {
    if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
    {
      limparCampos();
      setStatus(1);
      controlaCampos();
    }
  }

  public void editar()
  {
    // In edit mode the code field uses a TEXTO document limited to 7 characters, where novo uses
    // CODIGO. Upper-casing is applied again after the swap.
    txtCodigo.setDocument(new TTextField().criaDocument(7, TTextField.TEXTO));
    txtCodigo.setUpperCase(true);
    limparCampos();
    if (pesquisar())
    {
      setStatus(3);
      controlaCampos();
      txtCodigo.grabFocus();
    }
  }

  /**
   * The form is cleared before and after. The delete runs only when a unit was picked and the user
   * confirmed, and it is keyed by branch and the code that pesquisar placed in txtCodigo.
   */
  public void excluir()
  {
    limparCampos();
    if ( pesquisar() && Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
    {
      // Disables the inputs before the delete. The code text is still read below, because only
      // limparCampos empties it.
      setStatus(1);
      controlaCampos();
      try
      {
        Statement statement = Conexao.getStatement();
        if (statement != null)
        {
          SalvaDados salvar = new SalvaDados("unidadesaude", SalvaDados.DELETE);
          salvar.setAdicionarAspasSimplesString(false);
          salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
          salvar.adicionaCampo("uns_codigo", 0, false, true, txtCodigo.getTextDBEscape());
          // gravaAutoCopia receives the copy setting for health units and the branch column. Its
          // outcome is committed by arquivaSQL, and any exception rolls it back through anulaSQL
          // before the error is shown.
          DBUtil.gravaAutoCopia( statement, salvar, "fil_codigo", ParametrosGerais.getCopiaUnidadeSaude());
          Conexao.arquivaSQL();
        }
      }
      catch (Exception ex)
      {
        try
        {
          Conexao.anulaSQL();
          ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), "Coleta");
        }
        catch (Exception sqlex2)
        {
        }
      }
    }
    limparCampos();
  }

  /**
   * Closes at once in status 1. In status 2 or 3 the window stays open unless the user answers yes
   * to the dialog.
   */
  public void fechar()
  {
    if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
    {
      setVisible(false);
    }
  }

  public void novo()
  {
    // New records use the CODIGO document type with a 7-character limit.
    txtCodigo.setDocument(new TTextField().criaDocument(7, TTextField.CODIGO));
    txtCodigo.setUpperCase(true);
    limparCampos();
    setStatus(2);
    controlaCampos();
    // A new unit starts with the default city from the general parameters. Only the code is
    // filled, so the description stays empty until the city field loses focus.
    txtCidade.setText(String.valueOf(ParametrosGerais.getCidCodigo()));
    txtCodigo.grabFocus();
  }

  /**
   * Writes only after validaCampos passes and a Statement is available. Once it has tried to
   * write, the form is cleared and returned to status 1 whether the write succeeded or failed.
   */
  public void salvar()
  {
    if (validaCampos())
    {
      Statement statement = Conexao.getStatement();
      if (statement != null)
      {
        try
        {
          // Status 2 (from novo, or kept when the typed code was new) selects mode 0. Any other
          // status, in practice 3 from editar, selects mode 2.
          SalvaDados salvar = new SalvaDados("unidadesaude", (getStatus() == 2 ? 0 : 2));
          salvar.setAdicionarAspasSimplesString(false);
          // fil_codigo and uns_codigo are the only fields passed true as the fourth argument, as
          // in excluir.
          salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
          salvar.adicionaCampo("uns_codigo", 0, false, true, txtCodigo.getTextDBEscape());
          salvar.adicionaCampo("uns_descricao", 0, true, false, txtDescricao.getTextDBEscape());
          // Normalises the city code through a long: "007" is stored as "7". A non-numeric value
          // throws here and ends in the rollback branch.
          salvar.adicionaCampo("cid_codigo", 2, false, false, String.valueOf(Long.parseLong(txtCidade.getText().trim())));
          salvar.adicionaCampo("uns_endereco", 0, true, false, txtEndereco.getTextDBEscape());
          salvar.adicionaCampo("uns_complemento", 0, true, false, txtComplemento.getTextDBEscape());
          // An empty neighbourhood code is sent as null rather than as escaped empty text.
          salvar.adicionaCampo("bai_codigo", 0, true, false, (Funcoes.textoVazio(txtCodBairro.getTextDB())?null:txtCodBairro.getTextDBEscape()));
          salvar.adicionaCampo("uns_cep", 0, true, false, txtCEP.getTextDBEscape());
          salvar.adicionaCampo("uns_fone", 0, true, false, txtFone.getTextDBEscape());
          salvar.adicionaCampo("uns_integracaoids", 0, true, false, textCodigoIDS.getTextDBEscape());
          salvar.adicionaCampo("uns_sequencialequipe", 0, true, false, textSequencialEquipe.getTextDBEscape());
          salvar.adicionaCampo("uns_areaequipe", 0, true, false, textAreaEquipe.getTextDBEscape());

          DBUtil.gravaAutoCopia( statement, salvar, "fil_codigo", ParametrosGerais.getCopiaUnidadeSaude() );
          // Records the saved code before arquivaSQL. A later failure in arquivaSQL still leaves
          // this value set.
          retornoParaPesquisa =  txtCodigo.getText();
          Conexao.arquivaSQL();
        }
        catch (Exception ex)
        {
          try
          {
            Conexao.anulaSQL();
            ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), "Coleta");
          }
          catch (Exception sqlex2)
          {
          }
        }
        limparCampos();
        setStatus(1);
        controlaCampos();
      }
    }
  }

  /**
   * Each input, including the three lookup buttons, is enabled only in status 2 or 3. The two
   * description fields stay non-editable from jbInit in every status.
   */
  private void controlaCampos()
  {
    txtCodigo.setEnabled(getStatus() == 3 || getStatus() == 2);
    txtDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
    txtCidade.setEnabled(getStatus() == 3 || getStatus() == 2);
    txtEndereco.setEnabled(getStatus() == 3 || getStatus() == 2);
    txtComplemento.setEnabled(getStatus() == 3 || getStatus() == 2);
    txtCodBairro.setEnabled(getStatus() == 3 || getStatus() == 2);
    txtCEP.setEnabled(getStatus() == 3 || getStatus() == 2);
    txtFone.setEnabled(getStatus() == 3 || getStatus() == 2);
    buttonBuscaCidade.setEnabled(getStatus() == 3 || getStatus() == 2);
    buttonBuscaBairro.setEnabled(getStatus() == 3 || getStatus() == 2);
    bBuscaCep.setEnabled(getStatus() == 3 || getStatus() == 2);
    textCodigoIDS.setEnabled(getStatus() == 3 || getStatus() == 2);
    textSequencialEquipe.setEnabled(getStatus() == 3 || getStatus() == 2);
    textAreaEquipe.setEnabled(getStatus() == 3 || getStatus() == 2);
  }

  /**
   * The phone, IDS and team fields are emptied with clear() and the rest with setText(""). txtFone
   * was also set up with clear() in jbInit.
   */
  private void limparCampos()
  {
    txtCodigo.setText("");
    txtDescricao.setText("");
    txtCidade.setText("");
    txtDescCidade.setText("");
    txtEndereco.setText("");
    txtComplemento.setText("");
    txtCodBairro.setText("");
    txtDescBairro.setText("");
    txtCEP.setText("");
    txtFone.clear();
    textCodigoIDS.clear();
    textSequencialEquipe.clear();
    textAreaEquipe.clear();
  }

  /**
   * Checks run in a fixed order and stop at the first failure, which shows a message, focuses the
   * offending field and returns false.
   */
  public boolean validaCampos()
  {
    // The duplicate-code check runs only in status 2, so an edit (status 3) can save its own
    // existing code. The comparison ignores case, so "ab1" clashes with a stored "AB1".
    if (getStatus() == 2)
    {
      Statement st = Conexao.getStatement();
      try
      {
        ResultSet rs = null;
        try
        {
          rs = Conexao.executeQuery(st, "select uns_codigo from unidadesaude where fil_codigo = " + Variaveis.filialPadrao + " and upper(uns_codigo)=upper(" + txtCodigo.getTextDBEscape().trim() + ") ");
          if (rs != null && !DBUtil.resultIsEmpty(rs))
          {
            Funcoes.mensagem(this, "Coleta já cadastrada", Funcoes.MENSAGEM_ERRO);
            txtCodigo.grabFocus();
            return false;
          }
        }
        finally
        {
          // The result set is closed in finally, so it is released on the early return as well.
          if (rs != null)
          {
            rs.close();
          }
        }
      }
      catch (SQLException sqlex)
      {
        Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + sqlex.getMessage(), Funcoes.MENSAGEM_ERRO);
        txtCodigo.grabFocus();
        return false;
      }
    }
    if (txtCodigo.getText().trim().length() == 0)
    {
      Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
      txtCodigo.grabFocus();
      return false;
    }
    if (txtDescricao.getText().trim().length() == 0)
    {
      Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
      txtDescricao.selectAll();
      txtDescricao.grabFocus();
      return false;
    }
    if (txtCidade.getText().trim().length() == 0)
    {
      Funcoes.mensagem(this, "Campo cidade não informado", Funcoes.MENSAGEM_ERRO);
      txtCidade.selectAll();
      txtCidade.grabFocus();
      return false;
    }
    if (txtCodBairro.getText().trim().length() == 0)
    {
      Funcoes.mensagem(this, "Campo bairro não informado", Funcoes.MENSAGEM_ERRO);
      txtCodBairro.selectAll();
      txtCodBairro.grabFocus();
      return false;
    }
    // Rejects city and neighbourhood codes that their focus-lost lookups marked as not found. The
    // check depends on the exact text "Não cadastrado".
    if (txtCidade.getText().trim().length() > 0 && txtDescCidade.getText().equals("Não cadastrado"))
    {
      Funcoes.mensagem(this, "Cidade não localizada", Funcoes.MENSAGEM_ERRO);
      txtCidade.selectAll();
      txtCidade.grabFocus();
      return false;
    }
    if (txtCodBairro.getText().trim().length() > 0 && txtDescBairro.getText().equals("Não cadastrado"))
    {
      Funcoes.mensagem(this, "Bairro não localizado", Funcoes.MENSAGEM_ERRO);
      txtCodBairro.selectAll();
      txtCodBairro.grabFocus();
      return false;
    }
    // The CEP is optional. Only a non-empty value has its length checked.
    if (!Funcoes.textoVazio(txtCEP) && !CEP.tamanhoDoCepCorreto(txtCEP))
    {
      Funcoes.mensagem(this, "CEP Inválido", Funcoes.MENSAGEM_ERRO);
      txtCEP.grabFocus();
      return false;
    }
    return true;
  }

  /**
   * Writes only the chosen city code, then focuses the field so its focus-lost lookup fills the
   * description. A cancelled dialog leaves the code unchanged.
   */
  private void buscaCidade()
  {
    Hashtable resultado = Pesquisas.cidade(this.getTopLevelAncestor(), true );
    if (resultado != null)
    {
      txtCidade.setText(resultado.get("cid_codigo").toString() );
    }
    txtCidade.requestFocus();
  }

  /**
   * Same flow as buscaCidade, for the neighbourhood code and its description lookup.
   */
  private void buscaBairro()
  {
    Hashtable resultado = Pesquisas.bairro(this.getTopLevelAncestor(), true );
    if (resultado != null)
    {
      txtCodBairro.setText(resultado.get("bai_codigo").toString() );
    }
    txtCodBairro.requestFocus();
  }

  /**
   * Opens the search that belongs to whichever lookup field has focus. With focus anywhere else it
   * does nothing.
   */
  public void pressioneiF2()
  {
    if (txtCidade.hasFocus())
    {
      buscaCidade();
    }
    else if (txtCodBairro.hasFocus())
    {
      buscaBairro();
    }
  }

  /**
   * Base permission code of this form. defineAcessos adds 1, 2 and 3 to it for insert, edit and
   * delete.
   */
  public static long getModuloAcesso()
  {
    return Long.parseLong("0101400000");
  }

  public String getRetornoParaPesquisa()
  {
    return retornoParaPesquisa;
  }

  /**
   * Column name that goes with getRetornoParaPesquisa, so a caller knows which column the returned
   * code matches.
   */
  public String getCampoRetornoParaPesquisa()
  {
    return "uns_codigo";
  }

}
