/*
 * Lets a user split a financial entry's value across plano de contas rows and centro de custo
 * rows, for either a lançamento or a receber/pagar title, as chosen by tipoTela. The real state is
 * two bean lists, planosContas and centrosCusto. Each JTable is rebuilt from its list by a
 * limpar/popular pair, with the bean itself kept in a hidden model column. Rows stay in the lists
 * and carry inserir, alterar and remover flags that the caller reads back through getPlanoContas
 * and getCentrosCusto. Adding a plano can generate proportional centros, removing a plano through
 * its table flags the centros linked to it, and suggested values come from the title total fetched
 * through BuscaBeanPreenchido.
 */
package evtevex.laboratorio.financeiro.lancamentos.componente;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.CentroCustoPlanoContaBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoBean;
import evtevex.model.bean.financeiro.LancamentoPlanoContaBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarCentroCustoBean;
import evtevex.model.bean.financeiro.ReceberPagarPlanoContaBean;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.cadastro.financeiro.CentroCustoPlanoContaService;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.service.cadastro.financeiro.OrigemService;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * The panel uses its own GridBagLayout and holds two sub-panels side by side. montaTela adds each
 * sub-panel only when the filial has records of that kind, so the component may show one section,
 * both or neither.
 */
public class PanelPlanoContaCentroCusto extends JPanel {

	/** Variaveis para definição de qual tela está chamando o componente */
	public static int TIPO_LANCAMENTO = 1; // LancamentoBean
	public static int TIPO_RECEBER_PAGAR = 2; // ReceberPagarBean

	/** Construtores dos componentes para a tela */
	private JPanel panelPlanoConta = new JPanel(new GridBagLayout());
	/**
	 * Columns are code, description, conta, origin, formatted value and the row's bean in column
	 * 5. montaTela removes column 5 from the view only, so code that reads a bean converts the
	 * view row with convertRowIndexToModel and then reads column 5 of the model.
	 */
	private DefaultTableModel modelPlanoConta;
	private JTable tablePlanoConta;
	private JScrollPane scrollPlanoConta;
	private JLabel labelPlanoConta = new JLabel("Plano de Contas");
	private JLabel labelValorPlano = new JLabel("Valor");
	private JLabel labelComboPlano = new JLabel("Origem");
	/**
	 * Losing focus looks the typed code up; F2 or the search button opens the search dialog
	 * instead. Both fill the read-only description field that isDadosTelaOkPlanoConta later
	 * checks.
	 */
	private TTextField textCodigoPlanoConta = new TTextField(5, TTextField.INTEIRO);
	private JButton buttonBuscaPlanoConta = new JButton();
	private TTextField textDescricaoPlanoConta = new TTextField();
	/**
	 * Decimal field with two places. On focus it receives the suggested remaining value from
	 * buscaValorTituloPlano when it is empty.
	 */
	private TTextField textValorPlano = new TTextField(10, TTextField.DECIMAL, 2);
	private JComboBox comboPlano = new JComboBox();
	private JButton buttonAdicionarPlanoConta = new JButton("OK");
	private JLabel labelTotalPlano = new JLabel("Total:");
	private JLabel labelValorTotalPlano = new JLabel(Funcoes.formataDecimal(0.0));

	private JPanel panelCentroCusto = new JPanel(new GridBagLayout());
	private DefaultTableModel modelCentroCusto;
	private JTable tableCentroCusto;
	private JScrollPane scrollCentroCusto;
	private JLabel labelCentroCusto = new JLabel("Centro de Custo");
	private JLabel labelValorCentro = new JLabel("Valor");
	private JLabel labelComboCentro = new JLabel("Origem");
	/**
	 * Same lookup behaviour as the plano code field: focus loss calls buscaCentroCusto(String) and
	 * F2 or the button calls the search dialog.
	 */
	private TTextField textCodigoCentroCusto = new TTextField(10, TTextField.INTEIRO);
	private JButton buttonBuscaCentroCusto = new JButton();
	private TTextField textDescricaoCentroCusto = new TTextField();
	private TTextField textValorCentro = new TTextField(10, TTextField.DECIMAL, 2);
	private JComboBox comboCentro = new JComboBox();
	private JButton buttonAdicionarCentroCusto = new JButton("OK");
	private JLabel labelTotalCentro = new JLabel("Total:");
	private JLabel labelValorTotalCentro = new JLabel(Funcoes.formataDecimal(0.0));

	/** Variaveis de controle geral */
	private PlanoContaService planoContaService = new PlanoContaService();
	/**
	 * Beans are LancamentoPlanoContaBean or ReceberPagarPlanoContaBean according to tipoTela;
	 * loops cast them without checking. Removed rows stay here with the remover flag set so the
	 * caller can delete them on save.
	 */
	private ArrayList<AbstractThreadBean> planosContas;

	private CentroCustoService centroCustoService = new CentroCustoService();
	/**
	 * Same rules as planosContas, holding LancamentoCentroCustoBean or
	 * ReceberPagarCentroCustoBean. Centros created by gerarCentroCusto carry the plano they came
	 * from, which removerPlanoConta() uses to flag them.
	 */
	private ArrayList<AbstractThreadBean> centrosCusto;

	private OrigemService origemService = new OrigemService();

	/**
	 * Holds the centro row last picked by alterarCentroCusto or removerCentroCusto; limparCampos
	 * and the end of removerCentroCusto set it back to null.
	 */
	private AbstractThreadBean centro = null;
	/**
	 * The parent lançamento or receber/pagar bean. Lookups and value suggestions replace it with a
	 * fresh copy from tela, and both popular methods return without filling the grid while it is
	 * null.
	 */
	private AbstractThreadBean bean = null; // Bean atual
	private AbstractThreadService tService = null;

	/**
	 * Access codes checked through Acesso.getAcesso; each one gates editing, table actions and
	 * removal for its own section.
	 */
	private long acessoAlterarPlanoContas, acessoAlterarCentrosCusto;

	private int tipoTela = TIPO_LANCAMENTO;
	/**
	 * The owning screen; buscaBeanPreenchido returns the parent bean as currently typed, so totals
	 * and stations reflect unsaved edits.
	 */
	private BuscaBeanPreenchido tela;

	/**
	 * Checked only by alterarPlanoConta and alterarCentroCusto, which load nothing into the edit
	 * fields while it is true.
	 */
	private boolean somenteLeitura = false;

	/**
	 * Date handed to FinanceiroUtil.atualizaValores when a centro value is suggested for a
	 * lançamento; the current time is used while it is null.
	 */
	private Date dataBaixa = null;

	/**
	 * Variaveis para controle de estado do componente
	 */
	private boolean alterandoPlanoConta = false;
	/**
	 * True while the edit fields hold an existing row loaded by alterarPlanoConta or
	 * alterarCentroCusto. While either flag is set, the adicionar methods replace the matching
	 * row's value instead of adding to it.
	 */
	private boolean alterandoCentroCusto = false;

	/**
	 * Tipo de debito ou credito para calcular se Soma ou Subtrai e saber se eh
	 * credito
	 */
	private String tipoDebitoCredito = null;

	/**
	 * Set once in montaTela from the filial's records. They decide whether each sub-panel is added
	 * and whether an empty split counts as "sem apropriação" in the verifica methods.
	 */
	private boolean haPlanosContasCadastrados, haCentrosCustoCadastrados;

	/**
	 * When non-null it overrides every filial used for queries, combos and new beans; setFilial
	 * changes it after construction.
	 */
	private String filialTransferencia;

	/**
	 * Filial used when no transfer filial is set; getFilial falls back to Variaveis.filialPadrao
	 * when textoVazio reports this one as empty.
	 */
	private String filialPadrao = null;

	/**
	 * The filial fields are assigned before montaTela because montaTela already queries records
	 * and origins through getFilial.
	 */
	public PanelPlanoContaCentroCusto(BuscaBeanPreenchido tela, int tipo, long acessoAlterarPlanoContas, long acessoAlterarCentrosCusto, String filialPadrao) {
        this.filialTransferencia = null;
		this.filialPadrao = filialPadrao;
		montaTela(tela, tipo, acessoAlterarPlanoContas, acessoAlterarCentrosCusto);
	}

	/**
	 * Same as the other constructor, but every query and new bean uses filialTransf instead of the
	 * default filial while it is non-null.
	 */
	public PanelPlanoContaCentroCusto(BuscaBeanPreenchido tela, int tipo, long acessoAlterarPlanoContas, long acessoAlterarCentrosCusto, String filialTransf, String filialPadrao) {
		this.filialTransferencia = filialTransf;
		this.filialPadrao = filialPadrao;
        montaTela(tela, tipo, acessoAlterarPlanoContas, acessoAlterarCentrosCusto);
	}

	/**
	 * Builds both sections in a fixed order: record checks and origin combos first, then fields,
	 * tables and layout, and finally adds only the sub-panels whose records exist.
	 */
	private void montaTela(BuscaBeanPreenchido tela, int tipo, long acessoAlterarPlanoContas, long acessoAlterarCentrosCusto) {
		tipoTela = tipo;
		this.tela = tela;
		setLayout(new GridBagLayout());
		this.acessoAlterarPlanoContas = acessoAlterarPlanoContas;
		this.acessoAlterarCentrosCusto = acessoAlterarCentrosCusto;
		
		/**
		 * Verifica se há plano de contas ou centro de custos cadastrados
		 */
		try {
			// If the query throws, the error is shown and both flags keep their default false, so
			// neither sub-panel is added at the end of this method.
			haPlanosContasCadastrados = (new PlanoContaService().haPlanosContas(getFilial()));
			haCentrosCustoCadastrados = (new CentroCustoService().haCentrosCusto(getFilial()));
		} catch (SQLException e2) {
			ErrorLogger
					.mostraMensagem(
							this,
							"Não foi possível consultar informações de centro de custo e plano de contas.",
							e2.getStackTrace());
		}

		/**
		 * Carrega lista de origens
		 */
		carregarCombo(filialPadrao);

		/**
		 * Configura componentes da parte do plano de contas
		 */
		Dimension d = null;
		// The same Dimension object is assigned to size, preferred, minimum and maximum so
		// GridBagLayout cannot stretch or shrink the field.
		textCodigoPlanoConta.setSize(d = new Dimension(60, 20));
		textCodigoPlanoConta.setPreferredSize(d);
		textCodigoPlanoConta.setMinimumSize(d);
		textCodigoPlanoConta.setMaximumSize(d);
		// F2 opens the search dialog, which clears the code and description fields before
		// searching.
		textCodigoPlanoConta.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buscaPlanoConta();
			}
		});
		// Runs on every focus loss, including when the field was emptied, in which case
		// buscaPlanoConta(String) just clears both fields.
		textCodigoPlanoConta.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				buscaPlanoConta(textCodigoPlanoConta.getText());
			}
		});

		buttonBuscaPlanoConta.setFocusable(false);
		buttonBuscaPlanoConta.setText("");
		buttonBuscaPlanoConta.setSize(d = new Dimension(20, 20));
		buttonBuscaPlanoConta.setPreferredSize(d);
		buttonBuscaPlanoConta.setMinimumSize(d);
		buttonBuscaPlanoConta.setMaximumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaPlanoConta);
		buttonBuscaPlanoConta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaPlanoConta();
			}
		});
		textDescricaoPlanoConta.setSize(d = new Dimension(100, 20));
		textDescricaoPlanoConta.setPreferredSize(d);
		textDescricaoPlanoConta.setMinimumSize(d);
		textDescricaoPlanoConta.setEditable(false);
		textDescricaoPlanoConta.setFocusable(false);
		comboPlano.setSize(d = new Dimension(60, 20));
		comboPlano.setPreferredSize(d);
		comboPlano.setMinimumSize(d);
		comboPlano.setMaximumSize(d);

		textValorPlano.setSize(d = new Dimension(70, 20));
		textValorPlano.setPreferredSize(d);
		textValorPlano.setMinimumSize(d);
		textValorPlano.setMaximumSize(d);
		// buscaValorTituloPlano returns the typed value when the field already has one, so only an
		// empty field gets a suggestion; a zero or negative remainder leaves the field as it was.
		textValorPlano.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				double valor = buscaValorTituloPlano();
				if (valor > 0)
					textValorPlano.setText(Funcoes.formataDecimal("#,##0.00",
							valor));

			}
		});

		buttonAdicionarPlanoConta.setSize(d = new Dimension(30, 20));
		buttonAdicionarPlanoConta.setPreferredSize(d);
		buttonAdicionarPlanoConta.setMinimumSize(d);
		buttonAdicionarPlanoConta.setMaximumSize(d);
		buttonAdicionarPlanoConta.setMargin(new Insets(2, 2, 2, 2));
		// Adds the row from the fields, then clears edit mode. The flag is cleared only after
		// adicionarPlanoConta returns, so centros generated inside that call still see edit mode
		// and replace values instead of summing them.
		buttonAdicionarPlanoConta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adicionarPlanoConta(null, true, true);
				setAlterarPlanoConta(false);
				controlaCampos(true);
				if (textCodigoPlanoConta.isFocusable())
					textCodigoPlanoConta.grabFocus();
			}
		});

		/**
		 * Configura componentes da parte do centro de custo
		 */
		textCodigoCentroCusto.setSize(d = new Dimension(60, 20));
		textCodigoCentroCusto.setPreferredSize(d);
		textCodigoCentroCusto.setMinimumSize(d);
		textCodigoCentroCusto.setMaximumSize(d);
		textCodigoCentroCusto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buscaCentroCusto();
			}
		});
		textCodigoCentroCusto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				buscaCentroCusto(textCodigoCentroCusto.getText());
			}
		});

		buttonBuscaCentroCusto.setFocusable(false);
		buttonBuscaCentroCusto.setText("");
		buttonBuscaCentroCusto.setSize(d = new Dimension(20, 20));
		buttonBuscaCentroCusto.setPreferredSize(d);
		buttonBuscaCentroCusto.setMinimumSize(d);
		buttonBuscaCentroCusto.setMaximumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaCentroCusto);
		buttonBuscaCentroCusto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaCentroCusto();
			}
		});
		textDescricaoCentroCusto.setSize(d = new Dimension(100, 20));
		textDescricaoCentroCusto.setPreferredSize(d);
		textDescricaoCentroCusto.setMinimumSize(d);
		textDescricaoCentroCusto.setEditable(false);
		textDescricaoCentroCusto.setFocusable(false);
		comboCentro.setSize(d = new Dimension(60, 20));
		comboCentro.setPreferredSize(d);
		comboCentro.setMinimumSize(d);
		comboCentro.setMaximumSize(d);

		textValorCentro.setSize(d = new Dimension(70, 20));
		textValorCentro.setPreferredSize(d);
		textValorCentro.setMinimumSize(d);
		textValorCentro.setMaximumSize(d);
		// Unlike the plano field, buscaValorTituloCentro writes the suggestion itself through
		// carregarValorCentroCusto.
		textValorCentro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				buscaValorTituloCentro();
			}
		});
		buttonAdicionarCentroCusto.setSize(d = new Dimension(30, 20));
		buttonAdicionarCentroCusto.setPreferredSize(d);
		buttonAdicionarCentroCusto.setMinimumSize(d);
		buttonAdicionarCentroCusto.setMaximumSize(d);
		buttonAdicionarCentroCusto.setMargin(new Insets(2, 2, 2, 2));
		// Same sequence as the plano OK button: add from the fields, leave edit mode, re-enable
		// fields, return focus to the code field.
		buttonAdicionarCentroCusto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adicionarCentroCusto(null, true);
				setAlterarCentroCusto(false);
				controlaCampos(true);
				if (textCodigoCentroCusto.isFocusable())
					textCodigoCentroCusto.grabFocus();
			}
		});

		/**
		 * Configura os títulos dos paineis
		 */
		panelPlanoConta.setBorder(new TitledBorder("Plano de Contas"));
		panelCentroCusto.setBorder(new TitledBorder("Centros de Custo"));

		/**
		 * Configura a tabela de plano de contas
		 */
		modelPlanoConta = new DefaultTableModel(
				new Object[][] {},
				new String[] { "Código", "Descrição", "Conta", "Org", "Valor",
						"Objeto" }) {

			// Rows are never edited in place; editing goes through the field row above the table.
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false; 
			}

			@Override
			public Class getColumnClass(int column) {
				Class returnValue = Object.class;
				if ((column >= 0) && (column < getColumnCount())
						&& getRowCount() > 0
						&& getValueAt(0, column) != null) {
					returnValue = getValueAt(0, column).getClass();
				}
				return returnValue;
			}

		};

		tablePlanoConta = new JTable(modelPlanoConta);
		// Sorts ascending by code. Every row access elsewhere converts the view index to the model
		// index because of this sorter.
		RowSorter<TableModel> sorterPlanos = new TableRowSorter<TableModel>(tablePlanoConta.getModel());
		ArrayList<RowSorter.SortKey> listaPlanos = new ArrayList<RowSorter.SortKey>();
		listaPlanos.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
		sorterPlanos.setSortKeys(listaPlanos);
		tablePlanoConta.setRowSorter(sorterPlanos);

		// Delete asks for confirmation and flags the row; Space loads it for editing. The centro
		// table is repainted because removing a plano also flags the centros linked to it.
		tablePlanoConta.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (tablePlanoConta.isEnabled()) {
					if (e.getKeyCode() == KeyEvent.VK_DELETE)
						removerPlanoConta();
					else if (e.getKeyCode() == KeyEvent.VK_SPACE)
						alterarPlanoConta();
					tableCentroCusto.revalidate();
					tableCentroCusto.repaint();
				}
			}
		});

		// A double click loads the row into the edit fields, the same as Space.
		tablePlanoConta.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (tablePlanoConta.isEnabled()) {
					if (e.getClickCount() == 2)
						alterarPlanoConta();
					tableCentroCusto.revalidate();
					tableCentroCusto.repaint();
				}
			}
		});
		// Code, conta, origin and value columns are given fixed widths; the description column
		// takes the remaining width.
		tablePlanoConta.getColumnModel().getColumn(0).setMinWidth(60);
		tablePlanoConta.getColumnModel().getColumn(0).setMaxWidth(60);
		tablePlanoConta.getColumnModel().getColumn(0).setPreferredWidth(60);
		tablePlanoConta.getColumnModel().getColumn(0).setWidth(60);
		tablePlanoConta.getColumnModel().getColumn(2).setMinWidth(75);
		tablePlanoConta.getColumnModel().getColumn(2).setMaxWidth(75);
		tablePlanoConta.getColumnModel().getColumn(2).setPreferredWidth(75);
		tablePlanoConta.getColumnModel().getColumn(2).setWidth(75);
		tablePlanoConta.getColumnModel().getColumn(3).setMinWidth(50);
		tablePlanoConta.getColumnModel().getColumn(3).setMaxWidth(50);
		tablePlanoConta.getColumnModel().getColumn(3).setPreferredWidth(50);
		tablePlanoConta.getColumnModel().getColumn(3).setWidth(50);
		tablePlanoConta.getColumnModel().getColumn(4).setMinWidth(75);
		tablePlanoConta.getColumnModel().getColumn(4).setMaxWidth(75);
		tablePlanoConta.getColumnModel().getColumn(4).setPreferredWidth(75);
		tablePlanoConta.getColumnModel().getColumn(4).setWidth(75);
		// Removes the bean column from the view only; the model keeps it at index 5 for the
		// getValueAt(row, 5) calls.
		tablePlanoConta
				.removeColumn(tablePlanoConta.getColumnModel().getColumn(5));
		scrollPlanoConta = new JScrollPane(tablePlanoConta);

		/**
		 * Configura a tabela do centro de custos
		 */
		modelCentroCusto = new DefaultTableModel(new Object[][] {}, new String[] {
				"Código", "Descrição", "Centro", "Org", "Valor", "Objeto" }) {

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false; 
			}

			@Override
			public Class getColumnClass(int column) {
				Class returnValue = Object.class;
				if ((column >= 0) && (column < getColumnCount())
						&& getRowCount() > 0
						&& getValueAt(0, column) != null) {
					returnValue = getValueAt(0, column).getClass();
				}
				return returnValue;
			}

		};

		tableCentroCusto = new JTable(modelCentroCusto);
		RowSorter<TableModel> sorterCentro = new TableRowSorter<TableModel>(tableCentroCusto.getModel());
		ArrayList<RowSorter.SortKey> listaCentros = new ArrayList<RowSorter.SortKey>();
		listaCentros.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
		sorterCentro.setSortKeys(listaCentros);
		tableCentroCusto.setRowSorter(sorterCentro);
		// Delete and Space behave as in the plano table, but only this table changes, so no
		// repaint of the other table is needed.
		tableCentroCusto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (tableCentroCusto.isEnabled()) {
					if (e.getKeyCode() == KeyEvent.VK_DELETE)
						removerCentroCusto();
					else if (e.getKeyCode() == KeyEvent.VK_SPACE)
						alterarCentroCusto();
				}
			}
		});

		tableCentroCusto.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (tableCentroCusto.isEnabled())
					if (e.getClickCount() == 2)
						alterarCentroCusto();
			}
		});
		tableCentroCusto.getColumnModel().getColumn(0).setMinWidth(60);
		tableCentroCusto.getColumnModel().getColumn(0).setMaxWidth(60);
		tableCentroCusto.getColumnModel().getColumn(0).setPreferredWidth(60);
		tableCentroCusto.getColumnModel().getColumn(0).setWidth(60);
		tableCentroCusto.getColumnModel().getColumn(2).setMinWidth(75);
		tableCentroCusto.getColumnModel().getColumn(2).setMaxWidth(75);
		tableCentroCusto.getColumnModel().getColumn(2).setPreferredWidth(75);
		tableCentroCusto.getColumnModel().getColumn(2).setWidth(75);
		tableCentroCusto.getColumnModel().getColumn(3).setMinWidth(50);
		tableCentroCusto.getColumnModel().getColumn(3).setMaxWidth(50);
		tableCentroCusto.getColumnModel().getColumn(3).setPreferredWidth(50);
		tableCentroCusto.getColumnModel().getColumn(3).setWidth(50);
		tableCentroCusto.getColumnModel().getColumn(4).setMinWidth(75);
		tableCentroCusto.getColumnModel().getColumn(4).setMaxWidth(75);
		tableCentroCusto.getColumnModel().getColumn(4).setPreferredWidth(75);
		tableCentroCusto.getColumnModel().getColumn(4).setWidth(75);
		tableCentroCusto.removeColumn(tableCentroCusto.getColumnModel()
				.getColumn(5));
		scrollCentroCusto = new JScrollPane(tableCentroCusto);

		GridBagConstraints c = new GridBagConstraints();

		// Row 0 holds the section label across three columns, then the origin and value labels
		// above their fields.
		c.gridy = 0;
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 3;
		panelPlanoConta.add(labelPlanoConta, c);
		c.gridwidth = 1;
		c.gridx += 3;
		panelPlanoConta.add(labelComboPlano, c);
		c.gridx++;
		panelPlanoConta.add(labelValorPlano, c);

		// Row 1 is the edit row; only the description field gets horizontal weight, so it absorbs
		// extra width.
		c.gridy++;
		c.gridx = 0;
		panelPlanoConta.add(textCodigoPlanoConta, c);
		c.gridx++;
		panelPlanoConta.add(buttonBuscaPlanoConta, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelPlanoConta.add(textDescricaoPlanoConta, c);
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridx++;
		panelPlanoConta.add(comboPlano, c);
		c.gridx++;
		c.gridwidth = 2;
		panelPlanoConta.add(textValorPlano, c);
		c.gridx += 2;
		c.gridwidth = 1;
		panelPlanoConta.add(buttonAdicionarPlanoConta, c);

		// The table spans all seven columns and is the only cell with vertical weight, so it grows
		// with the panel.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 7;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panelPlanoConta.add(scrollPlanoConta, c);

		// The total label and its value sit under the origin and value columns, with the value
		// anchored to the right.
		c.gridy++;
		c.gridx = 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		panelPlanoConta.add(labelTotalPlano, c);
		c.gridx++;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.EAST;
		panelPlanoConta.add(labelValorTotalPlano, c);

		/**
		 * Agora os componentes da parte de centro de custo
		 */
		c = new GridBagConstraints();
		// gridx is left at the GridBagConstraints default RELATIVE, which is -1.
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 3;
		panelCentroCusto.add(labelCentroCusto, c);
		c.gridwidth = 1;
		// Adding 4 to -1 gives column 3, the same column the plano section gives its origin label
		// through 0 + 3.
		c.gridx += 4;
		panelCentroCusto.add(labelComboCentro, c);
		c.gridx++;
		panelCentroCusto.add(labelValorCentro, c);

		c.gridy++;
		c.gridx = 0;
		panelCentroCusto.add(textCodigoCentroCusto, c);
		c.gridx++;
		panelCentroCusto.add(buttonBuscaCentroCusto, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelCentroCusto.add(textDescricaoCentroCusto, c);
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridx++;
		panelCentroCusto.add(comboCentro, c);
		c.gridx++;
		c.gridwidth = 2;
		panelCentroCusto.add(textValorCentro, c);
		c.gridx += 2;
		c.gridwidth = 1;
		panelCentroCusto.add(buttonAdicionarCentroCusto, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 7;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panelCentroCusto.add(scrollCentroCusto, c);

		c.gridy++;
		c.gridx = 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		panelCentroCusto.add(labelTotalCentro, c);
		c.gridx++;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.EAST;
		panelCentroCusto.add(labelValorTotalCentro, c);

		/**
		 * Configura as posições dos paineis na tela
		 */
		c = new GridBagConstraints();
		// Both sub-panels share one row; the weights 0.4 and 0.5 give the centro section slightly
		// more of the extra width.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0.4;
		c.weighty = 1;
		// Without records in the filial the section is not added at all, so
		// setPainelPlanoContaVisivel has no visible effect on it.
		if (haPlanosContasCadastrados)
			add(panelPlanoConta, c);
		c.gridx++;
		c.weightx = 0.5;
		if (haCentrosCustoCadastrados)
			add(panelCentroCusto, c);
	}

	/**
	 * Clears both combos and fills them with the origins from
	 * origemService.loadVOTransferencia(getFilial()), adding each object to both. Any exception is
	 * only printed, which can leave the combos empty; getIndiceOrigemPadrao then returns -1.
	 */
	public void carregarCombo(String filial) {
		try {
			comboPlano.removeAllItems();
			comboCentro.removeAllItems();

			Set origens = origemService.loadVOTransferencia(getFilial());
			Iterator it = origens.iterator();
			Object o = null;
			while (it != null && it.hasNext()) {
				o = it.next();
				comboPlano.addItem(o);
				comboCentro.addItem(o);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retorna a filial correta.
	 * @return
	 */
	private String getFilial() {
		// The transfer filial wins when it is set; otherwise filialPadrao is used unless
		// textoVazio reports it as empty, in which case Variaveis.filialPadrao is used.
		return this.filialTransferencia == null? Funcoes.textoVazio(filialPadrao)?Variaveis.filialPadrao:filialPadrao:this.filialTransferencia;
	}

	public void limparSelecaoPlanoContas() {
		tablePlanoConta.getSelectionModel().clearSelection();
	}

	public void limparSelecaoCentroCusto() {
		tableCentroCusto.getSelectionModel().clearSelection();
	}

	/**
	 * The same listener is added to both tables' selection models, so it fires for a selection in
	 * either section.
	 */
	public void addListSelectionListener(ListSelectionListener listener) {
		if (tablePlanoConta != null && tablePlanoConta.getSelectionModel() != null)
			tablePlanoConta.getSelectionModel().addListSelectionListener(
					listener);
		if (tableCentroCusto != null && tableCentroCusto.getSelectionModel() != null)
			tableCentroCusto.getSelectionModel().addListSelectionListener(
					listener);
	}

	/**
	 * Returns null when nothing is selected. The row bean and the screen's bean are both cast to
	 * lançamento types, so this assumes a TIPO_LANCAMENTO panel.
	 */
	public LancamentoPlanoContaBean getLancamentoPlanoContaSelecionado() {
		if (modelPlanoConta != null && tablePlanoConta != null) {
			if (tablePlanoConta.getSelectedRow() >= 0) {
				int row = tablePlanoConta.getRowSorter().convertRowIndexToModel(
						tablePlanoConta.getSelectedRow());
				if (row >= 0) {
					LancamentoPlanoContaBean lancto = (LancamentoPlanoContaBean) modelPlanoConta.getValueAt(row, 5);
					// The bean is given a fresh LancamentoVO from the screen on each call, so the
					// returned row refers to the parent as currently typed.
					lancto.setLancamento((LancamentoVO) ((LancamentoBean) tela.buscaBeanPreenchido(null)).toVO());
					return lancto;
				} else
					return null;
			} else
				return null;
		} else
			return null;
	}

	/**
	 * Centro counterpart of getLancamentoPlanoContaSelecionado, with the same lançamento-only
	 * casts and the same fresh parent VO.
	 */
	public LancamentoCentroCustoBean getLancamentoCentroCustoSelecionado() {
		if (modelCentroCusto != null && tableCentroCusto != null) {
			if (tableCentroCusto.getSelectedRow() >= 0) {
				int row = tableCentroCusto.getRowSorter().convertRowIndexToModel(
						tableCentroCusto.getSelectedRow());
				if (row >= 0) {
					LancamentoCentroCustoBean centro = (LancamentoCentroCustoBean) modelCentroCusto.getValueAt(row, 5);
					centro.setLancamento((LancamentoVO) ((LancamentoBean) tela.buscaBeanPreenchido(null)).toVO());
					return centro;
				} else
					return null;
			} else
				return null;
		} else
			return null;
	}

	/************************************************************************************************************************
	 * 
	 * Métodos relacionados ao processo de manipulação das informações de
	 * credito/debito
	 */

	public void setTipoDebitoCredito(String tipoDebitoCredito) {
		// Once set, the popular methods no longer derive the type from the bean, so this value
		// wins until it is set again.
		this.tipoDebitoCredito = tipoDebitoCredito;
	}

	/**
	 * Only buscaValorTituloCentro reads it, and only on the lançamento path.
	 */
	public void setDataBaixa(Date dataBaixa) {
		this.dataBaixa = dataBaixa;
	}

	/************************************************************************************************************************
	 * 
	 * Métodos relacionados ao processo de consistência e atualizações da
	 * informação
	 * 
	 */

	/**
	 * Marca todos os planos de contas para remoção e limpa a tabela
	 */
	public void removerTodosPlanosContas() {
		// Flags every row instead of dropping it, then empties only the grid. The list keeps the
		// flagged beans so the caller can delete them on save.
		if (getPlanoContas() != null)
			for (int i = 0; i < getPlanoContas().size(); i++) {
				AbstractThreadBean aux = getPlanoContas().get(i);
				if (aux instanceof ReceberPagarPlanoContaBean) {
					((ReceberPagarPlanoContaBean) aux).setRemover(true);
				} else if (aux instanceof LancamentoPlanoContaBean) {
					((LancamentoPlanoContaBean) aux).setRemover(true);
				}
			}
		limparPlanoConta();
	}

	/**
	 * Marca todos os centros de custo para remoção e limpa a tabela
	 */
	public void removerTodosCentrosCusto() {
		// Same as removerTodosPlanosContas for the centro list and grid.
		if (getCentrosCusto() != null)
			for (int i = 0; i < getCentrosCusto().size(); i++) {
				AbstractThreadBean aux = getCentrosCusto().get(i);
				if (aux instanceof ReceberPagarCentroCustoBean) {
					((ReceberPagarCentroCustoBean) aux).setRemover(true);
				} else if (aux instanceof LancamentoCentroCustoBean) {
					((LancamentoCentroCustoBean) aux).setRemover(true);
				}
			}
		limparCentroCusto();
	}

	/**
	 * Controla estado dos componentes
	 */
	public void controlaCampos(boolean habilitar) {
		// Each section's fields are enabled only when habilitar is true and the user has that
		// section's access code; each table follows the same rule.
		boolean aux = habilitar
				&& Acesso.getAcesso(acessoAlterarPlanoContas);
		textCodigoPlanoConta.setEnabled(aux);
		buttonBuscaPlanoConta.setEnabled(aux);
		textDescricaoPlanoConta.setEnabled(aux);
		comboPlano.setEnabled(aux);
		textValorPlano.setEnabled(aux);
		buttonAdicionarPlanoConta.setEnabled(aux);

		aux = habilitar
				&& Acesso.getAcesso(acessoAlterarCentrosCusto);
		textCodigoCentroCusto.setEnabled(aux);
		buttonBuscaCentroCusto.setEnabled(aux);
		textDescricaoCentroCusto.setEnabled(aux);
		comboCentro.setEnabled(aux);
		textValorCentro.setEnabled(aux);
		buttonAdicionarCentroCusto.setEnabled(aux);

		tablePlanoConta.setEnabled(habilitar
				&& Acesso.getAcesso(acessoAlterarPlanoContas));
		tableCentroCusto.setEnabled(aux);
	}

	/**
	 * Procura pela origem padrão que está cadastrada na filial
	 * 
	 * @param combo
	 * @return
	 */
	private int getIndiceOrigemPadrao(JComboBox combo) {
		// Integer.parseInt needs getFilial to be numeric. The result is the index of the combo
		// item whose code equals the filial's default origin code, or -1, which makes
		// setSelectedIndex clear the selection.
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(getFilial()));
		OrigemVO origem = FinanceiroUtil.getOrigemPadrao(filial);
		if (origem != null) {
			String codigoOrigem = origem.getCodigo();
			for (int i = 0; i < combo.getItemCount(); i++) {
				OrigemVO aux = (OrigemVO) combo.getItemAt(i);
				if (aux.getCodigo().equals(codigoOrigem))
					return i;
			}
			return -1;
		} else {
			// Shown on every call while no default origin is configured; limparCampos calls this
			// once per combo, so it shows the warning twice.
			Funcoes.mensagem(Laboratorio.getInstancia(),
					"Origem financeira padrão não está configurada para a filial.",
					Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(combo);
			return -1;
		}
	}

	/**
	 * Limpa os campos do painel
	 */

	public void limparCampos() {
		// Resets fields, grids, lists and totals. The lists are replaced with empty ones, so beans
		// flagged for removal earlier are dropped as well.
		bean = null;
		textCodigoPlanoConta.setText("");
		textDescricaoPlanoConta.setText("");
		comboPlano.setSelectedIndex(getIndiceOrigemPadrao(comboPlano));
		textValorPlano.setText("");
		textCodigoCentroCusto.setText("");
		textDescricaoCentroCusto.setText("");
		comboCentro.setSelectedIndex(getIndiceOrigemPadrao(comboCentro));
		textValorCentro.setText("");
		limparPlanoConta();
		limparCentroCusto();
		planosContas = new ArrayList<AbstractThreadBean>();
		centrosCusto = new ArrayList<AbstractThreadBean>();
		centro = null;

		labelValorTotalCentro.setText("");
		labelValorTotalPlano.setText("");
	}

	/**
	 * Define os planos de conta
	 * 
	 * @param planoContas
	 */
	public void setPlanoContas(Set planoContas) {
		// Copies into a new list, so later adds and flags on the list do not change the caller's
		// set; the flags on the shared beans themselves are still visible to it.
		this.planosContas = new ArrayList<AbstractThreadBean>(planoContas);
	}

	/**
	 * Define os centros de custo
	 * 
	 * @param centrosCusto
	 */
	public void setCentrosCusto(Set centrosCusto) {
		// Same copying rule as setPlanoContas.
		this.centrosCusto = new ArrayList<AbstractThreadBean>(centrosCusto);
	}

	/**
	 * Recupera os planos de conta
	 */
	public ArrayList<AbstractThreadBean> getPlanoContas() {
		return planosContas;
	}

	/**
	 * Recupera os centros de Custo
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<AbstractThreadBean> getCentrosCusto() {
		return centrosCusto;
	}

	/**
	 * Método de atualização dos dados no componente
	 * 
	 * @param bean
	 */
	@SuppressWarnings("unchecked")
	public void atualizar(AbstractThreadBean bean) {
		// Stores the bean first, because the popular methods return without doing anything while
		// bean is null.
		this.bean = bean;
		// Plano de contas
		planosContas = null;
		// The list is a copy of the parent bean's set, matched to the bean type selected by
		// tipoTela.
		if (tipoTela == TIPO_LANCAMENTO)
			planosContas = new ArrayList<AbstractThreadBean>(((LancamentoBean) bean).getPlanosContas());
		else
			planosContas = new ArrayList<AbstractThreadBean>(((ReceberPagarBean) bean).getPlanosContas());
		// The grid is cleared, and refilled only when the list has entries.
		limparPlanoConta();
		// An empty list leaves the grid empty and blanks the total instead of showing 0,00.
		if (planosContas != null && planosContas.size() > 0) {
			popularPlanoConta();
		} else
			labelValorTotalPlano.setText("");

		// Centro de custos
		centrosCusto = null;
		if (tipoTela == TIPO_LANCAMENTO)
			centrosCusto = new ArrayList<AbstractThreadBean>(((LancamentoBean) bean).getCentrosCusto());
		else
			centrosCusto = new ArrayList<AbstractThreadBean>(((ReceberPagarBean) bean).getCentrosCusto());
		limparCentroCusto();
		if (centrosCusto != null && centrosCusto.size() > 0) {
			popularCentroCusto();
		} else
			labelValorTotalCentro.setText("");
	}

	/**
	 * Verifica se o saldo dos centros de custo é zero havendo centros de custo
	 * cadastrados
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public boolean verificaCentroCustoSemApropriacao() {
		// Nets the active centros: operation "A" adds and any other operation subtracts,
		// regardless of debit or credit. It returns true only for a zero net in a filial that has
		// centros; an empty list nets 0 and so also returns true. Example: A 100 and S 100 give 0
		// and true.
		double totalCentro = 0;
		AbstractThreadBean c = null;
		Iterator it = centrosCusto.iterator();
		while (it.hasNext()) {
			c = (AbstractThreadBean) it.next();
			if (tipoTela == TIPO_LANCAMENTO) {
				if (!((LancamentoCentroCustoBean) c).isRemover()) {
					if (((LancamentoCentroCustoBean) c).getCentroCusto()
							.getOperacao().equalsIgnoreCase("A"))
						totalCentro += ((LancamentoCentroCustoBean) c)
								.getValor();
					else
						totalCentro -= ((LancamentoCentroCustoBean) c)
								.getValor();
				}
			} else {
				if (!((ReceberPagarCentroCustoBean) c).isRemover()) {
					if (((ReceberPagarCentroCustoBean) c).getCentroCusto()
							.getOperacao().equalsIgnoreCase("A"))
						totalCentro += ((ReceberPagarCentroCustoBean) c)
								.getValor();
					else
						totalCentro -= ((ReceberPagarCentroCustoBean) c)
								.getValor();
				}
			}
		}
		if (totalCentro == 0 && this.haCentrosCustoCadastrados) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Verifica se o saldo dos planos de contas é zero havendo planos de contas
	 * cadastrados
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public boolean verificaPlanoContaSemApropriacao() {
		// Same netting as verificaCentroCustoSemApropriacao for the active planos, gated by
		// haPlanosContasCadastrados.
		double totalPlano = 0;
		AbstractThreadBean c = null;
		Iterator it = planosContas.iterator();
		while (it.hasNext()) {
			c = (AbstractThreadBean) it.next();
			if (tipoTela == TIPO_LANCAMENTO) {
				if (!((LancamentoPlanoContaBean) c).isRemover()) {
					if (((LancamentoPlanoContaBean) c).getPlanoConta()
							.getOperacao().equalsIgnoreCase("A"))
						totalPlano += ((LancamentoPlanoContaBean) c).getValor();
					else
						totalPlano -= ((LancamentoPlanoContaBean) c).getValor();
				}
			} else {
				if (!((ReceberPagarPlanoContaBean) c).isRemover()) {
					if (((ReceberPagarPlanoContaBean) c).getPlanoConta()
							.getOperacao().equalsIgnoreCase("A"))
						totalPlano += ((ReceberPagarPlanoContaBean) c)
								.getValor();
					else
						totalPlano -= ((ReceberPagarPlanoContaBean) c)
								.getValor();
				}

			}
		}
		if (totalPlano == 0 && this.haPlanosContasCadastrados) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Verifica se o total positivo dos planos de contas confere com o valor
	 * total do título
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public boolean validar() {
		// Nets the active planos ("A" adds, others subtract) and compares the net with the title
		// total fetched from the screen.
		double totalPlano = 0;
		AbstractThreadBean c = null;
		Iterator it = planosContas.iterator();
		while (it.hasNext()) {
			c = (AbstractThreadBean) it.next();
			if (tipoTela == TIPO_LANCAMENTO) {
				if (!((LancamentoPlanoContaBean) c).isRemover()) {
					if (((LancamentoPlanoContaBean) c).getPlanoConta()
							.getOperacao().equalsIgnoreCase("A"))
						totalPlano += ((LancamentoPlanoContaBean) c).getValor();
					else
						totalPlano -= ((LancamentoPlanoContaBean) c).getValor();
				}
			} else {
				if (!((ReceberPagarPlanoContaBean) c).isRemover()) {
					if (((ReceberPagarPlanoContaBean) c).getPlanoConta()
							.getOperacao().equalsIgnoreCase("A"))
						totalPlano += ((ReceberPagarPlanoContaBean) c)
								.getValor();
					else
						totalPlano -= ((ReceberPagarPlanoContaBean) c)
								.getValor();
				}

			}
		}
		// Refreshes the parent bean so the comparison uses the total as currently typed on the
		// screen.
		bean = tela.buscaBeanPreenchido(this);
		double valorTotal = 0;
		if (tipoTela == TIPO_LANCAMENTO)
			valorTotal = ((LancamentoBean) bean).getValorTotal();
		else {
			// A receber/pagar total includes ICMS and IPI and is rounded to two places, HALF_DOWN.
			// Example: 100.00 + 18.00 + 5.00 gives 123.00.
			valorTotal = ((ReceberPagarBean) bean).getValorTotal()
					+ ((ReceberPagarBean) bean).getValorIcms()
					+ ((ReceberPagarBean) bean).getValorIpi();

			BigDecimal b = new BigDecimal(valorTotal);
			b = b.setScale(2, RoundingMode.HALF_DOWN);
			valorTotal = b.doubleValue();
		}

		// Only a positive net is checked; a zero or negative net always passes. Example: a net of
		// 120.00 against a total of 123.00 returns false.
		if (totalPlano > 0 && totalPlano != valorTotal)
			return false;
		else
			return true;
	}

	/**
	 * Faz a Validação das origens dos planos de conta e dos centros de custo se
	 * existe pelo menos um objeto sem origem, retorna falso
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public boolean validarOrigem() {
		// Returns false at the first active plano or centro without an origin; flagged rows are
		// skipped, and empty lists return true.
		AbstractThreadBean c = null;
		Iterator it = planosContas.iterator();
		while (it.hasNext()) {
			c = (AbstractThreadBean) it.next();
			if (tipoTela == TIPO_LANCAMENTO) {
				if (!((LancamentoPlanoContaBean) c).isRemover())
					if (((LancamentoPlanoContaBean) c).getOrigem() == null)
						return false;
			} else {
				if (!((ReceberPagarPlanoContaBean) c).isRemover())
					if (((ReceberPagarPlanoContaBean) c).getOrigem() == null)
						return false;
			}
		}
		it = centrosCusto.iterator();
		while (it.hasNext()) {
			c = (AbstractThreadBean) it.next();
			if (tipoTela == TIPO_LANCAMENTO) {
				if (!((LancamentoCentroCustoBean) c).isRemover())
					if (((LancamentoCentroCustoBean) c).getOrigem() == null)
						return false;
			} else {
				if (!((ReceberPagarCentroCustoBean) c).isRemover())
					if (((ReceberPagarCentroCustoBean) c).getOrigem() == null)
						return false;
			}
		}
		return true;
	}

	/************************************************************************************************************************
	 * 
	 * Métodos relacionados ao processo de manipulação de centros de custo
	 * 
	 */

	/**
	 * Altera um centro de custo
	 */

	public void alterarCentroCusto() {
		// Does nothing in read-only mode, without access, or with no selection.
		if (!somenteLeitura)
			if (Acesso
					.getAcesso(acessoAlterarCentrosCusto))
				if (tableCentroCusto.getSelectedRowCount() > 0) {
					int row = tableCentroCusto.getRowSorter()
							.convertRowIndexToModel(
									tableCentroCusto.getSelectedRow());
					// Stores the selected bean in the centro field; the local variables below
					// shadow that field inside each branch.
					centro = (AbstractThreadBean) modelCentroCusto.getValueAt(row, 5);
					if (tipoTela == TIPO_LANCAMENTO) {
						LancamentoCentroCustoBean centro = (LancamentoCentroCustoBean) this.centro;
						textCodigoCentroCusto.setText(Integer
								.toString(centro.getCentroCusto().getReduzido().intValue()));
						textDescricaoCentroCusto.setText(centro.getCentroCusto()
								.getDescricao());
						comboCentro.setSelectedItem(centro.getOrigem());
						carregarValorCentroCusto(centro.getValor());
						// The code field is disabled so the key of the edited row cannot change;
						// controlaCampos(true) after OK or removal enables it again.
						textCodigoCentroCusto.setEnabled(false);
					} else {
						ReceberPagarCentroCustoBean centro = (ReceberPagarCentroCustoBean) this.centro;
						textCodigoCentroCusto.setText(Integer
								.toString(centro.getCentroCusto().getReduzido().intValue()));
						textDescricaoCentroCusto.setText(centro.getCentroCusto()
								.getDescricao());
						comboCentro.setSelectedItem(centro.getOrigem());
						carregarValorCentroCusto(centro.getValor());
						textCodigoCentroCusto.setEnabled(false);
					}
					// Edit mode makes the next adicionarCentroCusto replace the matching row's
					// value instead of adding to it.
					setAlterarCentroCusto(true);
				}
	}

	/**
	 * Formata o valor a ser carregado na textValorCentro
	 * 
	 * @param valor
	 */
	private void carregarValorCentroCusto(Double valor) {
		// Unboxes the Double, so a null value would throw. Values of zero or less leave the field
		// empty rather than showing 0,00.
		if (valor > 0)
			textValorCentro.setText(Funcoes.formataDecimal("#,##0.00", valor.doubleValue()));
		else
			textValorCentro.setText("");

	}

	/**
	 * Remove o centro de custo do grid
	 */

	private void removerCentroCusto() {
		// Only flags the bean. The grid is rebuilt from the list so the flagged row disappears,
		// and the panel leaves edit mode.
		if (Acesso
				.getAcesso(acessoAlterarCentrosCusto))
			if (tableCentroCusto.getSelectedRowCount() > 0) {
				if (Funcoes
						.mensagem(this, "Deseja excluir o registro selecionado?",
								Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					int row = tableCentroCusto.getRowSorter()
							.convertRowIndexToModel(
									tableCentroCusto.getSelectedRow());
					centro = (AbstractThreadBean) modelCentroCusto.getValueAt(row, 5);
					if (tipoTela == TIPO_LANCAMENTO)
						((LancamentoCentroCustoBean) centro).setRemover(true);
					else
						((ReceberPagarCentroCustoBean) centro).setRemover(true);
					centro = null;
					setAlterarCentroCusto(false);
					controlaCampos(true);
					limparCentroCusto();
					popularCentroCusto();
					if (textCodigoCentroCusto.isFocusable())
						textCodigoCentroCusto.grabFocus();
				}
			}
	}

	/**
	 * Busca um centro de custo de acordo com os dados que estão na textCodigoCentro
	 * 
	 * @param codigo
	 */
	private void buscaCentroCusto(String codigo) {
		// An empty code clears both fields, so leaving a blank field never shows a stale
		// description.
		if (Funcoes.textoVazio(codigo)) {
			textCodigoCentroCusto.setText("");
			textDescricaoCentroCusto.setText("");
			return;
		}
		try {
			CentroCustoVO centro = (CentroCustoVO) centroCustoService.getVO(getFilial(), codigo);
			if (centro != null) {
				textCodigoCentroCusto.setText(centro.getReduzido().toString());
				textDescricaoCentroCusto.setText(centro.getDescricao());
			} else {
				// This marker text is what isDadosTelaOkCentroCusto rejects, so an unknown code
				// cannot be added.
				textDescricaoCentroCusto.setText("Não cadastrado");
			}
		} catch (Exception e) {
			// Lookup errors are shown to the user and leave the fields as they were typed.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "PanelPlanoContaCentroCusto:467");
		}
	}

	/**
	 * Abre a pesquisa de centros de custo e carrega o escolhido na tela
	 */
	private void buscaCentroCusto() {
		// Clears the fields before the dialog, so cancelling it shows "Não cadastrado" with an
		// empty code.
		try {
			textCodigoCentroCusto.setText("");
			textDescricaoCentroCusto.setText("");
			// Refreshes the parent bean before searching, so later value suggestions use current
			// screen data.
			if (tela != null)
				bean = tela.buscaBeanPreenchido(this);
			// Inicia a pesquisa no Bean
			CentroCustoVO centro = (CentroCustoVO) centroCustoService.pesquisaVO(
					this.getTopLevelAncestor(), new CentroCustoVO(),
					"Pesquisando centros de custo", true, getFilial());

			if (centro != null) {
				textCodigoCentroCusto.setText(centro.getReduzido().toString());
				textDescricaoCentroCusto.setText(centro.getDescricao());
			} else textDescricaoCentroCusto.setText("Não cadastrado");
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"PanelPlanoContaCentroCusto:483");
		} finally {
			// Focus goes back to the code field even after an error or a cancelled search.
			if (textCodigoCentroCusto.isFocusable())
				textCodigoCentroCusto.grabFocus();
		}
	}

	/**
	 * Verifica se a tela está preenchida para manipular o centro de custo
	 * 
	 * @return
	 */
	private boolean isDadosTelaOkCentroCusto() {
		// Verifica preenchimento do form
		return !(Funcoes.textoVazio(textCodigoCentroCusto.getText())
				|| Funcoes.textoVazio(textDescricaoCentroCusto.getText())
				|| textDescricaoCentroCusto.getText()
						.equalsIgnoreCase("Não cadastrado") || Funcoes
				.textoVazio(textValorCentro.getText()));
	}

	/**
	 * Preenche o bean com os dados da tela
	 * 
	 * @param bean
	 * @return
	 */
	private AbstractThreadBean getBeanPreenchidoCentroCusto(AbstractThreadBean bean) {
		// Checks the fields, then dispatches on the runtime type of the given bean; any other
		// type, including null, gives null.
		if (!isDadosTelaOkCentroCusto()) {
			Funcoes
					.mensagem(
							Laboratorio.getInstancia(),
							"Todas as informações sobre o centro de custo devem ser preenchidas.",
							Funcoes.MENSAGEM_AVISO);
			return null;
		} else {
			if (bean instanceof LancamentoCentroCustoBean)
				return getBeanPreenchidoCentroCusto((LancamentoCentroCustoBean)bean);
			else if (bean instanceof ReceberPagarCentroCustoBean)
				return getBeanPreenchidoCentroCusto((ReceberPagarCentroCustoBean) bean);
			else
				return null;
		}
	}

	/**
	 * Preenche o bean de lançamento de centro de custo com os dados da tela
	 * @param bean
	 * @return
	 */

	private LancamentoCentroCustoBean getBeanPreenchidoCentroCusto(LancamentoCentroCustoBean bean) {
		// Fills a lançamento centro from the fields. The station comes from the parent bean when
		// it has one, otherwise from Variaveis.codigoEstacao.
		if (bean == null)
			bean = new LancamentoCentroCustoBean();

		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(getFilial()));

		EstacaoVO estacao = null;
		if (this.bean != null && ((LancamentoBean) this.bean).getEstacao() != null)
			estacao = ((LancamentoBean) this.bean).getEstacao();
		else {
			estacao = new EstacaoVO();
			estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));
		}
		CentroCustoVO cc = null;
		try {
			cc = (CentroCustoVO) centroCustoService.getVO(getFilial(),
					textCodigoCentroCusto.getText());
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"PanelPlanoContaCentroCusto:getBeanPreenchido(LancamentoCentroCustoBean):779");
		}

		// The centro must exist, have a conta and sit at the deepest level of the mask; each
		// failure warns and returns null.
		if (cc == null || cc.getConta() == null) {
			Funcoes.mensagem(this, "Centro de Custo não encontrado.",
					Funcoes.MENSAGEM_AVISO);
			return null;
		} else if (!validaUltimoNivelCentroCusto(cc.getConta())) {
			Funcoes.mensagem(this,
					"Somente centros do último nível podem ser adicionados!",
					Funcoes.MENSAGEM_AVISO);
			if (textCodigoCentroCusto.isFocusable())
				textCodigoCentroCusto.grabFocus();
			return null;
		}
		// The text is passed through Funcoes.limpaDecimal before parsing, and the value must be
		// greater than zero.
		Double valor = Double.valueOf(Funcoes.limpaDecimal(textValorCentro
				.getText()));
		if (valor <= 0) {
			Funcoes.mensagem(this, "Insira um valor MAIOR que zero.",
					Funcoes.MENSAGEM_AVISO);
			if (textValorCentro.isFocusable())
				textValorCentro.grabFocus();
			return null;
		}

		// The bean is filled only after every check passed, so a rejected input leaves the given
		// bean unchanged. The origin is null when nothing is selected in the combo.
		bean.setFilial(filial);
		bean.setEstacao(estacao);
		bean.setCentroCusto(cc);
		bean.setOrigem(comboCentro.getSelectedIndex() >= 0 ? (OrigemVO) comboCentro
				.getSelectedItem()
				: null);
		bean.setValor(valor);
		return bean;
	}

	/**
	 * Cria o bean de Recebe e Paga de centro de custos
	 * @param bean
	 * @return
	 */

	private ReceberPagarCentroCustoBean getBeanPreenchidoCentroCusto(ReceberPagarCentroCustoBean bean) {
		// Receber/pagar version: it sets no station, and the level check runs only when a centro
		// was found.
		if (bean == null)
			bean = new ReceberPagarCentroCustoBean();

		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(getFilial()));

		EstacaoVO estacao = new EstacaoVO();
		estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));

		CentroCustoVO cc = null;
		try {
			cc = (CentroCustoVO) centroCustoService.getVO(getFilial(),
					textCodigoCentroCusto.getText());
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"PanelPlanoContaCentroCusto:getBeanPreenchido(ReceberPagarCentroCustoBean):810");
		}

		if (cc != null)
			if (!validaUltimoNivelCentroCusto(cc.getConta())) {
				Funcoes.mensagem(this,
						"Somente centros do último nível podem ser adicionados!",
						Funcoes.MENSAGEM_AVISO);
				if (textCodigoCentroCusto.isFocusable())
					textCodigoCentroCusto.grabFocus();
				return null;
			}
		Double valor = Double.valueOf(Funcoes.limpaDecimal(textValorCentro
				.getText()));
		if (valor <= 0) {
			Funcoes.mensagem(this, "Insira um valor MAIOR que zero.",
					Funcoes.MENSAGEM_AVISO);
			if (textValorCentro.isFocusable())
				textValorCentro.grabFocus();
			return null;
		}

		bean.setFilial(filial);
		bean.setCentroCusto(cc);
		bean.setOrigem(comboCentro.getSelectedIndex() >= 0 ? (OrigemVO) comboCentro
				.getSelectedItem()
				: null);
		bean.setValor(valor);
		return bean;
	}

	/**
	 * Adiciona o centro de custo à lista, atualizando o existente de mesmo
	 * código e origem
	 * @param bean
	 * @param somarValor
	 */
	@SuppressWarnings("unchecked")
	public void adicionarCentroCusto(AbstractThreadBean bean, boolean somarValor) {
		// Works in two modes. With bean null it builds a new row from the edit fields; otherwise
		// the given bean is used as is, as gerarCentroCusto and removerCentroCusto(int, String,
		// Double) do. A row with the same code and origin is merged rather than appended.
		LancamentoCentroCustoBean lBean = null;
		ReceberPagarCentroCustoBean rBean = null;
		// The field checks apply only in field mode; passed-in beans skip them.
		if (bean == null && Funcoes.textoVazio(textCodigoCentroCusto.getText())) {

			Funcoes.mensagem(this, "Insira o código do Centro de Custo.",
					Funcoes.MENSAGEM_AVISO);
			if (textCodigoCentroCusto.isFocusable())
				textCodigoCentroCusto.grabFocus();
			return;
		}
		if (bean == null && Funcoes.textoVazio(textValorCentro.getText())) {
			Funcoes.mensagem(this, "Insira o valor do Centro de Custo.",
					Funcoes.MENSAGEM_AVISO);
			if (textValorCentro.isFocusable())
				textValorCentro.grabFocus();
			return;
		}
		if (centrosCusto == null)
			centrosCusto = new ArrayList<AbstractThreadBean>();
		if (bean == null) {
			if (tipoTela == TIPO_LANCAMENTO) {
				bean = new LancamentoCentroCustoBean();
				lBean = (LancamentoCentroCustoBean) bean;
				bean = getBeanPreenchidoCentroCusto(lBean);
				// The inserir flag is set even if filling failed; that bean is discarded by the
				// null check below.
				lBean.setInserir(true);
			} else {
				bean = new ReceberPagarCentroCustoBean();
				rBean = (ReceberPagarCentroCustoBean) bean;
				bean = getBeanPreenchidoCentroCusto(rBean);
				rBean.setInserir(true);
			}
		} else {
			if (tipoTela == TIPO_LANCAMENTO)
				lBean = (LancamentoCentroCustoBean) bean;
			else
				rBean = (ReceberPagarCentroCustoBean) bean;
		}
		if (bean == null)
			return;
		Iterator it = centrosCusto.iterator();
		boolean inserirBean = true;
		while (it.hasNext()) {
			if (tipoTela == TIPO_LANCAMENTO) {
				LancamentoCentroCustoBean aux = (LancamentoCentroCustoBean) it
						.next();
				// A row matches when the reduced codes are equal and the stored origin's code text
				// equals the string form of the new row's origin.
				if (lBean != null)
					if (aux.getCentroCusto().getReduzido().intValue() == lBean.getCentroCusto().getReduzido().intValue())
						if (aux.getOrigem().getCodigo().toString().equals(lBean.getOrigem().toString())) {
							if (!aux.isRemover()) {
								BigDecimal valor = new BigDecimal(lBean.getValor().doubleValue());

								// Values add only outside edit mode on both sections. The
								// precision is the larger operand's plus one: 50 and 30 use
								// MathContext(3) and give 80. In edit mode the row takes 50.
								if (somarValor && !isAlterandoCentroCusto()
										&& !isAlterandoPlanoConta()) {
									BigDecimal somaValor = new BigDecimal(Double
											.valueOf(
													Funcoes.limpaDecimal(aux.getValor())).doubleValue());
									valor = valor
											.add(
													somaValor,
													new MathContext(
															valor.precision() >= somaValor
																	.precision() ? valor
																	.precision() + 1
																	: somaValor
																			.precision() + 1,
															RoundingMode.HALF_UP));
								}
								// Rows still pending insertion keep only inserir; saved rows are
								// marked alterar so they are updated on save.
								if (!aux.isInserir())
									aux.setAlterar(true);

								aux.setRemover(false);
								aux.setValor(valor.doubleValue());
								// The matched row takes the plano of the incoming bean. A bean
								// filled from the edit fields has no plano set, so after such a
								// merge the row no longer matches removerPlanoConta()'s cascade.
								aux.setPlanoConta(lBean.getPlanoConta());

							} else {
								// A flagged row is revived with the new value as is, without
								// adding the value it had before.
								aux.setRemover(false);
								aux.setValor(lBean.getValor());
							}
							inserirBean = false;
							break;
						}
			} else {
				if (tipoTela == TIPO_RECEBER_PAGAR) {
					ReceberPagarCentroCustoBean aux = (ReceberPagarCentroCustoBean) it
							.next();
					if (rBean != null)
						if (aux.getCentroCusto().getReduzido().intValue() == rBean.getCentroCusto().getReduzido().intValue())
							if (aux.getOrigem().getCodigo().toString().equals(rBean.getOrigem().toString())) {
								if (!aux.isRemover()) {
									BigDecimal valor = new BigDecimal(rBean.getValor().doubleValue());
									if (somarValor && !isAlterandoCentroCusto()
											&& !isAlterandoPlanoConta()) {
										BigDecimal somaValor = new BigDecimal(Double
												.valueOf(
														Funcoes.limpaDecimal(aux.getValor())).doubleValue());
										valor = valor
												.add(
														somaValor,
														new MathContext(
																valor.precision() >= somaValor
																		.precision() ? valor
																		.precision() + 1
																		: somaValor
																				.precision() + 1,
																RoundingMode.HALF_UP));
									}
									if (!aux.isInserir())
										aux.setAlterar(true);
									aux.setRemover(false);
									aux.setValor(valor.doubleValue());
									aux.setPlanoConta(rBean.getPlanoConta());
								} else {
									aux.setRemover(false);
									aux.setValor(rBean.getValor());
								}
								inserirBean = false;
								break;
							}
				}
			}
		}
		// No match was found, so the new bean is appended as a new insertion.
		if (inserirBean)
			if (tipoTela == TIPO_LANCAMENTO) {
				if (lBean != null) {
					lBean.setInserir(true);
					centrosCusto.add(lBean);
				}
			} else {
				if (rBean != null) {
					rBean.setInserir(true);
					centrosCusto.add(rBean);
				}
			}
		// The grid is rebuilt from the list and the fields reset to the filial's default origin
		// for the next entry.
		limparCentroCusto();
		popularCentroCusto();
		// Limpa dados da janela
		textCodigoCentroCusto.setText("");
		textDescricaoCentroCusto.setText("");
		textValorCentro.setText("");
		comboCentro.setSelectedIndex(getIndiceOrigemPadrao(comboCentro));
	}

	/**
	 * Distribui os centro de custo no grid
	 */
	@SuppressWarnings("unchecked")
	public void popularCentroCusto() {
		// Nothing is shown until a parent bean is set, because the debit/credit type is derived
		// from it.
		if (bean == null)
			return;
		// Derived only once: a receber/pagar "R" gives "C", any other receber/pagar type gives
		// "D", and a lançamento uses its own type.
		if (tipoDebitoCredito == null && bean != null) {
			if (bean instanceof ReceberPagarBean)
				if (((ReceberPagarBean) bean).getTipo().equalsIgnoreCase("R"))
					tipoDebitoCredito = "C";
				else
					tipoDebitoCredito = "D";
			else
				tipoDebitoCredito = ((LancamentoBean) bean).getTipo();
		}

		AbstractThreadBean centro = null;
		double total = 0;
		Iterator it = centrosCusto.iterator();
		while (it.hasNext()) {
			centro = (AbstractThreadBean) it.next();
			if (tipoTela == TIPO_LANCAMENTO) {
				LancamentoCentroCustoBean lCentro = (LancamentoCentroCustoBean) centro;
				if (!lCentro.isRemover()) {
					modelCentroCusto.addRow(new Object[] {
							lCentro.getCentroCusto().getReduzido().toString(),
							lCentro.getCentroCusto().getDescricao(),
							lCentro.getCentroCusto().getConta(),
							lCentro.getOrigem(),
							Funcoes.formataDecimal(lCentro.getValor().doubleValue()), lCentro });

					// An "S" centro counts against a credit and toward a debit; any other
					// operation does the opposite. Example: on a credit, A 100 and S 20 show
					// 80,00; on a debit the same rows show -80,00.
					if (lCentro.getCentroCusto() != null
							&& lCentro.getCentroCusto().getOperacao() != null
							&& lCentro.getCentroCusto().getOperacao()
									.equalsIgnoreCase("S")) {
						if (tipoDebitoCredito.equalsIgnoreCase("C"))
							total -= lCentro.getValor();
						else
							total += lCentro.getValor();
					} else {
						if (tipoDebitoCredito.equalsIgnoreCase("C"))
							total += lCentro.getValor();
						else
							total -= lCentro.getValor();
					}
				}
			} else {
				ReceberPagarCentroCustoBean rCentro = (ReceberPagarCentroCustoBean) centro;
				// Receber/pagar rows without a centro are neither shown nor counted in the total.
				if (!rCentro.isRemover())
					if (rCentro.getCentroCusto() != null) {
						modelCentroCusto.addRow(new Object[] {
								rCentro.getCentroCusto().getReduzido()
										.toString(),
								rCentro.getCentroCusto().getDescricao(),
								rCentro.getCentroCusto().getConta(),
								rCentro.getOrigem(),
								Funcoes.formataDecimal(rCentro.getValor().doubleValue()),
								rCentro });

						if (rCentro.getCentroCusto() != null
								&& rCentro.getCentroCusto().getOperacao() != null
								&& rCentro.getCentroCusto().getOperacao()
										.equalsIgnoreCase("S")) {
							if (tipoDebitoCredito.equalsIgnoreCase("C"))
								total -= rCentro.getValor();
							else
								total += rCentro.getValor();
						} else {
							if (tipoDebitoCredito.equalsIgnoreCase("C"))
								total += rCentro.getValor();
							else
								total -= rCentro.getValor();
						}
					}
			}
		}
		// The label shows the signed total of the shown rows only; flagged rows are left out.
		labelValorTotalCentro.setText(Funcoes.formataDecimal(total));
	}

	/**
	 * Limpa os dados do grid de centro de custos
	 */
	private void limparCentroCusto() {
		// Removes row 0 until the model is empty; the list is not touched.
		while (modelCentroCusto.getRowCount() > 0)
			modelCentroCusto.removeRow(0);
	}

	/************************************************************************************************************************
	 * 
	 * Métodos relacionados ao processo de manipulação de plano de contas
	 * 
	 */

	/**
	 * Configura se está alterando o plano de contas
	 * 
	 * @param alterandoPlanoConta
	 *            - true se está alterando, senão false se está inserindo
	 */
	private void setAlterarPlanoConta(boolean alterandoPlanoConta) {
		// Set by alterarPlanoConta and cleared after OK or removal; adicionarPlanoConta and
		// adicionarCentroCusto both read it.
		this.alterandoPlanoConta = alterandoPlanoConta;
	}

	/**
	 * Configura se está alterando o centro de custo
	 * 
	 * @param alterandoCentroCusto
	 *            - true se está alterando, senão false se está inserindo
	 */
	private void setAlterarCentroCusto(boolean alterandoCentroCusto) {
		this.alterandoCentroCusto = alterandoCentroCusto;
	}

	/**
	 * Consulta estado de alteração do plano de conta
	 * 
	 * @return true se está alterando, senão false se está inserindo
	 */
	private boolean isAlterandoPlanoConta() {
		return alterandoPlanoConta;
	}

	/**
	 * Consulta estado de alteração do centro de custo
	 * 
	 * @return true se está alterando, senão false se está inserindo
	 */
	private boolean isAlterandoCentroCusto() {
		return alterandoCentroCusto;
	}

	/**
	 * Método para alterar um plano de contas
	 */
	public void alterarPlanoConta() {
		// Same guards as alterarCentroCusto. The value is always written here, even when it is
		// zero.
		if (!somenteLeitura)
			if (Acesso
					.getAcesso(acessoAlterarPlanoContas))

				if (tablePlanoConta.getSelectedRowCount() > 0) {
					int row = tablePlanoConta.getRowSorter()
							.convertRowIndexToModel(
									tablePlanoConta.getSelectedRow());
					AbstractThreadBean plano = (AbstractThreadBean) modelPlanoConta
							.getValueAt(row, 5);
					if (tipoTela == TIPO_LANCAMENTO) {
						textCodigoPlanoConta
								.setText(Integer
										.toString(((LancamentoPlanoContaBean) plano)
												.getPlanoConta().getReduzido().intValue()));
						textDescricaoPlanoConta
								.setText(((LancamentoPlanoContaBean) plano)
										.getPlanoConta().getDescricao());
						comboPlano
								.setSelectedItem(((LancamentoPlanoContaBean) plano)
										.getOrigem());
						textValorPlano.setText(Funcoes.formataDecimal(
								"#,##0.00", ((LancamentoPlanoContaBean) plano)
										.getValor().doubleValue()));
						// Locks the code so the edited row keeps its key; controlaCampos(true)
						// unlocks it after OK or removal.
						textCodigoPlanoConta.setEnabled(false);
					} else {
						textCodigoPlanoConta
								.setText(Integer
										.toString(((ReceberPagarPlanoContaBean) plano)
												.getPlanoConta().getReduzido().intValue()));
						textDescricaoPlanoConta
								.setText(((ReceberPagarPlanoContaBean) plano)
										.getPlanoConta().getDescricao());
						comboPlano
								.setSelectedItem(((ReceberPagarPlanoContaBean) plano)
										.getOrigem());
						textValorPlano.setText(Funcoes.formataDecimal(
								"#,##0.00", ((ReceberPagarPlanoContaBean) plano)
										.getValor().doubleValue()));
						textCodigoPlanoConta.setEnabled(false);
					}
					setAlterarPlanoConta(true);
				}
	}

	/**
	 * Remove o plano de conta do grid
	 */

	private void removerPlanoConta() {
		// Flags the plano, then flags every centro whose plano has the same reduced code, whatever
		// its origin, so generated centros leave with their plano.
		if (Acesso
				.getAcesso(acessoAlterarPlanoContas))
			if (tablePlanoConta.getSelectedRowCount() > 0)
				if (Funcoes
						.mensagem(this, "Deseja excluir o registro selecionado?",
								Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					// Marca para Remover
					int row = tablePlanoConta.getRowSorter()
							.convertRowIndexToModel(
									tablePlanoConta.getSelectedRow());

					AbstractThreadBean plano = (AbstractThreadBean) modelPlanoConta
							.getValueAt(row, 5);
					if (tipoTela == TIPO_LANCAMENTO) {
						((LancamentoPlanoContaBean) plano).setRemover(true);
						// Remove os centros de custo ligados ao plano de contas
						if (centrosCusto != null && centrosCusto.size() > 0) {
							Iterator iterator = centrosCusto.iterator();
							AbstractThreadBean c = null;
							while (iterator.hasNext()) {
								c = (AbstractThreadBean) iterator.next();
								if (((LancamentoCentroCustoBean) c)
										.getPlanoConta() != null)
									if (((LancamentoCentroCustoBean) c)
											.getPlanoConta().getReduzido().intValue() == ((LancamentoPlanoContaBean) plano)
											.getPlanoConta().getReduzido().intValue())
										((LancamentoCentroCustoBean) c)
												.setRemover(true);
							}
						}
					} else {
						((ReceberPagarPlanoContaBean) plano).setRemover(true);
						// Remove os centros de custo ligados ao plano de contas
						if (centrosCusto != null && centrosCusto.size() > 0) {
							Iterator iterator = centrosCusto.iterator();
							AbstractThreadBean c = null;
							while (iterator.hasNext()) {
								c = (AbstractThreadBean) iterator.next();
								if (((ReceberPagarCentroCustoBean) c)
										.getPlanoConta() != null)
									if (((ReceberPagarCentroCustoBean) c)
											.getPlanoConta().getReduzido().intValue() == ((ReceberPagarPlanoContaBean) plano)
											.getPlanoConta().getReduzido().intValue())
										((ReceberPagarCentroCustoBean) c)
												.setRemover(true);
							}
						}
					}

					// Both grids are rebuilt, because the cascade can hide centro rows as well.
					limparPlanoConta();
					popularPlanoConta();

					limparCentroCusto();
					popularCentroCusto();

					setAlterarPlanoConta(false);
					controlaCampos(true);
					if (textCodigoPlanoConta.isFocusable())
						textCodigoPlanoConta.grabFocus();
				}
	}

	/**
	 * Busca um Plano de Contas de acordo com os dados que estão na textCodigoPlanoConta
	 * 
	 * @param codigo
	 */
	private void buscaPlanoConta(String codigo) {

		// An empty code clears both fields and skips the query.
		if (Funcoes.textoVazio(codigo)) {
			textCodigoPlanoConta.setText("");
			textDescricaoPlanoConta.setText("");
			return;
		}

		try {
			// The parent bean is refreshed before the lookup, as in the dialog search.
			if (tela != null)
				bean = tela.buscaBeanPreenchido(this);
			PlanoContaVO plano = (PlanoContaVO) planoContaService.getVO(getFilial(), codigo);

			if (plano != null) {
				textCodigoPlanoConta.setText(plano.getReduzido().toString());
				textDescricaoPlanoConta.setText(plano.getDescricao());
			} else {
				// Marker text that isDadosTelaOkPlanoConta rejects.
				textDescricaoPlanoConta.setText("Não cadastrado");
			}

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"PanelPlanoContaCentroCusto:606");
		}
	}

	/**
	 * Abre a pesquisa de planos de contas e carrega o escolhido na tela
	 */
	private void buscaPlanoConta() {

		// Clears the fields before the dialog, so cancelling it leaves "Não cadastrado" with an
		// empty code.
		try {
			textCodigoPlanoConta.setText("");
			textDescricaoPlanoConta.setText("");
			if (tela != null)
				bean = tela.buscaBeanPreenchido(this);
			// Inicia a pesquisa no Bean
			PlanoContaVO plano = (PlanoContaVO) planoContaService.pesquisaVO(
					this.getTopLevelAncestor(), new PlanoContaVO(),
					"Pesquisando planos de contas", true, getFilial());
			// Carrega na tela
			if (plano != null) {
				textCodigoPlanoConta.setText(plano.getReduzido().toString());
				textDescricaoPlanoConta.setText(plano.getDescricao());
			} else {
				textDescricaoPlanoConta.setText("Não cadastrado");
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"PanelPlanoContaCentroCusto:626");
		} finally {
			// Focus returns to the code field even after an error or a cancelled search.
			if (textCodigoPlanoConta.isFocusable())
				textCodigoPlanoConta.grabFocus();
		}
	}

	/**
	 * Verifica se a tela está preenchida para manipular o plano de contas
	 * 
	 * @return
	 */
	private boolean isDadosTelaOkPlanoConta() {
		// Verifica preenchimento do form
		return !(Funcoes.textoVazio(textCodigoPlanoConta.getText())
				|| Funcoes.textoVazio(textDescricaoPlanoConta.getText())
				|| textDescricaoPlanoConta.getText()
						.equalsIgnoreCase("Não cadastrado") || Funcoes
				.textoVazio(textValorPlano.getText()));
	}

	/**
	 * Preenche o bean com os dados da tela
	 * 
	 * @param bean
	 * @return
	 */
	private AbstractThreadBean getBeanPreenchidoPlanoConta(AbstractThreadBean bean) {
		// Checks the fields, then dispatches on the runtime type; other types, including null,
		// give null.
		if (!isDadosTelaOkPlanoConta()) {
			Funcoes
					.mensagem(
							Laboratorio.getInstancia(),
							"Todas as informações sobre o plano de contas devem ser preenchidas.",
							Funcoes.MENSAGEM_AVISO);
			return null;
		} else {
			if (bean instanceof LancamentoPlanoContaBean)
				return getBeanPreenchidoPlanoConta((LancamentoPlanoContaBean)bean);
			else if (bean instanceof ReceberPagarPlanoContaBean)
				return getBeanPreenchidoPlanoConta((ReceberPagarPlanoContaBean) bean);
			else
				return null;
		}
	}

	/**
	 * Monta bean de LancamentoPlanoContaBean para caso de inserir e/ou alterar
	 * @param bean
	 * @return
	 */

	private LancamentoPlanoContaBean getBeanPreenchidoPlanoConta(LancamentoPlanoContaBean bean) {
		// Lançamento version. It casts this.bean to LancamentoBean without a null check, so a
		// parent bean must already be set.
		if (bean == null)
			bean = new LancamentoPlanoContaBean();

		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(getFilial()));

		EstacaoVO estacao = null;
		if (((LancamentoBean) this.bean).getEstacao() != null)
			estacao = ((LancamentoBean) this.bean).getEstacao();
		else {
			estacao = new EstacaoVO();
			estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));
		}
		PlanoContaVO pc = null;
		try {
			pc = (PlanoContaVO) planoContaService.getVO(getFilial(),
					textCodigoPlanoConta.getText());
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
					"PanelPlanoContaCentroCusto:getBeanPreenchidoPlanoConta(LancamentoPlanoContaBean):779");
		}

		// The plano must exist and be at the deepest level of the mask; each failure warns and
		// returns null.
		if (pc == null) {
			Funcoes.mensagem(this, "Plano de Contas não encontrado.",
					Funcoes.MENSAGEM_AVISO);
			return null;
		} else if (!validaUltimoNivelPlanoConta(pc.getConta())) {
			Funcoes.mensagem(this,
					"Somente planos de contas do último nível podem ser adicionados!",
					Funcoes.MENSAGEM_AVISO);
			if (textCodigoPlanoConta.isFocusable())
				textCodigoPlanoConta.grabFocus();
			return null;
		}

		// The value is parsed through Funcoes.limpaDecimal and must be greater than zero.
		Double valor = Double
				.valueOf(Funcoes.limpaDecimal(textValorPlano.getText()));
		if (valor <= 0) {
			Funcoes.mensagem(this, "Insira um valor MAIOR que zero.",
					Funcoes.MENSAGEM_AVISO);
			if (textValorPlano.isFocusable())
				textValorPlano.grabFocus();
			return null;
		}

		// The bean is filled only after every check passed. The origin is null when no combo item
		// is selected.
		bean.setFilial(filial);
		bean.setEstacao(estacao);
		bean.setPlanoConta(pc);
		bean.setOrigem(comboPlano.getSelectedIndex() >= 0 ? (OrigemVO) comboPlano
				.getSelectedItem()
				: null);
		bean.setValor(valor);
		return bean;
	}

	/**
	 * Monta bean de ReceberPagarPlanoContaBean para caso de inserir
	 * @param bean
	 * @return
	 */

	private ReceberPagarPlanoContaBean getBeanPreenchidoPlanoConta(ReceberPagarPlanoContaBean bean) {
		// Receber/pagar version: it sets no station, a lookup error warns and returns null, and a
		// plano without a conta is rejected like a missing one.
		if (bean == null)
			bean = new ReceberPagarPlanoContaBean();

		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(getFilial()));

		EstacaoVO estacao = new EstacaoVO();
		estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));

		PlanoContaVO pc = null;
		try {
			pc = (PlanoContaVO) planoContaService.getVO(getFilial(), textCodigoPlanoConta.getText());
		} catch (Exception e) {
			Funcoes.mensagem(Laboratorio.getInstancia(),
                    "Não foi possível encontrar o Plano de Contas selecionado.", Funcoes.MENSAGEM_AVISO);
			return null;
		}
		if (pc != null && pc.getConta() != null) {
			if (!validaUltimoNivelPlanoConta(pc.getConta())) {
				Funcoes.mensagem(this,
						"Somente planos de contas do último nível podem ser adicionados!",
						Funcoes.MENSAGEM_AVISO);
				if (textCodigoPlanoConta.isFocusable())
					textCodigoPlanoConta.grabFocus();
				return null;
			}
			Double valor = Double.valueOf(Funcoes.limpaDecimal(textValorPlano.getText()));
			if (valor <= 0) {
				Funcoes.mensagem(this, "Insira um valor MAIOR que zero.", Funcoes.MENSAGEM_AVISO);
				if (textValorPlano.isFocusable())
					textValorPlano.grabFocus();
				return null;
			}

			bean.setFilial(filial);
			bean.setPlanoConta(pc);
			bean.setOrigem(comboPlano.getSelectedIndex() >= 0 ? (OrigemVO) comboPlano.getSelectedItem(): null);
			bean.setValor(valor);
			return bean;
		} else {
			Funcoes.mensagem(this, "Plano de conta não encontrado.",
					Funcoes.MENSAGEM_AVISO);
			return null;
		}
	}

	/**
	 * Procura por um plano de conta no vetor
	 * 
	 * @param reduzidoPlanoConta
	 * @param origem
	 * @return true para encontrado, senão false
	 */

	@SuppressWarnings("unchecked")
	public boolean haPlanoConta(int reduzidoPlanoConta, String origem) {
		// Looks for a row with the given reduced code and an origin code equal to origem, ignoring
		// case. Rows flagged for removal also count, and rows with missing plano, origin or code
		// are skipped.
		if (planosContas != null) {
			Iterator it = planosContas.iterator();
			while (it.hasNext()) {
				AbstractThreadBean aux = (AbstractThreadBean) it.next();
				if (aux instanceof LancamentoPlanoContaBean) {
					LancamentoPlanoContaBean lBean = (LancamentoPlanoContaBean) aux;
					if (lBean.getPlanoConta() != null
							&& lBean.getOrigem() != null)
						if (lBean.getPlanoConta().getReduzido() != null)
							if (lBean.getOrigem().getCodigo() != null)
								if (lBean.getPlanoConta().getReduzido() == reduzidoPlanoConta)
									if (lBean.getOrigem().getCodigo()
											.equalsIgnoreCase(origem))
										return true;
				} else {
					ReceberPagarPlanoContaBean rBean = (ReceberPagarPlanoContaBean) aux;
					if (rBean.getPlanoConta() != null
							&& rBean.getOrigem() != null)
						if (rBean.getPlanoConta().getReduzido() != null)
							if (rBean.getOrigem().getCodigo() != null)
								if (rBean.getPlanoConta().getReduzido() == reduzidoPlanoConta)
									if (rBean.getOrigem().getCodigo()
											.equalsIgnoreCase(origem))
										return true;
				}
			}
		}
		return false;
	}

	/**
	 * Procura por um centro de custo no vetor
	 * 
	 * @param reduzidoCentroCusto
	 * @param origem
	 * @return true para encontrado, senão false
	 */

	@SuppressWarnings("unchecked")
	public boolean haCentroCusto(int reduzidoCentroCusto, String origem) {
		// Centro counterpart of haPlanoConta, with the same matching and null skipping.
		if (centrosCusto != null) {
			Iterator it = centrosCusto.iterator();
			while (it.hasNext()) {
				AbstractThreadBean aux = (AbstractThreadBean) it.next();
				if (aux instanceof LancamentoCentroCustoBean) {
					LancamentoCentroCustoBean lBean = (LancamentoCentroCustoBean) aux;
					if (lBean.getCentroCusto() != null
							&& lBean.getOrigem() != null)
						if (lBean.getCentroCusto().getReduzido() != null)
							if (lBean.getOrigem().getCodigo() != null)
								if (lBean.getCentroCusto().getReduzido() == reduzidoCentroCusto)
									if (lBean.getOrigem().getCodigo()
											.equalsIgnoreCase(origem))
										return true;
				} else {
					ReceberPagarCentroCustoBean rBean = (ReceberPagarCentroCustoBean) aux;
					if (rBean.getCentroCusto() != null
							&& rBean.getOrigem() != null)
						if (rBean.getCentroCusto().getReduzido() != null)
							if (rBean.getOrigem().getCodigo() != null)
								if (rBean.getCentroCusto().getReduzido() == reduzidoCentroCusto)
									if (rBean.getOrigem().getCodigo()
											.equalsIgnoreCase(origem))
										return true;
				}
			}
		}
		return false;
	}

	/**
	 * Procura por um plano de conta no vetor e o marca para remoção
	 * 
	 * @param reduzidoPlanoConta
	 * @param origem
	 */

	@SuppressWarnings("unchecked")
	public void removerPlanoConta(int reduzidoPlanoConta, String origem) {
		// Flags only the first match. Unlike removerPlanoConta(), it flags no linked centros, and
		// the grid keeps showing the row until it is cleared and repopulated.
		if (planosContas != null) {
			Iterator it = planosContas.iterator();
			while (it.hasNext()) {
				AbstractThreadBean aux = (AbstractThreadBean) it.next();
				if (aux instanceof LancamentoPlanoContaBean) {
					LancamentoPlanoContaBean lBean = (LancamentoPlanoContaBean) aux;
					if (lBean.getPlanoConta() != null
							&& lBean.getOrigem() != null)
						if (lBean.getPlanoConta().getReduzido() != null)
							if (lBean.getOrigem().getCodigo() != null)
								if (lBean.getPlanoConta().getReduzido() == reduzidoPlanoConta)
									if (lBean.getOrigem().getCodigo()
											.equalsIgnoreCase(origem)) {
										lBean.setRemover(true); // marca para
																// remoção
										break;
									}
				} else {
					ReceberPagarPlanoContaBean rBean = (ReceberPagarPlanoContaBean) aux;
					if (rBean.getPlanoConta() != null
							&& rBean.getOrigem() != null)
						if (rBean.getPlanoConta().getReduzido() != null)
							if (rBean.getOrigem().getCodigo() != null)
								if (rBean.getPlanoConta().getReduzido() == reduzidoPlanoConta)
									if (rBean.getOrigem().getCodigo()
											.equalsIgnoreCase(origem)) {
										rBean.setRemover(true); // marca para
																// remoção
										break;
									}
				}
			}
		}
	}

	/**
	 * Procura por um centro de custo no vetor; se o valor informado for igual ao
	 * do centro de custo, marca-o para remoção, senão subtrai o valor dele.
	 * 
	 * @param reduzidoCentroCusto
	 * @param origem
	 * @param valor
	 */

	@SuppressWarnings("unchecked")
	public void removerCentroCusto(int reduzidoCentroCusto, String origem, Double valor) {
		// Reduces or removes a centro. Example: a row of 100 and valor 30 give a clone of -30,
		// which adicionarCentroCusto adds outside edit mode, leaving 70. Passing Double.MAX_VALUE,
		// or the row's whole value, flags the row instead.
		if (centrosCusto != null) {
			Iterator it = centrosCusto.iterator();
			while (it.hasNext()) {
				AbstractThreadBean aux = (AbstractThreadBean) it.next();
				if (aux instanceof LancamentoCentroCustoBean) {
					LancamentoCentroCustoBean lBean = (LancamentoCentroCustoBean) aux;
					if (lBean.getCentroCusto() != null && lBean.getOrigem() != null)
						if (lBean.getCentroCusto().getReduzido() != null)
							if (lBean.getOrigem().getCodigo() != null)
								if (lBean.getCentroCusto().getReduzido() == reduzidoCentroCusto)
									if (lBean.getOrigem().getCodigo().equalsIgnoreCase(origem)) {
										// Se a diferença for zero, remove
										if (lBean.getValor() - valor != 0 && valor.doubleValue() != Double.MAX_VALUE) {
											// The clone carries the same code and origin, so
											// adicionarCentroCusto merges it into this row instead
											// of appending.
											LancamentoCentroCustoBean beanAux = (LancamentoCentroCustoBean) lBean.clonar();
											beanAux.setValor(valor * -1);
											adicionarCentroCusto(beanAux, true);
										} else
											lBean.setRemover(true); // marca para remoção
										// Only the first matching row is handled, which also ends
										// the loop before the list could grow.
										break;
									}
				} else {
					ReceberPagarCentroCustoBean rBean = (ReceberPagarCentroCustoBean) aux;
					if (rBean.getCentroCusto() != null && rBean.getOrigem() != null)
						if (rBean.getCentroCusto().getReduzido() != null)
							if (rBean.getOrigem().getCodigo() != null)
								if (rBean.getCentroCusto().getReduzido() == reduzidoCentroCusto)
									if (rBean.getOrigem().getCodigo()
											.equalsIgnoreCase(origem)) {
										if (rBean.getValor() - valor != 0 && valor.doubleValue() != Double.MAX_VALUE) {
											ReceberPagarCentroCustoBean beanAux = (ReceberPagarCentroCustoBean) rBean.clonar();
											beanAux.setValor(valor * -1);
											adicionarCentroCusto(beanAux, true);
										} else rBean.setRemover(true);
										break;
									}
				}
			}
		}
	}

	/**
	 * Adiciona um plano de contas
	 * 
	 * @param bean
	 */
	@SuppressWarnings("unchecked")
	public void adicionarPlanoConta(AbstractThreadBean bean, boolean gerarCentroCusto,
			boolean somarValor) {
		// Works in two modes like adicionarCentroCusto. Field mode builds the bean from the edit
		// fields; otherwise the given bean is merged or appended as is. gerarCentroCusto then
		// optionally creates the linked centros.
		LancamentoPlanoContaBean lBean = null;
		ReceberPagarPlanoContaBean rBean = null;
		// Field checks apply only when no bean is given.
		if (bean == null && Funcoes.textoVazio(textCodigoPlanoConta.getText())) {
			Funcoes.mensagem(this, "Insira o código do Plano de Contas",
					Funcoes.MENSAGEM_AVISO);
			if (textCodigoPlanoConta.isFocusable())
				textCodigoPlanoConta.grabFocus();
			return;
		}
		if (bean == null && Funcoes.textoVazio(textValorPlano.getText())) {
			Funcoes.mensagem(this, "Insira o valor do Plano de Contas",
					Funcoes.MENSAGEM_AVISO);
			if (textValorPlano.isFocusable())
				textValorPlano.grabFocus();
			return;
		}
		if (planosContas == null)
			planosContas = new ArrayList<AbstractThreadBean>();
		if (bean == null) {
			if (tipoTela == TIPO_LANCAMENTO) {
				bean = new LancamentoPlanoContaBean();
				lBean = (LancamentoPlanoContaBean) bean;
				bean = getBeanPreenchidoPlanoConta(lBean);
				// The inserir flag is set here, in field mode only; passed-in beans keep whatever
				// flags they already have.
				lBean.setInserir(true);
			} else {
				bean = new ReceberPagarPlanoContaBean();
				rBean = (ReceberPagarPlanoContaBean) bean;
				bean = getBeanPreenchidoPlanoConta(rBean);
				rBean.setInserir(true);
			}
		} else {
			if (tipoTela == TIPO_LANCAMENTO)
				lBean = (LancamentoPlanoContaBean) bean;
			else
				rBean = (ReceberPagarPlanoContaBean) bean;
		}
		if (bean == null)
			return;
		Iterator it = planosContas.iterator();
		boolean inserirBean = true;
		while (it.hasNext()) {
			if (tipoTela == TIPO_LANCAMENTO) {
				LancamentoPlanoContaBean aux = (LancamentoPlanoContaBean) it
						.next();
				// A row matches on equal reduced codes and on the stored origin's code text
				// equalling the new row's origin string.
				if (lBean != null)
					if (aux.getPlanoConta().getReduzido().intValue() == lBean.getPlanoConta().getReduzido().intValue())
						if (aux.getOrigem().getCodigo().toString().equals(lBean.getOrigem().toString())) {
							if (!aux.isRemover()) {
								BigDecimal valor = new BigDecimal(lBean.getValor().doubleValue());
								// Unlike the centro version, only plano edit mode stops the sum.
								// Example: a row of 100 plus a new 50 gives 150; in edit mode it
								// gives 50.
								if (somarValor && !isAlterandoPlanoConta()) {
									BigDecimal somaValor = new BigDecimal(Double.valueOf(Funcoes.limpaDecimal(aux.getValor())).doubleValue());
									valor = valor.add(
													somaValor,
													new MathContext(
															valor.precision() >= somaValor
																	.precision() ? valor
																	.precision() + 1
																	: somaValor
																			.precision() + 1,
															RoundingMode.HALF_UP));
								}
								// Saved rows are marked alterar; rows still pending insertion stay
								// as inserts.
								if (!aux.isInserir())
									aux.setAlterar(true);

								aux.setRemover(false);
								aux.setValor(valor.doubleValue());
							} else {
								// A revived flagged row takes the new value as is.
								aux.setRemover(false);
								aux.setValor(lBean.getValor());
							}
							inserirBean = false;
							break;
						}
			} else {
				if (tipoTela == TIPO_RECEBER_PAGAR) {
					ReceberPagarPlanoContaBean aux = (ReceberPagarPlanoContaBean) it
							.next();
					if (rBean != null)
						if (aux.getPlanoConta().getReduzido().intValue() == rBean.getPlanoConta().getReduzido().intValue())
							if (aux.getOrigem().getCodigo().toString()
									.equals(rBean.getOrigem().toString())) {
								if (!aux.isRemover()) {
									BigDecimal valor = new BigDecimal(rBean
											.getValor().doubleValue());

									if (somarValor && !isAlterandoPlanoConta()) {
										BigDecimal somaValor = new BigDecimal(
												Double
												.valueOf(
																Funcoes.limpaDecimal(aux.getValor()))
																.doubleValue());
										valor = valor
												.add(
														somaValor,
														new MathContext(
																valor
																		.precision() >= somaValor
																		.precision() ? valor
																		.precision() + 1
																		: somaValor
																				.precision() + 1,
																RoundingMode.HALF_UP));
									}
									if (!aux.isInserir())
										aux.setAlterar(true);
									aux.setRemover(false);
									aux.setValor(valor.doubleValue());
								} else {
									aux.setRemover(false);
									aux.setValor(rBean.getValor());
								}
								inserirBean = false;
								break;
							}
				}
			}
		}
		// No match was found, so the bean is appended.
		if (inserirBean)
			if (tipoTela == TIPO_LANCAMENTO) {
				planosContas.add(lBean);
			} else {
				planosContas.add(rBean);
			}
		// The grid is rebuilt and the fields reset to the filial's default origin.
		limparPlanoConta();
		popularPlanoConta();
		// Limpa dados da janela
		textCodigoPlanoConta.setText("");
		textDescricaoPlanoConta.setText("");
		textValorPlano.setText("");
		comboPlano.setSelectedIndex(getIndiceOrigemPadrao(comboPlano));
		// Para cada centro de custo definido no plano de contas, configurar o
		// valor para fazer a inserção proporcional
		if (gerarCentroCusto) {
			// Centros are generated from the bean just entered, not from the merged row. Example:
			// a row of 100 plus 50 becomes 150, and each centro receives its share of 50, which is
			// added to its existing row.
			if (tipoTela == TIPO_LANCAMENTO)
				gerarCentroCusto(lBean, somarValor);
			else
				gerarCentroCusto(rBean, somarValor);
		}
	}

	/**
	 * Gera o centro de custo automaticamente ao adicionar o Plano de Contas, se for necessario
	 * @param bean
	 * @param somarValor
	 */
	@SuppressWarnings("unchecked")
	private void gerarCentroCusto(AbstractThreadBean bean, boolean somarValor) {
		// Builds one centro per link between the plano and a centro of the filial and passes each
		// to adicionarCentroCusto; a null plano bean is ignored.
		if (bean == null)
			return;
		// Inner class para definir os dados de centro de custo do plano de contas
		class DadosCCustoPConta {
			/**
			 * The share of the plano value that goes to one linked centro, computed once in the
			 * constructor.
			 */
			private CentroCustoVO centroCusto;
			private double percentual;
			private double valorOriginal;
			private double valor;

			public DadosCCustoPConta(FilialVO filial, PlanoContaVO planoConta,
					CentroCustoVO centroCusto, double percentual,
					double valorOriginal) {
				this.centroCusto = centroCusto;
				this.percentual = percentual;
				this.valorOriginal = valorOriginal;
				calculaValor();
			}

			/**
			 * The percentage becomes a fraction with four significant digits, then multiplies the
			 * plano value. Example: 33.33% of 200 gives 0.3333 and then 66.66; 25% of 200 gives
			 * 50.
			 */
			private void calculaValor() {
				BigDecimal valorOriginal = new BigDecimal(this.valorOriginal);
				BigDecimal percentual = new BigDecimal(this.percentual);
				percentual = percentual.divide(new BigDecimal(100),
						new MathContext(4, RoundingMode.HALF_UP));
				valorOriginal = valorOriginal
						.multiply(
								percentual,
								new MathContext(valorOriginal.precision() + 2,
										RoundingMode.HALF_UP));
				this.valor = valorOriginal.doubleValue();
			}

			public double getValor() {
				return valor;
			}

			public CentroCustoVO getCentroCusto() {
				return centroCusto;
			}
		}

		ArrayList<DadosCCustoPConta> dados = new ArrayList<DadosCCustoPConta>();

		// Verifica se o plano de contas possui automaticamente um centro de
		// custo associado

		HashSet setCCustoPConta = null;
		LancamentoPlanoContaBean lBean = null;
		ReceberPagarPlanoContaBean rBean = null;
		if (tipoTela == TIPO_LANCAMENTO) {
			lBean = (LancamentoPlanoContaBean) bean;
			// Looks up the links by filial code and plano reduced code, and casts the result to
			// HashSet.
			setCCustoPConta = (HashSet) new CentroCustoPlanoContaService()
					.getBean(lBean.getFilial().getCodigo().toString(), lBean
							.getPlanoConta().getReduzido().toString());
		} else if (tipoTela == TIPO_RECEBER_PAGAR) {
			rBean = (ReceberPagarPlanoContaBean) bean;
			setCCustoPConta = (HashSet) new CentroCustoPlanoContaService()
					.getBean(rBean.getFilial().getCodigo().toString(), rBean
							.getPlanoConta().getReduzido().toString());
		}

		CentroCustoPlanoContaBean aux = null;
		Iterator it = null;
		// With no links the dados list stays empty, and no centros are added.
		if (setCCustoPConta != null) {
			it = setCCustoPConta.iterator();
			DadosCCustoPConta item = null;
			while (it.hasNext()) {
				aux = (CentroCustoPlanoContaBean) it.next();
				item = null;
				if (tipoTela == TIPO_LANCAMENTO) {
					if (lBean != null)
						item = new DadosCCustoPConta(aux.getFilial(), aux
								.getPlanoConta(), aux.getCentroCusto(), aux
								.getPercentual(), lBean.getValor());
				} else if (tipoTela == TIPO_RECEBER_PAGAR)
					if (rBean != null)
						item = new DadosCCustoPConta(aux.getFilial(), aux
								.getPlanoConta(), aux.getCentroCusto(), aux
								.getPercentual(), rBean.getValor());
				dados.add(item);
			}
		}
		it = dados.iterator();
		while (it.hasNext()) {
			DadosCCustoPConta dadosCentro = (DadosCCustoPConta) it.next();
			if (tipoTela == TIPO_LANCAMENTO) {
				// Each centro copies the plano's filial, station, origin and plano, so the merge
				// key and removerPlanoConta()'s cascade both line up with the plano row.
				LancamentoCentroCustoBean lCentro = new LancamentoCentroCustoBean();
				if (lBean != null) {
					lCentro.setFilial(lBean.getFilial());
					lCentro.setEstacao(lBean.getEstacao());
					lCentro.setOrigem(lBean.getOrigem());
					lCentro.setPlanoConta(lBean.getPlanoConta());
				}
				lCentro.setCentroCusto(dadosCentro.getCentroCusto());
				lCentro.setValor(dadosCentro.getValor());

				// The caller's somarValor passes through, so a repeated plano adds to existing
				// centros unless an edit is in progress.
				adicionarCentroCusto(lCentro, somarValor);

			} else if (tipoTela == TIPO_RECEBER_PAGAR) {
				// The receber/pagar version copies no station, matching
				// getBeanPreenchidoCentroCusto for that type.
				ReceberPagarCentroCustoBean rCentro = new ReceberPagarCentroCustoBean();
				if (rBean != null) {
					rCentro.setFilial(rBean.getFilial());
					rCentro.setOrigem(rBean.getOrigem());
					rCentro.setPlanoConta(rBean.getPlanoConta());
				}
				rCentro.setCentroCusto(dadosCentro.getCentroCusto());
				rCentro.setValor(dadosCentro.getValor());

				adicionarCentroCusto(rCentro, somarValor);

			}
		}

		// adicionarCentroCusto has already rebuilt the model; this only forces the table to
		// refresh its display.
		tableCentroCusto.revalidate();
		tableCentroCusto.repaint();
	}
	/**
	 * Preenche a tabela de Plano de Contas para exibir ao usuário
	 */
	@SuppressWarnings("unchecked")
	public void popularPlanoConta() {
		// Returns without filling while no parent bean is set; otherwise the debit/credit type is
		// derived once, as in popularCentroCusto.
		if (bean == null)
			return;
		AbstractThreadBean pc = null;
		double total = 0;
		if (tipoDebitoCredito == null && bean != null) {

			if (bean instanceof ReceberPagarBean)
				if (((ReceberPagarBean) bean).getTipo().equalsIgnoreCase("R"))
					tipoDebitoCredito = "C";
				else
					tipoDebitoCredito = "D";

			else
				tipoDebitoCredito = ((LancamentoBean) bean).getTipo();
		}
		if (tipoTela == TIPO_LANCAMENTO) {
			LancamentoPlanoContaBean plano = null;
			Iterator it = planosContas.iterator();
			while (it.hasNext()) {
				pc = (AbstractThreadBean) it.next();
				plano = (LancamentoPlanoContaBean) pc;
				if (!plano.isRemover()) {
					// Column 5 holds the bean itself; the view hides it.
					modelPlanoConta.addRow(new Object[] {
							Integer.toString(plano.getPlanoConta().getReduzido().intValue()),
							plano.getPlanoConta().getDescricao(),
							plano.getPlanoConta().getConta(),
							plano.getOrigem(),
							Funcoes.formataDecimal(plano.getValor().doubleValue()), plano });

					// The same sign rule as the centro total. Example: on a credit, A 100 and S 30
					// show 70,00.
					if (plano.getPlanoConta() != null
							&& plano.getPlanoConta().getOperacao() != null
							&& plano.getPlanoConta().getOperacao().equalsIgnoreCase("S")) {
						if (tipoDebitoCredito.equalsIgnoreCase("C"))
							total -= plano.getValor();
						else
							total += plano.getValor();
					} else {
						if (tipoDebitoCredito.equalsIgnoreCase("C"))
							total += plano.getValor();
						else
							total -= plano.getValor();
					}
				}
			}
		} else {
			ReceberPagarPlanoContaBean plano = null;
			Iterator it = planosContas.iterator();
			while (it.hasNext()) {
				pc = (AbstractThreadBean) it.next();
				plano = (ReceberPagarPlanoContaBean) pc;
				if (!plano.isRemover()) {
					modelPlanoConta.addRow(new Object[] {
							Integer.toString(plano.getPlanoConta().getReduzido().intValue()),
							plano.getPlanoConta().getDescricao(),
							plano.getPlanoConta().getConta(),
							plano.getOrigem(),
							Funcoes.formataDecimal(plano.getValor().doubleValue()), plano });

					if (plano.getPlanoConta() != null
							&& plano.getPlanoConta().getOperacao() != null
							&& plano.getPlanoConta().getOperacao().equalsIgnoreCase("S")) {
						if (tipoDebitoCredito.equalsIgnoreCase("C"))
							total -= plano.getValor();
						else
							total += plano.getValor();
					} else {
						if (tipoDebitoCredito.equalsIgnoreCase("C"))
							total += plano.getValor();
						else
							total -= plano.getValor();
					}
				}
			}
		}
		// The total covers only the rows not flagged for removal.
		labelValorTotalPlano.setText(Funcoes.formataDecimal(total));
	}

	/**
	 * Limpa a Tabela de Plano de Contas 
	 */
	private void limparPlanoConta() {
		// Empties only the model; the list and its flags are kept.
		while (modelPlanoConta.getRowCount() > 0)
			modelPlanoConta.removeRow(0);
	}

	/**
	 *Verifica se o Plano de Contas é o último nível
	 * @param conta
	 * @return
	 */

	private boolean validaUltimoNivelPlanoConta(String conta) {
		// A conta is at the deepest level when it has as many dot-separated parts as the mask.
		// Example: mask "9.99.999" has 3 parts, so "1.01.001" passes and "1.01" fails.
		int sP = conta.split("\\.").length;
		int sM = ParametrosGerais.getMascaraPlanoConta().split("\\.").length;
		return sP == sM;
	}

	/**
	 * Verifica se o Centro de Custo é o último nível
	 * @param conta
	 * @return
	 */
	private boolean validaUltimoNivelCentroCusto(String conta) {
		// Same rule as validaUltimoNivelPlanoConta, using the centro de custo mask.
		int sP = conta.split("\\.").length;
		int sM = ParametrosGerais.getMascaraCentroCusto().split("\\.").length;
		return sP == sM;
	}

	/************************************************************************************************************************
	 * 
	 * Métodos relacionados a configuração do componente no sistema
	 * 
	 */

	public void setBean(AbstractThreadBean bean) {
		// The popular methods do nothing until a bean is set here or through atualizar.
		this.bean = bean;
	}

	public void setService(AbstractThreadService service) {
		tService = service;
	}

	public void setSomenteLeitura(boolean somenteLeitura) {
		this.somenteLeitura = somenteLeitura;
	}

	/**
	 * Busca o valor do título, descontando os planos de contas cadastrados
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public double buscaValorTituloPlano() {
		// Suggests the value still to be assigned: the current title total netted against the
		// active planos. With the field already filled, it returns the typed value when positive
		// and 0 otherwise.
		double valor = 0.0;
		PlanoContaVO planoAux = null;
		// The suggestion is computed only when a parent bean exists and the field is empty.
		if (bean != null && Funcoes.textoVazio(textValorPlano.getText())) {
			bean = tela.buscaBeanPreenchido(this);
			if (bean instanceof ReceberPagarBean) {
				bean = FinanceiroUtil
						.atualizaTotalSemRecalculo((ReceberPagarBean) bean);
				valor = ((ReceberPagarBean) bean).getValorTotal();
			} else {
				// A lançamento total is recalculated twice: once without recalculation of values,
				// then through atualizaTotal.
				bean = FinanceiroUtil
						.atualizaTotalSemRecalculo((LancamentoBean) bean);
				bean = FinanceiroUtil
						.atualizaTotal(bean);
				valor = ((LancamentoBean) bean).getValorTotal();
			}
			AbstractThreadBean o;
			if (planosContas != null && planosContas.size() > 0)
				// Faz o saldo com todos os objetos existentes
				for (Iterator i = planosContas.iterator(); i != null
						&& i.hasNext();) {
					o = (AbstractThreadBean) i.next();

					// On a credit, "A" rows reduce the remainder and other rows raise it; on a
					// debit the reverse. Example: a credit total of 100 with an A row of 60
					// suggests 40.
					if (tipoTela == TIPO_LANCAMENTO) {
						LancamentoPlanoContaBean lanctoPlanoAux = (LancamentoPlanoContaBean) o;
						if (lanctoPlanoAux.isRemover())
							continue;
						planoAux = lanctoPlanoAux.getPlanoConta();
						if (planoAux != null) {
							if (planoAux.getOperacao()
									.equalsIgnoreCase("A"))
								if (tipoDebitoCredito.equalsIgnoreCase("C"))
									valor -= ((LancamentoPlanoContaBean) o).getValor();
								else
									valor += ((LancamentoPlanoContaBean) o).getValor();
							else if (tipoDebitoCredito
									.equalsIgnoreCase("C"))
								valor += ((LancamentoPlanoContaBean) o).getValor();
							else
								valor -= ((LancamentoPlanoContaBean) o).getValor();
						}
					} else {
						ReceberPagarPlanoContaBean recPagPlanoAux = (ReceberPagarPlanoContaBean) o;
						if (recPagPlanoAux.isRemover())
							continue;
						planoAux = recPagPlanoAux.getPlanoConta();
						if (planoAux != null) {
							if (planoAux.getOperacao()
									.equalsIgnoreCase("A"))
								if (tipoDebitoCredito.equalsIgnoreCase("C"))
									valor -= ((ReceberPagarPlanoContaBean) o).getValor();
								else
									valor += ((ReceberPagarPlanoContaBean) o).getValor();
							else if (tipoDebitoCredito
									.equalsIgnoreCase("C"))
								valor += ((ReceberPagarPlanoContaBean) o).getValor();
							else
								valor -= ((ReceberPagarPlanoContaBean) o).getValor();
						}
					}
				}
			// Corrige o sinal quando o saldo é negativo e o plano de contas é de subtração
			if (valor < 0 && !Funcoes.textoVazio(textCodigoPlanoConta)) {
				PlanoContaVO plano = null;
				try {
					plano = (PlanoContaVO) new PlanoContaService().getVO(getFilial(), textCodigoPlanoConta.getText());
				} catch (Exception ex) {

				}
				if (plano != null && plano.getOperacao() != null
						&& plano.getOperacao().equalsIgnoreCase("S"))
					valor *= -1;
			}
			return valor;
		}
		// Já tem um valor informado
		Double valorInformado = Double.valueOf(Funcoes.limpaDecimal(textValorPlano.getText()));
		if (valorInformado > 0)
			return valorInformado;
		else
			return 0.0;
	}

	/**
	 * Busca o valor do título, descontando os centros de custo cadastrados
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void buscaValorTituloCentro() {
		// Same netting as buscaValorTituloPlano over the active centros. The result goes straight
		// into the value field through carregarValorCentroCusto, which leaves it blank for zero or
		// less.
		double valor = 0.0;
		CentroCustoVO centroAux = null;
		if (bean != null)
			if (Funcoes.textoVazio(textValorCentro.getText())) {
				bean = tela.buscaBeanPreenchido(this);
				if (bean instanceof ReceberPagarBean) {
					bean = FinanceiroUtil.atualizaTotalSemRecalculo((ReceberPagarBean) bean);
					valor = ((ReceberPagarBean) bean).getValorTotal();
				} else {
					// A lançamento's values are updated to dataBaixa, or to now when it is null,
					// before its total is recalculated.
					bean = FinanceiroUtil.atualizaValores(bean,
									dataBaixa == null ? GregorianCalendar.getInstance().getTime(): dataBaixa);
					bean = FinanceiroUtil.atualizaTotal(bean);
					valor = ((LancamentoBean) bean).getValorTotal();
				}

				AbstractThreadBean o;
				if (centrosCusto != null && centrosCusto.size() > 0)
					// Faz o saldo com todos os objetos existentes
					for (Iterator i = centrosCusto.iterator(); i != null
							&& i.hasNext();) {
						o = (AbstractThreadBean) i.next();

						if (tipoTela == TIPO_LANCAMENTO) {
							LancamentoCentroCustoBean lanctoCentroAux = (LancamentoCentroCustoBean) o;
							if (lanctoCentroAux.isRemover())
								continue;
							centroAux = lanctoCentroAux.getCentroCusto();
							if (centroAux != null)
								if (centroAux.getOperacao()
										.equalsIgnoreCase("A"))
									if (tipoDebitoCredito.equalsIgnoreCase("C"))
										valor -= ((LancamentoCentroCustoBean) o).getValor();
									else
										valor += ((LancamentoCentroCustoBean) o).getValor();
								else if (tipoDebitoCredito
										.equalsIgnoreCase("C"))
									valor += ((LancamentoCentroCustoBean) o).getValor();
								else
									valor -= ((LancamentoCentroCustoBean) o).getValor();
						} else {
							ReceberPagarCentroCustoBean recPagCentroAux = (ReceberPagarCentroCustoBean) o;
							if (recPagCentroAux.isRemover())
								continue;
							centroAux = recPagCentroAux.getCentroCusto();
							if (centroAux != null) {
								if (centroAux.getOperacao()
										.equalsIgnoreCase("A"))
									if (tipoDebitoCredito.equalsIgnoreCase("C"))
										valor -= ((ReceberPagarCentroCustoBean) o).getValor();
									else
										valor += ((ReceberPagarCentroCustoBean) o).getValor();
								else if (tipoDebitoCredito
										.equalsIgnoreCase("C"))
									valor += ((ReceberPagarCentroCustoBean) o).getValor();
								else
									valor -= ((ReceberPagarCentroCustoBean) o).getValor();
							}
						}
					}
				// Corrige o sinal para caso de o Centro de Custo for de abatimento
				if (valor < 0 && !Funcoes.textoVazio(textCodigoCentroCusto)) {
					CentroCustoVO centro = null;
					try {
						centro = (CentroCustoVO) new CentroCustoService().getVO(getFilial(), textCodigoCentroCusto.getText());
					} catch (Exception ex) {

					}
					if (centro != null
							&& centro.getOperacao().equalsIgnoreCase("S"))
						valor *= -1;
				}
				carregarValorCentroCusto(valor);
			}
	}

	public void focalizarPlanoContas() {
		// Focus is requested only when the field is enabled, so it respects access and read-only
		// state.
		if (textCodigoPlanoConta.isEnabled())
			ScreenUtil.requisitarFoco(textCodigoPlanoConta);
	}

	public void focalizarCentroCusto() {
		if (textCodigoCentroCusto.isEnabled())
			ScreenUtil.requisitarFoco(textCodigoCentroCusto);
	}

	/**
	 * Adiciona o titulo ao painel de plano de contas
	 * 
	 * @param titulo
	 */
	public void setTituloPlanoContas(String titulo) {
		// A null title removes the border entirely instead of showing an empty titled one.
		if (titulo == null)
			panelPlanoConta.setBorder(null);
		else
			panelPlanoConta.setBorder(new TitledBorder(titulo));
	}

	/**
	 * Adiciona o titulo ao painel de centro de custo
	 * 
	 * @param titulo
	 */
	public void setTituloCentroCusto(String titulo) {
		if (titulo == null)
			panelCentroCusto.setBorder(null);
		else
			panelCentroCusto.setBorder(new TitledBorder(titulo));

	}

	/**
	 * Only hides or shows the sub-panel; its lists and flags are unchanged.
	 */
	public void setPainelPlanoContaVisivel(boolean isVisivel) {
		panelPlanoConta.setVisible(isVisivel);
	}

	public void setPainelCentroCustoVisivel(boolean isVisivel) {
		panelCentroCusto.setVisible(isVisivel);
	}

	public void setFilial(String filialDestino) {
		// Only changes the filial that later queries and new beans use; the origin combos keep
		// their items until carregarCombo is called again.
		this.filialTransferencia = filialDestino;
	}

}
