/*
 * Provides a Swing screen that looks up, for one branch, the paid requisitions of a patient, of a
 * payer CPF or of a single requisition. It shows their exams, cash payments and the payers taken
 * from those payments, and lets the user edit a payer, generate a fiscal note or view an existing
 * one. carregaDados sends the lookup to buscaDadosPaciente, buscaDadosPagador or
 * buscaDadosRequisicao. Each of these fills the shared requisicoes list and calls buscaPagamentos
 * for every requisition, and preencheListaRequisicoes then rebuilds the tables. controlaCampos and
 * habilitaBotoes decide what is enabled, while the flags isCarregandoDados and dadosCarregados
 * gate both the enabling and the periodic reload timer.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.DialogNotaFiscalSaida;
import evtevex.laboratorio.financeiro.NotaFiscalSaida;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.FocusTraversalOnArray;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.ValidaDoc;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Imprime a nota fiscal de Pessoa Física.
 */
public class ImprimirNotaFiscalPessoaFisica extends FrmCadPadrao implements ThreadFinalizadaListener {
	/**
	 * Define as colunas da grid de pagamentos.<br>
	 * [0,DATA]: data do pagamento;<br>
	 * [1,TIPO]: tipo do pagamento;<br>
	 * [2,DESCRIÇÃO]: descrição conta;<br>
	 * [3,USUÁRIO]: usuário que realizou o pagamento;<br>
	 * [4,VALOR]: valor do pagamento;<br>
	 * [5,NOTA]: número da nota fiscal;<br>
	 * [6,OBJETO]: objeto com os dados do pagamento (invisível).
	 */
	private static final int COLUNA_PGTO_DATA = 0, COLUNA_PGTO_TIPO = 1, COLUNA_PGTO_DESCRICAO = 2,
			COLUNA_PGTO_USUARIO = 3, COLUNA_PGTO_VALOR = 4, COLUNA_PGTO_NOTA = 5, COLUNA_PGTO_OBJETO = 6;

	/**
	 * Tipos de pesquisa a serem realizadas.
	 */
	private enum TipoPesquisa {
		/**
		 * The combo lists these modes in this order, so PAGADOR starts out selected, which is why
		 * textPesquisa is built with a CPF mask. Code elsewhere compares modes either by
		 * codigo.intValue() or by equals on the constant; both agree here because each constant
		 * carries a distinct codigo (0, 1, 2).
		 */
		PAGADOR(0, "Pagador"), PACIENTE(1, "Paciente"), REQUISICAO(2, "Requisição");

		public Integer codigo = null;
		public String descricao = null;

		TipoPesquisa(int cod, String desc) {
			codigo = cod;
			descricao = desc;
		}

		/**
		 * Gives the text the combo draws for each mode, for example "Requisição" for REQUISICAO,
		 * since JComboBox renders items through toString.
		 */
		public String toString() {
			return descricao;
		}
	}

	/**
	 * Campo de pesquisa.
	 */
	@SuppressWarnings("serial")
	private final TTextField textPesquisa = new TTextField(14, TTextField.CPF);
	/**
	 * Tabela com as requisições.
	 */
	private JTable tableRequisicoes;
	/**
	 * Tabela com os exames.
	 */
	private JTable tableExames;
	/**
	 * Tabela com os pagamentos.
	 */
	private JTable tablePagamentos;
	/**
	 * Tabela com os pagadores.
	 */
	private JTable tablePagadores;

	/**
	 * Empty titled border that serves only as the frame of labelValorFilial, which shows the
	 * branch description next to the branch code field.
	 */
	private Border titled = BorderFactory.createTitledBorder("");
	@SuppressWarnings("serial")
	private TTextField textFilial = new TTextField(8, TTextField.INTEIRO);
	/**
	 * Small 20x20 button next to the branch code field; its listener opens the branch search
	 * through buscaFilial, the same action as pressing F2 in textFilial.
	 */
	private JButton buttonBuscaFilial = ComponenteFactory.novoJButton(null, new Dimension(20, 20),
			new Dimension(20, 20), true);
	private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'f', null, textFilial);
	private JLabel labelValorFilial = ComponenteFactory.novoJLabel("", new Dimension(100, 20), titled);
	protected JButton buttonEditarPagador = new JButton("Editar Pagador");
	protected JPanel panelPesquisa = new JPanel();
	/**
	 * Holds the three TipoPesquisa constants directly, so listeners cast getSelectedItem() back to
	 * TipoPesquisa without any lookup table.
	 */
	protected JComboBox comboTipoPesquisa = new JComboBox(new Object[] { TipoPesquisa.PAGADOR, TipoPesquisa.PACIENTE,
			TipoPesquisa.REQUISICAO });
	private final JButton buttonPesquisa = new JButton("");
	private final JLabel labelPesquisa = new JLabel("");
	private final JButton buttonCarregar = new JButton("Carregar");
	private final JPanel panelDados = new JPanel();
	private final JLabel labelRequisicao = new JLabel("Requisição:");
	protected JLabel labelVlrPaciente = new JLabel("");
	protected JLabel labelVlrRequisicao = new JLabel("");
	private final JLabel labelData = new JLabel("Data:");
	private final JLabel labelPaciente = new JLabel("Paciente:");
	protected JLabel labelVlrData = new JLabel("");
	private final JLabel labelMedico = new JLabel("Médico:");
	protected JLabel labelVlrMedico = new JLabel("");
	private final JPanel panelExames = new JPanel();
	private final JPanel panelPagamentos = new JPanel();
	private final JPanel panelPagador = new JPanel();
	protected JLabel labelDevedor = new JLabel("Devedor:");
	protected JLabel labelVlrDevedor = new JLabel("");
	private final JLabel labelTotal = new JLabel("Total:");
	protected JLabel labelVlrTotal = new JLabel("");
	protected JPanel panelRequisicoes = new JPanel();
	/**
	 * Timer para recarregar os dados.
	 */
	private Timer timer = null;
	/**
	 * Número de casas de preço do exame.
	 */
	private final int casas = ParametrosGerais.getCasasPrecoExame();
	/**
	 * Arredondamento do exame.
	 */
	private final RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();
	/**
	 * Lista com as requisições definidas para o paciente/pagador.
	 */
	private final ArrayList<RequisicaoBasica> requisicoes = new ArrayList<RequisicaoBasica>();
	/**
	 * Valor do último código da requisição / pagador informado.
	 */
	private String codigoPesquisa = "";
	/**
	 * Flag para indicar se os dados estão sendo carregados.
	 */
	private boolean isCarregandoDados = false;
	/**
	 * Flag para indicar se os dados foram carregados.
	 */
	private boolean dadosCarregados = false;
	/**
	 * Módulo para acessar esta funcionalidade.
	 */
	private static final Long ACESSO_ACESSAR = Long.parseLong("0600201300");
	/**
	 * Módulo para alterar o número da nota fiscal.
	 */
	private static final Long ACESSO_MODIFICAR_NUMERO_NOTA_FISCAL = Long.parseLong("0600201301");
	/**
	 * Módulo para editar os dados do pagador.
	 */
	private static final Long ACESSO_EDITAR_PAGADOR = Long.parseLong("0600201302");
	/**
	 * Módulo para permitir salvar o dados de pagador em branco.
	 */
	private static final Long ACESSO_SALVAR_SEM_INFORMAR_PAGADOR = Long.parseLong("0600201303");
	/**
	 * Módulo para bloquear a alteração da série da {@link NotaFiscalBean}.
	 */
	private static final Long NAO_PERMITIR_ALTERAR_SERIE_NOTA = Long.parseLong("0600201304");
	/**
	 * Tempo utilizado para o timer recarregar os dados.
	 */
	private static final int TEMPO_TIMER = 30000;

	/**
	 * Constrói a janela e monta a barra de descrição e campos.
	 */
	public ImprimirNotaFiscalPessoaFisica() {
		// The layout is built first and the listeners are wired after it. montaTimer must run
		// before any load because preencheListaRequisicoes calls timer.start(), and the closing
		// controlaCampos call disables everything until novo puts the screen in status 2.
		Funcoes.criaBarraDescricao(this, "Imprimir Notas Fiscais de Pessoa Física",
				"Imprime a nota fiscal para pessoas físicas", "financeiro/nota_fiscal_fisica.jpg");
		ScreenUtil.setBorda(new Component[] { labelPesquisa, panelDados, labelVlrPaciente, labelVlrRequisicao,
				labelVlrData, labelVlrMedico, labelVlrDevedor, labelVlrTotal }, new TitledBorder(""));
		// Edit and delete are hidden because editar and excluir are empty here. The save button
		// starts as "Visualizar Nota Fiscal"; habilitaBotoes later relabels it to view or generate
		// depending on the selected payer's note.
		botaoEditar.setVisible(false);
		botaoExcluir.setVisible(false);
		botaoSalvar.setText("Visualizar Nota Fiscal");
		botaoSalvar.setMnemonic('V');
		Funcoes.imagemPesquisa(buttonPesquisa);

		painelCentral.setLayout(new BorderLayout());
		painelCentral.add(panelPesquisa, BorderLayout.NORTH);

		GridBagLayout gbl_panelPesquisa = new GridBagLayout();
		panelPesquisa.setLayout(gbl_panelPesquisa);

		comboTipoPesquisa.setPreferredSize(new Dimension(100, 20));
		comboTipoPesquisa.setMinimumSize(new Dimension(100, 20));
		GridBagConstraints gbc_labelPagador = new GridBagConstraints();
		gbc_labelPagador.anchor = GridBagConstraints.WEST;
		gbc_labelPagador.insets = new Insets(0, 0, 5, 0);
		gbc_labelPagador.gridx = 0;
		gbc_labelPagador.gridy = 0;
		// Row 0 of the search panel holds the branch label, code field, search button and
		// description. The same constraints object is reused and gridx is advanced after each add,
		// so the description starts at column 3 and spans 5 columns.
		panelPesquisa.add(labelFilial, gbc_labelPagador);
		textFilial.setPreferredSize(new Dimension(90, 20));
		textFilial.setMinimumSize(new Dimension(90, 20));
		ScreenUtil.requisitarFoco(textFilial);
		gbc_labelPagador.gridx++;
		panelPesquisa.add(textFilial, gbc_labelPagador);
		gbc_labelPagador.gridx++;
		panelPesquisa.add(buttonBuscaFilial, gbc_labelPagador);
		gbc_labelPagador.gridx++;
		gbc_labelPagador.gridwidth = 5;
		gbc_labelPagador.fill = GridBagConstraints.HORIZONTAL;
		labelValorFilial.setPreferredSize(new Dimension(90, 20));
		labelValorFilial.setMinimumSize(new Dimension(90, 20));
		panelPesquisa.add(labelValorFilial, gbc_labelPagador);

		gbc_labelPagador.gridx = 0;
		// Row 1 places the mode combo across columns 0 to 2, the search text at column 4, the
		// search button at 5, the name label at 6 and the load button at 7. Only the name label
		// has weightx 1.0, so it takes all extra width.
		gbc_labelPagador.gridy = 1;
		gbc_labelPagador.gridwidth = 3;
		comboTipoPesquisa.setPreferredSize(new Dimension(130, 20));
		comboTipoPesquisa.setMinimumSize(new Dimension(130, 20));
		panelPesquisa.add(comboTipoPesquisa, gbc_labelPagador);

		textPesquisa.setPreferredSize(new Dimension(100, 20));
		textPesquisa.setMinimumSize(new Dimension(100, 20));
		GridBagConstraints gbc_textPagador = new GridBagConstraints();
		gbc_textPagador.anchor = GridBagConstraints.WEST;
		gbc_textPagador.insets = new Insets(0, 0, 5, 0);
		gbc_textPagador.gridx = 4;
		gbc_textPagador.gridy = 1;
		gbc_textPagador.fill = GridBagConstraints.NONE;
		panelPesquisa.add(textPesquisa, gbc_textPagador);
		textPesquisa.setColumns(10);

		buttonPesquisa.setFocusable(false);
		buttonPesquisa.setPreferredSize(new Dimension(20, 20));
		buttonPesquisa.setMinimumSize(new Dimension(20, 20));
		GridBagConstraints gbc_buttonPesquisa = new GridBagConstraints();
		gbc_buttonPesquisa.anchor = GridBagConstraints.WEST;
		gbc_buttonPesquisa.insets = new Insets(0, 0, 5, 0);
		gbc_buttonPesquisa.gridx = 5;
		gbc_buttonPesquisa.gridy = 1;
		panelPesquisa.add(buttonPesquisa, gbc_buttonPesquisa);

		labelPesquisa.setPreferredSize(new Dimension(20, 20));
		labelPesquisa.setMinimumSize(new Dimension(20, 20));
		GridBagConstraints gbc_labelNomePagador = new GridBagConstraints();
		gbc_labelNomePagador.weightx = 1.0;
		gbc_labelNomePagador.fill = GridBagConstraints.HORIZONTAL;
		gbc_labelNomePagador.anchor = GridBagConstraints.WEST;
		gbc_labelNomePagador.insets = new Insets(0, 0, 5, 0);
		gbc_labelNomePagador.gridx = 6;
		gbc_labelNomePagador.gridy = 1;
		panelPesquisa.add(labelPesquisa, gbc_labelNomePagador);

		buttonCarregar.setMnemonic('a');
		buttonCarregar.setMargin(new Insets(1, 1, 1, 1));
		buttonCarregar.setPreferredSize(new Dimension(80, 20));
		buttonCarregar.setMinimumSize(new Dimension(80, 20));
		GridBagConstraints gbc_buttonCarregar = new GridBagConstraints();
		gbc_buttonCarregar.insets = new Insets(0, 0, 5, 0);
		gbc_buttonCarregar.anchor = GridBagConstraints.WEST;
		gbc_buttonCarregar.gridx = 7;
		gbc_buttonCarregar.gridy = 1;
		panelPesquisa.add(buttonCarregar, gbc_buttonCarregar);
		painelCentral.add(panelDados, BorderLayout.CENTER);
		GridBagLayout gbl_panelDados = new GridBagLayout();
		panelDados.setLayout(gbl_panelDados);

		GridBagConstraints gbc_labelRequisicao = new GridBagConstraints();
		gbc_labelRequisicao.insets = new Insets(0, 0, 0, 0);
		gbc_labelRequisicao.anchor = GridBagConstraints.WEST;
		gbc_labelRequisicao.gridx = 0;
		gbc_labelRequisicao.gridy = 0;
		panelDados.add(labelRequisicao, gbc_labelRequisicao);
		labelVlrPaciente.setMinimumSize(new Dimension(20, 20));
		labelVlrPaciente.setPreferredSize(new Dimension(20, 20));
		GridBagConstraints gbc_labelVlrPaciente = new GridBagConstraints();
		gbc_labelVlrPaciente.insets = new Insets(0, 0, 0, 0);
		gbc_labelVlrPaciente.fill = GridBagConstraints.HORIZONTAL;
		gbc_labelVlrPaciente.gridwidth = 4;
		gbc_labelVlrPaciente.anchor = GridBagConstraints.WEST;
		gbc_labelVlrPaciente.gridx = 3;
		gbc_labelVlrPaciente.gridy = 0;
		panelDados.add(labelVlrPaciente, gbc_labelVlrPaciente);
		labelVlrRequisicao.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrRequisicao.setMinimumSize(new Dimension(90, 20));
		labelVlrRequisicao.setPreferredSize(new Dimension(90, 20));
		GridBagConstraints gbc_labelVlrRequisicao = new GridBagConstraints();
		gbc_labelVlrRequisicao.insets = new Insets(0, 0, 0, 0);
		gbc_labelVlrRequisicao.anchor = GridBagConstraints.WEST;
		gbc_labelVlrRequisicao.gridx = 1;
		gbc_labelVlrRequisicao.gridy = 0;
		panelDados.add(labelVlrRequisicao, gbc_labelVlrRequisicao);

		GridBagConstraints gbc_labelData = new GridBagConstraints();
		gbc_labelData.insets = new Insets(0, 0, 0, 0);
		gbc_labelData.anchor = GridBagConstraints.WEST;
		gbc_labelData.gridx = 0;
		gbc_labelData.gridy = 1;
		panelDados.add(labelData, gbc_labelData);

		GridBagConstraints gbc_labelPaciente = new GridBagConstraints();
		gbc_labelPaciente.insets = new Insets(0, 20, 0, 0);
		gbc_labelPaciente.anchor = GridBagConstraints.WEST;
		gbc_labelPaciente.gridx = 2;
		gbc_labelPaciente.gridy = 0;
		panelDados.add(labelPaciente, gbc_labelPaciente);
		labelVlrData.setMinimumSize(new Dimension(90, 20));
		labelVlrData.setPreferredSize(new Dimension(90, 20));
		GridBagConstraints gbc_labelVlrData = new GridBagConstraints();
		gbc_labelVlrData.insets = new Insets(0, 0, 0, 0);
		gbc_labelVlrData.anchor = GridBagConstraints.WEST;
		gbc_labelVlrData.gridx = 1;
		gbc_labelVlrData.gridy = 1;
		panelDados.add(labelVlrData, gbc_labelVlrData);

		GridBagConstraints gbc_labelMedico = new GridBagConstraints();
		gbc_labelMedico.insets = new Insets(0, 20, 0, 0);
		gbc_labelMedico.anchor = GridBagConstraints.WEST;
		gbc_labelMedico.gridx = 2;
		gbc_labelMedico.gridy = 1;
		panelDados.add(labelMedico, gbc_labelMedico);
		labelVlrMedico.setMinimumSize(new Dimension(20, 20));
		labelVlrMedico.setPreferredSize(new Dimension(20, 20));
		GridBagConstraints gbc_labelVlrMedico = new GridBagConstraints();
		gbc_labelVlrMedico.insets = new Insets(0, 0, 0, 0);
		gbc_labelVlrMedico.fill = GridBagConstraints.HORIZONTAL;
		gbc_labelVlrMedico.weightx = 1.0;
		gbc_labelVlrMedico.anchor = GridBagConstraints.WEST;
		gbc_labelVlrMedico.gridx = 3;
		gbc_labelVlrMedico.gridy = 1;
		gbc_labelVlrMedico.gridwidth = 4;
		panelDados.add(labelVlrMedico, gbc_labelVlrMedico);

		// The exam grid is created empty here; preencheDadosRequisicao replaces its model on every
		// requisition shown, so these headers and widths are repeated there.
		tableExames = new JTable(new ModeloGridTable(new String[] { "#", "Código", "Exame", "Material", "Valor" }));
		((ModeloGridTable) tableExames.getModel()).setColumnSize(new int[] { 25, 60, 0, 90, 80 }, tableExames);
		panelExames.setBorder(new TitledBorder(null, "Exames", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelExames = new GridBagConstraints();
		gbc_panelExames.insets = new Insets(0, 0, 5, 0);
		gbc_panelExames.weighty = 1.0;
		gbc_panelExames.gridwidth = 7;
		gbc_panelExames.fill = GridBagConstraints.BOTH;
		gbc_panelExames.gridx = 0;
		gbc_panelExames.gridy = 3;
		panelDados.add(panelExames, gbc_panelExames);
		panelExames.setLayout(new BorderLayout());
		JScrollPane scrollExames = new JScrollPane(tableExames);
		panelExames.add(scrollExames);

		tablePagamentos = new JTable(
				new ModeloGridTable(new String[] { "Data", "Tipo", "Conta", "Usuário", "Valor", "Nota" }));
		((ModeloGridTable) tablePagamentos.getModel()).setColumnSize(new int[] { 150, 70, 0, 0, 80, 40 },
				tablePagamentos);
		// Multiple interval selection is required because the payer table listener adds one
		// selection interval per matching payment row, which would otherwise collapse to a single
		// row.
		tablePagamentos.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		panelPagamentos.setBorder(new TitledBorder(null, "Pagamentos", TitledBorder.LEADING, TitledBorder.TOP, null,
				null));
		GridBagConstraints gbc_panelPagamentos = new GridBagConstraints();
		gbc_panelPagamentos.insets = new Insets(0, 0, 5, 0);
		gbc_panelPagamentos.weighty = 1.0;
		gbc_panelPagamentos.gridwidth = 7;
		gbc_panelPagamentos.fill = GridBagConstraints.BOTH;
		gbc_panelPagamentos.gridx = 0;
		gbc_panelPagamentos.gridy = 4;
		panelDados.add(panelPagamentos, gbc_panelPagamentos);
		panelPagamentos.setLayout(new BorderLayout());
		JScrollPane scrollPagamentos = new JScrollPane(tablePagamentos);
		panelPagamentos.add(scrollPagamentos);

		panelPagador.setBorder(new TitledBorder(null, "Dados dos Pagadores", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		GridBagConstraints gbc_panelPagador = new GridBagConstraints();
		gbc_panelPagador.insets = new Insets(0, 0, 5, 0);
		gbc_panelPagador.gridwidth = 7;
		gbc_panelPagador.fill = GridBagConstraints.BOTH;
		gbc_panelPagador.gridx = 0;
		gbc_panelPagador.gridy = 5;
		gbc_panelPagador.weightx = 1.0;
		gbc_panelPagador.weighty = 0.7;
		panelDados.add(panelPagador, gbc_panelPagador);
		GridBagLayout gbl_panelPagador = new GridBagLayout();
		panelPagador.setLayout(gbl_panelPagador);

		tablePagadores = new JTable(new ModeloGridTable(new String[] { "Nome", "CPF", "Valor", "Nota" }));
		((ModeloGridTable) tablePagadores.getModel()).setColumnSize(new int[] { 0, 120, 80, 50 }, tablePagadores);
		JScrollPane scrollPagadores = new JScrollPane(tablePagadores);
		tablePagadores.setColumnSelectionAllowed(false);
		tablePagadores.setRowSelectionAllowed(true);
		// Selecting a payer refreshes enabling, sets the save button label through habilitaBotoes,
		// and highlights every payment row that belongs to that payer's note. controlaCampos is
		// skipped while a background load runs so the fields stay disabled during it.
		tablePagadores.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!isCarregandoDados)
					controlaCampos();
				habilitaBotoes();
				int linhaSelecionada = tablePagadores.getSelectedRow();
				if (linhaSelecionada > -1) {
					PagadorBasico pagador = (PagadorBasico) tablePagadores.getModel().getValueAt(linhaSelecionada,
							0);
					// The previous highlight is cleared first, so only payments of the newly
					// selected payer remain selected.
					tablePagamentos.getSelectionModel().clearSelection();
					for (int i = 0; i < pagador.getPagamentos().size(); i++) {
						PagamentoBasico pagPagador = pagador.getPagamentos().get(i);
						for (int b = 0; b < tablePagamentos.getRowCount(); b++) {
							PagamentoBasico pag = (PagamentoBasico) tablePagamentos.getModel().getValueAt(b,
									COLUNA_PGTO_OBJETO);
							// A payment row is highlighted only when its CPF equals the payer's
							// CPF (both null also counts), its name matches ignoring case, and
							// both note codes are non-null and equal. For example, a payer with
							// CPF A and note 7 highlights a payment with CPF A and note 7, but not
							// one with CPF A and no note, so payments without a note never show as
							// selected.
							if (pagPagador != null && pag != null
									&& (pagPagador.getCpfPagador() == null ? pag.getCpfPagador() == null
											: pagPagador.getCpfPagador().equals(pag.getCpfPagador()))
									&& (pagPagador.getNomePagador() == null ? pag.getNomePagador() == null
											: pagPagador.getNomePagador().equalsIgnoreCase(pag.getNomePagador()))
									&& pag.getCodigoNotaFiscal() != null && pagPagador.getCodigoNotaFiscal() != null
									&& pag.getCodigoNotaFiscal().equals(pagPagador.getCodigoNotaFiscal()))
								tablePagamentos.getSelectionModel().addSelectionInterval(b, b);
						}
					}
				}
			}
		});
		panelPagador.setLayout(new BorderLayout());
		panelPagador.add(scrollPagadores, BorderLayout.CENTER);
		JPanel aux = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonEditarPagador.setMnemonic('d');
		aux.add(buttonEditarPagador);
		panelPagador.add(aux, BorderLayout.SOUTH);

		GridBagConstraints gbc_labelSubtotal = new GridBagConstraints();
		gbc_labelSubtotal.anchor = GridBagConstraints.WEST;
		gbc_labelSubtotal.gridx = 0;
		gbc_labelSubtotal.gridy = 2;
		panelDados.add(labelTotal, gbc_labelSubtotal);
		labelVlrTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrTotal.setPreferredSize(new Dimension(90, 20));
		labelVlrTotal.setMinimumSize(new Dimension(90, 20));
		GridBagConstraints gbc_labelVlrSubtotal = new GridBagConstraints();
		gbc_labelVlrSubtotal.anchor = GridBagConstraints.WEST;
		gbc_labelVlrSubtotal.gridx = 1;
		gbc_labelVlrSubtotal.gridy = 2;
		panelDados.add(labelVlrTotal, gbc_labelVlrSubtotal);

		GridBagConstraints gbc_labelTotal = new GridBagConstraints();
		gbc_labelTotal.insets = new Insets(0, 20, 0, 0);
		gbc_labelTotal.anchor = GridBagConstraints.WEST;
		gbc_labelTotal.gridx = 2;
		gbc_labelTotal.gridy = 2;
		panelDados.add(labelDevedor, gbc_labelTotal);
		labelVlrDevedor.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrDevedor.setPreferredSize(new Dimension(90, 20));
		labelVlrDevedor.setMinimumSize(new Dimension(90, 20));
		GridBagConstraints gbc_labelVlrTotal = new GridBagConstraints();
		gbc_labelVlrTotal.fill = GridBagConstraints.HORIZONTAL;
		gbc_labelVlrTotal.anchor = GridBagConstraints.WEST;
		gbc_labelVlrTotal.gridwidth = 2;
		gbc_labelVlrTotal.gridx = 3;
		gbc_labelVlrTotal.gridy = 2;
		panelDados.add(labelVlrDevedor, gbc_labelVlrTotal);
		painelCentral.add(panelRequisicoes, BorderLayout.WEST);
		panelRequisicoes.setLayout(new BorderLayout());

		tableRequisicoes = new JTable(
				new ModeloGridTable(new String[] { "Requisição",
						"RPS - Número NF" }));
		((ModeloGridTable) tableRequisicoes.getModel()).setColumnSize(new int[] { 60, 0 },
				tableRequisicoes);
		tableRequisicoes.setColumnSelectionAllowed(false);
		tableRequisicoes.setRowSelectionAllowed(true);
		tableRequisicoes.setFont(getFont().deriveFont(10f));
		tableRequisicoes.getTableHeader().setFont(tableRequisicoes.getTableHeader().getFont().deriveFont(10f));
		// Choosing a requisition redraws the exam, payment and payer grids from that requisition's
		// in-memory data through preencheDadosRequisicao. That method also selects a payer row,
		// which in turn fires the payer listener above.
		tableRequisicoes.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int aux = tableRequisicoes.getSelectedRow();
				if (aux >= 0) {
					RequisicaoBasica requisicao = (RequisicaoBasica) tableRequisicoes.getModel().getValueAt(aux, 0);
					preencheDadosRequisicao(requisicao);
				}
				if (!isCarregandoDados)
					controlaCampos();
			}
		});
		JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);
		scrollRequisicoes.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollRequisicoes.setPreferredSize(new Dimension(210, 20));
		scrollRequisicoes.setMinimumSize(new Dimension(210, 20));
		panelRequisicoes.add(scrollRequisicoes);
		// Changing the mode shows the requisition list only for PACIENTE and PAGADOR, since
		// REQUISICAO loads a single requisition. The code, name label and in-memory list are
		// reset, and the text mask is switched: integer for PACIENTE and REQUISICAO, CPF for
		// PAGADOR.
		comboTipoPesquisa.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if ((((TipoPesquisa) comboTipoPesquisa.getSelectedItem()).codigo
							.intValue() == TipoPesquisa.PACIENTE.codigo
							.intValue())
							|| ((TipoPesquisa) comboTipoPesquisa
									.getSelectedItem()).codigo.intValue() == TipoPesquisa.PAGADOR.codigo
									.intValue())
						panelRequisicoes.setVisible(true);
					else {
						panelRequisicoes.setVisible(false);
					}
					// Clearing codigoPesquisa guarantees that the next focus loss of textPesquisa
					// is treated as a changed code and triggers a name lookup.
					codigoPesquisa = "";
					textPesquisa.clear();
					labelPesquisa.setText("");
					requisicoes.clear();
					if ((((TipoPesquisa) comboTipoPesquisa
							.getSelectedItem()).codigo.intValue() == TipoPesquisa.PACIENTE.codigo
							.intValue())
							|| (((TipoPesquisa) comboTipoPesquisa
									.getSelectedItem()).codigo.intValue() == TipoPesquisa.REQUISICAO.codigo
									.intValue()))
						textPesquisa.setDocument(14, TTextField.INTEIRO);
					else if (((TipoPesquisa) comboTipoPesquisa
							.getSelectedItem()).codigo.intValue() == TipoPesquisa.PAGADOR.codigo
							.intValue()) {
						textPesquisa.setDocument(14, TTextField.CPF);
					}
				}
				// Runs for both the deselect and select events so the layout reflects the panel's
				// new visibility.
				painelCentral.revalidate();
			}
		});
		buttonPesquisa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pesquisar();
			}
		});
		this.buttonBuscaFilial.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buscaFilial();
			}
		});
		// F2 in the search field opens the search dialog for the current mode, the same as
		// clicking the search button.
		textPesquisa.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					pesquisar();
			}
		});
		buttonCarregar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The branch typed must appear verbatim in the comma-separated integration branch
				// list before anything loads. For a list "1,3", branch "3" loads and branch "2"
				// shows the warning. The entries are not trimmed, so a list written "1, 3" would
				// not match "3".
				String[] aux = StringUtil.getValor(ParametrosGerais.getFiliaisIntegracao(), "filiaisIntegracao")
						.split(",");
				if (Arrays.asList(aux).contains(textFilial.getText()))
					carregaDados();
				else
					Funcoes.mensagem(Laboratorio.getInstancia(),
							"Filial não permitida para a emissão de nota fiscal.", Funcoes.MENSAGEM_AVISO);

			}
		});

		textFilial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buscaFilial();
			}
		});
		// When the branch field loses focus, its description is fetched; getDescricaoFilial also
		// rewrites the field without leading zeros.
		textFilial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (e.getSource() == textFilial)
					labelValorFilial.setText(getDescricaoFilial(textFilial.getText()));
			}
		});

		// focusGained records the code present on entry, and focusLost runs a lookup only if the
		// code changed, so tabbing through an unchanged field does not query the database again.
		// An emptied field clears all grids instead.
		textPesquisa.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				codigoPesquisa = textPesquisa.getText();
			}

			public void focusLost(FocusEvent e) {
				if (!validaCampos()) {
					return;
				}

				if (comboTipoPesquisa.getSelectedItem().equals(TipoPesquisa.REQUISICAO))
					processarNumeroTubo(null, textPesquisa);

				if (Funcoes.textoVazio(textPesquisa)) {
					limparDados();
				} else if (!codigoPesquisa.equals(textPesquisa.getText()))
					pesquisar(textPesquisa.getText());
			}
		});
		buttonEditarPagador.addActionListener(new ActionListener() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void actionPerformed(ActionEvent e) {
				// Nothing happens unless a payer row is selected, and the branch must be filled
				// because it keys both update statements.
				if (tablePagadores.getSelectedRow() >= 0) {
					if (!validaCampos()) {
						return;
					}
					RequisicaoBasica requisicao = null;
					// In requisition mode the single requisition sits in row 0 of the hidden
					// requisition table; otherwise the selected requisition row is used.
					if (comboTipoPesquisa.getSelectedItem().equals(TipoPesquisa.REQUISICAO))
						requisicao = (RequisicaoBasica) tableRequisicoes.getModel().getValueAt(0, 0);
					else
						requisicao = (RequisicaoBasica) tableRequisicoes.getModel()
								.getValueAt(tableRequisicoes.getSelectedRow(), 0);

					PagadorBasico pagador = (PagadorBasico) tablePagadores.getModel()
							.getValueAt(tablePagadores.getSelectedRow(), 0);
					// The dialog is modal, so setVisible(true) blocks until OK or Cancel hides it,
					// and getOk() tells which one closed it.
					JanelaEdicaoPagador janelaEdicao = new JanelaEdicaoPagador(Laboratorio.getInstancia(),
							pagador.getNomePagador(), pagador.getCpfPagador());
					janelaEdicao.setVisible(true);
					if (janelaEdicao.getOk()) {
						int indexPagador = -1;
						// Finds the payer's position in the requisition's payer list by launch
						// code; if several match, the last one wins. The edited payer is then
						// removed and added again with the new name and CPF.
						for (int x = 0; x < requisicao.pagadores.size(); x++) {
							if (requisicao.pagadores.get(x).getCodigoLancamento().equals(pagador.getCodigoLancamento()))
								indexPagador = x;
						}
						requisicao.pagadores.remove(indexPagador);
						pagador.setNomePagador(janelaEdicao.getNome());
						pagador.setCpfPagador(janelaEdicao.getCpf());
						requisicao.addPagador(pagador);

						// The in-memory payments are updated as well, so the payer listener's name
						// and CPF matching keeps pairing these payments with the edited payer.
						for (PagamentoBasico pgto : pagador.getPagamentos()) {
							pgto.setNomePagador(pagador.getNomePagador());
							pgto.setCpfPagador(pagador.getCpfPagador());
						}

						// Two statements are prepared: one sets the payer name and CPF on each
						// cash entry keyed by branch, launch code and station, the other sets them
						// on the payer's fiscal note keyed by branch and note code.
						StringBuilder buf = new StringBuilder();
						buf.append(" update lanctocaixa ");
						buf.append("    set lcx_nomepagador = ? ");
						buf.append("       ,lcx_cpfpagador = ? ");
						buf.append("  where fil_codigo = ? ");
						buf.append("    and lcx_codigo = ? ");
						buf.append("    and est_codigo = ? ");
						PreparedStatement prst = Conexao.getPreparedStatement(buf.toString());

						buf.setLength(0);
						buf.append(" update notafiscal ");
						buf.append("    set nfi_nomepagador = ? ");
						buf.append("\t\t\t  ,nfi_cpfpagador = ? ");
						buf.append("  where fil_codigo = ?");
						buf.append("\tand nfi_codigo = ?");
						PreparedStatement prstNota = Conexao.getPreparedStatement(buf.toString());

						try {
							// Each payment of the payer gets its own update, and the note row is
							// touched only when the payer already has a note code.
							for (int i = 0; i < pagador.getPagamentos().size(); i++) {
								PagamentoBasico pgto = pagador.getPagamentos().get(i);
								prst.setString(1, pagador.getNomePagador());
								prst.setString(2, pagador.getCpfPagador());
								prst.setInt(3, Integer.parseInt(textFilial.getText()));
								prst.setInt(4, pgto.getCodigoLancamento());
								prst.setInt(5, pgto.getCodigoEstacao());
								prst.executeUpdate();
							}
							if (pagador.getCodigoNotaFiscal() != null) {
								prstNota.setString(1, pagador.getNomePagador());
								prstNota.setString(2, pagador.getCpfPagador());
								prstNota.setInt(3, Integer.parseInt(textFilial.getText()));
								prstNota.setInt(4, pagador.getCodigoNotaFiscal());
								prstNota.executeUpdate();
							}
							// arquivaSQL is reached only after every update ran. On the first
							// SQLException the remaining updates are skipped, anulaSQL is called,
							// and the error is shown; a failure inside anulaSQL itself is ignored.
							Conexao.arquivaSQL();
						} catch (SQLException sqle) {
							try {
								Conexao.anulaSQL();
							} catch (SQLException e1) {
							}
							ErrorLogger.mostraMensagem(ImprimirNotaFiscalPessoaFisica.this,
									"Não foi possível atualizar lançamentos.\n" + sqle.getMessage(),
									sqle.getStackTrace());
						}

						// Runs whether or not the database update succeeded, redrawing the grids
						// from the in-memory requisition, which already carries the new name and
						// CPF.
						preencheDadosRequisicao(requisicao);
					}
				}
			}
		});
		montaTimer();
		// Tab order runs from the mode combo through the search, load, requisition table and payer
		// table to the edit-payer button; the branch field is outside this order.
		setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] { comboTipoPesquisa, textPesquisa,
				buttonCarregar, tableRequisicoes, tablePagadores, buttonEditarPagador }));
		controlaCampos();
	}

	/**
	 * Monta o timer para recarregar os dados.
	 */
	private void montaTimer() {
		// Every 30000 ms (30 seconds) the data is reloaded, but only after a successful load and
		// never while a background load is flagged. cancelar clears dadosCarregados, which turns
		// the ticks into no-ops without stopping the timer.
		timer = new Timer(TEMPO_TIMER, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!isCarregandoDados && dadosCarregados) {
					carregaDados();
				}
			}
		});
		// Repeating mode keeps the reload going until fechar stops the timer;
		// preencheListaRequisicoes starts it after each non-empty load.
		timer.setRepeats(true);
	}

	/**
	 * Busca o código da filial.
	 */
	@SuppressWarnings("rawtypes")
	private void buscaFilial() {
		// Opens the branch search dialog; a null result means the user closed it without choosing,
		// and the field keeps its value. Focus then returns to the branch field, so its focus-lost
		// listener fills the description.
		Hashtable table = Pesquisas.filial(this.getTopLevelAncestor(), false);
		if (table != null)
			this.textFilial.setText(table.get("fil_codigo").toString());
		ScreenUtil.requisitarFoco(textFilial);
	}

	/**
	 * Busca a descrição da filial.
	 * 
	 * @param filial Filial para busca dos dados.
	 * @return Descrição da filial ou <b>Não cadastrado</b>.
	 */
	private String getDescricaoFilial(String filial) {
		// An empty code returns the fallback text without touching the database.
		if (Funcoes.textoVazio(filial))
			return "Não cadastrado";
		try {
			// Leading zeros are stripped and written back to the field before the lookup. For
			// example, "007" becomes "7", which is also the form the integration branch list check
			// compares against.
			filial = StringUtil.removeZerosEsquerda(filial);
			this.textFilial.setText(filial);
			// On a database error the message is shown and the method falls through to the same
			// "Não cadastrado" text returned for an empty code.
			return DBUtil.getDescricao("fil_codigo", "fil_descricao", filial, "filiais_postocoleta", true);
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados da filial.\n" + e.getMessage(),
					e.getStackTrace());
		}

		return "Não cadastrado";
	}

	/**
	 * Carrega os dados de acordo com o informado.
	 */
	private void carregaDados() {
		// The selected row of each grid is captured before reloading so a timer refresh or
		// post-note reload can reselect the same positions afterwards. These are row indexes, not
		// records, so they point at whatever sits at that index after the reload.
		final int selecaoRequisicao = tableRequisicoes.getSelectedRow();
		final int selecaoExame = tableExames.getSelectedRow();
		final int selecaoPagador = tablePagadores.getSelectedRow();
		final int selecaoPagamento = tablePagamentos.getSelectedRow();

		// Only a first load clears the grids; when data is already loaded, the loaders and
		// preencheListaRequisicoes replace the models, so a reload does not blank the screen
		// first.
		if (!dadosCarregados)
			limparDados();

		if (Funcoes.textoVazio(textPesquisa)) {
			Funcoes.mensagem(this, "O paciente/pagador/requisição deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textPesquisa);
		} else {
			// PACIENTE parses the field as an integer patient code, PAGADOR passes the CPF text as
			// is, and REQUISICAO passes the text, which buscaDadosRequisicao parses itself.
			if (((TipoPesquisa) comboTipoPesquisa.getSelectedItem()).codigo
					.intValue() == TipoPesquisa.PACIENTE.codigo.intValue())
				buscaDadosPaciente(Integer.parseInt(textPesquisa.getText()));
			else if (((TipoPesquisa) comboTipoPesquisa
					.getSelectedItem()).codigo.intValue() == TipoPesquisa.PAGADOR.codigo
							.intValue())
				buscaDadosPagador(textPesquisa.getText());
			else {
				buscaDadosRequisicao(textPesquisa.getText());
			}
			// The requisition list and enabling are rebuilt before the saved selections are
			// restored, because restoring the requisition row triggers its listener, which needs
			// the new models in place.
			preencheListaRequisicoes();
			controlaCampos();
			if (selecaoRequisicao >= 0)
				tableRequisicoes.getSelectionModel().setSelectionInterval(selecaoRequisicao,
						selecaoRequisicao);
			if (selecaoExame >= 0)
				tableExames.getSelectionModel().setSelectionInterval(selecaoExame, selecaoExame);
			// Payer row 0 is not restored here; after a reload, preencheDadosRequisicao has
			// already selected either the first payer without a note or row 0.
			if (selecaoPagador > 0)
				tablePagadores.getSelectionModel().setSelectionInterval(selecaoPagador, selecaoPagador);
			if (selecaoPagamento >= 0)
				tablePagamentos.getSelectionModel().setSelectionInterval(selecaoPagamento, selecaoPagamento);
		}
	}

	/**
	 * Preenche os dados da requisição na tela.
	 * 
	 * @param requisicao
	 *            Requisição que terá os dados preenchidos.
	 */
	@SuppressWarnings("rawtypes")
	private void preencheDadosRequisicao(RequisicaoBasica requisicao) {
		// A null requisition leaves the screen unchanged.
		if (requisicao == null)
			return;
		labelVlrRequisicao.setText(requisicao.getCodigoRequisicao().toString());
		labelVlrPaciente.setText(requisicao.getNomePaciente());
		labelVlrData.setText(requisicao.getDataRequisicao() == null ? ""
				: Funcoes.formataData("dd/MM/yyyy", requisicao.getDataRequisicao()));
		// Builds "council CRM UF - name", with each null part replaced by an empty string. For
		// example, council CRM, number 1234, state SP and a name give "CRM 1234 SP - name"; with
		// all four null, the label reads "   - ".
		labelVlrMedico.setText((requisicao.getConselhoMedico() == null ? "" : requisicao.getConselhoMedico()) + " "
				+ (requisicao.getCrmMedico() == null ? "" : requisicao.getCrmMedico()) + " "
				+ (requisicao.getUfMedico() == null ? "" : requisicao.getUfMedico()) + " - "
				+ (requisicao.getNomeMedico() == null ? "" : requisicao.getNomeMedico()));
		// Null totals display as zero, formatted by Funcoes.formataDecimal.
		labelVlrTotal.setText(Funcoes
				.formataDecimal(requisicao.getValorTotal() == null ? 0d : requisicao.getValorTotal().doubleValue()));
		labelVlrDevedor.setText(Funcoes.formataDecimal(
				requisicao.getValorDevido() == null ? 0d : requisicao.getValorDevido().doubleValue()));
		// Each grid gets a new model on every call instead of having its rows cleared, and the
		// column widths must be set again after setModel because they belong to the new model.
		ModeloGridTable modeloExameAux = new ModeloGridTable(
				new String[] { "#", "Código", "Exame", "Material", "Valor" });
		ArrayList<ExameBasico> exames = requisicao.exames;
		modeloExameAux.clear();
		for (int i = 0; i < exames.size(); i++) {
			ExameBasico exame = exames.get(i);
			modeloExameAux
					.addLine(new Object[] { exame.ordemExame, exame.codigoExame, exame.descricaoExame,
							exame.descricaoMaterial, Funcoes.formataDecimal(
									exame.valorTotalExame == null ? 0d : exame.valorTotalExame.doubleValue()) });
		}
		modeloExameAux.ordenarColunaSemTrocarSentido(0);
		tableExames.setModel(modeloExameAux);
		((ModeloGridTable) tableExames.getModel()).setColumnSize(new int[] { 25, 60, 0, 90, 80 }, tableExames);
		ModeloGridTable modeloPagamentoAux = new ModeloGridTable(
				new String[] { "Data", "Tipo", "Conta", "Usuário", "Valor", "Nota" });
		ArrayList<PagamentoBasico> pagamentos = requisicao.pagamentos;
		modeloPagamentoAux.clear();
		for (int i = 0; i < pagamentos.size(); i++) {
			PagamentoBasico pagamento = pagamentos.get(i);
			// The last value of each payment row is the PagamentoBasico itself, stored in the
			// COLUNA_PGTO_OBJETO position, which the payer listener and habilitaBotoes read back
			// with getValueAt. Only six header names are given, so that position has no titled
			// column.
			modeloPagamentoAux.addLine(new Object[] { Funcoes.formataData("dd/MM/yyyy HH:mm:ss", pagamento.getDataPagamento()),
					pagamento.getTipoPagamento(), pagamento.getDescricaoContaPagamento(),
					pagamento.getUsuarioPagamento(),
					Funcoes.formataDecimal(pagamento.getValorPagamento().doubleValue()),
					pagamento.getNumeroNotaFiscal(), pagamento });
		}
		modeloPagamentoAux.ordenarColunaSemTrocarSentido(COLUNA_PGTO_DATA);
		tablePagamentos.setModel(modeloPagamentoAux);
		((ModeloGridTable) tablePagamentos.getModel()).setColumnSize(new int[] { 130, 130, 0, 150, 80, 120 },
				tablePagamentos);

		ModeloGridTable modeloPagadoresAux = new ModeloGridTable(new String[] { "Nome", "CPF", "Valor", "Nota" });
		List<PagadorBasico> pagadores = requisicao.pagadores;
		modeloPagadoresAux.clear();
		// posSemNota keeps the list index of the first payer whose note code is null or not
		// positive, so the screen starts on a payer that still needs a note.
		int posSemNota = -1;
		for (int i = 0; i < pagadores.size(); i++) {
			PagadorBasico pagador = pagadores.get(i);
			if (posSemNota == -1
					&& (pagador.getCodigoNotaFiscal() == null || pagador.getCodigoNotaFiscal().intValue() <= 0))
				posSemNota = i;
			// Column 0 holds the PagadorBasico object itself; salvar, controlaCampos and the
			// listeners read the payer back from there.
			modeloPagadoresAux.addLine(new Object[] { pagador, pagador.getCpfPagador(),
					Funcoes.formataDecimal(pagador.getValorPago().doubleValue()), pagador.getNumeroNotaFiscal() });
		}
		modeloPagadoresAux.ordenarColunaSemTrocarSentido(0);
		tablePagadores.setModel(modeloPagadoresAux);
		((ModeloGridTable) tablePagadores.getModel()).setColumnSize(new int[] { 0, 120, 80, 120 }, tablePagadores);
		// When there are payers, the row at posSemNota is selected if one was found, otherwise row
		// 0. The selection change fires the payer listener, which highlights that payer's
		// payments.
		if (tablePagadores.getRowCount() > 0) {
			if (posSemNota > -1)
				tablePagadores.getSelectionModel().setSelectionInterval(posSemNota, posSemNota);
			else
				tablePagadores.getSelectionModel().setSelectionInterval(0, 0);
		}

		// The amount owed is black only when it is known and zero or negative, for example 0.00 or
		// -5.00; a positive amount such as 15.50, or a null one, shows in red.
		if (requisicao.getValorDevido() != null && requisicao.getValorDevido().compareTo(BigDecimal.ZERO) <= 0)
			labelVlrDevedor.setForeground(Color.BLACK);
		else
			labelVlrDevedor.setForeground(Color.RED);
	}

	/**
	 * Habilita a edição dos campos e prepara a tela para um novo registro.
	 */
	public void novo() {
		// limpar empties everything, status 2 enables editing, and the user's default branch is
		// filled with its description. controlaCampos then enables the search controls, since the
		// requisition list is empty.
		limpar();
		setStatus(2);
		textFilial.setText(Variaveis.filialPadrao);
		labelValorFilial.setText(getDescricaoFilial(textFilial.getText()));
		controlaCampos();
		ScreenUtil.requisitarFoco(textFilial);
	}

	/**
	 * Gera a nota fiscal se não existir ou imprime a nota fiscal se já existir.
	 */
	public void salvar() {
		if (tablePagadores.getSelectedRowCount() < 0) {
			Funcoes.mensagem(this, "Nenhum pagador foi selecionado", Funcoes.MENSAGEM_AVISO);
			return;
		}

		// The save action works on the selected payer row only; without a selection nothing
		// happens.
		int linhaSelecionada = tablePagadores.getSelectedRow();
		if (linhaSelecionada >= 0) {
			PagadorBasico pagador = (PagadorBasico) tablePagadores.getModel().getValueAt(linhaSelecionada, 0);
			// A note needs both name and CPF, and the CPF must pass ValidaDoc.checkDoc. On failure
			// the edit-payer button is enabled, even if controlaCampos had disabled it, so the
			// user can correct the payer at once.
			if (Funcoes.textoVazio(pagador.getNomePagador()) || Funcoes.textoVazio(pagador.getCpfPagador())) {
				Funcoes.mensagem(this, "O nome e CPF do pagador devem ser informados.", Funcoes.MENSAGEM_AVISO);
				buttonEditarPagador.setEnabled(true);
				return;
			} else if (!ValidaDoc.checkDoc(pagador.getCpfPagador(), 8)) {
				Funcoes.mensagem(this, "CPF do pagador inválido.", Funcoes.MENSAGEM_AVISO);
				buttonEditarPagador.setEnabled(true);
				return;
			}

			// A positive note code means the payer already has a note, which is opened for
			// viewing; a null or zero code starts generation. The button label set by
			// habilitaBotoes does not affect this choice.
			boolean temNota = pagador.getCodigoNotaFiscal() != null && pagador.getCodigoNotaFiscal().intValue() > 0;
			if (temNota) {
				visualizarNotaFiscal(linhaSelecionada, pagador);
			} else {
				gerarNotaFiscal(pagador);
			}
		}
	}

	/**
	 * Gera uma nota fiscal.
	 * 
	 * @param pagador
	 *            Pagador para o qual a nota será gerada.
	 */
	private void gerarNotaFiscal(PagadorBasico pagador) {
		// The note dialog is created for the current branch. When novaInstancia returns null, or
		// the dialog has no NotaFiscalSaida, the method ends without any change.
		DialogNotaFiscalSaida dialogNota = NotaFiscalSaida.novaInstancia(Laboratorio.getInstancia(), true, null,
				textFilial.getText());
		NotaFiscalSaida nota = null;
		if (dialogNota != null)
			nota = dialogNota.getNotaFiscalSaida();
		if (nota != null) {
			// The module code for changing the note number is handed to the note as its first
			// access; the second value is -1.
			nota.setAcessos(getModuloModificarNumeroNotaFiscal(), -1l);
			nota.setDataEmissao(new Date());
			nota.setNomePagador(pagador.getNomePagador());
			nota.setCpfPagador(pagador.getCpfPagador());
			// The note subtotal is the payer's paid amount, and the registration is tied to the
			// requisition's patient code under type "P".
			nota.setSubTotal(pagador.getValorPago().doubleValue());
			nota.setCadastro("P", pagador.getRequisicao().getCodigoPaciente().toString());
			FilialVO filial = new FilialVO();
			filial.setCodigo(Integer.parseInt(textFilial.getText()));
			// Only payments whose name (ignoring case) and CPF match the payer, or are not stored,
			// become cash entries of the note. Other payments of the same requisition are left out.
			Set lancamentos = new HashSet();
			for (int i = 0; i < pagador.getPagamentos().size(); i++) {
				PagamentoBasico pgto = pagador.getPagamentos().get(i);
				// For example, with the payer's CPF set, a payment with a null CPF and a matching
				// name is included, while a payment carrying a different CPF is skipped. Each
				// included payment becomes a credit LancamentoBean keyed by branch, launch code
				// and station, with its account and date.
				if ((pgto.getNomePagador() == null || pgto.getNomePagador().equalsIgnoreCase(pagador.getNomePagador()))
						&& (pgto.getCpfPagador() == null || pgto.getCpfPagador().equals(pagador.getCpfPagador()))) {
					EstacaoVO estacao = new EstacaoVO();
					estacao.setCodigo(pgto.getCodigoEstacao());
					ContaCorrenteVO conta = new ContaCorrenteVO();
					conta.setFilial(filial);
					conta.setReduzido(pgto.getReduzidoContaCorrente());
					LancamentoBean lancto = new LancamentoBean();
					lancto.setFilial(filial);
					lancto.setCodigo(pgto.getCodigoLancamento());
					lancto.setEstacao(estacao);
					lancto.setContaCorrente(conta);
					lancto.setDataVencimento(pgto.getDataPagamento());
					lancto.setValor(pgto.getValorPagamento().doubleValue());
					lancto.setValorTotal(pgto.getValorPagamento().doubleValue());
					lancto.setTipo("C");
					lancto.setTipoPagamento(Tipos.getTipoPagamento(pgto.getTipoPagamento()));
					lancto.setTipoOrigem("C");
					lancamentos.add(lancto);
				}
			}
			// The full RequisicaoBean is loaded from the database for the note; if that lookup
			// fails, the note receives a list holding a single null element.
			RequisicaoBean requisicaoBean = getRequisicaoSelecionada();
			List<RequisicaoBean> requisicoes = Arrays.asList(new RequisicaoBean[] { requisicaoBean });
			nota.setRequisicaoBean(requisicoes);
			nota.setLancamentosPagamentos(lancamentos);
			// The dialog is shown only when the note's registration passes validation. Either way,
			// getRetorno is read next, and a null return means no note was produced and the screen
			// is left as it was.
			if (dialogNota.getNotaFiscalSaida().isCadastroValidado())
				dialogNota.setVisible(true);

			NotaFiscalBean notaBean = nota != null ? nota.getRetorno() : null;
			if (notaBean != null) {
				pagador.setCodigoNotaFiscal(notaBean.getCodigo());
				// The new note's code, number, RPS and series are copied onto the payer's matching
				// payments so the grids and button label reflect the note before the reload. Here
				// the CPF is compared ignoring case, while the earlier entry filter compares it
				// exactly.
				for (int i = 0; i < pagador.getPagamentos().size(); i++) {
					PagamentoBasico pgto = pagador.getPagamentos().get(i);
					if ((pgto.getNomePagador() == null || pgto.getNomePagador().equalsIgnoreCase(pagador.getNomePagador()))
							&& (pgto.getCpfPagador() == null || pgto.getCpfPagador().equalsIgnoreCase(pagador.getCpfPagador()))) {
						pagador.getPagamentos().get(i).setCodigoNotaFiscal(notaBean.getCodigo());
						pagador.getPagamentos().get(i).setNumeroNotaFiscal(notaBean.getNumero());
						pagador.getPagamentos().get(i).setRpsNotaFiscal(notaBean.getNumeroRps());
						pagador.getPagamentos().get(i).setSerieNotaFiscal(notaBean.getSerie().getCodigo());
					}
				}

				// The requisition's note lists feed the "RPS - Número NF" column. In requisition
				// mode the requisition is taken from row 0; otherwise from the selected row, and
				// the table is told its data changed so the column repaints.
				if ((((TipoPesquisa) comboTipoPesquisa
						.getSelectedItem()).codigo.intValue() == TipoPesquisa.REQUISICAO.codigo.intValue())) {
					RequisicaoBasica requisicao = (RequisicaoBasica) tableRequisicoes.getModel().getValueAt(0, 0);
					requisicao.getListaCodigoNotaFiscal().add(notaBean.getCodigo());
					requisicao.getListaNumeroNotaFiscal().add(notaBean.getNumero());
					requisicao.getListaRpsNotaFiscal().add(notaBean.getNumeroRps());
					requisicao.getListaSerieNotaFiscal().add(notaBean.getSerie().getCodigo());
				} else {
					RequisicaoBasica requisicao = null;
					if (comboTipoPesquisa.getSelectedItem().equals(TipoPesquisa.REQUISICAO))
						requisicao = (RequisicaoBasica) tableRequisicoes.getModel().getValueAt(0, 0);
					else
						requisicao = (RequisicaoBasica) tableRequisicoes.getModel()
								.getValueAt(tableRequisicoes.getSelectedRow(), 0);

					requisicao.getListaCodigoNotaFiscal().add(notaBean.getCodigo());
					requisicao.getListaNumeroNotaFiscal().add(notaBean.getNumero());
					requisicao.getListaRpsNotaFiscal().add(notaBean.getNumeroRps());
					requisicao.getListaSerieNotaFiscal().add(notaBean.getSerie().getCodigo());
					((ModeloGridTable) tableRequisicoes.getModel()).fireTableDataChanged();
				}
				// A full reload follows so the grids show the stored note state, and then the
				// button label and enabling are recomputed.
				if (notaBean != null)
					carregaDados();
				habilitaBotoes();
				controlaCampos();
			}
		}
	}

	/**
	 * Visualiza a nota fiscal.
	 * 
	 * @param linhaSelecionada
	 *            Linha selecionada na tabela de pagadores.
	 * @param pagador
	 *            {@link PagadorBasico}.
	 */
	private void visualizarNotaFiscal(int linhaSelecionada, PagadorBasico pagador) {
		NotaFiscalBean notaBean = null;
		try {
			// The note is fetched by branch and note code. Any exception is reported and leaves
			// notaBean null, in which case no viewer opens.
			notaBean = (NotaFiscalBean) new NotaFiscalService().get(textFilial.getText(),
					String.valueOf(pagador.getCodigoNotaFiscal()));
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this,
					"Não foi possível carregar os dados da nota fiscal.\n" + e.getMessage(), e.getStackTrace());
		}

		if (notaBean != null) {
			// The viewer panel is placed inside a JDialog, so its own setVisible(false) is
			// redirected to hide each JDialog ancestor up the container chain. super.setVisible is
			// never called.
			ImprimirNotaFiscal impressao = new ImprimirNotaFiscal() {
				@Override
				public void setVisible(boolean isVisible) {
					if (!isVisible && getParent() != null) {
						Container comp = getParent();
						while (comp.getParent() != null) {
							comp = comp.getParent();
							if (comp instanceof JDialog)
								comp.setVisible(false);
						}
					}
				}

				// Closing the viewer hides its dialog and reloads this screen, so any change made
				// while viewing shows here.
				@Override
				public void fechar() {
					setVisible(false);
					ImprimirNotaFiscalPessoaFisica.this.carregaDados();
				}
			};
			RequisicaoBasica requisicao = null;
			if (comboTipoPesquisa.getSelectedItem().equals(TipoPesquisa.REQUISICAO))
				requisicao = (RequisicaoBasica) tableRequisicoes.getModel().getValueAt(0, 0);
			else {
				// Outside requisition mode the selected requisition is used; with none selected,
				// the payer row index is used as the requisition row instead.
				int linhaRequisicao = tableRequisicoes.getSelectedRow();
				requisicao = (RequisicaoBasica) tableRequisicoes.getModel()
						.getValueAt(linhaRequisicao >= 0 ? linhaRequisicao : linhaSelecionada, 0);
			}
			// The viewer is loaded with the note and requisition code, switched to its
			// individual-person layout, and has its buttons set before being shown.
			impressao.novo(notaBean, requisicao.getCodigoRequisicao(), true);
			impressao.configurarTelaPessoaFisica();
			impressao.controlaBotoes();
			// The modal dialog blocks here until the viewer hides it.
			JDialog dialog = new JDialog(Laboratorio.getInstancia(), true);
			dialog.setContentPane(impressao);
			dialog.setSize(new Dimension(650, 500));
			dialog.setTitle("Visualizando Nota Fiscal de Pessoa Física");
			ScreenUtil.centralizar(dialog);
			dialog.setVisible(true);
		}
	}

	/**
	 * Procura a requisição selecionada.
	 * 
	 * @return {@link RequisicaoBean} selecionada.
	 */
	private RequisicaoBean getRequisicaoSelecionada() {
		try {
			// Both branches load the full RequisicaoBean by branch and requisition code. In
			// requisition mode the code comes from the search field; otherwise it comes from the
			// selected row of the requisition table.
			boolean requisicao = (((TipoPesquisa) comboTipoPesquisa.getSelectedItem()).codigo
					.intValue() == TipoPesquisa.REQUISICAO.codigo.intValue());
			if (requisicao) {
				String codRequisicao = textPesquisa.getText();
				Map<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("fil_codigo", textFilial.getText());
				chaves.put("req_codigo", codRequisicao);
				return (RequisicaoBean) new RequisicaoService().getBean(chaves);
			} else {
				RequisicaoBasica requisicaoSelecionada = (RequisicaoBasica) tableRequisicoes.getModel()
						.getValueAt(tableRequisicoes.getSelectedRow(), 0);
				Map<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("fil_codigo", textFilial.getText());
				chaves.put("req_codigo", requisicaoSelecionada.getCodigoRequisicao());
				return (RequisicaoBean) new RequisicaoService().getBean(chaves);
			}
		} catch (ThreadDaoException e) {
			// On a ThreadDaoException the error is shown and null is returned to the caller.
			ErrorLogger.mostraMensagem(this, "Erro ao buscar nota fiscal", e.getStackTrace());
		}
		return null;
	}

	/**
	 * Descarta os dados informados e volta a tela ao modo de consulta.
	 */
	public void cancelar() {
		// Data is discarded only when the confirmation returns YES_OPTION.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			// Clearing dadosCarregados turns the reload timer's ticks into no-ops, and status 1
			// with controlaCampos disables every field until novo is called again.
			dadosCarregados = false;
			limpar();
			setStatus(1);
			controlaCampos();
		}
	}

	/**
	 * Controla os campos habilitados.
	 */
	protected synchronized void controlaCampos() {
		// Nothing is enabled unless the screen is in status 2 and no background load is flagged.
		boolean enabled = getStatus() == 2 && !isCarregandoDados;
		// A requisition counts as selected when the list is non-empty and either requisition mode
		// is active, since the single requisition is implied, or a row of the requisition table is
		// selected.
		boolean requisicaoSelecionada = requisicoes.size() > 0 && ((((TipoPesquisa) comboTipoPesquisa
				.getSelectedItem()).codigo.intValue() == TipoPesquisa.REQUISICAO.codigo.intValue())
				|| tableRequisicoes.getSelectedRow() >= 0);
		boolean pagadorSelecionado = tablePagadores.getSelectedRow() >= 0;
		boolean podeEditarPagador = Acesso.getAcesso(getModuloEditarPagador());
		if (pagadorSelecionado) {
			PagadorBasico pagador = (PagadorBasico) tablePagadores.getModel()
					.getValueAt(tablePagadores.getSelectedRow(), 0);
			// Column 1 of the requisition row holds "RPS list - number list". For example, "[12] -
			// [345]" splits on "-" into "[12] " and " [345]", and the trimmed second part "[345]"
			// is non-empty. Together with a payer that has a note code, this withdraws the edit
			// right.
			String requisicao = null;
			int linhaSelecao = tableRequisicoes.getSelectedRow();
			if (linhaSelecao > -1) {
				requisicao = (String) tableRequisicoes.getValueAt(linhaSelecao, 1);
			}
			String numNota = null;
			if (!Funcoes.textoVazio(requisicao) && requisicao != null) {
				String[] dadoReq = requisicao.split("-");
				numNota = dadoReq[1].trim();
			}
			if (!Funcoes.textoVazio(numNota) && pagador.getCodigoNotaFiscal() != null)
				podeEditarPagador = false;
		}

		// The search controls are enabled only while no requisition is loaded, so after a load the
		// user must cancel or start anew to search again. The requisition table is enabled only
		// when something is loaded.
		textFilial.setEnabled(enabled && requisicoes.size() == 0);
		comboTipoPesquisa.setEnabled(enabled && requisicoes.size() == 0);
		textPesquisa.setEnabled(enabled && requisicoes.size() == 0);
		buttonPesquisa.setEnabled(enabled && requisicoes.size() == 0);
		buttonCarregar.setEnabled(enabled && requisicoes.size() == 0);
		tableRequisicoes.setEnabled(enabled && requisicoes.size() > 0);
		tablePagadores.setEnabled(enabled && requisicaoSelecionada);
		// Editing a payer needs a requisition, a payer row and the edit module permission,
		// narrowed by the note check above; saving needs only the requisition and payer.
		buttonEditarPagador.setEnabled(enabled && requisicaoSelecionada && pagadorSelecionado && podeEditarPagador);
		botaoSalvar.setEnabled(enabled && requisicaoSelecionada && pagadorSelecionado);
	}

	@Deprecated
	public void excluir() {
	}

	@Deprecated
	public void editar() {
	}

	/**
	 * Fecha esta tela.
	 */
	public void fechar() {
		// In status 1 the screen closes at once; otherwise it closes only after the confirmation
		// returns YES_OPTION. Stopping the timer prevents reloads on a hidden screen.
		if (getStatus() == 1 || Funcoes
				.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			timer.stop();
			setVisible(false);
		}
	}

	/**
	 * Valida os campos.
	 */
	public boolean validaCampos() {
		// Only the branch is checked, because every query and update below binds it with
		// Integer.parseInt.
		if (Funcoes.textoVazio(textFilial.getText())) {
			Funcoes.mensagem(this, "Filial não informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textFilial);
			return false;
		}
		return true;
	}

	@Deprecated
	@Override
	public String getRetornoParaPesquisa() {
		return null;
	}

	@Deprecated
	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	/**
	 * @return Módulo para acessar esta funcionalidade.
	 */
	public static long getModuloAcesso() {
		// Within this class the edit-payer and blank-payer codes go to Acesso.getAcesso and the
		// modify-number code goes to NotaFiscalSaida.setAcessos, while the access and series-lock
		// codes are only returned by these getters.
		return ACESSO_ACESSAR;
	}

	/**
	 * @return Módulo para alterar o número da nota fiscal.
	 */
	public static long getModuloModificarNumeroNotaFiscal() {
		return ACESSO_MODIFICAR_NUMERO_NOTA_FISCAL;
	}

	/**
	 * @return Módulo para editar os dados do pagador.
	 */
	public static long getModuloEditarPagador() {
		return ACESSO_EDITAR_PAGADOR;
	}

	/**
	 * @return Módulo para permitir salvar o dados de pagador em branco.
	 */
	public static long getModuloSalvarSemInformarPagador() {
		return ACESSO_SALVAR_SEM_INFORMAR_PAGADOR;
	}

	/**
	 * @return Módulo para bloquear a alteração da série da {@link NotaFiscalBean}.
	 */
	public static long getBloqueiaAlteracaoSerie() {
		return NAO_PERMITIR_ALTERAR_SERIE_NOTA;
	}

	/**
	 * Pesquisa os pacientes, pagadores ou nome do paciente conforme a requisição.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void pesquisar() {
		// Opens the search dialog that fits the mode: patients, payers or requisitions. The grids
		// are emptied once the dialog closes, and a choice fills the code and name and moves focus
		// to the load button. Closing without a choice shows "Não cadastrado" and keeps focus on
		// the field.
		if (((TipoPesquisa) comboTipoPesquisa.getSelectedItem()).codigo.equals(TipoPesquisa.PACIENTE.codigo)) {
			PacienteVO pacienteVO = new PacienteVO();
			pacienteVO = (PacienteVO) new PacienteService().pesquisaVO(Laboratorio.getInstancia(), pacienteVO,
					"Pesquisando pacientes", true, textFilial.getText());
			limparDados();
			if (pacienteVO != null) {
				textPesquisa.setText(String.valueOf(pacienteVO.getCodigo()));
				labelPesquisa.setText(pacienteVO.getNome());
				ScreenUtil.requisitarFoco(buttonCarregar);
			} else {
				labelPesquisa.setText("Não cadastrado");
				ScreenUtil.requisitarFoco(textPesquisa);
			}
		} else if (((TipoPesquisa) comboTipoPesquisa.getSelectedItem()).codigo.equals(TipoPesquisa.PAGADOR.codigo)) {
			Hashtable pagador = Pesquisas.pagador(Laboratorio.getInstancia(), textFilial.getText());
			limparDados();
			if (pagador != null) {
				// The payer dialog returns a Hashtable, and the CPF and name are read by the keys
				// "cpfpagador" and "nomepagador"; String.valueOf turns a missing key into the text
				// "null".
				textPesquisa.setText(String.valueOf(pagador.get("cpfpagador")));
				labelPesquisa.setText(String.valueOf(pagador.get("nomepagador")));
				ScreenUtil.requisitarFoco(buttonCarregar);
			} else {
				labelPesquisa.setText("Não cadastrado");
				ScreenUtil.requisitarFoco(textPesquisa);
			}
		} else {
			Hashtable resultado = Pesquisas.requisicao(Laboratorio.getInstancia(), textFilial.getText(), false, false,
					false);
			limparDados();
			if (resultado != null) {
				textPesquisa.setText(String.valueOf(resultado.get("req_codigo")));
				labelPesquisa.setText(String.valueOf(resultado.get("pac_nome")));
				ScreenUtil.requisitarFoco(buttonCarregar);
			} else {
				labelPesquisa.setText("Não cadastrado");
				ScreenUtil.requisitarFoco(textPesquisa);
			}
		}
	}

	/**
	 * Pesquisa os pagadores ou nome do paciente.
	 * 
	 * @param codigo
	 *            Código da pesquisa.
	 */
	private void pesquisar(String codigo) {
		// Looks up only the name shown beside the search field, without loading requisitions. A
		// lookup failure is reported and leaves the label unchanged.
		if (((TipoPesquisa) comboTipoPesquisa.getSelectedItem()).codigo.equals(TipoPesquisa.PACIENTE.codigo)) {
			PacienteVO paciente = null;
			try {
				paciente = (PacienteVO) new PacienteService().getVO(textFilial.getText(), codigo);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Paciente não identificado.\n" + e.getMessage(), e.getStackTrace());
				return;
			}

			if (paciente != null)
				labelPesquisa.setText(paciente.getNome());
			else
				labelPesquisa.setText("");
		} else if (((TipoPesquisa) comboTipoPesquisa.getSelectedItem()).codigo.equals(TipoPesquisa.PAGADOR.codigo)) {
			// The payer name is looked up first in the patient table by payer CPF, and only if no
			// patient row exists, in the cash entries by CPF. Only the first row found is used,
			// and no match in either table clears the label.
			StringBuilder buf = new StringBuilder();
			buf.append(" select pac_nomepagador as nome ");
			buf.append("   from paciente ");
			buf.append("  where fil_codigo = ? ");
			buf.append("    and pac_cpfpagador = ? ");
			try {
				PreparedStatement prst = Conexao.getPreparedStatement(buf.toString());
				prst.setInt(1, Integer.parseInt(textFilial.getText()));
				prst.setString(2, codigo);
				ResultSet rs = prst.executeQuery();
				if (rs.next()) {
					labelPesquisa.setText(rs.getString("nome"));
				} else {
					buf.setLength(0);
					buf.append(" select lcx_nomepagador as nome ");
					buf.append("   from lanctocaixa ");
					buf.append("  where fil_codigo = ? ");
					buf.append("    and lcx_cpfpagador = ? ");
					PreparedStatement prstLancamento = Conexao.getPreparedStatement(buf.toString());
					prstLancamento.setInt(1, Integer.parseInt(textFilial.getText()));
					prstLancamento.setString(2, codigo);
					rs = prstLancamento.executeQuery();
					if (rs.next())
						labelPesquisa.setText(rs.getString("nome"));
					else
						labelPesquisa.setText("");
				}
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Pagador não identificado.\n" + e.getMessage(), e.getStackTrace());
				return;
			}
		} else {
			// The requisition mode parses the code as an integer and shows the patient name of
			// that requisition in the branch, or an empty label if none exists.
			StringBuilder buf = new StringBuilder();
			buf.append(" select pac.pac_nome as nome ");
			buf.append("   from requisicao req ");
			buf.append(
					"   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
			buf.append("  where req.fil_codigo = ? ");
			buf.append("    and req.req_codigo = ? ");

			try {
				PreparedStatement prst = Conexao.getPreparedStatement(buf.toString());
				prst.setInt(1, Integer.parseInt(textFilial.getText()));
				prst.setInt(2, Integer.parseInt(codigo));
				ResultSet rs = prst.executeQuery();
				if (rs.next())
					labelPesquisa.setText(rs.getString("nome"));
				else
					labelPesquisa.setText("");
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Não foi possível buscar a requisição.\n" + e.getMessage(), e.getStackTrace());
				return;
			}

		}
	}

	/**
	 * Preenche a lista com as requisições.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void preencheListaRequisicoes() {
		ModeloGridTable modeloAux = null;
		// With an empty list nothing is replaced, so the grids keep whatever limparDados or the
		// previous load left, and the timer is not started.
		if (requisicoes != null && requisicoes.size() > 0) {
			modeloAux = new ModeloGridTable(
					new String[] { "Requisição",
							"RPS - Número NF" });
			for (int i = 0; i < requisicoes.size(); i++) {
				// Column 0 holds the RequisicaoBasica object; column 1 joins the toString forms of
				// its RPS and note number lists. For example, lists [12] and [345] give "[12] -
				// [345]", the text controlaCampos later splits.
				modeloAux.addLine(new Object[] { requisicoes.get(i),
						requisicoes.get(i).getListaRpsNotaFiscal().toString() + " - "
								+ requisicoes.get(i).getListaNumeroNotaFiscal().toString() });
			}

			tableRequisicoes.setModel(modeloAux);
			((ModeloGridTable) tableRequisicoes.getModel()).setColumnSize(new int[] { 60, 0 }, tableRequisicoes);
			tableRequisicoes.setColumnSelectionAllowed(false);
			tableRequisicoes.setRowSelectionAllowed(true);
			tableRequisicoes.setFont(getFont().deriveFont(10f));
			tableRequisicoes.getTableHeader().setFont(tableRequisicoes.getTableHeader().getFont().deriveFont(10f));
			modeloAux.ordenarColuna(0, -1);
			// The first requisition of the list is drawn, dadosCarregados is set, and the reload
			// timer starts.
			preencheDadosRequisicao(requisicoes.get(0));
			dadosCarregados = true;
			timer.start();
		}

		// Selecting row 0 fires the requisition listener, which redraws the grids from the
		// requisition now in that row after sorting.
		if (modeloAux != null && modeloAux.getRowCount() > 0)
			tableRequisicoes.getSelectionModel().setSelectionInterval(0, 0);
		// Focus goes to the payer grid in requisition mode, where the requisition table is hidden,
		// and to the requisition table in the other two modes.
		if (((TipoPesquisa) comboTipoPesquisa.getSelectedItem()).codigo.intValue() != TipoPesquisa.PACIENTE.codigo
				.intValue()
				&& ((TipoPesquisa) comboTipoPesquisa.getSelectedItem()).codigo
						.intValue() != TipoPesquisa.PAGADOR.codigo.intValue())
			ScreenUtil.requisitarFoco(tablePagadores);
		else
			ScreenUtil.requisitarFoco(tableRequisicoes);
	}

	/**
	 * Preenche os dados da requisição.
	 * 
	 * @param codigoRequisicao
	 *            Código da requisição.
	 */
	private void buscaDadosRequisicao(String codigoRequisicao) {
		// Returns quietly when the branch is empty; validaCampos has already shown the warning.
		if (!validaCampos())
			return;

		StringBuilder buf = new StringBuilder();
		buf.append(" select req.req_codigo as codigoRequisicao ");
		buf.append("       ,req.pac_codigo as codigoPaciente ");
		buf.append("       ,pac.pac_nome as nomePaciente ");
		buf.append("       ,req.req_data as dataRequisicao ");
		buf.append("       ,req.med_conselho as conselhoMedico ");
		buf.append("       ,req.med_crm as crmMedico ");
		buf.append("       ,req.med_uf as ufMedico ");
		buf.append("       ,med.med_nome as nomeMedico ");
		buf.append("       ,COALESCE(pac.pac_nomepagador, pac.pac_nome) as nomePagador ");
		buf.append("       ,COALESCE(pac.pac_cpfpagador, pac.pac_cpf) as cpfPagador ");
		buf.append("       ,exr.exr_ordem as ordemExame ");
		buf.append("       ,exr.exa_codigo as codigoExame ");
		buf.append("       ,exa.exa_descricao as descricaoExame ");
		buf.append("       ,mco.mco_descricao as descricaoMaterial ");
		// The exam price comes from a database function. The decimal places, the ordinal of the
		// rounding mode and the methodology-price flag are written into the SQL text from
		// ParametrosGerais, while branch and requisition are bound as parameters.
		buf.append(
				"       ,calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exr.exa_codigo, exr.mco_codigo, false, false, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
				.append(ParametrosGerais.getCasasPrecoExame()).append(", ")
				.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
				.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", exr.met_codigo")
				.append(") as valorTotalExame ");
		buf.append("       ,req.req_total as valorTotal ");
		buf.append("       ,req.req_totpago as valorPago ");
		buf.append("   from requisicao      req ");
		buf.append(
				"   join paciente        pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		buf.append(
				"   join medico          med on req.fil_codigo = med.fil_codigo and req.med_conselho = med.med_conselho and req.med_crm = med.med_crm and req.med_uf = med.med_uf ");
		buf.append(
				"   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
		buf.append(
				"   join examematcoleta  emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
		buf.append("   join exames          exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
		buf.append(
				"   join materialcoleta  mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
		buf.append("   join convenios       con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		buf.append("  where req.fil_codigo = ? ");
		buf.append("    and req.req_codigo = ? ");
		// Deleted requisitions and exams are excluded, as are requisitions whose total is not
		// positive. Each result row is one exam, so a requisition appears once per exam.
		buf.append("    and NOT req.req_excluida ");
		buf.append("    and NOT exr.exr_excluido ");
		buf.append("    and req.req_total > 0 ");
		buf.append("  order by req.req_codigo ");

		// The shared list is emptied before the query, so an error or empty result leaves no
		// requisitions and the search controls stay enabled.
		requisicoes.clear();
		try {
			PreparedStatement prst = Conexao.getPreparedStatement(buf.toString());
			prst.setInt(1, Integer.parseInt(textFilial.getText()));
			prst.setInt(2, Integer.parseInt(codigoRequisicao));
			ResultSet rs = prst.executeQuery();
			int aux = -1;
			String nomePaciente = null;
			while (rs.next()) {
				RequisicaoBasica requisicao = null;
				// Because the query filters a single requisition code, the first row creates the
				// requisition, and the do-while below consumes every remaining row as its exams.
				// The outer loop therefore runs once, and buscaPagamentos loads the payments of
				// that requisition.
				if (aux != rs.getInt("codigoRequisicao")) {
					requisicao = new RequisicaoBasica(rs.getInt("codigoRequisicao"), rs.getInt("codigoPaciente"),
							rs.getString("nomePaciente"), rs.getDate("dataRequisicao"), rs.getString("conselhoMedico"),
							rs.getString("crmMedico"), rs.getString("ufMedico"), rs.getString("nomeMedico"),
							rs.getString("nomePagador"), rs.getString("cpfPagador"), rs.getBigDecimal("valorTotal"),
							rs.getBigDecimal("valorPago"));
					nomePaciente = rs.getString("nomePaciente");
					requisicoes.add(requisicao);
					aux = rs.getInt("codigoRequisicao");
				}
				do {
					ExameBasico exame = new ExameBasico(rs.getInt("ordemExame"), rs.getString("codigoExame"),
							rs.getString("descricaoExame"), rs.getString("descricaoMaterial"),
							rs.getBigDecimal("valorTotalExame"));
					if (requisicao != null)
						requisicao.addExame(exame);
				} while (rs.next());

				buscaPagamentos(requisicao);
			}
			// On success the field and label show the requisition code and patient name. With no
			// rows, a warning says no requisition exists or it has no counter payment.
			if (requisicoes.size() > 0) {
				textPesquisa.setText(codigoRequisicao.toString());
				labelPesquisa.setText(nomePaciente == null ? "" : nomePaciente);
				ScreenUtil.requisitarFoco(buttonCarregar);
			} else {
				Funcoes.mensagem(this,
						"Nenhuma requisição encontrada ou requisição sem pagamento em balcão.", Funcoes.MENSAGEM_AVISO);
			}
		} catch (SQLException sqle) {
			ErrorLogger.mostraMensagem(this,
					"Não foi possível buscar dados da requisicao.\n" + sqle.getMessage(), sqle.getStackTrace());
			// A database error resets the screen through novo, which also clears the branch back
			// to the default one.
			novo();
		}
	}

	/**
	 * Preenche os dados do paciente.
	 * 
	 * @param paciente
	 *            Código do paciente.
	 */
	private void buscaDadosPaciente(Integer paciente) {
		if (!validaCampos())
			return;

		StringBuilder buf = new StringBuilder();
		buf.append(" select req.req_codigo as codigoRequisicao ");
		buf.append("       ,pac.pac_codigo as codigoPaciente ");
		buf.append("       ,pac.pac_nome as nomePaciente ");
		buf.append("       ,req.req_data as dataRequisicao ");
		buf.append("       ,req.med_conselho as conselhoMedico ");
		buf.append("       ,req.med_crm as crmMedico ");
		buf.append("       ,req.med_uf as ufMedico ");
		buf.append("       ,med.med_nome as nomeMedico ");
		buf.append("       ,COALESCE(pac.pac_nomepagador, pac.pac_nome) as nomePagador ");
		buf.append("       ,COALESCE(pac.pac_cpfpagador, pac.pac_cpf) as cpfPagador ");
		buf.append("       ,exr.exr_ordem as ordemExame ");
		buf.append("       ,exr.exa_codigo as codigoExame ");
		buf.append("       ,exa.exa_descricao as descricaoExame ");
		buf.append("       ,mco.mco_descricao as descricaoMaterial ");
		buf.append(
				"       ,calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exr.exa_codigo, exr.mco_codigo, false, false, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
				.append(ParametrosGerais.getCasasPrecoExame()).append(", ")
				.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
				.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", exr.met_codigo")
				.append(") as valorTotalExame ");
		buf.append("       ,req.req_total as valorTotal ");
		buf.append("       ,req.req_totpago as valorPago ");
		buf.append("   from requisicao      req ");
		buf.append(
				"   join paciente        pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		buf.append(
				"   join medico          med on req.fil_codigo = med.fil_codigo and req.med_conselho = med.med_conselho and req.med_crm = med.med_crm and req.med_uf = med.med_uf ");
		buf.append(
				"   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
		buf.append(
				"   join examematcoleta  emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
		buf.append("   join exames          exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
		buf.append(
				"   join materialcoleta  mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
		buf.append("   join convenios       con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		buf.append("  where req.fil_codigo = ? ");
		buf.append("    and req.pac_codigo = ? ");
		buf.append("    and NOT req.req_excluida ");
		buf.append("    and NOT exr.exr_excluido ");
		buf.append("    and req.req_total > 0 ");
		buf.append("  order by req.req_codigo ");

		requisicoes.clear();
		SplashMensagem splash = null;
		try {
			// A splash message stays visible for the whole query and is always removed in the
			// finally block, even on error.
			splash = SplashMensagem.getInstancia(this);
			splash.mostrar("Buscando dados. Aguarde...");
			PreparedStatement prst = Conexao.getPreparedStatement(buf.toString());
			prst.setInt(1, Integer.parseInt(textFilial.getText()));
			prst.setInt(2, paciente.intValue());
			ResultSet rs = prst.executeQuery();
			int aux = -1;
			String nomePaciente = null;
			Integer codigoPaciente = null;
			// Rows arrive ordered by requisition code, one per exam. For rows of requisition 10,
			// 10 and 11: row 1 creates 10, and the inner loop adds both exams of 10. At 11 it
			// steps back with rs.previous() and loads the payments of 10, then the outer next()
			// lands on 11, which is created, gets its exam, and receives its payments.
			while (rs.next()) {
				RequisicaoBasica requisicao = null;
				if (aux != rs.getInt("codigoRequisicao")) {
					requisicao = new RequisicaoBasica(rs.getInt("codigoRequisicao"), rs.getInt("codigoPaciente"),
							rs.getString("nomePaciente"), rs.getDate("dataRequisicao"), rs.getString("conselhoMedico"),
							rs.getString("crmMedico"), rs.getString("ufMedico"), rs.getString("nomeMedico"),
							rs.getString("nomePagador"), rs.getString("cpfPagador"), rs.getBigDecimal("valorTotal"),
							rs.getBigDecimal("valorPago"));
					nomePaciente = rs.getString("nomePaciente");
					codigoPaciente = rs.getInt("codigoPaciente");
					requisicoes.add(requisicao);
					aux = rs.getInt("codigoRequisicao");
				}
				while (true) {
					if (aux != rs.getInt("codigoRequisicao")) {
						// Stepping back one row lets the outer rs.next() land on the first row of
						// the next requisition. This requires a result set that allows moving
						// backwards.
						rs.previous();
						break;
					} else {
						ExameBasico exame = new ExameBasico(rs.getInt("ordemExame"), rs.getString("codigoExame"),
								rs.getString("descricaoExame"), rs.getString("descricaoMaterial"),
								rs.getBigDecimal("valorTotalExame"));
						if (requisicao != null)
							requisicao.addExame(exame);
					}
					// When the last row is consumed, the loop ends with the cursor past the end,
					// so the outer rs.next() returns false and the loop stops.
					if (!rs.next())
						break;
				}
				buscaPagamentos(requisicao);
			}
			if (requisicoes.size() > 0) {
				// The code and name put back in the search field are those of the last requisition
				// read; with no rows, a warning is shown and the grids stay empty.
				textPesquisa.setText(codigoPaciente == null ? "" : codigoPaciente.toString());
				labelPesquisa.setText(nomePaciente == null ? "" : nomePaciente);
				ScreenUtil.requisitarFoco(buttonCarregar);
			} else {
				Funcoes.mensagem(this, "Nenhum pagamento localizado para o paciente.", Funcoes.MENSAGEM_AVISO);
			}
		} catch (SQLException sqle) {
			ErrorLogger.mostraMensagem(this,
					"Não foi possível buscar os dados do paciente.\n" + sqle.getMessage(), sqle.getStackTrace());
			novo();
		} finally {
			if (splash != null)
				splash.apagar();
		}
	}

	/**
	 * Preenche os dados do pagador.
	 * 
	 * @param pagador
	 *            CPF do pagador.
	 */
	private void buscaDadosPagador(String pagador) {
		if (!validaCampos())
			return;

		StringBuilder buf = new StringBuilder();
		buf.append(" select req.req_codigo as codigoRequisicao ");
		buf.append("       ,req.pac_codigo as codigoPaciente ");
		buf.append("       ,pac.pac_nome as nomePaciente ");
		buf.append("       ,req.req_data as dataRequisicao ");
		buf.append("       ,req.med_conselho as conselhoMedico ");
		buf.append("       ,req.med_crm as crmMedico ");
		buf.append("       ,req.med_uf as ufMedico ");
		buf.append("       ,med.med_nome as nomeMedico ");
		buf.append("       ,COALESCE(pac.pac_nomepagador, pac.pac_nome) as nomePagador ");
		buf.append("       ,COALESCE(pac.pac_cpfpagador, pac.pac_cpf) as cpfPagador ");
		buf.append("       ,exr.exr_ordem as ordemExame ");
		buf.append("       ,exr.exa_codigo as codigoExame ");
		buf.append("       ,exa.exa_descricao as descricaoExame ");
		buf.append("       ,mco.mco_descricao as descricaoMaterial ");
		buf.append(
				"       ,calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exr.exa_codigo, exr.mco_codigo, false, false, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
				.append(ParametrosGerais.getCasasPrecoExame()).append(", ")
				.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ")
				.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", exr.met_codigo")
				.append(") as valorTotalExame ");
		buf.append("       ,req.req_total as valorTotal ");
		buf.append("       ,req.req_totpago as valorPago ");
		buf.append("   from requisicao      req ");
		buf.append(
				"   join paciente        pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		buf.append(
				"   join medico          med on req.fil_codigo = med.fil_codigo and req.med_conselho = med.med_conselho and req.med_crm = med.med_crm and req.med_uf = med.med_uf ");
		buf.append(
				"   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
		buf.append(
				"   join examematcoleta  emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
		buf.append("   join exames          exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
		buf.append(
				"   join materialcoleta  mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
		buf.append("   join convenios       con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		buf.append("  where req.fil_codigo = ? ");
		// The same CPF is bound twice, matching requisitions whose patient has it either as payer
		// CPF or as own CPF. Unlike the other two loaders, exam rows are not filtered by their
		// deleted flag here.
		buf.append("    and (pac.pac_cpfpagador = ? ");
		buf.append("         or pac_cpf = ?) ");
		buf.append("\t\tand req.req_total > 0 ");
		buf.append("\t\tand NOT req.req_excluida ");
		buf.append("  order by req.req_codigo ");

		requisicoes.clear();
		SplashMensagem splash = null;
		try {
			splash = SplashMensagem.getInstancia(this);
			splash.mostrar("Buscando dados. Aguarde...");
			PreparedStatement prst = Conexao.getPreparedStatement(buf.toString());
			prst.setInt(1, Integer.parseInt(textFilial.getText()));
			prst.setString(2, pagador);
			prst.setString(3, pagador);
			ResultSet rs = prst.executeQuery();
			int aux = -1;
			String nomePagador = null;
			String cpfPagador = null;
			// Rows are grouped into requisitions by the same step-back loop as buscaDadosPaciente,
			// with payments loaded for each requisition once its exam rows end.
			while (rs.next()) {
				RequisicaoBasica requisicao = null;
				if (aux != rs.getInt("codigoRequisicao")) {
					requisicao = new RequisicaoBasica(rs.getInt("codigoRequisicao"), rs.getInt("codigoPaciente"),
							rs.getString("nomePaciente"), rs.getDate("dataRequisicao"), rs.getString("conselhoMedico"),
							rs.getString("crmMedico"), rs.getString("ufMedico"), rs.getString("nomeMedico"),
							rs.getString("nomePagador"), rs.getString("cpfPagador"), rs.getBigDecimal("valorTotal"),
							rs.getBigDecimal("valorPago"));
					nomePagador = rs.getString("nomePagador");
					cpfPagador = rs.getString("cpfPagador");
					requisicoes.add(requisicao);
					aux = rs.getInt("codigoRequisicao");
				}
				while (true) {
					if (aux != rs.getInt("codigoRequisicao")) {
						rs.previous();
						break;
					} else {
						ExameBasico exame = new ExameBasico(rs.getInt("ordemExame"), rs.getString("codigoExame"),
								rs.getString("descricaoExame"), rs.getString("descricaoMaterial"),
								rs.getBigDecimal("valorTotalExame"));
						if (requisicao != null)
							requisicao.addExame(exame);
					}
					if (!rs.next())
						break;
				}
				buscaPagamentos(requisicao);
			}
			if (requisicoes.size() > 0) {
				// The search field shows the payer CPF and name from the last requisition read,
				// which for a match on the patient's own CPF is that patient's payer value as
				// given by the query's COALESCE.
				textPesquisa.setText(cpfPagador == null ? "" : cpfPagador);
				labelPesquisa.setText(nomePagador == null ? "" : nomePagador);
				ScreenUtil.requisitarFoco(buttonCarregar);
			} else {
				Funcoes.mensagem(this, "Nenhum pagamento localizado para o pagador.", Funcoes.MENSAGEM_AVISO);
			}
		} catch (SQLException sqle) {
			ErrorLogger.mostraMensagem(this,
					"Não foi possível buscar dados do pagador.\n" + sqle.getMessage(), sqle.getStackTrace());
			novo();
		} finally {
			if (splash != null)
				splash.apagar();
		}
	}

	/**
	 * Busca os pagamentos da requisição.
	 * 
	 * @param requisicao
	 *            {@link RequisicaoBasica}.
	 */
	private void buscaPagamentos(RequisicaoBasica requisicao) {
		// Does nothing for a null requisition; otherwise it appends payments and payers to the
		// requisition's own lists.
		if (requisicao == null)
			return;

		StringBuilder buf = new StringBuilder();
		buf.append(" select distinct req.req_codigo ");
		buf.append("       ,lcx.lcx_datahora as dataHoraLancamento ");
		buf.append("       ,lcx.lcx_tipopagamento as tipoPagamentoLancamento ");
		buf.append("       ,cco.cco_reduzido as reduzidoContaCorrente ");
		buf.append("       ,cco.cco_conta as contaLancamento ");
		buf.append("       ,lcx.usr_codigo as codigoUsuarioLancamento ");
		buf.append("       ,lcx.lcx_valortotal as valorTotalLancamento ");
		// The name and CPF prefer the values stored on the linked fiscal note and fall back to the
		// cash entry's, so an edited note overrides the entry's payer.
		buf.append("       ,coalesce(nfi.nfi_nomepagador, lcx.lcx_nomepagador) as nomePagador ");
		buf.append("       ,coalesce(nfi.nfi_cpfpagador, lcx.lcx_cpfpagador) as cpfPagador ");
		buf.append("       ,lcx.lcx_codigo as codigoLancamento ");
		buf.append("       ,lcx.est_codigo as codigoEstacao ");
		buf.append("       ,nfi.nfi_codigo as codigoNotaFiscal ");
		buf.append("       ,nfi.nfi_numero as numeroNotaFiscal ");
		buf.append("       ,nfi.nfi_numerorps as rpsNotaFiscal ");
		buf.append("       ,nfi.ser_codigo as serieNotaFiscal ");
		buf.append("       ,nfi.nfi_situacao as situacaoNotaFiscal");
		buf.append("   from requisicao             req ");
		buf.append(
				"   join requisicaolanctocaixa  rlc on req.fil_codigo = rlc.fil_codigo and req.req_codigo = rlc.req_codigo ");
		buf.append(
				"   join lanctocaixa            lcx on rlc.fil_codigo = lcx.fil_codigo and rlc.lcx_codigo = lcx.lcx_codigo and rlc.est_codigo = lcx.est_codigo ");
		buf.append(
				"   join contacorrente          cco on lcx.fil_codigo = cco.fil_codigo and lcx.cco_reduzido = cco.cco_reduzido ");
		// The note is reached through a chain of left joins: entry write-off, write-off not
		// cancelled, receivable link, receivable not cancelled, then the note. A break anywhere in
		// the chain leaves the note columns null while the payment row itself is kept.
		buf.append(
				"   left join baixalanctocaixa  blc on lcx.fil_codigo = blc.fil_codigo and lcx.lcx_codigo = blc.lcx_codigo and lcx.est_codigo = blc.est_codigo ");
		buf.append(
				"   left join baixa             bxa on blc.fil_codigo = bxa.fil_codigo and blc.bxa_codigo = bxa.bxa_codigo and bxa.bxa_datacancelado IS NULL ");
		buf.append(
				"   left join baixareceberpagar brp on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo ");
		buf.append(
				"   left join receberpagar      rpg on brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo and (rpg.usr_codcancelado IS NULL and rpg.rpg_datacancelado IS NULL) ");
		// A note is joined only when its RPS is null and its situation is one of the first list,
		// or its RPS is set and its situation is one of the second; otherwise the payment shows no
		// note.
		buf.append(
				"   left join notafiscal        nfi on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('")
				.append("A").append("', '").append("I").append("', '")
				.append("R").append("', '").append("X")
				.append("')) ");
		buf.append("   or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao IN ('");
		buf.append("E").append("', '").append("X")
				.append("', '");
		buf.append("A").append("', '").append("N").append("', '");
		buf.append("S").append("', '");
		buf.append("O").append("', '").append("R")
				.append("' ))) ");
		buf.append("  where req.fil_codigo = ? ");
		buf.append("    and req.req_codigo = ? ");
		buf.append("    and NOT req.req_excluida ");
		// Cancelled cash entries, those with a cancelling user or a cancel date, are left out.
		buf.append("    and (lcx.usr_codcancelado IS NULL and lcx.lcx_datacancelado IS NULL) ");
		buf.append("  order by req.req_codigo ");

		try {
			PreparedStatement prst = Conexao.getPreparedStatement(buf.toString());
			prst.setInt(1, Integer.parseInt(textFilial.getText()));
			prst.setInt(2, requisicao.getCodigoRequisicao().intValue());
			ResultSet rs = prst.executeQuery();
			if (rs.next()) {
				do {
					// JDBC getInt and getLong return 0 for SQL NULL, so a 0 note code, number or
					// RPS is stored as null, which the rest of the screen treats as "no note".
					PagamentoBasico pgto = new PagamentoBasico(rs.getInt("codigoLancamento"),
							rs.getInt("codigoEstacao"), rs.getTimestamp("dataHoraLancamento"),
							Tipos.tipoPagamento(rs.getString("tipoPagamentoLancamento")),
							rs.getString("contaLancamento"), rs.getString("codigoUsuarioLancamento"),
							rs.getBigDecimal("valorTotalLancamento"),
							rs.getInt("codigoNotaFiscal") == 0 ? null : rs.getInt("codigoNotaFiscal"),
							rs.getLong("numeroNotaFiscal") == 0 ? null : rs.getLong("numeroNotaFiscal"),
							rs.getLong("rpsNotaFiscal") == 0 ? null : rs.getLong("rpsNotaFiscal"),
							rs.getString("serieNotaFiscal"), rs.getString("nomePagador"), rs.getString("cpfPagador"),
							rs.getInt("reduzidoContaCorrente"), rs.getString("situacaoNotaFiscal"));
					requisicao.addPagamento(pgto);
					// A payment that carries both name and CPF defines its own payer. Otherwise
					// the payer falls back to the requisition's default name and CPF, taken from
					// the patient's payer data or the patient's own, with this payment's value.
					if (pgto.getNomePagador() != null && pgto.getCpfPagador() != null)
						requisicao.addPagador(new PagadorBasico(pgto), pgto);
					else
						requisicao.addPagador(new PagadorBasico(requisicao.getNomePagador(), requisicao.getCpfPagador(),
								pgto.getValorPagamento(), pgto), pgto);
				} while (rs.next());
			}
		} catch (SQLException sqle) {
			ErrorLogger.mostraMensagem(this,
					"Não foi possível buscar os dados da requisicao.\n" + sqle.getMessage(), sqle.getStackTrace());
			// A query error is shown and the screen is reset through novo, which also clears the
			// requisitions already gathered by the caller.
			novo();
		}
	}

	/**
	 * Limpa os campos da tela.
	 */
	protected void limpar() {
		// Clears the branch, search fields and in-memory requisitions as well as the grids.
		// limparDados alone leaves the search fields and the requisicoes list in place.
		textFilial.clear();
		labelValorFilial.setText("");
		textPesquisa.clear();
		labelPesquisa.setText("");
		requisicoes.clear();
		codigoPesquisa = "";
		limparDados();
	}

	/**
	 * Limpa as tabelas de dados da requisição.
	 */
	@SuppressWarnings("rawtypes")
	private void limparDados() {
		// Only the labels and grid contents are cleared. The requisicoes list is untouched, so
		// controlaCampos still treats earlier loaded data as present.
		labelVlrRequisicao.setText("");
		labelVlrPaciente.setText("");
		labelVlrData.setText("");
		labelVlrMedico.setText("");
		labelVlrTotal.setText("");
		labelVlrDevedor.setText("");
		((ModeloGridTable) tableRequisicoes.getModel()).clear();
		((ModeloGridTable) tablePagamentos.getModel()).clear();
		((ModeloGridTable) tablePagadores.getModel()).clear();
		((ModeloGridTable) tableExames.getModel()).clear();
	}

	/**
	 * Controla o botão Salvar.
	 */
	public void habilitaBotoes() {
		// The base class decides first; this override can only narrow the save button. It turns
		// the button off when no payer row is selected, and otherwise sets its label.
		super.habilitaBotoes();
		if (botaoSalvar.isEnabled()) {
			boolean isSelecionado = tablePagadores.getSelectedRow() >= 0;
			this.botaoSalvar.setEnabled(isSelecionado);
			if (isSelecionado) {
				PagadorBasico pagador = (PagadorBasico) tablePagadores.getModel()
						.getValueAt(tablePagadores.getSelectedRow(), 0);
				boolean temNota = false;
				/* Situação da nota fiscal. */
				String situacaoNota = null;
				Long numeroRps = null;
				// Scans the payment grid for the first payment whose CPF equals the payer's
				// exactly and whose note code equals the payer's note code. It takes that
				// payment's note situation and RPS, and stops at the first match.
				for (int i = 0; i < tablePagamentos.getRowCount(); i++) {
					PagamentoBasico pgto = (PagamentoBasico) tablePagamentos.getModel().getValueAt(i,
							COLUNA_PGTO_OBJETO);
					if (pgto.getCpfPagador() != null && pgto.getCpfPagador().equals(pagador.getCpfPagador())) {
						if (pgto.getCodigoNotaFiscal() != null && pagador.getCodigoNotaFiscal() != null
								&& pgto.getCodigoNotaFiscal().intValue() == pagador.getCodigoNotaFiscal().intValue()) {
							temNota = true;
							situacaoNota = pgto.getSituacaoNotaFiscal();
							numeroRps = pgto.getRpsNotaFiscal();
							break;
						}
					}
				}

				// Inside the parentheses && binds tighter than ||, so the situation alone decides
				// in most cases: any of A, I, X, C, O, R, E or S gives the view label whether or
				// not an RPS exists. A payer without a matching note payment, or with any other
				// situation, gets "Gerar Nota Fiscal".
				if (temNota && situacaoNota != null && (numeroRps == null && situacaoNota.equalsIgnoreCase("A")
						|| situacaoNota.equalsIgnoreCase("I")
						|| situacaoNota.equalsIgnoreCase("X")
						|| numeroRps != null && situacaoNota.equalsIgnoreCase("X")
						|| situacaoNota.equalsIgnoreCase("A")
						|| situacaoNota.equalsIgnoreCase("C")
						|| situacaoNota.equalsIgnoreCase("O")
						|| situacaoNota.equalsIgnoreCase("R")
						|| situacaoNota.equalsIgnoreCase("E")
						|| situacaoNota.equalsIgnoreCase("S"))) {
					this.botaoSalvar.setText("Visualizar Nota Fiscal");
					this.botaoSalvar.setMnemonic('V');
					// When the payer's note can be viewed, the new-record button is enabled as
					// well.
					botaoNovo.setEnabled(true);
				} else {
					this.botaoSalvar.setText("Gerar Nota Fiscal");
					this.botaoSalvar.setMnemonic('G');
				}
			}
		}
	}

	/**
	 * Janela auxiliar para edição do pagador.
	 */
	class JanelaEdicaoPagador extends JDialog {
		/**
		 * Modal dialog for the name and CPF of the selected payer. The caller reads getOk, getNome
		 * and getCpf after setVisible(true) returns.
		 */
		JLabel labelNome = new JLabel("Nome:");
		@SuppressWarnings("serial")
		TTextField textNome = new TTextField(100, TTextField.TEXTO);
		JLabel labelCpf = new JLabel("CPF:");
		@SuppressWarnings("serial")
		TTextField textCpf = new TTextField(14, TTextField.CPF);

		JButton buttonOK = new JButton("OK");
		JButton buttonCancelar = new JButton("Cancelar");

		/** Indica se clicou no OK. */
		boolean isOk = false;

		/**
		 * True only when the dialog was closed by OK after every check passed; Cancel, or closing
		 * the window, leaves it false.
		 */
		public boolean getOk() {
			return isOk;
		}

		public String getNome() {
			return textNome.getText();
		}

		public String getCpf() {
			return textCpf.getText();
		}

		/**
		 * Both constructors make the dialog modal and prefill the fields; they differ only in
		 * accepting a Frame or a Dialog as owner.
		 */
		public JanelaEdicaoPagador(Frame owner, String nome, String cpf) {
			super(owner, true);
			textNome.setText(nome);
			textCpf.setText(cpf);
			montaTela();
		}

		public JanelaEdicaoPagador(Dialog owner, String nome, String cpf) {
			super(owner, true);
			textNome.setText(nome);
			textCpf.setText(cpf);
			montaTela();
		}

		public void montaTela() {
			setTitle("Alterar dados do pagador");
			setResizable(false);
			// The dialog is fixed at 450x100 and centred. The name field's 20-pixel preferred
			// width is offset by its weightx of 1.0, which lets it take the remaining row width.
			setSize(new Dimension(450, 100));
			ScreenUtil.centralizar(this);

			textCpf.setMinimumSize(new Dimension(120, 20));
			textCpf.setPreferredSize(new Dimension(120, 20));
			textNome.setMinimumSize(new Dimension(20, 20));
			textNome.setPreferredSize(new Dimension(20, 20));

			getContentPane().setLayout(new BorderLayout());
			JPanel panelPrinc = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(5, 0, 0, 0);
			c.fill = GridBagConstraints.HORIZONTAL;
			panelPrinc.add(labelNome, c);
			c.gridx++;
			c.weightx = 1.0;
			panelPrinc.add(textNome, c);

			c.gridx++;
			c.weightx = 0.0;
			c.insets = new Insets(5, 20, 0, 0);
			panelPrinc.add(labelCpf, c);
			c.gridx++;
			c.insets = new Insets(5, 0, 0, 0);
			panelPrinc.add(textCpf, c);

			textCpf.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// Temporary focus losses, such as switching to another window, are ignored. On
					// a permanent loss, a non-empty CPF that fails ValidaDoc.checkDoc is selected
					// and refocused, while an empty CPF passes here.
					if (!e.isTemporary()) {
						if (!Funcoes.textoVazio(textCpf.getText().trim())
								&& !ValidaDoc.checkDoc(textCpf.getText(), 8)) {
							Funcoes.mensagem(ImprimirNotaFiscalPessoaFisica.this,
									"O CPF informado é inválido.", Funcoes.MENSAGEM_AVISO);
							textCpf.selectAll();
							ScreenUtil.requisitarFoco(textCpf);
						}
					}
				}
			});

			buttonOK.setMnemonic('O');
			buttonCancelar.setMnemonic('C');

			JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			panelBotoes.add(buttonOK);
			panelBotoes.add(buttonCancelar);

			getContentPane().add(panelPrinc, BorderLayout.CENTER);
			getContentPane().add(panelBotoes, BorderLayout.SOUTH);

			Funcoes.montaEnter(panelPrinc);
			Funcoes.montaEnter(panelBotoes);

			ActionListener actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (e.getSource() == buttonOK) {
						// verificar se pode salvar sem pagador
						boolean podeSalvarSemPagador = Acesso.getAcesso(getModuloSalvarSemInformarPagador());

						if (Funcoes.textoVazio(textNome) && !podeSalvarSemPagador) {
							Funcoes.mensagem(JanelaEdicaoPagador.this, "O nome do pagador deve ser informado.", Funcoes.MENSAGEM_AVISO);
							ScreenUtil.requisitarFoco(textNome);
							return;
						} else if (Funcoes.textoVazio(textCpf.getText().trim()) && !podeSalvarSemPagador) {
							Funcoes.mensagem(JanelaEdicaoPagador.this, "O CPF do pagador deve ser informado.", Funcoes.MENSAGEM_AVISO);
							ScreenUtil.requisitarFoco(textCpf);
							return;
						} else if (!Funcoes.textoVazio(textCpf.getText().trim())
								&& !ValidaDoc.checkDoc(textCpf.getText(), 8)) {
							Funcoes.mensagem(ImprimirNotaFiscalPessoaFisica.this,
									"O CPF informado é inválido.", Funcoes.MENSAGEM_AVISO);
							textCpf.selectAll();
							ScreenUtil.requisitarFoco(textCpf);
							return;
						}
						// isOk is set only after all checks pass; any failed check returns early
						// with the dialog still open.
						isOk = true;
					} else {
						isOk = false;
					}
					// Hiding the dialog releases the blocking setVisible(true) call in the
					// edit-payer listener.
					setVisible(false);
				}
			};
			buttonOK.addActionListener(actionListener);
			buttonCancelar.addActionListener(actionListener);
		}
	}

	@Override
	public void threadIniciada(EventObject e) {
		// The thread callbacks flag a background load while it runs. During that time
		// controlaCampos disables every field, and the timer and listeners skip their refreshes
		// until threadFinalizada clears the flag.
		isCarregandoDados = true;
		controlaCampos();
	}

	@Override
	public void threadFinalizada(EventObject e) {
		isCarregandoDados = false;
		controlaCampos();
	}
}
