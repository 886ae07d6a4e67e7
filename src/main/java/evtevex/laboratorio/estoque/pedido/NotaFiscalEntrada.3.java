package evtevex.laboratorio.estoque.pedido;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.VisualizarPesquisaFornecedor;
import evtevex.laboratorio.estoque.SolicitarLoteMaterial;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.service.estoque.MaterialService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class NotaFiscalEntrada extends FrmCadPadrao implements ActionListener, FocusListener {

	// ATRIBUTOS
	// ---------------------------------------------------------------------------------------------------------------
	// GERAL
	private JButton buttonOpcoes = new JButton("Opções ▼");
	private JButton buttonBuscaSerie = ComponenteFactory.novoJButton(this, true);
	private JButton buttonBuscaDataEmissao = ComponenteFactory.novoJButton(this, true);
	// NOTA
	private JButton buttonBuscaCadastro = ComponenteFactory.novoJButton(this, true);
	// MATERIAL
	private JButton buttonOKMaterial = ComponenteFactory.novoJButton("OK", this);
	// PARCELAS
	private JButton buttonBuscaForma = ComponenteFactory.novoJButton(this, true);
	private JButton buttonBuscaDataParcela = ComponenteFactory.novoJButton(this, true);
	private JButton buttonOKParcela = ComponenteFactory.novoJButton("OK", this);

	// RATEIO
	private JButton buttonRateioFrete = ComponenteFactory.novoJButton("÷", this);

	private final JPopupMenu menuOpcoes = new JPopupMenu();
	private final JMenuItem itemImportarNotaFiscalEntrada = ComponenteFactory.novoJMenuItem(menuOpcoes, "Importar Nota Fiscal de Entrada", this);
	private final JMenuItem itemImportarPedidoCompra = ComponenteFactory.novoJMenuItem(menuOpcoes, "Importar pedido de compra", this);
	private final JMenuItem itemVisualizaPesquisaFornecedor = ComponenteFactory.novoJMenuItem(menuOpcoes, "Visualizar histórico de pesquisa", this);

	// GERAL
	private TTextField textDataEmissao = new TTextField(10, 4);
	// NOTA
	private TTextField textDescontoNota = new TTextField(8, 2);
	// PARCELAS
	private TTextField textParcela = new TTextField(3, 1);
	private TTextField textDataParcela = new TTextField(10, 4);
	private TTextField textValorParcela = new TTextField(10, 2);
	// MATERIAL
	private TTextField textValorDesconto;
	private TTextField textIcms;
	private TTextField textIpi;
	private TTextField textMaterial = new TTextField(18, 3);
	private TTextField textQuantidade;
	private TTextField textUnitario;

	// FRETE
	private TTextField textFrete = new TTextField(10, 2);

	private JLabel labelVlrSubTotalNota = new JLabel();
	private JLabel labelVlrTotal = ComponenteFactory.novoJLabel("", new Dimension(80, 20), new TitledBorder(""));
	// PARCELAS
	private JLabel labelParcela = new JLabel("Parcela");
	private JLabel labelVencimentoParcela = new JLabel("Vencimento");
	private JLabel labelValorParcela = new JLabel("Valor");

	// MATERIAL/IMPOSTOS
	private JLabel labelVlrTotalIpi = new JLabel();
	private JLabel labelVlrTotalIcms = new JLabel();

	// MATERIAL/DADOS MATERIAL
	private JLabel labelDescricaoMaterial = new JLabel();
	private JLabel labelVlrTotalMaterial = new JLabel();

	// NOTA
	private JComboBox comboDesconto = new JComboBox<>(new String[] { "$", "%" });
	// MATERIAL
	private JComboBox comboIpi = new JComboBox<>(new String[] { "$", "%" });
	private JComboBox comboIcms = new JComboBox<>(new String[] { "$", "%" });

	// TABELAS
	// MATERIAL
	private ModeloGridTable modeloMateriais = null;
	private JTable tableMateriais = null;
	// PARCELA
	private JTable tableParcela = null;
	// POP
	private JMenuItem itemParcela = ComponenteFactory.novoJMenuItem(pop, "Editar parcela", this);
	private JMenuItem itemPlano = ComponenteFactory.novoJMenuItem(pop, "Editar plano de contas/centro de custos", this);
	private JMenuItem itemEditarMaterial = ComponenteFactory.novoJMenuItem(popMaterial, "Editar", this);
	private JMenuItem itemVisualizarLote = ComponenteFactory.novoJMenuItem(popMaterial, "Visualizar Lotes", this);

	// FRETE
	private JPopupMenu menuFrete = new JPopupMenu();

	private MaterialBean materialAux = null;
	private boolean isAlterandoMaterial = false;

	private NotaFiscalBean notaFiscalAux = null;

	private boolean notaMovimentouEstoque = false;
	private boolean conferenciaMovimentouEstoque = false;

	/**
	 * Read once when the class loads, so a change to these parameters only takes effect on the
	 * next run.
	 */
	private static final int CASAS = ParametrosGerais.getCasasPrecoExame();
	private static final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
	/**
	 * Read per screen instance and decides which column order montaColunas returns.
	 */
	private boolean alterarOrdemCamposNota = ParametrosLocais.isTrue("alteraPreenchimentoTelaNotaFiscalEntrada");

	// MÉTODOS
	// ---------------------------------------------------------------------------------------------------------------

	private String[] montaColunas() {
		// Both column orders keep "Objeto" at index 10 and "ObjetoMaterial" at index 11, which
		// calculaTotais, editarMaterial and editarVisualizarLotes read by fixed index. Only the
		// visible columns may be reordered.
		if (!alterarOrdemCamposNota) {
			return new String[] { "#", "Material", "Unitário", "Qtde.", "Desc.", "Vlr. IPI", "% IPI", "Vlr. ICMS", "% ICMS", "Valor", "Objeto", "ObjetoMaterial" };
		} else {
			return new String[] { "#", "Material", "Qtde.", "Unitário", "Desc.", "Vlr. ICMS", "% ICMS", "Vlr. IPI", "% IPI", "Valor", "Objeto", "ObjetoMaterial" };
		}
	}

	private void montaPanelBotoes() {
		// IMPORTAR
		// ---------------------------------------------------------------------------------------------------------------------
		JPanel panelImportar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelImportar.add(buttonOpcoes);

		// PAINEL DE BOTÕES BÁSICOS
		// --------------------------------------------------------------------------------------------------------------
		JPanel panelBotoesBasicos = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoesBasicos.add(botaoNovo);
		panelBotoesBasicos.add(botaoEditar);
		panelBotoesBasicos.add(botaoSalvar);
		panelBotoesBasicos.add(botaoCancelar);
		panelBotoesBasicos.add(botaoFechar);

		// ADICIONA OS BOTÕES A APLICAÇÃO
		// -----------------------------------------------------------------------------------------------
		painelBotoes.removeAll();
		painelBotoes.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0;
		c.weightx = 1.0;
		painelBotoes.add(panelImportar, c);
		c.gridx++;
		painelBotoes.add(panelBotoesBasicos, c);
	}

	/**
	 * Recomputes the footer labels from the item rows. With no rows, every label is reset to zero.
	 */
	private void calculaTotais() {
		if (modeloMateriais.getRowCount() > 0) {
			BigDecimal subtotal = new BigDecimal("0").setScale(4, ROUND);
			BigDecimal valorIpi = new BigDecimal("0").setScale(4, ROUND);
			BigDecimal valorIcms = new BigDecimal("0").setScale(4, ROUND);

			// Each item adds unit price times quantity, minus its own discount, at 4 decimal
			// places. For example, 10.50 x 3 = 31.5000, and a 1.50 discount leaves 30.0000.
			for (int i = 0; i < modeloMateriais.getRowCount(); i++) {
				NotaFiscalMaterialBean beanMaterial = (NotaFiscalMaterialBean) modeloMateriais.getValueAt(i, 10);

				subtotal = subtotal.add((new BigDecimal(beanMaterial.getValorUnitario().toString())).multiply(new BigDecimal(beanMaterial.getQuantidade().toString()))
						.setScale(4, ROUND));

				subtotal = subtotal.subtract(new BigDecimal(beanMaterial.getValorDesconto().toString()).setScale(4, ROUND));

				valorIpi = valorIpi.add(new BigDecimal(beanMaterial.getValorIpi().toString()).setScale(4, ROUND));

				valorIcms = valorIcms.add(new BigDecimal(beanMaterial.getValorIcms().toString()).setScale(4, ROUND));
			}

			labelVlrSubTotalNota.setText(Funcoes.formataDecimal("###,##0.00##", subtotal.setScale(4, ROUND).doubleValue()));

			// Total = IPI + ICMS + subtotal - note discount + freight, rounded to 2 places at the
			// end. For example, subtotal 30, IPI 2, ICMS 3, a 10% discount (3.00) and freight 5
			// give 37.00.
			BigDecimal total = new BigDecimal("0").setScale(ParametrosGerais.getCasasPrecoExame(), ROUND);

			total = total.add(valorIpi);
			total = total.add(valorIcms);

			// "$" subtracts the typed amount directly. "%" takes that percentage of the item
			// subtotal only, so taxes and freight are never discounted. An empty field counts as 0
			// in both modes.
			if (comboDesconto.getSelectedItem().equals("$")) {
				total = total.add(subtotal);
				total = total.subtract(
						new BigDecimal(textDescontoNota.getText().isEmpty() ? "0" : Funcoes.limpaDecimal(textDescontoNota.getText())).setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
			} else {
				total = total.add(subtotal);
				BigDecimal valorDesc = subtotal.multiply(new BigDecimal(textDescontoNota.getText().isEmpty() ? "0" : Funcoes.limpaDecimal(textDescontoNota.getText())).setScale(4, ROUND));

				// The percentage discount is divided by 100 with CASAS decimal places before it is
				// subtracted.
				valorDesc = valorDesc.divide(new BigDecimal("100").setScale(4, ROUND), CASAS, ROUND);

				total = total.subtract(valorDesc);
			}

			// Freight is added after the discount, so a percentage discount never applies to it.
			total = total.add(new BigDecimal(textFrete.getText().isEmpty() ? "0" : Funcoes.limpaDecimal(textFrete.getText())));

			total = total.setScale(2, ParametrosGerais.getArredondamentoPrecoExame());

			labelVlrTotal.setText(Funcoes.formataDecimal("###,##0.00", total.doubleValue()));

			labelVlrTotalIcms.setText(Funcoes.formataDecimal(valorIcms.doubleValue()));
			labelVlrTotalIpi.setText(Funcoes.formataDecimal(valorIpi.doubleValue()));
		} else {
			labelVlrSubTotalNota.setText(Funcoes.formataDecimal(0.0));
			labelVlrTotal.setText(Funcoes.formataDecimal(0.0));
			labelVlrTotalIcms.setText(Funcoes.formataDecimal(0.0));
			labelVlrTotalIpi.setText(Funcoes.formataDecimal(0.0));
		}
	}

	private void montaPanelParcela(JPanel panel) {
		panel.setLayout(new BorderLayout());

		JPanel topo = new JPanel(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		g.anchor = GridBagConstraints.WEST;
		g.gridx = 0;
		g.gridy = 0;
		labelParcela.setLabelFor(textParcela);
		labelParcela.setDisplayedMnemonic('P');
		topo.add(labelParcela, g);

		g.gridx = 1;
		topo.add(labelVencimentoParcela, g);

		g.gridx = 3;
		topo.add(labelValorParcela, g);

		g.gridy = 1;
		g.gridx = 0;
		textParcela.setMinimumSize(new Dimension(50, 20));
		textParcela.setPreferredSize(new Dimension(50, 20));
		topo.add(textParcela, g);

		g.gridx = 1;
		textDataParcela.setMinimumSize(new Dimension(85, 20));
		textDataParcela.setPreferredSize(new Dimension(85, 20));
		topo.add(textDataParcela, g);

		g.gridx = 2;
		buttonBuscaDataParcela.setPreferredSize(new Dimension(20, 20));
		buttonBuscaDataParcela.setMinimumSize(new Dimension(20, 20));
		topo.add(buttonBuscaDataParcela, g);

		g.gridx = 3;
		textValorParcela.setPreferredSize(new Dimension(80, 20));
		textValorParcela.setMinimumSize(new Dimension(80, 20));
		topo.add(textValorParcela, g);

		g.gridx = 4;
		buttonOKParcela.setPreferredSize(new Dimension(40, 20));
		buttonOKParcela.setMinimumSize(new Dimension(40, 20));
		topo.add(buttonOKParcela, g);
		panel.add(topo, BorderLayout.NORTH);

		JScrollPane e = new JScrollPane(tableParcela);
		e.setPreferredSize(new Dimension(275, 20));

		panel.add(e, BorderLayout.CENTER);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonBuscaDataEmissao) {
			Funcoes.mostraData(textDataEmissao, buttonBuscaDataEmissao, (JPanel) textDataEmissao.getParent(), true);
		} else if (e.getSource() == buttonBuscaDataParcela) {
			Funcoes.mostraData(textDataParcela, buttonBuscaDataParcela, (JPanel) textDataParcela.getParent(), true);
		} else if (e.getSource() == buttonBuscaSerie) {
			pesquisaSerie();
		} else if (e.getSource() == buttonBuscaForma) {
			pesquisaFormaPagto();
		} else if (e.getSource() == buttonBuscaCadastro) {
			pesquisaCadastro();
		} else if (e.getSource() == buttonOKParcela) {
			okParcela();
		} else if (e.getSource() == buttonOKMaterial) {
			okMaterial();
		} else if (e.getSource() == itemParcela) {
			editarParcelas(tableParcela.getSelectedRow());
		} else if (e.getSource() == itemPlano) {
			editarPlanoCusto(tableParcela.getSelectedRow());
		} else if (e.getSource() == buttonOpcoes) {
			// The Y offset uses the popup's height plus one pixel so the menu opens above the
			// button rather than over it.
			menuOpcoes.show(buttonOpcoes.getParent(), buttonOpcoes.getX(), buttonOpcoes.getY() - menuOpcoes.getPreferredSize().height - 1);
		} else if (e.getSource() == buttonRateioFrete) {
			menuFrete.show(buttonRateioFrete, buttonRateioFrete.getParent().getX(), buttonRateioFrete.getY());
		} else if (e.getSource() == itemEditarMaterial) {
			editarMaterial();
		} else if (e.getSource() == itemVisualizarLote) {
			editarVisualizarLotes(materialAux, null, true);
		} else if (e.getSource().equals(itemImportarPedidoCompra)) {
			importarPedidoCompra();
		} else if (e.getSource().equals(itemImportarNotaFiscalEntrada)) {
			importarNotaFiscalEntrada();
		} else if (e.getSource().equals(itemVisualizaPesquisaFornecedor)) {
			VisualizarPesquisaFornecedor visualizaHistorico = new VisualizarPesquisaFornecedor(Laboratorio.getInstancia(), notaFiscalAux, true);
			visualizaHistorico.setVisible(true);
		}
	}

	private void editarVisualizarLotes(MaterialBean bean, NotaFiscalMaterialBean notaBean, boolean visualizarLote) {
		int row = -1;
		// When viewing lots, or when no beans are passed in, the material and its note item are
		// taken from the selected table row through the hidden columns 11 and 10.
		if (visualizarLote || (bean == null && notaBean == null)) {
			row = tableMateriais.getSelectedRow();
			bean = (MaterialBean) modeloMateriais.getValueAt(row, 11);
			notaBean = (NotaFiscalMaterialBean) modeloMateriais.getValueAt(row, 10);
		}

		try {
			// The lot dialog opens only for materials that request lots, and only when stock type
			// "N" is configured or the user is just viewing.
			if ((ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("N") || visualizarLote) && bean.getSolicitarLote()) {
				CelulaEstoqueVO celula = new CelulaEstoqueService().getCelulaPadraoVO(Variaveis.filialPadrao);

				// The starting quantity is the lot quantity minus the quantity already consumed,
				// both in the default stock cell of the default branch.
				Double qtdeOriginal = bean.getQuantidadeLotes(celula) - bean.getQuantidadeConsumidaLotes(celula);

				MaterialVO matVO = null;
				// When viewing outside status 2, the lots tied to this note are loaded from the
				// service, and the dialog opens in mode 2 with them. Otherwise the material's own
				// lots are shown in mode 0.
				if (getStatus() != 2 && visualizarLote) {
					matVO = (MaterialVO) bean.toVO();
					new MaterialService().carregarDadosLotesNotaEntrada(matVO, (NotaFiscalVO) notaFiscalAux.toVO());
				}

				SolicitarLoteMaterial lote = new SolicitarLoteMaterial(
						(Frame) getTopLevelAncestor(),
						bean.getCodigo(),
						bean.getDescricao(),
						bean.getUnidadeMedida().getCodigo(),
						bean.getFichaTecnica(),
						getStatus() != 2 && visualizarLote ? matVO.getLotes() : bean.getLotes(),
						getStatus() != 2 && visualizarLote ? 2 : 0,
						qtdeOriginal, notaBean.getQuantidade(),
						null, null, celula, false, null, false); // dados para validações

				if (lote != null) {
					lote.setVisible(true);
					if (lote.getOK()) {
						// The chosen lots replace the material's lots. Their quantities are then
						// summed into quantidadeInformadaLotes, which stays 0 when no lots come
						// back.
						bean.setLotes(lote.getLotes());

						Double qtde = 0d;
						if (bean.getLotes() != null && !bean.getLotes().isEmpty()) {
							for (int i = 0; i < lote.getLotes().size(); i++) {
								qtde += ((MaterialLoteBean) bean.getLotes().get(i)).getQuantidade();
							}
						}

						bean.setQuantidadeInformadaLotes(qtde);
					} else if (!visualizarLote) {
						Funcoes.mensagem(this, "Os lotes do material devem ser informados.", 2);
					}
				}
			}
		} catch (Exception e) {
			// Any failure while loading the cell or the lots is shown to the user and ends the
			// method, leaving the material's lots unchanged.
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados do material (configurando lotes).\n" + e.getMessage(), e.getStackTrace());
		}
	}

	private void editarMaterial() {
		int row = tableMateriais.getSelectedRow();
		// Does nothing when no row is selected.
		if (row >= 0) {
			// Hidden flag marking whether the item was added during this edit. Only items that
			// were not just added are blocked in the first check.
			Boolean isMaterialNovo = (Boolean) modeloMateriais.getValueAt(row, 12);

			// Items of a note already saved cannot be changed in status 3 when stock is moved on
			// note creation ("N"). They also cannot be changed once the note or its receiving
			// check has moved stock.
			if (!isMaterialNovo && getStatus() == 3 && ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("N")) {
				Funcoes.mensagem(this, "O sistema está configurado para movimentar estoque ao criar a nota fiscal de entrada.\n"
						+ "Não é possível editar os ítens da nota fiscal de entrada.", 2);
				return;
			} else if (notaMovimentouEstoque) {
				Funcoes.mensagem(this, "A nota fiscal de entrada movimentou estoque.\n" + "Não é possível editar os ítens.", 2);
				return;
			} else if (conferenciaMovimentouEstoque) { // conferência de entrada
				Funcoes.mensagem(this, "A conferência de entrada da nota movimentou estoque.\n" + "Não é possível editar os ítens.", 2);
				return;
			}

			NotaFiscalMaterialBean material = (NotaFiscalMaterialBean) modeloMateriais.getValueAt(row, 10);

			// From here the entry fields refer to an existing row, so the OK button has to treat
			// this as a change and not a new item.
			isAlterandoMaterial = true;
			materialAux = (MaterialBean) modeloMateriais.getValueAt(row, 11);

			textMaterial.setText(String.valueOf(material.getMaterial().getCodigo()));
			labelDescricaoMaterial.setText(material.getMaterial().getDescricao());
			textUnitario.setText(Funcoes.formataDecimal("#,##0.0000", material.getValorUnitario().doubleValue()));
			textQuantidade.setText(Funcoes.formataDecimal(material.getQuantidade().doubleValue()));
			textIcms.setText(Funcoes.formataDecimal("#,##0.00##", material.getValorIcms().doubleValue()));
			textIpi.setText(Funcoes.formataDecimal("#,##0.00##", material.getValorIpi().doubleValue()));
			textValorDesconto.setText(Funcoes.formataDecimal(material.getValorDesconto().doubleValue()));
			labelVlrTotalMaterial.setText(Funcoes.formataDecimal("#,##0.00##", material.getValorTotal().doubleValue()));

			// The fields above are filled with amounts, so the tax combos are reset to "$" to
			// match them. Leaving "%" would make those amounts be read as percentages.
			comboIpi.setSelectedItem("$");
			comboIcms.setSelectedItem("$");

			// Field enabling must be settled before focus is requested, because focus is only
			// taken when the material field is still focusable and enabled.
			controlaCampos();

			if (textMaterial.isFocusable() && textMaterial.isEnabled()) {
				textMaterial.grabFocus();
			}
		}
	}
}
