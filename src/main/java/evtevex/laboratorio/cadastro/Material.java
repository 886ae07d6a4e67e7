/*
 * Swing form that creates, loads, edits, deletes and inactivates stock materials for the default
 * branch. Its work is driven by a status number: novo sets 2, editar sets 3, and cancel, delete
 * and save set 1, and controlaCampos turns fields on or off from that status after each change. A
 * material is loaded when the code field loses focus, which fills the fields, the stock balance,
 * the notice users and the patrimony, technical-sheet and alternative lists. salvar rebuilds a
 * MaterialBean from the fields, writes the material, then the pending lot links and the notice
 * users, and then either commits through Conexao.arquivaSQL or rolls back through
 * Conexao.anulaSQL.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.util.AvisarReposicaoEstoque;
import evtevex.laboratorio.estoque.VisualizarLoteMaterial;
import evtevex.model.bean.cadastro.material.FichaTecnicaBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.MaterialAlternativoBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.bean.estoque.MaterialPatrimonioBean;
import evtevex.model.bean.estoque.SaldoEstoqueBean;
import evtevex.model.bean.estoque.TipoMaterialBean;
import evtevex.model.bean.estoque.UnidadeMedidaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.material.MaterialUsuarioVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.estoque.LancamentoEstoqueService;
import evtevex.service.estoque.MaterialLoteLanctoEstoqueService;
import evtevex.service.estoque.MaterialLoteService;
import evtevex.service.estoque.MaterialPatrimonioService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.SaldoEstoqueService;
import evtevex.service.estoque.TipoMaterialService;
import evtevex.service.estoque.UnidadeMedidaService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Components on painelCentral are placed with fixed setBounds rectangles, while the purchase,
 * stock and notice panels use GridBagLayout. Moving a field means editing its rectangle by hand.
 */
public class Material extends FrmCadPadrao implements ActionListener {

	private JLabel labelCodigo;
	private JLabel labelDescricao;
	private JLabel labelUnidade;
	private JLabel labelTipo;
	private JLabel labelValorUnitario;
	/* Compra */
	private JLabel labelValorIPI = new JLabel("Vl. IPI:");
	/**
	 * Labels for the purchase panel are created here or in jbInit. Either way, all of them are
	 * only laid out inside panelCompra.
	 */
	private JLabel labelValorFrete = new JLabel("Vl. Frete:");
	private JLabel labelRateioFrete = new JLabel("Rateio Frete:");
	private JLabel labelTotal;
	private JLabel labelReposicao;
	private JLabel labelData;
	private JLabel labelValor;
	private JLabel labelQuantidade;
	private JLabel labelEntrega;
	/**
	 * Caption for labelEstoqueAtual, shown in the first cell of the stock panel.
	 */
	private JLabel labelEstoque = new JLabel("Estoque atual:");
	/**
	 * Holds the formatted current stock balance. validaMudancaEmLote, validaCampos and
	 * mostrarLotes parse this text back into a number, so it also acts as the form's balance
	 * state. An empty text counts as no balance.
	 */
	private JLabel labelEstoqueAtual = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
	private JLabel labelFornecedor;
	/**
	 * Shows the purchase total from calcularValorTotalMaterial; limparCampos empties it.
	 */
	private JLabel labelVlrTotal = new JLabel();
	private JLabel labelObservacao = new JLabel("Observação:");
	private JLabel labelDiasAntes = new JLabel("dias antes");
	/* Campos */
	private TTextField textCodigo;
	private TTextField textDescricao;
	private TTextField textUnidade;
	private TTextField textDescUnidade;
	private TTextField textValorIPI;
	private TTextField textValorFrete;
	private TTextField textRateioFrete;
	private TTextField textValorUnit;
	private TTextField textCodTipo;
	private TTextField textDescTipo;
	/* Compra */
	private TTextField textDataCompra;
	private TTextField textValorCompra;
	private TTextField textQtdeCompra;
	private TTextField textEntregaCompra;
	private TTextField textFornecedorCompra;
	private TTextField textPtoReposicao;
	private TTextField textMarca = new TTextField(80);
	private TTextField textModelo = new TTextField(80);
	/**
	 * Days-before field for the lot expiry notice. habilitarUsuario sets it to "0" and disables it
	 * when that notice is off.
	 */
	private TTextField textDias = ComponenteFactory.novoTTextField(3, 1);
	/* Botões */
	private JButton buttonBuscaUnidade;
	private JButton buttonBuscaTipo;
	private JButton buttonBuscaDataCompra;
	private JButton buttonBuscaDataEntrega;
	/**
	 * These buttons are built by ComponenteFactory with this form passed in. actionPerformed
	 * compares the event source against the patrimony, cell, alternative and lot buttons. The two
	 * Usuários buttons get their own listeners in jbInit.
	 */
	private JButton buttonPatrimonio = ComponenteFactory.novoJButton("Patrimônios", 'P', this);
	private JButton buttonCelula = ComponenteFactory.novoJButton("Células", 'l', this);
	private JButton buttonLotes = ComponenteFactory.novoJButton("Lotes", 't', this);
	private JButton buttonAlternativo = ComponenteFactory.novoJButton("Alternativos", 'n', this);
	private JButton buttonBuscaUsuarioVencimento = ComponenteFactory.novoJButton("Usuários", 'n', this);
	private JButton buttonBuscaUsuarioReposicao = ComponenteFactory.novoJButton("Usuários", 'n', this);
	/* Paineis */
	private JPanel panelCompra;
	/**
	 * Stock panel holding the balance and the Células, Patrimônios and Lotes buttons; jbInit gives
	 * it its layout and bounds.
	 */
	private JPanel panelEstoque = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder("Estoque"));
	/* Checks */
	private JCheckBox checkImobilizado = new JCheckBox("Imobilizado");
	private JCheckBox checkPatrimonio = new JCheckBox("Solicitar patrimônio");
	private JCheckBox checkAvisarReposicao = new JCheckBox("Avisar quando produto atingir ponto de reposição");
	private JCheckBox checkReutilizavel = new JCheckBox("Reutilizável");
	private JCheckBox checkSolicitarLote = new JCheckBox("Solicitar lote");
	private JCheckBox checkAvisarVencimentoLote = new JCheckBox("Avisar vencimento do lote");
	
	private JCheckBox checkInativo = new JCheckBox("Inativo");
	/* Textareas */
	private JTextArea areaObservacao = new JTextArea();
	private JScrollPane scrollObservacao = new JScrollPane(areaObservacao);	// scroll para a area texto
	/* Listas */
	private ArrayList<DadosPatrimonio> patrimonios = null;
	/**
	 * Technical sheet taken from the loaded bean. It is passed unchanged to the bean that is
	 * saved, and reset to null by limparCampos.
	 */
	private ArrayList<FichaTecnicaBean> fichaTecnica = null;
	/**
	 * Lot list handed to VisualizarLoteMaterial and to the saved bean; limparCampos resets it to
	 * null.
	 */
	private ArrayList<MaterialLoteBean> lotes = null;
	/**
	 * Alternative materials of the current record. It is replaced with the loaded bean's list or
	 * the list from the alternatives dialog, and it may gain codigoAlternativo in
	 * getBeanPreenchido.
	 */
	private ArrayList<MaterialAlternativoBean> materiaisAlternativos = new ArrayList<>();
	/**
	 * Scale and rounding mode used by calcularValorTotalMaterial and getBeanPreenchido for
	 * quantity, unit price, IPI and total.
	 */
	int casas = 4;
	RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();
	/* Outros */
	private static JDialog diagPai = null;
	/**
	 * Code of the last saved material, returned together with the column name from
	 * getCampoRetornoParaPesquisa.
	 */
	private String retornoParaPesquisa = "";
	/**
	 * Users to notify for this material. Each entry is tagged with type "R" for restock or "L" for
	 * lot expiry. It is loaded with the material, replaced by adicionarUsuarioMaterial, and
	 * written by salvarAssociacaoUsuario.
	 */
	private List<MaterialUsuarioVO> listaUsuarios = new ArrayList<>();
	/**
	 * Pending lot and stock-entry links, one inner list per link. mostrarLotes replaces both lists
	 * with the lot dialog's lists, salvarAssociacaoLote applies them, and limparCampos empties
	 * them.
	 */
	private List<List<Object>> loteLanctoInserir = new ArrayList<>();
	private List<List<Object>> loteLanctoRemover = new ArrayList<>();
	private MaterialLoteService materialLoteService = new MaterialLoteService();
	private MaterialLoteLanctoEstoqueService materialLoteLanctoEstoqueService = new MaterialLoteLanctoEstoqueService();
	/**
	 * Material loaded by the code field's focus-lost handler, or a fresh bean from novo. It is
	 * passed to the lot dialog.
	 */
	private MaterialBean beanMat; 
	/**
	 * True only while the mouse handler of buttonLotes runs mostrarLotes. actionPerformed checks
	 * it so a click already handled by the mouse handler does not open the lot dialog again.
	 */
	private Boolean flagAcaoMouseLote = false; 

	/**
	 * Copied from the fields in salvar just before they are cleared, so callers can still read the
	 * saved description, type, unit and lot flag through the getters. cancelada is set by fechar.
	 */
	String descricao, descricaoTipo, unidade;
	boolean solicitarLote = false, cancelada = false;
	
	/**
	 * Set only by the second constructor. When it is not empty, jbInit shows a notice and
	 * getBeanPreenchido adds this code to the alternatives to insert.
	 */
	String codigoAlternativo = null;

	/**
	 * Registers the module codes for read, insert, edit and delete access. The read code comes
	 * from the static getModuloAcesso.
	 */
	@Override
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0101300301"));
		setModuloEdita(Long.parseLong("0101300302"));
		setModuloApaga(Long.parseLong("0101300303"));
	}

	/**
	 * Opens the form inside a modal dialog kept in the static diagPai. setVisible(true) on a modal
	 * JDialog blocks until fechar hides it, and a null location centres the dialog on screen.
	 */
	public static void novaInstanciaDialog(Frame owner) {
		diagPai = new JDialog(owner, "Cadastro de Materiais", true);
		diagPai.setSize(550, 580);
		diagPai.setLocationRelativeTo(null);
		Material mat = new Material();
		Container container = diagPai.getContentPane();
		container.setLayout(new BorderLayout());
		container.add(mat, BorderLayout.CENTER);
		diagPai.setVisible(true);
	}

	/**
	 * Errors from jbInit are shown in a message, not thrown. The unit field is exempted from upper
	 * case after defineUpperCase runs, so the global setting does not override that exemption.
	 */
	public Material() {
		try {
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Material");
		}
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		textUnidade.setUpperCase(false);
	}
	
	/**
	 * The code is stored before jbInit, because jbInit reads it to decide whether to build the
	 * alternative notice panel.
	 */
	public Material(String codigoAlternativo) {
		try {
			this.codigoAlternativo = codigoAlternativo;
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Material");
		}
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		textUnidade.setUpperCase(false);
	}

	/**
	 * Builds every component, lays out the central panel and the three sub-panels, sets the
	 * initial enabled state and then attaches the listeners. controlaCampos runs before the
	 * listeners exist, so no handler fires during setup.
	 */
	public void jbInit() throws Exception {
		setLabelDescricao("Cadastro de materiais para controle de estoque");
		setLabelFormulario("Cadastro de materiais");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_material.jpg"));
		labelCodigo = new JLabel();
		textCodigo = new TTextField(5, TTextField.INTEIRO);
		checkInativo.setBounds(592, 9, 75, 14);
		textDescricao = new TTextField(200);
		labelDescricao = new JLabel();
		labelUnidade = new JLabel();
		textUnidade = new TTextField(8);
		buttonBuscaUnidade = new JButton();
		buttonBuscaTipo = new JButton();
		buttonBuscaDataCompra = new JButton();
		buttonBuscaDataEntrega = new JButton();
		textDescUnidade = new TTextField(80);
		textDescTipo = new TTextField(80);
		labelTipo = new JLabel();
		labelValorUnitario = new JLabel();
		labelReposicao = new JLabel();
		// Decimal fields take their number of places from the third argument: 4 for unit price and
		// IPI, 3 for restock point and quantity, 2 for freight and freight apportionment.
		textValorUnit = new TTextField(12, TTextField.DECIMAL, 4);
		textPtoReposicao = new TTextField(12, TTextField.DECIMAL, 3);
		textCodTipo = new TTextField(5, TTextField.INTEIRO);
		textValorIPI = new TTextField(15, TTextField.DECIMAL, 4);
		textValorFrete = new TTextField(15, TTextField.DECIMAL, 2);
		textRateioFrete = new TTextField(15, TTextField.DECIMAL, 2);
		// The 250-character limit in the tooltip matches getBeanPreenchido, which truncates longer
		// notes to their first 250 characters before saving.
		areaObservacao.setToolTipText("Máximo: 250 caracteres");
		areaObservacao.setLineWrap(true);
		scrollObservacao.setBounds(new Rectangle(97, 156, 561, 60));
		scrollObservacao.setPreferredSize(new Dimension(561, 60));
		labelObservacao.setBounds(new Rectangle(5, 156, 90, 14));

		panelCompra = new JPanel();
		panelCompra.setBorder(new TitledBorder("Informações da última compra realizada"));
		panelCompra.setBounds(new Rectangle(5, 216, 654, 110));

		// componentes do painel de compra
		labelTotal = new JLabel("Total:");
		labelData = new JLabel("Data:");
		labelValor = new JLabel("Vl. Unitário:");
		labelQuantidade = new JLabel("Quantidade:");
		labelEntrega = new JLabel("Entrega:");
		labelFornecedor = new JLabel("Fornecedor:");
		textDataCompra = new TTextField(10, TTextField.DATA);
		textFornecedorCompra = new TTextField();
		textValorCompra = new TTextField(12, TTextField.DECIMAL, 4);
		textQtdeCompra = new TTextField(12, TTextField.DECIMAL, 3);
		textEntregaCompra = new TTextField(10, TTextField.DATA);
		Funcoes.imagemPesquisa(buttonBuscaDataCompra);
		buttonBuscaDataCompra.setFocusable(false);
		Funcoes.imagemPesquisa(buttonBuscaDataEntrega);
		buttonBuscaDataEntrega.setFocusable(false);
		// layout do painel de compra
		panelCompra.setLayout(new GridBagLayout());
		// This single constraints object is changed step by step and reused for every add.
		// GridBagLayout copies the constraints on each add, so later changes do not affect
		// components already placed.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.insets = new Insets(1, 1, 1, 1);

		panelCompra.add(labelData, c);
		c.gridx++;
		textDataCompra.setMinimumSize(new Dimension(80, 20));
		textDataCompra.setMaximumSize(new Dimension(80, 20));
		panelCompra.add(textDataCompra, c);
		c.gridx++;
		buttonBuscaDataCompra.setMinimumSize(new Dimension(20, 20));
		buttonBuscaDataCompra.setMaximumSize(new Dimension(20, 20));
		panelCompra.add(buttonBuscaDataCompra, c);

		// The wider left inset separates the second label column (Entrega, Vl. Unitário, Vl. IPI,
		// Fornecedor) from the fields before it. The next line restores the normal inset for the
		// field that follows.
		c.insets = new Insets(1, 20, 1, 1);
		c.gridx++;
		panelCompra.add(labelEntrega, c);
		c.insets = new Insets(1, 1, 1, 1);
		c.gridx++;
		textEntregaCompra.setMinimumSize(new Dimension(80, 20));
		textEntregaCompra.setMaximumSize(new Dimension(80, 20));
		panelCompra.add(textEntregaCompra, c);
		c.gridx++;
		c.gridwidth = 2;
		buttonBuscaDataEntrega.setMinimumSize(new Dimension(20, 20));
		buttonBuscaDataEntrega.setMaximumSize(new Dimension(20, 20));
		panelCompra.add(buttonBuscaDataEntrega, c);

		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		panelCompra.add(labelQuantidade, c);
		c.gridx++;
		c.gridwidth = 2;
		textQtdeCompra.setMinimumSize(new Dimension(102, 20));
		textQtdeCompra.setMaximumSize(new Dimension(102, 20));
		panelCompra.add(textQtdeCompra, c);
		c.gridwidth = 1;
		// After a field spanning two columns, gridx jumps by 2. This puts the next label in column
		// 3, the same column as Entrega in the first row.
		c.gridx += 2;
		c.insets = new Insets(1, 20, 1, 1);
		panelCompra.add(labelValor, c);
		c.gridx++;
		c.gridwidth = 2;
		c.insets = new Insets(1, 1, 1, 1);
		textValorCompra.setMinimumSize(new Dimension(102, 20));
		textValorCompra.setMaximumSize(new Dimension(102, 20));
		panelCompra.add(textValorCompra, c);

		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.insets = new Insets(1, 1, 1, 1);
		labelValorFrete.setMinimumSize(new Dimension(80, 20));
		labelValorFrete.setMaximumSize(new Dimension(80, 20));
		panelCompra.add(labelValorFrete, c);
		c.gridx++;
		c.gridwidth = 2;
		textValorFrete.setMinimumSize(new Dimension(102, 20));
		textValorFrete.setMaximumSize(new Dimension(102, 20));
		panelCompra.add(textValorFrete, c);
		c.gridwidth = 1;
		c.gridx += 2;
		c.insets = new Insets(1, 20, 1, 1);
		labelValorIPI.setMinimumSize(new Dimension(70, 20));
		labelValorIPI.setMaximumSize(new Dimension(70, 20));
		panelCompra.add(labelValorIPI, c);
		c.gridx++;
		c.gridwidth = 2;
		c.insets = new Insets(1, 1, 1, 1);
		textValorIPI.setMinimumSize(new Dimension(102, 20));
		textValorIPI.setMaximumSize(new Dimension(102, 20));
		panelCompra.add(textValorIPI, c);
		// Row three continues past the IPI field: the Total caption goes in column 6 and
		// labelVlrTotal in column 7.
		c.gridx += 2;
		c.gridwidth = 1;
		c.insets = new Insets(1, 18, 1, 1);
		labelTotal.setMinimumSize(new Dimension(35, 20));
		labelTotal.setMaximumSize(new Dimension(35, 20));
		panelCompra.add(labelTotal, c);
		c.gridx++;
		c.gridwidth = 1;
		c.insets = new Insets(1, 1, 1, 1);
		labelVlrTotal.setBorder(new TitledBorder(""));
		labelVlrTotal.setMinimumSize(new Dimension(120, 20));
		labelVlrTotal.setMaximumSize(new Dimension(120, 20));
		labelVlrTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		panelCompra.add(labelVlrTotal, c);

		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0;

		labelRateioFrete.setMinimumSize(new Dimension(80, 20));
		labelRateioFrete.setMaximumSize(new Dimension(80, 20));
		panelCompra.add(labelRateioFrete, c);
		c.gridx++;
		c.gridwidth = 2;
		textRateioFrete.setMinimumSize(new Dimension(102, 20));
		textRateioFrete.setMaximumSize(new Dimension(102, 20));
		panelCompra.add(textRateioFrete, c);
		c.gridwidth = 1;
		c.gridx += 2;
		c.insets = new Insets(1, 20, 1, 1);
		labelFornecedor.setMinimumSize(new Dimension(80, 20));
		labelFornecedor.setMaximumSize(new Dimension(80, 20));
		panelCompra.add(labelFornecedor, c);

		// The supplier field spans eight columns with horizontal fill and weight 2, so it takes
		// the rest of the panel's width.
		c.gridwidth = 8;
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 2;
		c.insets = new Insets(0, 0, 0, 0);
		textFornecedorCompra.setMinimumSize(new Dimension(220, 20));
		textFornecedorCompra.setMaximumSize(new Dimension(220, 20));
		panelCompra.add(textFornecedorCompra, c);

		// Preferred, minimum and maximum sizes are all fixed so the balance cell keeps a 100-pixel
		// width whatever number it shows.
		labelEstoqueAtual.setPreferredSize(new Dimension(100, 20));
		labelEstoqueAtual.setMinimumSize(new Dimension(100, 20));
		labelEstoqueAtual.setMaximumSize(new Dimension(100, 20));
		labelEstoqueAtual.setHorizontalAlignment(SwingConstants.RIGHT);
		// layout e componentes do painel de estoque
		GridBagConstraints pc = new GridBagConstraints();
		pc.insets = new Insets(1, 1, 1, 1);
		pc.gridx = 0;
		pc.gridy = 0;
		pc.anchor = GridBagConstraints.WEST;
		panelEstoque.add(labelEstoque, pc);
		pc.gridx++;
		panelEstoque.add(labelEstoqueAtual,pc);
		pc.gridx++;
		// The flow panel of stock buttons gets weight 1 and horizontal fill, so it takes the
		// remaining width to the right of the balance.
		pc.fill = GridBagConstraints.HORIZONTAL;
		pc.weightx = 1;
		pc.anchor = GridBagConstraints.EAST;
		pc.insets = new Insets(1, 20, 1, 1);
		panelEstoque.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, 5, 1, new Component[] {buttonCelula, buttonPatrimonio, buttonLotes}), pc);
		panelEstoque.setBounds(5, 327, 654, 50);


		// SUB-PAINEL USUARIO
		JPanel panelUsuario = new JPanel(new GridBagLayout());
		panelUsuario.setBorder(new TitledBorder("Avisos"));
		panelUsuario.setBounds(new Rectangle(5, 377, 654, 70));
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0;
		gc.gridy = 0;
		// In the Avisos panel the restock check box spans columns 0 to 3, and both Usuários
		// buttons sit in column 4 so they line up. The empty 230-pixel panel fills column 5 across
		// both rows.
		gc.gridwidth = 4;

		checkAvisarReposicao.setMnemonic('q');
		panelUsuario.add(checkAvisarReposicao, gc);
		gc.gridx += 4;
		gc.gridwidth = 1;
		buttonBuscaUsuarioReposicao.setMinimumSize(new Dimension(100, 20));
		buttonBuscaUsuarioReposicao.setPreferredSize(new Dimension(100, 20));
		panelUsuario.add(buttonBuscaUsuarioReposicao, gc);

		gc.gridy++;
		gc.gridx = 0;
		checkAvisarVencimentoLote.setMnemonic('q');
		panelUsuario.add(checkAvisarVencimentoLote, gc);
		gc.gridx++;
		textDias.setMinimumSize(new Dimension(30, 20));
		textDias.setPreferredSize(new Dimension(30, 20));
		panelUsuario.add(textDias, gc);
		gc.gridx++;
		gc.gridwidth = 1;
		panelUsuario.add(labelDiasAntes, gc);
		// gridx goes from 2 to 4 so this button shares column 4 with the restock button above it.
		gc.gridx += 2;
		gc.gridwidth = 1;
		buttonBuscaUsuarioVencimento.setMinimumSize(new Dimension(100, 20));
		buttonBuscaUsuarioVencimento.setPreferredSize(new Dimension(100, 20));
		panelUsuario.add(buttonBuscaUsuarioVencimento, gc);
		gc.gridx = 5;
		gc.gridy = 0;
		gc.gridheight = 2;
		JPanel panel = new JPanel();
		panel.setMinimumSize(new Dimension(230, 0));
		panel.setPreferredSize(new Dimension(230, 0));
		panelUsuario.add(panel, gc);

		/* Painel Central */
		JPanel panelAlternativo = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, 1, 1, new Component[] { buttonAlternativo });
		panelAlternativo.setBounds(new Rectangle(532, 450, 125, 50));
		JPanel panelAlternativoMensagem = null;
		// The message panel exists only when an alternative code was given. The same test guards
		// its add to painelCentral below, because the panel stays null otherwise.
		if(!StringUtil.isEmpty(codigoAlternativo)) {
			JLabel labelMensagem = new JLabel();
			labelMensagem.setText("<html><b><font color='#FF9900'>O material alternativo '" + codigoAlternativo + "' será relacionado com esse material. </font></b></html>");
			panelAlternativoMensagem = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, 1, 1, new Component[] { labelMensagem });
			panelAlternativoMensagem.setBounds(new Rectangle(5, 450, 500, 50));
		}
		labelCodigo.setDisplayedMnemonic('i');
		labelCodigo.setLabelFor(textCodigo);
		labelCodigo.setText("Código:");
		labelCodigo.setBounds(new Rectangle(5, 9, 55, 14));
		textCodigo.setText("");
		textCodigo.setBounds(new Rectangle(97, 7, 69, 20));
		textDescricao.setBounds(new Rectangle(97, 28, 560, 20));
		textDescricao.setText("");
		labelDescricao.setBounds(new Rectangle(5, 30, 63, 14));
		labelDescricao.setText("Descrição:");
		labelDescricao.setLabelFor(textDescricao);
		labelDescricao.setDisplayedMnemonic('r');

		labelUnidade.setDisplayedMnemonic('U');
		labelUnidade.setLabelFor(textUnidade);
		labelUnidade.setText("Unidade:");
		labelUnidade.setBounds(new Rectangle(5, 51, 63, 14));
		textUnidade.setText("");
		textUnidade.setBounds(new Rectangle(97, 49, 69, 20));
		buttonBuscaUnidade.setBounds(new Rectangle(167, 49, 20, 20));
		buttonBuscaUnidade.setFocusable(false);
		buttonBuscaUnidade.setText("");
		Funcoes.imagemPesquisa(buttonBuscaUnidade);
		textDescUnidade.setText("");
		textDescUnidade.setEditable(false);
		textDescUnidade.setFocusable(false);
		textDescUnidade.setBounds(new Rectangle(188, 49, 469, 20));

		labelTipo.setText("Tipo:");
		labelTipo.setBounds(new Rectangle(5, 72, 63, 14));
		textCodTipo.setText("");
		textCodTipo.setBounds(new Rectangle(97, 70, 69, 20));
		buttonBuscaTipo.setBounds(new Rectangle(167, 70, 20, 20));
		buttonBuscaTipo.setFocusable(false);
		buttonBuscaTipo.setText("");
		Funcoes.imagemPesquisa(buttonBuscaTipo);
		textDescTipo.setText("");
		textDescTipo.setEditable(false);
		textDescTipo.setFocusable(false);
		textDescTipo.setBounds(new Rectangle(188, 70, 469, 20));

		labelValorUnitario.setLabelFor(textValorUnit);
		labelValorUnitario.setText("Valor Unitário:");
		labelValorUnitario.setBounds(new Rectangle(5, 114, 92, 14));
		labelValorUnitario.setDisplayedMnemonic('V');
		labelValorUnitario.setLabelFor(textValorUnit);
		labelReposicao.setLabelFor(textValorUnit);
		labelReposicao.setText("Reposição:");
		labelReposicao.setBounds(new Rectangle(305, 114, 92, 14));
		textValorUnit.setText("");
		textValorUnit.setBounds(new Rectangle(97, 112, 92, 20));
		textPtoReposicao.setText("");
		textPtoReposicao.setBounds(new Rectangle(376, 112, 116, 20));

		JLabel labelMarca = new JLabel("Marca:");
		labelMarca.setBounds(new Rectangle(5, 93, 92, 14));
		labelMarca.setDisplayedMnemonic('M');
		labelMarca.setLabelFor(textMarca);
		textMarca.setBounds(new Rectangle(97, 91, 186, 20));

		JLabel labelModelo = new JLabel("Modelo:");
		labelModelo.setBounds(new Rectangle(305, 93, 92, 14));
		labelModelo.setDisplayedMnemonic('o');
		labelModelo.setLabelFor(textModelo);
		textModelo.setBounds(new Rectangle(376, 91, 281, 20));

		checkImobilizado.setBounds(new Rectangle(94, 135, 110, 20));
		checkImobilizado.setMnemonic('b');
		checkReutilizavel.setBounds(new Rectangle(230, 135, 106, 20));
		checkReutilizavel.setMnemonic('z');
		checkSolicitarLote.setBounds(372, 135, 113, 20);
		checkSolicitarLote.setMnemonic('a');
		checkPatrimonio.setBounds(new Rectangle(512, 135, 154, 20));
		checkPatrimonio.setMnemonic('t');

		painelCentral.add(panelAlternativo);
		
		if (!StringUtil.isEmpty(codigoAlternativo)) {
			painelCentral.add(panelAlternativoMensagem);
		}
		
		painelCentral.add(labelDescricao);
		painelCentral.add(labelCodigo);
		painelCentral.add(checkInativo);
		painelCentral.add(labelValorUnitario);
		painelCentral.add(labelTipo);
		painelCentral.add(labelUnidade);
		painelCentral.add(textCodTipo);
		painelCentral.add(buttonBuscaTipo);
		painelCentral.add(textDescTipo);
		painelCentral.add(textValorUnit);
		painelCentral.add(labelObservacao);
		painelCentral.add(labelReposicao);
		painelCentral.add(textPtoReposicao);
		painelCentral.add(textUnidade);
		painelCentral.add(textDescricao);
		painelCentral.add(textCodigo);
		painelCentral.add(buttonBuscaUnidade);
		painelCentral.add(textDescUnidade);
		painelCentral.add(scrollObservacao);
		painelCentral.add(panelCompra);
		painelCentral.add(panelUsuario);
		painelCentral.add(panelEstoque);
		painelCentral.add(checkImobilizado);
		painelCentral.add(checkPatrimonio);
		painelCentral.add(checkReutilizavel);
		painelCentral.add(checkSolicitarLote);
		painelCentral.add(textMarca);
		painelCentral.add(textModelo);
		painelCentral.add(labelMarca);
		painelCentral.add(labelModelo);


		
		// Sets the enabled state for whatever status the form starts with, before any listener is
		// attached.
		controlaCampos();

		/* Eventos */
		checkPatrimonio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				boolean enabled = getStatus() == 3 || getStatus() == 2;
			}
		});

		// Patrimony button and check box are enabled only while Imobilizado is ticked and the
		// status is 2 or 3. This is the same rule as controlaButtonPatrimonio, except that here an
		// existing selection is not cleared.
		checkImobilizado.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				boolean enabled = getStatus() == 3 || getStatus() == 2;
				buttonPatrimonio.setEnabled(checkImobilizado.isSelected() && enabled);
				checkPatrimonio.setEnabled(checkImobilizado.isSelected() && enabled);
			}
		});

		checkAvisarReposicao.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Turns the restock Usuários button on or off with the check box.
				habilitarUsuario(checkAvisarReposicao.isSelected(), "R");
			}
		});

		checkAvisarVencimentoLote.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Turns the expiry Usuários button and the days field on or off; unticking also
				// sets the days to "0".
				habilitarUsuario(checkAvisarVencimentoLote.isSelected(), "L");
			}
		});

		buttonBuscaUnidade.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				buscaUnidade();
			}
		});

		buttonBuscaTipo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				buscaTipo();
			}
		});

		buttonBuscaUsuarioReposicao.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarUsuarioMaterial("R");
			}
		});

		buttonBuscaUsuarioVencimento.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarUsuarioMaterial("L");
			}
		});

		buttonBuscaDataCompra.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dataCompra();
			}
		});

		buttonBuscaDataEntrega.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dataEntrega();
			}
		});
		
		// mousePressed is used instead of the action event so the Shift state can be read. A
		// Shift-click passes true to mostrarLotes, which controls whether the lot dialog shows its
		// associate button. The flag is true only during that call, so actionPerformed skips the
		// same click.
		buttonLotes.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				synchronized (flagAcaoMouseLote) {
					if(buttonLotes.isEnabled()) {
						flagAcaoMouseLote = true;
						mostrarLotes(((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0));
						flagAcaoMouseLote = false;
					}
				}
			}

		});

		// On leaving the unit field, looks the typed unit up in the default branch, ignoring case.
		// A match replaces the text with the stored code and fills the description. No match
		// writes "Não cadastrado", which validaCampos then rejects. An empty field is not checked.
		textUnidade.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (textUnidade.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							// The typed code goes into the query through getTextDBEscape; the
							// branch comes from Variaveis.filialPadrao.
							ResultSet rs = Conexao.executeQuery(st, "select unm_codigo, unm_descricao from unidademedida where fil_codigo = " + Variaveis.filialPadrao + " and upper(unm_codigo) = upper(" + textUnidade.getTextDBEscape() + ") ");
							if (rs.next()) {
								textUnidade.setText(rs.getString("unm_codigo"));
								textDescUnidade.setText(rs.getString("unm_descricao"));
							} else {
								textDescUnidade.setText("Não cadastrado");
							}
						} catch (SQLException sqlex) {
							Funcoes.mensagem(Material.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
							// On a database error the form goes back to status 1 and fields are
							// disabled, dropping the record being edited.
							setStatus(1);
							controlaCampos();
						}
					}
				}
			}
		});

		// Same lookup pattern for the material type. Text that is not a number raises
		// NumberFormatException, which is handled like a database error: a message, then status 1.
		textCodTipo.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (textCodTipo.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							long codigoTipo = Long.parseLong(textCodTipo.getText().trim());
							ResultSet rs = Conexao.executeQuery(st, "select tpm_descricao from tipomaterial where fil_codigo = " + Variaveis.filialPadrao + " and tpm_codigo=" + codigoTipo);
							if (rs.next()) {
								textDescTipo.setText(rs.getString("tpm_descricao"));
							} else {
								textDescTipo.setText("Não cadastrado");
							}
						} catch (SQLException | NumberFormatException sqlex) {
							Funcoes.mensagem(Material.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
							setStatus(1);
							controlaCampos();
						}
					}
				}
			}
		});

		// Main loader, run whenever the code field loses focus, whether it was typed or filled by
		// pesquisar. beanMat is reset first, so a failed load leaves it null. An empty code only
		// shows a warning.
		textCodigo.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				beanMat = null;
				EntidadeVO fornecedor = null;
				if(textCodigo.getText().isEmpty()) {
					Funcoes.mensagem(Material.this, "Não é possível localizar o material.", Funcoes.MENSAGEM_AVISO);
					return;
				}
				try {
					// Session mode of the connection is switched on only around the
					// getTodosSemLote call. The supplier and notice-user lookups run after it is
					// switched off.
					Conexao.setSessaoConexao(true);
					MaterialService materialService = new MaterialService();
					beanMat = (MaterialBean) materialService.getTodosSemLote(Variaveis.filialPadrao, textCodigo.getText(), null, null);
					Conexao.setSessaoConexao(false);
					fornecedor = new MaterialService().getUltimoFornecedorCompra(Variaveis.filialPadrao, textCodigo.getText());
					// Notice users are replaced by the stored ones for this code, before the bean
					// is checked for null.
					listaUsuarios = materialService.buscaUsuarioMaterial(Variaveis.filialPadrao, textCodigo.getText());
				} catch (Exception e1) {
					ErrorLogger.mostraMensagem(Material.this, "Não é possível carregar os dados do material.\n" + e1.getMessage(), e1.getStackTrace());
					return;
				}

				if (beanMat != null) {
					areaObservacao.setText(beanMat.getObservacao());
					checkInativo.setSelected(beanMat.getInativo());
					textDescricao.setText(beanMat.getDescricao());
					textUnidade.setText(beanMat.getUnidadeMedida().getCodigo());
					textDescUnidade.setText(beanMat.getUnidadeMedida().getDescricao());
					textValorUnit.setText(Funcoes.formataDecimal("#,##0.0000", beanMat.getValorUnitario().doubleValue()));
					textPtoReposicao.setText(Funcoes.formataDecimal(textPtoReposicao.getMaskDecimal(), beanMat.getPontoReposicao().doubleValue()));
					textCodTipo.setText(beanMat.getTipoMaterial().getCodigo().toString()); // passando Tipo
					textDescTipo.setText(beanMat.getTipoMaterial().getDescricao());
					// A date is shown only when its formatted value passes verificaData. Otherwise
					// the field keeps its previous text, which limparCampos normally left empty.
					if (Funcoes.verificaData(Funcoes.formataData(beanMat.getDataUltimaCompra()))) {
						textDataCompra.setText(Funcoes.formataData(beanMat.getDataUltimaCompra()));
					}
					textQtdeCompra.setText(Funcoes.formataDecimal("#,##0.000", beanMat.getQuantidadeUltimaCompra().doubleValue()));
					textValorCompra.setText(Funcoes.formataDecimal("#,##0.0000", beanMat.getValorUltimaCompra().doubleValue()));
					textValorFrete.setText(Funcoes.formataDecimal("#,##0.0000", beanMat.getFreteUltimaCompra().doubleValue()));
					textRateioFrete.setText(Funcoes.formataDecimal("#,##0.0000", beanMat.getCalculoRateioFreteUltimaCompra().doubleValue()));
					textValorIPI.setText(Funcoes.formataDecimal("#,##0.0000", beanMat.getIpiUltimaCompra().doubleValue()));
					if (fornecedor != null) {
						textFornecedorCompra.setText(fornecedor.getFantasia());
					} else {
						textFornecedorCompra.setText("");
					}
					if (Funcoes.verificaData(Funcoes.formataData(beanMat.getDataUltimaEntrega()))) {
						textEntregaCompra.setText(Funcoes.formataData(beanMat.getDataUltimaEntrega()));
					}

					SaldoEstoqueBean bean = null; 
					try {
						// An error reading the balance returns early. Marca, modelo, the check
						// boxes, patrimonies, technical sheet and alternatives then stay unfilled,
						// and the code field stays enabled.
						bean = (SaldoEstoqueBean) new SaldoEstoqueService().getSaldoAtualEstoqueMaterial(Variaveis.filialPadrao, beanMat.getCodigo().toString());
					} catch (Exception e1) {
						ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Erro ao buscar saldo de estoque. " + e1.getMessage(), e1.getStackTrace());
						return;
					}

					// A material with no balance row shows 0; otherwise the balance is formatted
					// with two decimal places.
					Double estoque = bean != null ? bean.getSaldo().doubleValue() : 0d;
					labelEstoqueAtual.setText(Funcoes.formataDecimal("#,##0.00", estoque.doubleValue()));

					textMarca.setText(beanMat.getMarca());
					textModelo.setText(beanMat.getModelo());

					// Null flags from the bean are treated as false.
					checkSolicitarLote.setSelected(beanMat.getSolicitarLote() == null ? false : beanMat.getSolicitarLote());
					checkPatrimonio.setSelected(beanMat.getSolicitarPatrimonio() == null ? false : beanMat.getSolicitarPatrimonio());
					checkImobilizado.setSelected(beanMat.getImobilizado() == null ? false : beanMat.getImobilizado());
					checkReutilizavel.setSelected(beanMat.getReutilizavel() == null ? false : beanMat.getReutilizavel());
					checkAvisarReposicao.setSelected(beanMat.getReposicaoAutomatica() == null ? false : beanMat.getReposicaoAutomatica());
					checkAvisarVencimentoLote.setSelected(beanMat.isAvisarValidadeLote());
					textDias.setText(beanMat.getDiasAvisoLote() == null ? "" : beanMat.getDiasAvisoLote().toString());

					// Run after the check boxes are set so the notice buttons match the loaded
					// flags. When the lot notice is off, this overwrites the days just loaded with
					// "0".
					habilitarUsuario(checkAvisarReposicao.isSelected(), "R");
					habilitarUsuario(checkAvisarVencimentoLote.isSelected(), "L");

					MaterialPatrimonioService servicePatrimonioMaterial = new MaterialPatrimonioService();

					// The patrimony list is created on the first item, so it stays null for a
					// material without patrimonies. Each entry records whether the service allows
					// that patrimony to be changed, and a null invoice number is kept as null
					// rather than the text "null".
					ArrayList<MaterialPatrimonioBean> listaPatrimonios = beanMat.getPatrimonios();
					for (int i = 0; i < listaPatrimonios.size(); i++) {
						if (patrimonios == null) {
							patrimonios = new ArrayList<>();
						}

						MaterialPatrimonioBean beanPat = listaPatrimonios.get(i);

						DadosPatrimonio dados = null; 
						try {
							dados = new DadosPatrimonio(beanMat, 
									beanPat.getPatrimonio(), beanPat.getSerie(), 
									beanPat.getNumeroNotaFiscal() == null ? null : beanPat.getNumeroNotaFiscal().toString(), 
											beanPat.getSetor(), servicePatrimonioMaterial.podeAlterarPatrimonioMaterial(Variaveis.filialPadrao, textCodigo.getText(), beanPat.getPatrimonio()), false);
						} catch (Exception e1) {
							ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Erro ao buscar dados dos patrimônios. " + e1.getMessage(), e1.getStackTrace());
							return;
						}						
						patrimonios.add(dados);
					}

					// Re-run after filling because several enabled states depend on the check
					// boxes just set: the patrimony controls on Imobilizado and the lot button on
					// Solicitar lote.
					controlaCampos();
					// passando a fichaTecnica
					fichaTecnica = beanMat.getMateriaisComposicao();

					materiaisAlternativos = beanMat.getMateriaisAlternativos();
					
					// Once a record is loaded its code can no longer be edited, so another code
					// cannot be typed over it; limparCampos and controlaCampos decide when it
					// reopens.
					textCodigo.setEnabled(false);
					calcularValorTotalMaterial();
				} else if (getStatus() == 3) {
					Funcoes.mensagem(Material.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
					setStatus(1);
					controlaCampos();
				}
			}
		});

		textQtdeCompra.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				// Recalculates the displayed total whenever quantity or unit price loses focus.
				calcularValorTotalMaterial();
			}
		});

		textValorCompra.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				calcularValorTotalMaterial();
			}
		});
		
		checkSolicitarLote.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// validaMudancaEmLote may already have reverted the tick. The lot button then
				// follows the final state of the box, and only in status 3.
				if(validaMudancaEmLote()) {
					buttonLotes.setEnabled(checkSolicitarLote.isSelected() && getStatus() == 3);
				}
			}
		});
		
	}

	/**
	 * verifica se tem ou não estoque. Caso tenha, apresenta a mensagem informando que não é permitido solicitar o lote com estoque diferente de vazio.
	 */
	private boolean validaMudancaEmLote() {
		// Only outside new-record mode (status 2) is the change checked. A positive balance shows
		// the warning and flips the box back, because the action event arrives after Swing has
		// already toggled it. Every path returns true, so the refusal is carried only by that
		// flip. An empty or non-numeric balance counts as 0.
		if(getStatus() != 2) {
			Double qtde = !labelEstoqueAtual.getText().isEmpty() && Funcoes.isNumeric(labelEstoqueAtual.getText().toString()) ? Double.parseDouble(Funcoes.limpaDecimal(labelEstoqueAtual.getText())) : 0.00D;
			if(qtde > 0D) {
				Funcoes.mensagem(Material.this, "A solicitação de lote só pode ser alterada com o estoque vazio", Funcoes.MENSAGEM_AVISO);
				checkSolicitarLote.setSelected(!checkSolicitarLote.isSelected());
			}
		}
		return true;
	}

	/**
	 * Quantity and unit price are each rounded to casas places with the configured mode,
	 * multiplied, rounded again, and then IPI is added. Example with 4 places: 2.000 × 10.5000 =
	 * 21.0000, plus IPI 1.0000 gives 22.0000. Freight is not part of this total. If either
	 * quantity or price is empty, 0 is shown.
	 */
	private void calcularValorTotalMaterial() {
		if (!Funcoes.textoVazio(textQtdeCompra) && !Funcoes.textoVazio(textValorCompra)) {
			BigDecimal qtde = new BigDecimal(Funcoes.limpaDecimal(textQtdeCompra.getText())).setScale(casas, round);
			BigDecimal unitario = new BigDecimal(Funcoes.limpaDecimal(textValorCompra.getText())).setScale(casas, round);
			BigDecimal valor = qtde.multiply(unitario);
			valor = valor.setScale(casas, round);
			valor = valor.add(new BigDecimal(Funcoes.limpaDecimal(textValorIPI.getText())).setScale(casas, round));
			labelVlrTotal.setText(Funcoes.formataDecimal(valor.doubleValue(), casas));
		} else {
			labelVlrTotal.setText(Funcoes.formataDecimal(0d));
		}
	}

	/**
	 * Besides enabling, this clears the Solicitar patrimônio tick whenever the controls are
	 * disabled, so that flag can only stay on while Imobilizado is ticked and editing is allowed.
	 */
	private void controlaButtonPatrimonio(boolean enabled) {
		boolean aux = enabled && checkImobilizado.isSelected();
		buttonPatrimonio.setEnabled(aux);
		checkPatrimonio.setEnabled(aux);
		checkPatrimonio.setSelected(checkPatrimonio.isSelected() && aux);
	}
	
	/**
	 * Narrows the plain enable set earlier in controlaCampos: the lot button also needs Solicitar
	 * lote ticked.
	 */
	private void controlaButtonLote(boolean enabled) {
		buttonLotes.setEnabled(enabled && checkSolicitarLote.isSelected());
	}

	/**
	 * Type "R" controls the restock Usuários button. Any other type controls the expiry button and
	 * the days field, and disabling them resets the days to "0".
	 */
	private void habilitarUsuario(boolean b, String tipo) {
		if (tipo.equals("R")) {
			buttonBuscaUsuarioReposicao.setEnabled(b);
		} else {
			buttonBuscaUsuarioVencimento.setEnabled(b);
			if (!b) {
				textDias.setText("0");
			}
			textDias.setEnabled(b);
		}
	}

	/**
	 * Opens the material search. A selection writes its mat_codigo into the code field and
	 * requests focus there, so the actual load happens later in that field's focus-lost handler.
	 * Returns false when the search is closed without a choice.
	 */
	private boolean pesquisar() {
		Hashtable resultado;
		resultado = Pesquisas.materialTodos(getTopLevelAncestor(), false);
		boolean retorno = (resultado != null);
		if (retorno) {
			textCodigo.setText(resultado.get("mat_codigo").toString());
			textCodigo.requestFocus();
		}
		return retorno;
	}

	/**
	 * Only a confirmed answer clears the form and returns it to status 1.
	 */
	public void cancelar() {
		if (Funcoes.mensagem(Material.this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	/**
	 * Clears first so nothing from the previous record survives. After a selection the status
	 * becomes 3 and focus goes to the code field. Leaving that field triggers the load.
	 */
	public void editar() {
		limparCampos();
		if (pesquisar()) {
			setStatus(3);
			controlaCampos();
			textCodigo.grabFocus();
		}
	}

	/**
	 * After choosing a record and confirming, the form drops to status 1 before writing. The code
	 * text is still the one chosen, so the deletes use it. limparCampos at the end runs in every
	 * path.
	 */
	public void excluir() {
		limparCampos();
		if (pesquisar()) {
			if (Funcoes.mensagem(Material.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				SalvaDados salvar;
				setStatus(1);
				controlaCampos();
				try {
					Statement statement = Conexao.getStatement();
					// Patrimony rows, then alternative rows, then the material row are deleted in
					// that order, so child rows go before the material. Each delete is written
					// through gravaAutoCopia with the copy-material parameter, and everything is
					// committed once with arquivaSQL.
					if (statement != null && podeExcluir()) {
						salvar = new SalvaDados("materialpatrimonio", SalvaDados.DELETE);
						salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						salvar.adicionaCampo("mat_codigo", 2, false, true, textCodigo.getText());
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMaterial());
						salvar = new SalvaDados("materialalternativo", SalvaDados.DELETE);
						salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						salvar.adicionaCampo("mat_codigo", 2, false, true, textCodigo.getText());
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMaterial());							
						salvar = new SalvaDados("material", SalvaDados.DELETE);
						salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						salvar.adicionaCampo("mat_codigo", 2, false, true, textCodigo.getText());
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMaterial());
						Conexao.arquivaSQL();
					}
					else if(checkInativo.isSelected()) {
						Funcoes.mensagem(Material.this, "Não é possível excluir, pois o material já possui movimentação e se encontra inativo.", Funcoes.MENSAGEM_AVISO);
					}
					else if(Funcoes.mensagem(Material.this, "Não é possível fazer a exclusão, pois o material possui movimentação no estoque.\nDeseja inativar o material?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {

						salvar = new SalvaDados("material", SalvaDados.UPDATE);
						salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						salvar.adicionaCampo("mat_codigo", 2, false, true, textCodigo.getText());
						salvar.adicionaCampo("mat_inativo", 4, false, false, true);
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMaterial());
						Conexao.arquivaSQL();
					}
				} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(Material.this, ex.getMessage(), ex.getStackTrace(), "Material");
					} catch (Exception e) {
					}
				}
			}
		}
		limparCampos();
	}

	/**
	 * Verifica se o material possui lançamento em estoque.
	 * @return <code>boolean</code> flag
	 *
	 */
	private boolean podeExcluir() {
		// Any stock entry returned for this material blocks deletion, while a null or empty list
		// allows it. A ThreadDaoException shows a message and also returns false, so a failed
		// lookup leads excluir to the inactivate branch, never to the delete.
		LancamentoEstoqueService les = new LancamentoEstoqueService();

		try {
			ArrayList<LancamentoEstoqueBean> lanctos = les.getLancamentosMaterial(Variaveis.filialPadrao, this.textCodigo.getText(), 1);
			if(lanctos == null || lanctos.size() <= 0) {
				return true; // Pode excluir, pois não possui movimentação.
			}
			else {
				return false; // Não pode excluir, pois possui movimentação.
			}
		} catch (ThreadDaoException ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Material");
		}

		return false;
	}

	/**
	 * In status 1 the form closes without asking; in other statuses it closes only when the
	 * question is answered yes. cancelada is set in both cases, and the dialog from
	 * novaInstanciaDialog is hidden, which releases its blocking setVisible call.
	 */
	public void fechar() {
		if (getStatus() == 1 || Funcoes.mensagem(Material.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			cancelada = true;
			setVisible(false);
			if (diagPai != null) {
				diagPai.setVisible(false);
			}
		}
	}

	/**
	 * A fresh bean is created so the lot dialog has a non-null material in new mode. Focus goes to
	 * the description because controlaCampos enables the code field only in status 3.
	 */
	public void novo() {
		beanMat = new MaterialBean();
		limparCampos();
		setStatus(2);
		controlaCampos();
		textDescricao.grabFocus();
	}

	/**
	 * Preenche o bean com os dados presentes na tela.
	 * @return <code>MaterialBean</code>
	 */
	private MaterialBean getBeanPreenchido() {
		// Any exception while building the bean, such as an unknown type lookup failing or a
		// non-numeric invoice number, makes this return null, and salvar then does nothing.
		try {
			MaterialBean material = new MaterialBean();

			FilialVO filial = new FilialVO();
			filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

			// The code is set only when the field has text, so a new material is built without a
			// code.
			if (!textCodigo.getText().isEmpty()) {
				material.setCodigo(Integer.parseInt(textCodigo.getText()));
			}

			material.setFilial(filial);
			material.setDescricao(textDescricao.getText());
			material.setInativo(checkInativo.isSelected());
			// Text that is not numeric becomes 0; an empty or invalid date becomes the current
			// date.
			material.setValorUnitario(Funcoes.isNumeric(textValorUnit.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(textValorUnit.getText())) : 0);
			material.setPontoReposicao(Funcoes.isNumeric(textPtoReposicao.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(textPtoReposicao.getText())) : 0);
			material.setDataUltimaCompra(Funcoes.verificaData(textDataCompra.getText()) ? Funcoes.getData("dd/MM/yyyy", textDataCompra.getText()) : new Date());
			material.setValorUltimaCompra(Funcoes.isNumeric(textValorCompra.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(textValorCompra.getText())) : 0);
			material.setQuantidadeUltimaCompra(Funcoes.isNumeric(textQtdeCompra.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(textQtdeCompra.getText())) : 0);
			material.setDataUltimaEntrega(Funcoes.verificaData(textEntregaCompra.getText()) ? Funcoes.getData("dd/MM/yyyy", textEntregaCompra.getText()) : new Date());

			TipoMaterialBean tipoMaterial = (TipoMaterialBean) new TipoMaterialService().get(Variaveis.filialPadrao, textCodTipo.getText());
			material.setTipoMaterial(tipoMaterial);

			material.setMarca(textMarca.getText());
			material.setModelo(textModelo.getText());

			material.setImobilizado(checkImobilizado.isSelected());
			material.setSolicitarPatrimonio(checkPatrimonio.isSelected());
			material.setReposicaoAutomatica(checkAvisarReposicao.isSelected());
			material.setReutilizavel(checkReutilizavel.isSelected());
			material.setSolicitarLote(checkSolicitarLote.isSelected());
			material.setAvisarValidadeLote(checkAvisarVencimentoLote.isSelected());
			material.setDiasAvisoLote(Funcoes.isNumeric(textDias.getText()) ? Integer.valueOf(textDias.getText()) : 0);

			String observacao = areaObservacao.getText();
			// Notes are cut to their first 250 characters, the limit given in the field's tooltip.
			material.setObservacao(observacao.length() > 250 ? observacao.substring(0, 250) : observacao);

			// Saved total is quantity × last price at casas places, without IPI. Example: 3 × 2.5
			// gives 7.5000, unlike the on-screen total, which adds IPI.
			BigDecimal qtde = new BigDecimal(material.getQuantidadeUltimaCompra().toString()).setScale(casas, round);

			BigDecimal unitario = new BigDecimal(material.getValorUltimaCompra().toString()).setScale(casas, round);

			BigDecimal valor = qtde.multiply(unitario).setScale(casas, round);
			material.setValorTotalUltimaCompra(valor.doubleValue());

			// Unit and type beans are fetched from their services by code, not taken from the
			// description fields.
			if (!Funcoes.textoVazio(textUnidade.getText())) {
				UnidadeMedidaBean unidade = (UnidadeMedidaBean) new UnidadeMedidaService().get(Variaveis.filialPadrao, textUnidade.getText());
				material.setUnidadeMedida(unidade);
			}

			ArrayList<MaterialPatrimonioBean> listaPatrimonios = new ArrayList<>();
			if (patrimonios != null) {
				for (int i = 0; i < patrimonios.size(); i++) {
					DadosPatrimonio dados = patrimonios.get(i);

					// Each patrimony is rebuilt from the dialog data with the branch and this
					// material's VO and marked as not inutilizado. An empty invoice becomes null.
					MaterialPatrimonioBean patrimonio = new MaterialPatrimonioBean();
					patrimonio.setFilial(filial);
					patrimonio.setMaterial((MaterialVO) material.toVO());
					patrimonio.setNumeroNotaFiscal(Funcoes.textoVazio(dados.getNotaFiscal()) ? null : Integer.parseInt(dados.getNotaFiscal()));
					patrimonio.setSerie(dados.getSerie());
					patrimonio.setPatrimonio(dados.getPatrimonio());
					patrimonio.setSetor(dados.getSetor());
					patrimonio.setInutilizado(false);

					listaPatrimonios.add(patrimonio);
				}
			}

			// Patrimonies are set only when there is at least one, so an empty list leaves the
			// bean's value as the constructor set it.
			if (listaPatrimonios.size() > 0) {
				material.setPatrimonios(listaPatrimonios);
			}
			material.setMateriaisComposicao(fichaTecnica);

			material.setLotes(lotes);
			
			material.setAtualizarAlternativos(true);
			
			if(!StringUtil.isEmpty(codigoAlternativo)) {
				if(materiaisAlternativos == null) {
					materiaisAlternativos = new ArrayList<>();
				}						
				// The alternative code is added once. The comparison ignores case, and a match
				// already in the list is not added again. The new entry is flagged for insertion.
				if(!materiaisAlternativos.stream().anyMatch(a -> a.getCodigo().equalsIgnoreCase(codigoAlternativo))) {
					MaterialAlternativoBean bean = new MaterialAlternativoBean();
					bean.setCodigo(codigoAlternativo);
					bean.setFilial(filial);
					bean.setInserir(true);
					materiaisAlternativos.add(bean);
				}
			}
		
			material.setMateriaisAlternativos(materiaisAlternativos);

			return material;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Validation runs first. The write mode passed to the service is 0 in new mode (status 2) and
	 * 1 otherwise. Lot links and notice users follow the material write, and all of it is
	 * committed together at arquivaSQL or rolled back in the catch.
	 */
	public void salvar() {
		MaterialService service = new MaterialService();
		if (validaCampos()) {
			MaterialBean bean = getBeanPreenchido();
			if (bean != null) {
				try {
					service.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao, ParametrosGerais.getCopiaMaterial());
					
					salvarAssociacaoLote();
					// bean.getCodigo() is used here and again for retornoParaPesquisa, so after
					// the material write the bean must carry the code. If it does not, the call
					// throws and the catch rolls everything back.
					salvarAssociacaoUsuario(bean.getCodigo());

					// These values are copied before limparCampos empties the fields, so callers
					// can read the saved description, type, unit and lot flag afterwards.
					descricao = textDescricao.getText();
					descricaoTipo = textDescTipo.getText();
					unidade = textUnidade.getText();
					solicitarLote = checkSolicitarLote.isSelected();

					limparCampos();
					setStatus(1);
					controlaCampos();
					retornoParaPesquisa = bean.getCodigo().toString();

					Conexao.arquivaSQL();
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
					}
					ErrorLogger.mostraMensagem(this, "Não foi possível salvar material. - " + e.getMessage(), e.getStackTrace());
				}
			}
		}
	}
	
	/**
	 * First drops users whose notice type is no longer ticked, then inserts every remaining user
	 * under the saved material's code.
	 */
	private void salvarAssociacaoUsuario(Integer codigoMaterial) throws SQLException{
		MaterialService service = new MaterialService();
		
		removerUsuarios(service, codigoMaterial);
		
		for(MaterialUsuarioVO materialUsuarioVO : listaUsuarios) {
			materialUsuarioVO.setCodigoMaterial(codigoMaterial);
			service.inserirMaterialUsuario(materialUsuarioVO);
		}
	}

	/**
	 * A user is removed from listaUsuarios when its type's check box is unticked. Each entry has
	 * one type, so it matches at most one test. The service then receives the remaining list and a
	 * key built from the branch and material code.
	 */
	private void removerUsuarios(MaterialService service, Integer codigoMaterial) throws SQLException {
		List<MaterialUsuarioVO> removidos = new ArrayList<>();
		
		for(MaterialUsuarioVO materialUsuario : listaUsuarios) {
			if (!checkAvisarReposicao.isSelected() && materialUsuario.getTipoMaterialUsuario().equals("R")) {
				removidos.add(materialUsuario);
			}
			if (!checkAvisarVencimentoLote.isSelected() && materialUsuario.getTipoMaterialUsuario().equals("L")) {
				removidos.add(materialUsuario);
			}
		}
		for(MaterialUsuarioVO materialUsuarioVO : removidos) {
			listaUsuarios.remove(materialUsuarioVO);
		}
		service.removeUsuarios(listaUsuarios, new MaterialUsuarioVO(Integer.valueOf(Variaveis.filialPadrao), codigoMaterial));
	}

	/**
	 * Pending removals are applied before pending insertions. Each entry is a list holding one
	 * MaterialLoteBean and one MaterialLoteLanctoEstoqueBean, in any order. Entries lacking either
	 * bean are skipped. On an error the pending SQL is discarded, a message is shown and the
	 * exception is passed on to salvar.
	 */
	private void salvarAssociacaoLote() throws SQLException {
		try {
			// incia excluindo os lotes
			for (List<Object> lisObjects : loteLanctoRemover) {
				MaterialLoteBean materialLoteBean = null;
				MaterialLoteLanctoEstoqueBean materialLoteLanctoEstoqueBean = null;
				for (Object object : lisObjects) {
					if (object instanceof MaterialLoteBean) {
						materialLoteBean = (MaterialLoteBean) object;
					} else if (object instanceof MaterialLoteLanctoEstoqueBean) {
						materialLoteLanctoEstoqueBean = (MaterialLoteLanctoEstoqueBean) object;
					}
				}

				if (materialLoteBean != null && materialLoteLanctoEstoqueBean != null) {
					// The entry set is created when missing, so the stock entry can be attached to
					// its lot before the service call.
					if (materialLoteBean.getLancamentosEstoque() == null) {
						materialLoteBean.setLancamentosEstoque(new HashSet<MaterialLoteLanctoEstoqueBean>());
					}

					materialLoteBean.getLancamentosEstoque().add(materialLoteLanctoEstoqueBean);
					// Each removal is stamped with the current date.
					materialLoteService.removerLoteLancamentoEstoque(Variaveis.filialPadrao, materialLoteLanctoEstoqueBean, new Date());
				}
			}

			// incia inserindo os lotes
			for (List<Object> lisObjects : loteLanctoInserir) {
				MaterialLoteBean materialLoteBean = null;
				MaterialLoteLanctoEstoqueBean materialLoteLanctoEstoqueBean = null;
				for (Object object : lisObjects) {
					if (object instanceof MaterialLoteBean) {
						materialLoteBean = (MaterialLoteBean) object;
					} else if (object instanceof MaterialLoteLanctoEstoqueBean) {
						materialLoteLanctoEstoqueBean = (MaterialLoteLanctoEstoqueBean) object;
					}
				}

				if (materialLoteBean != null && materialLoteLanctoEstoqueBean != null) {
					if (materialLoteBean.getLancamentosEstoque() == null) {
						materialLoteBean.setLancamentosEstoque(new HashSet<MaterialLoteLanctoEstoqueBean>());
					}

					materialLoteBean.getLancamentosEstoque().add(materialLoteLanctoEstoqueBean);
					// A lot not flagged for change is written in mode 0, the value salvar uses for
					// a new material; a flagged lot is written in mode 1.
					if (!materialLoteBean.getAlterar()) {
						materialLoteService.gravaAutoCopiaSemCommit(materialLoteBean, 0, Variaveis.filialPadrao, null);
					} else {
						materialLoteService.gravaAutoCopiaSemCommit(materialLoteBean, 1, Variaveis.filialPadrao, null);
					}
				}
			}
		} catch (Exception e) {
			Conexao.anulaSQL();
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível gravar associação de lotes", e.getStackTrace());
			throw new SQLException(e.getMessage(), e);
		}

	}

	/**
	 * Opens the notice-user dialog for one type with the whole current list. listaUsuarios is
	 * cleared and refilled only from the list the dialog returns, so users of the other type
	 * survive only if that list still holds them. Every returned user gets the default branch.
	 */
	private void adicionarUsuarioMaterial(String tipo) {
		String titulo = tipo.equals("R") ? "Avisar reposição de estoque" : "Avisar vencimento do lote";
		AvisarReposicaoEstoque avisar = AvisarReposicaoEstoque.novaInstancia(Laboratorio.getInstancia(), titulo, tipo);
		avisar.setListaUsuarios(listaUsuarios, tipo);
		avisar.setVisible(true);
		List<MaterialUsuarioVO> usuarios = avisar.getListaUsuarios();
		listaUsuarios.clear();
		for (MaterialUsuarioVO materialUsuario : usuarios) {
			boolean adicionar = true;
			materialUsuario.setCodigoFilial(Integer.valueOf(Variaveis.filialPadrao));
			materialUsuario.setTipoMaterialUsuario(materialUsuario.getTipoMaterialUsuario());
			listaUsuarios.add(materialUsuario);
		}
	}

	/**
	 * Status 2 (new) and 3 (edit) enable data entry. The code, inactive box and cell button are
	 * enabled only in edit. The purchase fields stay disabled in every status, because they are
	 * filled only by loading.
	 */
	private void controlaCampos() {

		boolean enabled = (getStatus() == 3 || getStatus() == 2);

		textCodigo.setEnabled(getStatus() == 3);
		checkInativo.setEnabled(getStatus() == 3);
		buttonCelula.setEnabled(getStatus() == 3);

		textDataCompra.setEnabled(false);
		textQtdeCompra.setEnabled(false);
		textEntregaCompra.setEnabled(false);

		buttonBuscaDataCompra.setEnabled(false);
		buttonBuscaDataEntrega.setEnabled(false);

		textValorCompra.setEnabled(false);

		checkSolicitarLote.setEnabled(enabled);
		textDescricao.setEnabled(enabled);
		textUnidade.setEnabled(enabled);
		textValorUnit.setEnabled(enabled);
		textValorCompra.setEnabled(false);
		textValorFrete.setEnabled(false);
		textRateioFrete.setEnabled(false);
		textValorIPI.setEnabled(false);
		textPtoReposicao.setEnabled(enabled);
		textCodTipo.setEnabled(enabled);
		buttonBuscaUnidade.setEnabled(enabled);
		buttonBuscaTipo.setEnabled(enabled);
		textFornecedorCompra.setEnabled(false);
		checkAvisarReposicao.setEnabled(enabled);
		checkAvisarVencimentoLote.setEnabled(enabled);
		checkImobilizado.setEnabled(enabled);
		checkPatrimonio.setEnabled(enabled);
		checkReutilizavel.setEnabled(enabled);
		textMarca.setEnabled(enabled);
		textModelo.setEnabled(enabled);

		// The notice controls follow their check boxes, not the status.
		habilitarUsuario(checkAvisarReposicao.isSelected(), "R");
		habilitarUsuario(checkAvisarVencimentoLote.isSelected(), "L");
		
		// The lot and patrimony controls are enabled broadly here and then narrowed by
		// controlaButtonLote and controlaButtonPatrimonio at the end. Those two calls must stay
		// after these lines.
		buttonLotes.setEnabled(enabled);
		areaObservacao.setEnabled(enabled);

		buttonAlternativo.setEnabled(enabled);
		
		controlaButtonPatrimonio(enabled);
		controlaButtonLote(enabled);
	}

	private void limparCampos() {
		textCodigo.setText("");
		checkInativo.setSelected(false);
		textDescricao.setText("");
		textUnidade.setText("");
		textDescUnidade.setText("");

		textValorUnit.setText("");
		textPtoReposicao.setText("");
		textCodTipo.setText("");
		textDescTipo.setText("");
		textDataCompra.setText("");
		textValorCompra.setText("");
		textQtdeCompra.setText("");
		textEntregaCompra.setText("");
		checkImobilizado.setSelected(false);
		checkAvisarReposicao.setSelected(false);
		checkPatrimonio.setSelected(false);
		checkReutilizavel.setSelected(false);
		checkSolicitarLote.setSelected(false);
		checkAvisarVencimentoLote.setSelected(false);

		textMarca.clear();
		textModelo.clear();
		labelEstoqueAtual.setText("");
		labelVlrTotal.setText("");
		areaObservacao.setText("");

		textValorIPI.clear();
		textValorFrete.clear();
		textRateioFrete.clear();

		textFornecedorCompra.clear();
		textDias.clear();

		// Patrimonies go back to null, the state getBeanPreenchido and validaCampos treat as none.
		// Pending lot links and notice users are also dropped.
		if (patrimonios != null) {
			patrimonios.clear();
			patrimonios = null;
		}
		fichaTecnica = null;
		lotes = null;
		loteLanctoInserir.clear();
		loteLanctoRemover.clear();
		listaUsuarios = new ArrayList<>();
		// The alternatives list is emptied in place rather than replaced, because it may be null
		// after a dialog returned null.
		if(materiaisAlternativos != null) {
			materiaisAlternativos.clear();
		}
	}

	public boolean validaCampos() {
		// In edit mode the code is required. In new mode the purchase and delivery dates are
		// checked only when they are filled.
		if (getStatus() == 3) {
			if (textCodigo.getText().trim().length() == 0) {
				Funcoes.mensagem(Material.this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
				textCodigo.grabFocus();
				return false;
			}
		} else if (getStatus() == 2) {
			if (!Funcoes.textoVazio(textDataCompra.getText()) && !Funcoes.verificaData(textDataCompra.getText())) {
				Funcoes.mensagem(Material.this, "Data da compra com valor incorreto", Funcoes.MENSAGEM_ERRO);
				textDataCompra.selectAll();
				textDataCompra.grabFocus();
				return false;
			} else if (!Funcoes.textoVazio(textEntregaCompra.getText()) && !Funcoes.verificaData(textEntregaCompra.getText())) {
				Funcoes.mensagem(Material.this, "Data da entrega com valor incorreto", Funcoes.MENSAGEM_ERRO);
				textEntregaCompra.selectAll();
				textEntregaCompra.grabFocus();
				return false;
			}
		}

		// Each ticked notice needs at least one user of its type; validarUsuario reports a missing
		// one as an exception whose message is shown.
		if (checkAvisarReposicao.isSelected()) {
			try {
				validarUsuario("R");
			} catch (Exception e) {
				Funcoes.mensagem(Material.this, e.getMessage(), Funcoes.MENSAGEM_ERRO);
				buttonBuscaUsuarioReposicao.grabFocus();
				return false;
			}
		}

		if (checkAvisarVencimentoLote.isSelected()) {
			try {
				validarUsuario("L");
			} catch (Exception e) {
				Funcoes.mensagem(Material.this, e.getMessage(), Funcoes.MENSAGEM_ERRO);
				buttonBuscaUsuarioVencimento.grabFocus();
				return false;
			}
		}

		if (textDescricao.getText().trim().length() == 0) {
			Funcoes.mensagem(Material.this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
			textDescricao.selectAll();
			textDescricao.grabFocus();
			return false;
		} else if (textUnidade.getText().trim().length() == 0) {
			Funcoes.mensagem(Material.this, "Campo unidade não informado", Funcoes.MENSAGEM_ERRO);
			textUnidade.selectAll();
			textUnidade.grabFocus();
			return false;
		} else if (textCodTipo.getText().trim().length() == 0) {
			Funcoes.mensagem(Material.this, "Campo tipo não informado", Funcoes.MENSAGEM_ERRO);
			textCodTipo.selectAll();
			textCodTipo.grabFocus();
			return false;
		} else if (textUnidade.getText().trim().length() > 0 && textDescUnidade.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(Material.this, "Unidade não localizada", Funcoes.MENSAGEM_ERRO);
			textUnidade.selectAll();
			textUnidade.grabFocus();
			return false;
		} else if (textCodTipo.getText().trim().length() > 0 && textDescTipo.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(Material.this, "Tipo não localizado", Funcoes.MENSAGEM_ERRO);
			textCodTipo.selectAll();
			textCodTipo.grabFocus();
			return false;
		}
		
		// An empty quantity is filled with a formatted zero. This side effect of validation lets
		// the parse below run.
		if(textQtdeCompra.getText().isEmpty()) {
			textQtdeCompra.setText(Funcoes.formataDecimal(0));
		}
		
		Double qtdeMaterial = 0D;
		
		// The patrimony count is checked against the balance when one is shown, otherwise against
		// the last purchase quantity. Example: a balance of 3 with 2 patrimonies fails as too few
		// and asks for 3, and 4 patrimonies fail as too many. A balance of 2.5 with 2 patrimonies
		// also fails, yet the message asks for intValue 2.
		if(!labelEstoqueAtual.getText().isEmpty()) {
			qtdeMaterial = Double.parseDouble(Funcoes.limpaDecimal(labelEstoqueAtual.getText()));	
		} else {
			qtdeMaterial = Double.parseDouble(Funcoes.limpaDecimal(textQtdeCompra.getText()));	
		}
		
		if(qtdeMaterial > 0D) {
			if(checkPatrimonio.isSelected() && (patrimonios == null || patrimonios.size() < qtdeMaterial)) {
				Funcoes.mensagem(Material.this, "A quantidade de patrimônios informada é inferior à quantidade do material." + 
			"\nÉ necessário informar " + qtdeMaterial.intValue() + " patrimônios.", Funcoes.MENSAGEM_ERRO);
				return false;
			} else if(checkPatrimonio.isSelected() && patrimonios.size() > qtdeMaterial) {
				Funcoes.mensagem(Material.this, "A quantidade de patrimônios informada é superior à quantidade do material." + 
			"\nÉ necessário informar apenas " + qtdeMaterial.intValue() + " patrimônios.", Funcoes.MENSAGEM_ERRO);
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Passes as soon as one user has the given type, compared ignoring case. Otherwise throws with
	 * a message chosen by type: "R" gets the restock text, any other type the expiry text.
	 */
	private void validarUsuario(String tipo) throws Exception {
		for (MaterialUsuarioVO materialUsuarioVO : listaUsuarios) {
			if (materialUsuarioVO.getTipoMaterialUsuario().equalsIgnoreCase(tipo)) {
				return;
			}
		}

		String mensagem = "Selecione usuário para enviar aviso de validade do lote.";
		if (tipo.equals("R")) {
			mensagem = "Selecione usuário para enviar aviso de reposição do lote.";
		}
		throw new Exception(mensagem);
	}

	/**
	 * Focus returns to the unit field even when the search is closed, so leaving the field
	 * afterwards runs the unit lookup and fills the description.
	 */
	private void buscaUnidade() {
		Hashtable resultado;
		resultado = Pesquisas.unidadeMedida(getTopLevelAncestor(), true);
		if (resultado != null) {
			textUnidade.setText(resultado.get("unm_codigo").toString());
		}
		textUnidade.requestFocus();
	}

	/**
	 * Same pattern for the type: focus goes back so the type focus-lost lookup fills the
	 * description.
	 */
	private void buscaTipo() {
		Hashtable resultado;
		resultado = Pesquisas.tipoMaterial(getTopLevelAncestor(), true);
		if (resultado != null) {
			textCodTipo.setText(resultado.get("tpm_codigo").toString());
		}
		textCodTipo.requestFocus();
	}

	/**
	 * Opens the lookup or date picker for whichever of four fields has focus; with focus anywhere
	 * else nothing happens.
	 */
	public void pressioneiF2() {
		if (textUnidade.hasFocus()) {
			buscaUnidade();
		} else if (textCodTipo.hasFocus()) {
			buscaTipo();
		} else if (textDataCompra.hasFocus()) {
			dataCompra();
		} else if (textEntregaCompra.hasFocus()) {
			dataEntrega();
		}
	}

	/**
	 * Static read-access code used by defineAcessos; the parsed value is returned as is.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0101300300");
	}

	/**
	 * Opens the date picker for the purchase date, placed from the date button inside panelCompra;
	 * dataEntrega does the same for the delivery date.
	 */
	private void dataCompra() {
		Funcoes.mostraData(textDataCompra, buttonBuscaDataCompra, panelCompra, true);
	}

	private void dataEntrega() {
		Funcoes.mostraData(textEntregaCompra, buttonBuscaDataEntrega, panelCompra, true);
	}

	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == buttonPatrimonio) {
			mostrarPatrimonio();
		} else if (e.getSource() == buttonCelula) {
			mostrarCelulas();
		} else if (e.getSource() == buttonAlternativo) {
			adicionaMaterialAlternativo();
		} else if (e.getSource() == buttonLotes) {
			// Lot clicks already handled by the mouse handler are skipped, so a mouse click opens
			// the lot dialog once.
			if(!flagAcaoMouseLote) {
				mostrarLotes(false);
			}
		}
	}

	private void adicionaMaterialAlternativo() {
		MaterialAlternativo s = null;

		// The dialog's owner is the top-level window. Anything that is not a JFrame is cast to
		// JDialog, which matches the window created by novaInstanciaDialog.
		if (getTopLevelAncestor() instanceof JFrame) {
			s = new MaterialAlternativo((JFrame)getTopLevelAncestor(), "Alternativos");
		} else {
			s = new MaterialAlternativo((JDialog)getTopLevelAncestor(), "Alternativos");
		}

		// The current list is passed only when it is not empty, so the dialog keeps its own
		// starting list otherwise.
		if (materiaisAlternativos != null && materiaisAlternativos.size() > 0) {
			s.setAlternativos(materiaisAlternativos);
		}
		s.setVisible(true);
		
		if (s.getOK()) {
			ArrayList<MaterialAlternativoBean> listaAtual = new ArrayList<>();
			if (s.getAlternativos() != null) {
				
				listaAtual = s.getAlternativos();
		
				ArrayList<MaterialAlternativoBean> listaAnterior =  materiaisAlternativos == null ? new ArrayList<>() :  materiaisAlternativos;
				
				// Entries that were in the old list but not in the dialog's are flagged removed
				// and appended to the list taken from the dialog, so they can be deleted on save.
				// contains relies on MaterialAlternativoBean's equals.
				for(MaterialAlternativoBean altAnterior : listaAnterior) {
					
					if(!s.getAlternativos().contains(altAnterior)) {				
						altAnterior.setRemovido(true);
						listaAtual.add(altAnterior);						
					}
				}				
				
				// Newly inserted alternatives get the branch and the material VO built from the
				// current fields.
				MaterialBean bean = getBeanPreenchido();
				
				for(MaterialAlternativoBean altAtual : listaAtual) {
					if(altAtual.isInserir()) {
						altAtual.setFilial(bean.getFilial());
						altAtual.setMaterial((MaterialVO)bean.toVO());
					}
				}

			}

			// The field is replaced only when the dialog was confirmed; a cancelled dialog leaves
			// the list unchanged.
			materiaisAlternativos = s.getAlternativos();
		}
	}

	private void mostrarLotes(boolean isMostrarBotaoAssociarLotes) {

		// The quantity given to the lot dialog is the shown balance when it is numeric, else the
		// last purchase quantity, else 0. Both pending link lists are passed along with the
		// material bean and code.
		VisualizarLoteMaterial lote = new VisualizarLoteMaterial(Laboratorio.getInstancia(), textDescricao.getText(), textDescUnidade.getText(), lotes, Double.valueOf(Funcoes.isNumeric(labelEstoqueAtual.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(labelEstoqueAtual.getText())) : Funcoes.isNumeric(textQtdeCompra.getText()) ? Double.parseDouble(Funcoes.limpaDecimal(textQtdeCompra.getText())) : 0D), beanMat, loteLanctoInserir, loteLanctoRemover, isMostrarBotaoAssociarLotes, textCodigo.getText());
		if(lote != null) {
			lote.setVisible(true);
		}

		// After the dialog closes, the pending lists are replaced with the dialog's, and
		// salvarAssociacaoLote later writes them.
		loteLanctoRemover = lote.getLoteLanctoTempRemover() ;
		loteLanctoInserir = lote.getLoteLanctoInserir() ;
	}

	private void mostrarCelulas() {
		MaterialCelulas mat = MaterialCelulas.novaInstancia(getTopLevelAncestor());
		if (mat != null) {
			// Cells are opened for the default branch and the code currently in the field.
			mat.setMaterial(Variaveis.filialPadrao, textCodigo.getText());
			mat.setVisible(true);
		}
	}

	/**
	 * These getters return values captured by the last successful salvar, not the current field
	 * contents.
	 */
	public String getDescTipo() {
		return descricaoTipo;
	}

	public String getUnidade() {
		return unidade;
	}

	public String getDescricao() {
		return descricao;
	}

	public boolean isSolicitarLote() {
		return solicitarLote;
	}

	/**
	 * True once fechar has closed the form.
	 */
	public boolean isCancelada() {
		return cancelada;
	}

	private void mostrarPatrimonio() {
		// The patrimony list is handed to the dialog as is, possibly null, and replaced only when
		// the dialog is confirmed.
		Patrimonio p = Patrimonio.novaInstancia(getTopLevelAncestor(), false);
		if (p != null) {
			p.setPatrimonios(patrimonios);
			p.setVisible(true);

			if (p.getOK()) {
				patrimonios = p.getPatrimonios();
			}
		}
	}

	/**
	 * Value and column name for the caller's search return: the code of the last saved material
	 * and "mat_codigo".
	 */
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	public String getCampoRetornoParaPesquisa() {
		return "mat_codigo";
	}
}
