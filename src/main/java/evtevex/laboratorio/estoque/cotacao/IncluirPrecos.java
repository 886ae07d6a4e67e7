/*
 * Lets the user enter supplier prices for an open quotation. A quotation is loaded by typing its
 * code or through the search button, and its suppliers fill the upper table. Selecting a supplier
 * filters the shared list listaMateriaisFornecedores into the materials table. Double-click or
 * Space loads one line into the edit strip, and OK writes that strip back into the same bean while
 * recomputing the line and supplier totals in BigDecimal. Per-supplier terms are edited in the
 * modal DialogInformacoesFornecedores, which can open DialogParcelas to build installments. salvar
 * rebuilds the CotacaoBean from the shared state and writes it through CotacaoService, and
 * controlaCampos enables widgets from the status and the three selection fields.
 */
package evtevex.laboratorio.estoque.cotacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.CotacaoBean;
import evtevex.model.bean.estoque.CotacaoEntidadeBean;
import evtevex.model.bean.estoque.CotacaoEntidadeParcelaBean;
import evtevex.model.bean.estoque.CotacaoMaterialBean;
import evtevex.model.bean.estoque.CotacaoMaterialEntidadeBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.estoque.CotacaoVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.cadastro.financeiro.FormaPagamentoParcelaService;
import evtevex.service.cadastro.financeiro.FormaPagamentoService;
import evtevex.service.estoque.CotacaoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Form built on FrmCadPadrao whose handlers all work on the same instance fields: the loaded
 * quotation, the full list of material-supplier lines, the current supplier and the current line.
 * Any new handler must keep those fields and the two table models in step, or totals and saving
 * will read stale data.
 */
public class IncluirPrecos extends FrmCadPadrao {
	private JButton buttonBuscaCotacao = new JButton();
	private JButton buttonOk = new JButton("OK");
	private JButton buttonInformacoes = new JButton("Informações");
	private JLabel labelAux1 = new JLabel();
	private JLabel labelAux2 = new JLabel();
	private JLabel labelAux3 = new JLabel();
	private JLabel labelAux5 = new JLabel();
	private JLabel labelData = new JLabel("Data:");
	private JLabel labelSituacaoCot = new JLabel("Situação:");
	private JLabel labelMaterial = new JLabel("Material:");
	private JLabel labelQuantidade = new JLabel("   Qtde.:");
	private JLabel labelUnidade = new JLabel("   Unid.:");
	private JLabel labelUnitario = new JLabel("Vl. Unit.:");
	private JLabel labelDesconto = new JLabel("  Desconto:");
	private JLabel labelTotal = new JLabel("  Total:");
	private JLabel labelUsuario = new JLabel("Usuário:");
	private JLabel labelCotacao = new JLabel("Cotação:");
	private JLabel labelTotalFornecedor = new JLabel("Total:");
	private JLabel labelSituacao = new JLabel("  Situação:");
	private JLabel labelVlrData = new JLabel();
	private JLabel labelVlrUnidade = new JLabel();
	private JLabel labelVlrUsuario = new JLabel();
	private JLabel labelVlrSituacaoCot = new JLabel();
	private JLabel labelVlrTotalFornecedor = new JLabel();
	private JLabel labelCodMaterial = new JLabel();
	private JLabel labelMateriais = new JLabel();
	private JLabel labelVlrTotal = new JLabel();
	
	private JPanel panelCabecalho = new JPanel(new GridBagLayout());
	private JPanel panelObservacao = new JPanel(new GridBagLayout());
	private JPanel panelMateriais = new JPanel(new GridBagLayout());
	private JPanel panelFornecedores = new JPanel(new GridBagLayout());
	private JScrollPane scrollMateriais;
	private JScrollPane scrollFornecedores;
	private JScrollPane scrollObservacao;
	
	/**
	 * Quotation code field; leaving it with text triggers the load in its focus listener, so it
	 * doubles as the entry point for a typed code.
	 */
	private TTextField textCotacao = new TTextField(8,TTextField.INTEIRO);
	private TTextField textUnitario = new TTextField(10,TTextField.DECIMAL,4);
	private TTextField textDesconto = new TTextField(10,TTextField.DECIMAL);//item
	private TTextField textVlrQuantidade = new TTextField(10,TTextField.DECIMAL);
	private JTextArea textObservacao = new JTextArea(new TTextAreaDocument(500));
	/**
	 * Situation labels shown to the user; OK converts the selected label to the stored code with
	 * Tipos.getSituacaoMaterialFornecedor, and alterarMaterial converts a stored code back with
	 * Tipos.situacaoMaterialFornecedor, so these strings must match what Tipos expects.
	 */
	private JComboBox comboSituacao = new JComboBox(new String[]{"Não configurado","Não encontrado","Não vende","Sem estoque","Preço OK"});
	/**
	 * "$" makes textDesconto an amount and "%" a percentage of quantity times unit price; index 0
	 * ("$") is the value the clear methods reset to.
	 */
	private JComboBox comboDesconto = new JComboBox(new String[]{"$","%"});
	
	private ModeloGridTable modeloMateriais;
	private ModeloGridTable modeloFornecedores;
	private JTable tableMateriais;
	private JTable tableFornecedores;
	/**
	 * Quotation currently loaded; while it is non-null the code field and search button stay
	 * disabled, and getBeanPreenchido writes the edits back into this same object before saving.
	 */
	private CotacaoBean cotacaoAux = null;
	/**
	 * Every material-supplier line of the quotation, for all suppliers. The materials table only
	 * shows a filtered subset, but its hidden Objeto column holds these same bean instances, so
	 * edits made through the table change the list entries that salvar and calculaTotalFornecedor
	 * read.
	 */
	private ArrayList<CotacaoMaterialEntidadeBean> listaMateriaisFornecedores = null;
	/**
	 * Line loaded into the edit strip by alterarMaterial; null means no line is being edited,
	 * which disables the strip through controlaCampos. OK writes into this bean directly.
	 */
	private CotacaoMaterialEntidadeBean cotMatEntAux = null;
	/**
	 * Supplier whose row was last selected; the supplier total, the Informações button and the
	 * dialog all act on it.
	 */
	private CotacaoEntidadeBean cotEntAux = null;
	private final int CASAS = ParametrosGerais.getCasasPrecoExame();
	/**
	 * Scale used for every intermediate BigDecimal in the totals, so a typed 2.5 becomes 2.5000
	 * before multiplying.
	 */
	private final int CASAS_MAIOR = 4;
	/**
	 * Rounding mode taken from the general parameters and used in every setScale and divide here.
	 */
	private final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();	

	/**
	 * Builds the whole screen and wires its listeners; the order matters only in that tables and
	 * models must exist before their listeners and column removals are set up.
	 */
	public IncluirPrecos() {
		listaMateriaisFornecedores = new ArrayList<CotacaoMaterialEntidadeBean>();
		Funcoes.criaBarraDescricao(this, "Incluir Preços", "Inclusão de preços dos materiais para os fornecedores da cotação", "estoque/incluir_precos.jpg");
		ScreenUtil.setBorda(
			new Component[]{labelVlrUsuario, labelVlrData,labelCodMaterial,labelVlrUnidade, labelMateriais, labelVlrTotalFornecedor, labelVlrTotal,labelVlrSituacaoCot},
			new TitledBorder(""));			
		botaoExcluir.setVisible(false);
		Funcoes.imagemPesquisa(buttonBuscaCotacao);		
		// Replaces the standard button bar with just New, Save, Cancel and Close, so there is no
		// delete action on this screen.
		painelBotoes.removeAll();
		painelBotoes.add(botaoNovo);
		painelBotoes.add(botaoSalvar);
		painelBotoes.add(botaoCancelar);
		painelBotoes.add(botaoFechar);
		
		//PAINEL CENTRAL
		painelCentral.setLayout(new GridBagLayout());
		// Central panel rows are placed by gridy: header 0, suppliers 1, materials 2, observation
		// 3, regardless of the order in which they are added below.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();		
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		labelCotacao.setLabelFor(textCotacao);
		labelCotacao.setDisplayedMnemonic('o');
		panelCabecalho.add(labelCotacao, gridBagConstraints);
		textCotacao.setMinimumSize(new Dimension(60, 20));
		textCotacao.setPreferredSize(new Dimension(60, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(textCotacao, gridBagConstraints);

		buttonBuscaCotacao.setFocusable(false);
		buttonBuscaCotacao.setMinimumSize(new Dimension(20, 20));
		buttonBuscaCotacao.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(buttonBuscaCotacao, gridBagConstraints);
				
		labelAux3.setMinimumSize(new Dimension(20, 20));
		labelAux3.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelAux3, gridBagConstraints);
		
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelUsuario, gridBagConstraints);
		
		labelVlrUsuario.setMinimumSize(new Dimension(90, 20));
		labelVlrUsuario.setPreferredSize(new Dimension(90, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelVlrUsuario, gridBagConstraints);
		
		labelAux1.setMinimumSize(new Dimension(20, 20));
		labelAux1.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelAux1, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelData, gridBagConstraints);
		
		labelVlrData.setMinimumSize(new Dimension(150, 20));
		labelVlrData.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelVlrData, gridBagConstraints);
		
		labelAux5.setMinimumSize(new Dimension(20, 20));
		labelAux5.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelAux5, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelSituacaoCot, gridBagConstraints);
		labelVlrSituacaoCot.setMinimumSize(new Dimension(80, 20));
		labelVlrSituacaoCot.setPreferredSize(new Dimension(80, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCabecalho.add(labelVlrSituacaoCot, gridBagConstraints);
				
		labelAux2.setMinimumSize(new Dimension(20, 20));
		labelAux2.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		// This filler is the only header cell with weightx 1, so it absorbs the spare width and
		// keeps the header fields packed to the left.
		panelCabecalho.add(labelAux2, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;		
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new Insets(1, 1, 2, 1);
		painelCentral.add(panelCabecalho, gridBagConstraints);
		
		//-----INFORMAÇÕES DE MATERIAIS
		JPanel panelInfoMaterial = new JPanel(new GridBagLayout());
		// Edit strip for one material line: unit price, discount with its $/% selector, computed
		// total, situation and the OK button that commits the line.
		gridBagConstraints = new GridBagConstraints();
		labelUnitario.setDisplayedMnemonic('U');
		labelUnitario.setLabelFor(textUnitario);
		panelInfoMaterial.add(labelUnitario, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		textUnitario.setPreferredSize(new Dimension(70,20));
		textUnitario.setMinimumSize(new Dimension(70,20));
		panelInfoMaterial.add(textUnitario, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		labelDesconto.setDisplayedMnemonic('t');
		labelDesconto.setLabelFor(textDesconto);
		panelInfoMaterial.add(labelDesconto, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		textDesconto.setPreferredSize(new Dimension(70,20));
		textDesconto.setMinimumSize(new Dimension(70,20));
		panelInfoMaterial.add(textDesconto, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		comboDesconto.setPreferredSize(new Dimension(40,20));
		comboDesconto.setMinimumSize(new Dimension(40,20));
		panelInfoMaterial.add(comboDesconto, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		panelInfoMaterial.add(labelTotal, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		labelVlrTotal.setPreferredSize(new Dimension(70,20));
		labelVlrTotal.setMinimumSize(new Dimension(70,20));
		panelInfoMaterial.add(labelVlrTotal, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		labelSituacao.setDisplayedMnemonic('S');
		labelSituacao.setLabelFor(comboSituacao);
		panelInfoMaterial.add(labelSituacao, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		comboSituacao.setPreferredSize(new Dimension(127,20));
		comboSituacao.setMinimumSize(new Dimension(127,20));
		comboSituacao.setEditable(false);
		panelInfoMaterial.add(comboSituacao, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		buttonOk.setPreferredSize(new Dimension(40,20));
		buttonOk.setMinimumSize(new Dimension(40,20));
		buttonOk.setMargin(new Insets(1,1,1,1));
		buttonOk.setMnemonic('O');
		panelInfoMaterial.add(buttonOk, gridBagConstraints);
		
		// Empty trailing label with weightx 1 pushes the strip's controls to the left edge.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		panelInfoMaterial.add(new JLabel(), gridBagConstraints);
		
		labelVlrTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrTotalFornecedor.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// Shared by quantity and unit price: leaving either one recomputes the total label, and
		// entering one selects its text so typing replaces the old value.
		FocusAdapter foco = new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent e) {
				calculaTotalMaterial();
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				((TTextField)e.getSource()).selectAll();
			}
		};
		textVlrQuantidade.addFocusListener(foco);
		textUnitario.addFocusListener(foco);
		
		// Leaving the discount recomputes the total and then sends focus to the $/% selector, so
		// the user confirms the discount type next.
		textDesconto.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent e) {
				calculaTotalMaterial();
				ScreenUtil.requisitarFoco(comboDesconto);
			}
		});
		// Switching the discount type reinterprets the same typed number, so the total changes at
		// once; for example 10 on a 50.00 subtotal gives 40.00 as "$" and 45.00 as "%".
		comboDesconto.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				calculaTotalMaterial();
			}
		});
		
		// Refreshes the supplier row and stores its current total before opening the dialog,
		// because installment generation in the dialog reads getValorTotal. The dialog is modal
		// and its constructor shows it, so getDados runs only after it is closed.
		buttonInformacoes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				atualizarFornecedor(cotEntAux);
				cotEntAux.setValorTotal(calculaTotalFornecedor(cotEntAux));
				DialogInformacoesFornecedores diag = new DialogInformacoesFornecedores(Laboratorio.getInstancia(), cotEntAux);
				cotEntAux = diag.getDados();
				// Rewrites the supplier row with the seller, payment form and delivery term edited
				// in the dialog, then refreshes the supplier total label.
				atualizarFornecedor(cotEntAux);
				calculaTotalFornecedor(cotEntAux);
			}
		});
		
		buttonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Validation runs before anything is written into the bean, so a rejected discount
				// leaves the line unchanged.
				if(!isDescontoValido()) {
					Funcoes.mensagem(IncluirPrecos.this, "O valor do desconto não pode ser maior que o valor total.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textDesconto);
					return;
				}
				
				double valorCampo = Double.parseDouble(Funcoes.limpaDecimal(labelVlrTotal.getText()));
				// Ceiling for the line total; a larger value is refused and focus goes back to the
				// unit price.
				double valorMaximo = Double.valueOf("9999999999.99999");
				if (valorCampo > valorMaximo) {
					Funcoes.mensagem(IncluirPrecos.this, "O valor total excede o valor máximo permitido.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textUnitario);
					return;
				}
				
				// With no line loaded, OK does nothing.
				if (cotMatEntAux != null) {
					// Empty fields count as zero; both values are scaled to CASAS_MAIOR before any
					// arithmetic.
					BigDecimal qtde = new BigDecimal(Funcoes.limpaDecimal(textVlrQuantidade.getText().isEmpty() ? "0" : textVlrQuantidade.getText())).setScale(CASAS_MAIOR, ROUND);
					BigDecimal valor = new BigDecimal(Funcoes.limpaDecimal(textUnitario.getText().isEmpty() ? "0" : textUnitario.getText())).setScale(CASAS_MAIOR, ROUND);
					
					cotMatEntAux.setQuantidade(qtde.doubleValue());
					cotMatEntAux.setValorUnitario(valor.doubleValue());
					
					// Percentage branch stores the percent and derives the amount; for example 3 ×
					// 12.50 at 10% gives 37.50 × 10 / 100 = 3.7500.
					if (comboDesconto.getSelectedItem().toString().equalsIgnoreCase("%")) {
						BigDecimal perc = new BigDecimal(Funcoes.limpaDecimal(textDesconto.getText().isEmpty() ? "0" : textDesconto.getText())).setScale(CASAS_MAIOR, ROUND);
						cotMatEntAux.setPercentualDesconto(perc.doubleValue());
						cotMatEntAux.setValorDesconto(valor.multiply(qtde).multiply(perc).divide(new BigDecimal("100").setScale(CASAS_MAIOR, ROUND),ROUND).doubleValue());
					}
					else {
						// Amount branch stores the amount and derives the percent as amount × 100
						// / subtotal; 3.75 on 37.50 gives 10. The guard avoids dividing by a zero
						// subtotal, in which case the bean keeps its previous percent.
						BigDecimal desc = new BigDecimal(Funcoes.limpaDecimal(textDesconto.getText().isEmpty() ? "0" : textDesconto.getText())).setScale(CASAS_MAIOR, ROUND);
						BigDecimal aux = valor.multiply(qtde);
						cotMatEntAux.setValorDesconto(desc.doubleValue());
						
						if(aux.doubleValue() > 0D) {
							cotMatEntAux.setPercentualDesconto(desc.multiply(new BigDecimal("100").setScale(CASAS_MAIOR, ROUND)).divide(aux, ROUND).doubleValue());
						}
					}
					
					cotMatEntAux.setTipoDesconto(comboDesconto.getSelectedItem().toString());
					// The line total is read back from the label written by calculaTotalMaterial
					// rather than recomputed here, so the two formulas must stay consistent.
					cotMatEntAux.setValorTotal(Double.parseDouble(Funcoes.limpaDecimal(labelVlrTotal.getText())));
					cotMatEntAux.setSituacao(Tipos.getSituacaoMaterialFornecedor(comboSituacao.getSelectedItem().toString()));
					
					// Rewrites the table row, refreshes the supplier total and clears the strip,
					// which also sets cotMatEntAux to null and disables the strip again.
					atualizarMaterialFornecedor(cotMatEntAux);
					calculaTotalFornecedor(cotEntAux);
					limparInfoMaterial();
				}
			}
		});
		//-----FIM INFORMAÇÕES DE MATERIAIS
		
		textCotacao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Loads the typed code for the default branch. If the service throws, a warning is
				// shown and bean stays null, so the "not found" branch below also runs.
				if(!textCotacao.getText().isEmpty()) {
					CotacaoBean bean = null;
					try {
						SplashMensagem janelaEspera = SplashMensagem.getInstancia(IncluirPrecos.this);
						janelaEspera.mostrar("Carregando cotação");
						bean = (CotacaoBean) new CotacaoService().get(Variaveis.filialPadrao, textCotacao.getText());
						janelaEspera.apagar();
					} catch (Exception e1) {
						Funcoes.mensagem(IncluirPrecos.this, "Não foi possível carregar a cotação.", Funcoes.MENSAGEM_AVISO);
					}
					
					if(bean != null) {
						// Only quotations whose situation is "A" may be priced; any other
						// situation clears the code and returns focus to it without loading
						// anything.
						if(!bean.getSituacao().equalsIgnoreCase("A")){
							Funcoes.mensagem(IncluirPrecos.this, "A situação da cotação deve ser \"ABERTA\".", Funcoes.MENSAGEM_AVISO);
							textCotacao.setText("");
							if (textCotacao.isFocusable() && textCotacao.isEnabled()) {
								textCotacao.grabFocus();
							}
							return;
						}
						preencherCampos(bean);
						// Status first goes to 1 and then to 3, because this point is reached only
						// when the situation is "A".
						setStatus(1);
						if(bean.getSituacao() != null && bean.getSituacao().equalsIgnoreCase("A")){
							setStatus(3);
						}
					}
					else {
						Funcoes.mensagem(IncluirPrecos.this, "Cotação não encontrada.", Funcoes.MENSAGEM_AVISO);
						textCotacao.setText("");
						if(textCotacao.isFocusable() && textCotacao.isEnabled()) {
							textCotacao.grabFocus();
						}
					}
					// Runs after every outcome, so the enabled fields always match the new
					// cotacaoAux and status.
					controlaCampos();
				}
			}
		});
		
		buttonBuscaCotacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clears the current quotation before searching, so cancelling the search still
				// leaves the screen empty.
				limparCampos();
				CotacaoBean bean = (CotacaoBean) pesquisar();
				if(bean != null) {
					preencherCampos(bean);
					setStatus(1);
					if(bean.getSituacao() != null && bean.getSituacao().equalsIgnoreCase("A")){
						setStatus(3);
					}
				}
				controlaCampos();
			}
		});
		
		//PAINEL DE MATERIAIS
		
		panelMateriais.setBorder(BorderFactory.createTitledBorder("Materiais"));
		panelFornecedores.setBorder(BorderFactory.createTitledBorder("Fornecedores"));
		// Materials model with no editable cells. The last column, Objeto, holds the line bean; it
		// stays in the model for getValueAt but is removed from the view after a structure change
		// and after a header click. IllegalArgumentException from getColumn when the column is
		// already gone is ignored.
		modeloMateriais = new ModeloGridTable(new String[]{"Código", "Material", "Qtde.", "Unid.","Unitário","Desconto","% Desc.","Total","Situação","Objeto" }) {
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
			@Override
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();
				try{
					if(tableMateriais != null)
						tableMateriais.removeColumn(tableMateriais.getColumn("Objeto"));
				} catch (IllegalArgumentException e) {}
			};			
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				super.mouseClicked(e);
				try{
					tableMateriais.removeColumn(tableMateriais.getColumn("Objeto"));
				}catch (IllegalArgumentException e1) {}
			}
		};
		
		// Suppliers model built the same way, with the hidden Objeto column holding the
		// CotacaoEntidadeBean. Column classes are declared so the code column reports Integer.
		modeloFornecedores = new ModeloGridTable(new String[]{"Código", "Fantasia","Vendedor", "Forma Pgto.","Pzo. Entrega","Objeto" }) {
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
			
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				Object[] classes = {Integer.class,String.class,String.class,String.class,String.class,CotacaoEntidadeBean.class};
				return (Class<?>) classes[columnIndex];
			}
			
			@Override
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();
				try{
					if(tableFornecedores != null)
						tableFornecedores.removeColumn(tableFornecedores.getColumn("Objeto"));
				}catch (IllegalArgumentException e) {}
			}			
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				super.mouseClicked(e);
				try{
					tableFornecedores.removeColumn(tableFornecedores.getColumn("Objeto"));
				}catch (IllegalArgumentException e1) {}
			}
		};
		
		tableMateriais = new JTable(modeloMateriais);
		tableMateriais.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if (e.getValueIsAdjusting()){
						return;
					}
				}
			});
		// Reacts only while status is 2 or 3. A double-click loads the row into the edit strip,
		// and a single click clears the strip, so clicking another row drops unconfirmed edits.
		tableMateriais.addMouseListener(new MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent e) {
				if(getStatus() == 2 || getStatus() == 3) {
					if(e.getClickCount() == 2) {
						alterarMaterial();
					}
					else if(e.getClickCount() == 1) {
						limparInfoMaterial();
					}
				}
			}
		});
		// Space is the keyboard route to the same load as a double-click.
		tableMateriais.addKeyListener(new KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent e) {
				if(getStatus() == 2 || getStatus() == 3) {
					if(e.getKeyCode() == KeyEvent.VK_SPACE){
						alterarMaterial();
					}
				}
			}
		});
		modeloMateriais.setColumnSize(new int[]{60,0,60,50,70,75,65,70,70,0}, tableMateriais);
		tableMateriais.getTableHeader().addMouseListener(modeloMateriais);
		// Removes Objeto from the view only; the model keeps it, which is why every lookup uses
		// modeloMateriais.findColumn("Objeto") with the model's row index.
		tableMateriais.removeColumn(tableMateriais.getColumn("Objeto"));
		
		scrollMateriais = new JScrollPane(tableMateriais);
		
		tableFornecedores = new JTable(modeloFornecedores);
		// Selecting a supplier shows its lines, makes it the current supplier and refreshes its
		// total label.
		tableFornecedores.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e){
					if(modeloFornecedores.getRowCount() > 0 && tableFornecedores.getSelectedRow() >= 0) {
						CotacaoEntidadeBean cotEntidade = (CotacaoEntidadeBean) modeloFornecedores.getValueAt(tableFornecedores.getSelectedRow(), modeloFornecedores.findColumn("Objeto"));
						mostrarMateriaisFornecedor(cotEntidade);
						cotEntAux = cotEntidade;
						calculaTotalFornecedor(cotEntAux);
						controlaCampos();
					}
				}
			});
		// Repeats the selection handling on click because clicking a row that is already selected
		// fires no new selection event.
		tableFornecedores.addMouseListener(new MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent e){
				if(modeloFornecedores.getRowCount() > 0 && tableFornecedores.getSelectedRow() >= 0) {
					CotacaoEntidadeBean cotEntidade = (CotacaoEntidadeBean) modeloFornecedores.getValueAt(tableFornecedores.getSelectedRow(), modeloFornecedores.findColumn("Objeto"));
					mostrarMateriaisFornecedor(cotEntidade);
					cotEntAux = cotEntidade;
					calculaTotalFornecedor(cotEntAux);
					controlaCampos();
				}
			};
		});
		modeloFornecedores.setColumnSize(new int[]{70,0,120,100,100,0}, tableFornecedores);
		tableFornecedores.getTableHeader().addMouseListener(modeloFornecedores);
		tableFornecedores.removeColumn(tableFornecedores.getColumn("Objeto"));
		
		scrollFornecedores = new JScrollPane(tableFornecedores);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 9;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.insets = new Insets(2, 1, 1, 1);
		panelMateriais.add(panelInfoMaterial, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 9;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.insets = new Insets(2, 1, 1, 1);
		panelMateriais.add(scrollMateriais, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelMateriais.add(labelMaterial, gridBagConstraints);
		labelCodMaterial.setHorizontalAlignment(SwingConstants.RIGHT);
		labelCodMaterial.setMinimumSize(new Dimension(60,20));
		labelCodMaterial.setPreferredSize(new Dimension(60,20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelMateriais.add(labelCodMaterial, gridBagConstraints);
		
		labelMateriais.setMinimumSize(new Dimension(200, 20));
		labelMateriais.setPreferredSize(new Dimension(200, 20));
		labelMateriais.setRequestFocusEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		panelMateriais.add(labelMateriais, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		labelQuantidade.setDisplayedMnemonic('Q');
		labelQuantidade.setLabelFor(textVlrQuantidade);
		panelMateriais.add(labelQuantidade, gridBagConstraints);	
		textVlrQuantidade.setMinimumSize(new Dimension(50, 20));
		textVlrQuantidade.setPreferredSize(new Dimension(50, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelMateriais.add(textVlrQuantidade, gridBagConstraints);
				
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelMateriais.add(labelUnidade, gridBagConstraints);
		labelVlrUnidade.setMinimumSize(new Dimension(50,20));
		labelVlrUnidade.setPreferredSize(new Dimension(50, 20));
		panelMateriais.add(labelVlrUnidade, new GridBagConstraints());
		
		// Total row: an empty label with weightx 1 pushes the "Total:" label and its value to the
		// right edge.
		JPanel panelTotal = new JPanel(new GridBagLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.insets = new Insets(2, 1, 1, 1);
		panelTotal.add(new JLabel(), gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.insets = new Insets(2, 1, 1, 1);
		panelTotal.add(labelTotalFornecedor, gridBagConstraints);		
		labelVlrTotalFornecedor.setPreferredSize(new Dimension(90,20));
		labelVlrTotalFornecedor.setMinimumSize(new Dimension(90,20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.insets = new Insets(2, 1, 1, 1);
		panelTotal.add(labelVlrTotalFornecedor, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 9;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 0.0;
		panelMateriais.add(panelTotal, gridBagConstraints);
		
		// Materials and suppliers both grow vertically; the extra height is shared in the ratio of
		// their weighty values, 1 to 0.8.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		painelCentral.add(panelMateriais, gridBagConstraints);
		
		//FIM PAINEL DE MATERIAIS
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 9;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.insets = new Insets(2, 1, 1, 1);
		panelFornecedores.add(scrollFornecedores, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.insets = new Insets(2, 1, 1, 1);
		buttonInformacoes.setMnemonic('I');
		panelFornecedores.add(buttonInformacoes, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 0.8;
		painelCentral.add(panelFornecedores, gridBagConstraints);		
		
		panelObservacao.setBorder(BorderFactory.createTitledBorder("Observação"));
		
		scrollObservacao = new JScrollPane(textObservacao);
		scrollObservacao.setMinimumSize(new Dimension(100, 50));
		scrollObservacao.setPreferredSize(new Dimension(100, 50));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		panelObservacao.add(scrollObservacao, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 0.0;
		painelCentral.add(panelObservacao, gridBagConstraints);
		
		// Applies the upper-case parameter to the whole central panel.
		Funcoes.defineUpperCase(painelCentral, ParametrosGerais.getUpperCase());
		// Sets the initial enabled state; with no quotation, supplier or line loaded, only the
		// status can enable anything.
		controlaCampos();
	}
	
	/**
	 * Finds the row whose supplier code matches and replaces it with the given bean, which
	 * re-sorts the table. It then selects index i again; that fires the selection listener, which
	 * reloads the materials table and cotEntAux from whichever row now sits at i. If no row
	 * matches, nothing changes.
	 */
	private void atualizarFornecedor(CotacaoEntidadeBean cotEnt){
		if(cotEnt == null) {
			return;
		}
		if(modeloFornecedores.getRowCount() > 0) {
			CotacaoEntidadeBean cotEntModelo = null;
			for(int i = 0; i < modeloFornecedores.getRowCount(); i++) {
				cotEntModelo = (CotacaoEntidadeBean) modeloFornecedores.getValueAt(i, modeloFornecedores.findColumn("Objeto"));
				
				if(cotEntModelo != null && cotEntModelo.getEntidade() != null &&
				   cotEntModelo.getEntidade().getCodigo().intValue() == cotEnt.getEntidade().getCodigo().intValue()) {
					modeloFornecedores.removeLine(i);
					adicionarFornecedor(cotEnt);
					tableFornecedores.getSelectionModel().setSelectionInterval(i, i);
					return;
				}
			}
		}
	}
	
	/**
	 * Replaces the row with the same material code. The old row has to be removed first because
	 * adicionarMaterial skips any material code already in the table.
	 */
	private void atualizarMaterialFornecedor(CotacaoMaterialEntidadeBean cotMatEnt){
		if (cotMatEnt == null) {
			return;
		}
		if (modeloMateriais.getRowCount() > 0) {
			CotacaoMaterialEntidadeBean cotMatEntModelo = null;
			for(int i = 0; i < modeloMateriais.getRowCount(); i++){
				cotMatEntModelo = (CotacaoMaterialEntidadeBean) modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Objeto"));
				if(cotMatEntModelo != null && cotMatEntModelo.getCotacaoMaterial() != null && cotMatEntModelo.getCotacaoMaterial().getMaterial() != null &&
				   cotMatEntModelo.getCotacaoMaterial().getMaterial().getCodigo().intValue() == cotMatEnt.getCotacaoMaterial().getMaterial().getCodigo().intValue()) {
					modeloMateriais.removeLine(i);
					adicionarMaterial(cotMatEnt);
					return;
				}
			}
		}
	}
	
	/**
	 * Compares the discount with the subtotal unit price × quantity: "$" is rejected above the
	 * subtotal and "%" above 100. With 2 × 5.00 = 10.00, a discount of 12 is refused as "$" but
	 * accepted as "%".
	 */
	private boolean isDescontoValido(){
		Double valorSub = Double.parseDouble(Funcoes.limpaDecimal(textUnitario.getText())) * Double.parseDouble(Funcoes.limpaDecimal(textVlrQuantidade.getText()));
		Double valorDesconto = Double.valueOf((Funcoes.textoVazio(textDesconto.getText())) ? "0" : Funcoes.limpaDecimal(textDesconto.getText()));
		
		if ((comboDesconto.getSelectedItem().equals("$") && valorDesconto > valorSub) ||
		   (comboDesconto.getSelectedItem().equals("%") && valorDesconto > 100)) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Rebuilds the materials table with only the lines whose supplier code matches the given
	 * supplier. A null supplier, or one without an entity, leaves the table as it was.
	 */
	private void mostrarMateriaisFornecedor(CotacaoEntidadeBean cotEntidade) {
		if (cotEntidade != null) {
			if (cotEntidade.getEntidade() == null) {
				return;
			}			
			modeloMateriais.clear();
			CotacaoMaterialEntidadeBean cotMatEnt = null;
			for(int i = 0; i < listaMateriaisFornecedores.size(); i++) {
				cotMatEnt = listaMateriaisFornecedores.get(i);
				if(
				   cotMatEnt != null &&
				   cotMatEnt.getCotacaoEntidade() != null &&
				   cotMatEnt.getCotacaoEntidade().getEntidade() != null &&
				   cotMatEnt.getCotacaoEntidade().getEntidade().getCodigo().intValue() == cotEntidade.getEntidade().getCodigo().intValue())			
				{
					adicionarMaterial(cotMatEnt);
				}
			}
		}
	}
	
	/**
	 * Resets the edit strip and clears cotMatEntAux, which disables the strip through
	 * controlaCampos.
	 */
	private void limparInfoMaterial() {
		labelCodMaterial.setText("");
		labelMateriais.setText("");
		textVlrQuantidade.setText("");
		labelVlrUnidade.setText("");
		textUnitario.setText("");
		textDesconto.setText("");
		comboDesconto.setSelectedIndex(0);
		labelVlrTotal.setText("");
		comboSituacao.setSelectedItem("");
		cotMatEntAux = null;
		controlaCampos();
	}
	
	/**
	 * Sums the totals of the supplier's lines from the shared list, subtracts the supplier
	 * discount and adds freight, then shows and returns the result. For lines of 100 and 50 with
	 * 10% off and freight 5: 150 − 15 + 5 = 140. Any discount type other than "$" is treated as a
	 * percentage. With a null supplier or an empty list it returns 0.0 and leaves the label
	 * untouched.
	 */
	private Double calculaTotalFornecedor(CotacaoEntidadeBean entidade){
		if(entidade != null && listaMateriaisFornecedores.size() > 0) {
			BigDecimal total = BigDecimal.ZERO.setScale(CASAS_MAIOR, ROUND);
			
			for(int i = 0; i < listaMateriaisFornecedores.size(); i++) {
				CotacaoMaterialEntidadeBean obj = listaMateriaisFornecedores.get(i);
				if(obj != null && obj.getCotacaoEntidade().getEntidade().getCodigo().intValue() == entidade.getEntidade().getCodigo().intValue()){
					total = total.add(new BigDecimal(obj.getValorTotal() == null ? "0" : obj.getValorTotal().toString()).setScale(CASAS_MAIOR, ROUND));
				}
			}
			
			// The discount is applied to the sum of lines before freight is added, so freight is
			// never discounted.
			if(entidade.getTipoDesconto() != null){
				if(entidade.getTipoDesconto().equalsIgnoreCase("$")){
					if(entidade.getValorDesconto() != null) {
						total = total.subtract(new BigDecimal(entidade.getValorDesconto().toString()).setScale(CASAS_MAIOR, ROUND));
					}
				}
				else{
					if(entidade.getPercentualDesconto() != null) {
						total = total.subtract((total.multiply(new BigDecimal(entidade.getPercentualDesconto().toString()).setScale(CASAS_MAIOR, ROUND)).divide(new BigDecimal("100").setScale(CASAS_MAIOR, ROUND), ROUND)));
					}
				}
			}
			//Adiciona o valor do frete
			total = total.add(new BigDecimal(entidade.getValorFrete().toString()).setScale(CASAS_MAIOR, ROUND));
			labelVlrTotalFornecedor.setText(Funcoes.formataDecimal(total.doubleValue()));
			return total.doubleValue();
		}else {
			return 0.0;
		}
	}
	
	/**
	 * Line total is quantity × unit price minus the discount, with "%" taken as a share of that
	 * product, and is clamped at zero. For example 2 × 7.50 at 20% gives 15 − 3 = 12. A "$"
	 * discount of 20 on 15 shows 0. The result is shown with two to four decimals.
	 */
	private void calculaTotalMaterial() {
		BigDecimal qtde = new BigDecimal(textVlrQuantidade.getText().isEmpty() ? "0" : Funcoes.limpaDecimal(textVlrQuantidade.getText())).setScale(CASAS_MAIOR, ROUND);
		BigDecimal valor = new BigDecimal(textUnitario.getText().isEmpty() ? "0" : Funcoes.limpaDecimal(textUnitario.getText())).setScale(CASAS_MAIOR, ROUND);
		BigDecimal desc = null;
		if(comboDesconto.getSelectedItem().toString().equalsIgnoreCase("%")) {
			BigDecimal perc = new BigDecimal(textDesconto.getText().isEmpty() ? "0" : Funcoes.limpaDecimal(textDesconto.getText())).setScale(CASAS_MAIOR, ROUND);
			
			desc = valor.multiply(qtde).multiply(perc).divide(new BigDecimal("100").setScale(CASAS_MAIOR, ROUND), ROUND);
		}
		else {
			desc = new BigDecimal(textDesconto.getText().isEmpty() ? "0" : Funcoes.limpaDecimal(textDesconto.getText())).setScale(CASAS_MAIOR, ROUND);
		}
		BigDecimal valorTotal = valor.multiply(qtde).subtract(desc); 
		
		if(valorTotal.doubleValue() < 0D) {
			valorTotal = BigDecimal.ZERO;
		}
		labelVlrTotal.setText(Funcoes.formataDecimal("#,##0.00##", valorTotal.doubleValue()));
	}
	
	/**
	 * Loads the selected row's bean into the edit strip and makes it cotMatEntAux, then enables
	 * the strip and focuses quantity.
	 */
	private void alterarMaterial() {
		if (modeloMateriais.getRowCount() > 0 && tableMateriais.getSelectedRow() >= 0) {
			CotacaoMaterialEntidadeBean cotacaoMaterialEntidade = (CotacaoMaterialEntidadeBean) modeloMateriais.getValueAt(tableMateriais.getSelectedRow(), modeloMateriais.findColumn("Objeto"));
			if(cotacaoMaterialEntidade != null) {
				cotMatEntAux = cotacaoMaterialEntidade;
				//INFORMAÇÕES PARA ALTERAÇÃO
				labelCodMaterial.setText(String.valueOf(cotacaoMaterialEntidade.getCotacaoMaterial().getMaterial().getCodigo()));
				labelMateriais.setText(cotacaoMaterialEntidade.getCotacaoMaterial().getMaterial().getDescricao());
				
				// Shows the line's own quantity unless it is null, or zero with situation "C". In
				// that case it falls back to the quantity of the line's CotacaoMaterial once that
				// material code is found in the quotation; for example 0 with "C" and a requested
				// quantity of 5 shows 5. If the code is not found it shows 0.
				if(cotacaoMaterialEntidade.getQuantidade() != null && 
				   (cotacaoMaterialEntidade.getQuantidade() != 0 ||
				   !cotacaoMaterialEntidade.getSituacao().equalsIgnoreCase("C"))) {
					
					textVlrQuantidade.setText(Funcoes.formataDecimal(cotacaoMaterialEntidade.getQuantidade()));
				}
				else if (cotacaoAux != null && cotacaoAux.getMateriaisCotacao() != null) {
					Double valor = 0D;
					Iterator<CotacaoMaterialBean> it = cotacaoAux.getMateriaisCotacao().iterator();
					while(it.hasNext()) {
						CotacaoMaterialBean aux = it.next();
						if(aux.getMaterial().getCodigo().intValue() == cotMatEntAux.getCotacaoMaterial().getMaterial().getCodigo().intValue()) {
							valor = cotMatEntAux.getCotacaoMaterial().getQuantidade();
							break;
						}
					}
					textVlrQuantidade.setText(Funcoes.formataDecimal((valor == null) ? 0D : valor));
				}
				
				labelVlrUnidade.setText(cotacaoMaterialEntidade.getCotacaoMaterial().getMaterial().getUnidadeMedida().getCodigo());
				textUnitario.setText((cotacaoMaterialEntidade.getValorUnitario() != null) ? Funcoes.formataDecimal("#,##0.00##", cotacaoMaterialEntidade.getValorUnitario()) : Funcoes.formataDecimal(0d));
				
				// A line with no discount type opens as "$" with zero; "$" shows the stored
				// amount, and any other type shows the stored percent.
				if(cotMatEntAux.getTipoDesconto() == null) {
					comboDesconto.setSelectedItem("$");
					textDesconto.setText(Funcoes.formataDecimal(0d));
				}
				else if(cotMatEntAux.getTipoDesconto().equalsIgnoreCase("$")) {
					textDesconto.setText((cotacaoMaterialEntidade.getValorDesconto() != null) ? Funcoes.formataDecimal(cotacaoMaterialEntidade.getValorDesconto()) : Funcoes.formataDecimal(0d));
					comboDesconto.setSelectedItem("$");
				}
				else {
					textDesconto.setText((cotacaoMaterialEntidade.getPercentualDesconto() != null) ? Funcoes.formataDecimal(cotacaoMaterialEntidade.getPercentualDesconto()) : Funcoes.formataDecimal(0d));
					comboDesconto.setSelectedItem("%");
				}
				labelVlrTotal.setText((cotacaoMaterialEntidade.getValorTotal() != null) ? Funcoes.formataDecimal("#,##0.00##", cotacaoMaterialEntidade.getValorTotal()) : Funcoes.formataDecimal(0d));
				comboSituacao.setSelectedItem((cotacaoMaterialEntidade.getSituacao() == null) ? "" : Tipos.situacaoMaterialFornecedor(cotacaoMaterialEntidade.getSituacao()));
				controlaCampos();
				
				if (textVlrQuantidade.isEnabled() && textVlrQuantidade.isFocusable()) {
					textVlrQuantidade.grabFocus();
				}
			}
		}
	}
	
	/** 
	 * Cancela a acao atual
	 */
	@Override
	public void cancelar() {
		// Nothing is cleared unless the confirmation returns YES_OPTION.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			// Drops the loaded quotation and every unsaved edit; nothing is written to the
			// database.
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}
	
	/**
	 * Editing is allowed only in status 2 or 3. Within that, the code field and search button need
	 * no quotation loaded, Informações needs a current supplier, and the edit strip needs a line
	 * being edited.
	 */
	private void controlaCampos() {
		boolean habilitar = (getStatus() == 2 || getStatus() == 3);
		
		textCotacao.setEnabled(habilitar && cotacaoAux == null);
		buttonBuscaCotacao.setEnabled(habilitar && cotacaoAux == null);
		buttonInformacoes.setEnabled(habilitar && cotEntAux != null);
		textVlrQuantidade.setEnabled(habilitar && cotMatEntAux != null);
		textUnitario.setEnabled(habilitar && cotMatEntAux != null);
		textDesconto.setEnabled(habilitar && cotMatEntAux != null);
		comboDesconto.setEnabled(habilitar && cotMatEntAux != null);
		labelVlrTotal.setEnabled(habilitar && cotMatEntAux != null);
		comboSituacao.setEnabled(habilitar && cotMatEntAux != null);
		buttonOk.setEnabled(habilitar && cotMatEntAux != null);
		textObservacao.setEnabled(habilitar);
	}
	
	/**
	 * Resets the header, the edit strip, both tables and the four state fields. The shared list is
	 * cleared in place, so the same list object is reused by the next load.
	 */
	public void limparCampos(){
		textCotacao.setText("");
		labelVlrUsuario.setText("");
		labelVlrData.setText("");
		labelCodMaterial.setText("");
		labelMateriais.setText("");
		textVlrQuantidade.setText("");
		labelVlrUnidade.setText("");
		textDesconto.setText("");
		comboDesconto.setSelectedIndex(0);
		labelVlrTotal.setText("");
		comboSituacao.setSelectedIndex(0);
		textObservacao.setText("");
		labelVlrTotalFornecedor.setText("");
		labelVlrSituacaoCot.setText("");
		
		modeloMateriais.clear();
		modeloFornecedores.clear();
		cotacaoAux = null;
		listaMateriaisFornecedores.clear();
		cotMatEntAux = null;
		cotEntAux = null;
	}	
	
	/**
	 * Empty override; invoking it has no effect on this screen.
	 */
	@Override
	@Deprecated
	public void editar() {}
	
	/**
	 * Preenche os campos com os dados passados por parametro
	 * @param cotacao
	 */
	private void preencherCampos(CotacaoBean cotacao) {
		// Makes the bean the current quotation, fills the header and adds each supplier row once.
		// It then appends every material-supplier line to the shared list without showing any,
		// because lines appear only when a supplier is selected.
		if (cotacao != null) {
			cotacaoAux = cotacao;
			
			textCotacao.setText(String.valueOf(cotacao.getCodigo()));
			labelVlrUsuario.setText(cotacao.getUsuario().getCodigo());
			labelVlrSituacaoCot.setText(Tipos.tipoCotacao(cotacao.getSituacao()));
			labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", cotacao.getDataHora()));
			textObservacao.setText(cotacao.getObservacao());
			
			if (cotacao.getEntidadesCotacao() != null) {
				Set<CotacaoEntidadeBean> entidades = cotacao.getEntidadesCotacao();
				Iterator<CotacaoEntidadeBean> it = entidades.iterator();
				while(it.hasNext()) {
					CotacaoEntidadeBean entidade = it.next();
					adicionarFornecedor(entidade);
				}
			}
			// The cast requires getMaterialEntidadeCotacao to return a non-null HashSet; any other
			// set type throws ClassCastException.
			HashSet<CotacaoMaterialEntidadeBean> set = (HashSet<CotacaoMaterialEntidadeBean>) cotacao.getMaterialEntidadeCotacao();
			Iterator<CotacaoMaterialEntidadeBean> it = set.iterator();
			
			int i = 0;
			while (it.hasNext()){
				CotacaoMaterialEntidadeBean bean = it.next();
				adicionarMaterialFornecedor(bean);
				i++;
			}
			// When cotEntAux is null this returns 0.0 and leaves the total label as it was.
			calculaTotalFornecedor(cotEntAux);
		}
		controlaCampos();
	}
	
	/**
	 * Adds a row unless a row with the same material code already exists, so each material appears
	 * at most once per table view. The quantity column falls back to the quotation quantity when
	 * the line has none. Afterwards the table is re-sorted by its current sort column, or by
	 * Material if none is set.
	 */
	private void adicionarMaterial(CotacaoMaterialEntidadeBean cotMatEnt) {
		if (cotMatEnt != null) {
			MaterialVO material = cotMatEnt.getCotacaoMaterial().getMaterial();
			for(int i = 0; i < modeloMateriais.getRowCount(); i++) {
				if(material.getCodigo().intValue() == ((Integer) modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Código"))).intValue()) {
					return;
				}
			}
			modeloMateriais.addLine(new Object[]{
				material.getCodigo(),
				material.getDescricao(),
				Funcoes.formataDecimal((cotMatEnt.getQuantidade() == null ? cotMatEnt.getCotacaoMaterial().getQuantidade() : cotMatEnt.getQuantidade())),
				material.getUnidadeMedida().getCodigo(),
				(cotMatEnt.getValorUnitario() == null) ? "" : Funcoes.formataDecimal("#,##0.00##",cotMatEnt.getValorUnitario()),
				(cotMatEnt.getValorDesconto() == null) ? "" : Funcoes.formataDecimal(cotMatEnt.getValorDesconto()),
				(cotMatEnt.getPercentualDesconto() == null) ? "" : Funcoes.formataDecimal(cotMatEnt.getPercentualDesconto()),
				(cotMatEnt.getValorTotal() == null) ? "" : Funcoes.formataDecimal("#,##0.00##",cotMatEnt.getValorTotal()), //TOTAL
				(cotMatEnt.getSituacao() == null) ? "" : Tipos.situacaoMaterialFornecedor(cotMatEnt.getSituacao()),
				cotMatEnt
			});
			if(modeloMateriais.getColunaOrdenacao() != -1) {
				modeloMateriais.ordenarColunaSemTrocarSentido(modeloMateriais.getColunaOrdenacao());
			}
			else {
				modeloMateriais.ordenarColunaSemTrocarSentido(modeloMateriais.findColumn("Material"));
			}
		}
		controlaCampos();
	}
	
	/**
	 * Appends without any duplicate check; de-duplication happens only in the table views.
	 */
	private void adicionarMaterialFornecedor(CotacaoMaterialEntidadeBean cotMaterialEntidade){
		if (cotMaterialEntidade != null) {
			listaMateriaisFornecedores.add(cotMaterialEntidade);
		}
	}
	
	/**
	 * Adds a supplier row unless its entity code is already present, then re-sorts by the current
	 * sort column or by Fantasia.
	 */
	private void adicionarFornecedor(CotacaoEntidadeBean bean) {
		if (bean != null) {
			for(int i = 0; i < modeloFornecedores.getRowCount(); i++) {
				if(bean.getEntidade().getCodigo().intValue() == ((Integer) modeloFornecedores.getValueAt(i, modeloFornecedores.findColumn("Código"))).intValue()) {
					return;
				}
			}
			modeloFornecedores.addLine(new Object[]{
				bean.getEntidade().getCodigo(),
				bean.getEntidade().getFantasia(),
				bean.getVendedor(),
				(bean.getFormaPagamento() == null) ? "" : bean.getFormaPagamento().getDescricao(),
				bean.getPrazoEntrega(),
				bean
			});
			if(modeloFornecedores.getColunaOrdenacao() != -1) {
				modeloFornecedores.ordenarColunaSemTrocarSentido(modeloFornecedores.getColunaOrdenacao());
			}
			else {
				modeloFornecedores.ordenarColunaSemTrocarSentido(modeloFornecedores.findColumn("Fantasia"));
			}
		}
	}
	
	/**
	 * Opens the quotation search passing "A", then loads the full bean for the chosen branch and
	 * code. It returns null when the search is cancelled and also after any exception, which shows
	 * a warning first.
	 */
	private AbstractThreadBean pesquisar(){
		CotacaoService service = new CotacaoService();
		try {
			AbstractThreadVO vo = service.pesquisaVO(this.getTopLevelAncestor(), new CotacaoVO(),"Pesquisando Cotações", new String[]{"A"});			
			if (vo == null){
				return null;
			}
			SplashMensagem janelaEspera = SplashMensagem.getInstancia(this);					
			janelaEspera.mostrar("Carregando cotação");
			CotacaoBean cotacaoBean = (CotacaoBean)service.get(String.valueOf(((CotacaoVO) vo).getFilial().getCodigo()),	String.valueOf(((CotacaoVO) vo).getCodigo()));			
			janelaEspera.apagar();	
			return cotacaoBean;
		}
		catch (Exception e){
			Funcoes.mensagem(this, "Não foi possível carregar dados da cotação.", Funcoes.MENSAGEM_AVISO);
			return null;
		}		
	}
	
	@Override
	@Deprecated
	public void excluir() {}

	@Override
	public void fechar() {
		// In status 1 the screen closes at once; in any other status it closes only when the
		// question is answered YES.
		if(getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			setVisible(false);
		}
	}
	
	@Override
	public void novo(){
		// Starts a new session: clears everything and moves to status 2, which enables the code
		// field and search button.
		limparCampos();
		setStatus(2);
		controlaCampos();
		if (textCotacao.isEnabled() && textCotacao.isFocusable()) {
			textCotacao.grabFocus();
		}
	}	
	
	protected String getCopiaFiliais() {
		// Passed as the branch-copy argument of gravaAutoCopiaSemCommit.
		return null;
	}
	
	@Override
	public void salvar(){
		CotacaoService service = new CotacaoService();
		// validaCampos always returns true here, so saving proceeds whenever getBeanPreenchido
		// returns a bean.
		if(validaCampos()) {
			CotacaoBean bean = getBeanPreenchido();
			if(bean != null) {
				try {
					// Conexao.arquivaSQL is reached only when the service write did not throw. On
					// failure Conexao.anulaSQL is called, a warning is shown and the screen keeps
					// its data so the user can try again.
					service.gravaAutoCopiaSemCommit(bean, 1, Variaveis.filialPadrao, getCopiaFiliais());
					Conexao.arquivaSQL();
					limparCampos();
					setStatus(1);
					controlaCampos();
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {}
					Funcoes.mensagem(this.getTopLevelAncestor(), "Não foi possível salvar cotação.", Funcoes.MENSAGEM_AVISO);
				}
			}
		}
	}
	
	/**
	 * Copies the observation, the shared line list and the supplier beans from the table into
	 * cotacaoAux. Each set is replaced only when non-empty, so an empty screen keeps the
	 * quotation's existing sets. Each supplier's total is recomputed as it is collected, which
	 * also leaves the last supplier's total in the total label.
	 */
	private CotacaoBean getBeanPreenchido(){
		if(cotacaoAux == null) {
			cotacaoAux = new CotacaoBean();
		}
		cotacaoAux.setObservacao(textObservacao.getText());
		
		HashSet<CotacaoMaterialEntidadeBean> materiais = new HashSet<CotacaoMaterialEntidadeBean>();
		for(int i = 0; i < listaMateriaisFornecedores.size(); i++) {
			materiais.add(listaMateriaisFornecedores.get(i));
		}
		if(materiais.size() > 0) {
			cotacaoAux.setMaterialEntidadeCotacao(materiais);
		}
		
		HashSet<CotacaoEntidadeBean> entidades = new HashSet<>();
		
		for(int i = 0; i < modeloFornecedores.getRowCount(); i++) {
			CotacaoEntidadeBean entidade = (CotacaoEntidadeBean)modeloFornecedores.getValueAt(i, modeloFornecedores.findColumn("Objeto"));
			entidade.setValorTotal(calculaTotalFornecedor(entidade));
			entidades.add(entidade);
		}
		
		if(entidades.size() > 0) {
			cotacaoAux.setEntidadesCotacao(entidades);
		}
		
		return cotacaoAux;
	}
	
	@Override
	public boolean validaCampos(){
		return true;
	}
	
	public static long getModuloAcesso(){
		return Long.parseLong("1200100300");
	}
	
	/* 
	* Pesquisa a cotação ao pressionar F2 com o foco no campo do código da cotação.
	*/
	@Override
	public void pressioneiF2() {
		// Uses doClick so F2 goes through the same listener as the button, including its
		// limparCampos.
		if (textCotacao.hasFocus()) {
			buttonBuscaCotacao.doClick();
		}
	}
	
	/**
	 * Modal dialog that edits a CotacaoEntidadeBean in place. The constructor builds and shows it
	 * and returns only once it is hidden. OK copies the fields into the bean, and Cancel only
	 * hides, though values already written by the focus listeners stay in the bean.
	 */
	class DialogInformacoesFornecedores extends JDialog {
		private JLabel labelVendedor = new JLabel("Vendedor:");
		private JLabel labelDesconto = new JLabel("   Desconto:");
		private JLabel labelFormaPagamento = new JLabel("Forma Pgto.:");
		private JLabel labelPrazoEntrega = new JLabel("Pzo. Entrega:");
		private JLabel labelFrete = new JLabel("   Vl. Frete:");
		private JLabel labelValidade = new JLabel("   Validade Cotação:");
		private JLabel labelDescFormaPagamento = new JLabel();
	
		private TTextField textVendedor = new TTextField(100,TTextField.TEXTO);
		private TTextField textDesconto = new TTextField(15,TTextField.DECIMAL);
		private TTextField textFormaPagamento = new TTextField(10,TTextField.INTEIRO);
		private TTextField textPrazoEntrega = new TTextField(50,TTextField.TEXTO);
		private TTextField textFrete = new TTextField(15,TTextField.DECIMAL);
		private TTextField textValidade = new TTextField(10,TTextField.DATA);
		private JButton buttonFormaPagamento = new JButton();
		private JButton buttonOk = new JButton("OK");
		private JButton buttonCancelar = new JButton("Cancelar");
		private JButton buttonParcelas = new JButton("...");
		private JButton buttonValidade = new JButton();
		/**
		 * The caller's own bean, not a copy; getDados returns this same instance.
		 */
		private CotacaoEntidadeBean cotEntidadeAux = null;
		/**
		 * Payment form chosen in the dialog; it is copied into the bean only when OK is pressed.
		 */
		private FormaPagamentoVO formaPgtoAux = null;
		private JComboBox comboDescontoForn = new JComboBox(new String[]{"$","%"});
		/**
		 * Set when the "..." button produced installments, so OK does not regenerate them after a
		 * payment form change.
		 */
		private Boolean controleGerouParcelas = false;
		/**
		 * Set when a lookup or search yields a payment form different from the current one;
		 * together with the flag above it makes OK regenerate installments.
		 */
		private Boolean mudouFormapagamento = false;
		
		public DialogInformacoesFornecedores(Frame owner, CotacaoEntidadeBean cotEntBean) {
			super(owner, "Informações - Fornecedor");
			cotEntidadeAux = cotEntBean;
			montaTela(owner);
		}
		
		private void montaTela(Frame owner) {
			Container painel = getContentPane();
			painel.setLayout(new BorderLayout());
		
			ScreenUtil.setBorda(new Component[]{labelDescFormaPagamento}, new TitledBorder(""));
			setModal(true);
			setResizable(false);
			setPreferredSize(new Dimension(655,130));
			setMinimumSize(new Dimension(655,130));
			Funcoes.imagemPesquisa(buttonFormaPagamento);
			Funcoes.montaEnter((JComponent)this.getContentPane());
			ScreenUtil.centralizar(this);
			
			// Writes the discount type, and freight when leaving the freight field, into the bean
			// on focus loss and recomputes its total, so installments generated later start from
			// the current value. It is registered on the freight field and the discount-type
			// combo.
			FocusAdapter focoAtualizaTotal = new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					cotEntidadeAux.setTipoDesconto(comboDescontoForn.getSelectedItem().toString());
					if(e.getSource() == textDesconto){
						if(cotEntidadeAux.getTipoDesconto().equalsIgnoreCase("$")) {
							cotEntidadeAux.setValorDesconto(Double.parseDouble(Funcoes.limpaDecimal(textDesconto.getText())));
						}else {
							cotEntidadeAux.setPercentualDesconto(Double.parseDouble(Funcoes.limpaDecimal(textDesconto.getText())));
						}
					}
					else if(e.getSource() == textFrete){
						cotEntidadeAux.setValorFrete(Double.parseDouble(Funcoes.limpaDecimal(textFrete.getText())));
					}
					cotEntidadeAux.setValorTotal(calculaTotalFornecedor(cotEntidadeAux));
				}
			};
			
			// Entering a text field selects its content so typing replaces it.
			FocusAdapter foco = new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					((TTextField)e.getSource()).selectAll();
				}
			};
			textVendedor.addFocusListener(foco);
			textValidade.addFocusListener(foco);
			textFrete.addFocusListener(foco);
			textFormaPagamento.addFocusListener(foco);
			textPrazoEntrega.addFocusListener(foco);

			textFrete.addFocusListener(focoAtualizaTotal);
			comboDescontoForn.addFocusListener(focoAtualizaTotal);
			
			textVendedor.setPreferredSize(new Dimension(200,20));
			textVendedor.setMinimumSize(new Dimension(200,20));
			textDesconto.setPreferredSize(new Dimension(70,20));
			textDesconto.setMinimumSize(new Dimension(70,20));
			textFormaPagamento.setPreferredSize(new Dimension(50,20));
			textFormaPagamento.setMinimumSize(new Dimension(50,20));
			buttonFormaPagamento.setFocusable(false);
			buttonFormaPagamento.setPreferredSize(new Dimension(20,20));
			buttonFormaPagamento.setMinimumSize(new Dimension(20,20));
			labelDescFormaPagamento.setPreferredSize(new Dimension(20,20));
			labelDescFormaPagamento.setMinimumSize(new Dimension(20,20));
			textPrazoEntrega.setPreferredSize(new Dimension(200,20));
			textPrazoEntrega.setMinimumSize(new Dimension(200,20));
			textFrete.setPreferredSize(new Dimension(70,20));
			textFrete.setMinimumSize(new Dimension(70,20));
			textValidade.setPreferredSize(new Dimension(85,20));
			textValidade.setMinimumSize(new Dimension(85,20));
			Funcoes.imagemPesquisa(buttonValidade);
			buttonValidade.setFocusable(false);
			buttonValidade.setPreferredSize(new Dimension(20,20));
			buttonValidade.setMinimumSize(new Dimension(20,20));
			buttonValidade.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Funcoes.mostraData(textValidade, buttonValidade, (JPanel)getContentPane(), true);
				}
			});
			// F2 in the validity field opens the same date picker as its button.
			textValidade.addKeyListener(new KeyAdapter(){
				public void keyPressed(java.awt.event.KeyEvent e){
					if(e.getKeyCode() == KeyEvent.VK_F2) {
						buttonValidade.doClick();
					}
				}
			});
			// F2 in the payment form field opens the search; leaving the field looks up the typed
			// code instead.
			textFormaPagamento.addKeyListener(new KeyAdapter(){
				@Override
				public void keyPressed(java.awt.event.KeyEvent e){
					if(e.getKeyCode() == KeyEvent.VK_F2) {
						pesquisaFormaPagto();
					}
				}
			});
			textFormaPagamento.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					buscaFormaPagamento(textFormaPagamento.getText());
				}
			});
			buttonFormaPagamento.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					pesquisaFormaPagto();
				}
			});
			buttonOk.setMnemonic('O');
			buttonOk.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					FilialVO filial = new FilialVO();
					filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
					
					/*Gera as parcelas quando a forma de pagamento ainda não possui parcelas
					* ou foi alterada sem que as parcelas fossem geradas.*/
					if((formaPgtoAux != null && cotEntidadeAux.getParcelas() == null) ||
							(mudouFormapagamento && !controleGerouParcelas)) {
						DialogParcelas diag = null;
						// If the bean's saved form differs from the chosen one, its old
						// installments are discarded by passing null. With showDialog false no
						// screen is built, so installments come from gerarParcelas, which starts
						// from today because the date field is empty.
						if(cotEntidadeAux.getFormaPagamento() != null &&
						  cotEntidadeAux.getFormaPagamento().getCodigo().intValue() != formaPgtoAux.getCodigo().intValue()){
							diag = new DialogParcelas(Laboratorio.getInstancia(), formaPgtoAux, null, cotEntidadeAux.getValorTotal(), false); 
						}
						else{
							diag = new DialogParcelas(Laboratorio.getInstancia(), formaPgtoAux, cotEntidadeAux.getParcelas(), cotEntidadeAux.getValorTotal(), false);
						}
						if(formaPgtoAux != null && cotEntidadeAux.getValorTotal() != null && cotEntidadeAux.getValorTotal() > 0){
							diag.setVisible(true);
						}
						
						// formaPagtoAux is null only when the DialogParcelas constructor returned
						// early, because there was no form or the total was null or not positive.
						// OK then stops here, so none of the other fields are copied and this
						// dialog stays open.
						if(diag.formaPagtoAux == null) {
							return;
						}
						diag.gerarParcelas();
						if(diag.getParcelas() != null) {
							cotEntidadeAux.setParcelas(diag.getParcelas());
						}
						diag.setVisible(false);
						diag = null;
					}
					
					cotEntidadeAux.setVendedor(textVendedor.getText());					
					
					// Only the field matching the selected type is written; the other discount
					// field in the bean keeps its previous value.
					if(comboDescontoForn.getSelectedItem().equals("$")) {
						cotEntidadeAux.setValorDesconto(((textDesconto.getText().isEmpty())) ? 0D : Double.valueOf(Funcoes.limpaDecimal(textDesconto.getText())));
					}
					else {
						cotEntidadeAux.setPercentualDesconto(((textDesconto.getText().isEmpty())) ? 0D : Double.valueOf(Funcoes.limpaDecimal(textDesconto.getText())));
					}
					cotEntidadeAux.setTipoDesconto(comboDescontoForn.getSelectedItem().toString());
					cotEntidadeAux.setFormaPagamento(formaPgtoAux);
					cotEntidadeAux.setPrazoEntrega(textPrazoEntrega.getText());
					cotEntidadeAux.setValorFrete(((textFrete.getText().isEmpty())) ? 0D : Double.valueOf(Funcoes.limpaDecimal(textFrete.getText())));
					// An empty validity date is stored as null.
					cotEntidadeAux.setValidadeCotacao((textValidade.getText().isEmpty()) ? null : Funcoes.getData("dd/MM/yyyy", textValidade.getText()));
					// Clearing the payment form also drops any installments.
					if(formaPgtoAux == null) {
						cotEntidadeAux.setParcelas(null);
					}
					// Hiding the modal dialog releases the setVisible call in montaTela, which
					// lets the caller's getDados run.
					setVisible(false);
				}
			});
			buttonCancelar.setMnemonic('C');
			buttonCancelar.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
			comboDescontoForn.setPreferredSize(new Dimension(50,20));
			comboDescontoForn.setMinimumSize(new Dimension(50,20));
			buttonParcelas.setPreferredSize(new Dimension(20,20));
			buttonParcelas.setMinimumSize(new Dimension(20,20));
			buttonParcelas.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Without a payment form this only clears the installments. Otherwise it opens
					// the installment screen modally, starting from the existing installments
					// unless the saved form differs from the chosen one. A non-null result is
					// stored and marked as generated; Cancel there returns null, so nothing is
					// stored.
					if(formaPgtoAux == null) {
						cotEntidadeAux.setParcelas(null);
					}
					else {
						DialogParcelas diag = null;
						if(cotEntidadeAux.getFormaPagamento() != null &&
						  cotEntidadeAux.getFormaPagamento().getCodigo().intValue() != formaPgtoAux.getCodigo().intValue()){
							diag = new DialogParcelas(Laboratorio.getInstancia(), formaPgtoAux, null, cotEntidadeAux.getValorTotal(), true);
						}
						else{
							diag = new DialogParcelas(Laboratorio.getInstancia(), formaPgtoAux, cotEntidadeAux.getParcelas(), cotEntidadeAux.getValorTotal(), true);
						}
						if(formaPgtoAux != null && cotEntidadeAux.getValorTotal() != null && cotEntidadeAux.getValorTotal() > 0){
							diag.setVisible(true);
						}
						
						if(diag.getParcelas() != null){
							cotEntidadeAux.setParcelas(diag.getParcelas());
							controleGerouParcelas = true;
						}
					}
				}
			});
			
			JPanel p = new JPanel(new GridBagLayout());
			getContentPane().add(p, BorderLayout.CENTER);
			p.setBorder(ScreenUtil.criarBordaVazia());
			
			// One GridBagConstraints is reused for all three field rows, advancing gridx and
			// resetting it to 0 for each new gridy.
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			
			p.add(labelVendedor, c);
			c.gridx++;
			c.gridwidth = 4;
			p.add(textVendedor, c);
			c.gridx+=4;
			c.gridwidth = 1;
			p.add(labelValidade, c);
			c.gridx++;
			c.gridwidth = 2;
			p.add(textValidade, c);
			c.gridx+=2;
			c.gridwidth = 1;
			p.add(buttonValidade, c);
			c.gridx++;
			c.gridwidth = 1;
			p.add(labelFrete, c);
			c.gridx++;
			p.add(textFrete, c);
			c.gridy++;
			c.gridx = 0;
			p.add(labelFormaPagamento, c);
			c.gridx++;
			p.add(textFormaPagamento, c);
			c.gridx++;
			p.add(buttonFormaPagamento, c);
			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = 1;
			c.weightx = 1;
			p.add(labelDescFormaPagamento, c);
			c.fill = GridBagConstraints.NONE;
			c.gridx++;
			c.weightx = 0;
			p.add(buttonParcelas, c);
			c.gridx++;
			c.gridwidth = 1;
			p.add(labelDesconto, c);
			c.gridx++;
			p.add(textDesconto, c);
			c.gridwidth = 2;
			c.gridx++;
			p.add(comboDescontoForn, c);
			c.gridy++;
			c.gridx = 0;
			p.add(labelPrazoEntrega, c);
			c.gridx++;
			c.gridwidth = 4;
			p.add(textPrazoEntrega, c);
			
			// Buttons row spans all 11 columns and is right-aligned by its FlowLayout.
			JPanel panelBotoes = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] {buttonOk, buttonCancelar});
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 11;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			p.add(panelBotoes, c);
			
			// Fields are filled after pack and before setVisible, so the first frame already shows
			// the bean's values; being modal, setVisible blocks until OK or Cancel hides the
			// dialog.
			pack();
			preencherCampos();
			Funcoes.defineUpperCase(getContentPane(), ParametrosGerais.getUpperCase());
			setVisible(true);
		}
		
		/**
		 * Fills the fields from the bean. The discount first shows the amount, then follows the
		 * stored type: "$" or "M" keeps the amount, and "%" or "P" shows the percent. The saved
		 * payment form becomes formaPgtoAux, so pressing OK without changing it keeps it.
		 */
		private void preencherCampos() {
			if (cotEntidadeAux != null) {
				textVendedor.setText(cotEntidadeAux.getVendedor());
				textDesconto.setText(Funcoes.formataDecimal(cotEntidadeAux.getValorDesconto()));
				if(cotEntidadeAux.getTipoDesconto() != null) {
					if(cotEntidadeAux.getTipoDesconto().equalsIgnoreCase("$") || cotEntidadeAux.getTipoDesconto().equalsIgnoreCase("M")) {
						textDesconto.setText(Funcoes.formataDecimal(cotEntidadeAux.getValorDesconto()));
						comboDescontoForn.setSelectedItem("$");
					}
					else if(cotEntidadeAux.getTipoDesconto().equalsIgnoreCase("%") || cotEntidadeAux.getTipoDesconto().equalsIgnoreCase("P")) {					
						textDesconto.setText(Funcoes.formataDecimal(cotEntidadeAux.getPercentualDesconto()));
						comboDescontoForn.setSelectedItem("%");
					}
				}
				textFormaPagamento.setText((cotEntidadeAux.getFormaPagamento() == null) ? "" : String.valueOf(cotEntidadeAux.getFormaPagamento().getCodigo()));
				labelDescFormaPagamento.setText((cotEntidadeAux.getFormaPagamento() == null) ? "" : cotEntidadeAux.getFormaPagamento().getDescricao());
				formaPgtoAux = cotEntidadeAux.getFormaPagamento();
				textPrazoEntrega.setText(cotEntidadeAux.getPrazoEntrega());		
				textFrete.setText(Funcoes.formataDecimal(cotEntidadeAux.getValorFrete()));				
				textValidade.setText(Funcoes.formataData("dd/MM/yyyy", cotEntidadeAux.getValidadeCotacao()));
			}
		}
		
		public CotacaoEntidadeBean getDados(){
			return cotEntidadeAux;
		}
		
		/**
		 * Clears the form fields, then opens the payment form search. A returned form is made
		 * current and marked as changed unless it is the very same instance already held.
		 * Cancelling shows "Não cadastrado" but keeps formaPgtoAux.
		 */
		private void pesquisaFormaPagto() {
			try {
				textFormaPagamento.setText("");
				labelDescFormaPagamento.setText("");
				
				FormaPagamentoVO forma = (FormaPagamentoVO) new FormaPagamentoService().pesquisaVO(this, new FormaPagamentoVO(), "Pesquisando formas de pagamento", true);
				
				if(forma != null) {
					if(formaPgtoAux != forma){
						mudouFormapagamento = true;
					}
					
					formaPgtoAux = forma;
					textFormaPagamento.setText(String.valueOf(forma.getCodigo()));
					labelDescFormaPagamento.setText(forma.getDescricao());
				}
				else {
					labelDescFormaPagamento.setText("Não cadastrado");
				}
				ScreenUtil.requisitarFoco(textFormaPagamento);
			}
			catch (Exception e) {
				Funcoes.mensagem(this, "Não foi possível buscar dados da forma de pagamento.", Funcoes.MENSAGEM_AVISO);
			}
		}
		
		/**
		 * An empty code clears the payment form and the bean's installments. Otherwise the code is
		 * looked up for the default branch and counts as changed when the codes differ. An unknown
		 * code only updates the label, and formaPgtoAux is kept.
		 */
		private void buscaFormaPagamento(String codigo) {
			if (Funcoes.textoVazio(codigo)) {
				textFormaPagamento.setText("");
				labelDescFormaPagamento.setText("");
				formaPgtoAux = null;
				cotEntidadeAux.setParcelas(null);
				return;
			}
			
			try {
				FormaPagamentoVO forma = (FormaPagamentoVO) new FormaPagamentoService().getVO(Variaveis.filialPadrao, codigo);
				
				if(forma != null) {
					if(formaPgtoAux == null || formaPgtoAux.getCodigo().intValue() != forma.getCodigo().intValue()){
						mudouFormapagamento = true;
					}
					formaPgtoAux = forma;
					textFormaPagamento.setText(String.valueOf(forma.getCodigo()));
					labelDescFormaPagamento.setText(forma.getDescricao());
				}
				else {
					labelDescFormaPagamento.setText("Não cadastrado");
				}
			}
			catch (Exception e) {
				Funcoes.mensagem(this, "Não foi possível buscar dados da forma de pagamento.", Funcoes.MENSAGEM_AVISO);
			}
		}
	}
	
	/**
	 * Builds installments for a payment form and a total. With showDialog true it also shows a
	 * modal editor where the start date can be changed, the list regenerated, and a single
	 * installment's date and value adjusted.
	 */
	class DialogParcelas extends JDialog {
		private JButton buttonBuscaDataParcela = new JButton();
		private JLabel labelParcela = new JLabel("Parcela");
		private JLabel labelVencimentoParcela = new JLabel("Vencimento");
		private JLabel labelValorParcela = new JLabel("Valor");
		private JLabel labelDataInicial = new JLabel("Data Inicial:");
		private TTextField textParcela = new TTextField(4,TTextField.INTEIRO);
		private TTextField textDataParcela = new TTextField(10,TTextField.DATA);
		private TTextField textValorParcela = new TTextField(10,TTextField.DECIMAL);
		private TTextField textDataInicial = new TTextField(10,TTextField.DATA);
		private JButton buttonOKParcela = new JButton("OK");
		private JButton buttonOK = new JButton("OK");
		private JButton buttonCancelar = new JButton("Cancelar");
		private JButton buttonGerarParcela = new JButton("Gerar Parcelas");
		private ModeloGridTable modeloParcela = new ModeloGridTable(new String[]{"Parcela","Vencimento","Valor Total"});
		private JTable tableParcela = new JTable(modeloParcela);
		private JPanel topo = new JPanel(new GridBagLayout());
	
		private FormaPagamentoVO formaPagtoAux = null;
		/**
		 * Current installment list; Cancel sets it to null so callers keep their own installments.
		 */
		ArrayList<CotacaoEntidadeParcelaBean> parcelasAux = null;
		Double valorTotalAux = null;
		/**
		 * Installment picked with Space and being edited in the top row; OK writes into it and
		 * clears it.
		 */
		CotacaoEntidadeParcelaBean parcelaAlteracao = null;
		
		
		public DialogParcelas(Frame owner, FormaPagamentoVO formaPagto, ArrayList<CotacaoEntidadeParcelaBean> parcelas, Double valorTotal, Boolean showDialog) {
			super(owner, "Parcelas");
			// Returns before storing anything when the form is missing or the total is null or not
			// positive; only the total case shows a warning. Callers detect this through
			// formaPagtoAux still being null.
			if(formaPagto == null || valorTotal == null || valorTotal <= 0) {
				if(valorTotal == null || valorTotal <= 0){
					Funcoes.mensagem(Laboratorio.getInstancia(), "Configure os valores dos materiais antes de definir as parcelas.", Funcoes.MENSAGEM_AVISO);
				}
				return;
			}
			formaPagtoAux = formaPagto;
			valorTotalAux = valorTotal;
			parcelasAux = parcelas;
			if(showDialog){
				montaTela(owner);
			}
		}
		
		private void montaTela(Frame owner) {
			JPanel panel = new JPanel();
			setContentPane(panel);
			setModal(true); 
			setResizable(false);
			setPreferredSize(new Dimension(280,250));
			setMinimumSize(new Dimension(280,250));
			Funcoes.imagemPesquisa(buttonBuscaDataParcela);
			Funcoes.montaEnter((JComponent)this.getContentPane());
			ScreenUtil.centralizar(this);
			
			buttonOK.setMnemonic('O');
			buttonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
			
			buttonCancelar.setMnemonic('C');
			buttonCancelar.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					parcelasAux = null;
					setVisible(false);
				}
			});
			
			buttonBuscaDataParcela.setFocusable(false);
			buttonBuscaDataParcela.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					buscaDataParcela();
				}
			});
			
			buttonOKParcela.setMnemonic('K');
			buttonOKParcela.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Writes the typed date and value into the picked installment bean, which is
					// an element of parcelasAux, clears the edit row and redraws the grid.
					if(parcelaAlteracao != null){
						parcelaAlteracao.setDataVencimento(Funcoes.getData("dd/MM/yyyy", textDataParcela.getText()));
						parcelaAlteracao.setValor(Double.parseDouble(Funcoes.limpaDecimal(textValorParcela.getText())));
						
						textParcela.setText("");
						textDataParcela.setText("");
						textValorParcela.setText("");
						
						preencheDadosParcelas();
						parcelaAlteracao = null;
					}
				}
			});
			  
			tableParcela.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// Space finds the selected row's installment by its number in parcelasAux and
					// loads it into the edit row, focusing the due date.
					if(e.getKeyCode() == KeyEvent.VK_SPACE && parcelasAux != null){
						int parcela = (Integer) modeloParcela.getValueAt(tableParcela.getSelectedRow(), modeloParcela.findColumn("Parcela"));
						for(int i = 0; i < parcelasAux.size(); i++){
							if(parcelasAux.get(i).getCodigo() == parcela){
								parcelaAlteracao = parcelasAux.get(i);
								break;
							}
						}
						
						if(parcelaAlteracao != null){
							textParcela.setText(parcelaAlteracao.getCodigo().toString());
							textDataParcela.setText(Funcoes.formataData(parcelaAlteracao.getDataVencimento()));
							textValorParcela.setText(Funcoes.formataDecimal(parcelaAlteracao.getValor()));
							
							if(textDataParcela.isFocusable() && textDataParcela.isEnabled()) {
								textDataParcela.selectAll();
								textDataParcela.grabFocus();
							}
						}
					}
				}
			});
			
			buttonGerarParcela.setMnemonic('G');
			buttonGerarParcela.setMargin(new Insets(1,1,1,1));
			buttonGerarParcela.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					gerarParcelas();
				}
			});
			
			panel.setLayout(new GridBagLayout());
			GridBagConstraints g = new GridBagConstraints();
			//PAINEL TOPO
			g.anchor = GridBagConstraints.WEST;
			g.gridx = 0;
			g.gridy = 0;
			g.insets = new Insets(5, 1, 0, 0);
			topo.add(labelParcela, g);
			g.gridx = 1;
			topo.add(labelVencimentoParcela, g);
			g.gridx = 3;
			topo.add(labelValorParcela, g);
			g.gridy = 1;
			g.gridx = 0;
			g.insets = new Insets(1, 1, 0, 0);
			textParcela.setMinimumSize(new Dimension(50,20));
			textParcela.setPreferredSize(new Dimension(50,20)); 
			textParcela.setEnabled(false);
			topo.add(textParcela, g);
			g.gridx = 1;
			textDataParcela.setMinimumSize(new Dimension(85,20));
			textDataParcela.setPreferredSize(new Dimension(85,20)); 
			topo.add(textDataParcela, g);
			g.gridx = 2;
			buttonBuscaDataParcela.setPreferredSize(new Dimension(20, 20));
			buttonBuscaDataParcela.setMinimumSize(new Dimension(20, 20));			
			topo.add(buttonBuscaDataParcela, g);
			g.gridx = 3;
			textValorParcela.setPreferredSize(new Dimension(80,20)); 
			textValorParcela.setMinimumSize(new Dimension(80,20));
			topo.add(textValorParcela, g);
			g.gridx = 4;
			buttonOKParcela.setPreferredSize(new Dimension(40,20));
			buttonOKParcela.setMinimumSize(new Dimension(40,20));
			buttonOKParcela.setMargin(new Insets(1,1,1,1));
			topo.add(buttonOKParcela, g);
			
			g = new GridBagConstraints();
			g.anchor = GridBagConstraints.WEST;
			g.fill = GridBagConstraints.NONE;
			g.insets = new Insets(1, 1, 0, 0);
			g.gridheight = 1;
			g.gridwidth = 1;
			g.gridx = 0;
			g.gridy = 0;
			g.weightx = 0.0;
			g.weighty = 0.0;
			textDataInicial.setPreferredSize(new Dimension(90,20));
			textDataInicial.setMinimumSize(new Dimension(90,20));
			labelDataInicial.setDisplayedMnemonic('D');
			labelDataInicial.setLabelFor(textDataInicial);
			panel.add(labelDataInicial, g);
			g.gridx++;
			panel.add(textDataInicial, g);
			g.gridx++;
			panel.add(buttonGerarParcela, g);
			
			g.gridx = 0;
			g.gridy++;
			g.gridwidth = 4;
			g.fill = GridBagConstraints.HORIZONTAL;
			g.weightx = 1;
			panel.add(topo, g);
			JScrollPane e = new JScrollPane(tableParcela);
			g.fill = GridBagConstraints.BOTH;
			g.gridy++;
			g.weighty = 1;
			panel.add(e, g);
			g.gridy++;
			g.fill = GridBagConstraints.HORIZONTAL;
			g.weighty = 0;
			JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			panelBotoes.add(buttonOK);
			panelBotoes.add(buttonCancelar);
			panel.add(panelBotoes, g);
			
			// On opening, with no installments it generates them from the form's configuration;
			// otherwise it shows the ones it was given.
			if(parcelasAux == null){
				gerarParcelas();
			}
			else{
				preencheDadosParcelas();
			}
		}
		
		private void buscaDataParcela() {
			Funcoes.mostraData(textDataInicial, buttonBuscaDataParcela, topo, true);
		}
		
		/**
		 * Defaults the start date to today, loads the payment form's installment configuration for
		 * the default branch, and passes the whole total to FinanceiroUtil.gerarParcelas. Each
		 * result is copied into a CotacaoEntidadeParcelaBean, with its date and value set as both
		 * the editable and the calculated fields. Errors are shown through ErrorLogger, and an
		 * empty or failed result leaves parcelasAux as it was.
		 */
		public void gerarParcelas() {
			Set setParcelas = null;
			if(textDataInicial.getText().isEmpty()) {
				textDataInicial.setText(Funcoes.formataData(new Date()));
			}
			try {
				setParcelas = new FormaPagamentoParcelaService().load(" where fil_codigo = "+Variaveis.filialPadrao+" and fpg_codigo = "+ formaPagtoAux.getCodigo());
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "IncluirPrecos:DialogParcelas:gerarParcelas");
			}
			
			if(setParcelas != null) {
				ArrayList<ReceberPagarBean> parcelas = null;
				try {
					parcelas = FinanceiroUtil.gerarParcelas(valorTotalAux, valorTotalAux, 0D, 0D, 0D, 0D, 1, Funcoes.getData("dd/MM/yyyy", textDataInicial.getText()), "P", setParcelas);
				}
				catch (Exception e) {
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "IncluirPreco:DialogParcelas:gerarParcelas");
				}
				if(parcelas != null) {
					if(parcelas.size() > 0) {
						parcelasAux = new ArrayList<CotacaoEntidadeParcelaBean>(); 
						for(int i = 0; i < parcelas.size(); i++) {
							CotacaoEntidadeParcelaBean parcela = new CotacaoEntidadeParcelaBean();
							parcela.setCodigo(parcelas.get(i).getParcela());
							parcela.setDataVencimento(parcelas.get(i).getDataVencimento());
							parcela.setDataVencimentoCalculada(parcelas.get(i).getDataVencimento());
							parcela.setValor(parcelas.get(i).getValorTotal());
							parcela.setValorCalculado(parcelas.get(i).getValorTotal());
							parcelasAux.add(parcela);
						}
						preencheDadosParcelas();
					}
				}
			}
		}
		
		/**
		 * Redraws the grid from parcelasAux; a null list leaves the grid empty.
		 */
		private void preencheDadosParcelas() {
			modeloParcela.clear();
			if(parcelasAux != null) {
				for(int i = 0; i < parcelasAux.size(); i++){
					modeloParcela.addLine(new Object[]{
							parcelasAux.get(i).getCodigo(),
							Funcoes.formataData(parcelasAux.get(i).getDataVencimento()),
							Funcoes.formataDecimal(parcelasAux.get(i).getValor())
					}); 
				}
			}
		}
		
		/**
		 * Null after Cancel, after an early constructor return, or when nothing was generated or
		 * passed in.
		 */
		public ArrayList<CotacaoEntidadeParcelaBean> getParcelas(){
			return parcelasAux;
		}
	}

	@Override
	public String getRetornoParaPesquisa() {
		return "";
	}

	@Override
	public String getCampoRetornoParaPesquisa() {		
		return null;
	}
	
}
