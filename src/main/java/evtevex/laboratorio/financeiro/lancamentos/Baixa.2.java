package evtevex.laboratorio.financeiro.lancamentos;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.service.financeiro.BaixaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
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
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Screen for the baixa. It holds a table of titles (ReceberPagarBean kept in model column 6), a
 * table of payment entries (LancamentoBean kept in model column 4), and tabs with the summary and
 * the tax breakdown. pagamentoAlteracao is the payment entry under edit. Table selection sets it,
 * and adding an entry or clicking that table's header clears it.
 */
public class Baixa extends FrmPadrao implements BuscaBeanPreenchido, ThreadFinalizadaListener {

	// Botões
	protected JButton buttonNovo = new JButton("Novo"); //Botao Novo
	protected JButton buttonCancelar = new JButton("Cancelar"); //Botao Cancelar
	protected JButton buttonFechar = new JButton("Fechar"); //Botao Fechar
	protected JButton buttonSalvar = new JButton("Salvar"); //Botao Salvar
	protected JButton buttonExcluir = new JButton("Excluir"); //Botao Excluir
	protected JButton buttonEditar = new JButton("Editar");	//Botao Editar

	//declaração dos paineis
	private JPanel panelTitulos = new JPanel(new GridBagLayout());
	private JPanel panelPagamentosResumo = new JPanel(new GridBagLayout());
	private JPanel pnlTipoPagamento = new JPanel(new BorderLayout());
	
	/** Panele de tabs nescessário para separar resumo e impostos */
	private JPanel pnlResumoBaixa = new JPanel(new GridBagLayout());
	private JPanel pnlResumoImpostos = new JPanel(new GridBagLayout());
	private JPanel pnlLegenda = new JPanel(new GridBagLayout());
	
	// Serviço da baixa
	private BaixaService service = null;

	/** painel de tabs (colocado p/ exibir tanto resumo em abas quanto resumo de impostos) */
	private JTabbedPane tabResumo = new JTabbedPane();

	//declacao dos labels
	private JLabel labelTipoRecPag = new JLabel("Tipo:"); //Recebar/Pagar
	private JLabel lblTitulo = new JLabel("Código:");
	private JLabel lblTipoPagamento = new JLabel("Tipo:");
	private JLabel lblValor = new JLabel("Valor:");
	private JLabel lblContaCorrente = new JLabel("Conta:");
	private JLabel lblHistorico = new JLabel("Histórico:");
	
	//declaracao dos controles
	private JComboBox comboTipoRecPag = new JComboBox(new Object[]{"Receber", "Pagar"});
	private TTextField textTitulo = new TTextField(8, 1); //Numero
	private JButton buttonBuscaTitulo = new JButton();
	private ModeloGridTable modelTitulos; //modelo da tabela
	private JTable tableTitulos; //tabela
	private JScrollPane scrollTitulos;
	
	private TTextField textValor = new TTextField(10, 2, 2);
	private JButton buttonAdicionaFormaPagamento = new JButton("OK");
	private ModeloGridTable modelFormasPagamento; //modelo da tabela
	private JTable tableFormasPagamento; //tabela
	private JScrollPane scrollFormasPagamento;
	
	private TTextField textCodigoContaCorrente = new TTextField(5, 1);
	private TTextField textDescricaoContaCorrente = new TTextField();
	private JButton buttonBuscaContaCorrente = new JButton();
	
	private TTextField textCodigoHistorico = new TTextField(5, 1);
	private TTextField textDescricaoHistorico = new TTextField(100, 3);
	private JButton buttonBuscaHistorico = new JButton();
	

	//declaracoes dos labels e controles do painel de resumo da baixa
	private JLabel lblDataBaixa = new JLabel("Data Baixa:");
	private JLabel labelDataBaixa = new JLabel("");
	private JButton buttonDataBaixa = new JButton();
	private JLabel lblSubTotal = new JLabel("Sub-Total:");
	private JLabel lblVlrSubTotal = new JLabel("");
	private JLabel lblTaxa = new JLabel("Taxa:");
	private JLabel lblVlrTaxa = new JLabel("");
	private JLabel lblMulta = new JLabel("Multa:");
	private JLabel lblVlrMulta = new JLabel("");
	private JLabel lblJuro = new JLabel("Juro:");
	private JLabel lblVlrJuro = new JLabel("");
	private JLabel lblAcrescimo = new JLabel("Acréscimo:");
	private JLabel lblVlrAcrescimo = new JLabel("");
	private JLabel lblDesconto = new JLabel("Desconto:");
	private JLabel lblVlrDesconto = new JLabel("");
	private JLabel lblTotal = new JLabel("Total:");
	private JLabel lblVlrTotal = new JLabel("");
	private JLabel lblValorPago = new JLabel("Valor Pago:");
	private JLabel lblVlrValorPago = new JLabel("");
	private JLabel lblSaldoTroco = new JLabel("Saldo/Troco:");
	private JLabel lblVlrSaldoTroco = new JLabel("");

	// Demonstrativo de impostos
	private JLabel lblTituloImpostos = new JLabel(" "); // Só uma coluna em branco
	private JLabel lblTituloImpostosRetido = new JLabel("Retido");
	private JLabel lblIrrf = new JLabel("Irrf:");
	private JLabel lblVlrIrrf = new JLabel("");
	private JLabel lblVlrIrrfRetido = new JLabel("");
	private JLabel lblIss = new JLabel("ISS:");
	private JLabel lblVlrIssRetido = new JLabel("");
	private JLabel lblVlrIss = new JLabel("");
	private JLabel lblPis = new JLabel("PIS:");
	private JLabel lblVlrPis = new JLabel("");
	private JLabel lblVlrPisRetido = new JLabel("");
	private JLabel lblCsll = new JLabel("Csll:");
	private JLabel lblVlrCsll = new JLabel("");
	private JLabel lblVlrCsllRetido = new JLabel("");
	private JLabel lblCofins = new JLabel("Cofins:");
	private JLabel lblVlrCofins = new JLabel("");
	private JLabel lblVlrCofinsRetido = new JLabel("");
	private JLabel lblInss = new JLabel("Inss:");
	private JLabel lblVlrInss = new JLabel("");
	private JLabel lblVlrInssRetido = new JLabel("");
	


	// método montatela, tratar eventos e ações.
	protected void montaTela(String titulo, String descricao, boolean adicionaBotoes,
			boolean adicionaBarraDescricao, boolean adicionaBuscaTitulo,
			float propComps, Component... botoes) {
		
		// montaTela builds and wires the whole screen. adicionaBotoes adds the given buttons to
		// the bottom bar, and adicionaBarraDescricao adds the header with titulo and descricao.
		// When adicionaBuscaTitulo is false, the type combo and the title code search are hidden.
		setLayout(new BorderLayout());
		add(painelCentral, BorderLayout.CENTER);

		boolean naoPossuiPlanosECentros = false;

		try {
			// The flag is true only when Variaveis.filialPadrao has neither a plano de contas nor
			// a centro de custo. If the lookup throws, the message is shown and the flag stays
			// false, so the plan items are still offered.
			naoPossuiPlanosECentros = !(new PlanoContaService().haPlanosContas(Variaveis.filialPadrao) || 
					new CentroCustoService().haCentrosCusto(Variaveis.filialPadrao));
		} catch (SQLException e1) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar informações sobre plano de contas e centro de custo.", e1.getStackTrace());
		}
				
		if (adicionaBotoes) {
			add(ComponenteFactory.novoJPanelFlowLayout(2, botoes), BorderLayout.SOUTH);
		}
		if (adicionaBarraDescricao) {
			Funcoes.criaBarraDescricao(this, titulo, descricao, "financeiro/baixa.jpg");
		}
		
		if(!adicionaBuscaTitulo) { // Se for somente Recebimento ou Pagamento...
			labelTipoRecPag.setVisible(false);
			comboTipoRecPag.setVisible(false);
			lblTitulo.setVisible(false);
			textTitulo.setVisible(false);
			buttonBuscaTitulo.setVisible(false);
		}
		
		menuTitulo.add(itemAlterarTitulo);
		// The plan-editing items appear only when at least one plan or cost centre exists. The
		// other menu items are always added.
		if(!naoPossuiPlanosECentros) { // somente se tiver algum plano de conta ou centro de custo
			menuTitulo.add(itemAlterarPlanoTitulo);
		}
		menuTitulo.add(itemParcelarTitulo);
		
		menuPagamento.add(itemAlterarPagamento);
		
		if(!naoPossuiPlanosECentros) { // somente se tiver algum plano de conta ou centro de custo
			menuPagamento.add(itemAlterarPlanoPagamento);
		}
		
		inserirAcaoDeTecla("F5", "atalhoF5", new AbstractAction("atalhoF5") {
			public void actionPerformed(ActionEvent e) {
				// The F5 and F6 shortcuts switch tabs only while getStatus() is 2 or 3. In any
				// other state the key does nothing.
				if (getStatus() == 3 || getStatus() == 2)
					tabResumo.setSelectedComponent(pnlResumoBaixa);
			}});
		inserirAcaoDeTecla("F6", "atalhoF6", new AbstractAction("atalhoF6") {
			public void actionPerformed(ActionEvent e) {
				if (getStatus() == 3 || getStatus() == 2)
					tabResumo.setSelectedComponent(pnlResumoImpostos);
			}});
		
		itemAlterarTitulo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				alterarTitulo();
			}
		});
		
		itemParcelarTitulo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parcelarTitulo();
			}
		});

		itemAlterarPlanoTitulo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				alterarPlanoTitulo();
			}
		});

		itemAlterarPagamento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				alterarFormaPagamento();
			}
		});

		itemAlterarPlanoPagamento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				alterarPlanoPagamento();
			}
		});
		
		
		// +++++++++++++++++++++ textTitulo +++++++++++++++++++++
		Dimension d;
		textTitulo.setSize(d = new Dimension(78, 20));
		textTitulo.setPreferredSize(d);
		textTitulo.setMinimumSize(d);
		// Leaving the code field searches by the typed text. The button below opens the search
		// without a code.
		textTitulo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				buscaTitulo(textTitulo.getText());
			}
		});
		// ---------------------- buttonBuscaTitulo ----------------------
		buttonBuscaTitulo.setFocusable(false);
    	buttonBuscaTitulo.setPreferredSize((d = new Dimension(20,20)));
    	buttonBuscaTitulo.setMinimumSize(d = new Dimension(20,20));
    	Funcoes.imagemPesquisa(buttonBuscaTitulo);
    	buttonBuscaTitulo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaTitulo();
			}
		});
		// ---------------------- modelTitulo ----------------------
		// Código | Favorecido | Documento | Vencimento | Valor | Total
		modelTitulos = new ModeloGridTable(new String[]{"Código", "Favorecido", "Documento", "Vencimento", "Valor", "Total", "Objeto"}) {
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					tableTitulos.removeColumn(tableTitulos.getColumnModel().getColumn(6));
				} catch (Exception e1) {
				}
			}
			// On a structure change JTable rebuilds every view column from the model, which brings
			// "Objeto" back, so it is removed again here. The null check covers calls made before
			// tableTitulos is assigned.
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();
				try {
					if(tableTitulos != null) {
						tableTitulos.removeColumn(tableTitulos.getColumnModel().getColumn(6));
					}
				} catch (Exception e) {

				}
			}
		};
		// ++++++++++++++++ tableTitulo (tabela) ++++++++++++++++
		tableTitulos = new JTable(modelTitulos);
		tableTitulos.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Delete removes the selected title and returns focus to the code field when that
				// field can take focus. Space opens the title popup, as a double click does.
				if(e.getKeyCode() == KeyEvent.VK_DELETE) {
					removerTitulo();
					if(textTitulo.isFocusable()) {
						textTitulo.grabFocus();
					}
				} else if(e.getKeyCode() == KeyEvent.VK_SPACE) {
					abrirPopupTitulo();
				}
			}
		});
		tableTitulos.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if(e.getValueIsAdjusting()) {
					return;
				}
				
				int row = tableTitulos.getSelectedRow();
				
				// The bean comes from hidden model column 6. The row count check guards against a
				// selection event on an emptied table.
				if(row >= 0 && modelTitulos.getRowCount() > 0) {
					mostrarDadosTitulos((ReceberPagarBean)modelTitulos.getValueAt(row, 6));
				}
			}
		});
		tableTitulos.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2) { // duplo clique
					abrirPopupTitulo();
				}
			}
		});
		modelTitulos.setColumnSize(new int[]{
				60, 0, 0, 90, 75, 75, 0
		}, tableTitulos);
		// The width array above has seven entries, one per model column including "Objeto", so the
		// column leaves the view only after the widths are set. The model keeps it.
		tableTitulos.removeColumn(tableTitulos.getColumnModel().getColumn(6));
		tableTitulos.getTableHeader().addMouseListener(modelTitulos);
		// A renderer set for Object.class covers every column whose class resolves to Object.
		TituloRenderer rendererTitulo = new TituloRenderer();
		tableTitulos.setDefaultRenderer(Object.class, rendererTitulo);
		scrollTitulos = new JScrollPane(tableTitulos);
		
		
		
		// +++++++++++++++++++++ comboPagamento +++++++++++++++++++++
		comboTipoPagamento.setSize((d = new Dimension(150, 20)));
		comboTipoPagamento.setPreferredSize(d);
		comboTipoPagamento.setMinimumSize(d);
		comboTipoPagamento.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				LancamentoBean aux = null;
				Object o = comboTipoPagamento.getSelectedItem();
				
				if(o == null)
					return;
				
				String s = (String) o;
				
				// The combo works on pagamentoAlteracao, which is either the entry selected in the
				// payments table or one being typed. When there is none, a new LancamentoBean is
				// created and kept there. Later steps then see the same object until it is
				// cleared.
				if(pagamentoAlteracao != null) {
					aux = pagamentoAlteracao;
				} else {
					aux = new LancamentoBean(); 
					pagamentoAlteracao = aux;
				}

				ContaCorrenteVO conta = null;
				// An empty account code leaves the entry with a null account. Otherwise a new
				// ContaCorrenteVO carrying only the reduced code, parsed as an int, is set.
				if(!Funcoes.textoVazio(textCodigoContaCorrente)) {
					conta = new ContaCorrenteVO();
					conta.setReduzido(Integer.parseInt(textCodigoContaCorrente.getText()));
				}
				aux.setContaCorrente(conta);
				

				// The combo shows display text, so each code is turned into that text by
				// Tipos.tipoPagamento and compared ignoring case. Each code opens
				// DialogDetalhesObservacao in a fixed mode, and H and A share mode 2. A type with
				// no branch opens no dialog. The same code-to-mode table appears in the
				// buttonDetalheFormaPgto handler, and the two must stay in step.
				if (s.equalsIgnoreCase(Tipos.tipoPagamento("H"))||
					s.equalsIgnoreCase(Tipos.tipoPagamento("A"))) {
					new DialogDetalhesObservacao(aux,2);
				} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("P"))) {
					new DialogDetalhesObservacao(aux,4);
				} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("T"))) {
					new DialogDetalhesObservacao(aux,5);
				} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("Z"))) {
					// Type Z must be the only payment of the baixa. When rows already exist, it is
					// accepted only if the entry being edited is the very bean in row 0, compared
					// by identity. Otherwise a warning is shown and the combo goes back to its
					// first item. With no rows, Z is always accepted.
					if(modelFormasPagamento.getRowCount() > 0) {
						LancamentoBean lancto = (LancamentoBean)modelFormasPagamento.getValueAt(0, 4);
						if(lancto != aux) { // Se o lancamento visualizado não for o mesmo selecionado na tabela
							Funcoes.mensagem(Laboratorio.getInstancia(), "A forma de pagamento \"" + Tipos.tipoPagamento("Z") + "\" deve ser \na ÚNICA forma de pagamento da Baixa.", 2);
							comboTipoPagamento.setSelectedIndex(0);
							if(comboTipoPagamento.isFocusable()) {
								comboTipoPagamento.grabFocus();
							}
						} else {
							new DialogDetalhesObservacao(aux,3);
						}
					} else {
						new DialogDetalhesObservacao(aux,3);
					}
				} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("I"))) {
					new DialogDetalhesObservacao(aux,7);
				} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("O"))) {
					new DialogDetalhesObservacao(aux,8);
				} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("W"))) {
					new DialogDetalhesObservacao(aux,9);
				} else if (s.equalsIgnoreCase(Tipos.tipoPagamento("Y"))) {
					new DialogDetalhesObservacao(aux,10);
				}
				// Focus always moves to textValor, whose focus handler then suggests the remaining
				// amount for a new entry.
				ScreenUtil.requisitarFoco(textValor);
			}
		});
		// ---------- textCodigoContaCorrente ----------
		textCodigoContaCorrente.setSize((d = new Dimension(60, 20)));
		textCodigoContaCorrente.setPreferredSize(d);
		textCodigoContaCorrente.setMinimumSize(d);
		textCodigoContaCorrente.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				buscaContaCorrente(textCodigoContaCorrente.getText());
			}
		});
		// ---------- buttonBuscaConta ----------
		buttonBuscaContaCorrente.setFocusable(false);
		buttonBuscaContaCorrente.setText("");
		buttonBuscaContaCorrente.setSize((d = new Dimension(20, 20)));
		buttonBuscaContaCorrente.setPreferredSize(d);
		buttonBuscaContaCorrente.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaContaCorrente);
		buttonBuscaContaCorrente.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaContaCorrente();
			}
		});
		// ---------- descricaoContaCorrente ----------
		textDescricaoContaCorrente.setSize((d = new Dimension(200, 20)));
		textDescricaoContaCorrente.setPreferredSize(d);
		textDescricaoContaCorrente.setMinimumSize(d);
		textDescricaoContaCorrente.setEditable(false);
		textDescricaoContaCorrente.setFocusable(false);


		// +++++++++++++++++++++ textCodigoHistorico +++++++++++++++++++++
		textCodigoHistorico.setSize((d = new Dimension(60, 20)));
		textCodigoHistorico.setPreferredSize(d);
		textCodigoHistorico.setMinimumSize(d);
		textCodigoHistorico.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				buscaHistorico(textCodigoHistorico.getText());
				// controlaCampos runs after the lookup, and the checks below read the enabled
				// state it leaves on textDescricaoHistoricoUsuario. Heading for the type combo
				// lands on the user description when that field is enabled, and on the combo when
				// it is not. Heading for a disabled description goes to the combo instead.
				controlaCampos();
				if((e.getOppositeComponent() == comboTipoPagamento)
						&& (textDescricaoHistoricoUsuario.isEnabled())) {
					textDescricaoHistoricoUsuario.grabFocus();
				}
				if((e.getOppositeComponent() == comboTipoPagamento)
						&& (!textDescricaoHistoricoUsuario.isEnabled())) {
					comboTipoPagamento.grabFocus();
				}
				if(e.getOppositeComponent() == textCodigoContaCorrente) {
					textCodigoContaCorrente.grabFocus();
				}
				if(e.getOppositeComponent() == textDescricaoHistoricoUsuario) {
					if(!textDescricaoHistoricoUsuario.isEnabled()) {
						comboTipoPagamento.grabFocus();
					}
				}
			}
			public void focusGained(FocusEvent e) {
				controlaCampos();
			}
		});
		// ---------- buttonBuscaHistorico ----------
		buttonBuscaHistorico.setFocusable(false);
		buttonBuscaHistorico.setText("");
		buttonBuscaHistorico.setSize((d = new Dimension(20, 20)));
		buttonBuscaHistorico.setPreferredSize(d);
		buttonBuscaHistorico.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaHistorico);
		buttonBuscaHistorico.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaHistorico();
			}
		});
		// ---------------------- textDescricaoHistorico ----------------------
		textDescricaoHistorico.setSize((d = new Dimension(200, 20)));
		textDescricaoHistorico.setPreferredSize(d);
		textDescricaoHistorico.setMinimumSize(d);
		textDescricaoHistorico.setEditable(false);
		textDescricaoHistorico.setFocusable(false);

		// ---------------------- textDescricaoHistoricoUsuario ----------------------
		textDescricaoHistoricoUsuario.addFocusListener(new FocusAdapter() {
			// Only a permanent focus move fills the field. A temporary one, such as coming back
			// from another window, leaves the user's text alone.
			public void focusGained(FocusEvent e) {
				// verifica se foi por alt+tab
				if (e.isTemporary())
					return;
				// preenche o textfield
				preencheHistoricoUsuario();
			}
		});

		
		// +++++++++++++++++++++ textValor +++++++++++++++++++++
		textValor.setSize(( d = new Dimension(100, 20) ));
		textValor.setPreferredSize(d);
		textValor.setMinimumSize(d);
		textValor.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// An entry that already has a value keeps it. Otherwise the field is filled with
				// the titles total minus the payments already entered, e.g. titles 150.00 and
				// payments 100.00 give 50.00. A titles total of 0 shows 0 whatever the payments
				// are. Payments above the titles total give a negative amount.
				if (pagamentoAlteracao != null && pagamentoAlteracao.getValor() != null)
					return;
				BigDecimal aux = new BigDecimal("0");
				// Each sum goes through String.valueOf, so the BigDecimal is built from its
				// decimal text before the subtraction.
				aux = new BigDecimal(String.valueOf(getSomatorioTitulos()));
				if (aux.doubleValue() == 0) {
					aux = new BigDecimal("0");	
				} else {
					aux = aux.subtract(new BigDecimal(String.valueOf(getSomatorioBaixas())));
				}
				( (TTextField)e.getSource() ).setText(Funcoes.formataDecimal(aux.doubleValue()));
			}
		});
		// ++++++++++++++++ buttonAdicionaFormaPagamento +++++++++++++++++
		buttonAdicionaFormaPagamento.setSize(( d = new Dimension(30, 20) ));
		buttonAdicionaFormaPagamento.setPreferredSize(d);
		buttonAdicionaFormaPagamento.setMinimumSize(d);
		buttonAdicionaFormaPagamento.setMargin(new Insets(2, 2, 2, 2));
		buttonAdicionaFormaPagamento.addActionListener(new ActionListener() {
			// pagamentoAlteracao is cleared after adding. The next combo or value input then
			// starts a new LancamentoBean instead of changing the one just added.
			public void actionPerformed(ActionEvent e) {
				adicionarFormaPagamento();
				pagamentoAlteracao = null;
				controlaCampos();
			}
		});
		// ++++++++++++++++++ modelFormasPagamento ++++++++++++++++++
		modelFormasPagamento = new ModeloGridTable(new String[]{"Conta Pgto", "Tipo Pgto", "Valor", "Observação", "Objeto"} ) {
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					tableFormasPagamento.removeColumn(tableFormasPagamento.getColumnModel().getColumn(4));
					pagamentoAlteracao = null;
				} catch (IllegalArgumentException e1) {
				}
			}
		};
		// ----------------- tableFormaPagamento (tabela) -----------------
		tableFormasPagamento = new JTable(modelFormasPagamento);
		tableFormasPagamento.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_DELETE) {
					removerFormaPagamento();
				} else if(e.getKeyCode() == KeyEvent.VK_SPACE) {
					abrirPopupPagamento();
				}
				// Button state is refreshed on key press, after Delete or Space has acted, and
				// again on key release.
				controlaBotoesPagamentos(true);
			}
			public void keyReleased(KeyEvent e) {
				controlaBotoesPagamentos(true);
			}
		});
		tableFormasPagamento.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if(e.getValueIsAdjusting()) {
					return;
				}

				int row = tableFormasPagamento.getSelectedRow();
				
				// Selecting a row makes its bean the entry under edit. A cleared selection (row
				// -1) leaves pagamentoAlteracao as it was.
				if(modelFormasPagamento != null && row >= 0) {
					pagamentoAlteracao = (LancamentoBean)modelFormasPagamento.getValueAt(row, 4);
				}
				
				controlaBotoesPagamentos(true);
			}
		});
		tableFormasPagamento.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2) { // duplo clique
					abrirPopupPagamento();
				}
			}
		});
		// Five widths, one per model column including the hidden "Objeto", which is removed right
		// after.
		modelFormasPagamento.setColumnSize(new int[]{
				95, 110, 90, 0, 0
		}, tableFormasPagamento);
		tableFormasPagamento.removeColumn(tableFormasPagamento.getColumnModel().getColumn(4));
		tableFormasPagamento.getTableHeader().addMouseListener(modelFormasPagamento);
		PagamentoRenderer rendererPagamento = new PagamentoRenderer();
		tableFormasPagamento.setDefaultRenderer(Object.class, rendererPagamento);
		scrollFormasPagamento = new JScrollPane(tableFormasPagamento);
		scrollFormasPagamento.setSize(d = new Dimension(450, 100));
		scrollFormasPagamento.setPreferredSize(d);
		scrollFormasPagamento.setMinimumSize(d);
		
		
		
		
		// ***************
		//	*	PANEL *
		// ***************
		// ---------------------- labelDataBaixa ----------------------
		labelDataBaixa.setSize((d = new Dimension(90, 20)));
		labelDataBaixa.setPreferredSize(d);
		labelDataBaixa.setMinimumSize(d);
		// ---------------------- buttonDataBaixa ----------------------
		buttonDataBaixa.setFocusable(false);
		buttonDataBaixa.setText("...");
		buttonDataBaixa.setSize((d = new Dimension(20, 20)));
		buttonDataBaixa.setPreferredSize(d);
		buttonDataBaixa.setMinimumSize(d);
		buttonDataBaixa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog starts from the date in labelDataBaixa and from the current due and
				// competence dates. Nothing changes unless it closes with OK.
				TelaDatas telaDatas = new TelaDatas(Laboratorio.getInstancia(), Funcoes.getData("dd/MM/yyyy", labelDataBaixa.getText()), dataVencimento, dataCompetencia);

				if (telaDatas.getOK()) {
					labelDataBaixa.setText(Funcoes.formataData("dd/MM/yyyy", telaDatas.getDataBaixa()));
					dataVencimento = telaDatas.getDataVencimento();
					dataCompetencia = telaDatas.getDataCompetencia();

					setDataVencimento(dataVencimento);
					setDataCompetencia(dataCompetencia);

					// Title values are recomputed for the new dates first. Then each title bean
					// from model column 6 is checked by validarPlanosContasCentrosCusto. Only
					// after that are the table and the summary redrawn, so they show recomputed
					// and checked values.
					atualizarValoresTitulos();
					for(int i = 0; i < modelTitulos.getRowCount(); i++) {
						FinanceiroUtil.validarPlanosContasCentrosCusto(((AbstractThreadBean)modelTitulos.getValueAt(i, 6)));
					}
					atualizarTitulos();
					atualizarResumo();
				}
			}
		});
		// ---------------------- lblVlrSubTotal ----------------------
		lblVlrSubTotal.setSize((d = new Dimension(90, 20)));
		lblVlrSubTotal.setPreferredSize(d);
		lblVlrSubTotal.setMinimumSize(d);
		// ---------------------- lblVlrTaxa ----------------------
		lblVlrTaxa.setSize((d = new Dimension(90, 20)));
		lblVlrTaxa.setPreferredSize(d);
		lblVlrTaxa.setMinimumSize(d);
		// ---------------------- lblVlrMulta ----------------------
		lblVlrMulta.setSize((d = new Dimension(90, 20)));
		lblVlrMulta.setPreferredSize(d);
		lblVlrMulta.setMinimumSize(d);
		// ---------------------- lblVlrJuro ----------------------
		lblVlrJuro.setSize((d = new Dimension(90, 20)));
		lblVlrJuro.setPreferredSize(d);
		lblVlrJuro.setMinimumSize(d);
		// ---------------------- lblVlrAcrescimo ----------------------
		lblVlrAcrescimo.setSize((d = new Dimension(90, 20)));
		lblVlrAcrescimo.setPreferredSize(d);
		lblVlrAcrescimo.setMinimumSize(d);
		// ---------------------- lblVlrDesconto ----------------------
		lblVlrDesconto.setSize((d = new Dimension(90, 20)));
		lblVlrDesconto.setPreferredSize(d);
		lblVlrDesconto.setMinimumSize(d);
		// ---------------------- lblVlrTotal ----------------------
		lblVlrTotal.setSize((d = new Dimension(90, 20)));
		lblVlrTotal.setPreferredSize(d);
		lblVlrTotal.setMinimumSize(d);
		// ---------------------- lblVlrValorPago ----------------------
		lblVlrValorPago.setSize((d = new Dimension(90, 20)));
		lblVlrValorPago.setPreferredSize(d);
		lblVlrValorPago.setMinimumSize(d);
		// ---------------------- lblVlrSaldoTroco ----------------------
		lblVlrSaldoTroco.setSize((d = new Dimension(90, 20)));
		lblVlrSaldoTroco.setPreferredSize(d);
		lblVlrSaldoTroco.setMinimumSize(d);
		
		// ---------------------- lblVlrIRRF ----------------------
		lblVlrIrrf.setSize((d = new Dimension(60, 20)));
		lblVlrIrrf.setPreferredSize(d);
		lblVlrIrrf.setMinimumSize(d);
		lblVlrIrrfRetido.setSize((d = new Dimension(60, 20)));
		lblVlrIrrfRetido.setPreferredSize(d);
		lblVlrIrrfRetido.setMinimumSize(d);
		
		// ---------------------- lblVlrISS ----------------------
		lblVlrIss.setSize((d = new Dimension(60, 20)));
		lblVlrIss.setPreferredSize(d);
		lblVlrIss.setMinimumSize(d);
		lblVlrIssRetido.setSize((d = new Dimension(60, 20)));
		lblVlrIssRetido.setPreferredSize(d);
		lblVlrIssRetido.setMinimumSize(d);

		// ---------------------- lblVlrPIS ----------------------
		lblVlrPis.setSize((d = new Dimension(60, 20)));
		lblVlrPis.setPreferredSize(d);
		lblVlrPis.setMinimumSize(d);
		lblVlrPisRetido.setSize((d = new Dimension(60, 20)));
		lblVlrPisRetido.setPreferredSize(d);
		lblVlrPisRetido.setMinimumSize(d);

		// ---------------------- lblVlrCSLL ----------------------
		lblVlrCsll.setSize((d = new Dimension(60, 20)));
		lblVlrCsll.setPreferredSize(d);
		lblVlrCsll.setMinimumSize(d);
		lblVlrCsllRetido.setSize((d = new Dimension(60, 20)));
		lblVlrCsllRetido.setPreferredSize(d);
		lblVlrCsllRetido.setMinimumSize(d);

		// ---------------------- lblVlrCOFINS ----------------------
		lblVlrCofins.setSize((d = new Dimension(60, 20)));
		lblVlrCofins.setPreferredSize(d);
		lblVlrCofins.setMinimumSize(d);
		lblVlrCofinsRetido.setSize((d = new Dimension(60, 20)));
		lblVlrCofinsRetido.setPreferredSize(d);
		lblVlrCofinsRetido.setMinimumSize(d);

		// ---------------------- lblVlrINSS ----------------------
		lblVlrInss.setSize((d = new Dimension(60, 20)));
		lblVlrInss.setPreferredSize(d);
		lblVlrInss.setMinimumSize(d);
		lblVlrInssRetido.setSize((d = new Dimension(60, 20)));
		lblVlrInssRetido.setPreferredSize(d);
		lblVlrInssRetido.setMinimumSize(d);

		
		// Every value label, the date included, gets the same empty titled border.
		ScreenUtil.setBorda(new Component[]{
				lblVlrSubTotal, lblVlrTaxa,
				lblVlrMulta, lblVlrJuro,
				lblVlrAcrescimo, lblVlrDesconto,
				lblVlrTotal, lblVlrValorPago,
				lblVlrSaldoTroco, lblVlrIrrf,
				lblVlrIrrfRetido,lblVlrIss,
				lblVlrIssRetido, lblVlrPis,
				lblVlrPisRetido, lblVlrCsll,
				lblVlrCsllRetido, lblVlrCofins,
				lblVlrCofinsRetido, lblVlrInss,
				lblVlrInssRetido, labelDataBaixa
			}, new TitledBorder(""));

		// ******************
		// *	PANEL CENTRAL *
		// ******************
		painelCentral.setLayout(new GridBagLayout());
		
		// The tab titles name the F5 and F6 shortcuts registered above, which select these same
		// panels.
		tabResumo.addTab("Baixa (F5)", pnlResumoBaixa);
		tabResumo.addTab("Impostos (F6)", pnlResumoImpostos);

		JPanel pnlFormaPagamento = new JPanel();
		pnlFormaPagamento.setLayout(new GridBagLayout());
		pnlFormaPagamento.setBorder(BorderFactory.createTitledBorder("Pagamento"));

		// ---------------------- comboTipoRecPag ----------------------
		comboTipoRecPag.setPreferredSize((d = new Dimension(80, 20)));
		comboTipoRecPag.setMinimumSize((d = new Dimension(80, 20)));
		// ---------------------- buttonDetalheFormaPgto ----------------------
		buttonDetalheFormaPgto.setFocusable(false);
		buttonDetalheFormaPgto.setText("Detalhes Forma Pagamento");
		buttonDetalheFormaPgto.setPreferredSize((d = new Dimension(200, 20)));
		buttonDetalheFormaPgto.setMinimumSize((d = new Dimension(200, 20)));
		buttonDetalheFormaPgto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A selected row and a non-empty model are required before the bean is read from
				// column 4. Here the stored code is compared exactly, not the combo text. Z opens
				// mode 3 without the single-payment check made in the combo listener.
				if (!(tableFormasPagamento.getSelectedRowCount() >= 0
						&& tableFormasPagamento.getSelectedRow() != -1
						&& modelFormasPagamento.getRowCount() > 0))
					return;
				int row = tableFormasPagamento.getSelectedRow();
				LancamentoBean aux = (LancamentoBean) modelFormasPagamento.getValueAt(row, 4);
				if (aux.getTipoPagamento().equals("Z")) {
					new DialogDetalhesObservacao(aux,3);
				} else if (aux.getTipoPagamento().equals("I")) {
					new DialogDetalhesObservacao(aux,7);
				} else if (aux.getTipoPagamento().equals("O")) {
					new DialogDetalhesObservacao(aux,8);
				} else if (aux.getTipoPagamento().equals("H")
						|| aux.getTipoPagamento().equals("A")) {
					new DialogDetalhesObservacao(aux,2);
				} else if (aux.getTipoPagamento().equals("T")) {
					new DialogDetalhesObservacao(aux,5);
				} else if (aux.getTipoPagamento().equals("P")) {
					new DialogDetalhesObservacao(aux,4);
				} else if (aux.getTipoPagamento().equals("W")) {
					new DialogDetalhesObservacao(aux,9);
				} else if (aux.getTipoPagamento().equals("Y")) {
					new DialogDetalhesObservacao(aux,10);
				} 
			}
		});
		// ---------------------- buttonObservacao ----------------------
		buttonObservacao.setFocusable(false);
		buttonObservacao.setText("Observação");
		buttonObservacao.setPreferredSize((d = new Dimension(110, 20)));
		buttonObservacao.setMinimumSize((d = new Dimension(110, 20)));
		buttonObservacao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!(tableFormasPagamento.getSelectedRowCount() >= 0
						&& tableFormasPagamento.getSelectedRow() != -1))
					return;
				int row = tableFormasPagamento.getSelectedRow();
				if (row >= 0 && modelFormasPagamento.getRowCount() > 0) {
					// Mode 6 is the observation dialog for the selected entry.
					// atualizarFormasPagamento runs after it.
					createDialogDetalhesObservacao((LancamentoBean) modelFormasPagamento.getValueAt(row, 4), 6);
				}
				atualizarFormasPagamento();
			}
		});
		// ---------------------- buttonNovo ----------------------
		buttonNovo.setMnemonic('N');
		buttonNovo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				novo();
			}
		});
		// ---------------------- buttonEditar ----------------------
		buttonEditar.setMnemonic('d');
		buttonEditar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editar();
			}
		});
		// ---------------------- buttonSalvar ----------------------
		buttonSalvar.setMnemonic('S');
		buttonSalvar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				salvar();
			}
		});
		// ---------------------- buttonCancelar ----------------------
		buttonCancelar.setMnemonic('C');
		buttonCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelar();
			}
		});
		// ---------------------- buttonExcluir ----------------------
		buttonExcluir.setMnemonic('x');
		buttonExcluir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				excluir();
			}
		});
		// ---------------------- buttonFechar ----------------------
		buttonFechar.setMnemonic('F');
		buttonFechar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fechar();
			}
		});

		// ----------------------------------------------------------

		GridBagConstraints c = new GridBagConstraints();

		// ++++++++++++++++++++ panelTitulos ++++++++++++++++++++
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		painelCentral.add(panelTitulos, c);

		// ++++++++++++++++++++ panelPagamentosResumo ++++++++++++++++++++
		c.gridy++;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(panelPagamentosResumo, c);

		// ++++++++++++++++++++ panel legendas ++++++++++++++++++++
		c.gridy++;
		c.weighty = 0;
		painelCentral.add(pnlLegenda, c);

		// ---------------------- panelTitulos ----------------------
		c = new GridBagConstraints();
		
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 0);
		labelTipoRecPag.setLabelFor(comboTipoRecPag);
		labelTipoRecPag.setDisplayedMnemonic('T');
		panelTitulos.add(labelTipoRecPag, c);

		c.gridx++;
		panelTitulos.add(comboTipoRecPag, c);

		c.gridx++;
		c.insets = new Insets(1, 20, 1, 0); // Só coloca margem maior entre os dois campos
		lblTitulo.setLabelFor(textTitulo);
		lblTitulo.setDisplayedMnemonic('i');
		panelTitulos.add(lblTitulo, c);
		
		c.gridx++;
		c.insets = new Insets(1, 1, 1, 0); // Volta margem padrão
		panelTitulos.add(textTitulo, c);

		c.gridx++;
		panelTitulos.add(buttonBuscaTitulo, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelTitulos.add(new JLabel(""), c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 6;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panelTitulos.add(scrollTitulos, c);

		c.gridy++;
		c.gridwidth = 6;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelTitulos.add(detalhesTitulo, c);

		// ---------- panelPagamentoResumo ----------
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panelPagamentosResumo.add(pnlFormaPagamento, c);

		c.gridx++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		// With weight 0 and no fill, the summary tabs keep their preferred size. The payment panel
		// on their left takes the spare width.
		panelPagamentosResumo.add(tabResumo, c);
		
		// ---------- painel Formas de Pagamento ----------
		c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 0);
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		lblContaCorrente.setLabelFor(textCodigoContaCorrente);
		lblContaCorrente.setDisplayedMnemonic('a');
		pnlFormaPagamento.add(lblContaCorrente, c);

		c.gridx++;
		pnlFormaPagamento.add(textCodigoContaCorrente, c);

		c.gridx++;
		pnlFormaPagamento.add(buttonBuscaContaCorrente, c);

		c.gridx++;
		c.gridwidth = 6;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		pnlFormaPagamento.add(textDescricaoContaCorrente, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		lblHistorico.setLabelFor(textCodigoHistorico);
		lblHistorico.setDisplayedMnemonic('H');
		pnlFormaPagamento.add(lblHistorico, c);

		c.gridx++;
		pnlFormaPagamento.add(textCodigoHistorico, c);

		c.gridx++;
		pnlFormaPagamento.add(buttonBuscaHistorico, c);

		c.gridx++;
		c.gridwidth = 6;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		pnlFormaPagamento.add(textDescricaoHistorico, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		pnlFormaPagamento.add(lblDescricaoHistorico, c);

		c.gridx++;
		c.gridwidth = 8;
		c.fill = GridBagConstraints.HORIZONTAL;
		pnlFormaPagamento.add(textDescricaoHistoricoUsuario, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		lblTipoPagamento.setLabelFor(comboTipoPagamento);
		lblTipoPagamento.setDisplayedMnemonic('i');
		pnlFormaPagamento.add(lblTipoPagamento, c);
		
		c.gridx++;
		c.gridwidth = 3;
		pnlFormaPagamento.add(comboTipoPagamento, c);
		
		c.gridx += 3;
		c.gridwidth = 1;
		c.insets = new Insets(1, 20, 1, 0); // Só coloca margem maior entre os dois campos
		lblValor.setLabelFor(textValor);
		lblValor.setDisplayedMnemonic('V');
		pnlFormaPagamento.add(lblValor, c);
		
		c.gridx++;
		c.insets = new Insets(1, 1, 1, 0); // Volta margem padrão
		pnlFormaPagamento.add(textValor, c);
		
		c.gridx++;
		buttonAdicionaFormaPagamento.setMnemonic('O');
		pnlFormaPagamento.add(buttonAdicionaFormaPagamento, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		pnlFormaPagamento.add(new JLabel(""));
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 9;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		pnlFormaPagamento.add(pnlTipoPagamento, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 9;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		pnlFormaPagamento.add(scrollFormasPagamento, c);

		// ---------------------- panel painelBotoes ----------------------
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 9;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;

		JPanel painelBotoes = new JPanel();
		pnlFormaPagamento.add(painelBotoes, c);

		painelBotoes.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		buttonObservacao.setMnemonic('b');
		painelBotoes.add(buttonObservacao, c);

		c.gridx++;
		painelBotoes.add(new JLabel("  "), c);

		c.gridx++;
		painelBotoes.add(buttonDetalheFormaPgto, c);

		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelBotoes.add(new JLabel(""), c);

		// --------------------- pnlResumoBaixa -----------------------

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 0);
		pnlResumoBaixa.add(lblDataBaixa, c);

		c.gridx++;
		pnlResumoBaixa.add(labelDataBaixa, c);
		
		c.gridx++;
		pnlResumoBaixa.add(buttonDataBaixa, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoBaixa.add(lblSubTotal, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrSubTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrSubTotal, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoBaixa.add(lblTaxa, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrTaxa.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrTaxa, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		pnlResumoBaixa.add(lblMulta, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrMulta.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrMulta, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		pnlResumoBaixa.add(lblJuro, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrJuro.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrJuro, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		pnlResumoBaixa.add(lblAcrescimo, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrAcrescimo.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrAcrescimo, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		pnlResumoBaixa.add(lblDesconto, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrDesconto.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrDesconto, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		pnlResumoBaixa.add(lblTotal, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrTotal, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		pnlResumoBaixa.add(lblValorPago, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrValorPago.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrValorPago, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		pnlResumoBaixa.add(lblSaldoTroco, c);
		
		c.gridx++;
		c.gridwidth = 2;
		lblVlrSaldoTroco.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoBaixa.add(lblVlrSaldoTroco, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		// An empty filler panel takes the spare space so the summary rows stay at the top.
		pnlResumoBaixa.add(new JPanel(), c);

		// --------------------- pnlResumoImpostos -----------------------
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		
		pnlResumoImpostos.add(lblTituloImpostos, c);
		// "Retido" sits over the third column. The second column, under the blank header, holds
		// the plain tax values.
		c.gridx += 2;
		pnlResumoImpostos.add(lblTituloImpostosRetido, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoImpostos.add(lblIrrf, c);
		c.gridx++;
		lblVlrIrrf.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrIrrf, c);
		c.gridx++;
		// This weight stays in c for every later cell of the panel until the filler row sets it
		// again.
		c.weightx = 3;
		lblVlrIrrfRetido.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrIrrfRetido, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoImpostos.add(lblIss, c);
		c.gridx++;
		lblVlrIss.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrIss, c);
		c.gridx++;
		lblVlrIssRetido.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrIssRetido, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoImpostos.add(lblPis, c);
		c.gridx++;
		lblVlrPis.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrPis, c);
		c.gridx++;
		lblVlrPisRetido.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrPisRetido, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoImpostos.add(lblCsll, c);
		c.gridx++;
		lblVlrCsll.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrCsll, c);
		c.gridx++;
		lblVlrCsllRetido.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrCsllRetido, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoImpostos.add(lblCofins, c);
		c.gridx++;
		lblVlrCofins.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrCofins, c);
		c.gridx++;
		lblVlrCofinsRetido.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrCofinsRetido, c);
		
		c.gridy++;
		c.gridx = 0;
		pnlResumoImpostos.add(lblInss, c);
		c.gridx++;
		c.gridwidth = 2;
		lblVlrInss.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrInss, c);
		c.gridx++;
		lblVlrInssRetido.setHorizontalAlignment(SwingConstants.RIGHT);
		pnlResumoImpostos.add(lblVlrInssRetido, c);

		// Painel vazio que ocupa o espaço restante, mantendo os campos no topo
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		pnlResumoImpostos.add(new JPanel(), c);
		
		
		// Runs once every component exists, setting the starting enabled state of the fields.
		controlaCampos();

		// service stays null until this point.
		service = new BaixaService();
		btnImprimir.setEnabled(false);
		pnlLegenda = FinanceiroUtil.montaPanelLegenda(pnlLegenda);
	}

}
