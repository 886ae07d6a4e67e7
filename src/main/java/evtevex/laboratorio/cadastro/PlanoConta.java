/*
 * Swing form for maintaining chart-of-accounts records and the cost centers split across each one,
 * with getStatus deciding which fields are enabled. The account is shown in two fields: the
 * parent's full account, filled by validaPai after a parent lookup, and the child segment, whose
 * mask and next free number come from the configured plan mask through getMascaraFilho and
 * verificaProximaConta. Many decisions hang on validaUltimoNivel, which compares the segment count
 * of parent plus child with the mask's; only last-level accounts take an operation type and cost
 * centers. Cost centers live in the centrosCusto list and the table is always rebuilt from it.
 * salvar runs validaCampos, builds the bean with getBeanPreenchido and passes it to the service.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.util.TiposApropriacao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.CentroCustoPlanoContaBean;
import evtevex.model.bean.cadastro.financeiro.PlanoContaBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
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
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.JOptionPane;

public class PlanoConta extends FrmCadPadraoBean {

	private JLabel labelReduzido = new JLabel("Reduzido:");
	private JLabel labelPai = new JLabel("Pai:");
	private JLabel labelDescricao = new JLabel("Descrição:");
	private JLabel labelConta = new JLabel("Conta:");
	private JLabel labelTipo = new JLabel("Tipo:");
	private JLabel labelApropriacao = new JLabel("Apropriação:");
	/**
	 * Holds the record's reduzido code; controlaCampos keeps it disabled, so it is only filled by
	 * preencherCampos and read back by getBeanPreenchido at status 3 and by validaConta.
	 */
	private TTextField textReduzido = new TTextField(5, TTextField.INTEIRO);
	private TTextField textDescricao = new TTextField(100,
			TTextField.TEXTO);
	/**
	 * Parent's reduzido code; losing focus triggers buscaPai(String), which fills textDescricaoPai
	 * and textContaPai or marks the parent "Não cadastrado".
	 */
	private TTextField textCodigoPai = new TTextField(5, TTextField.INTEIRO);
	private TTextField textDescricaoPai = new TTextField();
	/**
	 * Child segment only; the full account is textContaPai + "." + this text, and its mask is
	 * replaced by montaMascara whenever it is refilled.
	 */
	private TTextField textConta = new TTextField(50, TTextField.TEXTO);
	/**
	 * Read-only copy of the parent's full account, set only from validaPai or preencherCampos;
	 * getMascaraFilho counts its segments to pick the child mask.
	 */
	private TTextField textContaPai = new TTextField(50, TTextField.TEXTO);
	/**
	 * The first letter of each item ("R" or "D") is what is stored as the bean's tipo and matched
	 * when a record or parent is loaded.
	 */
	private JComboBox comboTipo = ComponenteFactory.novoJComboBox(new String[] {"Receita",
			"Despesa"});
	private JComboBox comboApropriacao = ComponenteFactory
			.novoJComboBox(TiposApropriacao.getTiposApropriacao());
	private JButton buttonBuscaPai = new JButton();
	private JPanel panelCentroCusto = new JPanel(new GridBagLayout());
	private DefaultTableModel modelCentroCusto;
	private JTable tableCentroCusto;
	private JScrollPane scrollCentroCusto;
	private JLabel labelCentroCusto = new JLabel("Código");
	private JLabel labelPercentual = new JLabel("Percentual");
	private TTextField textCodigoCentroCusto = new TTextField(5, TTextField.INTEIRO);
	private JButton buttonBuscaCentroCusto = new JButton();
	private TTextField textDescricaoCentroCusto = new TTextField();
	private TTextField textPercentual = new TTextField(5, TTextField.MONETARIO, 2);
	private JButton buttonAdicionarCentroCusto = new JButton("OK");
	/**
	 * Only meaningful for last-level accounts; its text is converted with Tipos.getTipoOperacao on
	 * save and compared with a cost center's operation in adicionarCentroCusto.
	 */
	private JComboBox comboTipoOperacao = ComponenteFactory.novoJComboBox(new String[] {"Adição",
			"Subtração"});
	private JLabel labelTipoOperacao = new JLabel("Tipo Operação:");
	/**
	 * In-memory cost-center links for the current account, including entries flagged for removal,
	 * which stay in the list so the service receives them; the table shows only unflagged entries.
	 */
	private ArrayList<CentroCustoPlanoContaBean> centrosCusto;
	private CentroCustoService centroCustoService = new CentroCustoService();
	/**
	 * reduzido of the last saved record, exposed through getRetornoParaPesquisa.
	 */
	private String retornoParaPesquisa = "";

	public PlanoConta() {
		this.setName("PlanoConta");
		this.setLabelDescricao("Cadastro de Planos de Contas");
		this.setLabelFormulario("Cadastro de Planos de Contas");
		this.setIcone(ImagemUtils
				.carregaImagemEvtevex("cadastros/plano_contas.jpg"));
		Dimension d;
		this.textReduzido.setPreferredSize(d = new Dimension(60, 20));
		this.textReduzido.setName("textReduzido");
		this.textReduzido.setMinimumSize(d);
		this.textDescricao.setPreferredSize(d = new Dimension(450, 20));
		this.textDescricao.setName("textDescricao");
		this.textDescricao.setMinimumSize(d);
		this.textCodigoPai.setPreferredSize(d = new Dimension(60, 20));
		this.textCodigoPai.setName("textCodigoPai");
		this.textCodigoPai.setMinimumSize(d);
		// After a typed parent code is resolved, the operation combo is enabled only if parent
		// plus current child segment now reach the last mask level.
		this.textCodigoPai.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				buscaPai(textCodigoPai.getText());
				if (!(validaUltimoNivel())) {
					comboTipoOperacao.setEnabled(false);
				} else {
					comboTipoOperacao.setEnabled(true);
				}
			}
		});
		this.buttonBuscaPai.setFocusable(false);
		this.buttonBuscaPai.setName("buttonBuscaPai");
		this.buttonBuscaPai.setText("");
		this.buttonBuscaPai.setPreferredSize(d = new Dimension(20, 20));
		this.buttonBuscaPai.setMinimumSize(d);
		Funcoes.imagemPesquisa(this.buttonBuscaPai);
		this.comboTipoOperacao.setName("comboTipoOperacao");
		this.buttonBuscaPai.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buscaPai();
				if (!(validaUltimoNivel())) {
					comboTipoOperacao.setEnabled(false);
				} else {
					comboTipoOperacao.setEnabled(true);
				}
			}
		});
		this.textDescricaoPai.setPreferredSize(d = new Dimension(370, 20));
		this.textDescricaoPai.setName("textDescricaoPai");
		this.textDescricaoPai.setMinimumSize(d);
		this.textDescricaoPai.setEditable(false);
		this.textDescricaoPai.setFocusable(false);
		this.textConta.setPreferredSize(d = new Dimension(100, 20));
		this.textConta.setName("textConta");
		this.textConta.setMinimumSize(d);
		// Fires only when the child field is empty, so an entered or loaded segment is not
		// overwritten; it installs the child mask and proposes the next free number before
		// re-checking the level.
		this.textConta.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (Funcoes.textoVazio(textConta.getText())) {
					montaMascara();
					verificaProximaConta();
					if (!(validaUltimoNivel())) {
						comboTipoOperacao.setEnabled(false);
					} else {
						comboTipoOperacao.setEnabled(true);
					}
				}
			}
		});
		this.textContaPai.setPreferredSize(d = new Dimension(80, 20));
		this.textContaPai.setName("textContaPai");
		this.textContaPai.setMinimumSize(d);
		this.textContaPai.setEditable(false);
		this.textContaPai.setFocusable(false);
		this.textContaPai.setHorizontalAlignment(SwingConstants.RIGHT);
		this.comboTipo.setPreferredSize(d = new Dimension(100, 20));
		this.comboTipo.setName("comboTipo");
		this.comboTipo.setMinimumSize(d);
		this.comboApropriacao.setName("comboApropriacao");
		this.comboApropriacao.setPreferredSize(d = new Dimension(300, 20));
		this.comboApropriacao.setMinimumSize(d);
		// Has no body; comboApropriacao is also kept disabled by controlaCampos.
		this.comboApropriacao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		this.comboTipoOperacao.setName("comboTipoOperacao");
		this.comboTipoOperacao.setPreferredSize(d = new Dimension(100, 20));
		this.comboTipoOperacao.setMinimumSize(d);
		this.comboTipoOperacao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (!(validaUltimoNivel())) {
					comboTipoOperacao.setEnabled(false);
				} else {
					comboTipoOperacao.setEnabled(true);
				}
			}
		});
		this.textCodigoCentroCusto.setName("textCodigoCentroCusto");
		this.textCodigoCentroCusto.setPreferredSize(d = new Dimension(60, 20));
		this.textCodigoCentroCusto.setMinimumSize(d);
		// Resolves a typed cost-center code into its description, or "Não cadastrado", which
		// adicionarCentroCusto rejects.
		this.textCodigoCentroCusto.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				buscaCentroCusto(textCodigoCentroCusto.getText());
			}
		});
		this.buttonBuscaCentroCusto.setName("buttonBuscaCentroCusto");
		this.buttonBuscaCentroCusto.setFocusable(false);
		this.buttonBuscaCentroCusto.setText("");
		this.buttonBuscaCentroCusto.setPreferredSize(d = new Dimension(20, 20));
		this.buttonBuscaCentroCusto.setMinimumSize(d);
		Funcoes.imagemPesquisa(this.buttonBuscaCentroCusto);
		this.buttonBuscaCentroCusto.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buscaCentroCusto();
			}
		});
		this.textDescricaoCentroCusto.setName("textDescricaoCentroCusto");
		this.textDescricaoCentroCusto.setPreferredSize(d = new Dimension(200, 20));
		this.textDescricaoCentroCusto.setMinimumSize(d);
		this.textDescricaoCentroCusto.setEditable(false);
		this.textDescricaoCentroCusto.setFocusable(false);
		this.textPercentual.setName("textPercentual");
		this.textPercentual.setPreferredSize(d = new Dimension(70, 20));
		this.textPercentual.setMinimumSize(d);
		this.buttonAdicionarCentroCusto.setName("buttonAdicionarCentroCusto");
		this.buttonAdicionarCentroCusto.setPreferredSize(d = new Dimension(40,
				20));
		this.buttonAdicionarCentroCusto.setMinimumSize(d);
		this.buttonAdicionarCentroCusto.setMargin(new Insets(2, 2, 2, 2));
		this.buttonAdicionarCentroCusto.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarCentroCusto();
			}
		});
		this.panelCentroCusto
				.setBorder(new TitledBorder("Centros de Custo Associados"));
		this.panelCentroCusto.setPreferredSize(d = new Dimension(450, 250));
		this.panelCentroCusto.setMinimumSize(d);
		// inicia a tabela de centros de custo
		this.modelCentroCusto = new DefaultTableModel(new Object[][] {},
				new String[] { "Código", "Centro de Custo", "Conta",
				"Percentual" }) {

			// Cells are read-only; rows change only through popularCentrosCusto after the list is
			// edited.
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			// Column class is taken from the first row's value so the TableRowSorter compares by
			// that type, for example Integer codes numerically in column 0; an empty table or null
			// cell falls back to Object.
			@Override
			public Class getColumnClass(int column) {
				Class returnValue = Object.class;
				if ((getRowCount() > 0) && (column >= 0)
						&& (column < getColumnCount())
						&& (getValueAt(0, column) != null)) {
					returnValue = getValueAt(0, column).getClass();
				}
				return returnValue;
			}
		};
		this.tableCentroCusto = new JTable(this.modelCentroCusto);
		this.tableCentroCusto.setName("tableCentroCusto");
		RowSorter<TableModel> sorterPrateleiras = new TableRowSorter<TableModel>(
				this.tableCentroCusto.getModel());
		this.tableCentroCusto.setRowSorter(sorterPrateleiras);
		// Delete on a selected row flags the matching cost center for removal after confirmation.
		this.tableCentroCusto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					removerCentroCusto();
				}
			}
		});
		// alterando o tamanho das colunas
		this.tableCentroCusto.getColumnModel().getColumn(0).setMinWidth(55);
		this.tableCentroCusto.getColumnModel().getColumn(0).setMaxWidth(55);
		this.tableCentroCusto.getColumnModel().getColumn(0)
		.setPreferredWidth(55);
		this.tableCentroCusto.getColumnModel().getColumn(0).setWidth(55);
		this.tableCentroCusto.getColumnModel().getColumn(2).setMinWidth(75);
		this.tableCentroCusto.getColumnModel().getColumn(2).setMaxWidth(75);
		this.tableCentroCusto.getColumnModel().getColumn(2)
		.setPreferredWidth(75);
		this.tableCentroCusto.getColumnModel().getColumn(2).setWidth(75);
		this.tableCentroCusto.getColumnModel().getColumn(3).setMinWidth(70);
		this.tableCentroCusto.getColumnModel().getColumn(3).setMaxWidth(70);
		this.tableCentroCusto.getColumnModel().getColumn(3)
		.setPreferredWidth(70);
		this.tableCentroCusto.getColumnModel().getColumn(3).setWidth(70);
		this.scrollCentroCusto = new JScrollPane(this.tableCentroCusto);
		this.scrollCentroCusto
		.setPreferredSize(d = new Dimension(450, 150));
		this.scrollCentroCusto.setMinimumSize(d);
		// monta o layout da tela
		this.painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1, 0, 1, 0);
		this.painelCentral.add(this.labelReduzido, c);
		c.gridx++;
		this.painelCentral.add(this.textReduzido, c);
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		this.painelCentral.add(this.labelPai, c);
		c.gridx++;
		this.painelCentral.add(this.textCodigoPai, c);
		c.gridx++;
		this.painelCentral.add(this.buttonBuscaPai, c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		this.painelCentral.add(this.textDescricaoPai, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// An empty label with weightx 1 takes the row's spare width so the parent fields stay
		// packed to the left.
		this.painelCentral.add(new JLabel(), c);
		c.gridy++;
		c.weightx = 0;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		this.painelCentral.add(this.labelDescricao, c);
		c.gridx++;
		c.gridwidth = 3;
		this.painelCentral.add(this.textDescricao, c);
		c.gridy++;
		c.gridx = 0;
		this.painelCentral.add(this.labelConta, c);
		c.gridx++;
		c.gridwidth = 2;
		// Parent account spans two columns and the child segment sits right after it, so the full
		// account reads left to right.
		this.painelCentral.add(this.textContaPai, c);
		c.insets = new Insets(1, 0, 1, 1);
		c.gridx += 2;
		this.painelCentral.add(this.textConta, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		this.painelCentral.add(this.labelTipo, c);
		c.gridx++;
		c.gridwidth = 3;
		this.painelCentral.add(this.comboTipo, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		this.painelCentral.add(this.labelTipoOperacao, c);
		c.gridx++;
		c.gridwidth = 3;
		this.painelCentral.add(this.comboTipoOperacao, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		this.painelCentral.add(this.labelApropriacao, c);
		c.gridx++;
		c.gridwidth = 3;
		this.painelCentral.add(this.comboApropriacao, c);
		c.gridy++;
		JPanel espaco = new JPanel();
		espaco.setPreferredSize(d = new Dimension(10, 20));
		espaco.setMaximumSize(d);
		this.painelCentral.add(espaco, c);
		c.gridy++;
		c.gridx = 1;
		c.gridwidth = 3;
		this.painelCentral.add(this.panelCentroCusto, c);
		// adiciona toda folga na tela
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 4;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		this.painelCentral.add(new JPanel(), c);
		// monta o painel de centros de custo

		c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 3;
		this.panelCentroCusto.add(this.labelCentroCusto, c);
		c.gridwidth = 1;
		c.gridx += 3;
		this.panelCentroCusto.add(this.labelPercentual, c);
		c.gridy++;
		c.gridx = 0;
		this.panelCentroCusto.add(this.textCodigoCentroCusto, c);
		c.gridx++;
		this.panelCentroCusto.add(this.buttonBuscaCentroCusto, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		this.panelCentroCusto.add(this.textDescricaoCentroCusto, c);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridx++;
		this.panelCentroCusto.add(this.textPercentual, c);
		c.gridx++;
		this.panelCentroCusto.add(this.buttonAdicionarCentroCusto, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 5;
		c.gridheight = 3;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		this.panelCentroCusto.add(this.scrollCentroCusto, c);
		// deixa todos os componentes em upper case ou o contrario
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		// Service is assigned before the first controlaCampos; listeners that use it fire only on
		// later user events.
		this.service = new PlanoContaService();
		this.controlaCampos();
	}

	@Override
	protected void controlaCampos() {
		this.textReduzido.setEnabled(false);
		this.textDescricao.setEnabled(getStatus() == 3
				|| getStatus() == 2);
		this.textCodigoPai.setEnabled(getStatus() == 2);
		this.textConta.setEnabled(getStatus() == 3
				|| getStatus() == 2);
		this.comboTipo.setEnabled(getStatus() == 3
				|| getStatus() == 2);
		this.comboApropriacao.setEnabled(false);
		this.buttonBuscaPai.setEnabled(this.getStatus() == 2);
		this.textCodigoCentroCusto.setEnabled(this.getStatus() == 2);
		this.buttonBuscaCentroCusto.setEnabled(this.getStatus() == 2);
		this.textPercentual.setEnabled(this.getStatus() == 2);
		this.buttonAdicionarCentroCusto.setEnabled(this.getStatus() == 2);
		this.comboTipoOperacao.setEnabled(this.getStatus() == 3
				|| this.getStatus() == 2);
	}

	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		PlanoContaBean bean = new PlanoContaBean();
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		// Only an existing record has its reduzido copied; at other statuses the field is left
		// unset.
		if (this.getStatus() == 3) {
			bean.setReduzido(Integer.parseInt(this.textReduzido.getText()));
		}
		String conta = this.textContaPai.getText();
		if (conta.trim().length() > 0) {
			conta = conta + ".";
		}
		conta = conta + this.textConta.getText( );
		int nivel = 0;
		if (!Funcoes.textoVazio(this.textContaPai.getText())) {
			nivel += this.textContaPai.getText().split("\\.").length;
		}
		if (!Funcoes.textoVazio(this.textConta.getText())) {
			nivel += this.textConta.getText().split("\\.").length;
		}
		bean.setFilial(filial);
		bean.setDescricao(this.textDescricao.getText());
		bean.setConta(conta);
		// Stores only the first letter of the selected type, matching the lookup in
		// preencherCampos and validaPai.
		bean.setTipo(this.comboTipo.getSelectedIndex() >= 0 ? ((String) this.comboTipo
				.getSelectedItem()).substring(0, 1) : "");
		Integer apropriar = null;
		// Selecting "Nenhuma" or nothing leaves apropriar null.
		if ((this.comboApropriacao.getSelectedIndex() >= 0)
				&& (((TiposApropriacao) this.comboApropriacao.getSelectedItem()) != TiposApropriacao.Nenhuma)) {
			apropriar = ((TiposApropriacao) this.comboApropriacao
					.getSelectedItem()).getTipo();
		}
		// Operation is set only for last-level accounts, matching validaCampos, which demands it
		// only there.
		if ((this.comboTipoOperacao.getSelectedIndex() >= 0)
				&& validaUltimoNivel()) {
			bean.setOperacao(Tipos.getTipoOperacao(this.comboTipoOperacao
					.getSelectedItem( ).toString( )));
		}
		bean.setApropriar(apropriar);
		bean.setNivel(nivel);
		// A parent that buscaPai could not find ("Não cadastrado") is not saved as the parent.
		if (!Funcoes.textoVazio(this.textCodigoPai.getText())
				&& !(this.textDescricaoPai.getText().equalsIgnoreCase("Não cadastrado"))) {
			bean.setPai(Integer.parseInt(this.textCodigoPai.getText()));
		}
		// The whole list, removal-flagged entries included, is copied into a set for the bean.
		bean.setCentrosCusto(new HashSet(this.centrosCusto));
		return bean;
	}

	@Override
	protected String getCopiaFiliais() {
		return ParametrosGerais.getCopiaPlanoConta();
	}

	@Override
	protected void limparCampos() {
		this.textReduzido.setText("");
		this.textDescricao.setText("");
		this.textCodigoPai.setText("");
		this.textDescricaoPai.setText("");
		this.textConta.setText("");
		this.textContaPai.setText("");
		this.comboTipo.setSelectedIndex(0);
		this.comboApropriacao.setSelectedIndex(-1);
		this.comboTipoOperacao.setSelectedIndex(-1);
		this.textConta.setFormatterFactory(null);
		this.textCodigoCentroCusto.setText("");
		this.textDescricaoCentroCusto.setText("");
		this.textPercentual.setText("");
		this.limparCentrosCusto();
		this.centrosCusto = new ArrayList<CentroCustoPlanoContaBean>();
	}

	@Override
	protected AbstractThreadBean pesquisar() {
		try {
			AbstractThreadVO vo = this.service.pesquisaVO(
					this.getTopLevelAncestor(),
					new PlanoContaVO(),
					"Pesquisando planos de contas",
					true);
			if (vo == null) {
				return null;
			}
			return (PlanoContaBean) this.service
					.voToBean((PlanoContaVO) vo,
							PlanoContaBean.class);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PlanoConta:153");
		}
		return null;
	}

	private void limparCentrosCusto() {
		// Removes from the top until empty, so the table can be refilled by popularCentrosCusto
		// without leftover rows.
		while (this.modelCentroCusto.getRowCount() > 0) {
			this.modelCentroCusto.removeRow(0);
		}
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean) {
		PlanoContaBean planoBean = (PlanoContaBean) bean;
		this.textReduzido.setText(Integer.toString(planoBean.getReduzido()
				.intValue()));
		if (planoBean.getPai() != null) {
			this.textCodigoPai.setText(planoBean.getPai().toString());
			this.buscaPai(Integer.toString(planoBean.getPai().intValue()));
		}
		this.montaMascara();
		this.textDescricao.setText(planoBean.getDescricao());
		String conta = planoBean.getConta();
		// Splits the stored account at its last dot: "1.02.005" shows "1.02" as parent and "005"
		// as child; an account without a dot goes wholly into the child field.
		if (conta.indexOf(".") >= 0) {
			this.textContaPai.setText(conta.substring(0,
					conta.lastIndexOf(".")));
			this.textConta.setValue(conta.substring(
					conta.lastIndexOf(".") + 1, conta.length()));
		} else {
			this.textConta.setText(conta);
		}
		for (int i = 0; i < this.comboTipo.getItemCount(); i++) {
			if (((String) this.comboTipo.getItemAt(i)).substring(0, 1)
					.equalsIgnoreCase(planoBean.getTipo())) {
				this.comboTipo.setSelectedIndex(i);
				break;
			}
		}
		// Only first-level accounts can change type; deeper ones keep the type inherited from
		// their parent in validaPai.
		if (planoBean.getNivel().intValue() == 1) {
			this.comboTipo.setEnabled(true);
		} else {
			this.comboTipo.setEnabled(false);
		}
		if (planoBean.getApropriar() != null) {
			this.comboApropriacao.setSelectedItem(TiposApropriacao
					.getTipoApropriacao(planoBean.getApropriar()));
		}
		if (planoBean.getOperacao() != null) {
			this.comboTipoOperacao.setSelectedItem(Tipos.tipoOperacao(planoBean
					.getOperacao()));
		}
		// Cost-center entry is allowed only when the loaded account has as many segments as the
		// plan mask, that is, it is last level.
		int sP = conta.split("\\.").length;
		int sM = ParametrosGerais.getMascaraPlanoConta()
				.split("\\.").length;
		this.textCodigoCentroCusto.setEnabled(sP == sM);
		this.buttonAdicionarCentroCusto.setEnabled(sP == sM);
		this.textPercentual.setEnabled(sP == sM);
		this.buttonBuscaCentroCusto.setEnabled(sP == sM);
		this.comboTipoOperacao.setEditable(sP == sM);
		// Table is cleared and then rebuilt from a fresh copy of the bean's links, so entries from
		// a previous record do not remain.
		this.limparCentrosCusto();
		this.centrosCusto = new ArrayList<CentroCustoPlanoContaBean>(
				planoBean.getCentrosCusto());
		this.popularCentrosCusto();
	}

	@Override
	public boolean validaCampos() {
		if (!this.validaConta()) {
			return false;
		} else if (Funcoes.textoVazio(this.textDescricao.getText())) {
			Funcoes.mensagem(this, "Descrição da conta não preenchida!",
					Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textDescricao);
			return false;
		} else if (this.comboTipo.getSelectedIndex() == -1) {
			Funcoes.mensagem(this, "Tipo de Conta não definido!",
					Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.comboTipo);
			return false;
		} else if (Funcoes.textoVazio(this.textConta.getText())) {
			Funcoes.mensagem(this, "Conta não definida!",
					Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(this.textConta);
			return false;
		}
		// Only entries not flagged for removal count: 60 + 40 totals 100 and passes, while 33.33
		// three times totals 99.99 and is rejected, since the sum must equal 100 exactly.
		double t = 0.0d;
		boolean temCentroCusto = false;
		for (CentroCustoPlanoContaBean c : this.centrosCusto) {
			if (!(c.isRemover())) {
				t += c.getPercentual().doubleValue();
				temCentroCusto = true;
			}
		}
		if (temCentroCusto
				&& validaUltimoNivel()
				&& (this.centrosCusto != null && this.centrosCusto.size() > 0)
				&& (t != 100.0d)) {
			Funcoes.mensagem(this, "Percentual total difere de 100%!",
					Funcoes.MENSAGEM_AVISO);
			return false;
		}
		// Last-level accounts must have an operation type chosen before saving.
		if (validaUltimoNivel()
				&& (this.comboTipoOperacao.getSelectedIndex() < 0)) {
			Funcoes.mensagem(this, "Selecione um tipo de operação para o Plano de Contas.", Funcoes.MENSAGEM_AVISO);
			if (this.comboTipoOperacao.isFocusable()) {
				this.comboTipoOperacao.grabFocus();
			}
			return false;
		}
		return true;
	}

	@Override
	public void defineAcessos() {
		this.setModuloAcesso(getModuloAcesso());
		this.setModuloInsere(Long.parseLong("0600300101"));
		this.setModuloEdita(Long.parseLong("0600300102"));
		this.setModuloApaga(Long.parseLong("0600300103"));
	}

	public static long getModuloAcesso() {
		return Long.parseLong("0600300100");
	}

	@Override
	public void editar() {
		this.limparCampos();
		PlanoContaVO voPlano = new PlanoContaVO();
		voPlano = ((PlanoContaVO) new PlanoContaService()
		.pesquisaVO(
				Laboratorio.getInstancia(),
				voPlano,
				"Planos de Contas",
				false));
		if (voPlano != null && voPlano.getReduzido() != null) {
			PlanoContaBean bean = null;
			try {
				bean = (PlanoContaBean) new PlanoContaService()
				.get(Variaveis.filialPadrao,
						String.valueOf(voPlano.getReduzido()));
			} catch (Exception e) {
				Funcoes.mensagem(
						this,
						"Não foi possível carregar dados do plano de contas.\n"
								+ e.getMessage(), Funcoes.MENSAGEM_AVISO);
			}
			if (bean != null) {
				this.setStatus(3);
				this.controlaCampos();
				this.preencherCampos(bean);
				this.painelCentral.grabFocus();
			}
			ScreenUtil.requisitarFoco(this.textDescricao);
		}
	}

	@Override
	public void novo() {
		// After the base class starts a new record, focus goes to the parent code, since the
		// parent decides the child mask.
		super.novo();
		ScreenUtil.requisitarFoco(this.textCodigoPai);
	}

	/**
	 * Builds the full account as getBeanPreenchido does; if the record's stored account already
	 * equals it (case-insensitive), the duplicate and children checks are skipped, so editing
	 * other fields of an unchanged account passes.
	 */
	private boolean validaConta() {
		boolean retorno = true;
		try {
			String conta = this.textContaPai.getText().trim();
			if (!Funcoes.textoVazio(conta)) {
				conta = conta + ".";
			}
			conta += this.textConta.getText().trim();
			if (!Funcoes.textoVazio(this.textReduzido.getText())) {
				PlanoContaVO vo = (PlanoContaVO) this.service.getVO(this.textReduzido.getText());
				if (vo != null) {
					if (vo.getConta().equalsIgnoreCase(conta)) {
						return true;
					}
				}
			}
			// A changed or new account that already exists is rejected.
			if (((PlanoContaService) this.service).contaExiste(conta)) {
				Funcoes.mensagem(this, "Conta já cadastrada.",
						Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(this.textConta);
				return false;
			}
			// An existing record whose account changes is rejected when it has child accounts.
			if (!Funcoes.textoVazio(this.textReduzido.getText())) {
				if (((PlanoContaService) this.service).contaExisteFilhos(this.textReduzido.getText())) {
					Funcoes.mensagem(this, "Conta possue filhos e não pode ser alterada.", Funcoes.MENSAGEM_AVISO);
					return false;
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PlanoConta:239");
			retorno = false;
		}
		return retorno;
	}

	@Override
	public void excluir() {
		AbstractThreadBean bean = this.pesquisar();
		if (bean != null) {
			this.preencherCampos(bean);
			if (Funcoes.mensagem ( this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA ) == 0) {
				try {
					String conta = Integer.toString(((PlanoContaBean) bean).getReduzido()
							.intValue());
					boolean retorno = ((PlanoContaService) this.service)
					.contaExisteFilhos(conta);
					if (retorno) {
						Funcoes.mensagem(this, "Conta não pode ser excluida, poís existem contas filhas dependentes.",
								Funcoes.MENSAGEM_AVISO);
						this.limparCampos();
						return;
					}
					this.service.gravaAutoCopiaSemCommit(bean,
							AbstractThreadService.DELETE,
							Variaveis.filialPadrao, this
							.getCopiaFiliais());
					// Called only after the delete write returns; on any exception
					// Conexao.anulaSQL is called instead.
					Conexao.arquivaSQL();
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
					}
					ErrorLogger.mostraMensagem( this.getTopLevelAncestor( ), e.getMessage(), e.getStackTrace(), "FrmCadPadraoBean:59");
				}
			}
			this.limparCampos();
		}
	}

	/**
	 * Looks up a parent by typed code; an empty code clears the parent fields, otherwise the
	 * result, null included, goes through validaPai.
	 */
	private void buscaPai(String codigo) {
		if (Funcoes.textoVazio(codigo)) {
			this.textCodigoPai.setText("");
			this.textDescricaoPai.setText("");
			this.textContaPai.setText("");
			return;
		}
		try {
			PlanoContaVO pai = (PlanoContaVO) ((PlanoContaService) this.service)
			.getVO(Variaveis.filialPadrao,
					codigo);
			validaPai(pai);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PlanoConta:358");
		}
	}

	/**
	 * Clears the parent fields first, then lets the user choose a parent in the search dialog; the
	 * choice is checked by validaPai like a typed code.
	 */
	private void buscaPai() {
		try {
			this.textCodigoPai.setText("");
			this.textDescricaoPai.setText("");
			PlanoContaVO pai = (PlanoContaVO) ((PlanoContaService) this.service)
			.pesquisaVO(this.getTopLevelAncestor(),
					new PlanoContaVO(),
					"Pesquisando planos de contas",
					false);
			validaPai(pai);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PlanoConta:374");
		}
	}

	/**
	 * A parent with as many segments as the mask is at the last level and is refused with its
	 * fields cleared. An accepted parent fills the parent fields, passes on its type with the type
	 * combo locked, and enables cost centers and operation only when the child will be last level:
	 * mask with 3 segments and parent "1.02" gives 2 + 1 = 3.
	 */
	private void validaPai(PlanoContaVO pai) {
		try {
			if (pai != null) {
				int sP = pai.getConta().split("\\.").length;
				int sM = ParametrosGerais.getMascaraPlanoConta()
				.split("\\.").length;
				if (sP == sM) {
					Funcoes.mensagem(this, "Conta do Último Nivel não pode ser pai!", Funcoes.MENSAGEM_AVISO);
					this.textCodigoPai.setText("");
					this.textDescricaoPai.setText("");
					this.textContaPai.setText("");
					ScreenUtil.requisitarFoco(this.textCodigoPai);
					return;
				}
				this.textCodigoPai.setText(pai.getReduzido().toString());
				this.textDescricaoPai.setText(pai.getDescricao());
				this.textContaPai.setText(pai.getConta());
				PlanoContaBean p = (PlanoContaBean) this.service.voToBean(pai, PlanoContaBean.class);
				for (int i = 0; i < this.comboTipo.getItemCount(); i++) {
					if (((String) this.comboTipo.getItemAt(i)).substring(0, 1)
							.equalsIgnoreCase(p.getTipo())) {
						this.comboTipo.setSelectedIndex(i);
						break;
					}
				}
				this.comboTipo.setEnabled(false);
				this.textCodigoCentroCusto.setEnabled(sP + 1 == sM);
				this.buttonAdicionarCentroCusto.setEnabled(sP + 1 == sM);
				this.textPercentual.setEnabled(sP + 1 == sM);
				this.buttonBuscaCentroCusto.setEnabled(sP + 1 == sM);
				this.comboTipoOperacao.setEnabled(sP + 1 == sM);
				String mascara = ParametrosGerais.getMascaraPlanoConta();
				this.textConta.setEnabled(p.getNivel().intValue() != mascara
						.split("\\.").length);
			} else {
				this.textDescricaoPai.setText("Não cadastrado");
				this.textContaPai.setText("");
				this.comboTipo.setSelectedIndex(-1);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PlanoConta:358");
		}
	}

	/**
	 * Clears the child field and installs a MaskFormatter built from the child's mask segment; an
	 * invalid mask is shown and the field is left without a formatter.
	 */
	private void montaMascara() {
		this.textConta.setText("");
		this.textConta.setFormatterFactory(null);
		try {
			this.textConta.setFormatterFactory(new DefaultFormatterFactory(
					new MaskFormatter(getMascaraFilho())));
		} catch (ParseException e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PlanoConta:417");
		}
	}

	/**
	 * Proposes the next child number. The total account length is passed to getMaiorConta: parent
	 * "1.02" (4 chars) plus mask "999" (3) plus the joining dot gives 8. If the largest match is
	 * "1.02.007", its last segment 7 + 1 gives "008" padded to the mask width; with no match the
	 * proposal is 1.
	 */
	private void verificaProximaConta() {
		PlanoContaVO plano = null;
		String maskConta = getMascaraFilho();
		int nivel = this.textContaPai.getText().length() + maskConta.length();
		if (!Funcoes.textoVazio(this.textContaPai.getText())) {
			nivel++;
		}
		try {
			plano = ((PlanoContaService) this.service).getMaiorConta(
					this.textContaPai.getText(), Integer.toString(nivel));
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PlanoConta:461");
		}
		int proximaConta = 1;
		String conta = "";
		if (plano != null) {
			conta = plano.getConta();
			conta = conta.substring(conta.lastIndexOf(".") + 1);
			proximaConta += Integer.parseInt(conta);
		}
		conta = Funcoes.preencheZero(proximaConta,
				getMascaraFilho().length());
		this.textConta.setText(conta);
	}

	/**
	 * Retorna a mascara a ser usado pelo proximo filho de acordo com o pai
	 * informado.
	 *
	 * @return mascara
	 */
	public String getMascaraFilho() {
		String mascara = ParametrosGerais.getMascaraPlanoConta();
		String[] niveis = mascara.split("\\.");
		String mask = "";
		if (Funcoes.textoVazio(this.textCodigoPai.getText())) {
			mask = niveis[0];
		} else {
			String[] niveisPai = this.textContaPai.getText()
			.split("\\.");
			mask = niveis[niveisPai.length];
		}
		return mask;
	}

	@Override
	public void pressioneiF2() {
		if (this.textCodigoPai.hasFocus()) {
			this.buscaPai();
		} else if (this.textCodigoCentroCusto.hasFocus()) {
			this.buscaCentroCusto();
		}
	}

	/**
	 * Validates in order: last-level account, code and percent present, code resolved. A code
	 * already listed and not flagged is a duplicate; one flagged for removal is revived with the
	 * new percent and marked for change. A new one must exist, sit at the last cost-center level,
	 * have an operation configured and match the plan's selected operation, then is added as an
	 * insert.
	 */
	public void adicionarCentroCusto() {
		if (!validaUltimoNivel()) {
			Funcoes.mensagem(this, "Somente contas do último nível podem possuir centros de custo", Funcoes.MENSAGEM_AVISO);
			return;
		}
		if (this.centrosCusto == null) {
			this.centrosCusto = new ArrayList<CentroCustoPlanoContaBean>();
		}
		CentroCustoPlanoContaBean centroCusto = null;
		if (Funcoes.textoVazio(this.textCodigoCentroCusto)) {
			Funcoes.mensagem(this, "Informe o código do centro de custo.", Funcoes.MENSAGEM_AVISO);
			if (this.textCodigoCentroCusto.isFocusable()) {
				this.textCodigoCentroCusto.grabFocus();
			}
			return;
		} else if (Funcoes.textoVazio(this.textPercentual)) {
			Funcoes.mensagem(this, "Informe o percentual do centro de custo.", Funcoes.MENSAGEM_AVISO);
			if (this.textPercentual.isFocusable()) {
				this.textPercentual.grabFocus();
			}
			return;
		} else if (this.textDescricaoCentroCusto.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this,
					"Código do centro de custo inválido.",
					Funcoes.MENSAGEM_AVISO);
			if (this.textCodigoCentroCusto.isFocusable()) {
				this.textCodigoCentroCusto.grabFocus();
			}
			return;
		}
		if ((!Funcoes
				.textoVazio(this.textCodigoCentroCusto.getText()))
				&& (!Funcoes.textoVazio(this.textDescricaoCentroCusto.getText()))
				&& (!this.textDescricaoCentroCusto.getText()
				.equalsIgnoreCase("Não cadastrado"))
				&& (!Funcoes.textoVazio(this.textPercentual.getText()))) {
			// verifica se o centro de custo ja esta adicionado em memoria
			Iterator it = this.centrosCusto.iterator();
			while (it.hasNext()) {
				CentroCustoPlanoContaBean centro = (CentroCustoPlanoContaBean) it
						.next();
				if (centro.getCentroCusto().getReduzido().intValue() == Integer
						.parseInt(this.textCodigoCentroCusto.getText())) {
					if (!centro.isRemover()) {
						Funcoes.mensagem(this, "Centro de custo já cadastrado",
								Funcoes.MENSAGEM_AVISO);
						return;
					} else {
						centroCusto = centro;
						centroCusto.setRemover(false);
						centroCusto.setAlterar(true);
						centroCusto
						.setPercentual(Double
								.valueOf(Funcoes
										.limpaDecimal(this.textPercentual
												.getText())));
					}
				}
			}
			FilialVO filial = new FilialVO();
			filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
			if (centroCusto == null) {
				CentroCustoVO cc = null;
				try {
					cc = ((CentroCustoVO) this.centroCustoService.getVO(
							Variaveis.filialPadrao,
							this.textCodigoCentroCusto
							.getText()));
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PlanoConta:737");
				}

				// An unknown code gives -1 segments, so it fails the level check and gets the
				// last-level message.
				int sP = cc == null ? -1 : cc.getConta().split("\\.")
				.length;
				int sM = ParametrosGerais.getMascaraCentroCusto().split("\\.")
						.length;
				if (sP != sM) {
					Funcoes.mensagem(this, "Somente centros de custo do último nível podem ser adicionados", Funcoes.MENSAGEM_AVISO);
					return;
				} else if (cc != null && (cc.getOperacao()) == null) {
					Funcoes.mensagem(this,
							"O tipo de operação do Centro de Custo: \""
									+ cc.getDescricao()
									+ "\"\nnão foi configurada.\nConfigure o centro de custo antes de usá-lo.",
									Funcoes.MENSAGEM_AVISO);
					return;
				} else if (cc != null
						&& (this.comboTipoOperacao.getSelectedItem( ) == null
						|| !(Tipos.tipoOperacao(cc.getOperacao()).equalsIgnoreCase(this.comboTipoOperacao
								.getSelectedItem( ).toString( ))))) {
					Funcoes.mensagem(
							this,
							"O tipo de operação do Centro de Custo: \""
									+ cc.getDescricao()
									+ "\"\né diferente do tipo de Operação configurada para o Plano de Contas.",
									Funcoes.MENSAGEM_AVISO);
					if (this.textCodigoCentroCusto.isFocusable()) {
						this.textCodigoCentroCusto.selectAll();
						this.textCodigoCentroCusto.grabFocus();
					}
					return;
				}
				centroCusto = new CentroCustoPlanoContaBean();
				centroCusto.setFilial(filial);
				centroCusto.setCentroCusto(cc);
				centroCusto
				.setPercentual(Double.valueOf(Funcoes
						.limpaDecimal(this.textPercentual
								.getText())));
				centroCusto.setInserir(true);
				this.centrosCusto.add(centroCusto);
			}
			// Table is rebuilt from the list so revived and added entries appear.
			this.limparCentrosCusto();
			this.popularCentrosCusto();
		}
		// Inputs are cleared for the next entry only when no check returned early.
		this.textCodigoCentroCusto.setText("");
		this.textDescricaoCentroCusto.setText("");
		this.textPercentual.setText("");
		ScreenUtil.requisitarFoco(this.textCodigoCentroCusto);
	}

	/**
	 * Flags, rather than deletes, the cost center shown in the selected row so the service still
	 * receives it; the view row is converted through the sorter because sorting changes the order
	 * of displayed rows.
	 */
	public void removerCentroCusto() {
		if (this.tableCentroCusto.getSelectedRowCount() > 0) {
			if (Funcoes.mensagem(this,	"Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				int row = this.tableCentroCusto.getRowSorter().convertRowIndexToModel(
						this.tableCentroCusto.getSelectedRow());
				Integer ctro = (Integer) this.modelCentroCusto.getValueAt(row,
						0);
				for (CentroCustoPlanoContaBean centro : this.centrosCusto) {
					if (ctro.intValue() == centro.getCentroCusto()
							.getReduzido().intValue()) {
						centro.setRemover(true);
						this.limparCentrosCusto();
						this.popularCentrosCusto();
					}

				}
			}
		}
	}

	/**
	 * Appends a row per unflagged entry; callers clear the table first, otherwise rows would
	 * repeat.
	 */
	private void popularCentrosCusto() {
		for (CentroCustoPlanoContaBean centro : this.centrosCusto) {
			if (!centro.isRemover()) {
				this.modelCentroCusto.addRow(new Object[] {
						centro.getCentroCusto().getReduzido(),
						centro.getCentroCusto().getDescricao(),
						centro.getCentroCusto().getConta(),
						Funcoes.formataDecimal(centro.getPercentual()
								.doubleValue()) });
			}
		}
	}

	/**
	 * Resolves a typed cost-center code; an empty code clears both fields and an unknown one shows
	 * "Não cadastrado".
	 */
	private void buscaCentroCusto(String codigo) {
		if (Funcoes.textoVazio(codigo)) {
			this.textCodigoCentroCusto.setText("");
			this.textDescricaoCentroCusto.setText("");
			return;
		}
		try {
			CentroCustoVO centro = (CentroCustoVO) this.centroCustoService
			.getVO(Variaveis.filialPadrao,
					codigo);
			if (centro != null) {
				this.textCodigoCentroCusto.setText(centro.getReduzido()
						.toString());
				this.textDescricaoCentroCusto.setText(centro.getDescricao());
			} else {
				this.textDescricaoCentroCusto.setText("Não cadastrado");
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PlanoConta:778");
		}
	}

	/**
	 * Clears the cost-center fields, then fills them from the user's choice in the search dialog;
	 * a null result leaves them empty.
	 */
	private void buscaCentroCusto() {
		try {
			this.textCodigoCentroCusto.setText("");
			this.textDescricaoCentroCusto.setText("");
			CentroCustoVO centro = (CentroCustoVO) this.centroCustoService
			.pesquisaVO(this.getTopLevelAncestor(),
					new CentroCustoVO(),
					"Pesquisando centros de custo",
					true);
			if (centro != null) {
				this.textCodigoCentroCusto.setText(centro.getReduzido()
						.toString());
				this.textDescricaoCentroCusto.setText(centro.getDescricao());
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "PlanoConta:790");
		}
	}

	/**
	 * True when parent plus child segments equal the plan mask's count: parent "1.02" plus child
	 * "005" gives 3, matching a 3-segment mask. Reads the fields as they are now, so the result
	 * changes as the parent or child is edited.
	 */
	private boolean validaUltimoNivel() {
		String conta = this.textContaPai.getText();
		if (!Funcoes.textoVazio(conta)) {
			conta += ".";
		}
		conta += this.textConta.getText();
		int sP = conta.split("\\.").length;
		int sM = ParametrosGerais.getMascaraPlanoConta()
				.split("\\.").length;
		return (sP == sM);
	}

	@Override
	public String getRetornoParaPesquisa() {
		return this.retornoParaPesquisa;
	}

	@Override
	public void salvar(boolean limparCampos) {
		if (this.validaCampos()) {
			AbstractThreadBean bean = this.getBeanPreenchido();
			if (bean != null) {
				try {
					this.service.gravaAutoCopiaSemCommit(bean,
							this.getStatus() == 2 ? 0
									: 1,
									Variaveis.filialPadrao, this.getCopiaFiliais());
					// Configurando retorno da pesquisa
					this.retornoParaPesquisa = ((PlanoContaBean) bean).getReduzido().toString();
					Conexao.arquivaSQL();
					if (limparCampos) {
						this.limparCampos();
						this.setStatus(1);
						this.controlaCampos();
					}
				} catch (Exception e) {
					ErrorLogger.mostraMensagem( this.getTopLevelAncestor(),
							e.getMessage(), e.getStackTrace(),
							"FrmCadPadraoBean:86");
				}
			}
		}
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return "plc_reduzido";
	}

}
