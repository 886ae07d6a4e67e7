/*
 * A modal Swing dialog that edits an integration configuration and converts it to and from an XML
 * string. A caller gets an instance from novaInstancia, fills it with setXML, shows it, then reads
 * isOK and getXML. Each code field (filial, convênio, bairro, município, unidade de saúde,
 * estação) has a description label that a lookup fills when the field loses focus, when Enter or
 * Tab is pressed, or when its search button is used. Most lookups require the main filial, which
 * is shared state, and the fields that depend on it stay disabled until a filial code is entered.
 * Per-filial access keys live in a two-column table model that both interactive editing and the
 * XML round trip pass through.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.CBOS;
import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.cadastro.MedicoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.service.cadastro.MedicoService;
import evtevex.service.cadastro.auxiliares.BairroService;
import evtevex.service.cadastro.auxiliares.CidadeService;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class JanelaConfiguracaoIDSSaude extends JDialog implements ActionListener, FocusListener {

  /**
   * Element names shared by getXML and setXML, so a value written under one tag is read back under
   * the same tag. They are public, so other code can read the produced XML with the same names.
   */
  public static final String TAG_UNIDADE_SAUDE          = "unidadeSaude";
  public static final String TAG_MUNICIPIO              = "municipio";
  public static final String TAG_BAIRRO                 = "bairro";
  public static final String TAG_CONVENIO               = "convenio";
  public static final String TAG_FILIAL                 = "filial";
  public static final String TAG_CODIGO                 = "codigo";
  public static final String TAG_MEDICO                 = "medico";
  public static final String TAG_DESCRICAO              = "descricao";
  public static final String TAG_MEDICO_UF              = "uf";
  public static final String TAG_MEDICO_CRM             = "crm";
  public static final String TAG_MEDICO_CONSELHO        = "conselho";
  public static final String TAG_CHAVE_ACESSO           = "chaveAcesso";
  public static final String TAG_CHAVES_ACESSO          = "chavesAcesso";
  public static final String TAG_CODIGO_FILIAL          = "codigoFilial";
  public static final String TAG_GERAL_CONFIGURACAO_IDS = "configuracaoIDS";
  public static final String TAG_NOME_PROFISSIONAL      = "nomeProf";
  public static final String TAG_CODIGO_CBO_PROFISSIONAL= "codCboProf";
  public static final String TAG_DADO_FILIAL            = "dadoFilial";
  public static final String TAG_ESTACAO           		= "estacao";
  public static final String TAG_LINK_COMUNICACAO       = "link";
  /**
   * Column indexes into modeloChaves, matching the "Filial" and "Chave Acesso" headers given to
   * the model below. The literal 0 and 1 used in setValueAt calls refer to the same columns.
   */
  public static final int COLUNA_CHAVE_ACESSO           = 1;
  public static final int COLUNA_FILIAL                 = 0;

  private GridBagLayout grid = new GridBagLayout();
  private GridBagConstraints c = new GridBagConstraints();
  
  private JPanel panel = new JPanel(grid);
  private JButton botaoCancelar = new JButton("Cancelar");
  private JButton botaoOK = new JButton("OK");
  private JPanel panelBotoes = new JPanel(new BorderLayout());

  private JLabel labelChaveAcesso = new JLabel("Chave:");  
  private final TTextField textChaveAcesso = new TTextField(100,TTextField.TEXTO);
  /**
   * Confirms the key being typed in the key panel and sends it to the table through
   * adicionaChaveAcesso.
   */
  private JButton buttonOKChaveAcesso = ComponenteFactory.novoJButton("OK", this);
  /**
   * Holds one row per filial: the filial code as a String in column 0 and its access key in column
   * 1. Rows added through adicionaChaveAcessoTabela are kept unique per filial by
   * filiaChaveAcessoExistente.
   */
  private ModeloGridTable modeloChaves = new ModeloGridTable(new String[]{"Filial","Chave Acesso"});
  private JTable tableChaves = ComponenteFactory.novoJTable(modeloChaves, null, new int[]{ 70, 370 });
  JScrollPane scrollChaves = new JScrollPane(tableChaves);
  /**
   * Main filial code, which drives every filial-dependent lookup. getCodigoFilial exposes it only
   * while labelVFilial does not read "Não cadastrado".
   */
  private final TTextField textFilial = new TTextField(5,TTextField.INTEIRO);
  private final JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:",
                                                                  'l',
                                                                  null,
                                                                  null,
                                                                  textFilial);
  //Buttons
  private final JButton buttonFilial = ComponenteFactory.novoJButton(this, true);
  
  /**
   * Description of the main filial. The text "Não cadastrado" here is the marker that
   * getCodigoFilial and validaCampos treat as an unknown filial.
   */
  private final JLabel labelVFilial = new JLabel("");
  
  /**
   * A separate filial code used only when entering an access key; it does not change textFilial or
   * the dependent fields.
   */
  private final TTextField textFilialChaveAcesso = new TTextField(5,TTextField.INTEIRO);
  private final JLabel labelFilialChaveAcesso = ComponenteFactory.novoJLabel("Filial:",
                                                                  'l',
                                                                  null,
                                                                  null,
                                                                  textFilialChaveAcesso);
  //Buttons
  private final JButton buttonFilialChaveAcesso = ComponenteFactory.novoJButton(this, true);  
  private final JLabel labelVFilialChaveAcesso = new JLabel("");


  private JLabel labelConvenio = new JLabel("Convênio:");
  private final TTextField textCodigoConvenio = new TTextField(5,TTextField.INTEIRO);
  private final JButton buttonBuscaConvenio = ComponenteFactory.novoJButton(this, true);
  private final TAvisoLabel labelDescConvenio = new TAvisoLabel();
  
  private JLabel labelMedico = new JLabel("Médico:");
  private JButton buttonMedico = ComponenteFactory.novoJButton(this,true);
  /**
   * The doctor has no code field; the label itself stores the doctor as "conselho-crm-uf-nome",
   * and atualizaMedico and getXML recover the parts by splitting on '-'.
   */
  private JLabel labelDescMedico = new JLabel();
  
  private JLabel labelBairro = new JLabel("Bairro:");
  private final TTextField textBairro = new TTextField(10,TTextField.TEXTO);
  private final JButton buttonBairro = ComponenteFactory.novoJButton(this, true);
  private JLabel labelDescBairro = new JLabel();
  
  private JLabel labelMunicipio = new JLabel("Município:");
  private final TTextField textMunicipio = new TTextField(10,TTextField.INTEIRO);
  private final JButton buttonMunicipio = ComponenteFactory.novoJButton(this, true);
  private JLabel labelDescMunicipio = new JLabel();
  
  private final JLabel labelSaude = new JLabel("Un. Saúde:");
  private final TTextField textCodSaude = new TTextField(7);
  private final JButton buttonBuscaSaude = ComponenteFactory.novoJButton(this, true);
  private final JLabel labelDescSaude = new JLabel();
  
  private JLabel labelEstacao = new JLabel("Estação:");
  private TTextField textEstacao = new TTextField(30,TTextField.INTEIRO);
  private JButton buttonEstacao = ComponenteFactory.novoJButton(this, true);
  private JLabel labelVlrEstacao = new JLabel();
  
  private JPanel panelProfissionalExecutante = new JPanel(new GridBagLayout());
  private JPanel panelChaveDeAcesso = new JPanel(new GridBagLayout());
  private JLabel labelNomeProfissional = new JLabel("Nome:");
  private TTextField textNomeProfissional = new TTextField(70);
  private JLabel labelEspecialidadeProfissional = new JLabel("Especialidade:");
  private TTextField textEspecialidadeProfissional = new TTextField(6,TTextField.INTEIRO);
  private JLabel labelLink = new JLabel("Link:");
  private TTextField textLink = new TTextField(150,TTextField.TEXTO);

  /**
   * Index of the table row being edited, or -1 while adding a new row. The Space key or a double
   * click sets it, and a successful save or a delete resets it to -1.
   */
  private int editandoChave = -1;
  
  /**
   * Becomes true only when OK is accepted; isOK reports it to the caller after the modal dialog
   * closes.
   */
  private boolean ok = false;
  private boolean isTabelaLog = false;

  private String xmlChaves = "";

  /**
   * JDialog constructors take a Frame or a Dialog, so the owner's runtime type picks the private
   * constructor. Any other Window, or a null owner, makes this return null, so callers must check
   * the result.
   */
  public static JanelaConfiguracaoIDSSaude novaInstancia(Window owner) {
    if (owner instanceof JFrame) {
      return new JanelaConfiguracaoIDSSaude((JFrame) owner,
                                            "Configuração integração com IDS Saúde");
    } else if (owner instanceof JDialog) {
      return new JanelaConfiguracaoIDSSaude((JDialog) owner,
                                            "Configuração integração com IDS Saúde");
    }

    return null;
  }

  private JanelaConfiguracaoIDSSaude(JDialog owner, String title) {
    super(owner, title);
    
    // Records whether column ids_codigo exists in table logids, using the shared Conexao
    // statement. The check runs before montaTela builds the screen.
    isTabelaLog = DBUtil.campoExiste(Conexao.getStatement(), "logids", "ids_codigo");
    montaTela();
  }

  private JanelaConfiguracaoIDSSaude(JFrame owner, String title) {
    super(owner, title);

    isTabelaLog = DBUtil.campoExiste(Conexao.getStatement(), "logids", "ids_codigo");
    montaTela();
  }

  /**
   * Opens the filial search. On a selection it fills the code and description and enables the
   * dependent fields; on cancel it disables them but leaves the code text untouched. In both cases
   * disparaMudaFilial re-checks the dependent descriptions against whatever filial is now present.
   */
  private void buscaFilial() {
    Hashtable resultado = Pesquisas.filial(this, false);
    boolean retorno = false;
    if (resultado != null) {
      textFilial.setText(resultado.get("fil_codigo").toString());
      labelVFilial.setText(resultado.get("fil_descricao").toString());
      ativaComponentesFilial(true);
    } else {
      ativaComponentesFilial(false);
    }
    disparaMudaFilial();
  }
  
  /**
   * Same search as buscaFilial, but it fills only the key-panel filial fields. A cancelled search
   * leaves them unchanged and runs no dependent lookups.
   */
  private void buscaFilialChaveAcesso() {
	    Hashtable resultado = Pesquisas.filial(this, false);
	    boolean retorno = false;
	    if (resultado != null) {
	      textFilialChaveAcesso.setText(resultado.get("fil_codigo").toString());
	      labelVFilialChaveAcesso.setText(resultado.get("fil_descricao").toString());
	    }
	  }

  /**
   * Re-runs each dependent description lookup for the current filial; each lookup clears its own
   * label when its code is empty. The station is not refreshed here, unlike in buscaDadosFilial.
   */
  private void disparaMudaFilial() {
    buscaDadosBairro();
    buscaDadosCidade();
    buscaDadosConvenio();
    buscaDadosSaude();
    atualizaMedico();
    ScreenUtil.requisitarFoco(textFilial);
  }

  /**
   * Resolves a typed filial code to its description in filiais_postocoleta. The description starts
   * as "Não cadastrado", so a SQLException leaves that text, and getCodigoFilial then returns
   * null. Dependent fields are enabled whenever the code is non-empty, even when the filial is not
   * found; their lookups then warn that the filial must be informed.
   */
  private void buscaDadosFilial(boolean isFocalizarConvenio) {
    if (!Funcoes.textoVazio(textFilial.getText())) {
      String descricao = "Não cadastrado";

      try {
        descricao = DBUtil.getDescricao(
            "fil_codigo",
            "fil_descricao",
            textFilial.getText(),
            "filiais_postocoleta",
            true);
      } catch (SQLException ex) {
        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "Requisicao (3011)");
      }

      labelVFilial.setText(descricao);
      ativaComponentesFilial(true);
      
      buscaDadosBairro();
      buscaDadosCidade();
      buscaDadosConvenio();
      buscaDadosSaude();
      atualizaMedico();
      // Re-resolves the typed station code with the other dependents. buscaEstacao does not use
      // the filial itself.
      buscaEstacao(true);
      
      // The key listener passes false, and focusLost passes false when focus is moving into
      // textChaveAcesso, so in those cases focus is not pulled back to the convênio field.
      if (isFocalizarConvenio) {
    	  ScreenUtil.requisitarFoco(textCodigoConvenio);  
      }
    } else {
      labelVFilial.setText("");
      ativaComponentesFilial(false);
    }
  }
  /**
   * Same description lookup as buscaDadosFilial, but for the key panel. The "Não cadastrado" text
   * it sets is what adicionaChaveAcesso checks before it accepts a key.
   */
  private void buscaDadosFilialChaveAcesso() {
	    if (!Funcoes.textoVazio(textFilialChaveAcesso.getText())) {
	      String descricao = "Não cadastrado";

	      try {
	        descricao = DBUtil.getDescricao(
	            "fil_codigo",
	            "fil_descricao",
	            textFilialChaveAcesso.getText(),
	            "filiais_postocoleta",
	            true);
	      } catch (SQLException ex) {
	        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "Requisicao (3011)");
	      }

	      labelVFilialChaveAcesso.setText(descricao);
	   } else {
		      labelVFilialChaveAcesso.setText("");
	   }
  }

  /**
   * Re-validates the doctor already shown against the current filial by splitting the label text.
   * Example: "CRM-1234-SP-NOME" gives conselho CRM, crm 1234 and uf SP. "Não cadastrado" has no
   * hyphen, so it splits into one part and the label is cleared instead of queried.
   */
  private void atualizaMedico() {
    if (Funcoes.textoVazio(labelDescMedico.getText())) {
      return;
    }

    // Formato do texto: conselho-crm-uf-nome
    String dadosMedico = labelDescMedico.getText();
    // Hyphens inside the name only add extra parts, which are ignored. A hyphen inside conselho,
    // crm or uf would shift the fields that follow it.
    String[] dados = dadosMedico.split("-");

    if (dados.length < 3) {
      labelDescMedico.setText("");
      return;
    }

    String conselho = dados[0];
    String crm = dados[1];
    String uf = dados[2];

    buscaDadosMedico(conselho, uf, crm);
  }

  /**
   * Builds the whole screen. The main panel has one row per code: label in column 0, code field,
   * search button, then a bordered description label spanning two columns. Below it come the link
   * and station rows, the professional and key panels, and OK/Cancel at the bottom. It ends by
   * disabling the filial-dependent fields and wiring listeners.
   */
  private void montaTela() {
    this.getContentPane().setLayout(new BorderLayout());
    this.setSize(490, 510);
    this.setModal(true);
    this.setResizable(false);
    // Placement runs after setSize, so the dialog is centred on its owner at its final size.
    this.setLocationRelativeTo(this.getOwner());

    buttonEstacao.setPreferredSize(new Dimension(20, 20));
    buttonEstacao.setSize(buttonEstacao.getPreferredSize());
    buttonEstacao.setMinimumSize(buttonEstacao.getPreferredSize());
    buttonEstacao.setMaximumSize(buttonEstacao.getPreferredSize());
    buttonEstacao.setFocusable(false);
    Funcoes.imagemPesquisa(buttonEstacao);
    
	labelVlrEstacao.setPreferredSize(new Dimension(1,20));
	labelVlrEstacao.setMinimumSize(labelVlrEstacao.getPreferredSize());
    ScreenUtil.setBorda(new Component[]{labelVlrEstacao}, new TitledBorder(""));

    botaoOK.setMargin(new Insets(2, 2, 2, 2));
    botaoOK.setPreferredSize(new Dimension(40, 25));
    botaoCancelar.setMargin(new Insets(2, 2, 2, 2));
    botaoOK.setMnemonic('O');
    botaoCancelar.setMnemonic('C');
    botaoOK.addActionListener(this);
    botaoCancelar.addActionListener(this); 
    Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
    
    JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    panelButton.add(botaoOK);
    panelButton.add(botaoCancelar);

    panelBotoes.add(panelButton, BorderLayout.EAST);

    panel.setBorder(new TitledBorder("Padrão"));
    
    // This local copy shadows the field of the same name, and each panel builder creates its own
    // constraints, so settings changed for one panel do not leak into another.
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(1, 1, 1, 1);
    
    // All row labels go in column 0, rows 0 to 6: filial, convênio, médico, bairro, município,
    // unidade de saúde and link.
    c.gridx = 0;
    c.gridy = 0;
    panel.add(labelFilial, c);
    c.gridy++;
    panel.add(labelConvenio, c);
    c.gridy++;
    panel.add(labelMedico, c);
    c.gridy++;
    panel.add(labelBairro, c);
    c.gridy++;
    panel.add(labelMunicipio, c);
    c.gridy++;
    panel.add(labelSaude, c);
    c.gridy++;
    panel.add(labelLink, c);

    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    // A weight of 1 here gives the code column the extra horizontal space; the button column is
    // set back to weight 0 next.
    c.weightx = 1;
    
    textFilial.setPreferredSize(new Dimension(50, 20));
    textFilial.setMinimumSize(new Dimension(50, 20));
    panel.add(textFilial, c);
    c.gridx = 2;
    c.gridy = 0;
    c.weightx = 0;
    
    buttonFilial.setPreferredSize(new Dimension(20, 20));
    buttonFilial.setMinimumSize(new Dimension(20, 20));
    panel.add(buttonFilial, c);
    c.gridx = 3;
    c.gridy = 0;
    c.gridwidth = 2;
    c.insets = new Insets(1,0,0,1);
    c.fill = GridBagConstraints.HORIZONTAL;
    
    labelVFilial.setBorder(new TitledBorder(""));
    labelVFilial.setPreferredSize(new Dimension(150, 20));
    labelVFilial.setMinimumSize(new Dimension(150, 20));
    panel.add(labelVFilial, c);

    // Moves to row 1 for the convênio and restores fill and insets, which were changed for the
    // filial description label.
    c.gridx = 1;
    c.gridy++;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(1,1,1,1);
    
    textCodigoConvenio.setPreferredSize(new Dimension(50, 20));
    textCodigoConvenio.setMinimumSize(new Dimension(50, 20));
    panel.add(textCodigoConvenio, c);
    c.gridx++;
    buttonBuscaConvenio.setPreferredSize(new Dimension(20, 20));
    buttonBuscaConvenio.setMinimumSize(new Dimension(20, 20));
    panel.add(buttonBuscaConvenio, c);
    c.gridx++;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    
    labelDescConvenio.setBorder(new TitledBorder(""));
    labelDescConvenio.setPreferredSize(new Dimension(150, 20));
    labelDescConvenio.setMinimumSize(new Dimension(150, 20));
    panel.add(labelDescConvenio, c);

    // The doctor row has no code field: the description spans columns 1 to 3, and the search
    // button sits alone in column 4.
    c.gridx = 1;
    c.gridy++;
    c.gridwidth = 3;

    labelDescMedico.setBorder(new TitledBorder(""));
    labelDescMedico.setPreferredSize(new Dimension(367,20));
    labelDescMedico.setMinimumSize(new Dimension(367,20));
    panel.add(labelDescMedico, c);
    c.gridx = 4;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    
    buttonMedico.setPreferredSize(new Dimension(20,20));
    buttonMedico.setMinimumSize(new Dimension(20,20));
    panel.add(buttonMedico, c);

    c.gridy++;
    c.gridx = 1;
    c.gridwidth = 1;
    textBairro.setPreferredSize(new Dimension(50, 20));
    textBairro.setMinimumSize(new Dimension(50, 20));
    panel.add(textBairro, c);
    c.gridx++;
    buttonBairro.setPreferredSize(new Dimension(20, 20));
    buttonBairro.setMinimumSize(new Dimension(20, 20));
    panel.add(buttonBairro, c);
    c.gridx++;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = 2;
    labelDescBairro.setBorder(new TitledBorder(""));
    labelDescBairro.setPreferredSize(new Dimension(150, 20));
    labelDescBairro.setMinimumSize(new Dimension(150, 20));
    panel.add(labelDescBairro, c);

    c.gridy++;
    c.gridx = 1;
    c.gridwidth = 1;
    textMunicipio.setPreferredSize(new Dimension(50, 20));
    textMunicipio.setMinimumSize(new Dimension(50, 20));
    panel.add(textMunicipio, c);
    c.gridx++;
    buttonMunicipio.setPreferredSize(new Dimension(20, 20));
    buttonMunicipio.setMinimumSize(new Dimension(20, 20));
    panel.add(buttonMunicipio, c);
    c.gridx++;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    
    labelDescMunicipio.setBorder(new TitledBorder(""));
    labelDescMunicipio.setPreferredSize(new Dimension(150, 20));
    labelDescMunicipio.setMinimumSize(new Dimension(150, 20));
    panel.add(labelDescMunicipio, c);

    c.gridy++;
    c.gridx = 1;
    c.gridwidth = 1;
    textCodSaude.setPreferredSize(new Dimension(50, 20));
    textCodSaude.setMinimumSize(new Dimension(50, 20));
    panel.add(textCodSaude, c);
    c.gridx++;
    buttonBuscaSaude.setPreferredSize(new Dimension(20, 20));
    buttonBuscaSaude.setMinimumSize(new Dimension(20, 20));
    panel.add(buttonBuscaSaude, c);
    c.gridx++;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    
    labelDescSaude.setBorder(new TitledBorder(""));
    labelDescSaude.setPreferredSize(new Dimension(150, 20));
    labelDescSaude.setMinimumSize(new Dimension(150, 20));
    panel.add(labelDescSaude, c);

    // The link field takes columns 1 to 4 of the row labelled "Link:".
    c.gridy++;
    c.gridwidth = 4;
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(textLink, c);
    
    // The station row sits below the link row, and its label is placed here rather than with the
    // other labels in column 0.
    c.gridx = 0;
    c.gridy ++;
    c.gridwidth = 1;
    panel.add(labelEstacao, c);
    c.gridx ++;
    panel.add(textEstacao, c);
    c.gridx ++;
    panel.add(buttonEstacao, c);
    c.gridx ++;
    c.gridwidth = 2;
    panel.add(labelVlrEstacao, c);
    
    montaPanelProfissionalExecutante();
    
    // The professional panel and the key panel each take a full row across all five columns, in
    // that order.
    c.gridy ++;
    c.gridx = 0;
    c.gridwidth = 5;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(5,1,1,1);
    
    panel.add(panelProfissionalExecutante, c);
    
    montaPanelChaveAcesso();
    
    c.gridy ++;
    c.gridx = 0;
    c.gridwidth = 5;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(5,1,1,1);
    
    panel.add(panelChaveDeAcesso, c);

    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().add(panelBotoes, BorderLayout.SOUTH);

    // Dependent fields start disabled; a filial lookup, a filial search or setXML enables them.
    ativaComponentesFilial(false);

    montaListeners();
    Funcoes.montaEnter(this.panel);
    Funcoes.montaEnter(this.panelBotoes);
    Funcoes.defineUpperCase(this.getContentPane(), ParametrosGerais.getUpperCase());
    
    // The bairro code is forced to upper case regardless of the general upper-case parameter just
    // applied to the content pane.
    textBairro.setUpperCase(true);
  }
  
  /**
   * Adds only when both the key and the key-panel filial are filled and that filial's description
   * is not "Not registered"; otherwise nothing happens and no message is shown. A filial whose
   * description has not been looked up yet, so it is still empty, passes this check.
   */
  private void adicionaChaveAcesso(){
	  if (!Funcoes.textoVazio(textChaveAcesso.getText())  && 
	    	  !Funcoes.textoVazio(textFilialChaveAcesso.getText()) &&
	    	  !Funcoes.textoVazio(textFilialChaveAcesso.getText())&&
			  !labelVFilialChaveAcesso.getText().equals("Não cadastrado")
	        ){
    	 adicionaChaveAcessoTabela(textFilialChaveAcesso.getText(), textChaveAcesso.getText());
	 } 
  }
  
  /**
   * Overwrites row editandoChave when editing, or appends a new row when adding. The entry fields
   * are cleared only on success; on a duplicate filial they are kept and focus returns to the
   * filial field. setXML also loads its rows through here, with editandoChave still -1.
   */
  private void adicionaChaveAcessoTabela(String filial, String chaveAcesso){
	    
    if (!filiaChaveAcessoExistente(filial, editandoChave)) {
    	if (editandoChave>-1){
    		modeloChaves.setValueAt(filial, editandoChave,0);
    		modeloChaves.setValueAt(chaveAcesso, editandoChave,1);
    		editandoChave = -1;
    	} else {
    		modeloChaves.addLine(new Object[]{filial,chaveAcesso});
    		// After an append, the first row is selected, not the row just added.
    		tableChaves.getSelectionModel().setSelectionInterval(0, 0);
    	}
    	textChaveAcesso.setText("");
    	textFilialChaveAcesso.setText("");
    	labelVFilialChaveAcesso.setText("");
    } else {
    	ScreenUtil.requisitarFoco(textFilialChaveAcesso);
    }
   
  }
  
  /**
   * Decides whether saving would give a filial a second key, and shows the warning itself so
   * callers only test the result. When adding, any row with the same filial counts as a duplicate.
   * When editing, rows other than the edited one are counted. Example: with rows for filiais 1 and
   * 2, editing row 0 to filial 2 counts one match, so it is refused; keeping filial 1 matches only
   * row 0, which is excluded, so it is allowed.
   */
  private Boolean filiaChaveAcessoExistente(String filial, int editandoChave){
	  
	 Boolean existe = false;
	 int qtdChavesEditando = 0;
	 
	 // Skips the count entirely when no row has this filial, so the answer is then false.
	 if (localizarFilialExata(filial)>-1){
		 
		 if (editandoChave>-1){
			 for (int i = 0; i<this.modeloChaves.getRowCount();i++){
				 if (this.modeloChaves.getValueAt(i, COLUNA_FILIAL).equals(filial)){
					 if (i!=editandoChave){
						 qtdChavesEditando++;
					 }
				 }
			 }
			 if (qtdChavesEditando==1){
				 existe = true;
			 }
		 } else {
			 existe = true;
		 }
	 }
	 
	 if (existe){
		  Funcoes.mensagem(this,"A filial pode ter apenas uma chave.",JOptionPane.WARNING_MESSAGE);
	 }
	 
	 return existe;
 }

  /**
   * Returns the first row whose filial cell equals the text exactly, or -1. The match is textual,
   * so "01" and "1" are different filiais.
   */
  private int localizarFilialExata(String filial){
	  for (int i = 0; i<this.modeloChaves.getRowCount();i++){
		  if (this.modeloChaves.getValueAt(i, COLUNA_FILIAL).equals(filial)){
			  return i;
		  }
	  }
	  return -1;
  }
  
  /**
   * Two rows of label and field. The name field stretches with the dialog, while the especialidade
   * field keeps a fixed 70-pixel width.
   */
  private void montaPanelProfissionalExecutante(){
	  this.panelProfissionalExecutante.setBorder(new TitledBorder("Profissional executante"));
	    
	  GridBagConstraints c = new GridBagConstraints();
	  c.anchor = GridBagConstraints.WEST;
	  c.fill = GridBagConstraints.NONE;
	  c.gridheight = 1;
	  c.gridwidth = 1;
	  c.gridx = 0;
	  c.gridy = 0;
	  c.insets = new Insets(1,1,0,0);
	  c.weightx = 0;
	  c.weighty = 0;
	  panelProfissionalExecutante.add(labelNomeProfissional, c);
	
	  
	  c.gridy ++;
	  panelProfissionalExecutante.add(labelEspecialidadeProfissional, c);
	  
	  c.gridx ++;
	  c.gridy = 0;
	  c.fill = GridBagConstraints.HORIZONTAL;
	  c.weightx = 1;
	  panelProfissionalExecutante.add(textNomeProfissional, c);
	  
	  c.gridy ++;
	  c.fill = GridBagConstraints.NONE;
	  textEspecialidadeProfissional.setPreferredSize(new Dimension(70,20));
	  textEspecialidadeProfissional.setMinimumSize(new Dimension(70,20));
	  panelProfissionalExecutante.add(textEspecialidadeProfissional, c);
  }

  /**
   * Lays out three rows: the key field across four columns; then the filial code, its search
   * button, its description and the OK button; then the key table across all five columns, which
   * fills in both directions.
   */
  private void montaPanelChaveAcesso(){
	  this.panelChaveDeAcesso.setBorder(new TitledBorder("Chave de Acesso"));
	    
	  GridBagConstraints c = new GridBagConstraints();
	  c.anchor = GridBagConstraints.WEST;
	  c.fill = GridBagConstraints.NONE;
	  c.gridheight = 1;
	  c.gridwidth = 1;
	  c.gridx = 0;
	  c.gridy = 0;
	  c.insets = new Insets(1,1,0,0);
	  c.weightx = 0;
	  c.weighty = 0;
	  this.panelChaveDeAcesso.add(labelChaveAcesso, c);

	  c.gridy ++;
	  this.panelChaveDeAcesso.add(labelFilialChaveAcesso, c);
	  
	  c.gridy ++;
	  // This empty label is added without c, so the layout places it with default GridBag
	  // constraints.
	  this.panelChaveDeAcesso.add(new JLabel(""));
	  
	  c.gridx = 1;
	  c.gridy = 0;
	  c.weightx = 1;
	  c.gridwidth =  4;
	  c.insets = new Insets(1,1,1,1);
	  c.fill = GridBagConstraints.HORIZONTAL;
	  textChaveAcesso.setMinimumSize(new Dimension(130, 20));
      textChaveAcesso.setPreferredSize(new Dimension(130, 20));
	  this.panelChaveDeAcesso.add(textChaveAcesso, c);
	  
	  c.gridy ++;
	  c.gridx = 1;
	  c.gridwidth = 1;
	  c.weightx = 0;
	  c.insets = new Insets(1,1,1,1);
	  textFilialChaveAcesso.setPreferredSize(new Dimension(50, 20));
      textFilialChaveAcesso.setMinimumSize(new Dimension(50, 20));
	  this.panelChaveDeAcesso.add(textFilialChaveAcesso, c);
	  
	  c.gridx ++;
	  c.weightx = 0;
	  buttonFilialChaveAcesso.setPreferredSize(new Dimension(20, 20));
	  buttonFilialChaveAcesso.setMinimumSize(new Dimension(20, 20));
	  this.panelChaveDeAcesso.add(buttonFilialChaveAcesso, c);
	  
	  c.gridx = 3;
	  c.fill = GridBagConstraints.NONE;
	  labelVFilialChaveAcesso.setBorder(new TitledBorder(""));
	  labelVFilialChaveAcesso.setPreferredSize(new Dimension(263, 20));
	  labelVFilialChaveAcesso.setMinimumSize(new Dimension(263, 20));
	  this.panelChaveDeAcesso.add(labelVFilialChaveAcesso, c);
	  
	  c.gridx = 4;
	  c.fill = GridBagConstraints.NONE;
	  buttonOKChaveAcesso.setPreferredSize(new Dimension(40, 20));
	  buttonOKChaveAcesso.setMinimumSize(new Dimension(40, 20));
	  this.panelChaveDeAcesso.add(buttonOKChaveAcesso, c);
	  
	  
	  c.gridy ++;
	  c.gridx = 0;
	  c.gridwidth = 5;
	  c.fill = GridBagConstraints.BOTH;
	  
	  scrollChaves.setPreferredSize(new Dimension(100,100));
	  scrollChaves.setMinimumSize(new Dimension(270,80));
	  this.panelChaveDeAcesso.add(scrollChaves, c);
  }
  /**
   * For each code field, F2 clicks its search button and Enter or Tab runs its description lookup.
   * The same lookups also run from focusLost, so leaving a field with Enter can trigger the lookup
   * twice.
   */
  private void montaListeners() {
    textFilial.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F2) {
          buttonFilial.doClick();
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_TAB) {
          buscaDadosFilial(false);
        }
      }
    });
    
    textFilialChaveAcesso.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_F2) {
        	buttonFilialChaveAcesso.doClick();
          } else if (e.getKeyCode() == KeyEvent.VK_ENTER 
        		  || e.getKeyCode() == KeyEvent.VK_TAB) {
        	buscaDadosFilialChaveAcesso();
          }
        }
      });
    

    textCodigoConvenio.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F2) {
          buttonBuscaConvenio.doClick();
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_TAB) {
          buscaDadosConvenio();
        }
      }
    });


    textBairro.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F2) {
          buttonBairro.doClick();
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_TAB) {
          buscaDadosBairro();
        }
      }
    });
    
    textMunicipio.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F2) {
          buttonMunicipio.doClick();
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_TAB) {
          buscaDadosCidade();
        }
      }
    });
    
    textCodSaude.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_F2) {
          buttonBuscaSaude.doClick();
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_TAB) {
          buscaDadosSaude();
        }
      }
    });
    
    // The station has no doClick here: Enter or Tab resolves the typed code, and F2 opens the
    // station search directly.
    textEstacao.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER 
        		|| e.getKeyCode() == KeyEvent.VK_TAB) {
            buscaEstacao(true);
          }
          if (e.getKeyCode() == KeyEvent.VK_F2) {
              buscaEstacao(false);
            }
        }
      });
    
    // Delete asks for confirmation and removes the selected row. It resets editandoChave because
    // the row indexes after the deleted row shift, and it clears only the key text, not the
    // filial. Space loads the selected row into the entry fields and marks it as the row being
    // edited.
    tableChaves.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            int row = tableChaves.getSelectedRow(); 
        	
            if (row >= 0 && e.getKeyCode()==KeyEvent.VK_DELETE &&
            	Funcoes.mensagem(null,"Confirma exclusão da chave",Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION){
                modeloChaves.removeLine(row);
                textChaveAcesso.setText("");
          	  	editandoChave = -1;
            }
            else if (row >= 0 && e.getKeyCode()==KeyEvent.VK_SPACE){
                textChaveAcesso.setText(modeloChaves.getValueAt(row,COLUNA_CHAVE_ACESSO).toString());
                textFilialChaveAcesso.setText(modeloChaves.getValueAt(row,COLUNA_FILIAL).toString());
          	    buscaDadosFilialChaveAcesso(); 
                editandoChave = row;
                
                ScreenUtil.requisitarFoco(textChaveAcesso);

            }
        }
    });
    
    // A double click does the same as Space, taking the row being edited from the current table
    // selection.
    tableChaves.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent e) {
        	if (e.getClickCount()==2){
        	
        		editandoChave = tableChaves.getSelectedRow();
                textChaveAcesso.setText(modeloChaves.getValueAt(editandoChave, COLUNA_CHAVE_ACESSO).toString());
                textFilialChaveAcesso.setText(modeloChaves.getValueAt(editandoChave, COLUNA_FILIAL).toString());
          	    buscaDadosFilialChaveAcesso(); 
          	  
          	    ScreenUtil.requisitarFoco(textChaveAcesso);
        	}
        
        }
    });

    // All of these fields share the focusLost dispatch. The professional, link and key text fields
    // are not registered, so leaving them runs no lookup.
    textFilial.addFocusListener(this);
    textCodigoConvenio.addFocusListener(this);
    textBairro.addFocusListener(this);
    textMunicipio.addFocusListener(this);
    textCodSaude.addFocusListener(this);
    textFilialChaveAcesso.addFocusListener(this);
    textEstacao.addFocusListener(this);
  }

  /**
   * Searches convênios of the current filial and fills only the code. The description comes later,
   * when the focused field loses focus or Enter is pressed.
   */
  private void buscaConvenio() {
    Hashtable resultado = Pesquisas.convenio(Laboratorio.getInstancia(),
                                             getCodigoFilial(),
                                             true,
                                             true);
    if (resultado != null) {
      textCodigoConvenio.setText(resultado.get("con_codigo").toString());
      ScreenUtil.requisitarFoco(textCodigoConvenio);
    }
  }

  /**
   * An empty code clears the label. A missing or unknown filial shows a warning, clears the code
   * and sends focus to the filial. Otherwise it queries convenios by filial and code and shows
   * con_fantasia, or "Não cadastrado" when no row matches.
   */
  private void buscaDadosConvenio() {
    if (Funcoes.textoVazio(textCodigoConvenio)) {
      labelDescConvenio.setText("");
      return;
    }

    // The filial must be numeric as well as resolved, because it goes unquoted into the query text
    // below.
    if (Funcoes.textoVazio(getCodigoFilial()) || !Funcoes.isNumeric(getCodigoFilial())) {
      Funcoes.mensagem(this, "A filial deve ser informada.", JOptionPane.WARNING_MESSAGE);
      textCodigoConvenio.clear();
      ScreenUtil.requisitarFoco(textFilial);
      return;
    }

    StringBuilder buf = new StringBuilder();
    buf.append("select con_fantasia from convenios ");
    buf.append(" where fil_codigo = ").append(getCodigoFilial());
    buf.append("   and con_codigo = ").append(textCodigoConvenio.getText());

    // The statement is closed in finally on every path, including the early return and the error
    // path, and also after a successful read.
    Statement st = ConexaoTemporaria.getStatement();
    try {
      // A non-numeric convênio code is reported and the method returns before any query runs.
      if (Funcoes.textoVazio(textCodigoConvenio) || !Funcoes.isNumeric(textCodigoConvenio.getText())) {
        Funcoes.mensagem(Laboratorio.getInstancia(), "Convênio não informado.", JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      if (rs.next()) {
        labelDescConvenio.setText(rs.getString("con_fantasia"));
      } else {
        labelDescConvenio.setText("Não cadastrado");
      }
      st.close();
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(
          this,
          "Não foi possível buscar a lista de matrículas para o convênio.",
          ex.getStackTrace());
      return;
    } finally {
      ConexaoTemporaria.fecharStatement(st);
    }
  }

  /**
   * Searches doctors for the current filial and writes the label in the "conselho-crm-uf-nome"
   * format that atualizaMedico and getXML split. A cancelled search shows "Médico não encontrado"
   * and keeps the old label.
   */
  private void buscaMedico() {
    Hashtable resultado = Pesquisas.medico(Laboratorio.getInstancia(),
                                           getCodigoFilial(),
                                           true);
    String dadosMedico = null;

    if (resultado != null) {
      dadosMedico = resultado.get("med_conselho").toString();
      dadosMedico += "-" + resultado.get("med_crm").toString();
      dadosMedico += "-" + resultado.get("med_uf").toString();
      dadosMedico += "-" + resultado.get("med_nome").toString();
      labelDescMedico.setText(dadosMedico);
      ScreenUtil.requisitarFoco(textBairro);
    } else {
      Funcoes.mensagem(this, "Médico não encontrado.", JOptionPane.WARNING_MESSAGE);
      ScreenUtil.requisitarFoco(buttonMedico);
    }
  }

  /**
   * Without a usable filial the label is cleared. Otherwise MedicoService looks the doctor up by
   * conselho, uf, crm and filial, and the label is rebuilt from the returned bean. If the service
   * throws, the error is shown, medico stays null and the label becomes "Não cadastrado".
   */
  private void buscaDadosMedico(String conselho, String uf, String crm) {
    if (Funcoes.textoVazio(getCodigoFilial())) {
      labelDescMedico.setText("");
      return;
    }

    Map<String, Object> chaves = new HashMap<String, Object>();
    chaves.put("med_conselho", conselho);
    chaves.put("med_uf", uf);
    chaves.put("med_crm", crm);
    chaves.put("fil_codigo", getCodigoFilial());
    
    MedicoBean medico = null;
    try {
      medico = (MedicoBean) new MedicoService().getBean(chaves);
    } catch (ThreadDaoException ex) {
      ErrorLogger.mostraMensagem(this,
                                 "Não foi possível carregar os dados do médico." + ex.getMessage(),
                                 ex.getStackTrace());
    }

    if (medico != null) {
      labelDescMedico.setText(medico.getConselho() + "-"
                              + medico.getCrm() + "-"
                              + medico.getUf() + "-"
                              + medico.getNome());
    } else {
      labelDescMedico.setText("Não cadastrado");
    }
  }
  
  /**
   * Follows the same steps as buscaDadosConvenio, but the unidade de saúde code is text. It is
   * quoted, with each single quote doubled: A'B is written as 'A''B'.
   */
  private void buscaDadosSaude() {
    if (Funcoes.textoVazio(textCodSaude)) {
      labelDescSaude.setText("");
      return;
    }

    if (Funcoes.textoVazio(getCodigoFilial()) || !Funcoes.isNumeric(getCodigoFilial())) {
      Funcoes.mensagem(this, "A filial deve ser informada.", JOptionPane.WARNING_MESSAGE);
      textCodSaude.clear();
      ScreenUtil.requisitarFoco(textFilial);
      return;
    }

    StringBuilder buf = new StringBuilder();
    buf.append("select uns_descricao from unidadesaude ");
    buf.append(" where fil_codigo = ").append(getCodigoFilial());
    buf.append("   and uns_codigo = '").append(textCodSaude.getText().replace("'", "''")).append("' ");

    Statement st = ConexaoTemporaria.getStatement();
    try {
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      if (rs.next()) {
    	  labelDescSaude.setText(rs.getString("uns_descricao"));
      } else {
    	  labelDescSaude.setText("Não cadastrado");
      }
      st.close();
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(
          this,
          "Não foi possível buscar a lista de matrículas para o convênio.",
          ex.getStackTrace());
      return;
    } finally {
      ConexaoTemporaria.fecharStatement(st);
    }
  }

  /**
   * Searches bairros of the current filial and fills both the code and the description directly
   * from the chosen row.
   */
  private void buscaBairro() {
    Hashtable resultado = Pesquisas.bairro(Laboratorio.getInstancia(),
                                           true,
                                           getCodigoFilial());
    if (resultado != null) {
      textBairro.setText(resultado.get("bai_codigo").toString());
      labelDescBairro.setText(resultado.get("bai_descricao").toString());
      ScreenUtil.requisitarFoco(textBairro);
    }
  }

  /**
   * Empty code clears the label, and a missing filial warns and clears the code. BairroService is
   * then asked for the bairro using the filial text. Any exception is shown and leaves bairro
   * null, so the label ends as "Não cadastrado".
   */
  private void buscaDadosBairro() {
    if (Funcoes.textoVazio(textBairro)) {
      labelDescBairro.setText("");
      return;
    }

    if (Funcoes.textoVazio(getCodigoFilial())) {
      Funcoes.mensagem(this, "A filial deve ser informada.", JOptionPane.WARNING_MESSAGE);
      textBairro.clear();
      ScreenUtil.requisitarFoco(textFilial);
      return;
    }

    BairroVO bairro = null;
    try {
      bairro = (BairroVO) new BairroService().getVO(textFilial.getText(),
                                                    textBairro.getText());
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(this,
                                 "Nâo foi possível carregar os dados do bairro." + ex.getMessage(),
                                 ex.getStackTrace());
    }

    if (bairro != null) {
      labelDescBairro.setText(bairro.getDescricao());
    } else {
      labelDescBairro.setText("Não cadastrado");
    }
  }

  /**
   * Same steps as buscaDadosBairro, through CidadeService. The label shows only the city name,
   * while buscaCidade writes "name - UF", so the stored description depends on which path filled
   * it.
   */
  private void buscaDadosCidade() {
    if (Funcoes.textoVazio(textMunicipio)) {
      labelDescMunicipio.setText("");
      return;
    }

    if (Funcoes.textoVazio(getCodigoFilial())) {
      Funcoes.mensagem(this, "A filial deve ser informada.", JOptionPane.WARNING_MESSAGE);
      textMunicipio.clear();
      ScreenUtil.requisitarFoco(textFilial);
      return;
    }

    CidadeVO cidade = null;
    try {
      cidade = (CidadeVO) new CidadeService().getVO(getCodigoFilial(),
                                                    textMunicipio.getText());
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(this,
                                 "Nâo foi possível carregar os dados do cidade." + ex.getMessage(),
                                 ex.getStackTrace());
    }

    if (cidade != null) {
      labelDescMunicipio.setText(cidade.getNome());
    } else {
      labelDescMunicipio.setText("Não cadastrado");
    }
  }

  /**
   * Searches cities of the current filial and shows the name and UF joined by " - ".
   */
  private void buscaCidade() {
    Hashtable resultado = Pesquisas.cidade(Laboratorio.getInstancia(),
                                           true,
                                           getCodigoFilial());
    if (resultado != null) {
      textMunicipio.setText(resultado.get("cid_codigo").toString());
      labelDescMunicipio.setText(resultado.get("cid_nome").toString()
                                 + " - "
                                 + resultado.get("cid_uf").toString());
      ScreenUtil.requisitarFoco(textMunicipio);
    }
  }
  
  /**
   * Searches unidades de saúde of the current filial and fills both the code and the description.
   */
  private void buscaSaude() {
    Hashtable resultado = Pesquisas.unidadeSaude(Laboratorio.getInstancia(),
                                           getCodigoFilial(),
                                           true);
    if (resultado != null) {
      textCodSaude.setText(resultado.get("uns_codigo").toString());
      labelDescSaude.setText(resultado.get("uns_descricao").toString());
      ScreenUtil.requisitarFoco(textCodSaude);
    }
  }
  
  /**
   * With isDigitado, the trimmed typed code is resolved through EstacaoService.getVO, and an empty
   * field skips the call. Otherwise the station search dialog opens. A found station sets the code
   * and description. A typed code that is not found sets "Não cadastrado", and an empty field
   * clears the label. A cancelled search on a filled field keeps the old label.
   */
  private void buscaEstacao(boolean isDigitado) {
	    EstacaoService estacaoService = new EstacaoService();
	    EstacaoVO estacaoVO = null;
		if (isDigitado){
			try {
				if (!Funcoes.textoVazio(textEstacao)){
					estacaoVO = (EstacaoVO) estacaoService.getVO(textEstacao.getText().trim());
				}
			} catch (Exception ex) {
			      ErrorLogger.mostraMensagem(this,
		                  "Não foi possível carregar os dados da estação.\n"
		                 + ex.getMessage(),
		                  		ex.getStackTrace());
		    }
		} else{
			// Exceptions from the search path are not caught here, unlike those from the typed
			// path above.
			estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações",true);			
		}
	    
	    if (!Funcoes.objectIsNull(estacaoVO)){
	    	textEstacao.setText(estacaoVO.getCodigo().toString());
	    	labelVlrEstacao.setText(estacaoVO.getDescricao());
	    }
	    else{
	    	if (isDigitado && !Funcoes.textoVazio(textEstacao)){
	    		labelVlrEstacao.setText("Não cadastrado");
	    	}
	    	else if (Funcoes.textoVazio(textEstacao)){
	    		labelVlrEstacao.setText("");
	    	}
	    	
	    }
   }

  /**
   * Returns null when the code is empty or the description reads "Não cadastrado" in any letter
   * case. While the description is still empty, the code is returned. Every filial-scoped search
   * and query takes its filial from here.
   */
  private String getCodigoFilial() {
    if (!Funcoes.textoVazio(textFilial.getText())
        && !labelVFilial.getText().equalsIgnoreCase("Não cadastrado")) {
      return textFilial.getText();
    }
    return null;
  }

  /**
   * Dispatches every button by comparing the event source with each field by identity.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == buttonFilial) {
      buscaFilial();
    } else if (e.getSource() == buttonFilialChaveAcesso) {
        buscaFilialChaveAcesso();
    } else if (e.getSource() == buttonBuscaConvenio) {
      buscaConvenio();
    } else if (e.getSource() == buttonMedico) {
      buscaMedico();
    } else if (e.getSource() == buttonBairro) {
      buscaBairro();
    } else if (e.getSource() == buttonMunicipio) {
      buscaCidade();
    } else if (e.getSource() == buttonBuscaSaude) {
      buscaSaude();
    } else if (e.getSource() == buttonEstacao) {
      buscaEstacao(false);
    } else if (e.getSource() == this.buttonOKChaveAcesso) {
    	adicionaChaveAcesso();
    } else if (e.getSource() == botaoOK) {
      // OK is accepted either when every checked field is empty, so nothing is configured, or when
      // validaCampos passes. Because of short-circuiting, validaCampos and its messages run only
      // when something is filled. Cancel just hides the dialog and leaves ok unchanged.
      if (validaCampoVazio() || validaCampos()) {
        ok = true;
        this.setVisible(false);
      }
    } else if (e.getSource() == botaoCancelar) {
      this.setVisible(false);
    }
  }

  /**
   * True only when all seven listed fields are empty. The doctor label, the key table, the
   * professional fields and the link are not considered, and getXML returns null in this case.
   */
  public boolean validaCampoVazio() {
    if (Funcoes.textoVazio(textChaveAcesso) &&
        Funcoes.textoVazio(textFilial) &&
        Funcoes.textoVazio(textCodigoConvenio) &&
        Funcoes.textoVazio(textBairro) &&
        Funcoes.textoVazio(textMunicipio)&&
        Funcoes.textoVazio(textCodSaude) &&
        Funcoes.textoVazio(textEstacao)) {
      return true;
    }
    return false;
  }

  /**
   * Checks run in a fixed order and stop at the first failure, which shows a message and moves
   * focus: key table non-empty, then filial, convênio, médico, bairro, município and unidade de
   * saúde. A description reading "Não cadastrado" counts as missing. Station, link and
   * professional fields are not validated. For the doctor it opens the search instead of moving
   * focus.
   */
  public boolean validaCampos() {
	if (this.modeloChaves.getRowCount()==0){
	   Funcoes.mensagem(this, "Código de acesso deve ser informado.", JOptionPane.WARNING_MESSAGE);
       ScreenUtil.requisitarFoco(textChaveAcesso);
       return false;	
	}
    if (Funcoes.textoVazio(textFilial.getText()) ||
        labelVFilial.getText().equals("Não cadastrado")) {

      Funcoes.mensagem(this, "A filial deve ser informada.", JOptionPane.WARNING_MESSAGE);
      ScreenUtil.requisitarFoco(textFilial);
      return false;

    } else if (Funcoes.textoVazio(textCodigoConvenio.getText()) ||
        labelDescConvenio.getText().equals("Não cadastrado")) {

      Funcoes.mensagem(this, "O convênio deve ser informado.", JOptionPane.WARNING_MESSAGE);
      ScreenUtil.requisitarFoco(textCodigoConvenio);
      return false;

    } else if (Funcoes.textoVazio(labelDescMedico.getText()) ||
        labelDescMedico.getText().equals("Não cadastrado")) {

      Funcoes.mensagem(this, "O médico deve ser informado.", JOptionPane.WARNING_MESSAGE);
      buttonMedico.doClick();
      return false;

    } else if (Funcoes.textoVazio(textBairro.getText()) ||
        labelDescBairro.getText().equals("Não cadastrado")) {

      Funcoes.mensagem(this, "O bairro deve ser informado.", JOptionPane.WARNING_MESSAGE);
      ScreenUtil.requisitarFoco(textBairro);
      return false;

    } else if (Funcoes.textoVazio(textMunicipio.getText()) ||
        labelDescMunicipio.getText().equals("Não cadastrado")) {

      Funcoes.mensagem(this, "O municipio deve ser informado.", JOptionPane.WARNING_MESSAGE);
      ScreenUtil.requisitarFoco(textMunicipio);
      return false;
    } else if(Funcoes.textoVazio(textCodSaude.getText()) ||
    		labelDescSaude.getText().equals("Não cadastrado")){

      Funcoes.mensagem(this, "Unidade de saúde deve ser informado.", JOptionPane.WARNING_MESSAGE);
      ScreenUtil.requisitarFoco(textCodSaude);
      return false;

    }
    
    return true;
  }

  /**
   * Builds the configuration element. It contains chavesAcesso with one dadoFilial per table row
   * (written only when rows exist), then medico, filial, convenio, bairro, municipio and
   * unidadeSaude as codigo/descricao groups, then nomeProf, codCboProf and link, and finally
   * estacao. On an XMLStringBuilderException it shows the error and still returns whatever was
   * built so far.
   */
  public String getXML() {
    if (validaCampoVazio()) {
      return null;
    }

    XMLStringBuilder xml = new XMLStringBuilder();
    XMLStringBuilder xmlAux = new XMLStringBuilder();

    try {
      xml.abrir(TAG_GERAL_CONFIGURACAO_IDS);
      
      if (modeloChaves.getRowCount()>0){
        xml.abrir(TAG_CHAVES_ACESSO);
		for (int i = 0; i<modeloChaves.getRowCount();i++){
	    	xml.abrir(TAG_DADO_FILIAL);
	        xml.escrever(TAG_CODIGO_FILIAL, (String)modeloChaves.getValueAt(i,COLUNA_FILIAL));
	        // The key passes through StringUtil.textoDB before it is written, while the filial
	        // code is written as stored.
	        xml.escrever(TAG_CHAVE_ACESSO, StringUtil.textoDB((String)modeloChaves.getValueAt(i,COLUNA_CHAVE_ACESSO)));
	        xml.fechar(TAG_DADO_FILIAL);
	    }
        xml.fechar(TAG_CHAVES_ACESSO);
       }
      
      String dadosMedico = labelDescMedico.getText();
      // The label must have at least three hyphen-separated parts, as buscaMedico and
      // buscaDadosMedico produce. The full label is also written as descricao, and setXML restores
      // the label from that descricao alone.
      String[] dados = dadosMedico.split("-");
      xmlAux.escrever(TAG_MEDICO_CONSELHO, dados[0]);
      xmlAux.escrever(TAG_MEDICO_CRM, dados[1]);
      xmlAux.escrever(TAG_MEDICO_UF, dados[2]);
      xmlAux.escrever(TAG_DESCRICAO, labelDescMedico.getText());
      xml.escrever(TAG_MEDICO, xmlAux);

      // Each group gets a fresh builder, so the children of one group are not carried into the
      // next.
      xmlAux = new XMLStringBuilder();
      xmlAux.escrever(TAG_CODIGO, textFilial.getText());
      xmlAux.escrever(TAG_DESCRICAO, labelVFilial.getText());
      xml.escrever(TAG_FILIAL, xmlAux);

      xmlAux = new XMLStringBuilder();
      xmlAux.escrever(TAG_CODIGO, textCodigoConvenio.getText());
      xmlAux.escrever(TAG_DESCRICAO, labelDescConvenio.getText());
      xml.escrever(TAG_CONVENIO, xmlAux);

      xmlAux = new XMLStringBuilder();
      xmlAux.escrever(TAG_CODIGO, textBairro.getText());
      xmlAux.escrever(TAG_DESCRICAO, labelDescBairro.getText());
      xml.escrever(TAG_BAIRRO, xmlAux);

      xmlAux = new XMLStringBuilder();
      xmlAux.escrever(TAG_CODIGO, textMunicipio.getText());
      xmlAux.escrever(TAG_DESCRICAO, labelDescMunicipio.getText());
      xml.escrever(TAG_MUNICIPIO, xmlAux);
      
      xmlAux = new XMLStringBuilder();
      xmlAux.escrever(TAG_CODIGO, textCodSaude.getText());
      xmlAux.escrever(TAG_DESCRICAO, labelDescSaude.getText());
      xml.escrever(TAG_UNIDADE_SAUDE, xmlAux);
      
      xml.escrever(TAG_NOME_PROFISSIONAL,textNomeProfissional.getText());
      xml.escrever(TAG_CODIGO_CBO_PROFISSIONAL,textEspecialidadeProfissional.getText());
      
      xml.escrever(TAG_LINK_COMUNICACAO,textLink.getText());

      xmlAux = new XMLStringBuilder();
      xmlAux.escrever(TAG_CODIGO, textEstacao.getText().trim());
      xmlAux.escrever(TAG_DESCRICAO, labelVlrEstacao.getText());
      xml.escrever(TAG_ESTACAO, xmlAux);
      
      xml.fechar(TAG_GERAL_CONFIGURACAO_IDS);
    } catch (XMLStringBuilderException ex) {
      ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                                 "Não foi possível gerar xml.\n" + ex.getMessage(),
                                 ex.getStackTrace());
    }
    
    return xml.getXML();
  }

  /**
   * Fills the fields from XML without running any lookups: descriptions are shown exactly as
   * stored. Filial, convênio, município, unidade de saúde and bairro are read inside the
   * configuration element; doctor, professional, station and link are searched in the whole
   * string. Calling indexOf on the argument means a null argument throws.
   */
  public void setXML(String xml) {
    String configuracao = StringUtil.getValor(xml, TAG_GERAL_CONFIGURACAO_IDS);
    String filial = StringUtil.getValor(configuracao, TAG_FILIAL);
    String codigo = StringUtil.getValor(filial, TAG_CODIGO);
    String descricao = StringUtil.getValor(filial, TAG_DESCRICAO);
    
    textFilial.setText(codigo);
    labelVFilial.setText(descricao);
    
    // Key rows are read only when the chavesAcesso tag name appears somewhere in the string.
    if (xml.indexOf(TAG_CHAVES_ACESSO)>-1){
	    List<String> dadosFilial = StringUtil.getListValores(xml,TAG_DADO_FILIAL);
	
	    if (dadosFilial.size()>0){
	    	String codigoFilial = "";
	    	String chaveAcesso = "";
	    	for (String item:dadosFilial){
	    		codigoFilial = StringUtil.getValor(item, TAG_CODIGO_FILIAL);
	    		chaveAcesso = StringUtil.getValor(item, TAG_CHAVE_ACESSO);
	    		// Rows go through adicionaChaveAcessoTabela, so a repeated filial in the XML
	    		// triggers the duplicate warning and that row is not loaded.
	    		adicionaChaveAcessoTabela(codigoFilial, chaveAcesso);
	    	}
	    	// The table is re-sorted through ModeloGridTable.ordenarColuna once all rows are
	    	// loaded.
	    	modeloChaves.ordenarColuna(0,1);
	    }
    }
    StringUtil.getValor(filial, TAG_CODIGO);
    String convenio = StringUtil.getValor(configuracao, TAG_CONVENIO);
    codigo = StringUtil.getValor(convenio, TAG_CODIGO);
    descricao = StringUtil.getValor(convenio, TAG_DESCRICAO);

    textCodigoConvenio.setText(codigo);
    labelDescConvenio.setText(descricao);

    String municipio = StringUtil.getValor(configuracao, TAG_MUNICIPIO);
    codigo = StringUtil.getValor(municipio, TAG_CODIGO);
    descricao = StringUtil.getValor(municipio, TAG_DESCRICAO);

    textMunicipio.setText(codigo);
    labelDescMunicipio.setText(descricao);
    
    String unidadeSaude = StringUtil.getValor(configuracao, TAG_UNIDADE_SAUDE);
    codigo = StringUtil.getValor(unidadeSaude, TAG_CODIGO);
    descricao = StringUtil.getValor(unidadeSaude, TAG_DESCRICAO);

    textCodSaude.setText(codigo);
    labelDescSaude.setText(descricao);

    String bairro = StringUtil.getValor(configuracao, TAG_BAIRRO);
    codigo = StringUtil.getValor(bairro, TAG_CODIGO);
    descricao = StringUtil.getValor(bairro, TAG_DESCRICAO);

    textBairro.setText(codigo);
    labelDescBairro.setText(descricao);

    // Only the doctor's descricao is restored, because the label format already carries conselho,
    // crm and uf, which atualizaMedico and getXML split back out.
    String medico = StringUtil.getValor(xml, TAG_MEDICO);
    descricao = StringUtil.getValor(medico, TAG_DESCRICAO);

    labelDescMedico.setText(descricao);
    
    
    // The professional name is replaced only when the XML has a non-empty value, while the CBO
    // code, station and link are always overwritten.
    String nomeProfissional = StringUtil.getValor(xml, TAG_NOME_PROFISSIONAL);
    if (!Funcoes.textoVazio(nomeProfissional)){
      textNomeProfissional.setText(nomeProfissional);
    }

    String cboProfissional = StringUtil.getValor(xml, TAG_CODIGO_CBO_PROFISSIONAL);
    textEspecialidadeProfissional.setText(cboProfissional);
    
    String estacao = StringUtil.getValor(xml, TAG_ESTACAO);
    
    textEstacao.setText(StringUtil.getValor(estacao, TAG_CODIGO));
    labelVlrEstacao.setText(StringUtil.getValor(estacao, TAG_DESCRICAO));
    
    String linkComunicacao = StringUtil.getValor(xml, TAG_LINK_COMUNICACAO); 
    textLink.setText(linkComunicacao);
    
    // Enables the dependent fields whenever a filial code was loaded, whatever its description
    // says.
    ativaComponentesFilial(!Funcoes.textoVazio(textFilial));
  }

  /**
   * Once set, the flag stays true for the life of the instance; Cancel only hides the dialog and
   * leaves it as it was.
   */
  public boolean isOK() {
    return this.ok;
  }

  /**
   * Runs the same lookup as Enter or Tab for the field that lost focus. For the filial, focus
   * moves on to the convênio only when the component gaining focus is not textChaveAcesso, so
   * clicking into the key field keeps focus there.
   */
  public void focusLost(FocusEvent e) {
    if (e.getSource() == textBairro) {
      buscaDadosBairro();
    } else if (e.getSource() == textFilial) {
    buscaDadosFilial(e.getOppositeComponent() != this.textChaveAcesso);
    } else if (e.getSource() == textFilialChaveAcesso) {
        buscaDadosFilialChaveAcesso();
    } else if (e.getSource() == textMunicipio) {
      buscaDadosCidade();
    } else if (e.getSource() == textCodigoConvenio) {
      buscaDadosConvenio();
    } else if (e.getSource() == textCodSaude) {
        buscaDadosSaude();
    } else if (e.getSource() == textEstacao) {
        buscaEstacao(true);
    } 
  }

  /**
   * Gaining focus needs no action; only focus loss triggers lookups.
   */
  public void focusGained(FocusEvent e) {
  }
  /**
   * Switches each dependent code field and its search button together; the doctor has only a
   * button. The key panel, the professional fields and the link are not touched and stay enabled.
   */
  private void ativaComponentesFilial(boolean isAtivo) {
    textCodigoConvenio.setEnabled(isAtivo);
    buttonBuscaConvenio.setEnabled(isAtivo);

    textBairro.setEnabled(isAtivo);
    buttonBairro.setEnabled(isAtivo);

    textMunicipio.setEnabled(isAtivo);
    buttonMunicipio.setEnabled(isAtivo);
    
    textCodSaude.setEnabled(isAtivo);
    buttonBuscaSaude.setEnabled(isAtivo);

    buttonMedico.setEnabled(isAtivo);
    
    textEstacao.setEnabled(isAtivo);
    buttonEstacao.setEnabled(isAtivo);
  }
  
  /**
   * Wraps a CBOS.CBO so that its text form is the CBO's descricao, or an empty string when it
   * holds null.
   */
  class ObjetoCBO {

	  CBOS.CBO cbo = null;
	  
	  public ObjetoCBO(CBOS.CBO cbo) {
		super();
		this.cbo = cbo;
	}

	@Override
	  public String toString() {
		if (cbo!=null){
			return cbo.descricao;
		} else {
			return "";
		}
	  }
  }
}
