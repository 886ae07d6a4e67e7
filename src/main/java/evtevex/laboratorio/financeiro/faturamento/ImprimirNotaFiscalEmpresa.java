/*
 * Swing form that loads, for one branch, the requisitions paid by a company or found from a
 * requisition code, and then generates or shows the invoice for the chosen one. The user sets the
 * branch and search type, types or looks up a code, and presses Carregar; carregaDados sends the
 * request to the company or requisition loader, which fills the shared requisicoes list through
 * ImprimirNotaFiscalEmpresaService. preencheListaRequisicoes then rebuilds the left table, and
 * each row selection repaints the detail labels, exams and payments. The relabelled save button
 * runs salvar, which either opens the existing invoice in a modal dialog or asks the service for a
 * new one and reloads. The fields requisicoes, guias, dadosCarregados and isCarregandoDados drive
 * which controls controlaCampos enables.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.service.financeiro.faturamento.ImprimirNotaFiscalEmpresaService;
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
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements ThreadFinalizadaListener so that background thread start and end callbacks can toggle
 * isCarregandoDados and lock or unlock the fields while a load runs.
 */
public class ImprimirNotaFiscalEmpresa extends FrmCadPadrao implements ThreadFinalizadaListener
{
	/**
	 * Parsed from text that has a leading zero, so the stored value is 600301100; getModuloAcesso
	 * returns this code.
	 */
	public static final Long ACESSO_ACESSAR = Long.parseLong("0600301100");
	public static final Long NAO_PERMITIR_ALTERAR_SERIE = Long.parseLong("0600301101");
	
	/**
	 * These labels are both the combo items and the values every branch compares against with
	 * equals, so changing one text changes which branch runs.
	 */
	private static final String PESQUISA_EMPRESA = "Empresa";
	private static final String PESQUISA_REQUISICAO = "Requisição";
	
	/**
	 * Column indexes of the payments model: preencheDadosRequisicao appends the PagamentoBasico
	 * object as a seventh value after the six visible headers, and habilitaBotoes reads it back at
	 * index 6.
	 */
	private static final int COLUNA_PGTO_DATA = 0;
	@SuppressWarnings("unused")
	private static final int COLUNA_PGTO_TIPO = 1;
	@SuppressWarnings("unused")
	private static final int COLUNA_PGTO_DESCRICAO = 2;
	@SuppressWarnings("unused")
	private static final int COLUNA_PGTO_USUARIO = 3;
	@SuppressWarnings("unused")
	private static final int COLUNA_PGTO_VALOR = 4;
	@SuppressWarnings("unused")
	private static final int COLUNA_PGTO_NOTA = 5;
	private static final int COLUNA_PGTO_OBJETO = 6;
	
	/**
	 * Timer interval in milliseconds: 30000 means a reload tick every 30 seconds.
	 */
	private static final int TEMPO_TIMER = 30000;
	
	public static final String TEXTO_FORMULARIO = "Imprimir Notas Fiscais para Empresa";
	public static final String TEXTO_DESCRICAO = "Imprime a nota fiscal para empresa";
	
	public static final String TEXTO_FORMULARIO_NOTA = "Nota Fiscal para Empresa";
	public static final String TEXTO_DESCRICAO_NOTA = "Emissão e impressão de notas fiscais para empresa";
	
	public static final String PATH_ICONE = "financeiro/nota_fiscal_empresa.jpg";
	
	/**
	 * Column 0 of this table holds the RequisicaoBasica object itself, which the selection
	 * listener, salvar and related methods cast back.
	 */
	private JTable tableRequisicoes;
	private JTable tableExames;
	private JTable tablePagamentos;
	private JPanel  painelPesquisa   = new JPanel();
	private JPanel  painelDados      = new JPanel();
	private JPanel  painelExames     = new JPanel();
	private JPanel  painelPagamentos = new JPanel();
	private JPanel  painelRequisicoes = new JPanel();
	
	/**
	 * Shared titled border given to the branch description label when it is created.
	 */
	private Border titled = BorderFactory.createTitledBorder("");
	
	private TTextField textFilial        	  = new TTextField(8,TTextField.INTEIRO);
	private JButton    buttonBuscaFilial    = ComponenteFactory.novoJButton(null,new Dimension(20,20),new Dimension(20,20),true);
	private JLabel     labelFilial      	  = ComponenteFactory.novoJLabel("Filial:",'f',null,textFilial);
	private JLabel     labelValorFilial 	  = ComponenteFactory.novoJLabel("",new Dimension(100,20),titled);
	
	private TTextField textPesquisa      = new TTextField(14,TTextField.INTEIRO);
	private JLabel     labelPesquisa     = new JLabel("");
	private JLabel     labelVlrEmpresa   = new JLabel("");
	private JLabel     labelVlrRequisicao = new JLabel("");
	private JLabel     labelVlrData      = new JLabel("");
	private JLabel     labelVlrColetador = new JLabel("");
	private JLabel     labelVlrDevedor   = new JLabel("");
	private JLabel     labelVlrTotal 	 = new JLabel("");
	private JButton    buttonPesquisa    = new JButton("");
	private JButton    buttonCarregar    = new JButton("Carregar");
	private JComboBox   comboTipoPesquisa = new JComboBox(new Object[] { PESQUISA_EMPRESA, PESQUISA_REQUISICAO });
	
	/**
	 * isCarregandoDados is set only by the thread callbacks and blocks timer reloads and field
	 * enabling, while dadosCarregados becomes true once the list is filled and false on cancel.
	 */
	private javax.swing.Timer timer = null;
	private boolean isCarregandoDados = false;
	private boolean dadosCarregados = false;
	
	/**
	 * Replaced by each service result and cleared by limpar and by the loaders; while it is empty
	 * controlaCampos enables the search inputs, and once it is filled it locks them and enables
	 * the requisition table.
	 */
	private List<RequisicaoBasica> requisicoes = new ArrayList<>();
	
	/**
	 * Snapshot of the search text taken when the field gains focus, compared on focus loss so that
	 * leaving an unchanged field does not repeat the name lookup.
	 */
	private String codigoPesquisa ="";
	
	/**
	 * Requisition codes used for a multi-guide load; limpar resets it to an empty array, and
	 * carregarDadosRequisicao asks for guides only while it is empty, so later reloads reuse the
	 * set chosen earlier.
	 */
	private Integer[] guias;
	
	private final ImprimirNotaFiscalEmpresaService service = new ImprimirNotaFiscalEmpresaService();
		
	public ImprimirNotaFiscalEmpresa()
	{
		construirTela();
	}
	
	/**
	 * Order matters: the three panels must be built before adicionarAcoes and the focus policy,
	 * because both reference tableRequisicoes, and controlaCampos runs last so the initial enabled
	 * state matches the current status.
	 */
	private void construirTela()
	{
		Funcoes.criaBarraDescricao(this,TEXTO_FORMULARIO,TEXTO_DESCRICAO,PATH_ICONE);
		ScreenUtil.setBorda(new Component[]{labelPesquisa,painelDados,labelVlrEmpresa,labelVlrRequisicao,
											labelVlrData,labelVlrColetador,labelVlrDevedor,labelVlrTotal}, 
				            new TitledBorder(""));
		adicionarBotoes();
		Funcoes.imagemPesquisa(buttonPesquisa);
		painelCentral.setLayout(new BorderLayout());
		construirPainelPesquisa();
		construirPainelDados();
		construirPainelRequisicoes();
		adicionarAcoes();
		montaTimer();
		setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{comboTipoPesquisa,textPesquisa,buttonCarregar,tableRequisicoes}));
		controlaCampos();
	}
	
	/**
	 * Each tick reloads only after a first successful load and never while a background load is
	 * flagged, so an empty or busy screen is not refreshed.
	 */
	private void montaTimer() 
	{
		timer = new javax.swing.Timer(TEMPO_TIMER, new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				if(!isCarregandoDados && dadosCarregados){
					carregaDados();
				}
			}
		});
		timer.setRepeats(true);
	}
	
	/**
	 * Row 0 holds the branch label, code field, lookup button and a description spanning five
	 * cells; row 1 holds the combo across three cells, the code at x 4, the lookup button, a name
	 * label that takes the spare width (weightx 1) and Carregar at x 7.
	 */
	private void construirPainelPesquisa()
	{
		painelPesquisa.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 5, 0);
		gbc.gridx = 0; gbc.gridy = 0;
		painelPesquisa.add(labelFilial,gbc);
		
		textFilial.setPreferredSize(new Dimension(90,20));
		textFilial.setMinimumSize(new Dimension(90,20));
		ScreenUtil.requisitarFoco(textFilial);
		gbc.gridx++;
		painelPesquisa.add(textFilial,gbc);
		
		gbc.gridx++;
		painelPesquisa.add(buttonBuscaFilial,gbc);
		gbc.gridx++;
		gbc.gridwidth = 5;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		labelValorFilial.setPreferredSize(new Dimension(90,20));
		labelValorFilial.setMinimumSize(new Dimension(90,20));
		painelPesquisa.add(labelValorFilial,gbc);

		// This gbc object is reused from row 0, so the combo keeps the HORIZONTAL fill and the
		// bottom inset set above.
		gbc.gridx = 0; gbc.gridy = 1;
		gbc.gridwidth = 3;
		comboTipoPesquisa.setPreferredSize(new Dimension(130,20));
		comboTipoPesquisa.setMinimumSize(new Dimension(130,20));
		painelPesquisa.add(comboTipoPesquisa,gbc);

		textPesquisa.setPreferredSize(new Dimension(100,20));
		textPesquisa.setMinimumSize(new Dimension(100,20));
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 5, 0);
		gbc.gridx = 4;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.NONE;
		painelPesquisa.add(textPesquisa,gbc);
		textPesquisa.setColumns(10);

		buttonPesquisa.setFocusable(false);
		buttonPesquisa.setPreferredSize(new Dimension(20,20));
		buttonPesquisa.setMinimumSize(new Dimension(20,20));
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 5, 0);
		gbc.gridx = 5;
		gbc.gridy = 1;
		painelPesquisa.add(buttonPesquisa,gbc);
		
		labelPesquisa.setPreferredSize(new Dimension(20,20));
		labelPesquisa.setMinimumSize(new Dimension(20,20));
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 5, 0);
		gbc.gridx = 6;
		gbc.gridy = 1;
		painelPesquisa.add(labelPesquisa,gbc);

		buttonCarregar.setMnemonic('a');
		buttonCarregar.setMargin(new Insets(1, 1, 1, 1));
		buttonCarregar.setPreferredSize(new Dimension(80,20));
		buttonCarregar.setMinimumSize(new Dimension(80,20));
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 5, 0);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 7;
		gbc.gridy = 1;
		painelPesquisa.add(buttonCarregar,gbc);
		painelCentral.add(painelPesquisa,BorderLayout.NORTH);
	}
	
	/**
	 * Rows 0 to 2 pair captions with value labels (requisition and company, date and collector,
	 * total and debtor); rows 3 and 4 hold the exams and payments tables, both with weighty 1, so
	 * they split the vertical space.
	 */
	private void construirPainelDados()
	{
		painelDados.setLayout(new GridBagLayout());
		// Primeira linha
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		painelDados.add(new JLabel("Requisição:"), gbc);

		labelVlrEmpresa.setMinimumSize(new Dimension(20, 20));
		labelVlrEmpresa.setPreferredSize(new Dimension(20, 20));
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 4;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 3;
		gbc.gridy = 0;
		painelDados.add(labelVlrEmpresa, gbc);

		labelVlrRequisicao.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrRequisicao.setMinimumSize(new Dimension(90, 20));
		labelVlrRequisicao.setPreferredSize(new Dimension(90, 20));
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 1;
		gbc.gridy = 0;
		painelDados.add(labelVlrRequisicao, gbc);
		// Segunda linha
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 1;
		painelDados.add(new JLabel("Data:"), gbc);

		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 20, 0, 0);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 2;
		gbc.gridy = 0;
		painelDados.add(new JLabel("Empresa:"), gbc);

		labelVlrData.setMinimumSize(new Dimension(90, 20));
		labelVlrData.setPreferredSize(new Dimension(90, 20));
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 1;
		gbc.gridy = 1;
		painelDados.add(labelVlrData, gbc);
		
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 20, 0, 0);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 2;
		gbc.gridy = 1;
		painelDados.add(new JLabel("Coletador:"), gbc);
		
		labelVlrColetador.setMinimumSize(new Dimension(20, 20));
		labelVlrColetador.setPreferredSize(new Dimension(20, 20));
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.gridwidth = 4;
		painelDados.add(labelVlrColetador, gbc);
		// Tabela que irá conter os exames requisitados
		final String[] cabecalhos = { "#", "Código", "Exame", "Material", "Valor" };
		tableExames = new JTable(new ModeloGridTable(cabecalhos));
		((ModeloGridTable) tableExames.getModel()).setColumnSize(new int[] { 25,60, 0, 90, 80 }, tableExames);
		painelExames.setBorder(new TitledBorder(null,"Exames", TitledBorder.LEADING,TitledBorder.TOP,null,null));
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 5, 0);
		gbc.weighty = 1.0;
		gbc.gridwidth = 7;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 3;
		painelDados.add(painelExames, gbc);
		painelExames.setLayout(new BorderLayout());
		painelExames.add(new JScrollPane(tableExames));
		// Tabela que conterá os pagamentos da empresa
		final String[] cabecalhosPgtos = { "Data", "Tipo", "Conta", "Usuário", "Valor", "Nota" };
		tablePagamentos = new JTable(new ModeloGridTable(cabecalhosPgtos));
		((ModeloGridTable) tablePagamentos.getModel()).setColumnSize(new int[] { 150, 70, 0, 0, 80, 40 }, tablePagamentos);
		// Several payment rows can be selected, although carregaDados restores only the first
		// selected index after a reload.
		tablePagamentos.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		painelPagamentos.setBorder(new TitledBorder(null,"Pagamentos", TitledBorder.LEADING,TitledBorder.TOP,null,null));
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 5, 0);
		gbc.weighty = 1.0;
		gbc.gridwidth = 7;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 4;
		painelDados.add(painelPagamentos, gbc);
		painelPagamentos.setLayout(new BorderLayout());
		painelPagamentos.add(new JScrollPane(tablePagamentos));

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 2;
		painelDados.add(new JLabel("Total:"), gbc);
		labelVlrTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrTotal.setPreferredSize(new Dimension(90, 20));
		labelVlrTotal.setMinimumSize(new Dimension(90, 20));
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 1;
		gbc.gridy = 2;
		painelDados.add(labelVlrTotal, gbc);
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 20, 0, 0);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 2;
		gbc.gridy = 2;
		painelDados.add(new JLabel("Devedor:"), gbc);
		labelVlrDevedor.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrDevedor.setPreferredSize(new Dimension(90, 20));
		labelVlrDevedor.setMinimumSize(new Dimension(90, 20));
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 2;
		gbc.gridx = 3;
		gbc.gridy = 2;
		painelDados.add(labelVlrDevedor, gbc);
		painelCentral.add(painelDados,BorderLayout.CENTER);
	}
	
	/**
	 * Builds the narrow left list, 210 pixels wide with no horizontal scrollbar;
	 * preencheListaRequisicoes later swaps in a new model with the same headers and repeats the
	 * font and column settings.
	 */
	@SuppressWarnings("rawtypes")
	private void construirPainelRequisicoes()
	{
		painelRequisicoes.setLayout(new BorderLayout());
		String[] colunas = new String[]{"Requisição","RPS - Número NF"};
		tableRequisicoes = new JTable(new ModeloGridTable(colunas));
		((ModeloGridTable) tableRequisicoes.getModel()).setColumnSize(new int[] { 60, 0 }, tableRequisicoes);
		tableRequisicoes.setColumnSelectionAllowed(false);
		tableRequisicoes.setRowSelectionAllowed(true);
        tableRequisicoes.setFont(getFont().deriveFont(10f));
        tableRequisicoes.getTableHeader().setFont(tableRequisicoes.getTableHeader().getFont().deriveFont(10f));
        JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);
        scrollRequisicoes.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollRequisicoes.setPreferredSize(new Dimension(210,20));
        scrollRequisicoes.setMinimumSize(new Dimension(210,20));
        painelRequisicoes.add(scrollRequisicoes);
		painelCentral.add(painelRequisicoes,BorderLayout.WEST);
	}
	
	/**
	 * Edit and delete are hidden; the save button becomes the invoice action, and habilitaBotoes
	 * later switches its text between viewing and generating.
	 */
	private void adicionarBotoes()
	{
		botaoEditar.setVisible(false);
		botaoExcluir.setVisible(false);
		botaoSalvar.setText("Visualizar Nota Fiscal");
		botaoSalvar.setMnemonic('V');
	}
	
	private void adicionarAcoes()
	{
		tableRequisicoes.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// A selection index of -1, for example after the model is swapped, leaves the
				// detail panel as it was; any valid row repaints it from the object in column 0.
				int aux = tableRequisicoes.getSelectedRow();
				if(aux >= 0)
				{
					RequisicaoBasica requisicao = (RequisicaoBasica)tableRequisicoes.getModel().getValueAt(aux,0);
					preencheDadosRequisicao(requisicao);
				}
				// Button and field states are not recalculated while a background load is flagged;
				// threadFinalizada does it when the load ends.
				if(!isCarregandoDados)
				{
					habilitaBotoes();
					controlaCampos();
				}
			}
		});
		// Botão pesquisar
		buttonPesquisa.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{	
				pesquisar();
			}
		});
		// Botão pesquisar filial
		buttonBuscaFilial.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buscaFilial();
			}
		});
		// Ao pressionar F2 no campo de pesquisa
		textPesquisa.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if(e.getKeyCode() == KeyEvent.VK_F2)
				{
					pesquisar();
				}
			} 
		});
		// Ao pressionar o botão Carregar	
		buttonCarregar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e){
				carregaDados();
			}
		});
		// Ao pressionar F2 no campo de pesquisa de filial
		textFilial.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if(e.getKeyCode() == KeyEvent.VK_F2)
				{
					buscaFilial();
				}
			} 
		});
		// Ao desfocar do campo de filial
		textFilial.addFocusListener(new java.awt.event.FocusAdapter()
		{
			// getDescricaoFilial also writes the normalized code back into the field, so the text
			// can change on focus loss.
			public void focusLost(FocusEvent e)
			{
				if (e.getSource() == textFilial)
					labelValorFilial.setText(getDescricaoFilial(textFilial.getText()));
			}
		});
		// Ao ganhar e perder foco no campo de pesquisa
		textPesquisa.addFocusListener(new FocusAdapter() 
		{
			public void focusGained(FocusEvent e)
			{
				codigoPesquisa = textPesquisa.getText();
			}
			// Validates the branch first; in requisition mode the text goes through
			// processarNumeroTubo before the emptiness test, so the result of that call is what
			// gets checked. Empty text clears the details, unchanged text stops here, and any
			// other text only resolves the display name, without loading.
			public void focusLost(FocusEvent e) 
			{
				if(!validaCampos())
					return;
				if(comboTipoPesquisa.getSelectedItem().equals(PESQUISA_REQUISICAO))	//Se a pesquisa for por requisição
					processarNumeroTubo(null,textPesquisa);
				if(Funcoes.textoVazio(textPesquisa))
				{
					limparDados();
					return;
				}
				else
					if(codigoPesquisa.equals(textPesquisa.getText()))
						return;
				pesquisar(textPesquisa.getText());
			}
		});		
	}
	
	/**
	 * Returns "Não cadastrado" for an empty code or when the query fails; otherwise it writes the
	 * code returned by StringUtil.removeZerosEsquerda into the field and looks up fil_descricao
	 * for that code in filiais_postocoleta.
	 */
	private String getDescricaoFilial(String filial)
	{
		if(Funcoes.textoVazio(filial))
			return "Não cadastrado";
		try 
		{
			filial = StringUtil.removeZerosEsquerda(filial);
			textFilial.setText(filial);
			return DBUtil.getDescricao("fil_codigo","fil_descricao",filial,"filiais_postocoleta",true);
		}
		catch (SQLException e) 
		{
			ErrorLogger.mostraMensagem(this,"Não foi possível buscar dados da filial.\n"+e.getMessage(),e.getStackTrace());
		}
		return "Não cadastrado";
	}
	
	/**
	 * Selected rows are captured first because the load replaces every table model; they are
	 * restored afterwards by row index, not by requisition.
	 */
	private void carregaDados()
	{
		int selecaoRequisicao = tableRequisicoes.getSelectedRow();
		int selecaoExame = tableExames.getSelectedRow();
		int selecaoPagamento = tablePagamentos.getSelectedRow();
		
		// Only the first load clears the details; during a refresh (dadosCarregados true) the old
		// values stay on screen until new ones arrive.
		if(!dadosCarregados)
			limparDados();
		if(Funcoes.textoVazio(textPesquisa))
		{
			Funcoes.mensagem(this,"A empresa/requisição deve ser informada.",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textPesquisa);
			return;
		}
		// The combo has only these two items, so exactly one of the two loaders runs.
		if(comboTipoPesquisa.getSelectedItem().equals(PESQUISA_EMPRESA))
			carregarDadosEmpresa();
		if(comboTipoPesquisa.getSelectedItem().equals(PESQUISA_REQUISICAO))
			carregarDadosRequisicao();
		// preencheListaRequisicoes selects row 0, so the restore steps below override that with
		// the previous selection when there was one.
		preencheListaRequisicoes();
		controlaCampos();
		if(selecaoRequisicao >= 0)
			tableRequisicoes.getSelectionModel().setSelectionInterval(selecaoRequisicao, selecaoRequisicao);
		if(selecaoExame >= 0)
			tableExames.getSelectionModel().setSelectionInterval(selecaoExame, selecaoExame);
		if(selecaoPagamento >= 0)
			tablePagamentos.getSelectionModel().setSelectionInterval(selecaoPagamento, selecaoPagamento);
		
		// Runs after the restore so that the save button label and enabled state match the
		// restored row.
		habilitaBotoes();
		controlaCampos();
	}

	/**
	 * A new model is built only when the list has entries; with an empty list the table keeps its
	 * current model, which carregaDados has already cleared on a first load. Each row shows the
	 * List toString of the RPS and invoice numbers, for example RPS list [12] and number list
	 * [345] give "[12] - [345]", and a requisition without an invoice shows "[] - []".
	 */
	private void preencheListaRequisicoes() 
	{
		ModeloGridTable modeloAux = null;
		if(requisicoes != null && requisicoes.size() > 0)
		{
			String[] cabecalhos = new String[] { "Requisição" , "RPS - Número NF"};
			modeloAux = new ModeloGridTable(cabecalhos);
			for(int i=0; i<requisicoes.size(); i++)
			{
				modeloAux.addLine(new Object[]{requisicoes.get(i), requisicoes.get(i).getListaRpsNotaFiscal().toString() + " - " + requisicoes.get(i).getListaNumeroNotaFiscal().toString()});
			}
			tableRequisicoes.setModel(modeloAux);
			((ModeloGridTable) tableRequisicoes.getModel()).setColumnSize(new int[] { 60, 0 }, tableRequisicoes);
			tableRequisicoes.setColumnSelectionAllowed(false);
			tableRequisicoes.setRowSelectionAllowed(true);
	        tableRequisicoes.setFont(getFont().deriveFont(10f));
	        tableRequisicoes.getTableHeader().setFont(tableRequisicoes.getTableHeader().getFont().deriveFont(10f));
			modeloAux.ordenarColuna(0,-1);
			// Paints the first element of the list; selecting sorted row 0 just below then fires
			// the selection listener, which repaints with whichever requisition sorted to the top.
			preencheDadosRequisicao(requisicoes.get(0));
			dadosCarregados = true;
		}
		if(modeloAux != null && modeloAux.getRowCount() > 0)
		{
			tableRequisicoes.getSelectionModel().setSelectionInterval(0, 0);
		}
		ScreenUtil.requisitarFoco(tableRequisicoes);
	}
	
	/**
	 * A null requisition is ignored. Expects the exames and pagamentos lists to be non-null. The
	 * collector text joins council, number, state and name, for example "CRM 1234 SP - Ana", and
	 * null parts become empty strings while the separators stay.
	 */
	private void preencheDadosRequisicao(RequisicaoBasica requisicao)
	{
		if(requisicao == null)
			return;
		labelVlrRequisicao.setText(requisicao.getCodigoRequisicao().toString());
		labelVlrEmpresa.setText(requisicao.getNomePaciente());
		labelVlrData.setText(requisicao.getDataRequisicao() == null ? "" : Funcoes.formataData("dd/MM/yyyy",requisicao.getDataRequisicao()));
		labelVlrColetador.setText((requisicao.getConselhoMedico() == null ? "" : requisicao.getConselhoMedico()) + " " + 
								  (requisicao.getCrmMedico() == null ? "" : requisicao.getCrmMedico()) + " " +
								  (requisicao.getUfMedico() == null ? "" : requisicao.getUfMedico()) + " - " +
								  (requisicao.getNomeMedico() == null ? "" : requisicao.getNomeMedico()));
		// Null totals are shown as 0; the same applies to the amount due on the next line.
		labelVlrTotal.setText(Funcoes.formataDecimal(requisicao.getValorTotal() == null ? 0 : requisicao.getValorTotal().doubleValue()));
		labelVlrDevedor.setText(Funcoes.formataDecimal(requisicao.getValorDevido() == null ? 0 : requisicao.getValorDevido().doubleValue()));
		ModeloGridTable modeloExameAux = new ModeloGridTable(new String[]{"#","Código","Exame","Material","Valor"});
		ArrayList<ExameBasico> exames = null;
		ExameBasico exame = null;
		exames = requisicao.exames;
		modeloExameAux.clear();
		for(int i=0 ; i<exames.size();i++)
		{
			exame = exames.get(i);
			// Each exam row is order, code, description, material and the formatted exam value,
			// with a null value shown as 0.
			modeloExameAux.addLine(new Object[]{exame.ordemExame,exame.codigoExame,exame.descricaoExame,exame.descricaoMaterial,Funcoes.formataDecimal(exame.valorTotalExame == null ? 0 : exame.valorTotalExame.doubleValue())});
		}
		modeloExameAux.ordenarColunaSemTrocarSentido(0);
		tableExames.setModel(modeloExameAux);
		((ModeloGridTable) tableExames.getModel()).setColumnSize(new int[]{25,60,0,90,80},tableExames);
		
		ModeloGridTable modeloPagamentoAux = new ModeloGridTable(new String[]{"Data","Tipo","Conta","Usuário","Valor","Nota"});
		ArrayList<PagamentoBasico> pagamentos = null;
		PagamentoBasico pagamento = null;
		pagamentos = requisicao.pagamentos;
		modeloPagamentoAux.clear();
		for(int i=0;i<pagamentos.size();i++)
		{
			pagamento = pagamentos.get(i);
			// The PagamentoBasico is appended as a seventh value beyond the six headers and read
			// back through COLUNA_PGTO_OBJETO; unlike the totals, the payment value is formatted
			// without a null check.
			modeloPagamentoAux.addLine(new Object[]{Funcoes.formataData("dd/MM/yyyy HH:mm:ss",pagamento.getDataPagamento()),
													pagamento.getTipoPagamento(),
													pagamento.getDescricaoContaPagamento(),
													pagamento.getUsuarioPagamento(),
													Funcoes.formataDecimal(pagamento.getValorPagamento().doubleValue()),
													pagamento.getNumeroNotaFiscal(),
													pagamento
													});
		}
		modeloPagamentoAux.ordenarColunaSemTrocarSentido(0);
		tablePagamentos.setModel(modeloPagamentoAux);
		((ModeloGridTable) tablePagamentos.getModel()).setColumnSize(new int[]{130,130,0,150,80,120},tablePagamentos);
		
		// The debtor value is black only when the amount due is present and 0 or less; for example
		// 0.00 is black, while 15.50 or a null amount is red.
		if(requisicao.getValorDevido() != null && requisicao.getValorDevido().compareTo(BigDecimal.ZERO) <= 0)
			labelVlrDevedor.setForeground(Color.BLACK);
		else labelVlrDevedor.setForeground(Color.RED);
	}
	
	/**
	 * Queries by branch and company code behind a splash message; on any exception it shows the
	 * error and calls novo, which resets the form to the default branch. The finally block hides
	 * the splash on every path, including the early return.
	 */
	private void carregarDadosEmpresa()
	{
		requisicoes.clear();
		
		SplashMensagem splash = null;
		
		try 
		{
			splash = SplashMensagem.getInstancia(this);
			splash.mostrar("Buscando dados. Aguarde...");
			
			// Replaces the list reference with the service result; the clear above matters only
			// when the service throws.
			requisicoes = service.getRequisicoesPorEmpresa(textFilial.getText(),textPesquisa.getText());
			
			if(requisicoes.size() > 0)
				ScreenUtil.requisitarFoco(buttonCarregar);
			else
				Funcoes.mensagem(this,"Nenhum pagamento localizado para a empresa.",JOptionPane.WARNING_MESSAGE);
		} catch (Exception e) 
		{
			ErrorLogger.mostraMensagem(this,"Não foi possível buscar os dados da empresa.\n".concat(e.getMessage()),e.getStackTrace());
			novo();
			return;
		}
		finally 
		{
			if (splash != null)
				splash.apagar();
		}
		
	}
	
	/**
	 * While guias is empty, asks RecepcaoUtil for the guides of the typed requisition; if there is
	 * more than one and the user answers No, only the typed code is kept, for example {100}
	 * instead of {100, 101}. Any failure, including a code that Integer.valueOf cannot parse,
	 * shows the error and resets through novo.
	 */
	private void carregarDadosRequisicao() 
	{
		requisicoes.clear();
		String codFilial = textFilial.getText();
		String codRequisicao = textPesquisa.getText();

		try {
 			if(guias.length == 0){
				guias = RecepcaoUtil.verificaMultiGuias(codFilial, codRequisicao, true);
				if(guias.length > 1){
					
					String mensagemGuia = RecepcaoUtil.mensagemMultiGuias(codFilial, codRequisicao.toString());
					mensagemGuia = new StringBuilder(mensagemGuia).append("\nDeseja adicionar multiguias?").toString();
					
					// The question dialog is parented to the main Laboratorio window rather than
					// to this form.
					if(Funcoes.mensagem(Laboratorio.getInstancia(), mensagemGuia.toString(), Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION){
						guias = new Integer[]{Integer.valueOf(codRequisicao)};
					}
				}
			}	
 			
			requisicoes = service.getRequisicoesPorCodigo(codFilial, guias);
			
			if(requisicoes.size() > 0)
				ScreenUtil.requisitarFoco(buttonCarregar);
			else
				Funcoes.mensagem(this,"Nenhuma requisição encontrada ou requisição sem pagamento em balcão.",JOptionPane.WARNING_MESSAGE);
			
		} catch (Exception e) 
		{
			ErrorLogger.mostraMensagem(this,"Não foi possível buscar dados da requisicao.\n" + e.getMessage(),e.getStackTrace());
			novo();
		}
	}

	/**
	 * Inputs are enabled only at status 2 with no load running. Search controls are enabled only
	 * while no requisitions are loaded, and the list only when some are. Example: at status 2 with
	 * three requisitions, a selected row and two payment rows, the search controls are disabled
	 * while the list and save button are enabled.
	 */
	private synchronized void controlaCampos()
	{
		boolean enabled = getStatus() == 2 &&  !isCarregandoDados;
		boolean requisicaoSelecionada = requisicoes.size() > 0 && tableRequisicoes.getSelectedRow() >= 0;
		boolean existePagamento = tablePagamentos.getRowCount() > 0;
		
		textFilial.setEnabled(enabled && requisicoes.size() == 0);
		comboTipoPesquisa.setEnabled(enabled && requisicoes.size() == 0);
		textPesquisa.setEnabled(enabled && requisicoes.size() == 0);
		buttonPesquisa.setEnabled(enabled && requisicoes.size() == 0);
		buttonCarregar.setEnabled(enabled && requisicoes.size() == 0);
		tableRequisicoes.setEnabled(enabled && requisicoes.size() > 0);
		// Apenas habilita o botão salvar se possuir uma requisição com pagamento selecionada
		botaoSalvar.setEnabled(enabled && requisicaoSelecionada && existePagamento);
	}
	
	/**
	 * Opens the lookup dialog for the current search type and clears the details whatever the
	 * outcome; a hit fills the code and name and moves focus to Carregar, and a cancel shows "Não
	 * cadastrado" and returns focus to the field.
	 */
	private void pesquisar() 
	{
		if(comboTipoPesquisa.getSelectedItem().equals(PESQUISA_EMPRESA))
		{
			PacienteVO pacienteVO = new PacienteVO();
			PacienteService pacienteService = new PacienteService();
			pacienteVO = (PacienteVO)pacienteService.pesquisaEmpresaVO(Laboratorio.getInstancia(),pacienteVO,"Pesquisando empresas",true,textFilial.getText());
			limparDados();
			if(pacienteVO != null)
			{
				textPesquisa.setText(String.valueOf(pacienteVO.getCodigo()));
				labelPesquisa.setText(pacienteVO.getNome());
				ScreenUtil.requisitarFoco(buttonCarregar);
			}
			else
			{
				labelPesquisa.setText("Não cadastrado");
				ScreenUtil.requisitarFoco(textPesquisa);
			}
		}
		else	//Pesquisa == Requisição
		{
			// The requisition lookup returns a Hashtable read through the keys req_codigo and
			// pac_nome, filtered by the branch typed in the form.
			Hashtable resultado = Pesquisas.requisicao(Laboratorio.getInstancia(),textFilial.getText(),false,false,false);
			limparDados();
			if(resultado != null)
			{
				textPesquisa.setText(String.valueOf(resultado.get("req_codigo")));
				labelPesquisa.setText(String.valueOf(resultado.get("pac_nome")));
				ScreenUtil.requisitarFoco(buttonCarregar);
			}
			else
			{
				labelPesquisa.setText("Não cadastrado");
				ScreenUtil.requisitarFoco(textPesquisa);
			}
		}
	}
	
	/**
	 * Only resolves the name for the typed code; a company that is not found leaves the label
	 * empty, and on an error the message is shown and the label keeps its previous text.
	 */
	private void pesquisar(String codigo)
	{
		String nomePaciente = "";
		if(comboTipoPesquisa.getSelectedItem().equals(PESQUISA_EMPRESA))
		{
			PacienteVO paciente = null;
			try 
			{
				paciente = (PacienteVO)new PacienteService().getVO(textFilial.getText(),codigo);
			} catch (Exception e) 
			{
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Paciente não identificado.\n" + e.getMessage(),e.getStackTrace());
				return;
			}
			nomePaciente = paciente != null ? paciente.getNome() : "";
			labelPesquisa.setText(nomePaciente);
		}
		else
		{
			try 
			{
				nomePaciente = service.getNomePacientePorRequisicao(textFilial.getText(),codigo);
				labelPesquisa.setText(nomePaciente);
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível buscar a requisição.\n" + e.getMessage(),e.getStackTrace());
				return;
			}
			
		}
	}
	
	/**
	 * Fills the code from the chosen row's fil_codigo but does not refresh the description; the
	 * focus-lost listener on textFilial does that when focus later leaves the field.
	 */
	private void buscaFilial() 
	{
		Hashtable table = Pesquisas.filial(getTopLevelAncestor(),false);
		if (table != null)
		{
			textFilial.setText(table.get("fil_codigo").toString());
		}
		ScreenUtil.requisitarFoco(textFilial);
	}
	
	/**
	 * Called at the start and end of a background load; setting the flag and recalculating the
	 * fields locks the inputs for the duration.
	 */
	public void threadIniciada(EventObject e) {
		isCarregandoDados = true;
		controlaCampos();
	}

	public void threadFinalizada(EventObject e) {
		isCarregandoDados = false;
		controlaCampos();
	}

	public void excluir(){}

	/**
	 * Full reset followed by status 2, which is the status controlaCampos requires for editing;
	 * the default branch and its description are filled in immediately.
	 */
	public void novo()
	{
		limpar();
		setStatus(2);
		textFilial.setText(Variaveis.filialPadrao);
		labelValorFilial.setText(getDescricaoFilial(textFilial.getText()));
		controlaCampos();
		ScreenUtil.requisitarFoco(textFilial);
	}

	public void editar() {}

	/**
	 * Builds one payer for the chosen requisitions. The company code comes from any of them, and
	 * getRequisicoesSelecionadas always returns at least one. Type "F" checks the CPF with 8 and
	 * any other type checks the CNPJ with 7, and the method stops with a warning if the document
	 * fails.
	 */
	public void salvar() 
	{
		List<RequisicaoBasica> requisicoes = getRequisicoesSelecionadas();
		Optional<Integer> codEmpresa = requisicoes.stream().map(r -> r.getCodigoPaciente()).findAny();
		PacienteVO empresa = service.getEmpresaPorCodigo(codEmpresa.get());
		
		if(empresa != null && empresa.getCodigo() > 0){
			
			String tipoPessoa = empresa.getTipoPessoa();
			int tipoDoc = tipoPessoa.equals("F") ? 8 : 7;
			String numDoc = tipoPessoa.equals("F") ? empresa.getCpf() : empresa.getCNPJ();
			String mensagem = String.format("%s da empresa inválido.", tipoPessoa.equals("F") ? "CPF" : "CNPJ");

			if (!ValidaDoc.checkDoc(numDoc, tipoDoc)){
				Funcoes.mensagem(this,mensagem,JOptionPane.WARNING_MESSAGE);
				return;
			}

			// Example: two pending multi-guide requisitions with payments 50 and 30, and 20, give
			// valorPago 100 and a payment list of three entries.
			BigDecimal valorPago = calcularValorPago(requisicoes);
			ArrayList<PagamentoBasico> pagamentos = new ArrayList<>();

			for(RequisicaoBasica req : requisicoes){
				req.getPagamentos().forEach(p -> pagamentos.add(p));
			}

			// The payer is seeded from the first payment of the highlighted row, even when the
			// value and payment list cover every pending guide.
			RequisicaoBasica requisicao = (RequisicaoBasica) tableRequisicoes.getModel().getValueAt(tableRequisicoes.getSelectedRow(), 0);
			Optional<PagamentoBasico> pag = requisicao.getPagamentos().stream().findFirst();

			PagadorBasico pagadorBasico = null;
			pagadorBasico = new PagadorBasico(pag.get());
			pagadorBasico.setCpfPagador(numDoc);
			pagadorBasico.setValorPago(valorPago);
			pagadorBasico.setRequisicao(requisicao);
			pagadorBasico.setPagamentos(pagamentos);
			
			// The choice between viewing and generating rests on whether the highlighted row has a
			// payment with a positive invoice code, not on the button label.
			Optional<PagamentoBasico> pagamento = requisicao.getPagamentos().stream().filter(p -> p.getCodigoNotaFiscal() != null && p.getCodigoNotaFiscal() > 0).findAny();

			if(pagamento.isPresent()) {
				visualizarNotaFiscal(tableRequisicoes.getSelectedRow(), pagamento.get().getCodigoNotaFiscal());
			}else {
				gerarNotaFiscal(requisicao, pagadorBasico, getNumeroMultiguias(requisicoes));
			}
		}	
	}

	/**
	 * Copies the requisition codes in list order; these are the guides passed to invoice
	 * generation.
	 */
	private Integer[] getNumeroMultiguias(List<RequisicaoBasica> requisicoes) {
		Integer[] guias = new Integer[requisicoes.size()];
		for(int i=0; i<requisicoes.size(); i++){
			guias[i] = requisicoes.get(i).getCodigoRequisicao();
		}
		return guias;
	}
	
	/**
	 * In multi-guide mode it collects every row whose RPS list is empty. When none qualifies, or
	 * outside multi-guide mode, it falls back to the selected row, which must exist;
	 * controlaCampos enables saving only with a selected row.
	 */
	private List<RequisicaoBasica> getRequisicoesSelecionadas() {
		
		List<RequisicaoBasica> requisicoesSelecionadas = new ArrayList<>();
		if (isMultiguia()) {
			for(int i=0; i<tableRequisicoes.getRowCount(); i++){
				RequisicaoBasica requisicao = (RequisicaoBasica) tableRequisicoes.getModel().getValueAt(i, 0);
				if(requisicao.getListaRpsNotaFiscal().isEmpty())
					requisicoesSelecionadas.add(requisicao);
			}
		}
		
		if(requisicoesSelecionadas.isEmpty()) {
			RequisicaoBasica requisicao = (RequisicaoBasica) tableRequisicoes.getModel().getValueAt(tableRequisicoes.getSelectedRow(), 0);
			requisicoesSelecionadas.add(requisicao);
		}
		return requisicoesSelecionadas;
	}

	/**
	 * Multi-guide mode sums the payments of every given requisition; otherwise it ignores the
	 * argument and sums only the selected row. A requisition without payments adds
	 * BigDecimal.ZERO.
	 */
	private BigDecimal calcularValorPago(List<RequisicaoBasica> requisicoesSelecionadas) {
		
		BigDecimal valorPago = BigDecimal.ZERO;
		
		if(isMultiguia()) {
			for(RequisicaoBasica requisicao : requisicoesSelecionadas) {
				valorPago = valorPago.add(requisicao.getPagamentos().stream().map(p -> p.getValorPagamento())
						.reduce(BigDecimal.ZERO, BigDecimal::add));
			}
		}else {
			RequisicaoBasica requisicao = (RequisicaoBasica) tableRequisicoes.getModel().getValueAt(tableRequisicoes.getSelectedRow(), 0);
			valorPago = requisicao.getPagamentos().stream().map(p -> p.getValorPagamento()).reduce(BigDecimal.ZERO, BigDecimal::add);
		}
		return valorPago;
	}
	
	/**
	 * Multi-guide means a requisition search that loaded more than one row.
	 */
	private boolean isMultiguia() {		
		return comboTipoPesquisa.getSelectedItem().equals(PESQUISA_REQUISICAO)
				&& tableRequisicoes.getRowCount() > 1;
	}
	
	/**
	 * A null result from the service leaves the screen untouched. In requisition mode the new
	 * number, RPS and series are appended to the given requisition; in company mode the selected
	 * row's requisition also gets the invoice code and the table is notified. A full reload then
	 * follows.
	 */
	private void gerarNotaFiscal(RequisicaoBasica requisicao, PagadorBasico pagadorBasico, Integer[] multiguia){
		NotaFiscalBean notaBean = service.gerarNotaFiscal(textFilial.getText(), multiguia, pagadorBasico);

		if(notaBean != null){

			if(comboTipoPesquisa.getSelectedItem().equals(PESQUISA_REQUISICAO)){
				requisicao.getListaNumeroNotaFiscal().add(notaBean.getNumero());
				requisicao.getListaRpsNotaFiscal().add(notaBean.getNumeroRps());
				requisicao.getListaSerieNotaFiscal().add(notaBean.getSerie().getCodigo());
			}else{
				
				if(comboTipoPesquisa.getSelectedItem().equals(PESQUISA_REQUISICAO)){
					requisicao = (RequisicaoBasica) tableRequisicoes.getModel().getValueAt(0, 0);
				}else{
					requisicao = (RequisicaoBasica) tableRequisicoes.getModel().getValueAt(tableRequisicoes.getSelectedRow(), 0);
				}
				
				requisicao.getListaCodigoNotaFiscal().add(notaBean.getCodigo());
				requisicao.getListaNumeroNotaFiscal().add(notaBean.getNumero());
				requisicao.getListaRpsNotaFiscal().add(notaBean.getNumeroRps());
				requisicao.getListaSerieNotaFiscal().add(notaBean.getSerie().getCodigo());
				
				((ModeloGridTable)tableRequisicoes.getModel()).fireTableDataChanged();
			}
			
			if (notaBean != null)
				carregaDados();
			habilitaBotoes();
			controlaCampos();			
		}
	}

	/**
	 * When the invoice cannot be loaded, the error is shown and no dialog opens. The anonymous
	 * subclass overrides setVisible without calling the superclass: hiding walks up every parent
	 * and hides each JDialog ancestor, so closing the panel closes its modal host, and fechar
	 * reloads the data afterwards.
	 */
	private void visualizarNotaFiscal(int linhaSelecionada, Integer codigoNotaFiscal) 
	{
		NotaFiscalBean notaBean = null;
		try{
			notaBean = (NotaFiscalBean) new NotaFiscalService().get(textFilial.getText(),codigoNotaFiscal.toString());
		}catch (Exception e) {
			ErrorLogger.mostraMensagem(this,"Não foi possível carregar os dados da nota fiscal.\n"+e.getMessage(),e.getStackTrace());
		}
		
		if(notaBean != null)
		{
			ImprimirNotaFiscal impressao = new ImprimirNotaFiscal(){
				
				public void setVisible(boolean isVisible)
				{
					if(!isVisible && getParent() != null )
					{
						Container comp = getParent();
						while(comp.getParent() != null)
						{
							comp = comp.getParent();
							if(comp instanceof JDialog)
							{
								comp.setVisible(false);
							}
						}
					}
				};
				
				public void fechar()
				{
					setVisible(false);
					carregaDados();
				}
			};
			
			// In requisition mode the code always comes from row 0; in company mode it comes from
			// the row passed in.
			RequisicaoBasica requisicao = null;
			if(comboTipoPesquisa.getSelectedItem().equals(PESQUISA_REQUISICAO))
				requisicao = (RequisicaoBasica) tableRequisicoes.getModel().getValueAt(0, 0);
			else
				requisicao = (RequisicaoBasica)tableRequisicoes.getModel().getValueAt(linhaSelecionada, 0);
			impressao.novo(notaBean, requisicao.getCodigoRequisicao(),true);
			impressao.configurarTelaPessoaFisica();
			impressao.controlaBotoes();

			// The modal dialog blocks here until it is hidden.
			JDialog dialog = new JDialog(Laboratorio.getInstancia(),true);
			dialog.setContentPane(impressao);
			dialog.setSize(new Dimension(650,500));
			dialog.setTitle("Visualizando Nota Fiscal de Pessoa Física");
			ScreenUtil.centralizar(dialog);
			dialog.setVisible(true);
		}
	}

	/**
	 * After confirmation it drops the loaded data and sets status 1, at which controlaCampos
	 * disables every input.
	 */
	public void cancelar() 
	{
		if (Funcoes.mensagem(this,"As informações adicionadas serão perdidas.",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
		{
			dadosCarregados = false;
			limpar();
			setStatus(1);
			controlaCampos();
		}
	}

	public void fechar() 
	{
		// At status 1 the form closes at once; at any other status the user must confirm first.
		if(getStatus() == 1 || Funcoes.mensagem(this,"Deseja excluir o registro selecionado?",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
		{
			setVisible(false);
		}
	}
	
	/**
	 * This form returns no value to search screens.
	 */
	public String getRetornoParaPesquisa()
	{
		return null;
	}

	public String getCampoRetornoParaPesquisa()
	{
		return null;
	}

	/**
	 * Only the branch is required; the search code is checked separately by carregaDados.
	 */
	public boolean validaCampos() 
	{
		if(Funcoes.textoVazio(textFilial.getText()))
		{
			Funcoes.mensagem(this,"Filial não informada.",JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textFilial);
			return false;
		}
		
		return true;
	}

	/**
	 * Resets everything, including guias to an empty array, so the next requisition load asks for
	 * multi-guides again.
	 */
	private void limpar()
	{
		guias = new Integer[]{};
		textFilial.clear();
		labelValorFilial.setText("");
		textPesquisa.clear();
		labelPesquisa.setText("");
		requisicoes.clear();
		codigoPesquisa = "";
		limparDados();
	}

	/**
	 * Clears the detail labels and empties the current table models in place without replacing
	 * them.
	 */
	private void limparDados() 
	{
		labelVlrRequisicao.setText("");
		labelVlrEmpresa.setText("");
		labelVlrData.setText("");
		labelVlrColetador.setText("");
		labelVlrTotal.setText("");
		labelVlrDevedor.setText("");
		((ModeloGridTable)tableRequisicoes.getModel()).clear();
		((ModeloGridTable)tablePagamentos.getModel()).clear();
		((ModeloGridTable)tableExames.getModel()).clear();
	}
	
	/**
	 * Runs only when the base class left save enabled. It scans the payment rows for the first one
	 * with both a payer CPF and an invoice code. The button shows "Visualizar Nota Fiscal" and
	 * Novo is enabled when that payment's situation is I, A, C, O, R or E, or X with an RPS
	 * number; X without an RPS, any other letter, or no such payment gives "Gerar Nota Fiscal".
	 */
	public void habilitaBotoes()
	{
		super.habilitaBotoes();
		if (botaoSalvar.isEnabled())
		{
			boolean temNota = false;
			String situacaoNota = null;
			Long numeroRps = null;
			for(int i=0; i<tablePagamentos.getRowCount(); i++)
			{
				PagamentoBasico pgto = (PagamentoBasico) tablePagamentos.getModel().getValueAt(i, COLUNA_PGTO_OBJETO);
				if(pgto.getCpfPagador() != null && pgto.getCodigoNotaFiscal() != null)
				{
					temNota = true;
					situacaoNota = pgto.getSituacaoNotaFiscal();
					numeroRps = pgto.getRpsNotaFiscal();
					break;
				}
			}
			if(temNota && situacaoNota != null && ((numeroRps == null && situacaoNota.equalsIgnoreCase("A"))
														   || situacaoNota.equalsIgnoreCase("I")
														   || (numeroRps != null && situacaoNota.equalsIgnoreCase("X"))
														   || situacaoNota.equalsIgnoreCase("A")
														   || situacaoNota.equalsIgnoreCase("C")
														   || situacaoNota.equalsIgnoreCase("O")
														   || situacaoNota.equalsIgnoreCase("R")
														   || situacaoNota.equalsIgnoreCase("E")))
			{
				botaoSalvar.setText("Visualizar Nota Fiscal");
				botaoSalvar.setMnemonic('V');
				botaoNovo.setEnabled(true);
				return;
			}
			botaoSalvar.setText("Gerar Nota Fiscal");
			botaoSalvar.setMnemonic('G');
		}
	}
	
	/**
	 * Returns the access code constant, unboxed to long.
	 */
	public static long getModuloAcesso()
	{
		return ACESSO_ACESSAR;
	}
}
