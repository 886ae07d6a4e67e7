/*
 * Swing registration form that creates, edits and deletes both bank accounts and cash accounts,
 * each saved as a ContaCorrenteBean through ContaCorrenteService. The inherited status drives the
 * flow: novo sets 2, editar sets 3, and cancelar, a successful salvar or excluir, and lookup
 * errors all go back to 1. controlaCampos decides which fields are editable from that status and
 * from tipoConta, which the type combo keeps current. Focus-lost and F2 handlers query the
 * database or open search dialogs to fill code and description pairs. validaCampos reads the "Não
 * cadastrado" markers that those handlers leave behind. Each write is followed by
 * Conexao.arquivaSQL on success or Conexao.anulaSQL on any exception.
 */
package evtevex.laboratorio.financeiro.contas;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.dao.cadastro.financeiro.ContaCorrenteDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.financeiro.AgenciaVO;
import evtevex.model.vo.cadastro.financeiro.BancoVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.service.cadastro.financeiro.ContaCorrenteService;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Implements BuscaBeanPreenchido, so a PanelPlanoContaCentroCusto can ask this form for a bean
 * built from its current fields through buscaBeanPreenchido.
 */
public class Conta
    extends FrmCadPadrao implements BuscaBeanPreenchido {
  private JLabel labelCodigo = new JLabel("Código:");
  /**
   * Holds the account's reduced code. controlaCampos always disables it, so it is filled only by
   * preencherCampos. It stays empty for a new account, which makes getBeanPreenchido send a null
   * reduzido.
   */
  private TTextField txtCodigo = new TTextField(5,TTextField.INTEIRO);

  /**
   * Account number text. validaCampos requires it in every save.
   */
  private TTextField txtConta = new TTextField(20);
  /**
   * Holder name. It is required by validaCampos and placed in a five-column span so it lines up
   * under the bank row.
   */
  private TTextField txtTitular = new TTextField(100);

  private JLabel labelTipo = new JLabel("Tipo:");

  private JLabel labelAgencia = new JLabel("Banco/Agência:");
  /**
   * Item order matters: index 0 is "Conta corrente" and index 1 is "Caixa". limparCampos resets to
   * index 0, and existeOutrasContasAtivas compares the selected index with TIPO_NAO_CONFIGURADO,
   * whose value is 0.
   */
  private JComboBox comboTipo = new JComboBox(new String[] {"Conta corrente", "Caixa"});

  /**
   * Agency code is free text, compared case-insensitively in the focus-lost lookup. The bank code
   * next to it is an integer field, and both must be filled before any lookup runs.
   */
  private TTextField txtCodigoAgencia = new TTextField(10);
  private TTextField txtCodigoBanco = new TTextField(5,TTextField.INTEIRO);
  /**
   * Read-only agency description. It is written by the bank/agency focus lookup or by
   * preencherCampos, and the literal "Não cadastrado" written on a failed lookup is what
   * validaCampos checks to reject an unknown agency.
   */
  private TTextField txtDescricaoAgencia = new TTextField();
  private JButton buttonBuscaAgencia = new JButton();

  /**
   * History code. buscaHistorico or typing fills it, and the focus-lost lookup resolves it into
   * txtDescricaoHistorico.
   */
  private TTextField txtCodigoHistorico = new TTextField(5,TTextField.INTEIRO);
  private JButton buttonBuscaHistorico = new JButton();
  /**
   * Read-only history description. It uses the same "Não cadastrado" marker that validaCampos
   * tests before saving.
   */
  private TTextField txtDescricaoHistorico = new TTextField();
  private JLabel labelHistorico = new JLabel("Histórico:");

  /**
   * Marks the account inactive. When checked, validaCampos blocks the save unless another active
   * cash account exists.
   */
  private JCheckBox checkInativa = new JCheckBox("Conta inativa");

  //Saldo inicial
  private JPanel panelSaldo = new JPanel(null);

  private JLabel labelSaldo = new JLabel("Saldo:");
  private JLabel labelDataSaldo = new JLabel("Data:");
  private JLabel labelConta = new JLabel("Conta:");
  private JLabel labelTitular = new JLabel("Titular:");

  /**
   * Initial balance with two decimal places. controlaCampos enables it only in status 2, so the
   * balance can be typed only when creating and is display-only when editing.
   */
  private TTextField txtSaldo = new TTextField(12,TTextField.DECIMAL,2);
  /**
   * Initial balance date in dd/MM/yyyy. novo defaults it to today, and validaCampos rejects dates
   * later than the current moment.
   */
  private TTextField txtDataSaldo = new TTextField(10,TTextField.DATA);
  private JButton buttonBuscaDataSaldo = new JButton();
			      
  private JLabel labelCentroDebito = new JLabel("Débito:");
  private JLabel labelCentroCredito = new JLabel("Crédito:");
  private JLabel labelPlanoDespesa = new JLabel("Despesa:");
  private JLabel labelPlanoReceita = new JLabel("Receita:");
  /**
   * Reduced code of the credit-side cost centre. The four code fields below hold integers, each
   * paired with a description label and a search button, and are editable only for cash accounts.
   */
  private TTextField txtCentroDebito = new TTextField(5,TTextField.INTEIRO);
  /**
   * Shows the cost centre description, "Não cadastrado" when the typed code is not found, or empty
   * when the code field is blank.
   */
  private JLabel labelDescricaoCentroDebito = new JLabel("");
  private TTextField txtCentroCredito = new TTextField(5,TTextField.INTEIRO);
  private JLabel labelDescricaoCentroCredito = new JLabel("");
  private TTextField txtPlanoDespesa = new TTextField(5,TTextField.INTEIRO);
  private JLabel labelDescricaoPlanoDespesa = new JLabel("");
  private TTextField txtPlanoReceita = new TTextField(5,TTextField.INTEIRO);
  private JLabel labelDescricaoPlanoReceita = new JLabel("");
  private JButton buttonBuscaCentroDebito = new JButton();
  private JButton buttonBuscaCentroCredito = new JButton();
  private JButton buttonBuscaPlanoDespesa = new JButton();
  private JButton buttonBuscaPlanoReceita = new JButton();

  /**
   * Groups the cost centre and chart-of-accounts fields. jbInit hides it when the form is built.
   */
  private JPanel panelApropriacoes = new JPanel();

  // nao mexa se nao sabe
  private final int TIPO_NAO_CONFIGURADO = 0;
  /**
   * Set by the combo listener when the selected item matches the type returned for "C", and forced
   * by novo. controlaCampos then enables bank and agency but disables the allocation fields.
   */
  private final int TIPO_CONTA_CORRENTE = 1;
  /**
   * Set when the combo shows the item returned for type "X". It reverses the enabling: bank and
   * agency are disabled and the four cost centre and chart-of-accounts fields are enabled.
   */
  private final int TIPO_CONTA_CAIXA = 2;
  /**
   * Current account type as seen by controlaCampos. It starts unconfigured until the combo
   * listener or novo assigns one of the two constants above.
   */
  private int tipoConta = TIPO_NAO_CONFIGURADO;
  /**
   * Reduced code of the last successfully saved account. It stays empty until a save, and
   * getRetornoParaPesquisa hands it to callers together with the column name cco_reduzido.
   */
  private String retornoParaPesquisa = "";

  /**
   * Catches and displays any jbInit failure instead of throwing, so construction always returns a
   * form, possibly partly built.
   */
  public Conta() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(),ex.getStackTrace(), Conta.class.getSimpleName());
    }
    // Applies the upper-case setting after jbInit, when every text component has already been
    // created and added.
    Funcoes.defineUpperCase(this,ParametrosGerais.getUpperCase());
  }
  
  /**
   * Builds the form in a fixed order: button icons and names, component sizes, the three
   * GridBagLayout grids (main, balance, allocations), an initial controlaCampos, and then every
   * listener. Listeners are added last, so the layout steps trigger no lookups.
   */
  public void jbInit() throws Exception {
    setName("Conta");
    setLabelDescricao("Cadastro de contas correntes e contas caixa");
    setLabelFormulario("Cadastro de contas");
    setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/contas.jpg"));
    // Gives the four description labels an empty titled border so they render as boxed read-only
    // fields.
    ScreenUtil.setBorda(new Component[] {this.labelDescricaoCentroCredito,
                        this.labelDescricaoCentroDebito,
                        this.labelDescricaoPlanoReceita,
                        this.labelDescricaoPlanoDespesa},
                        new TitledBorder(""));
    panelSaldo.setBorder(new TitledBorder("Saldo inicial"));
    panelSaldo.setLayout(new GridBagLayout());
    panelApropriacoes.setBorder(new TitledBorder("Apropriações da Conta Caixa"));
    panelApropriacoes.setLayout(new GridBagLayout());
    // Hidden at construction, although controlaCampos still toggles the enabled state of the
    // fields inside it.
    panelApropriacoes.setVisible(false);

    Funcoes.imagemPesquisa(buttonBuscaAgencia);
    buttonBuscaAgencia.setName("buttonBuscaAgencia");
    Funcoes.imagemPesquisa(buttonBuscaHistorico);
    buttonBuscaHistorico.setName("buttonBuscaHistorico");
    Funcoes.imagemPesquisa(buttonBuscaDataSaldo);
    buttonBuscaDataSaldo.setName("buttonBuscaDataSaldo");
    Funcoes.imagemPesquisa(buttonBuscaCentroCredito);
    buttonBuscaCentroCredito.setName("buttonBuscaCentroCredito");
    Funcoes.imagemPesquisa(buttonBuscaCentroDebito);
    buttonBuscaCentroDebito.setName("buttonBuscaCentroDebito");
    Funcoes.imagemPesquisa(buttonBuscaPlanoReceita);
    buttonBuscaPlanoReceita.setName("buttonBuscaPlanoReceita");
    Funcoes.imagemPesquisa(buttonBuscaPlanoDespesa);
    buttonBuscaPlanoDespesa.setName("buttonBuscaPlanoDespesa");
    Dimension d;

    // The Dimension variable d is reassigned at each size group. Each
    // setPreferredSize/setMinimumSize pair shares one size, and setting the minimum stops
    // GridBagLayout from shrinking the field to its minimum size when the window is narrow.
    comboTipo.setPreferredSize(d = new Dimension(150, 20));
    comboTipo.setName("comboTipo");
    comboTipo.setMinimumSize(d);
    txtConta.setPreferredSize(d);
    txtConta.setName("txtConta");
    txtConta.setMinimumSize(d);
    txtDescricaoAgencia.setPreferredSize(d = new Dimension(350, 20));
    txtDescricaoAgencia.setName("txtDescricaoAgencia");
    txtDescricaoAgencia.setMinimumSize(d);
    // Description fields are neither focusable nor editable, so Tab skips them and only the
    // lookups write to them.
    txtDescricaoAgencia.setFocusable(false);
    txtDescricaoAgencia.setEditable(false);
    txtCodigo.setPreferredSize(d = new Dimension(75, 20));
    txtCodigo.setName("txtCodigo");
    txtCodigo.setMinimumSize(d);

    txtCodigoAgencia.setPreferredSize(d);
    txtCodigoAgencia.setName("txtCodigoAgencia");
    txtCodigoAgencia.setMinimumSize(d);
    txtCodigoBanco.setPreferredSize(d);
    txtCodigoBanco.setName("txtCodigoBanco");
    txtCodigoBanco.setMinimumSize(d);
    txtCodigoHistorico.setPreferredSize(d);
    txtCodigoHistorico.setName("txtCodigoHistorico");
    txtCodigoHistorico.setMinimumSize(d);

    txtCentroCredito.setPreferredSize(d = new Dimension(50, 20));
    txtCentroCredito.setName("txtCentroCredito");
    txtCentroCredito.setMinimumSize(d);
    txtCentroDebito.setPreferredSize(d);
    txtCentroDebito.setName("txtCentroDebito");
    txtCentroDebito.setMinimumSize(d);
    txtPlanoReceita.setPreferredSize(d);
    txtPlanoReceita.setName("txtPlanoReceita");
    txtPlanoReceita.setMinimumSize(d);
    txtPlanoDespesa.setPreferredSize(d);
    txtPlanoDespesa.setName("txtPlanoDespesa");
    txtPlanoDespesa.setMinimumSize(d);

    txtDataSaldo.setPreferredSize(d = new Dimension(85, 20));
    txtDataSaldo.setName("txtDataSaldo");
    txtDataSaldo.setMinimumSize(d);
    txtSaldo.setPreferredSize(d);
    txtSaldo.setName("txtSaldo");
    txtSaldo.setMinimumSize(d);
    txtTitular.setPreferredSize(d = new Dimension(520, 20));
    txtTitular.setName("txtTitular");
    txtTitular.setMinimumSize(d);    
    // Search buttons are 20x20 and not focusable, so keyboard traversal moves from code field to
    // code field. F2 is the keyboard path to each search.
    buttonBuscaAgencia.setPreferredSize(d = new Dimension(20, 20));
    buttonBuscaAgencia.setName("buttonBuscaAgencia");
    buttonBuscaAgencia.setMinimumSize(d);
    buttonBuscaAgencia.setFocusable(false);
    buttonBuscaHistorico.setPreferredSize(d);
    buttonBuscaHistorico.setName("buttonBuscaHistorico");
    buttonBuscaHistorico.setMinimumSize(d);
    buttonBuscaHistorico.setFocusable(false);
    buttonBuscaDataSaldo.setPreferredSize(d);
    buttonBuscaDataSaldo.setName("buttonBuscaDataSaldo");
    buttonBuscaDataSaldo.setMinimumSize(d);
    buttonBuscaDataSaldo.setFocusable(false);

    buttonBuscaCentroCredito.setPreferredSize(d);
    buttonBuscaCentroCredito.setName("buttonBuscaCentroCredito");
    buttonBuscaCentroCredito.setMinimumSize(d);
    buttonBuscaCentroCredito.setFocusable(false);
    buttonBuscaCentroDebito.setPreferredSize(d);
    buttonBuscaCentroDebito.setName("buttonBuscaCentroDebito");
    buttonBuscaCentroDebito.setMinimumSize(d);
    buttonBuscaCentroDebito.setFocusable(false);
    buttonBuscaPlanoReceita.setPreferredSize(d);
    buttonBuscaPlanoReceita.setName("buttonBuscaPlanoReceita");
    buttonBuscaPlanoReceita.setMinimumSize(d);
    buttonBuscaPlanoReceita.setFocusable(false);
    buttonBuscaPlanoDespesa.setPreferredSize(d);
    buttonBuscaPlanoDespesa.setName("buttonBuscaPlanoDespesa");
    buttonBuscaPlanoDespesa.setMinimumSize(d);
    buttonBuscaPlanoDespesa.setFocusable(false);

    // The description labels reuse the 20x20 size as a minimum. In the allocations grid they get
    // HORIZONTAL fill with weightx 1, which lets them stretch past that width.
    this.labelDescricaoCentroCredito.setPreferredSize(d );
    this.labelDescricaoCentroCredito.setMinimumSize(d);
    this.labelDescricaoCentroDebito.setPreferredSize(d);
    this.labelDescricaoCentroDebito.setMinimumSize(d);
    this.labelDescricaoPlanoReceita.setPreferredSize(d);
    this.labelDescricaoPlanoReceita.setMinimumSize(d);
    this.labelDescricaoPlanoDespesa.setPreferredSize(d);
    this.labelDescricaoPlanoDespesa.setMinimumSize(d);

    txtDescricaoHistorico.setPreferredSize(d = new Dimension(425, 20));
    txtDescricaoHistorico.setName("txtDescricaoHistorico");
    txtDescricaoHistorico.setMinimumSize(d);
    txtDescricaoHistorico.setFocusable(false);
    txtDescricaoHistorico.setEditable(false);

    // Main grid: column 0 holds labels and later columns hold inputs. Each row resets gridx to 0
    // and gridwidth to 1 before placing its label, so spans from the previous row do not leak into
    // the next one.
    painelCentral.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.gridx = 0;
    c.gridy = 0;
    c.insets = new Insets(1, 0, 1, 0);
    c.weightx = 0;
    c.weighty = 0;

    painelCentral.add(labelCodigo, c); // labelCodigo, 1a linha, 1a coluna
    c.gridx++;
    painelCentral.add(txtCodigo, c); // txtCodigo, 1a linha, 2a coluna
    c.gridy++;
    c.gridx = 0;
    painelCentral.add(labelTipo, c); // labelTipo, 2a linha, 1a coluna
    c.gridx++;
    // The combo spans three columns so its 150-pixel width does not widen column 1, which is
    // shared with the narrow code fields.
    c.gridwidth = 3;
    painelCentral.add(comboTipo, c); // comboTipo, 2a linha, 2a coluna
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    painelCentral.add(labelConta, c); // labelConta, 3a linha, 1a coluna
    c.gridx++;
    c.gridwidth = 3;
    painelCentral.add(txtConta, c); // txtConta, 3a linha, 2a coluna
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    painelCentral.add(labelAgencia, c); // labelAgencia, 4a linha, 1a coluna
    c.gridx++;
    painelCentral.add(txtCodigoBanco, c); // txtCodigoBanco, 4a linha, 2a coluna
    c.gridx++;
    // The agency code takes columns 2 and 3, so the next component must advance gridx by 2 to land
    // in column 4.
    c.gridwidth = 2;
    painelCentral.add(txtCodigoAgencia, c); // txtCodigoAgencia, 4a linha, 3a coluna
    c.gridx+=2;
    c.gridwidth = 1;
    painelCentral.add(buttonBuscaAgencia, c); // buttonBuscaAgencia, 4a linha, 5a coluna
    c.gridx++;
    painelCentral.add(txtDescricaoAgencia, c); // txtDescricaoAgencia, 4a linha, 6a coluna
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    painelCentral.add(labelTitular, c); // labelTitular, 5a linha, 1a coluna
    c.gridx++;
    c.gridwidth = 5;
    painelCentral.add(txtTitular, c); // txtTitular, 5a linha, 2a coluna
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    painelCentral.add(labelHistorico, c); // labelHistorico, 6a linha, 1a coluna
    c.gridx++;
    painelCentral.add(txtCodigoHistorico, c); // txtCodigoHistorico, 6a linha, 2a coluna
    c.gridx++;
    painelCentral.add(buttonBuscaHistorico, c); // buttonBuscaHistorico, 6a linha, 3a coluna
    c.gridx++;
    c.gridwidth = 3;
    painelCentral.add(txtDescricaoHistorico, c); // txtDescricaoHistorico, 6a linha, 4a coluna
    c.gridy++;
    c.gridx = 1;
    // The checkbox keeps the row-6 gridwidth of 3, since gridwidth is not reset here.
    painelCentral.add(checkInativa, c); // checkInativa, 7a linha, 2a coluna
    checkInativa.setName("checkInativa");
    c.gridy++;
    c.gridx = 0;
    // A 10x10 empty panel acts as a vertical spacer row between the general fields and the balance
    // panel.
    JPanel espaco1 = new JPanel();
    espaco1.setPreferredSize(d = new Dimension(10,10));
    espaco1.setMinimumSize(d);
    painelCentral.add(espaco1, c);
    c.gridy++;
    c.gridx = 1;
    c.gridwidth = 5;
    painelCentral.add(panelSaldo, c); // panelSaldo, 9a linha, 2a coluna
    c.gridy++;
    c.gridx = 0;
    JPanel espaco3 = new JPanel();
    espaco3.setPreferredSize(d = new Dimension(10,10));
    espaco3.setMinimumSize(d);
    painelCentral.add(espaco3, c);
    c.gridy++;
    c.gridx = 1;
    c.gridwidth = 6;
    // The allocations panel uses HORIZONTAL fill across six columns so its descriptions can widen
    // with the form.
    c.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(panelApropriacoes,c);
    c.gridy++;
    // An empty panel at column 7 with weightx and weighty 1 and BOTH fill takes all extra space,
    // which keeps the real fields anchored top-left when the window grows.
    c.gridx = 7;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    painelCentral.add(new JPanel(), c);

//////////////////
    c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.gridx = 0;
    c.gridy = 0;
    c.insets = new Insets(1, 0, 1, 0);
    c.weightx = 0;
    c.weighty = 0;

    panelSaldo.add(labelSaldo, c); // labelSaldo, 1a linha, 1a coluna
    c.gridx++;
    panelSaldo.add(txtSaldo, c); // txtSaldo, 1a linha, 2a coluna
    c.gridx++;
    // A 20-pixel gap separates the balance value from the date label.
    JPanel espaco2 = new JPanel(); // espaco...
    espaco2.setPreferredSize(d = new Dimension(20,20));
    espaco2.setMinimumSize(d);
    panelSaldo.add(espaco2, c);
    c.gridx++;
    panelSaldo.add(labelDataSaldo, c); // labelDataSaldo, 1a linha, 4a coluna
    c.gridx++;
    panelSaldo.add(txtDataSaldo, c); // txtDataSaldo, 1a linha, 5a coluna
    c.gridx++;
    panelSaldo.add(buttonBuscaDataSaldo, c); // buttonBuscaDataSaldo, 1a linha, 6a coluna
    c.gridx++;
    // A trailing empty label with weightx 1 takes the leftover width, keeping the balance row
    // packed to the left.
    c.weightx = 1;
    panelSaldo.add(new JLabel(), c);

////////////////
    c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.gridx = 0;
    c.gridy = 0;
    c.insets = new Insets(1, 0, 1, 0);
    c.weightx = 0;
    c.weighty = 0;
    c.gridwidth = 3;
    panelApropriacoes.add(new JLabel("Centro de Custo"), c);
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    panelApropriacoes.add(labelCentroCredito, c);
    c.gridx++;
    panelApropriacoes.add(txtCentroCredito, c);
    c.gridx++;
    panelApropriacoes.add(buttonBuscaCentroCredito,c);
    c.gridx++;
    // Only the description column gets weight and fill, so code fields and buttons keep their
    // fixed sizes.
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelApropriacoes.add(labelDescricaoCentroCredito,c);

    c.gridy++;
    c.gridx = 0;
    // Weight and fill are reset before each new row. Without this the next row's label would
    // inherit HORIZONTAL fill and weightx 1.
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    panelApropriacoes.add(labelCentroDebito, c);
    c.gridx++;
    panelApropriacoes.add(txtCentroDebito, c);
    c.gridx++;
    panelApropriacoes.add(buttonBuscaCentroDebito,c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelApropriacoes.add(labelDescricaoCentroDebito,c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    JPanel espaco4 = new JPanel();
    espaco4.setPreferredSize(d = new Dimension(10,10));
    espaco4.setMinimumSize(d);
    panelApropriacoes.add(espaco4, c);
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 3;
    panelApropriacoes.add(new JLabel("Plano de Contas"), c);
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    panelApropriacoes.add(labelPlanoReceita, c);
    c.gridx++;
    panelApropriacoes.add(txtPlanoReceita, c);
    c.gridx++;
    panelApropriacoes.add(buttonBuscaPlanoReceita,c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelApropriacoes.add(labelDescricaoPlanoReceita,c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    panelApropriacoes.add(labelPlanoDespesa, c);
    c.gridx++;
    panelApropriacoes.add(txtPlanoDespesa, c);
    c.gridx++;
    panelApropriacoes.add(buttonBuscaPlanoDespesa,c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelApropriacoes.add(labelDescricaoPlanoDespesa,c);

    // Applies the initial enabling before any listener exists, using whatever status the base
    // class starts in and TIPO_NAO_CONFIGURADO.
    controlaCampos();

    //eventos...
    buttonBuscaAgencia.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            buscaAgencia();
        }
        });

    buttonBuscaHistorico.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            buscaHistorico();
        }
        });

    buttonBuscaDataSaldo.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            buscaDataSaldo();
    }
    });
    // Recomputes tipoConta from the selected item, then re-runs controlaCampos. A JComboBox fires
    // a deselect and a select event per change, so this runs twice, and both runs give the same
    // result because only the current selection is read. The calls setSelectedIndex in
    // limparCampos and setSelectedItem in preencherCampos also trigger it when they change the
    // selection.
    comboTipo.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Example: when editing a cash account, preencherCampos selects the item returned for "X".
        // This branch then sets tipoConta to 2, and controlaCampos enables the allocation fields
        // and disables bank and agency.
        if (comboTipo.getSelectedItem().equals(evtevex.comum.Tipos.tipoContaCorrente("X"))) {
          Conta.this.tipoConta = TIPO_CONTA_CAIXA;
        }
        else
          if (comboTipo.getSelectedItem().equals(evtevex.comum.Tipos.tipoContaCorrente("C"))) {
            Conta.this.tipoConta = TIPO_CONTA_CORRENTE;
          }
          else {
            Conta.this.tipoConta = TIPO_NAO_CONFIGURADO;
          }
        controlaCampos();
      }
    });

    // Selecting all on focus lets typed input replace the whole balance instead of inserting into
    // the formatted value.
    txtSaldo.addFocusListener(new FocusAdapter() {
        @Override
        public void focusGained(FocusEvent e) {
            if (txtSaldo.isFocusable())
                txtSaldo.selectAll();
            }
        });

    txtDataSaldo.addFocusListener(new FocusAdapter() {
        @Override
        public void focusGained(FocusEvent e) {
            if (txtDataSaldo.isFocusable())
                txtDataSaldo.selectAll();
            }
        });      
    // One focus-lost handler is shared by the bank and agency fields. It queries only when both
    // are filled, so leaving the first of the two fields does nothing.
    FocusAdapter focusLostBancoAgencia = new FocusAdapter() {

          @Override
          public void focusLost(FocusEvent e) {
            // Queries agency descriptions for the default branch, with the agency code compared
            // case-insensitively and the bank parsed as an integer. Only the first row is read.
            if (!Funcoes.textoVazio(Conta.this.txtCodigoBanco) && !Funcoes.textoVazio(Conta.this.txtCodigoAgencia)) {
              Statement st = Conexao.getStatement();
              if (st != null) {
                StringBuffer buf;
                ResultSet rs;
                try {
                  buf = new StringBuffer("select age_descricao from agencia where fil_codigo = ");
                  buf.append(evtevex.comum.Variaveis.filialPadrao);
                  buf.append(" and upper(age_codigo) = upper('");
                  // Doubles each single quote so agency text containing an apostrophe stays inside
                  // the SQL string literal.
                  buf.append(txtCodigoAgencia.getText().replace("'", "''"));
                  buf.append("') and bac_codigo=");
                  // Non-numeric bank text makes parseInt throw NumberFormatException, which goes
                  // to the branch that shows a message and resets to status 1.
                  buf.append(Integer.parseInt(txtCodigoBanco.getText().trim()));
                  rs = Conexao.executeQuery(st,buf.toString());
                  if (rs.next()) {
                    txtDescricaoAgencia.setText(rs.getString("age_descricao"));
                  } else {
                    // Writes the marker that validaCampos later treats as "Agência não
                    // localizada".
                    txtDescricaoAgencia.setText("Não cadastrado");
                  }
                } catch (SQLException sqlex) {
                  Funcoes.mensagem(Conta.this,"Situação inesperada.\nMensagem apresentada:",Funcoes.MENSAGEM_INFORMACAO);
                  // On any error the form drops to status 1 and controlaCampos disables every
                  // editable field. The typed values are left in place.
                  Conta.this.setStatus(1);
                  Conta.this.controlaCampos();
                } catch (NumberFormatException nfex) {
                  Funcoes.mensagem(Conta.this,"Situação inesperada.\nMensagem apresentada:",Funcoes.MENSAGEM_INFORMACAO);
                  Conta.this.setStatus(1);
                  Conta.this.controlaCampos();
                }
              }
            }
          }
          };
    txtCodigoBanco.addFocusListener(focusLostBancoAgencia);
    txtCodigoAgencia.addFocusListener(focusLostBancoAgencia);

    // Looks up the history description when its field loses focus. A blank field skips the query
    // and leaves the old description as it was.
    txtCodigoHistorico.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        if (!Funcoes.textoVazio(txtCodigoHistorico.getText())) {
          Statement st = Conexao.getStatement();
          if (st != null) {
            StringBuffer buf;
            ResultSet rs;
            try {
              buf = new StringBuffer ("select hpa_descricao from historicopadrao where fil_codigo = ");
              buf.append(evtevex.comum.Variaveis.filialPadrao);
              buf.append(" and hpa_codigo = ");
              // Parses the code after trimming. Non-numeric text leads to the
              // NumberFormatException branch, which resets the form to status 1.
              buf.append(Integer.parseInt(txtCodigoHistorico.getText().trim()));
              rs = Conexao.executeQuery(st,buf.toString());
              if (rs.next()) {
                txtDescricaoHistorico.setText(rs.getString("hpa_descricao"));
              } else {
                // Marker read by validaCampos, which then refuses the save with "Histórico não
                // localizado".
                txtDescricaoHistorico.setText("Não cadastrado");
              }
            } catch (SQLException sqlex) {
              Funcoes.mensagem(Conta.this,"Situação inesperada.\nMensagem apresentada:",Funcoes.MENSAGEM_INFORMACAO);
              Conta.this.setStatus(1);
              Conta.this.controlaCampos();
            } catch (NumberFormatException nfex) {
              Funcoes.mensagem(Conta.this,"Situação inesperada.\nMensagem apresentada:",Funcoes.MENSAGEM_INFORMACAO);
              Conta.this.setStatus(1);
              Conta.this.controlaCampos();
            }
          }
        }
      }
      });
      //Eventos para centros de custo e plano de contas
    ActionListener actionListenerCentroCusto = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            CentroCustoVO vo = (CentroCustoVO)buscaCentroCusto();
            // Accepts only leaf cost centres by comparing how many dot-separated segments the code
            // has with the configured mask. Example: with a mask of "9.99.999" (3 segments),
            // picking "1.02" (2 segments) is rejected with a warning, and no field changes.
            if ((vo != null) && 
                (vo.getConta().split("\\.").length != ParametrosGerais.getMascaraCentroCusto().split("\\.").length)) 
            {              
                Funcoes.mensagem(Conta.this,"Somente Centros de Custo do último nível podem ser selecionadas.",Funcoes.MENSAGEM_AVISO);
                return;
            }
            if (vo != null) {
                if (e.getSource() == buttonBuscaCentroCredito) {
                    txtCentroCredito.setText(vo.getReduzido().toString());
                    labelDescricaoCentroCredito.setText(vo.getDescricao());
                } else if (e.getSource() == buttonBuscaCentroDebito) {
                    txtCentroDebito.setText(vo.getReduzido().toString());
                    labelDescricaoCentroDebito.setText(vo.getDescricao());
                }
            }
        }    
    };
    // The same flow for the revenue and expense buttons, using the chart-of-accounts dialog and
    // the plano mask for the leaf-level check.
    ActionListener actionListenerPlanoConta = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            PlanoContaVO vo = (PlanoContaVO)buscaPlanoConta();
            if ((vo != null) && 
                (vo.getConta().split("\\.").length != ParametrosGerais.getMascaraPlanoConta().split("\\.").length)) {
                
                Funcoes.mensagem(Conta.this,"Somente Contas do último nível podem ser selecionadas.",Funcoes.MENSAGEM_AVISO);
                return;
            }
            if (vo != null) {
                if (e.getSource() == buttonBuscaPlanoReceita) {
                    txtPlanoReceita.setText(vo.getReduzido().toString());
                    labelDescricaoPlanoReceita.setText(vo.getDescricao());                    
                } else if (e.getSource() == buttonBuscaPlanoDespesa) {
                    txtPlanoDespesa.setText(vo.getReduzido().toString());
                    labelDescricaoPlanoDespesa.setText(vo.getDescricao());
                }
            }
        }
    };
    
    this.buttonBuscaCentroCredito.addActionListener(actionListenerCentroCusto);
    this.buttonBuscaCentroDebito.addActionListener(actionListenerCentroCusto);
    this.buttonBuscaPlanoReceita.addActionListener(actionListenerPlanoConta);
    this.buttonBuscaPlanoDespesa.addActionListener(actionListenerPlanoConta);
    // F2 in a cost centre code field opens the same dialog and fills the field that has focus.
    // Unlike the button handler, this path applies no segment-count check to the selection.
    KeyAdapter keyAdapterCentro = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_F2) {
                AbstractThreadVO vo = buscaCentroCusto();
                if (vo != null) {
                    if (e.getSource() == txtCentroCredito) {
                        txtCentroCredito.setText(((CentroCustoVO)vo).getReduzido().toString());
                        labelDescricaoCentroCredito.setText(((CentroCustoVO)vo).getDescricao());
                    } else if (e.getSource() == txtCentroDebito) {
                        txtCentroDebito.setText(((CentroCustoVO)vo).getReduzido().toString());
                        labelDescricaoCentroDebito.setText(((CentroCustoVO)vo).getDescricao());
                    }
                }
            }            
        }    
    };
    // F2 in a revenue or expense field opens the chart-of-accounts dialog and fills the focused
    // pair with whatever the dialog returns.
    KeyAdapter keyAdapterPlano = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_F2) {
                AbstractThreadVO vo = buscaPlanoConta();
                if (vo != null) {
                    if (e.getSource() == txtPlanoReceita) {
                        txtPlanoReceita.setText(((PlanoContaVO)vo).getReduzido().toString());
                        labelDescricaoPlanoReceita.setText(((PlanoContaVO)vo).getDescricao());
                    } else if (e.getSource() == txtPlanoDespesa) {
                        txtPlanoDespesa.setText(((PlanoContaVO)vo).getReduzido().toString());
                        labelDescricaoPlanoDespesa.setText(((PlanoContaVO)vo).getDescricao());
                    }
                }
            }
        }
    };
    this.txtCentroCredito.addKeyListener(keyAdapterCentro);
    this.txtCentroDebito.addKeyListener(keyAdapterCentro);
    this.txtPlanoReceita.addKeyListener(keyAdapterPlano);
    this.txtPlanoDespesa.addKeyListener(keyAdapterPlano);
    // Resolves a typed cost centre code on focus loss. A found code shows its description, an
    // unknown code shows "Não cadastrado", and a blank field clears the label. The cast to
    // TTextField holds because this adapter is attached only to the two centre fields.
    FocusAdapter focusAdapterCentro = new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
            AbstractThreadVO centro = null;
            if (!Funcoes.textoVazio((TTextField)e.getSource())) {
                centro = buscaCentroCusto(((TTextField)e.getSource()).getText());
                if (centro != null) {
                    if (e.getSource() == txtCentroCredito) {
                        labelDescricaoCentroCredito.setText(((CentroCustoVO)centro).getDescricao());  
                    } else if (e.getSource() == txtCentroDebito) {
                        labelDescricaoCentroDebito.setText(((CentroCustoVO)centro).getDescricao());
                    }
                } else {
                    if (e.getSource() == txtCentroCredito) {
                        labelDescricaoCentroCredito.setText("Não cadastrado");
                    } else if (e.getSource() == txtCentroDebito) {
                        labelDescricaoCentroDebito.setText("Não cadastrado");
                    }
                }
            } else {
                if (e.getSource() == txtCentroCredito) {
                    labelDescricaoCentroCredito.setText("");
                } else if (e.getSource() == txtCentroDebito) {
                    labelDescricaoCentroDebito.setText("");
                }                
            }
        }    
    };
    
    // The same three-way outcome for the revenue and expense fields, using buscaPlanoConta with
    // the typed text.
    FocusAdapter focusAdapterPlano = new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
            AbstractThreadVO plano = null;
            if (!Funcoes.textoVazio((TTextField)e.getSource())) {
                plano = buscaPlanoConta(((TTextField)e.getSource()).getText());
                if (plano != null) {
                    if (e.getSource() == txtPlanoReceita) {
                        labelDescricaoPlanoReceita.setText(((PlanoContaVO)plano).getDescricao());  
                    } else if (e.getSource() == txtPlanoDespesa) {
                        labelDescricaoPlanoDespesa.setText(((PlanoContaVO)plano).getDescricao());
                    }
                } else {
                    if (e.getSource() == txtPlanoReceita) {
                        labelDescricaoPlanoReceita.setText("Não cadastrado");
                    } else if (e.getSource() == txtPlanoDespesa) {
                        labelDescricaoPlanoDespesa.setText("Não cadastrado");
                    }
                }
            } else {
                if (e.getSource() == txtPlanoReceita) {
                    labelDescricaoPlanoReceita.setText("");
                } else if (e.getSource() == txtPlanoDespesa) {
                    labelDescricaoPlanoDespesa.setText("");
                }                
            }
        }    
    };
    
    this.txtCentroCredito.addFocusListener(focusAdapterCentro);
    this.txtCentroDebito.addFocusListener(focusAdapterCentro);
    this.txtPlanoReceita.addFocusListener(focusAdapterPlano);
    this.txtPlanoDespesa.addFocusListener(focusAdapterPlano);
    
  }   
  
  /**
   * Loads one cost centre by the default branch and the given code. Any exception is displayed and
   * null is returned, so the focus handler shows "Não cadastrado" after an error too.
   */
  public AbstractThreadVO buscaCentroCusto(String codigo) {
      CentroCustoVO vo = null;
      
      try {
          vo = (CentroCustoVO)new CentroCustoService().getVO(evtevex.comum.Variaveis.filialPadrao, codigo);
      } catch (Exception e) {
          ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"Conta:669");
      }
      return vo;
  }
  
  /**
   * Opens the cost centre search dialog over this form's top-level window. Callers treat a null
   * return as "nothing chosen" and change no field.
   */
  public AbstractThreadVO buscaCentroCusto() {
      return new CentroCustoService().pesquisaVO(this.getTopLevelAncestor(),new CentroCustoVO()
              ,"Pesquisando Centros de Custo",true);                  
  }      
   /**
    * Loads one chart-of-accounts entry by branch and code. Like the cost centre version, it turns
    * any exception into a displayed message and a null result.
    */
   public AbstractThreadVO buscaPlanoConta(String codigo) {
      PlanoContaVO vo = null;
      
      try {
          vo = (PlanoContaVO)new PlanoContaService().getVO(evtevex.comum.Variaveis.filialPadrao, codigo);
      } catch (Exception e) {
          ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"Conta:686");
      }
      return vo;
  }
  
  /**
   * Opens the chart-of-accounts search dialog. The result is cast to PlanoContaVO by the callers
   * after their null check.
   */
  public AbstractThreadVO buscaPlanoConta() {
      return new PlanoContaService().pesquisaVO(this.getTopLevelAncestor(),new PlanoContaVO()
              ,"Pesquisando Planos de Conta",true);                  
  }      
  
  /**
   * Sets the access codes for the screen and for insert, edit and delete. Long.parseLong drops the
   * leading zero of each string, so "0600100401" becomes 600100401.
   */
  @Override
  public void defineAcessos() {
    setModuloAcesso(getModuloAcesso());
    setModuloInsere(Long.parseLong("0600100401"));
    setModuloEdita(Long.parseLong("0600100402"));
    setModuloApaga(Long.parseLong("0600100403"));
  }
  /**
   * Opens the account search and reloads the chosen row through ContaCorrenteDao using its
   * cco_reduzido value. It returns null when the dialog returns null, and also when the DAO
   * throws, because the bean variable stays null after the error is shown.
   */
  private AbstractThreadBean pesquisar() {
    Hashtable resultado = Pesquisas.contaCorrente(this.getTopLevelAncestor(),"",false,false);
  ContaCorrenteBean bean = null;
    if (resultado != null) {
        try {
            bean = (ContaCorrenteBean)new ContaCorrenteDao().getBean(Variaveis.filialPadrao, resultado.get("cco_reduzido").toString());
        } catch (ThreadDaoException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar a conta corrente. " + e.getMessage(), e.getStackTrace());            
        }
        return bean;
    }
    return null;
  }

  @Override
  public void cancelar() {
    // Fields are cleared and status reset only when the dialog returns YES_OPTION. Otherwise the
    // form is left as it was.
    if (Funcoes.mensagem(this,"As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
      // Clears before resetting, and sets status 1 before controlaCampos because controlaCampos
      // reads getStatus to decide what to disable.
      limparCampos();
      setStatus(1);
      controlaCampos();
    }
  }
  /**
   * Clears first so values from an earlier record cannot survive into the one being loaded. If the
   * search returns nothing, the form stays cleared in its old status.
   */
  @Override
  public void editar() {
    limparCampos();
    ContaCorrenteBean bean = (ContaCorrenteBean)pesquisar();
    if (bean != null){
      // preencherCampos changes the combo, and its listener runs controlaCampos while the old
      // status is still set. The explicit call after setStatus(3) re-evaluates the enabling with
      // edit status.
      preencherCampos(bean);
      this.setStatus(3);
      controlaCampos();
      if (comboTipo.isFocusable()) { comboTipo.grabFocus(); }
    }
  }

  /**
   * Copies a loaded bean into the fields. A null agency, bank, history, cost centre or plan leaves
   * that field empty. A null bean does nothing.
   */
  public void preencherCampos(ContaCorrenteBean bean) {
    if (bean != null){      
      txtCodigo.setText(bean.getReduzido().toString());
      // Setting the combo fires its listener when the type differs from the current selection,
      // which updates tipoConta for the loaded account.
      comboTipo.setSelectedItem(evtevex.comum.Tipos.tipoContaCorrente(bean.getTipo()));
      txtConta.setText(bean.getConta());
      if (bean.getAgencia() != null) {
        txtCodigoAgencia.setText(bean.getAgencia().getCodigo());
        txtDescricaoAgencia.setText(bean.getAgencia().getDescricao());
      }
      if (bean.getBanco() != null) {
        txtCodigoBanco.setText(bean.getBanco().getCodigo().toString());
      }
      txtTitular.setText(bean.getTitular());
      if (bean.getHistoricoPadrao() != null) {
        txtCodigoHistorico.setText(bean.getHistoricoPadrao().getCodigo().toString());
        txtDescricaoHistorico.setText(bean.getHistoricoPadrao().getDescricao());
      }
      checkInativa.setSelected(bean.getInativa());
      // A null initial balance is shown as 0 formatted with the field's own decimal mask, so the
      // field is never left blank when editing.
      txtSaldo.setText(Funcoes.formataDecimal(txtSaldo.getMaskDecimal(), (bean.getSaldoInicial() == null ? new Double(0) : bean.getSaldoInicial()).doubleValue()));
      txtDataSaldo.setText(Funcoes.formataData("dd/MM/yyyy", bean.getDataSaldoInicial()));
      if (bean.getCentroCredito() != null) {
          this.txtCentroCredito.setText(bean.getCentroCredito().getReduzido().toString());
          this.labelDescricaoCentroCredito.setText(bean.getCentroCredito().getDescricao());
      }
      if (bean.getCentroDebito() != null) {
          this.txtCentroDebito.setText(bean.getCentroDebito().getReduzido().toString());
          this.labelDescricaoCentroDebito.setText(bean.getCentroDebito().getDescricao());
      }
      if (bean.getPlanoReceita() != null) {
          this.txtPlanoReceita.setText(bean.getPlanoReceita().getReduzido().toString());
          this.labelDescricaoPlanoReceita.setText(bean.getPlanoReceita().getDescricao());
      }
      if (bean.getPlanoDespesa() != null) {
          this.txtPlanoDespesa.setText(bean.getPlanoDespesa().getReduzido().toString());
          this.labelDescricaoPlanoDespesa.setText(bean.getPlanoDespesa().getDescricao());
      }
    }
  }

  /**
   * Loads and shows the chosen account, then refuses the delete when existeOutrasContasAtivas
   * returns false. Otherwise it asks for confirmation and calls the service with operation code 2.
   */
  @Override
  public void excluir() {
    limparCampos();
    ContaCorrenteBean beanDelete = (ContaCorrenteBean)pesquisar();
    if (beanDelete != null) {
      preencherCampos(beanDelete);
      if (!existeOutrasContasAtivas()) {
        Funcoes.mensagem(this,"A conta não pode ser excluída, pois o sistema precisa de pelo menos uma conta caixa",Funcoes.MENSAGEM_ERRO);
      }
      else {
        if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            try {
                // The service call is followed by Conexao.arquivaSQL only when it returns
                // normally. Any exception from either call runs Conexao.anulaSQL and then shows
                // the error.
                new ContaCorrenteService().gravaAutoCopiaSemCommit(beanDelete,2,Variaveis.filialPadrao,ParametrosGerais.getCopiaContas());
                Conexao.arquivaSQL();
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e1) {
                    ErrorLogger.mostraMensagem(getTopLevelAncestor(),e1.getMessage(),e1.getStackTrace());
                }
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),e.getMessage(),e.getStackTrace(),"Conta:excluir:855");
            }
            // Status goes back to 1 after a confirmed delete whether it succeeded or failed.
            // Declining the confirmation leaves the status unchanged.
            setStatus(1);
            controlaCampos();
        }
      }
    }
    // Clears the fields on every path, including a refused delete, a declined confirmation and an
    // empty search.
    limparCampos();
  }

  @Override
  public void fechar() {
    // The form closes without asking only in status 1. In any other status it waits for the dialog
    // to return YES_OPTION.
    if ((getStatus() == 1)||
        (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
      setVisible(false);
    }
  }

  /**
   * Starts a new record in status 2 with a balance of "0,00" and today's date. tipoConta is set
   * directly because limparCampos selecting index 0 fires no item event when index 0 was already
   * selected, so the listener would not reset it.
   */
  @Override
  public void novo() {
    limparCampos();
    this.setStatus(2);
    txtSaldo.setText("0,00");
    txtDataSaldo.setText(Funcoes.formataData("dd/MM/yyyy", new Date()));
    if (comboTipo.isFocusable()) { comboTipo.grabFocus(); }
    tipoConta = TIPO_CONTA_CORRENTE;
    // Runs last so the status-2 rules apply: the balance and date become editable, and the bank
    // fields follow tipoConta.
    controlaCampos();
  }

  /**
   * Saves only after validaCampos passes. The service gets operation 0 when the status is 2 (new)
   * and 1 otherwise. On success the reduced code is kept for getRetornoParaPesquisa and the form
   * is cleared to status 1.
   */
  @Override
  public void salvar() {
      if (validaCampos()) {
        ContaCorrenteBean bean = (ContaCorrenteBean)getBeanPreenchido();
        if (bean != null) {
            try {
                new ContaCorrenteService().gravaAutoCopiaSemCommit(bean,getStatus() == 2 ? 0 : 1,Variaveis.filialPadrao,ParametrosGerais.getCopiaContas());
                retornoParaPesquisa = bean.getReduzido().toString();
                Conexao.arquivaSQL();
                limparCampos();
                setStatus(1);
                controlaCampos();
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (SQLException e1) {
                    ErrorLogger.mostraMensagem(getTopLevelAncestor(),e1.getMessage(),e1.getStackTrace());
                }
                ErrorLogger.mostraMensagem(getTopLevelAncestor(),e.getMessage(),e.getStackTrace(),"Conta:salvar:882");
            }            
        }
    }
  }
/**
 * Controla os disable/enable dos componentes da tela
 */
  private void controlaCampos() {
    // The code field is never editable, because codes come only from loading an existing account.
    txtCodigo.setEnabled(false);
    // General fields are editable in status 2 (new) and 3 (edit). In any other status, including 1
    // after a cancel, save or error, they are disabled.
    txtConta.setEnabled((getStatus() == 3) || (getStatus() == 2));
    txtTitular.setEnabled((getStatus() == 3) || (getStatus() == 2));
    comboTipo.setEnabled((getStatus() == 3) || (getStatus() == 2));
    txtCodigoHistorico.setEnabled((getStatus() == 3) || (getStatus() == 2));
    checkInativa.setEnabled((getStatus() == 3) || (getStatus() == 2));
    buttonBuscaHistorico.setEnabled((getStatus() == 3) || (getStatus() == 2));

    // Balance and date are editable only in status 2. Example: after editar sets status 3, they
    // show the stored values but cannot be changed.
    txtSaldo.setEnabled((getStatus() == 2));
    txtDataSaldo.setEnabled((getStatus() == 2));
    buttonBuscaDataSaldo.setEnabled((getStatus() == 2));

    // Bank and agency require status 2 or 3 and a type other than cash, so they stay enabled while
    // tipoConta is unconfigured.
    txtCodigoAgencia.setEnabled(((getStatus() == 3) || (getStatus() == 2)) &&
                                    (tipoConta != TIPO_CONTA_CAIXA));
    txtCodigoBanco.setEnabled(((getStatus() == 3) || (getStatus() == 2))
                              && (tipoConta != TIPO_CONTA_CAIXA));
    buttonBuscaAgencia.setEnabled(((getStatus() == 3) || (getStatus() == 2))
                              && (tipoConta != TIPO_CONTA_CAIXA));

    // The cost centre and chart fields and their buttons require status 2 or 3 and exactly
    // TIPO_CONTA_CAIXA, so they stay disabled while the type is unconfigured.
    this.txtCentroDebito.setEnabled(((getStatus() == 3) || ((getStatus() == 2)))
                                    && (tipoConta == TIPO_CONTA_CAIXA));
    this.txtCentroCredito.setEnabled(((getStatus() == 3) || ((getStatus() == 2)))
                                    && (tipoConta == TIPO_CONTA_CAIXA));
    this.txtPlanoDespesa.setEnabled(((getStatus() == 3) || ((getStatus() == 2)))
                                    && (tipoConta == TIPO_CONTA_CAIXA));
    this.txtPlanoReceita.setEnabled(((getStatus() == 3) || ((getStatus() == 2)))
                                    && (tipoConta == TIPO_CONTA_CAIXA));
    this.buttonBuscaCentroDebito.setEnabled(((getStatus() == 3) || ((getStatus() == 2)))
                                    && (tipoConta == TIPO_CONTA_CAIXA));
    this.buttonBuscaCentroCredito.setEnabled(((getStatus() == 3) || ((getStatus() == 2)))
                                    && (tipoConta == TIPO_CONTA_CAIXA));
    this.buttonBuscaPlanoDespesa.setEnabled(((getStatus() == 3) || ((getStatus() == 2)))
                                    && (tipoConta == TIPO_CONTA_CAIXA));
    this.buttonBuscaPlanoReceita.setEnabled(((getStatus() == 3) || ((getStatus() == 2)))
                                    && (tipoConta == TIPO_CONTA_CAIXA));
    this.txtDescricaoAgencia.setEnabled(((getStatus() == 3) || ((getStatus() == 2)))
                                    && (tipoConta == TIPO_CONTA_CAIXA));
  }
  /**
   * Limpa os campos do formulario
   */
  private void limparCampos() {
    txtCodigo.clear();
    txtConta.clear();
    txtTitular.clear();
    // Resetting to index 0 fires the combo listener only if the selection changes, and that in
    // turn updates tipoConta and runs controlaCampos.
    comboTipo.setSelectedIndex(0);
    txtCodigoAgencia.clear();
    txtCodigoBanco.clear();
    txtCodigoHistorico.clear();
    checkInativa.setSelected(false);
    txtSaldo.clear();
    txtDataSaldo.clear();
    txtDescricaoAgencia.clear();
    txtDescricaoHistorico.clear();
    txtCentroCredito.clear();
    txtCentroDebito.clear();
    txtPlanoReceita.clear();
    txtPlanoDespesa.clear();
    // The description labels are plain JLabels, so they are reset with an empty text instead of
    // clear().
    labelDescricaoCentroCredito.setText("");
    labelDescricaoCentroDebito.setText("");
    labelDescricaoPlanoReceita.setText("");
    labelDescricaoPlanoDespesa.setText("");
  }
/**
 * Valida os campos do formulario antes de gravar.
 */
  @Override
  public boolean validaCampos() {
    // Checks run in a fixed order, and the first failure shows its message, focuses the field and
    // returns false. A missing code matters only in status 3, because a new account has no code
    // yet.
    if (Funcoes.textoVazio(txtCodigo.getText()) && getStatus() == 3) {
      Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
      txtCodigo.grabFocus();
      return false;
    }
    if (Funcoes.textoVazio(txtConta.getText())) {
      Funcoes.mensagem(this, "Campo conta não informado", Funcoes.MENSAGEM_ERRO);
      txtConta.selectAll();
      txtConta.grabFocus();
      return false;
    }
    if (Funcoes.textoVazio(txtTitular.getText())) {
      Funcoes.mensagem(this, "Campo titular não informado", Funcoes.MENSAGEM_ERRO);
      txtTitular.selectAll();
      txtTitular.grabFocus();
      return false;
    }
    // The bank type requires both agency and bank. Example: type "Conta corrente" with bank 1 and
    // an empty agency fails here. A cash account may leave both empty.
    if (comboTipo.getSelectedItem().equals(evtevex.comum.Tipos.tipoContaCorrente("C")) &&(Funcoes.textoVazio(txtCodigoAgencia.getText()) || Funcoes.textoVazio(txtCodigoBanco.getText()))) {
      Funcoes.mensagem(this, "Campo agência não informado", Funcoes.MENSAGEM_ERRO);
      txtCodigoAgencia.selectAll();
      txtCodigoAgencia.grabFocus();
      return false;
    }
    // Relies on the focus-lost lookup having written "Não cadastrado". If the codes were typed but
    // focus never left the fields, the description still holds its earlier text.
    if (!Funcoes.textoVazio(txtCodigoAgencia.getText()) && !Funcoes.textoVazio(txtCodigoBanco.getText()) && txtDescricaoAgencia.getText().equals("Não cadastrado")) {
      Funcoes.mensagem(this,"Agência não localizada",Funcoes.MENSAGEM_ERRO);
      txtCodigoAgencia.selectAll();
      txtCodigoAgencia.grabFocus();
      return false;
    }
    // The history is required for every account type. A filled code is then checked against the
    // lookup marker.
    if (Funcoes.textoVazio(txtCodigoHistorico.getText())) {
      Funcoes.mensagem(this, "Campo histórico não informado", Funcoes.MENSAGEM_ERRO);
      txtCodigoHistorico.selectAll();
      txtCodigoHistorico.grabFocus();
      return false;
    }
    if (!Funcoes.textoVazio(txtCodigoHistorico.getText()) && txtDescricaoHistorico.getText().equals("Não cadastrado")) {
      Funcoes.mensagem(this,"Histórico não localizado",Funcoes.MENSAGEM_ERRO);
      txtCodigoHistorico.selectAll();
      txtCodigoHistorico.grabFocus();
      return false;
    }
    // Deactivating is allowed only if existeOutrasContasAtivas finds another active cash account
    // or skips the query.
    if (checkInativa.isSelected()) {
      if (!existeOutrasContasAtivas()) {
          Funcoes.mensagem(this, "A conta não pode ser inativa, pois o sistema precisa de pelo menos uma conta caixa ativa", Funcoes.MENSAGEM_ERRO);
          return false;
      }
    }
    if (Funcoes.textoVazio(txtSaldo)) {
        Funcoes.mensagem(this,"Deve ser inserido um valor de Saldo Inicial.", Funcoes.MENSAGEM_AVISO);
        return false;
    } 
    if (Funcoes.textoVazio(txtDataSaldo)) {
        Funcoes.mensagem(this,"A data do Saldo Inicial deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
        return false;
    }
    // Rejects a date after the current moment. Example: tomorrow's date fails, and an earlier date
    // passes.
    if (Funcoes.getData("dd/MM/yyyy",txtDataSaldo.getText()).compareTo(new Date()) > 0) {
        Funcoes.mensagem(this, "A data do Saldo Inicial deve ser menor ou igual à data atual.", Funcoes.MENSAGEM_AVISO);
        return false;
    }
    return true;
  }
  
/**
 * Verifica se existem outras contas caixa ativas no sistema.
 * @return true, caso exista. false, caso nao exista (se for retornado false nao poderemos desativar nem excluir a conta corrente selecionada)
 */
  private boolean existeOutrasContasAtivas() {
      // Counts active cash accounts (cco_tipo 'X') in the default branch other than the one in
      // txtCodigo, and returns true when there is at least one.
      Statement st;
      ResultSet rs;
      boolean retorno = true;
      // When the combo's selected index equals 0, the first item, it returns true without
      // querying.
      if (this.comboTipo.getSelectedIndex() == TIPO_NAO_CONFIGURADO)
          return true;
      st = Conexao.getStatement();
      try {
          StringBuilder buf = new StringBuilder();
          buf.append("select count(*) from contacorrente where fil_codigo = ")
             .append(Variaveis.filialPadrao)
             .append(" and cco_inativa = false ")
             .append(" and cco_tipo = '").append("X").append("' ")
             .append(" and cco_reduzido != ").append(txtCodigo.getTextDB());
          rs = Conexao.executeQuery(st, buf); 
          // False when the query returns no row or a count of 0. Example: editing account 5 while
          // accounts 3 and 8 are active cash accounts gives a count of 2, so the result is true.
          retorno = (rs.next() && rs.getInt(1) > 0);
      }
      catch (Exception ex) {
          ErrorLogger.mostraMensagem(this,ex.getMessage(), ex.getStackTrace(),"Conta (519)");
      }
      finally {
          // The statement is closed in the finally block whether the query succeeded or threw.
          Conexao.fecharStatement(st);
      }
      return retorno;
  }
  /**
   * Static so the screen's access code can be read without building the form. defineAcessos reuses
   * it.
   */
  public static long getModuloAcesso() {
    return Long.parseLong("0600100400");
  }

  /**
   * Fills the agency and bank codes from the search dialog, but not the description. Focus then
   * moves to the bank field, so the shared focus-lost handler looks up the description when the
   * user leaves it.
   */
  private void buscaAgencia() {
    Hashtable resultado = Pesquisas.agencia(this.getTopLevelAncestor(), true);
    if (resultado != null) {
      txtCodigoAgencia.setText(resultado.get("age_codigo").toString());
      txtCodigoBanco.setText(resultado.get("bac_codigo").toString());
    }
    txtCodigoBanco.requestFocus();
  }

  /**
   * Fills only the history code. Moving focus to that field makes its focus-lost handler fetch the
   * description afterwards.
   */
  private void buscaHistorico() {
    Hashtable resultado = Pesquisas.historicoPadrao(this.getTopLevelAncestor(), true);
    if (resultado != null) {
      txtCodigoHistorico.setText(resultado.get("hpa_codigo").toString());
    }
    txtCodigoHistorico.requestFocus();
  }

  /**
   * Opens the date picker tied to the balance date field and its button inside panelSaldo.
   */
  private void buscaDataSaldo() {
    Funcoes.mostraData(txtDataSaldo, buttonBuscaDataSaldo, panelSaldo,true);
  }
  /**
   * Routes F2 to the search that matches the focused field. The cost centre and chart fields
   * handle F2 in their own key listeners instead.
   */
  @Override
  public void pressioneiF2() {
    if (txtCodigoAgencia.hasFocus() || txtCodigoBanco.hasFocus()) {
      buscaAgencia();
    }
    else {
      if (txtCodigoHistorico.hasFocus()) {
        buscaHistorico();
      }
      else
        if (txtDataSaldo.hasFocus()) {
          buscaDataSaldo();
        }
    }
  }

    /**
     * Builds a new bean from the current fields without validating them. Empty bank, cost centre,
     * plan and code fields become null values inside new value objects, so those objects are
     * always present even when their codes are null.
     */
    public AbstractThreadBean getBeanPreenchido() {
        ContaCorrenteBean bean = new ContaCorrenteBean();
        BancoVO banco = new BancoVO();
        banco.setCodigo(Funcoes.textoVazio(this.txtCodigoBanco) ? null : Integer.parseInt(txtCodigoBanco.getText()));
        AgenciaVO agencia = new AgenciaVO();
        agencia.setBanco(banco);
        agencia.setCodigo(this.txtCodigoAgencia.getText());        
        FilialVO filial = new FilialVO();
        // The default branch value is parsed as an integer here, while the SQL queries in this
        // class append it as text.
        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
        HistoricoPadraoVO historicoPadrao = new HistoricoPadraoVO();
        // The history code is parsed with no empty check. salvar calls this only after
        // validaCampos has required a history.
        historicoPadrao.setCodigo(Integer.parseInt(txtCodigoHistorico.getText()));        
        CentroCustoVO centroDebito = new CentroCustoVO();
        centroDebito.setReduzido(Funcoes.textoVazio(this.txtCentroDebito) ? null : Integer.parseInt(this.txtCentroDebito.getText()));
        CentroCustoVO centroCredito = new CentroCustoVO();
        centroCredito.setReduzido(Funcoes.textoVazio(this.txtCentroCredito) ? null : Integer.parseInt(this.txtCentroCredito.getText()));
        PlanoContaVO planoDespesa = new PlanoContaVO();
        planoDespesa.setReduzido(Funcoes.textoVazio(this.txtPlanoDespesa) ? null : Integer.parseInt(this.txtPlanoDespesa.getText()));
        PlanoContaVO planoReceita = new PlanoContaVO();
        planoReceita.setReduzido(Funcoes.textoVazio(this.txtPlanoReceita) ? null : Integer.parseInt(this.txtPlanoReceita.getText()));
        
        bean.setReduzido(Funcoes.textoVazio(this.txtCodigo) ? null : Integer.parseInt(this.txtCodigo.getText()));
        bean.setAgencia(agencia);
        bean.setBanco(banco);
        bean.setConta(this.txtConta.getText());
        bean.setFilial(filial);
        bean.setHistoricoPadrao(historicoPadrao);
        bean.setInativa(checkInativa.isSelected());
        // The stored type comes from converting the combo's display text back through
        // Tipos.getTipoContaCorrente.
        bean.setTipo(evtevex.comum.Tipos.getTipoContaCorrente(comboTipo.getSelectedItem().toString()));
        bean.setTitular(txtTitular.getText());
        // An empty balance parses the field's decimal mask text instead of user input. Otherwise
        // Funcoes.limpaDecimal converts the formatted text before Double.parseDouble.
        bean.setSaldoInicial(Double.parseDouble(Funcoes.textoVazio(txtSaldo.getText()) ? txtSaldo.getMaskDecimal() : Funcoes.limpaDecimal(txtSaldo.getText())));
        // Uses the current date only when getText returns null. Otherwise the text is converted by
        // Funcoes.stringToDate.
        bean.setDataSaldoInicial(txtDataSaldo.getText() == null ? new Date() : Funcoes.stringToDate(txtDataSaldo.getText()));
        bean.setCentroCredito(centroCredito);
        bean.setCentroDebito(centroDebito);
        bean.setPlanoReceita(planoReceita);
        bean.setPlanoDespesa(planoDespesa);
        
        return bean;
    }
    /**
     * Ignores the panel passed in and returns the same unvalidated bean that getBeanPreenchido
     * builds.
     */
    @Override
    public AbstractThreadBean buscaBeanPreenchido(PanelPlanoContaCentroCusto source)
    {
        return getBeanPreenchido();
    }

    /**
     * Returns the reduced code recorded by the last successful salvar, or an empty string if
     * nothing has been saved.
     */
    @Override
    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }

    /**
     * Names the column that the value from getRetornoParaPesquisa refers to, the same cco_reduzido
     * key that pesquisar reads from the search result.
     */
    @Override
    public String getCampoRetornoParaPesquisa() {
        return "cco_reduzido";
    }
}
