/*
 * Builds and runs a modal dialog in which the user reviews and completes the insurer, request,
 * patient address and procedure data for BPA billing of one request. The caller supplies the
 * request, configuration and guide through preencheValores, which hands them to the
 * AbstractFaturamentoEletronico methods preencheValoresCampos and preencheValoresTabelas; errors
 * that instance reports are painted in red by setCamposIncorretosBPA. When a mandatory field loses
 * focus, the values are copied back, re-checked and repainted. OK runs validarCampos, copies the
 * edits back through getValoresPreenchidos and sets isOk; Cancel only hides the dialog. CampoTexto
 * and CampoCombo share CampoBPA's label, sizing and error-border logic, and CampoTable wraps the
 * procedures grid.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DetalhamentoErroFaturamento;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.util.RacaCorPaciente;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.ValidaDoc;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.ListSelectionModel;

public class JanelaConfiguracaoFaturamentoBPA extends JDialog implements ActionListener, WindowListener {

	//Constants
	private final int LARGURA_GUIA = 620;
	private final int ALTURA_GUIA = 460;
	/**
	 * Height in pixels of each form row and of each field wrapper; the procedures table uses twice
	 * this value (66 px).
	 */
	private final int ALTURA_LINHA = 33;
	/**
	 * Divisor in the field width formula (proporcaoLargura * LARGURA_GUIA) / CONSTANTE_LARGURA,
	 * truncated to int. A proportion of 3 gives 3*620/25 = 74.4, so 74 px; the description field
	 * at 12 gets 297 px.
	 */
	private final int CONSTANTE_LARGURA = 25;
	/**
	 * Row height of the procedures table, applied with setRowHeight.
	 */
	private final int ALTURA_LINHA_TABELA = 15;
	//CAMADA VISUAL
	private final float TAMANHO_FONTE_ROTULO = 11f;
	private final float TAMANHO_FONTE_INTERNA = 10f;
	private final float TAMANHO_FONTE_CABECALHO = 11f;
	private final float TAMANHO_FONTE_AGRUPAMENTO = 11f;
	private final float TAMANHO_FONTE_TABELA = 11f;
	//MARGENS
	private final int INSET_TOP_PAINEL = 0;
	private final int INSET_LEFT_PAINEL = 20;
	private final int INSET_BOTTOM_PAINEL = 0;
	private final int INSET_RIGHT_PAINEL = 20;
	private final int INSET_TOP_AGRUPAMENTO = 2;
	private final int INSET_LEFT_AGRUPAMENTO = 1;
	private final int INSET_BOTTOM_AGRUPAMENTO = 0;
	private final int INSET_RIGHT_AGRUPAMENTO = 0;
	private final int INSET_TOP_CAMPOS = 0;
	private final int INSET_LEFT_CAMPOS = 1;
	private final int INSET_BOTTOM_CAMPOS = 0;
	private final int INSET_RIGHT_CAMPOS = 0;
	private final int INSET_TOP_TABELAS = 0;
	private final int INSET_LEFT_TABELAS = 3;
	private final int INSET_BOTTOM_TABELAS = 0;
	private final int INSET_RIGHT_TABELAS = 1;
	/**
	 * Blue marks mandatory labels, mandatory table headers and the first swatch of the legend.
	 */
	private final Color COR_OBRIGATORIOS = Color.BLUE;
	/**
	 * Used by the legend swatch; the error borders themselves are built with Color.RED directly.
	 */
	private final Color COR_INCORRETOS = Color.RED;
	private final Color COR_FONTE_CAMPOS = Color.BLACK;
	//CONSTANTES INTERNAS
	public static final int CAMPO_DATA = 0;
	/**
	 * Column indices for a table laid out as date, table, description, quantity, unit value and
	 * row object.
	 */
	public static final int CAMPO_TABELA = 1;
	public static final int CAMPO_DESCRICAO = 2;
	public static final int CAMPO_QUANTIDADE = 3;
	public static final int CAMPO_VALOR_UNITARIO = 4;
	public static final int CAMPO_OBJETOS = 5;
	/**
	 * Column indices of the procedures table built in the constructor: 0 procedure, 2
	 * Individualizado and 3 Consolidado flags, 4 the DadosExameFaturamento row object.
	 * selecionaColunaExame and getListaExames depend on these positions.
	 */
	public static final int SOLICITADOS_TABELA = 0;
	public static final int SOLICITADOS_COD_PROCEDIMENTO = 1;
	public static final int SOLICITADOS_INDIVIDUALIZADO = 2;
	public static final int SOLICITADOS_CONSOLIDADO = 3;
	public static final int SOLICITADOS_OBJETOS = 4;
	/**
	 * Column indices for an executed-procedures layout; the row object sits at index 7.
	 */
	public static final int EXECUTADOS_DATA = 0;
	public static final int EXECUTADOS_TABELA = 1;
	public static final int EXECUTADOS_COD_PROCEDIMENTO = 2;
	public static final int EXECUTADOS_DESC_PROCEDIMENTO = 3;
	public static final int EXECUTADOS_QUANTIDADE = 4;
	public static final int EXECUTADOS_VALOR_UNITARIO = 5;
	public static final int EXECUTADOS_VALOR_TOTAL = 6;
	public static final int EXECUTADOS_OBJETOS = 7;
	/**
	 * Table kind codes; CampoTable compares its own tipoTabela with SOLICITADOS_TABELA, which
	 * shares the value 0.
	 */
	public static final int TIPO_TABELA_SOLICITADOS = 0;
	public static final int TIPO_TABELA_EXECUTADOS = 1;
	/**
	 * Set by preencheValores and read by the focus-loss revalidation, by OK and by getRequisicao;
	 * until preencheValores runs these three stay null and are passed as such.
	 */
	private DadosFaturamento requisicaoAux = null;
	private String guiaAux = null;
	private Registro configuracaoAux = null;
	/**
	 * Result read by the caller through isOk() after the modal dialog returns: true only after OK
	 * passed validarCampos.
	 */
	private boolean isOk = false;
	/**
	 * Field that receives focus when the window opens; set by setCamposIncorretosBPA and not reset
	 * by limpaCamposIncorretos.
	 */
	private CampoBPA primeiroCampoIncorreto = null;
	/**
	 * When false, setCamposIncorretosBPA re-enables every mandatory field it flags, so a field
	 * disabled by controlaCampos can still be corrected.
	 */
	boolean acessoAlterarTodosCampos = false;
    /**
     * The field wrappers are static, so they can be reached without a reference to the dialog;
     * each construction replaces all of them, so they always refer to the most recently built
     * dialog.
     */
    public static CampoTexto codigoConvenio = null;
    public static CampoTexto descricaoConvenio = null;
    public static CampoTexto codigoCNES = null;
    public static CampoTexto cnpjResponsavel = null;
    public static CampoTexto nomdeDestino = null;
    public static CampoCombo caraterAtendimento = null;
    public static CampoTexto cnsProfissional = null;
    public static CampoTexto codigoCid10Convenio = null;
    public static CampoTexto nomeOrgaoOrigem = null;
    public static CampoTexto siglaOrgaoOrigem = null;
    public static CampoTexto orgaoDestino = null;
    public static CampoTexto cboExecutante = null;
    public static CampoTexto codigoRequisicao = null;
    public static CampoTexto nomePaciente = null;
    public static CampoTexto nomeMedico = null;
    public static CampoTexto cboMedico = null;
    public static CampoCombo racaCorPaciente = null;
	public static CampoTexto etniaPaciente = null;
	public static CampoTexto etniaPacienteDesc = null;
	/**
	 * Search buttons share a 20x18 size set in montaGuia; the etnia button is enabled only while
	 * the selected race/colour is INDIGENA.
	 */
	public JButton bBuscaEtnia = new JButton();
	public static CampoTexto nacionalidadePaciente = null;
	public static CampoTexto nacionalidadePacienteDesc = null;
	public JButton bBuscaNacionalidade = new JButton();
    public static CampoCombo lograudouroPaciente = null;
	public static CampoTexto logradouroPacienteCodigo = null;
    public static CampoTexto enderecoPaciente = null;
    public static CampoTexto numeroEndereco = null;
    public static CampoTexto complementoEndereco = null;
    public static CampoTexto bairroEndereco = null;
	public static CampoTexto bairroEnderecoDescricao = null;
    JButton bBuscaBairro = new JButton();
    JCheckBox checkConsolidada = new JCheckBox();
    JCheckBox checkIndividualizada = new JCheckBox();
    public static CampoTexto cidadeEndereco = null;
    public static CampoTexto cidadeEnderecoDesc = null;
    JButton bBuscaCidade = new JButton();
    public static CampoTexto codigoIbge = null;
    public static CampoTexto cepEndereco = null;
    public static CampoTexto codigoCnsPasciente = null;
    public static CampoTexto codigoCid10Paciente = null;
	/**
	 * Procedures grid, created with the SOLICITADOS layout and with columns 2 and 3 toggleable.
	 */
	public static CampoTable procedimentos = null;
	/**
	 * One GridBagLayout panel per form row; montaGuia fixes each row at LARGURA_GUIA by
	 * ALTURA_LINHA.
	 */
	private JPanel panel1 = new JPanel(new GridBagLayout());
	private JPanel panel2 = new JPanel(new GridBagLayout());
	private JPanel panel3 = new JPanel(new GridBagLayout());
	private JPanel panel4 = new JPanel(new GridBagLayout());
	private JPanel panel5 = new JPanel(new GridBagLayout());
	private JPanel panel6 = new JPanel(new GridBagLayout());
	private JPanel panel7 = new JPanel(new GridBagLayout());
	private JPanel panel8 = new JPanel(new GridBagLayout());
	private JPanel panel9 = new JPanel(new GridBagLayout());
	private JPanel panel10 = new JPanel(new GridBagLayout());
	private JPanel panel11 = new JPanel(new GridBagLayout());
	private JPanel panel12 = new JPanel(new GridBagLayout());
	private JPanel panel13 = new JPanel(new GridBagLayout());
	private JPanel panel14  = new JPanel(new GridBagLayout());
	private JPanel panelRodape  = new JPanel(new GridBagLayout());
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JLabel labelDadosConvenio = new JLabel ("Dados do Conv\u00eanio");
	private JLabel labelDadosRequisicao = new JLabel ("Dados da Requisi\u00e7\u00e3o");
	private JLabel labelEnderecoPaciente = new JLabel ("Endere\u00e7o do Paciente");
	private JLabel labelDadosExame = new JLabel ("Exames");
	private JButton buttonOk = new JButton ("OK");
	private JButton buttonCancelar = new JButton ("Cancelar");
	/**
	 * Billing strategy that fills, reads back and checks the values shown here.
	 */
	private AbstractFaturamentoEletronico faturamentoEletronico = null;

	/**
	 * Creates every field wrapper before montaGuia lays them out, because montaGuia and
	 * adicionarListener use the static fields directly. The dialog is modal, fixed-size and
	 * ignores the close button, so it can only be left through OK or Cancel.
	 */
	public JanelaConfiguracaoFaturamentoBPA (Window owner, AbstractFaturamentoEletronico faturamentoEletronico, boolean acessoAlterarTodosCampos){
		super(owner);
		addWindowListener(this);
		this.faturamentoEletronico = faturamentoEletronico;
		this.acessoAlterarTodosCampos = acessoAlterarTodosCampos;
		Funcoes.montaEnter((JComponent) getContentPane());
		// Arguments are label, maximum characters, a TTextField data type code and the width
		// proportion used by CampoBPA.montaCampo.
		codigoConvenio = new CampoTexto("C\u00f3digo", 10, 3, 3f);
		descricaoConvenio = new CampoTexto("Descri\u00e7\u00e3o", 50, 3, 12f);
		codigoCNES = new CampoTexto("C\u00f3digo CNES", 10, 1, 5.2f);
		cnpjResponsavel = new CampoTexto("CNPJ Respons\u00e1vel", 70, 3, 4.7f);
		nomdeDestino = new CampoTexto("Nome Destino", 70, 3, 10f);
		// Combos receive their item arrays up front; racaCorPaciente holds the RacaCorPaciente
		// enum values, which later code casts back to that enum.
		caraterAtendimento = new CampoCombo("Car\u00e1ter do Atendimento", BPA.CARATER_ATENDIMENTO, 6.5f);
		cnsProfissional = new CampoTexto("CNS Profissional", 10, 3, 5.1f);
		codigoCid10Convenio = new CampoTexto("CID-10", 10, 3, 3.2f);
		nomeOrgaoOrigem = new CampoTexto("Nome Org\u00e3o Origem", 70, 3, 10f);
		siglaOrgaoOrigem = new CampoTexto("Sigla Org\u00e3o Origem", 30, 3, 5.2f);
		orgaoDestino = new CampoTexto("Org\u00e3o Destino", 20, 3, 5.2f);
		cboExecutante = new CampoTexto("CBO Executante", 30, 3, 4.5f);
		codigoRequisicao = new CampoTexto("C\u00f3digo", 10, 1, 3f);
		nomePaciente = new CampoTexto("Nome do Paciente", 50, 3, 9f);
		nomeMedico = new CampoTexto("Nome do M\u00e9dico", 50, 3, 8.4f);
		cboMedico = new CampoTexto("CBO do M\u00e9dico", 10, 3, 4.4f);
		racaCorPaciente = new CampoCombo("Ra\u00e7a/cor do Paciente", RacaCorPaciente.values(), 7f);
		// The etnia, nacionalidade, bairro and cidade code fields are never added to a panel; they
		// only hold the code chosen through the search dialogs, while the matching description
		// field is the one shown.
		etniaPaciente = new CampoTexto("codigo", 50, 3, 7f);
		etniaPacienteDesc = new CampoTexto("Etnia do Paciente", 50, 3, 8.1f);
		nacionalidadePaciente = new CampoTexto("codigo", 50, 3, 7f);
		nacionalidadePacienteDesc = new CampoTexto("Nacionalidade do Paciente", 50, 3, 8.1f);
		lograudouroPaciente = new CampoCombo("Logradouro", Tipos.arrayTiposLogradouro, 5.1f);
		enderecoPaciente = new CampoTexto("Endere\u00e7o", 50, 3, 8.4f);
		numeroEndereco = new CampoTexto("N\u00famero", 8, 3, 3.2f);
		complementoEndereco = new CampoTexto("Complemento", 50, 3, 8.2f);
		bairroEndereco = new CampoTexto("codigo", 50, 3, 7f);
		bairroEnderecoDescricao = new CampoTexto("Bairro", 50, 3, 7f);
		cidadeEndereco = new CampoTexto("codigo", 15, 3, 8f);
		cidadeEnderecoDesc = new CampoTexto("Cidade", 80, 3, 8f);
		codigoIbge = new CampoTexto("C\u00f3d. IBGE", 7, 1, 3.3f);
		cepEndereco = new CampoTexto("CEP", 15, 9, 4.9f);
		codigoCnsPasciente = new CampoTexto("CNS Paciente", 15, 3, 5f);
		// Headers, widths, column types, toggleable columns {2, 3}, table kind and width
		// proportion 2. The hidden fifth column carries the DadosExameFaturamento of each row.
		procedimentos = new CampoTable(new String[]{"Procedimento", "Descri\u00e7\u00e3o", "Individualizado", "Consolidado", ""}, new int[]{100,0,100,100, 1}, new Class[]{String.class, String.class, Checkbox.class, Checkbox.class, Object.class},  new int[]{2,3},  SOLICITADOS_TABELA, 2);
		// 630 px wide, ten more than LARGURA_GUIA, so the 620 px rows fit with their side insets.
		setSize(630, ALTURA_GUIA);
		setTitle("Campos obrigat\u00f3rios para faturamento BPA");
		setModal(true);
		setResizable(false);
		ScreenUtil.centralizar(this);
		// Disabling the close button leaves isOk false only through Cancel, which hides the dialog
		// explicitly.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		montaGuia();
	}
	
	/**
	 * Monta a janela.
	 */
	private void montaGuia() {
		// Lays the dialog out as one column of rows: insurer label and rows 1 to 3, request label
		// with rows 4 and 14, address label with rows 5 to 7, exams label with the table, and the
		// footer. Each add increments gridy.
		setLayout(new GridBagLayout());
		panel1.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel1.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel2.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel2.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel3.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel3.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel4.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel4.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel5.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel5.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel6.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel6.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel7.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel7.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel8.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel8.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel9.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel9.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel10.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel10.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel11.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel11.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel12.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel12.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel13.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel13.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		// panel14 gets only a minimum size, unlike the other rows, so its preferred width comes
		// from its contents.
		panel14.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		// Common size for the four search buttons.
		final Dimension medidaPadraoBotao = new Dimension(20,18);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		// HORIZONTAL fill stays set for every later add in this column, so the procedures table
		// stretches across the dialog despite its small preferred width.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0;
		c.weightx = 0;
		c.insets = new Insets(INSET_TOP_PAINEL, INSET_LEFT_PAINEL, INSET_BOTTOM_PAINEL, INSET_RIGHT_PAINEL);
		add(labelDadosConvenio, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_AGRUPAMENTO, INSET_LEFT_PAINEL, INSET_BOTTOM_PAINEL, INSET_RIGHT_PAINEL);
		add(panel1, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_PAINEL, INSET_LEFT_PAINEL, INSET_BOTTOM_PAINEL, INSET_RIGHT_PAINEL);
		add(panel2, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_PAINEL, INSET_LEFT_PAINEL, INSET_BOTTOM_PAINEL, INSET_RIGHT_PAINEL);
		add(panel3, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_PAINEL, INSET_LEFT_PAINEL, INSET_BOTTOM_PAINEL, INSET_RIGHT_PAINEL);
		add(labelDadosRequisicao, c);
		c.gridy++;
		add(panel4, c);
		c.gridy++;
		add(panel14, c);
		c.gridy++;
		add(labelEnderecoPaciente, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_PAINEL, INSET_LEFT_PAINEL, INSET_BOTTOM_PAINEL, INSET_RIGHT_PAINEL);
		add(panel5, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_PAINEL, INSET_LEFT_PAINEL, INSET_BOTTOM_PAINEL, INSET_RIGHT_PAINEL);
		add(panel6, c);
		c.gridy++;
		add(panel7, c);
		c.gridy++;
		add(labelDadosExame, c);
		c.gridy++;
		add(procedimentos, c);
		c.gridy++;
		// The footer spans two columns and takes all horizontal weight.
		c.gridwidth = 2;
		c.weightx = 1;
		add(panelRodape, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		// Each field in a row spans the remaining height and is placed left to right by
		// incrementing gridx.
		c.gridheight = GridBagConstraints.REMAINDER;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panel1.add(codigoConvenio, c);
		c.gridx++;
		panel1.add(descricaoConvenio, c);
		c.gridx++;
		panel1.add(codigoCNES, c);
		c.gridx++;
		panel1.add(cnpjResponsavel, c);
		// The same constraint object carries over from panel1; gridx is not reset, so panel2 and
		// panel3 continue counting columns, which in their own grids only keeps the left-to-right
		// order.
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panel2.add(nomdeDestino, c);
		c.gridx++;
		panel2.add(caraterAtendimento, c);
		c.gridx++;
		panel2.add(cnsProfissional, c);
		c.gridx++;
		panel2.add(codigoCid10Convenio, c);
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panel3.add(nomeOrgaoOrigem, c);
		c.gridx++;
		panel3.add(siglaOrgaoOrigem, c);
		c.gridx++;
		panel3.add(orgaoDestino, c);
		c.gridx++;
		panel3.add(cboExecutante, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panel4.add(codigoRequisicao, c);
		c.gridx++;
		panel4.add(nomePaciente, c);
		c.gridx++;
		panel4.add(nomeMedico, c);
		c.gridx++;
		panel4.add(cboMedico, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panel14.add(racaCorPaciente, c);
		c.gridx++;
		// Weight 1 lets the etnia description take spare width in this row.
		c.weightx = 1;
		panel14.add(etniaPacienteDesc, c);
		c.gridx++;
		c.gridheight =1 ;
		bBuscaEtnia.setMinimumSize(medidaPadraoBotao);
		bBuscaEtnia.setPreferredSize(medidaPadraoBotao);
		// SOUTH anchoring aligns the search button with the text box, which sits below the field's
		// label; the anchor stays SOUTH for the rest of this row.
		c.anchor = GridBagConstraints.SOUTH;
		panel14.add(bBuscaEtnia, c);
		c.gridx++;
		c.weightx = 1;
		panel14.add(nacionalidadePacienteDesc, c);
		c.gridx++;
		bBuscaNacionalidade.setMinimumSize(medidaPadraoBotao);
		bBuscaNacionalidade.setPreferredSize(medidaPadraoBotao);
		panel14.add(bBuscaNacionalidade, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panel5.add(lograudouroPaciente, c);
		c.gridx++;
		panel5.add(enderecoPaciente, c);
		c.gridx++;
		panel5.add(numeroEndereco, c);
		c.gridx++;
		panel5.add(complementoEndereco, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.gridwidth = 1;
		// The bairro field spans two grid rows, while its button spans one and is anchored to the
		// bottom.
		c.gridheight = 2;
		panel6.add(bairroEnderecoDescricao, c);
		c.gridx++;
		c.gridheight =1 ;
		bBuscaBairro.setMinimumSize(medidaPadraoBotao);
		bBuscaBairro.setPreferredSize(medidaPadraoBotao);
		c.anchor = GridBagConstraints.SOUTH;
		panel6.add(bBuscaBairro, c);
		c.gridx++;
		c.weightx = 1;
		panel6.add(cidadeEnderecoDesc, c);
		c.gridx++;
		bBuscaCidade.setMinimumSize(medidaPadraoBotao);
		bBuscaCidade.setPreferredSize(medidaPadraoBotao);
		panel6.add(bBuscaCidade, c);
		c.gridx++;
		panel6.add(codigoIbge, c);
		c.gridx++;
		panel6.add(cepEndereco, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.weighty = 0;
		c.weightx = 1;
		c.gridwidth = 1;
		panel7.add(codigoCnsPasciente, c);
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1; //apenas um nivel
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panelRodape.add(getPanelLegenda(), c);
		c.gridx++;
		// An empty label with all the weight absorbs extra width, pushing the OK and Cancel panel
		// to the right edge.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelRodape.add(new JLabel(), c);
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		panelRodape.add(panelBotoes, c);
		panelBotoes.add(buttonOk);
		panelBotoes.add(buttonCancelar);
		// Mnemonics give Alt+O and Alt+C shortcuts.
		buttonOk.setMnemonic (KeyEvent.VK_O);
		buttonOk.addActionListener (this);
		buttonCancelar.setMnemonic (KeyEvent.VK_C);
		buttonCancelar.addActionListener (this);
		// Label fonts and listeners are attached after the layout, once every component exists.
		inicializaCamposFixos();
		adicionarListener();
	}

	/**
	 * Adiciona um ouvinte de ações ao pressionar tecla e detectar
	 * mudança de campo na lista.
	 */
	private void adicionarListener(){
		// Enables the etnia code, description and search button only while INDIGENA is selected;
		// any other choice disables them without clearing a chosen etnia.
		racaCorPaciente.addItemStateChanged(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				RacaCorPaciente rcp = (RacaCorPaciente) racaCorPaciente.getValor();
				boolean indigena = rcp.equals(RacaCorPaciente.INDIGENA);
				etniaPaciente.setEnabled(indigena);
				etniaPacienteDesc.setEnabled(indigena);
				bBuscaEtnia.setEnabled(indigena);
			}
		});

		bBuscaEtnia.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaEtniaPaciente();
			}
		});

		// F2 in a description field opens the matching search dialog, as the button does.
		etniaPacienteDesc.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscaEtniaPaciente();
				}
			}
		});

		bBuscaNacionalidade.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaNacionalidadePaciente();
			}
		});

		nacionalidadePacienteDesc.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_F2) {
				buscaNacionalidadePaciente();
				}
			}
		});

		bBuscaBairro.addActionListener(new ActionListener() {

			public void actionPerformed (ActionEvent e) {
				buscaBairro();
			}
		});

		bairroEnderecoDescricao.addKeyListener(new KeyAdapter() {

			/**
			 * Listener para tecla F2 dispara a busca pelo bairro.
			 */
			public void keyPressed (KeyEvent e) {
			//Se for F2
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscaBairro();
				}
			}
		});

		bBuscaCidade.addActionListener(new ActionListener() {

			public void actionPerformed (ActionEvent e) {
				buscaCidade();
			}
		});

		cidadeEnderecoDesc.addKeyListener(new KeyAdapter() {

			/**
			 * Listener para tecla F2 dispara a busca pela cidade.
			 */
			public void keyPressed (KeyEvent e) {
			//Se for F2
			if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscaCidade();
				}
			}
		});

		// Enter on a focused OK or Cancel button clicks it.
		buttonOk.addKeyListener(new KeyAdapter() {

			public void keyPressed (KeyEvent e) {

				if (KeyEvent.VK_ENTER == e.getKeyCode()) {
					buttonOk.doClick();
				}
			}
		});

		buttonCancelar.addKeyListener(new KeyAdapter() {

			public void keyPressed (KeyEvent e) {

				if (KeyEvent.VK_ENTER == e.getKeyCode()) {
					buttonCancelar.doClick();
				}
			}
		});

		// Clearing the forward traversal keys keeps the focus manager from consuming Tab, so
		// keyPressed below sees it and can move focus to OK.
		codigoCnsPasciente.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		codigoCnsPasciente.addKeyListener(new KeyAdapter() {

			public void keyPressed (KeyEvent e) {
				if (( e.getKeyCode() == KeyEvent.VK_ENTER ) || ( e.getKeyCode() == KeyEvent.VK_TAB ) ) {
					buttonOk.requestFocus();
					buttonOk.grabFocus();
				}
			}
		});

		// Enter or Tab on CEP moves to the CNS field, and from there to OK, completing the
		// keyboard path to OK.
		cepEndereco.addKeyListener(new KeyAdapter() {

			public void keyPressed (KeyEvent e) {
				if (( e.getKeyCode() == KeyEvent.VK_ENTER ) || ( e.getKeyCode() == KeyEvent.VK_TAB ) ) {
					codigoCnsPasciente.requestFocus();
					codigoCnsPasciente.grabFocus();
				}
			}
		});

	}

	/**
	 * Skips the check when Variaveis.tipoFilialPadrao is "A" in any case. An empty CNS field
	 * returns null from getValor, so isValido stays true and it passes; otherwise the trimmed text
	 * goes to ValidaDoc.checkDoc, and a failure shows a warning and focuses the field.
	 */
	private boolean validaCartaoSUS() {
		if(Variaveis.tipoFilialPadrao.equalsIgnoreCase("A"))return true;
		boolean isValido = true;
		final String mensagem = "O cart\u00e3o nacional de sa\u00fade (Cart\u00e3o SUS) informado \u00e9 inv\u00e1lido.";
		if(codigoCnsPasciente.getValor() != null){
			isValido = ValidaDoc.checkDoc(codigoCnsPasciente.getValor().toString().trim(), 3);
		}
		if(!isValido){
			Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(codigoCnsPasciente);
		}
		return isValido;
	}

	/**
	 * Opens the bairro search; a null result, such as a cancelled search, leaves both fields as
	 * they were. In every case the description is re-aligned and refocused.
	 */
	private void buscaBairro() {
		Hashtable resultado = Pesquisas.bairro(Laboratorio.getInstancia(), true);
		if( resultado != null) {
			bairroEndereco.setValor(resultado.get("bai_codigo").toString());
			bairroEnderecoDescricao.setValor(resultado.get("bai_descricao").toString());
		}
		bairroEnderecoDescricao.alinhamentoHorizontal();
		bairroEnderecoDescricao.requestFocus();
	}

	/**
	 * Same pattern as buscaBairro, also filling the IBGE code from the selected city.
	 */
	private void buscaCidade() {
		Hashtable resultado = Pesquisas.cidade(Laboratorio.getInstancia(), true);
		if( resultado != null) {
			cidadeEnderecoDesc.setValor(resultado.get("cid_nome").toString());
			cidadeEndereco.setValor(resultado.get("cid_codigo").toString());
			codigoIbge.setValor(resultado.get("cid_codigoibge").toString());
		}
		cidadeEnderecoDesc.alinhamentoHorizontal();
		cidadeEnderecoDesc.requestFocus();
	}

	/**
	 * Fills the hidden etnia code and its visible description from the search result.
	 */
	private void buscaEtniaPaciente() {
		Hashtable resultado = Pesquisas.etnias(Laboratorio.getInstancia(), true);
		if( resultado != null) {
			etniaPacienteDesc.setValor(resultado.get("ein_descricao").toString());
			etniaPaciente.setValor(resultado.get("ein_codigo").toString());
		}
		etniaPacienteDesc.alinhamentoHorizontal();
		etniaPacienteDesc.requestFocus();
	}

	private void buscaNacionalidadePaciente() {
		Hashtable resultado = Pesquisas.nacionalidades(Laboratorio.getInstancia(), true);
		if( resultado != null) {
			nacionalidadePacienteDesc.setValor(resultado.get("nli_descricao").toString());
			nacionalidadePaciente.setValor(resultado.get("nli_codigo").toString());
		}
		nacionalidadePacienteDesc.alinhamentoHorizontal();
		nacionalidadePacienteDesc.requestFocus();
	}

	/**
	 * Inicializa campos fixos
	 */
	private void inicializaCamposFixos(){
		// Gives the four section titles the grouping font size by deriving from their current
		// font.
		labelDadosConvenio.setFont(labelDadosConvenio.getFont().deriveFont(TAMANHO_FONTE_AGRUPAMENTO));
		labelDadosRequisicao.setFont(labelDadosRequisicao.getFont().deriveFont(TAMANHO_FONTE_AGRUPAMENTO));
		labelEnderecoPaciente.setFont(labelEnderecoPaciente.getFont().deriveFont(TAMANHO_FONTE_AGRUPAMENTO));
		labelDadosExame.setFont(labelDadosExame.getFont().deriveFont(TAMANHO_FONTE_AGRUPAMENTO));
	}

	/**
	 * Deixa campos imutáveis.
	 */
	public void controlaCampos() {
		codigoConvenio.setEnabled(false);
		descricaoConvenio.setEnabled(false);
		codigoCNES.setEnabled(false);
		cnpjResponsavel.setEnabled(false);
		nomdeDestino.setEnabled(false);
		caraterAtendimento.setEnabled(false);
		cnsProfissional.setEnabled(false);
		codigoCid10Convenio.setEnabled(false);
		nomeOrgaoOrigem.setEnabled(false);
		siglaOrgaoOrigem.setEnabled(false);
		orgaoDestino.setEnabled(false);
		cboExecutante.setEnabled(false);
		codigoRequisicao.setEnabled(false);
		nomePaciente.setEnabled(false);
		nomeMedico.setEnabled(false);
		cboMedico.setEnabled(false);
		lograudouroPaciente.setEnabled(true);
		enderecoPaciente.setEnabled(true);
		numeroEndereco.setEnabled(true);
		complementoEndereco.setEnabled(true);
		bairroEnderecoDescricao.setEditable(false);
		cidadeEnderecoDesc.setEditable(false);
		bairroEndereco.setVisible(false);
		cidadeEndereco.setVisible(false);
		etniaPacienteDesc.setEditable(false);
		nacionalidadePacienteDesc.setEditable(false);
		
		RacaCorPaciente rcp = (RacaCorPaciente) racaCorPaciente.getValor();
		// Syncs the etnia button with the current race/colour, since the item listener only reacts
		// to later changes.
		bBuscaEtnia.setEnabled(rcp.equals(RacaCorPaciente.INDIGENA));
		if(nacionalidadePacienteDesc.getValor() != null){
			// The nacionalidade search stays enabled only while no nacionalidade code is set.
			bBuscaNacionalidade.setEnabled(Funcoes.textoVazio(nacionalidadePaciente.getValor().toString()));
		}
		
		// Gives the four search buttons their search image.
		Funcoes.imagemPesquisa(bBuscaBairro);
		Funcoes.imagemPesquisa(bBuscaCidade);
		Funcoes.imagemPesquisa(bBuscaEtnia);
		Funcoes.imagemPesquisa(bBuscaNacionalidade);
	}
	
	/**
	 * Seta os campos obrigatorios de acordo com a coleção
	 * @param campos
	 */
	public void setCamposObrigatorios(ArrayList<CampoBPA> campos, int[] colunasObrigatoriasSolicitados, int[] colunasObrigatoriasExecutados) {
		
		
		if(campos != null){
			for (int i = 0; i < campos.size(); i++) {
				CampoBPA campo = campos.get(i);
				if(campo != null){
					campo.setObrigatorio(true);
				}
			}
		}
	}
	
	/**
	 * Através do faturamentoEletronico, com a configuração e o identificador de guia, preenche valores nos campos e nas tabelas.
	 * @param requisicao
	 * @param configuracaoEletronico
	 * @param guia
	 */
	public void preencheValores(DadosFaturamento requisicao, Registro configuracaoEletronico, String guia) {
		// Keeps the request, guide and configuration for later revalidation and for OK, then lets
		// the billing strategy fill the fields and the table before the text fields are
		// re-aligned.
		requisicaoAux = requisicao;
		guiaAux = guia;
		configuracaoAux = configuracaoEletronico;
		faturamentoEletronico.preencheValoresCampos(requisicaoAux, configuracaoEletronico, guia);
		faturamentoEletronico.preencheValoresTabelas(requisicaoAux, guia);
		alinhamentoCampos();
	}

	/**
	 * Forces left alignment on the four long text fields and refreshes their UI; it is called
	 * after values are set.
	 */
	public void alinhamentoCampos() {
		cidadeEnderecoDesc.alinhamentoHorizontal();
		bairroEnderecoDescricao.alinhamentoHorizontal();
		complementoEndereco.alinhamentoHorizontal();
		enderecoPaciente.alinhamentoHorizontal();
	}
	
	/**
	 * 
	 * Campos obrigatórios contidos na lista setada serão envermelhados.
	 * @param campos
	 * @param colunasSolicitados
	 * @param colunasExecutados
	 */
	public void setCamposIncorretosBPA(ArrayList<AbstractFaturamentoEletronico.ErroCampoBPA> campos, ArrayList<AbstractFaturamentoEletronico.ErroExame> colunasSolicitados, ArrayList<AbstractFaturamentoEletronico.ErroExame> colunasExecutados) {
		// Clears every previous red mark first, so only the errors in this list remain marked.
		limpaCamposIncorretos(this.getContentPane());
		if(campos != null){
			for (int i = 0; i < campos.size(); i++) {
					CampoBPA comp = campos.get(i).getCampo();
					// Errors on fields not marked mandatory are ignored.
					if(comp.isObrigatorio){
						comp.setIncorreto(true);
						DetalhamentoErroFaturamento erro = campos.get(i).erro;
						// The error detail becomes the tooltip of both the input and its label.
						if(erro != null)comp.setToolTipText(erro.toString());
						if(primeiroCampoIncorreto != null){
							// An already stored field is replaced only when the new one lies both
							// higher and further left; getLocation is relative to each field's own
							// row panel.
							if((comp.getLocation().y < primeiroCampoIncorreto.getLocation().y) && (comp.getLocation().x < primeiroCampoIncorreto.getLocation().x)){
								primeiroCampoIncorreto = comp;
							}
						}else{
							primeiroCampoIncorreto = comp;
						}
						if(!acessoAlterarTodosCampos){
							comp.setEnabled(true);
						}
					}
			}
		}
	}

	/**
	 * Walks the component tree depth first and clears the mark on mandatory fields. A CampoBPA is
	 * itself a Container but is matched first, so its children are not visited, while CampoTable
	 * and the row panels are descended into.
	 */
	private void limpaCamposIncorretos(Container container) {
		Component[] componentes = container.getComponents();
		if(componentes != null ){
			for (int i = 0; i < componentes.length; i++) {
				Component aux = componentes[i];
				if(aux instanceof CampoBPA){
					CampoBPA comp = (CampoBPA) aux;
					if(comp.isObrigatorio){
						comp.setIncorreto(false);
					}
				}else if(aux instanceof Container){
					limpaCamposIncorretos((Container) aux);
				}
			}
		}
	}

	/**
	 * Base wrapper for one labelled input: a JPanel with the label at the top and the input in the
	 * centre. It holds the mandatory and incorrect flags, the saved border and the value seen when
	 * focus arrived.
	 */
	abstract class CampoBPA extends JPanel implements FocusListener{
		protected JLabel labelRotulo = null;
		protected float proporcaoLargura = 0;
		protected boolean isObrigatorio = false;
		protected boolean isIncorreto = false;
		/**
		 * Border of the input before it was first painted red; restored when the mark is cleared.
		 */
		protected Border bordaOriginal = null;
		protected String valorAnterior = "";

		/**
		 * Labels are created only for non-empty text; setObrigatorio, setToolTipText and
		 * montaCampo use labelRotulo without a null check, so every field here is built with a
		 * label.
		 */
		public CampoBPA(String rotulo, float  proporcaoLargura){
			this.proporcaoLargura = proporcaoLargura;
			if(rotulo != null && !Funcoes.textoVazio(rotulo)){
				labelRotulo = new JLabel(rotulo); 
				labelRotulo.setFont(labelRotulo.getFont().deriveFont(TAMANHO_FONTE_ROTULO));
				// At construction isObrigatorio is still false; the blue colour is applied later
				// by paint.
				if(isObrigatorio)labelRotulo.setForeground(COR_OBRIGATORIOS);
			}
			addFocusListener(this);
		}
		private void setObrigatorio(boolean isObrigatorio){
			this.isObrigatorio = isObrigatorio;
			// Only repaints the label; the colour change happens in paint.
			labelRotulo.repaint();
		}
		private boolean getObrigatorio(){
			return isObrigatorio;
		}
		private void montaCampo(){
			setLayout(new BorderLayout());
			add(labelRotulo,BorderLayout.NORTH);
			// Width from the proportion, e.g. 5.2 gives (int)(5.2*620/25) = 128 px; preferred,
			// minimum and maximum are all set, so the layout neither stretches nor shrinks the
			// field.
			int largura = (int) ((proporcaoLargura*(LARGURA_GUIA))/CONSTANTE_LARGURA);
			this.setPreferredSize(new Dimension(largura, ALTURA_LINHA));
			this.setMinimumSize(new Dimension(largura, ALTURA_LINHA));
			this.setMaximumSize(new Dimension(largura, ALTURA_LINHA));
		}
		public abstract void setIncorreto(boolean isIncorreto);
		public abstract Object getValor();
		public abstract void setEnabled(boolean isEnabled);
		/**
		 * Re-applies the mandatory colour on each paint, which is how setObrigatorio takes visible
		 * effect.
		 */
		public void paint(Graphics g){
			super.paint(g);
			if(isObrigatorio)labelRotulo.setForeground(COR_OBRIGATORIOS);
		}
		public abstract void setToolTipText(String toolTip);

		/**
		 * Attached to the inner text box or combo, which is what actually receives focus.
		 */
		class ListenerFocoCampo implements FocusListener{

			public void focusGained(FocusEvent e) {
				// Stores the value as text, with an empty string for a null value.
				valorAnterior = getValor() == null ? "" : getValor().toString();
			}

			public void focusLost(FocusEvent e) {
				// Temporary losses, such as the window being deactivated, are ignored, so only a
				// real move to another component triggers the check.
				if(!e.isTemporary()){
					if(isObrigatorio) {
						// Copies the current screen values into the request, checks that one
						// request, then repaints the red marks from the fresh error lists. This
						// runs on every focus loss of a mandatory field.
						faturamentoEletronico.getValoresPreenchidos(requisicaoAux, procedimentos.getListaExames(), configuracaoAux);
						ArrayList<DadosFaturamento> lista = new ArrayList<DadosFaturamento>();
						lista.add(requisicaoAux);
						faturamentoEletronico.verificaErrosFatura(lista, configuracaoAux);
						setCamposIncorretosBPA(faturamentoEletronico.getCamposIncorretosBPA(requisicaoAux, guiaAux), faturamentoEletronico.getColunasIncorretasSolicitados(requisicaoAux, guiaAux), faturamentoEletronico.getColunasIncorretasExecutados(requisicaoAux, guiaAux));
					}
				}
			}

		}

	}
	/**
	 * 
	 * Campos texto
	 *
	 */
	class CampoTexto extends CampoBPA implements FocusListener {
		/**
		 * Input that receives keys, focus and the red border; the wrapper panel only frames it.
		 */
		private TTextField textValor = null;
		/**
		 * Data type code passed to TTextField; setValor treats 2 as a decimal value.
		 */
		private int tipoDado = -1;

		public CampoTexto(String rotulo, int qtdeCaracteres, int tipoDado, float  proporcaoLargura){
			super(rotulo, proporcaoLargura);
			this.tipoDado = tipoDado;
			// TTextField limits the input to qtdeCaracteres and applies tipoDado.
			textValor = new TTextField(qtdeCaracteres, tipoDado);
			textValor.setFont(textValor.getFont().deriveFont(TAMANHO_FONTE_INTERNA));
			textValor.addFocusListener(new ListenerFocoCampo());
			montaCampo();
		}

		public void alinhamentoHorizontal() {
			textValor.setHorizontalAlignment(SwingConstants.LEFT);
			// updateUI makes the text field re-create its UI delegate after the alignment change.
			textValor.updateUI();
		}

		public CampoTexto (String rotulo, float  proporcaoLargura){
			super(rotulo, proporcaoLargura);
			this.tipoDado = 3;
			// Alternative input restricted by a pattern of letters, digits, dot, slash and hyphen,
			// with 20 characters and data type 3.
			textValor = new TTextField(20, "[a-zA-Z0-9./-]+");
			textValor.setFont(textValor.getFont().deriveFont(TAMANHO_FONTE_INTERNA));
			textValor.addFocusListener(new ListenerFocoCampo());
			montaCampo();
		}
		private void montaCampo(){
			super.montaCampo();
			add(textValor,BorderLayout.CENTER);
		}
		public void setValor(String valor){
			
			 // For type 2, a numeric text is cleaned with limpaDecimal, parsed as double and shown
			 // through formataDecimal; this branch leaves the red mark unchanged.
			 if(tipoDado == 2 && valor != null && !Funcoes.textoVazio(valor) && Funcoes.isNumeric(valor)){
				 textValor.setText(Funcoes.formataDecimal(Double.parseDouble(Funcoes.limpaDecimal(valor))));
			 }else {
				 textValor.setText(valor);
				 // Any non-empty value clears the red mark; a null or empty one leaves it as it
				 // was.
				 if(!Funcoes.textoVazio(valor)){
					 setIncorreto(false);
				 }
			 }
		}
		public void setEditable(boolean isEditable){
			textValor.setEditable(isEditable);
		}
		public void setEnabled(boolean isEnabled){
			textValor.setEnabled(isEnabled);
			// Also removing focusability keeps disabled fields out of Tab and Enter traversal.
			textValor.setFocusable(isEnabled);
		}

		public Object getValor(){
			// Empty text, as judged by Funcoes.textoVazio, returns null, so callers check for null
			// rather than an empty string.
			return Funcoes.textoVazio(textValor) ? null : textValor.getText();
		}

		public void setIncorreto(boolean isIncorreto) {
			this.isIncorreto = isIncorreto;
			if(isIncorreto) {
				// The original border is captured only once, so marking twice does not save the
				// red border as the original.
				if(bordaOriginal == null) bordaOriginal = textValor.getBorder();
				// Red line with a one-pixel empty gap below it.
				textValor.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 1, 0), new LineBorder(Color.RED, 1, false)));
				textValor.repaint();
			}else {
				// Nothing is restored if the field was never marked.
				if(bordaOriginal != null){
					textValor.setBorder(bordaOriginal);
					textValor.repaint();
				}
			}
		}

		public void focusLost(FocusEvent e) {
		}

		public void setToolTipText(String toolTip) {
			textValor.setToolTipText(toolTip);
			labelRotulo.setToolTipText(toolTip);
		}

		public void focusGained(FocusEvent e) {

		}

		/**
		 * Redirects key listeners to the inner text field, so F2, Enter and Tab handlers
		 * registered on the wrapper fire while the user types.
		 */
		public synchronized void addKeyListener(KeyListener l) {
			textValor.addKeyListener(l);
		}

		/**
		 * Adds a focus listener to the inner text field rather than to the wrapper.
		 */
		public synchronized void addFocusListenerText(FocusListener l) {
			textValor.addFocusListener(l);
		}

	}
	/**
	 * 
	 * Campos combo
	 *
	 */
	class CampoCombo extends CampoBPA {

		/**
		 * Combo holding the item array passed in.
		 */
		private JComboBox comboValor = null;

		public CampoCombo(String rotulo, Object[] valores, float  proporcaoLargura){
			super(rotulo, proporcaoLargura);
			// The combo keeps the items as given, so getValor returns the original objects, e.g. a
			// RacaCorPaciente constant.
			comboValor = new JComboBox<Object>(valores);
			comboValor.setFont(comboValor.getFont().deriveFont(TAMANHO_FONTE_INTERNA));
			comboValor.addFocusListener(new ListenerFocoCampo());
			montaCampo();
		}

		private void montaCampo(){
			super.montaCampo();
			add(comboValor,BorderLayout.CENTER);
		}
		/**
		 * Selects the first item whose toString matches the value's toString, ignoring case; when
		 * nothing matches the selection stays as it was.
		 */
		public void setValor(Object valor){
			for (int i = 0; i < comboValor.getItemCount(); i++) {
				if(comboValor.getItemAt(i).toString().equalsIgnoreCase(valor.toString())){
					comboValor.setSelectedIndex(i);
					break;
				}
			}
		}
		public void setEnabled(boolean isEnabled){
			comboValor.setEnabled(isEnabled);
			comboValor.setFocusable(isEnabled);
		}

		public Object getValor(){
			return comboValor.getSelectedItem();
		}

		public void setIncorreto(boolean isIncorreto) {
			this.isIncorreto = isIncorreto;
			if(isIncorreto) {
				// Same single capture of the original border as in CampoTexto.
				if(bordaOriginal == null) bordaOriginal = comboValor.getBorder();
				comboValor.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 1, 0), new LineBorder(Color.RED, 1, false)));
				comboValor.repaint();
			}else {
				if(bordaOriginal != null){
					comboValor.setBorder(bordaOriginal);
					comboValor.repaint();
				}
			}
		}

		public void focusGained(FocusEvent e) {
			// Focus that lands on the wrapper panel is passed on to the combo itself.
			ScreenUtil.requisitarFoco(comboValor);
		}

		public void focusLost(FocusEvent e) {
		}
		public void setToolTipText(String toollTip) {
			comboValor.setToolTipText(toollTip);
			labelRotulo.setToolTipText(toollTip);
		}

		/**
		 * Exposes the combo's item events; adicionarListener uses it for race/colour changes.
		 */
		public void addItemStateChanged(final ItemListener itemListener) {
			comboValor.addItemListener(itemListener);
		}
	}

	/**
	 * Campo tabelas.
	 *
	 */
	class CampoTable extends JPanel {
		private ModeloGridTable modelo = null;
		private JTable table = null;
		private JScrollPane scroll = null;
		private float  proporcaoLargura = 0;
		private int[] colunasObrigatorias = null;
		private int[] colunasEditaveis = null;
		/**
		 * Error list stored by setColunasIncorretas.
		 */
		private ArrayList<AbstractFaturamentoEletronico.ErroExame> colunasIncorretas = null;
		private Border bordaOriginal = new JLabel().getBorder();
		private int tipoTabela = -1;
		/**
		 * Last Consolidado value read by a toggle, before negation; also settable from outside.
		 */
		private Boolean isConsolidado;

		public CampoTable(String[] colunas, int[] tamanhoColunas, Class[] tipoColunas, int[] colunasEditaveis, int tipoTabela, float  proporcaoLargura){
			this.proporcaoLargura = proporcaoLargura;
			this.tipoTabela = tipoTabela;
			this.colunasEditaveis = colunasEditaveis;

			modelo = new ModeloGridTable(colunas) {

				// Columns 2 and 3 report Boolean so JTable draws them as check boxes; the Class
				// array passed to the constructor is not used for this.
				public Class getColumnClass(int i) {
				// colunas Individualizado e Consolidado são exibidas como caixas de seleção
					if(i >=2 && i<=3)
						return Boolean.class;
					else
						return Object.class;

				}
			};

			table = new JTable(modelo);
			table.getTableHeader().setReorderingAllowed(false);
			table.setRowHeight(ALTURA_LINHA_TABELA);
			// One row at a time is selected and toggled.
			table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Row selection off and cell selection on, so getSelectedColumn tells which flag
			// column was clicked.
			table.setRowSelectionAllowed(false);
			table.setCellSelectionEnabled(true);
			table.addMouseListener(new MouseAdapter() {

					public void mouseClicked(MouseEvent e) {
					super.mouseClicked(e);
						// A click on a cell runs the toggle for the selected cell.
						selecionaColunaExame();
					}
			});

			table.addKeyListener(new KeyAdapter() {

					public void keyPressed(KeyEvent e) {
						// Escape does nothing here; the event still reaches super.keyPressed.
						if (e.getKeyCode() == KeyEvent.VK_ESCAPE){//cancelar edição

					}else if(e.getKeyCode() == KeyEvent.VK_SPACE) {

							// Space toggles the flags of the selected cell, like a click.
							selecionaColunaExame();
					}
					super.keyPressed(e);
					}
			});

			scroll = new JScrollPane(table);
			table.getTableHeader().setFont(table.getTableHeader().getFont().deriveFont(TAMANHO_FONTE_CABECALHO));
			// Applies the column widths passed to the constructor through ModeloGridTable.
			modelo.setColumnSize(tamanhoColunas, table);
			montaCampo();
		}

		/**
		 * Removes all rows from the model when a model exists.
		 */
		public void clear() {
			if (modelo != null) {
				modelo.clear();
			}
		}

		private void selecionaColunaExame(){
			// Works on the selected cell, so it acts after the click or key press has updated the
			// selection.
			int rowIndex = table.getSelectedRow();
			int columnIndex = table.getSelectedColumn();
			if(colunasEditaveis != null){
				for (int i = 0; i < colunasEditaveis.length; i++) {
					if(colunasEditaveis[i] == columnIndex){ //se a coluna for editavel
							// Swaps the two flags of the selected row using the Consolidado value
							// read before the change, so the pair always ends up opposite.
							// Example: Individualizado false and Consolidado true become
							// Individualizado true and Consolidado false, and tipoBPA is set to
							// "I" to match the new Consolidado value. Column 3 must hold
							// a Boolean in every row, because the value is negated below.
							isConsolidado = (Boolean) modelo.getValueAt(rowIndex, SOLICITADOS_CONSOLIDADO);
							modelo.setValueAt(isConsolidado, rowIndex, SOLICITADOS_INDIVIDUALIZADO);
							modelo.fireTableCellUpdated(rowIndex, SOLICITADOS_INDIVIDUALIZADO);
							modelo.setValueAt(!isConsolidado, rowIndex, SOLICITADOS_CONSOLIDADO);
							modelo.fireTableCellUpdated(rowIndex, SOLICITADOS_CONSOLIDADO);
							// The row's DadosExameFaturamento gets tipoBPA "I" or "C" and is
							// written back into the hidden column.
							DadosExameFaturamento dadosExameFaturamento = (DadosExameFaturamento) modelo.getValueAt(rowIndex, SOLICITADOS_OBJETOS);
							dadosExameFaturamento.setTipoBPA(isConsolidado ? "I":"C");
							modelo.setValueAt(dadosExameFaturamento, rowIndex, SOLICITADOS_OBJETOS);
						}
					}
			}
		}

		/**
		 * Gives each listed column a blue header through RendererObrigatorio.
		 */
		private void setColunasObrigatorias(int[] colunasObrigatorias) {
			if(colunasObrigatorias != null){
				for (int i = 0; i < colunasObrigatorias.length; i++) {
				table.getColumnModel().getColumn(colunasObrigatorias[i]).setHeaderRenderer(new RendererObrigatorio());
				}
			}

		}

		public int[] getColunasObrigatorias() {
			return this.colunasObrigatorias;
		}


		private void montaCampo(){
			this.setLayout(new BorderLayout());
			this.add(scroll,BorderLayout.CENTER);
			// Width (int)(2*620/25) = 49 px, two row heights tall; the dialog's HORIZONTAL fill
			// stretches it across.
			this.setPreferredSize(new Dimension((int) ((proporcaoLargura*(LARGURA_GUIA))/CONSTANTE_LARGURA), ALTURA_LINHA*2));
			this.setMinimumSize(new Dimension((int) ((proporcaoLargura*(LARGURA_GUIA))/CONSTANTE_LARGURA), ALTURA_LINHA*2));
		}
		public void addLinha(Object[] linha) {
			// Rows are added in the model's column order, with the DadosExameFaturamento in the
			// last column.
			modelo.addLine(linha);
		}

		public int getRowCount() {
			return modelo.getRowCount();
		}

		/**
		 * Returns the row as the map built by ModeloGridTable.getLine.
		 */
		public HashMap<String, Object> getLineAt(int line) {
			return modelo.getLine(line);
		}

		public void setColunasIncorretas(ArrayList<AbstractFaturamentoEletronico.ErroExame> colunasIncorretas) {
			this.colunasIncorretas = colunasIncorretas;
		}


		public Boolean getIsConsolidado(){
			return isConsolidado;
		}

		public void setIsConsolidado(Boolean isConsolidado){
			this.isConsolidado = isConsolidado;
		}

		/**
		 * Pinta o cabeçalho com a cor de campo obrigatório.
		 */
		class RendererObrigatorio extends DefaultTableCellRenderer {

			/**
			 * Styles a header cell like a default header, using the UIManager border, background
			 * and font at TAMANHO_FONTE_TABELA, but with blue, centred text.
			 */
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setForeground(COR_OBRIGATORIOS);
				setBorder(UIManager.getBorder("TableHeader.cellBorder"));
				setBackground(UIManager.getColor("TableHeader.cellBackground"));
				setFont(UIManager.getFont("TableHeader.font").deriveFont(TAMANHO_FONTE_TABELA));
				setHorizontalAlignment(SwingConstants.CENTER);
				return comp;

			}
		}

		public  ArrayList<DadosExameFaturamento> getListaExames() {
			// The SOLICITADOS table reads its objects from column 4; any other table kind reads
			// from column 0.
			int coluna = tipoTabela == SOLICITADOS_TABELA ? SOLICITADOS_OBJETOS : 0;
			if (modelo != null) {
				ArrayList<DadosExameFaturamento> listaExames = new ArrayList<DadosExameFaturamento>();
				for (int i = 0; i < modelo.getRowCount(); i++) {
					DadosExameFaturamento exames = (DadosExameFaturamento) modelo.getValueAt(i, coluna);
					// Rows without an object are skipped.
					if(exames != null) listaExames.add(exames);
				}
				// An empty result returns null rather than an empty list.
				return listaExames.size() > 0 ? listaExames : null;
			} else {
				return null;
			}

		}

	}


	/**
	 * Meaningful after the modal dialog closes: true only when OK passed validation.
	 */
	public boolean isOk(){
		return isOk;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed (ActionEvent e) {
		// A failed validation keeps the dialog open and leaves isOk unchanged.
		if (e.getSource () == buttonOk) {
			if(!validarCampos()) return;
			// Writes the edited fields and the table's exam objects back into the stored request
			// before closing.
			faturamentoEletronico.getValoresPreenchidos(requisicaoAux, procedimentos.getListaExames(), configuracaoAux); //TODO Este código também é executado ao sair de um campo obrigatório
			isOk = true;
			// Hiding the modal dialog returns control to the code that showed it, which then reads
			// isOk.
			setVisible(false);
		} else if (e.getSource () == buttonCancelar) {
			// Cancel hides the dialog without copying edits back.
			isOk = false;
			setVisible(false);
		}
	}

	/**
	 * TODO Colocar para serem validados somente os campos obrigatórios e no caso do paciente ser maior de idade a natalidade deve ser obrigatória
	 *
	 */
	public boolean validarCampos() {
		// Checks run in a fixed order and stop at the first failure, which shows a warning and
		// focuses that field. The address block covers logradouro, endereço, número, bairro code,
		// cidade code, IBGE code and CEP.
		if(lograudouroPaciente.getValor() == null || Funcoes.textoVazio(lograudouroPaciente.getValor().toString())){
			Funcoes.mensagem(Laboratorio.getInstancia(), "Campo logradouro obrigat\u00f3rio.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(lograudouroPaciente);
			return false;
		}else if(enderecoPaciente.getValor() == null || Funcoes.textoVazio(enderecoPaciente.getValor().toString())){
			Funcoes.mensagem(Laboratorio.getInstancia(), "Campo endere\u00e7o obrigat\u00f3rio.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(enderecoPaciente);
			return false;
		}else if(numeroEndereco.getValor() == null || Funcoes.textoVazio(numeroEndereco.getValor().toString())){
			Funcoes.mensagem(Laboratorio.getInstancia(), "Campo N\u00famero obrigat\u00f3rio.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(numeroEndereco);
			return false;
		}else if(bairroEndereco.getValor() == null || Funcoes.textoVazio(bairroEndereco.getValor().toString())){
			Funcoes.mensagem(Laboratorio.getInstancia(), "Campo bairro obrigat\u00f3rio.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(bairroEndereco);
			return false;
		}else if(cidadeEndereco.getValor() == null || Funcoes.textoVazio(cidadeEndereco.getValor().toString())){
			Funcoes.mensagem(Laboratorio.getInstancia(), "Campo cidade obrigat\u00f3rio.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(cidadeEndereco);
			return false;
		}else if(codigoIbge.getValor() == null || Funcoes.textoVazio(codigoIbge.getValor().toString())){
			Funcoes.mensagem(Laboratorio.getInstancia(), "Campo c\u00f3digo ibge obrigat\u00f3rio.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(codigoIbge);
			return false;
		}else if(cepEndereco.getValor() == null || Funcoes.textoVazio(cepEndereco.getValor().toString())){
			Funcoes.mensagem(Laboratorio.getInstancia(), "Campo cep obrigat\u00f3rio.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(cepEndereco);
			return false;
		}else if(cepEndereco.getValor() != null && cepEndereco.getValor().toString().length() != 9){
			Funcoes.mensagem(Laboratorio.getInstancia(), "CEP inv\u00e1lido.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(cepEndereco);
			return false;
		}
		
		//racaCorPaciente
		RacaCorPaciente rcp = (RacaCorPaciente) racaCorPaciente.getValor();
		// OUTRO and NAO_INFORMADO are rejected; INDIGENA further requires an etnia code chosen
		// through the search.
		if(rcp.equals(RacaCorPaciente.OUTRO) || rcp.equals(RacaCorPaciente.NAO_INFORMADO)){
			Funcoes.mensagem(Laboratorio.getInstancia(), "Ra\u00e7a/cor do Paciente inv\u00e1lida.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(racaCorPaciente);
			return false;
		}else if(rcp.equals(RacaCorPaciente.INDIGENA) && (etniaPaciente.getValor() == null || Funcoes.textoVazio(etniaPaciente.getValor().toString()))){
			Funcoes.mensagem(Laboratorio.getInstancia(), "Campo Etnia do Paciente obrigat\u00f3rio.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(etniaPacienteDesc);
			return false;
		}else if(nacionalidadePaciente.getValor() != null && Funcoes.textoVazio(nacionalidadePaciente.getValor().toString())){
			Funcoes.mensagem(Laboratorio.getInstancia(), "Nacionalidade do Paciente inv\u00e1lida.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(nacionalidadePaciente);
			return false;
		}
		
		// Reached only when every earlier check passed; the CNS check has the last word.
		return validaCartaoSUS();
	}

	/**
	 * Retorna um painel com legenda das cores utilizadas na tela.
	 * @return
	 */
	private JPanel getPanelLegenda() {

		// Legend row: a blue 10x10 swatch labelled as mandatory and a red one labelled as
		// incorrect.
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0;
		c.weighty = 0;

		JPanel panelLegenda = new JPanel();
		panelLegenda.setPreferredSize(new Dimension(10, 10));
		panelLegenda.setBackground(COR_OBRIGATORIOS);
		panelLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		panel.add(panelLegenda, c);

		JLabel labelLegenda = new JLabel("Campo obrigat\u00f3rio");

		// A plain font at (int) 10f = 10 points, the same size as the field inputs.
		Font font = new Font (labelLegenda.getFont().getName(),
			Font.PLAIN, (int) TAMANHO_FONTE_INTERNA);

		labelLegenda.setFont(font);
		c.gridx ++;
		panel.add(labelLegenda, c);

		c.gridx ++;
		// A wider left inset separates the second swatch from the first label.
		c.insets = new Insets(1, 10, 1, 1);
		panelLegenda = new JPanel();
		panelLegenda.setPreferredSize(new Dimension(10, 10));
		panelLegenda.setBackground(COR_INCORRETOS);
		panelLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		panel.add(panelLegenda, c);

		labelLegenda = new JLabel("Campo incorreto");

		font = new Font (labelLegenda.getFont().getName(),
			Font.PLAIN, (int) TAMANHO_FONTE_INTERNA);

		labelLegenda.setFont(font);
		c.gridx ++;
		c.insets = new Insets(1, 1, 1, 1);
		panel.add(labelLegenda, c);

		return panel;

	}


	/**
	 * Returns the request given to preencheValores; after OK it holds the values copied back by
	 * getValoresPreenchidos.
	 */
	public DadosFaturamento getRequisicao() {
		return requisicaoAux;
	}

	/**
	 * On opening, focuses the first incorrect field found by setCamposIncorretosBPA, if any.
	 */
	public void windowOpened(WindowEvent e) {
		if(primeiroCampoIncorreto != null){
			ScreenUtil.requisitarFoco(primeiroCampoIncorreto);
		}
	}
	/**
	 * Empty because the close button does nothing; only OK and Cancel hide the dialog.
	 */
	public void windowClosing(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}

}
