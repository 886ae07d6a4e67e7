/*
 * Swing screen that loads an open quotation, compares each supplier's item prices and saves it
 * finalized with one winning supplier. A quotation comes in when the code field loses focus or
 * through the search dialog; preencherCampos stores it in cotacaoAux, fills the supplier grid and
 * copies every price line into listaMateriaisFornecedores. Selecting a supplier row rebuilds the
 * materials grid from that list, and each row also shows the lowest eligible net unit price across
 * suppliers. Status 2 or 3 enables the controls and 1 disables them, while cotacaoAux decides
 * which controls are enabled. salvar writes through CotacaoService without commit, then calls
 * Conexao.arquivaSQL on success or Conexao.anulaSQL on any exception.
 */
package evtevex.laboratorio.estoque.cotacao;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.estoque.CotacaoBean;
import evtevex.model.bean.estoque.CotacaoEntidadeBean;
import evtevex.model.bean.estoque.CotacaoMaterialEntidadeBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.CotacaoVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.estoque.CotacaoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Finalização de uma cotação aberta (situação "A") com os preços já incluídos. O usuário compara
 * os preços e escolhe o fornecedor vencedor (situação "V"); ao salvar a cotação passa a
 * "Finalizada" ("F") e fica disponível para gerar o pedido de compra.
 */
public class FinalizarCotacao extends FrmCadPadrao {
	private JButton buttonBuscaCotacao = new JButton();
	private JButton buttonVencedor = new JButton("Vencedor");
	private JButton buttonHistorico = new JButton("Histórico");
	private JLabel labelCotacao = new JLabel("Cotação:");
	private JLabel labelUsuario = new JLabel("  Usuário:");
	private JLabel labelData = new JLabel("  Data:");
	private JLabel labelSituacaoCot = new JLabel("  Situação:");
	private JLabel labelVlrUsuario = new JLabel();
	private JLabel labelVlrData = new JLabel();
	private JLabel labelVlrSituacaoCot = new JLabel();
	private JLabel labelVencedor = new JLabel("Vencedor:");
	private JLabel labelVlrVencedor = new JLabel();

	private TTextField textCotacao = new TTextField(8, TTextField.INTEIRO);
	private JTextArea textObservacao = new JTextArea();

	/**
	 * Only eight titles, but preencherCampos adds nine values per row; the ninth, the row's
	 * CotacaoEntidadeBean, is read back at COLUNA_OBJETO_FORNECEDOR by every supplier lookup in
	 * this class.
	 */
	private ModeloGridTable modeloFornecedores = new ModeloGridTable(new String[] {"Código", "Fantasia", "Vendedor", "Forma Pgto.", "Pzo. Entrega", "Frete", "Total", "Situação"});
	private JTable tableFornecedores = new JTable(modeloFornecedores);
	/**
	 * Ten titles with eleven values per row; the eleventh, the CotacaoMaterialEntidadeBean, is
	 * read at COLUNA_OBJETO_MATERIAL by the history button.
	 */
	private ModeloGridTable modeloMateriais = new ModeloGridTable(new String[] {"Código", "Material", "Qtde.", "Unid.", "Unitário", "Desconto", "Total", "Situação", "Menor unit.", "Fornecedor menor"});
	private JTable tableMateriais = new JTable(modeloMateriais);

	/**
	 * Loaded quotation, or null when none is loaded; it blocks reloading in the focus listener,
	 * switches which controls controlaCampos enables and is checked first by validaCampos.
	 */
	private CotacaoBean cotacaoAux = null;
	/**
	 * Price lines of all suppliers of the loaded quotation, kept flat so mostraMateriais can
	 * filter by supplier and getMenorPreco can compare across suppliers.
	 */
	private ArrayList<CotacaoMaterialEntidadeBean> listaMateriaisFornecedores = new ArrayList<CotacaoMaterialEntidadeBean>();

	/** Coluna sem título com o CotacaoEntidadeBean da linha. */
	private static final int COLUNA_OBJETO_FORNECEDOR = 8;
	/** Coluna sem título com o CotacaoMaterialEntidadeBean da linha. */
	private static final int COLUNA_OBJETO_MATERIAL = 10;

	public FinalizarCotacao() {
		Funcoes.criaBarraDescricao(this, "Finalizar Cotação", "Escolha do fornecedor vencedor e finalização da cotação", "estoque/finalizar_cotacao.jpg");
		ScreenUtil.setBorda(new Component[] {labelVlrUsuario, labelVlrData, labelVlrSituacaoCot, labelVlrVencedor}, new TitledBorder(""));
		Funcoes.imagemPesquisa(buttonBuscaCotacao);
		// Only new, save, cancel and close are put back, matching the empty editar and excluir
		// below.
		painelBotoes.removeAll();
		painelBotoes.add(botaoNovo);
		painelBotoes.add(botaoSalvar);
		painelBotoes.add(botaoCancelar);
		painelBotoes.add(botaoFechar);

		painelCentral.setLayout(new GridBagLayout());

		// Cabeçalho
		JPanel panelCabecalho = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		labelCotacao.setLabelFor(textCotacao);
		labelCotacao.setDisplayedMnemonic('o');
		panelCabecalho.add(labelCotacao, c);
		textCotacao.setMinimumSize(new Dimension(60, 20));
		textCotacao.setPreferredSize(new Dimension(60, 20));
		panelCabecalho.add(textCotacao, c);
		buttonBuscaCotacao.setFocusable(false);
		buttonBuscaCotacao.setMinimumSize(new Dimension(20, 20));
		buttonBuscaCotacao.setPreferredSize(new Dimension(20, 20));
		panelCabecalho.add(buttonBuscaCotacao, c);
		panelCabecalho.add(labelUsuario, c);
		labelVlrUsuario.setMinimumSize(new Dimension(90, 20));
		labelVlrUsuario.setPreferredSize(new Dimension(90, 20));
		panelCabecalho.add(labelVlrUsuario, c);
		panelCabecalho.add(labelData, c);
		labelVlrData.setMinimumSize(new Dimension(150, 20));
		labelVlrData.setPreferredSize(new Dimension(150, 20));
		panelCabecalho.add(labelVlrData, c);
		panelCabecalho.add(labelSituacaoCot, c);
		labelVlrSituacaoCot.setMinimumSize(new Dimension(80, 20));
		labelVlrSituacaoCot.setPreferredSize(new Dimension(80, 20));
		panelCabecalho.add(labelVlrSituacaoCot, c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		// Empty filler with weightx 1 takes the spare width so the header fields stay packed to
		// the left.
		panelCabecalho.add(new JLabel(), c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1;
		c.insets = new Insets(1, 1, 2, 1);
		painelCentral.add(panelCabecalho, c);

		// Fornecedores
		JPanel panelFornecedores = new JPanel(new GridBagLayout());
		panelFornecedores.setBorder(new TitledBorder("Fornecedores"));
		modeloFornecedores.setColumnSize(new int[] {60, 0, 110, 110, 90, 70, 90, 80}, tableFornecedores);
		GridBagConstraints cf = new GridBagConstraints();
		cf.gridx = 0;
		cf.gridy = 0;
		cf.gridwidth = 4;
		cf.fill = GridBagConstraints.BOTH;
		cf.weightx = 1;
		cf.weighty = 1;
		JScrollPane scrollFornecedores = new JScrollPane(tableFornecedores);
		scrollFornecedores.setPreferredSize(new Dimension(100, 110));
		panelFornecedores.add(scrollFornecedores, cf);
		cf = new GridBagConstraints();
		cf.gridy = 1;
		cf.anchor = GridBagConstraints.WEST;
		cf.insets = new Insets(2, 1, 1, 1);
		panelFornecedores.add(labelVencedor, cf);
		labelVlrVencedor.setMinimumSize(new Dimension(250, 20));
		labelVlrVencedor.setPreferredSize(new Dimension(250, 20));
		panelFornecedores.add(labelVlrVencedor, cf);
		cf.fill = GridBagConstraints.HORIZONTAL;
		cf.weightx = 1;
		panelFornecedores.add(new JLabel(), cf);
		cf.fill = GridBagConstraints.NONE;
		cf.weightx = 0;
		buttonVencedor.setMnemonic('V');
		panelFornecedores.add(buttonVencedor, cf);

		// The same constraints object is reused and gridy is bumped for each block, so the panels
		// stack vertically; suppliers and materials get weighty 1 to share extra height, while the
		// observation area below gets 0.
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		painelCentral.add(panelFornecedores, c);

		// Materiais do fornecedor selecionado
		JPanel panelMateriais = new JPanel(new GridBagLayout());
		panelMateriais.setBorder(new TitledBorder("Preços do fornecedor selecionado"));
		modeloMateriais.setColumnSize(new int[] {60, 0, 70, 50, 80, 70, 90, 100, 80, 120}, tableMateriais);
		GridBagConstraints cm = new GridBagConstraints();
		cm.gridx = 0;
		cm.gridy = 0;
		cm.fill = GridBagConstraints.BOTH;
		cm.weightx = 1;
		cm.weighty = 1;
		JScrollPane scrollMateriais = new JScrollPane(tableMateriais);
		scrollMateriais.setPreferredSize(new Dimension(100, 130));
		panelMateriais.add(scrollMateriais, cm);
		cm = new GridBagConstraints();
		cm.gridy = 1;
		cm.anchor = GridBagConstraints.EAST;
		JPanel panelBotoesMaterial = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttonHistorico.setMnemonic('H');
		panelBotoesMaterial.add(buttonHistorico);
		panelMateriais.add(panelBotoesMaterial, cm);

		c.gridy++;
		painelCentral.add(panelMateriais, c);

		// Observação (somente leitura, vem da cotação)
		textObservacao.setLineWrap(true);
		textObservacao.setWrapStyleWord(true);
		textObservacao.setEditable(false);
		JScrollPane scrollObservacao = new JScrollPane(textObservacao);
		scrollObservacao.setBorder(new TitledBorder("Observação"));
		scrollObservacao.setPreferredSize(new Dimension(100, 60));
		scrollObservacao.setMinimumSize(new Dimension(100, 60));
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		painelCentral.add(scrollObservacao, c);

		textCotacao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Loads only while nothing is loaded, so leaving the field afterwards cannot
				// replace a quotation whose winner was already chosen.
				if (!textCotacao.getText().isEmpty() && cotacaoAux == null) {
					CotacaoBean bean = null;
					try {
						// Parsing normalizes the typed code, e.g. " 0042" becomes "42";
						// non-numeric text throws and ends in the load-failure message. The
						// default branch is used here, unlike the search button.
						bean = carregaCotacao(Variaveis.filialPadrao, String.valueOf(Integer.parseInt(textCotacao.getText().trim())));
					} catch (Exception e1) {
						Funcoes.mensagem(FinalizarCotacao.this, "Não foi possível carregar a cotação.", Funcoes.MENSAGEM_AVISO);
						textCotacao.setText("");
						return;
					}
					if (bean == null) {
						Funcoes.mensagem(FinalizarCotacao.this, "Cotação não encontrada.", Funcoes.MENSAGEM_AVISO);
						textCotacao.setText("");
						ScreenUtil.requisitarFoco(textCotacao);
						return;
					}
					// Only open quotations may be finalized; any other situation is rejected and
					// the field cleared before anything is shown.
					if (!bean.getSituacao().equalsIgnoreCase(Tipos.TIPO_COTACAO_ABERTA)) {
						Funcoes.mensagem(FinalizarCotacao.this, "A situação da cotação deve ser \"ABERTA\".", Funcoes.MENSAGEM_AVISO);
						textCotacao.setText("");
						ScreenUtil.requisitarFoco(textCotacao);
						return;
					}
					preencherCampos(bean);
				}
			}
		});

		buttonBuscaCotacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The search is filtered to open quotations, so no situation check is repeated
				// here, and the chosen record's own branch code is used to load it;
				// preencherCampos ignores a null bean.
				CotacaoVO vo = (CotacaoVO) new CotacaoService().pesquisaVO(getTopLevelAncestor(), new CotacaoVO(), "Pesquisando Cotações", new String[] {Tipos.TIPO_COTACAO_ABERTA});
				if (vo == null) {
					return;
				}
				CotacaoBean bean = null;
				try {
					bean = carregaCotacao(String.valueOf(vo.getFilial().getCodigo()), String.valueOf(vo.getCodigo()));
				} catch (Exception e1) {
					Funcoes.mensagem(FinalizarCotacao.this, "Não foi possível carregar dados da cotação.", Funcoes.MENSAGEM_AVISO);
					return;
				}
				preencherCampos(bean);
			}
		});

		tableFornecedores.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate adjusting events are skipped so the materials grid is rebuilt once
				// per selection change.
				if (!e.getValueIsAdjusting()) {
					mostraMateriais(getFornecedorSelecionado());
				}
			}
		});

		// Duplo clique no fornecedor o escolhe como vencedor.
		tableFornecedores.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Going through doClick only when the button is enabled means a double-click gets
				// the same checks as the button and does nothing before a quotation is loaded.
				if (e.getClickCount() == 2 && buttonVencedor.isEnabled()) {
					buttonVencedor.doClick();
				}
			}
		});

		buttonVencedor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CotacaoEntidadeBean fornecedor = getFornecedorSelecionado();
				if (fornecedor == null) {
					Funcoes.mensagem(FinalizarCotacao.this, "Selecione o fornecedor vencedor.", Funcoes.MENSAGEM_AVISO);
					return;
				}
				// A supplier that withdrew is refused, so the winner always comes from the
				// remaining suppliers.
				if (Tipos.TIPO_SITUACAO_FORNECEDOR_COTACAO_DESISTIU.equalsIgnoreCase(fornecedor.getSituacao())) {
					Funcoes.mensagem(FinalizarCotacao.this, "O fornecedor desistiu da cotação e não pode ser o vencedor.", Funcoes.MENSAGEM_AVISO);
					return;
				}
				defineVencedor(fornecedor);
			}
		});

		buttonHistorico.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = tableMateriais.getSelectedRow();
				if (row < 0 || cotacaoAux == null) {
					Funcoes.mensagem(FinalizarCotacao.this, "Selecione um material.", Funcoes.MENSAGEM_AVISO);
					return;
				}
				// The material is taken from the bean stored in the hidden column of the selected
				// row, and the current quotation code is passed along with it to the history
				// window.
				MaterialVO material = ((CotacaoMaterialEntidadeBean) modeloMateriais.getValueAt(row, COLUNA_OBJETO_MATERIAL)).getCotacaoMaterial().getMaterial();
				JanelaHistoricoCotacao janela = JanelaHistoricoCotacao.novaInstancia(Laboratorio.getInstancia(), material.getCodigo().toString(), material.getDescricao(), cotacaoAux.getCodigo().toString());
				if (janela != null) {
					janela.setVisible(true);
				}
			}
		});

		// The screen starts cleared at status 1, so every control is disabled until novo is
		// pressed.
		limparCampos();
		setStatus(1);
		controlaCampos();
	}

	public static long getModuloAcesso() {
		return Long.parseLong("1200100400");
	}

	private CotacaoBean carregaCotacao(String filial, String codigo) throws Exception {
		// The wait message is hidden in finally, so it disappears whether the service returns a
		// bean, returns null or throws.
		SplashMensagem janelaEspera = SplashMensagem.getInstancia(this);
		janelaEspera.mostrar("Carregando cotação");
		try {
			return (CotacaoBean) new CotacaoService().get(filial, codigo);
		} finally {
			janelaEspera.apagar();
		}
	}

	private void preencherCampos(CotacaoBean cotacao) {
		if (cotacao == null) {
			return;
		}
		// Assigned before controlaCampos runs at the end, so the code field and search lock and
		// the winner and history buttons unlock.
		cotacaoAux = cotacao;
		textCotacao.setText(String.valueOf(cotacao.getCodigo()));
		labelVlrUsuario.setText(cotacao.getUsuario() != null ? cotacao.getUsuario().getCodigo() : "");
		labelVlrSituacaoCot.setText(Tipos.tipoCotacao(cotacao.getSituacao()));
		labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm:ss", cotacao.getDataHora()));
		textObservacao.setText(cotacao.getObservacao());

		// Cleared before refilling so lines from a previously shown quotation never mix into price
		// comparisons.
		listaMateriaisFornecedores.clear();
		if (cotacao.getMaterialEntidadeCotacao() != null) {
			listaMateriaisFornecedores.addAll(cotacao.getMaterialEntidadeCotacao());
		}
		modeloFornecedores.clear();
		if (cotacao.getEntidadesCotacao() != null) {
			Iterator<CotacaoEntidadeBean> it = cotacao.getEntidadesCotacao().iterator();
			while (it.hasNext()) {
				CotacaoEntidadeBean entidade = it.next();
				modeloFornecedores.addLine(new Object[] {
					entidade.getEntidade().getCodigo(),
					entidade.getEntidade().getFantasia(),
					entidade.getVendedor(),
					(entidade.getFormaPagamento() == null) ? "" : entidade.getFormaPagamento().getDescricao(),
					entidade.getPrazoEntrega(),
					(entidade.getValorFrete() == null) ? "" : Funcoes.formataDecimal(entidade.getValorFrete()),
					(entidade.getValorTotal() == null) ? "" : Funcoes.formataDecimal("#,##0.00##", entidade.getValorTotal()),
					(entidade.getSituacao() == null) ? "" : Tipos.tipoSituacaoFornecedorCotacao(entidade.getSituacao()),
					entidade
				});
			}
			// Sorting by trade name happens before row 0 is selected, so the first supplier shown
			// is the first one alphabetically.
			modeloFornecedores.ordenarColunaSemTrocarSentido(modeloFornecedores.findColumn("Fantasia"));
		}
		// Shows a supplier that the stored quotation already marks as winner, or blanks the label.
		atualizaVencedor();
		setStatus(3);
		controlaCampos();
		if (modeloFornecedores.getRowCount() > 0) {
			// This selection fires the list listener, which fills the materials grid for the first
			// supplier; with no suppliers the grid stays empty.
			tableFornecedores.getSelectionModel().setSelectionInterval(0, 0);
		}
	}

	private CotacaoEntidadeBean getFornecedorSelecionado() {
		int row = tableFornecedores.getSelectedRow();
		// Null when no row is selected; buttonVencedor and mostraMateriais both handle that case.
		if (row < 0) {
			return null;
		}
		return (CotacaoEntidadeBean) modeloFornecedores.getValueAt(row, COLUNA_OBJETO_FORNECEDOR);
	}

	/**
	 * Mostra os preços do fornecedor, com o menor preço unitário líquido de cada material entre
	 * os fornecedores que não desistiram e têm o preço como "Preço OK".
	 */
	private void mostraMateriais(CotacaoEntidadeBean fornecedor) {
		modeloMateriais.clear();
		if (fornecedor == null) {
			return;
		}
		for (CotacaoMaterialEntidadeBean cotMatEnt : listaMateriaisFornecedores) {
			// Keeps only lines of the given supplier, matched by integer entity code; lines
			// without a supplier or entity are skipped.
			if (cotMatEnt.getCotacaoEntidade() == null || cotMatEnt.getCotacaoEntidade().getEntidade() == null
					|| cotMatEnt.getCotacaoEntidade().getEntidade().getCodigo().intValue() != fornecedor.getEntidade().getCodigo().intValue()) {
				continue;
			}
			MaterialVO material = cotMatEnt.getCotacaoMaterial().getMaterial();
			// The lowest price is computed per material across all suppliers, so the row can point
			// to a cheaper competitor even when the selected supplier is not the best.
			CotacaoMaterialEntidadeBean menor = getMenorPreco(material.getCodigo());
			modeloMateriais.addLine(new Object[] {
				material.getCodigo(),
				material.getDescricao(),
				Funcoes.formataDecimal(cotMatEnt.getQuantidade() == null ? cotMatEnt.getCotacaoMaterial().getQuantidade() : cotMatEnt.getQuantidade()),
				material.getUnidadeMedida() == null ? "" : material.getUnidadeMedida().getCodigo(),
				(cotMatEnt.getValorUnitario() == null) ? "" : Funcoes.formataDecimal("#,##0.00##", cotMatEnt.getValorUnitario()),
				(cotMatEnt.getValorDesconto() == null) ? "" : Funcoes.formataDecimal(cotMatEnt.getValorDesconto()),
				(cotMatEnt.getValorTotal() == null) ? "" : Funcoes.formataDecimal("#,##0.00##", cotMatEnt.getValorTotal()),
				(cotMatEnt.getSituacao() == null) ? "" : Tipos.situacaoMaterialFornecedor(cotMatEnt.getSituacao()),
				(menor == null) ? "" : Funcoes.formataDecimal("#,##0.00##", getUnitarioLiquido(menor)),
				(menor == null) ? "" : getFantasia(menor.getCotacaoEntidade().getEntidade().getCodigo()),
				cotMatEnt
			});
		}
		modeloMateriais.ordenarColunaSemTrocarSentido(modeloMateriais.findColumn("Material"));
	}

	/**
	 * Picks, for one material, the line with the lowest net unit price among lines with "Preço OK"
	 * situation, a positive net price and a supplier that did not withdraw. The strict comparison
	 * keeps the first line found on ties. Example: supplier A totals 100 for 10 units (10.0) and B
	 * totals 90 for 10 (9.0), so B is returned unless B withdrew. Returns null when no line
	 * qualifies.
	 */
	private CotacaoMaterialEntidadeBean getMenorPreco(Integer codigoMaterial) {
		CotacaoMaterialEntidadeBean menor = null;
		for (CotacaoMaterialEntidadeBean aux : listaMateriaisFornecedores) {
			if (aux.getCotacaoMaterial().getMaterial().getCodigo().intValue() != codigoMaterial.intValue()
					|| !Tipos.TIPO_SITUACAO_MATERIAL_FORNECEDOR_PRECO_OK.equalsIgnoreCase(aux.getSituacao())
					|| getUnitarioLiquido(aux) <= 0D
					|| Tipos.TIPO_SITUACAO_FORNECEDOR_COTACAO_DESISTIU.equalsIgnoreCase(getSituacaoFornecedor(aux.getCotacaoEntidade().getEntidade().getCodigo()))) {
				continue;
			}
			if (menor == null || getUnitarioLiquido(aux) < getUnitarioLiquido(menor)) {
				menor = aux;
			}
		}
		return menor;
	}

	/**
	 * Total do item dividido pela quantidade (já com o desconto); 0 sem quantidade ou total.
	 */
	private double getUnitarioLiquido(CotacaoMaterialEntidadeBean cotMatEnt) {
		// Without total or with zero or negative quantity the result is 0, which getMenorPreco
		// treats as ineligible.
		if (cotMatEnt.getValorTotal() == null || cotMatEnt.getQuantidade() == null || cotMatEnt.getQuantidade() <= 0D) {
			return 0D;
		}
		// Example: total 250 for quantity 4 gives 62.5. Only the line's own quantity is used here,
		// not the requested quantity that the grid falls back to.
		return cotMatEnt.getValorTotal() / cotMatEnt.getQuantidade();
	}

	/**
	 * Linear scan of the supplier grid by entity code; returns the first match or null.
	 */
	private CotacaoEntidadeBean getFornecedor(Integer codigoEntidade) {
		for (int i = 0; i < modeloFornecedores.getRowCount(); i++) {
			CotacaoEntidadeBean aux = (CotacaoEntidadeBean) modeloFornecedores.getValueAt(i, COLUNA_OBJETO_FORNECEDOR);
			if (aux.getEntidade().getCodigo().intValue() == codigoEntidade.intValue()) {
				return aux;
			}
		}
		return null;
	}

	private String getFantasia(Integer codigoEntidade) {
		CotacaoEntidadeBean aux = getFornecedor(codigoEntidade);
		// An empty string for a supplier not in the grid, so the materials row still renders.
		return aux == null ? "" : aux.getEntidade().getFantasia();
	}

	private String getSituacaoFornecedor(Integer codigoEntidade) {
		CotacaoEntidadeBean aux = getFornecedor(codigoEntidade);
		return aux == null ? null : aux.getSituacao();
	}

	/**
	 * Marca o fornecedor como vencedor; um vencedor anterior volta a "Aberto".
	 */
	private void defineVencedor(CotacaoEntidadeBean vencedor) {
		// Compares by identity, so the argument must be the very bean stored in the grid;
		// afterwards at most one row is winner, and situations other than winner, such as
		// withdrawn, are left untouched. Every row's situation cell is rewritten from its bean.
		for (int i = 0; i < modeloFornecedores.getRowCount(); i++) {
			CotacaoEntidadeBean aux = (CotacaoEntidadeBean) modeloFornecedores.getValueAt(i, COLUNA_OBJETO_FORNECEDOR);
			if (aux == vencedor) {
				aux.setSituacao(Tipos.TIPO_SITUACAO_FORNECEDOR_COTACAO_VENCEDOR);
			} else if (Tipos.TIPO_SITUACAO_FORNECEDOR_COTACAO_VENCEDOR.equalsIgnoreCase(aux.getSituacao())) {
				aux.setSituacao(Tipos.TIPO_SITUACAO_FORNECEDOR_COTACAO_ABERTO);
			}
			modeloFornecedores.setValueAt(Tipos.tipoSituacaoFornecedorCotacao(aux.getSituacao()), i, modeloFornecedores.findColumn("Situação"));
		}
		atualizaVencedor();
	}

	/**
	 * Returns the first winner in grid order, or null.
	 */
	private CotacaoEntidadeBean getVencedor() {
		for (int i = 0; i < modeloFornecedores.getRowCount(); i++) {
			CotacaoEntidadeBean aux = (CotacaoEntidadeBean) modeloFornecedores.getValueAt(i, COLUNA_OBJETO_FORNECEDOR);
			if (Tipos.TIPO_SITUACAO_FORNECEDOR_COTACAO_VENCEDOR.equalsIgnoreCase(aux.getSituacao())) {
				return aux;
			}
		}
		return null;
	}

	private void atualizaVencedor() {
		CotacaoEntidadeBean vencedor = getVencedor();
		labelVlrVencedor.setText(vencedor == null ? "" : vencedor.getEntidade().getCodigo() + " - " + vencedor.getEntidade().getFantasia());
	}

	private void controlaCampos() {
		// Status 2 or 3 enables the screen; within it, code entry and search work only before a
		// quotation is loaded, winner and history only after.
		boolean habilitar = getStatus() == 2 || getStatus() == 3;
		textCotacao.setEnabled(habilitar && cotacaoAux == null);
		buttonBuscaCotacao.setEnabled(habilitar && cotacaoAux == null);
		buttonVencedor.setEnabled(habilitar && cotacaoAux != null);
		buttonHistorico.setEnabled(habilitar && cotacaoAux != null);
		tableFornecedores.setEnabled(habilitar);
		tableMateriais.setEnabled(habilitar);
	}

	/**
	 * Status is left unchanged; callers set it and then call controlaCampos.
	 */
	private void limparCampos() {
		textCotacao.setText("");
		labelVlrUsuario.setText("");
		labelVlrData.setText("");
		labelVlrSituacaoCot.setText("");
		labelVlrVencedor.setText("");
		textObservacao.setText("");
		modeloMateriais.clear();
		modeloFornecedores.clear();
		listaMateriaisFornecedores.clear();
		cotacaoAux = null;
	}

	@Override
	public void novo() {
		// Status 2 enables code entry and search because cotacaoAux was just reset to null.
		limparCampos();
		setStatus(2);
		controlaCampos();
		ScreenUtil.requisitarFoco(textCotacao);
	}

	@Override
	public boolean validaCampos() {
		// Saving needs a loaded quotation and exactly the state getVencedor reports as a chosen
		// winner.
		if (cotacaoAux == null) {
			Funcoes.mensagem(this, "Nenhuma cotação foi carregada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCotacao);
			return false;
		}
		if (getVencedor() == null) {
			Funcoes.mensagem(this, "O fornecedor vencedor deve ser escolhido.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		return true;
	}

	/**
	 * Grava a cotação finalizada com o fornecedor vencedor. CotacaoService.update regrava os itens
	 * da cotação e desfaz tudo em caso de erro.
	 */
	@Override
	public void salvar() {
		if (!validaCampos()) {
			return;
		}
		// validaCampos already ensured getVencedor is not null, so reading its trade name here
		// cannot fail on a missing winner.
		if (Funcoes.mensagem(this, "Confirma a finalização da cotação com o fornecedor " + getVencedor().getEntidade().getFantasia() + "?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
			return;
		}
		// Situation and closing date are set on the bean before the write, because the service
		// persists this object as it stands.
		cotacaoAux.setSituacao(Tipos.TIPO_COTACAO_FINALIZADA);
		cotacaoAux.setDataFechamento(new Date());
		try {
			// The value 1, the default branch and getCopiaFiliais are passed through unchanged;
			// Conexao.arquivaSQL runs only if this call returns without an exception.
			new CotacaoService().gravaAutoCopiaSemCommit(cotacaoAux, 1, Variaveis.filialPadrao, getCopiaFiliais());
			Conexao.arquivaSQL();
			limparCampos();
			setStatus(1);
			controlaCampos();
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {}
			// On failure the bean is put back to open with no closing date, and the screen is not
			// cleared, so the user can retry with the same winner.
			cotacaoAux.setSituacao(Tipos.TIPO_COTACAO_ABERTA);
			cotacaoAux.setDataFechamento(null);
			Funcoes.mensagem(this.getTopLevelAncestor(), "Não foi possível finalizar a cotação.", Funcoes.MENSAGEM_AVISO);
		}
	}

	/**
	 * Returns null here and is protected, so a subclass can supply a different value for the copy
	 * argument of the save.
	 */
	protected String getCopiaFiliais() {
		return null;
	}

	@Override
	public void cancelar() {
		// Nothing is cleared unless the user answers yes.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	/**
	 * Left empty; their buttons were not put back into painelBotoes in the constructor.
	 */
	@Override
	@Deprecated
	public void editar() {}

	@Override
	@Deprecated
	public void excluir() {}

	@Override
	public void fechar() {
		// At status 1 the screen hides at once; otherwise it hides only after the user confirms.
		if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			setVisible(false);
		}
	}

	@Override
	public String getRetornoParaPesquisa() {
		return null;
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	@Override
	public void pressioneiF2() {
		// F2 opens the search only while the code field has focus, and doClick does nothing if the
		// button is disabled.
		if (textCotacao.hasFocus()) {
			buttonBuscaCotacao.doClick();
		}
	}
}
