/*
 * Swing screen that loads one purchase order, shows its supplier, payment form, totals, notes and
 * material lines read-only, and lets the user authorize it, remove its authorization or print it.
 * An order arrives through the search dialog (buscarPedido, also reached by F2) or by typing its
 * code and leaving the field. Both paths set pedidoAux, call setStatus(3), fill the labels and
 * table, then call controlaCampos. pedidoAux is the shared state: whether it is set, and whether
 * it has an authorization date, decides which buttons are enabled. Authorizing stamps a date and
 * user on pedidoAux and saves it through salvar; removal goes through
 * PedidoService.removerAutorizacaoCompra.
 */
package evtevex.laboratorio.estoque.pedido;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.estoque.pedido.RelatorioAutorizacaoCompra;
import evtevex.model.bean.estoque.PedidoBean;
import evtevex.model.bean.estoque.PedidoMaterialBean;
import evtevex.model.dao.estoque.PedidoDao;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.PedidoVO;
import evtevex.service.estoque.PedidoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Reuses painelCentral, painelBotoes, the standard buttons and the status from FrmCadPadrao and
 * overrides its hooks; editar, excluir and validaCampos are left inert because this screen only
 * changes the authorization date and user.
 */
public class AutorizacaoCompra extends FrmCadPadrao {
	
	private JLabel labelPedido = new JLabel();

	private JLabel labelData = new JLabel();
	private JLabel labelVlrData = new JLabel();

	private JLabel labelUsuario = new JLabel();
	private JLabel labelVlrUsuario = new JLabel();

	/**
	 * Empty spacer that takes all horizontal weight in panelSubtotal, pushing the subtotal,
	 * freight, discount and total boxes to the right edge.
	 */
	private JLabel labelAux1 = new JLabel();

	private JLabel labelSubtotal = new JLabel();
	private JLabel labelVlrSubtotal = new JLabel();

	private JLabel labelDesconto = new JLabel();
	private JLabel labelVlrDesconto = new JLabel();

	private JLabel labelTotal = new JLabel();
	private JLabel labelVlrTotal = new JLabel();

	private JLabel labelFornecedor = new JLabel();
	private JLabel labelCodigoFornecedor = new JLabel();
	private JLabel labelFantasiaFornecedor = new JLabel();

	private JLabel labelFormaPagto = new JLabel();
	private JLabel labelVlrFormaPagto = new JLabel();

	private JLabel labelObservacao = new JLabel();
	
	private JLabel labelFrete = new JLabel();
	private JLabel labelVlrFrete = new JLabel();

	private JPanel panelMateriais = new JPanel();
	private JPanel panelSubtotal = new JPanel();
	private JPanel panelDados = new JPanel();
	private JPanel panelObservacao = new JPanel();

	private JScrollPane scrollMateriais = new JScrollPane();
	private JScrollPane scrollObservacao = new JScrollPane();

	private JButton buttonPedido = new JButton();
	private JButton botaoAutorizar = new JButton("Autorizar");
	private JButton buttonImprimir = new JButton("Imprimir");
	private JButton buttonRemover = new JButton("Remover");

	private JTextArea areaObservacao = new JTextArea();
	/**
	 * Integer-only order code field; losing focus with text in it loads that order.
	 */
	private TTextField textPedido = new TTextField(4, TTextField.INTEIRO);

	/**
	 * Stays null until the constructor builds it, which is why the model's
	 * fireTableStructureChanged checks for null before touching it.
	 */
	private JTable tableMateriais = null;
	/**
	 * Assigned inside montaListener, not here, so the constructor must call montaListener before
	 * anything uses the model.
	 */
	private ModeloGridTable modeloMateriais = null;
	/**
	 * Order currently on screen, or null when none is loaded; controlaCampos, the print, authorize
	 * and remove actions and focusLost all read it.
	 */
	private PedidoBean pedidoAux = null;

	public AutorizacaoCompra() {
		super();

		Funcoes.criaBarraDescricao(this, "Autorização de Compra", "Autorização de pedidos de compra", "estoque/autorizacao_compra.jpg");

		// The value labels get an empty titled border so each one is drawn as a boxed read-only
		// field.
		ScreenUtil.setBorda(new Component[] { labelVlrData, labelVlrUsuario, labelCodigoFornecedor, labelFantasiaFornecedor, labelVlrFormaPagto,
		        labelVlrSubtotal, labelVlrDesconto, labelVlrTotal, labelVlrFrete }, new TitledBorder(""));

		botaoAutorizar.setMnemonic('A');
		buttonImprimir.setMnemonic('I');
		buttonRemover.setMnemonic('R');
		// Order matters: montaListener is where modeloMateriais is created, so it must run before
		// the JTable is built and before setColumnSize, ordenarColuna and the header listener use
		// the model, or those calls would fail on null.
		validarAcessos();
		montaPainelBotoes();
		montaListener();

		tableMateriais = new JTable(this.modeloMateriais);
		// The "Objeto" column holds each row's PedidoMaterialBean; it is removed from the view
		// only, so the model still keeps the bean as its last value.
		tableMateriais.removeColumn(tableMateriais.getColumn("Objeto"));
		tableMateriais.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {

				if (e.getValueIsAdjusting()) {
					return;
				}

			}

		});

		// One width per model column in model order, seven entries including the hidden "Objeto".
		this.modeloMateriais.setColumnSize(new int[] { 60, 0, 90, 90, 100, 80, 0 }, tableMateriais);
		// The model also serves as the header mouse listener; its mouseClicked override below
		// hides "Objeto" again after each header click.
		tableMateriais.getTableHeader().addMouseListener(this.modeloMateriais);
		scrollMateriais = new JScrollPane(tableMateriais);

		// Row 0 of painelCentral holds the code field, search button, date and user added with
		// default constraints; rows 1 to 4 hold supplier and payment, materials, totals and notes,
		// each spanning 8 columns.
		painelCentral.setLayout(new GridBagLayout());

		labelPedido.setText("Pedido:");
		labelPedido.setDisplayedMnemonic('P');
		labelPedido.setLabelFor(textPedido);
		painelCentral.add(labelPedido, new GridBagConstraints());

		textPedido.setMinimumSize(new Dimension(70, 20));
		textPedido.setPreferredSize(new Dimension(70, 20));
		painelCentral.add(textPedido, new GridBagConstraints());

		Funcoes.imagemPesquisa(buttonPedido);
		buttonPedido.setMinimumSize(new Dimension(20, 20));
		buttonPedido.setPreferredSize(new Dimension(20, 20));
		painelCentral.add(buttonPedido, new GridBagConstraints());

		labelData.setText("Data:");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		painelCentral.add(labelData, gridBagConstraints);

		labelVlrData.setMinimumSize(new Dimension(150, 20));
		labelVlrData.setPreferredSize(new Dimension(150, 20));
		painelCentral.add(labelVlrData, new GridBagConstraints());

		labelUsuario.setText("Usuário:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		painelCentral.add(labelUsuario, gridBagConstraints);

		labelVlrUsuario.setMinimumSize(new Dimension(100, 20));
		labelVlrUsuario.setPreferredSize(new Dimension(100, 20));
		painelCentral.add(labelVlrUsuario, new GridBagConstraints());

		panelMateriais.setBorder(BorderFactory.createTitledBorder("Materiais"));
		panelMateriais.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		panelMateriais.add(scrollMateriais, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 8;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		// Only the materials panel has vertical weight, so it takes all extra height when the
		// window grows.
		painelCentral.add(panelMateriais, gridBagConstraints);

		panelSubtotal.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		panelSubtotal.add(labelAux1, gridBagConstraints);

		labelSubtotal.setText("Subtotal:");
		panelSubtotal.add(labelSubtotal, new GridBagConstraints());

		labelVlrSubtotal.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrSubtotal.setMinimumSize(new Dimension(70, 20));
		labelVlrSubtotal.setPreferredSize(new Dimension(70, 20));
		panelSubtotal.add(labelVlrSubtotal, new GridBagConstraints());

		labelFrete.setText("Frete:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		panelSubtotal.add(labelFrete, gridBagConstraints);

		labelVlrFrete.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrFrete.setMinimumSize(new Dimension(70, 20));
		labelVlrFrete.setPreferredSize(new Dimension(70, 20));
		panelSubtotal.add(labelVlrFrete, new GridBagConstraints());

		labelDesconto.setText("Desconto:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		panelSubtotal.add(labelDesconto, gridBagConstraints);

		labelVlrDesconto.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrDesconto.setMinimumSize(new Dimension(70, 20));
		labelVlrDesconto.setPreferredSize(new Dimension(70, 20));
		panelSubtotal.add(labelVlrDesconto, new GridBagConstraints());

		labelTotal.setText("Total:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		panelSubtotal.add(labelTotal, gridBagConstraints);

		labelVlrTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrTotal.setMinimumSize(new Dimension(70, 20));
		labelVlrTotal.setPreferredSize(new Dimension(70, 20));
		panelSubtotal.add(labelVlrTotal, new GridBagConstraints());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 8;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		painelCentral.add(panelSubtotal, gridBagConstraints);

		panelDados.setLayout(new GridBagLayout());

		labelFornecedor.setText("Fornecedor:");
		panelDados.add(labelFornecedor, new GridBagConstraints());

		labelCodigoFornecedor.setHorizontalAlignment(SwingConstants.RIGHT);
		labelCodigoFornecedor.setMinimumSize(new Dimension(70, 20));
		labelCodigoFornecedor.setPreferredSize(new Dimension(70, 20));
		panelDados.add(labelCodigoFornecedor, new GridBagConstraints());

		labelFantasiaFornecedor.setMinimumSize(new Dimension(20, 20));
		labelFantasiaFornecedor.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		panelDados.add(labelFantasiaFornecedor, gridBagConstraints);

		labelFormaPagto.setText("Forma Pagto.:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		panelDados.add(labelFormaPagto, gridBagConstraints);

		labelVlrFormaPagto.setMinimumSize(new Dimension(200, 20));
		labelVlrFormaPagto.setPreferredSize(new Dimension(200, 20));
		panelDados.add(labelVlrFormaPagto, new GridBagConstraints());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 8;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		painelCentral.add(panelDados, gridBagConstraints);

		// The fixed 40-pixel height keeps the notes area a short strip below the totals.
		panelObservacao.setMinimumSize(new Dimension(20, 40));
		panelObservacao.setPreferredSize(new Dimension(20, 40));
		panelObservacao.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		labelObservacao.setText("Observação:");
		labelObservacao.setDisplayedMnemonic('O');
		labelObservacao.setLabelFor(areaObservacao);
		panelObservacao.add(labelObservacao, gridBagConstraints);

		scrollObservacao.setMinimumSize(new Dimension(20, 40));
		scrollObservacao.setPreferredSize(new Dimension(20, 40));

		areaObservacao.setColumns(20);
		areaObservacao.setRows(5);
		areaObservacao.setMinimumSize(new Dimension(20, 20));
		areaObservacao.setPreferredSize(new Dimension(20, 20));
		scrollObservacao.setViewportView(areaObservacao);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		panelObservacao.add(scrollObservacao, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 8;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		painelCentral.add(panelObservacao, gridBagConstraints);

		// Starts the table sorted by description; adicionaMaterial re-applies whichever column
		// getColunaOrdenacao reports after each row is added.
		this.modeloMateriais.ordenarColuna(this.modeloMateriais.findColumn("Descrição"));

		// Runs with pedidoAux still null, so Authorize, Remove, Print and Cancel start disabled.
		this.controlaCampos();
	}

	private void validarAcessos() {

		// The access checks control visibility, not enabled state; controlaCampos later toggles
		// enabled on these buttons, which has no visible effect while they are hidden.
		this.botaoAutorizar.setVisible(Acesso.getAcesso(1200200201L));
		this.buttonRemover.setVisible(Acesso.getAcesso(1200200202L));
	}

	private void montaListener() {

		this.buttonImprimir.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Two statements from Conexao go to the report generator together with the default
				// branch and the loaded order's code as text.
				Statement st1 = Conexao.getStatement();
				Statement st2 = Conexao.getStatement();

				JDialog diag = new RelatorioAutorizacaoCompra().gerarRelatorio(Laboratorio.getInstancia(), st1, st2, Variaveis.filialPadrao,
				        AutorizacaoCompra.this.pedidoAux.getCodigo().toString());

				diag.setTitle("Impressão de Autorização de Compra");
				diag.setPreferredSize(new Dimension(750, 500));
				diag.setMinimumSize(new Dimension(750, 500));
				ScreenUtil.centralizar(diag);
				diag.setVisible(true);

			}

		});

		this.botaoNovo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Sets status 1 and disables Authorize and Remove at once, since no order is
				// loaded after New.
				AutorizacaoCompra.this.setStatus(1);
				AutorizacaoCompra.this.botaoAutorizar.setEnabled(false);
				AutorizacaoCompra.this.buttonRemover.setEnabled(false);
			}

		});

		this.botaoAutorizar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Nothing to authorize when no order is loaded.
				if(AutorizacaoCompra.this.pedidoAux == null) {
					return;
				}

				int resp = Funcoes.mensagem(AutorizacaoCompra.this, "Deseja autorizar o pedido de compra?", Funcoes.MENSAGEM_PERGUNTA);

				if (resp == JOptionPane.YES_OPTION) {

					// Date and user are set on pedidoAux before salvar, which persists pedidoAux
					// itself; the user is a fresh UsuarioVO carrying only the login code. Cancel
					// is disabled immediately, and after a successful save controlaCampos keeps it
					// off because the date is now set.
					AutorizacaoCompra.this.pedidoAux.setDataAutorizacao(new Date());
					AutorizacaoCompra.this.botaoCancelar.setEnabled(false);

					UsuarioVO usuario = new UsuarioVO();
					usuario.setCodigo(Variaveis.login);

					AutorizacaoCompra.this.pedidoAux.setUsuarioAutorizacao(usuario);
					AutorizacaoCompra.this.salvar();
				}

			}

		});
		
		this.buttonRemover.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				AutorizacaoCompra.this.removerAutorizacaoCompra();
			}

		});

		this.buttonPedido.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				AutorizacaoCompra.this.buscarPedido();
			}
		});

		this.textPedido.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {

				// An empty field means there is nothing to look up.
				if (AutorizacaoCompra.this.textPedido.getText().isEmpty()) {
					return;
				}

				// An order is already on screen; preencherCampos appends material rows without
				// clearing the table, so reloading here would duplicate them.
				if (AutorizacaoCompra.this.pedidoAux != null) {
					return;
				}

				PedidoBean pedido = null;

				try {

					// On any exception from the lookup the user is warned and the screen is left
					// unchanged.
					pedido = (PedidoBean) new PedidoService().get(AutorizacaoCompra.this.textPedido.getText());

				} catch (Exception e1) {
					Funcoes.mensagem(AutorizacaoCompra.this, "Os dados do pedido não puderam ser carregados.", Funcoes.MENSAGEM_AVISO);
					return;
				}

				// Same sequence as buscarPedido: keep the bean, set status 3, fill the fields,
				// refresh the buttons.
				if (pedido != null) {
					AutorizacaoCompra.this.pedidoAux = pedido;
					AutorizacaoCompra.this.setStatus(3);

					AutorizacaoCompra.this.preencherCampos(pedido);
					AutorizacaoCompra.this.controlaCampos();
					return;
				}

				// Not found: warn, return focus to the field when it can take it, and select its
				// text so the next typing replaces the code.
				Funcoes.mensagem(AutorizacaoCompra.this, "O pedido não foi encontrado.", Funcoes.MENSAGEM_AVISO);

				if (AutorizacaoCompra.this.textPedido.isFocusable() && AutorizacaoCompra.this.textPedido.isEnabled()) {
					AutorizacaoCompra.this.textPedido.grabFocus();
				}

				AutorizacaoCompra.this.textPedido.selectAll();
			}
		});

		// The last column, "Objeto", carries the PedidoMaterialBean and is hidden from the view.
		this.modeloMateriais = new ModeloGridTable(new String[] { "Cód.", "Descrição", "Vlr. Unitário", "Quantidade", "Vlr. Desconto", "Vlr. Total", "Objeto" }) {

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {

				// Every cell is read-only; the screen never edits material lines.
				return false;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {

				return super.getColumnClass(columnIndex);
			}

			// A structure change makes the JTable rebuild its columns from the model, which brings
			// "Objeto" back, so it is removed again; getColumn throws IllegalArgumentException
			// when the column is already gone, and that case is ignored.
			@Override
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();
				try {

					if (AutorizacaoCompra.this.tableMateriais != null)
						AutorizacaoCompra.this.tableMateriais.removeColumn(AutorizacaoCompra.this.tableMateriais.getColumn("Objeto"));

				} catch (IllegalArgumentException ex) {
				}
			}

			// Header clicks are handled by the superclass first, then "Objeto" is hidden again;
			// the IllegalArgumentException raised when it is already absent is ignored.
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {

					AutorizacaoCompra.this.tableMateriais.removeColumn(AutorizacaoCompra.this.tableMateriais.getColumn("Objeto"));

				} catch (IllegalArgumentException e1) {
				}
			}
		};
	}

	/**
	 * Rebuilds painelBotoes from scratch: removeAll drops the inherited layout, then Print goes in
	 * a left-aligned group and New, Authorize, Cancel, Remove and Close in a right-aligned group,
	 * the two side by side with equal horizontal weight.
	 */
	private void montaPainelBotoes() {

		JPanel panelImprimir = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelImprimir.add(this.buttonImprimir);

		JPanel panelBotoesBasicos = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoesBasicos.add(this.botaoNovo);
		panelBotoesBasicos.add(this.botaoAutorizar);
		panelBotoesBasicos.add(this.botaoCancelar);
		panelBotoesBasicos.add(this.buttonRemover);
		panelBotoesBasicos.add(this.botaoFechar);

		this.painelBotoes.removeAll();
		this.painelBotoes.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;

		this.painelBotoes.add(panelImprimir, c);
		c.gridx++;
		this.painelBotoes.add(panelBotoesBasicos, c);
	}

	/**
	 * Entry point for the search button and F2; pedidoAux is overwritten with the result, so a
	 * cancelled or failed search sets it to null even if an order was displayed, while the labels
	 * and table keep their contents.
	 */
	public void buscarPedido() {

		this.pedidoAux = this.pesquisar();

		if (this.pedidoAux != null) {
			this.setStatus(3);
			this.preencherCampos(this.pedidoAux);
			this.controlaCampos();
			return;
		}

	}

	/**
	 * Opens the order search owned by the top-level window; a null code means nothing was chosen.
	 * The bean is read through PedidoDao for the default branch, orders with an exclusion date
	 * count as not found, and any exception shows a warning and yields null.
	 */
	private PedidoBean pesquisar() {

		try {

			String codigo = new PedidoService().pesquisaVO(this.getTopLevelAncestor(), null);

			if (codigo == null) {
				return null;
			}

			PedidoBean pedido = (PedidoBean) new PedidoDao().getBean(Variaveis.filialPadrao, codigo);

			if ((pedido == null) || (pedido.getDataExclusao() != null)) {
				return null;
			}

			return pedido;

		} catch (Exception e) {
			Funcoes.mensagem(this, "Não foi possível carregar dados do pedido de compra.", Funcoes.MENSAGEM_AVISO);
			return null;
		}
	}
	
	private void removerAutorizacaoCompra() {
		
	    try {
	    	
	        String mensagem = "Deseja realmente remover a autorização do pedido de compra?";
            // Declining the confirmation does nothing.
            if (Funcoes.mensagem(this, mensagem, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                PedidoService service = new PedidoService();
                // toVO is taken before the authorization date and user are cleared, so the VO sent
                // to the service still carries them; clearing the bean lets controlaCampos then
                // enable Authorize and Cancel and disable Print and Remove.
                PedidoVO pedido = (PedidoVO) pedidoAux.toVO();
                pedidoAux.setDataAutorizacao(null);
                pedidoAux.setUsuarioAutorizacao(null);
                service.removerAutorizacaoCompra(pedido);
                this.controlaCampos();
            }
            
        } catch(SQLException e) {
            // Only SQLException is caught here; the error is shown through ErrorLogger with its
            // stack trace.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(),
                    e.getStackTrace(), "Não foi possível remover a autorização.");
        }
	}
	
    /**
     * Método para complementar a ação ao pressionar a tecla F2.
     */
    @Override
    public void pressioneiF2() {
        // Only acts while the code field has focus; doClick on a disabled button fires no action,
        // so F2 does nothing unless status 2 has enabled the search button.
        if (this.textPedido.hasFocus()) {
            this.buttonPedido.doClick();
        }
    }

	private void preencherCampos(PedidoBean pedido) {

		// Null input is ignored; past this point the user, entity and value getters are
		// dereferenced without checks, and only a null payment form is shown as blank.
		if (pedido == null) {
			return;
		}

		this.textPedido.setText(String.valueOf(pedido.getCodigo()));

		this.labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", pedido.getDataHora()));
		this.labelVlrUsuario.setText(pedido.getUsuario().getCodigo());
		this.labelCodigoFornecedor.setText(String.valueOf(pedido.getEntidade().getCodigo()));
		this.labelFantasiaFornecedor.setText(pedido.getEntidade().getFantasia());
		this.labelVlrFormaPagto.setText((pedido.getFormaPagto() == null ? "" : pedido.getFormaPagto().getDescricao()));
		this.labelVlrDesconto.setText(Funcoes.formataDecimal(pedido.getValorDesconto().doubleValue()));
		this.labelVlrTotal.setText(Funcoes.formataDecimal(pedido.getValorTotal().doubleValue()));

		// Subtotal is rebuilt as total plus discount minus freight: total 95.00, discount 10.00
		// and freight 5.00 give 100.00.
		this.labelVlrSubtotal.setText(Funcoes.formataDecimal(pedido.getValorTotal().doubleValue() + pedido.getValorDesconto().doubleValue()
		        - pedido.getValorFrete().doubleValue()));

		this.areaObservacao.setText(pedido.getObservacao());
		
		this.labelVlrFrete.setText(Funcoes.formataDecimal(pedido.getValorFrete().doubleValue()));

		// Rows are appended, never replaced; only limparCampos empties the table.
		for (int i = 0; i < pedido.getMateriais().size(); i++) {
			this.adicionaMaterial(pedido.getMateriais().get(i));
		}
	}

	private void adicionaMaterial(PedidoMaterialBean material) {

		// Amounts are stored as formatted text, and the bean itself goes in the hidden last
		// column.
		this.modeloMateriais.addLine(new Object[] { material.getMaterial().getCodigo(), material.getMaterial().getDescricao(),
		        Funcoes.formataDecimal(material.getValorUnitario().doubleValue()), Funcoes.formataDecimal(material.getQuantidade().doubleValue()),
		        Funcoes.formataDecimal(material.getValorDesconto().doubleValue()), Funcoes.formataDecimal(material.getValorTotal().doubleValue()), material });

		// Ordenando a tabela e preservando mesma coluna anterior e mesmo sentido.
		if (this.modeloMateriais.getColunaOrdenacao() != -1) {
			this.modeloMateriais.ordenarColunaSemTrocarSentido(this.modeloMateriais.getColunaOrdenacao());
		} else {
			// -1 means no sort column is set yet; description is then used, matching the
			// constructor's initial order.
			this.modeloMateriais.ordenarColunaSemTrocarSentido(this.modeloMateriais.findColumn("Descrição"));
		}

		// Runs after each row, so an order with n lines refreshes the buttons n times, plus once
		// more in the caller.
		this.controlaCampos();
	}

	/**
	 * Método nulo. Não deve ser utilizado.
	 */
	@Override
	@Deprecated
	public void editar() {
	}

	/**
	 * Método nulo. Não deve ser utilizado.
	 */
	@Override
	@Deprecated
	public void excluir() {
	}

	@Override
	public void cancelar() {

		// After clearing, status 1 leaves the code field disabled, and the null pedidoAux turns
		// off Authorize, Cancel, Print and Remove.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {

			this.limparCampos();
			this.setStatus(1);
			this.controlaCampos();
		}
	}

	@Override
	public void fechar() {

		// Hides the screen instead of disposing it, so field contents and pedidoAux remain until
		// cleared.
		this.setVisible(false);
	}

	/**
	 * Resets every displayed value and the table and drops pedidoAux; button states are not
	 * touched here.
	 */
	private void limparCampos() {

		this.textPedido.setText("");

		this.labelVlrData.setText("");
		this.labelVlrUsuario.setText("");
		this.labelCodigoFornecedor.setText("");
		this.labelFantasiaFornecedor.setText("");
		this.labelVlrFormaPagto.setText("");

		this.modeloMateriais.clear();

		this.labelVlrSubtotal.setText("");
		this.labelVlrFrete.setText("");
		this.labelVlrDesconto.setText("");
		this.labelVlrTotal.setText("");

		this.areaObservacao.setText("");
		this.pedidoAux = null;

	}

	@Override
	public void novo() {

		// Clears the screen and enables the code field and search button directly, without
		// checking status, then focuses the code field so typing a code and leaving it loads an
		// order.
		this.limparCampos();

		// Habilitando campos para preenchimento.
		this.textPedido.setEnabled(true);
		this.buttonPedido.setEnabled(true);

		// Definindo foco inicial para o campo Pedido.
		if (this.textPedido.isFocusable() && this.textPedido.isEnabled()) {
			this.textPedido.grabFocus();
		}

	}

	private void controlaCampos() {

		// The code field and search button are enabled only in status 2.
		boolean habilitar = this.getStatus() == 2;

		this.textPedido.setEnabled(habilitar);
		this.buttonPedido.setEnabled(habilitar);

		// Authorize and Cancel need a loaded order with no authorization date; Print and Remove
		// need one with a date, so once an order is loaded each pair is the opposite of the other.
		this.buttonImprimir.setEnabled(this.pedidoAux != null && this.pedidoAux.getDataAutorizacao() != null);

		this.botaoAutorizar.setEnabled(this.pedidoAux != null && this.pedidoAux.getDataAutorizacao() == null);
		this.buttonRemover.setEnabled(this.pedidoAux != null && this.pedidoAux.getDataAutorizacao() != null);
		this.botaoCancelar.setEnabled(this.pedidoAux != null && this.pedidoAux.getDataAutorizacao() == null);

		// The table and notes stay read-only in every status.
		this.tableMateriais.setEnabled(false);
		this.areaObservacao.setEditable(false);

		// In status 3 New and Close are forced on; other statuses leave them as they are.
		if (this.getStatus() == 3) {

			this.botaoNovo.setEnabled(true);
			this.botaoFechar.setEnabled(true);
		}

	}
	
	@Override
	public void salvar() {
	    
		PedidoService service = new PedidoService();
		// Saves pedidoAux with its current authorization fields; when it is null nothing is saved.
		PedidoBean bean = this.pedidoAux;
		
		if (bean != null) {
			try {
			    // After the service call, Conexao.arquivaSQL runs and the buttons are refreshed
			    // from the new authorization state.
			    service.gravaAutoCopiaSemCommit(bean, 1, Variaveis.filialPadrao, this.getCopiaFiliais());
			    Conexao.arquivaSQL();
			    this.controlaCampos();
			} catch (Exception e) {
			    // On any failure anulaSQL is attempted and its own SQLException is ignored so the
			    // warning still appears; controlaCampos is not called, so the buttons keep their
			    // previous state.
			    try {
			        Conexao.anulaSQL();
			    } catch (SQLException sqle) {}
				Funcoes.mensagem(this.getTopLevelAncestor(), "Não foi possível salvar o pedido de compra.", Funcoes.MENSAGEM_AVISO);
			}
		}
	}

	/**
	 * Método nulo. Não deve ser utilizado.
	 */
	@Override
	@Deprecated
	public boolean validaCampos() {
		return false;
	}

	public static long getModuloAcesso() {
		// Access module number for this screen, parsed from a fixed decimal string.
		return Long.parseLong("1200200200");
	}

	@Override
	public String getRetornoParaPesquisa() {
		return "";
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	protected String getCopiaFiliais() {
	    // Returns null, which salvar passes to the service; subclasses can override it to supply a
	    // value.
	    return null;
	}

}
