package evtevex.laboratorio.estoque.pedido;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.VisualizarMateriaisAlternativos;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.service.estoque.MaterialService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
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
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Form for entering and editing incoming invoices: header (series, number, issue date, supplier),
 * item grid, totals with freight and discount, payment terms with their installments, and notes.
 */
public class NotaFiscalEntrada extends FrmCadPadrao implements ActionListener, FocusListener {

	/**
	 * When true, the Delete key on the item grid does nothing, so imported items cannot be removed
	 * one by one.
	 */
	private boolean isImportacaoNota = false;

	/**
	 * Permission IDs checked through Acesso.getAcesso; they gate the installment popup items and
	 * the import menu entry.
	 */
	private static final long ACESSO_ALTERAR_PARCELAMENTO = Long.parseLong("1200200302");
	private static final long ACESSO_ALTERAR_PLANO_CONTAS_CENTRO_CUSTO_PARCELAS = Long.parseLong("1200200304");
	private static final long ACESSO_IMPORTAR_NOTA_FISCAL_ENTRADA = Long.parseLong("1200200306");

	private JButton
			buttonOpcoes = new JButton("Opções ▼"),
			buttonBuscaSerie = ComponenteFactory.novoJButton(this, true),
			buttonBuscaDataEmissao = ComponenteFactory.novoJButton(this, true),
			buttonBuscaCadastro = ComponenteFactory.novoJButton(this, true),
			buttonBuscaMaterial = ComponenteFactory.novoJButton(this, true),
			buttonOKMaterial = ComponenteFactory.novoJButton("OK", this),
			buttonBuscaForma = ComponenteFactory.novoJButton(this, true),
			buttonBuscaDataParcela = ComponenteFactory.novoJButton(this, true),
			buttonRateioFrete = ComponenteFactory.novoJButton("÷", this);


	private final JMenuItem itemImportarNotaFiscalEntrada = ComponenteFactory.novoJMenuItem(menuOpcoes,"Importar Nota Fiscal de Entrada", this);

	private TTextField
			textCodigoSerie = new TTextField(2),
			textNumero = new TTextField(8, 1),
			textDataEmissao = new TTextField(10, 4),
			textCodigoCadastro = new TTextField(8, 1),
			textDescontoNota = new TTextField(8, 2),
			textValorMaterial = new TTextField(10, 2),
			textCodigoForma = new TTextField(5, 1),
			textParcela = new TTextField(3, 1),
			textDataParcela = new TTextField(10, 4),
			textValorDesconto, textIcms, textIpi,
			textMaterial = new TTextField(18, 3),
			textQuantidade, textUnitario,
			textFrete = new TTextField(10, 2);


	private JLabel
			labelSerie = ComponenteFactory.novoJLabel("Série:", 'r', null, textCodigoSerie),
			labelDescSerie = new JLabel(),
			labelDataHora = new JLabel(),
			labelNumero = ComponenteFactory.novoJLabel("Número:", 'e', null, textNumero),
			labelDataEmissao = ComponenteFactory.novoJLabel("Data emissão:", 'a', null, textDataEmissao),
			labelFornecedor = ComponenteFactory.novoJLabel("Fornecedor:", 'o', null, textCodigoCadastro),
			labelCadastro = new JLabel(),
			labelDescontoNota = new JLabel("Desconto:"),
			labelSubTotalNota = new JLabel("Subtotal:"),
			labelVlrSubTotalNota = new JLabel(),
			labelVlrTotal = ComponenteFactory.novoJLabel("", new Dimension(80, 20), new TitledBorder("")),
			labelForma = ComponenteFactory.novoJLabel("Forma Pagto:", 'g', null, textCodigoForma),
			labelDescForma = new JLabel(),
			labelValorDesconto = new JLabel("Vlr. Desc."),
			labelTotalIpi = new JLabel("Total Ipi:"),
			labelTotalIcms = new JLabel("Total Icms:"),
			labelVlrTotalIpi = new JLabel(),
			labelVlrTotalIcms = new JLabel(),
			labelAux, labelDescricaoMaterial = new JLabel(),
			labelIcms, labelIpi, labelMaterial, labelQuantidade,
			labelUnitario, labelVlrTotalMaterial = new JLabel(), labelTotalMaterial,
			labelTotal = new JLabel("Total:"),
			labelFrete = ComponenteFactory.novoJLabel("Frete:", 't', null, textFrete);

	private JComboBox
			comboDesconto = new JComboBox<>(new String[]{"$", "%"}),
			comboIpi = new JComboBox<>(new String[]{"$", "%"}),
			comboIcms = new JComboBox<>(new String[]{"$", "%"});
	private JTextArea textObs = new JTextArea(new TTextAreaDocument(1000));
	private JPopupMenu
			pop = new JPopupMenu(),
			popMaterial = new JPopupMenu();

	private JPanel
			panelMaterial1, panelMaterial2;


	@SuppressWarnings("serial")
	public NotaFiscalEntrada() {
		Funcoes.montaEnter(this);
		Funcoes.criaBarraDescricao(this, "Nota Fiscal de Entrada", "Preenchimento de notas fiscais de entrada", "estoque/nota_fiscal_entrada.jpg");

		ScreenUtil.setBorda(
				new Component[]{labelDescSerie, labelDataHora,
								labelCadastro, labelDescForma, labelDescricaoMaterial,
								labelVlrTotalMaterial, labelVlrSubTotalNota,
								labelVlrTotalIpi, labelVlrTotalIcms},
				new TitledBorder(""));

		// Without this permission the installment-change entry is taken out of the popup, though
		// the popup can still open for the plan/cost-center permission.
		if (!Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO))
			pop.remove(itemParcela);
		try {
			// Because && binds tighter than ||, the entry is removed when the user lacks the
			// permission, or when the branch has neither chart-of-accounts plans nor cost centers.
			if (!Acesso.getAcesso(ACESSO_ALTERAR_PLANO_CONTAS_CENTRO_CUSTO_PARCELAS) ||
					(!new PlanoContaService().haPlanosContas(Variaveis.filialPadrao)) &&
					!new CentroCustoService().haCentrosCusto(Variaveis.filialPadrao)
			) pop.remove(itemPlano);
		} catch (SQLException ex) {
			// A lookup failure only shows a message; the plan/cost-center entry then stays in the
			// popup.
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar informações sobre plano de contas e centro de custo.", ex.getStackTrace());
		}

		// Import is hidden, not removed, so the item still exists for code that references it.
		itemImportarNotaFiscalEntrada.setVisible(Acesso.getAcesso(ACESSO_IMPORTAR_NOTA_FISCAL_ENTRADA));

		// Freight defaults to being split across installments (1), matching the initial "÷" button
		// text; 0 puts it on the first installment and 2 on the last.
		tipoFrete = 1;

		// Item grid model. Cells are never edited in place; edits go through the fields above the
		// grid.
		modeloMateriais = new ModeloGridTable(montaColunas()) {
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return super.getColumnClass(columnIndex);
			}

			// A structure change makes the JTable rebuild its columns from the model, bringing
			// back the hidden object columns, so they are removed again here. tableMateriais is
			// still null until the JTable is created below, hence the check.
			@Override
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();
				try {
					if (tableMateriais != null) {
						tableMateriais.removeColumn(tableMateriais.getColumn("Objeto"));
						tableMateriais.removeColumn(tableMateriais.getColumn("ObjetoMaterial"));
					}
				} catch (IllegalArgumentException ignored) {
				}
			}

			// The header listens to this model, and a header click can rebuild the columns, so the
			// hidden columns are stripped again after each click.
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					tableMateriais.removeColumn(tableMateriais.getColumn("Objeto"));
					tableMateriais.removeColumn(tableMateriais.getColumn("ObjetoMaterial"));
				} catch (IllegalArgumentException ignored) {
				}
			}
		};
		tableMateriais = new JTable(modeloMateriais);
		tableMateriais.getTableHeader().addMouseListener(modeloMateriais);

		// Installment grid; the "Objeto" column keeps the row's object in the model but is never
		// shown.
		modeloParcela = new ModeloGridTable(new String[]{"Parcela", "Vencimento", "Valor Total", "Objeto"}) {
			@Override
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();
				try {
					if (modeloParcela != null) {
						tableParcela.removeColumn(tableParcela.getColumn("Objeto"));
					}
				} catch (IllegalArgumentException ignored) {
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					tableParcela.removeColumn(tableParcela.getColumn("Objeto"));
				} catch (IllegalArgumentException ignored) {
				}
			}
		};
		tableParcela = new JTable(modeloParcela);
		tableParcela.getTableHeader().addMouseListener(modeloParcela);

		// The two width sets match the two field orders chosen by alterarOrdemCamposNota, swapping
		// the widths of the unit value and quantity columns. Zero-width entries belong to the
		// columns hidden below.
		if (!alterarOrdemCamposNota)
			modeloMateriais.setColumnSize(new int[]{25, 0, 80, 55, 70, 70, 60, 75, 60, 80, 0, 0}, tableMateriais);
		else
			modeloMateriais.setColumnSize(new int[]{25, 0, 55, 80, 70, 75, 60, 70, 60, 80, 0, 0}, tableMateriais);
		modeloParcela.setColumnSize(new int[]{70, 0, 0, 0}, tableParcela);

		textCodigoSerie.setUpperCase(true);

		// Hidden columns are removed from the view only; getValueAt on the model still reads them
		// (index 10 holds the NotaFiscalMaterialBean, 11 the MaterialBean, 12 the new-item flag).
		tableMateriais.removeColumn(tableMateriais.getColumn("Objeto"));
		tableMateriais.removeColumn(tableMateriais.getColumn("ObjetoMaterial"));
		tableParcela.removeColumn(tableParcela.getColumn("Objeto"));
		tableParcela.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					// The popup opens with either permission and only when a row is selected.
					if ((Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO)
							|| Acesso.getAcesso(ACESSO_ALTERAR_PLANO_CONTAS_CENTRO_CUSTO_PARCELAS))
							&& (tableParcela.getSelectedRow() > -1)) {
						// The popup is placed at the selected column's width across and 18 pixels
						// per row down; row 3 opens at y = 54.
						int x = tableParcela.getColumnModel().getColumn(tableParcela.getSelectedColumn()).getWidth();
						int y = tableParcela.getSelectedRow() * 18;
						pop.show(tableParcela, x, y);
					}
				} else if (e.getKeyCode() == KeyEvent.VK_DELETE)
					Funcoes.mensagem(NotaFiscalEntrada.this, "Não é possível excluir parcelas. Para alterar \n" +
							"o parcelamento, altere a forma de pagamento.", 2);
			}
		});
		tableParcela.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					if ((Acesso.getAcesso(ACESSO_ALTERAR_PARCELAMENTO)
							|| Acesso.getAcesso(ACESSO_ALTERAR_PLANO_CONTAS_CENTRO_CUSTO_PARCELAS))
							&& (tableParcela.getSelectedRow() > -1)) {
						int x = tableParcela.getColumnModel().getColumn(tableParcela.getSelectedColumn()).getWidth();
						int y = tableParcela.getSelectedRow() * 18;
						pop.show(tableParcela, x, y);
					}
				}
			}
		});
		tableMateriais.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					int row = tableMateriais.getSelectedRow();
					MaterialBean bean = null;
					// The lot popup is offered only for materials that ask for a lot, and only
					// when stock is moved at invoice creation ("N") or has already been moved by
					// the invoice or its check-in. Any other case goes straight to item editing.
					if (row >= 0) bean = ((MaterialBean) modeloMateriais.getValueAt(row, 11));
					if (bean != null && bean.getSolicitarLote() &&
							(ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("N") ||
									notaMovimentouEstoque || conferenciaMovimentouEstoque)) {
						int x = tableMateriais.getColumnModel().getColumn(tableMateriais.getSelectedColumn()).getWidth();
						int y = tableMateriais.getSelectedRow() * 18;
						popMaterial.show(tableMateriais, x, y);
					} else
						editarMaterial();
				} else if (e.getKeyCode() == KeyEvent.VK_DELETE && tableMateriais.getSelectedRow() > -1 && !isImportacaoNota) {
					int row = tableMateriais.getSelectedRow();
					boolean isMaterialNovo = false;
					// Items already saved cannot be removed once the invoice or its check-in moved
					// stock; items added in this session can.
					if (row >= 0) isMaterialNovo = ((Boolean) modeloMateriais.getValueAt(row, 12)).booleanValue();
					if (!isMaterialNovo && (notaMovimentouEstoque || conferenciaMovimentouEstoque)) {
						if (notaMovimentouEstoque)
							Funcoes.mensagem(NotaFiscalEntrada.this, "A nota fiscal de entrada movimentou estoque.\n" +
									"Não é possível remover os ítens.", 2);
						else
							Funcoes.mensagem(NotaFiscalEntrada.this, "A conferência de entrada da nota fiscal de entrada movimentou estoque.\n" +
									"Não é possível remover os ítens.", 2);
					} else if (Funcoes.mensagem(NotaFiscalEntrada.this, "Deseja excluir o registro selecionado?",
							4) == 0) {
						// The bean is read before the row is removed, since removeLine shifts
						// later rows up; it is kept in materiaisExcluidos so the removal can be
						// applied on save.
						materiaisExcluidos.add(((MaterialBean) modeloMateriais.getValueAt(row, 11)));
						modeloMateriais.removeLine(tableMateriais.getSelectedRow());
						try {
							// A failed installment recalculation is only reported; the item stays
							// removed.
							calcularParcelasAutomatico();
						} catch (Exception e1) {
							ErrorLogger.mostraMensagem(NotaFiscalEntrada.this, "Não foi possível calcular as parcelas.\n" + e1.getMessage(), e1.getStackTrace());
						}
					}
					// Sequence renumbering runs after any Delete press that reached this branch,
					// even when the user cancelled.
					aplicaNovaSequencia();
				}
				// Totals are recomputed on every key press in the grid, whichever key it was.
				calculaTotais();
			}
		});
		tableMateriais.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Any click while an item is being edited drops the edit and clears the item
				// fields, before a double-click can load another row.
				if (isAlterandoMaterial) {
					textMaterial.setText("");
					labelDescricaoMaterial.setText("");
					textUnitario.setText("");
					textQuantidade.setText("");
					textIpi.setText("");
					textIcms.setText("");
					isAlterandoMaterial = false;
					controlaCampos();
				}
				if (e.getClickCount() == 2) {
					// With the "N" setting stock has already moved when the invoice is created, so
					// items cannot be reopened for editing.
					if (ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("N")) {
						Funcoes.mensagem(NotaFiscalEntrada.this, "O sistema está configurado para movimentar estoque ao criar a nota fiscal de entrada.\n" +
										"Não é possível editar os ítens da nota fiscal de entrada.",
								2);
						return;
					}
					int row = ((JTable) e.getSource()).getSelectedRow();
					NotaFiscalMaterialBean material;
					if (row >= 0) {
						material = (NotaFiscalMaterialBean) modeloMateriais.getValueAt(row, 10);
						isAlterandoMaterial = true;
						materialAux = (MaterialBean) modeloMateriais.getValueAt(row, 11);
						textMaterial.setText(String.valueOf(material.getMaterial().getCodigo()));
						labelDescricaoMaterial.setText(material.getMaterial().getDescricao());
						// Unit value is shown with four decimals; ICMS, IPI and line total with
						// two to four ("#,##0.00##"), e.g. 1.5 as "1,50" and 1.2345 as "1,2345".
						textUnitario.setText(Funcoes.formataDecimal("#,##0.0000", material.getValorUnitario().doubleValue()));
						textQuantidade.setText(Funcoes.formataDecimal(material.getQuantidade().doubleValue()));
						textIcms.setText(Funcoes.formataDecimal("#,##0.00##", material.getValorIcms().doubleValue()));
						textIpi.setText(Funcoes.formataDecimal("#,##0.00##", material.getValorIpi().doubleValue()));
						textValorDesconto.setText(Funcoes.formataDecimal(material.getValorDesconto().doubleValue()));
						labelVlrTotalMaterial.setText(Funcoes.formataDecimal("#,##0.00##", material.getValorTotal().doubleValue()));
						// Stored tax values are amounts, so the tax combos are forced to "$" to
						// keep them from being read as percentages.
						comboIpi.setSelectedItem("$");
						comboIcms.setSelectedItem("$");
						controlaCampos();
						if (textMaterial.isFocusable() && textMaterial.isEnabled())
							textMaterial.grabFocus();
					}
				}
			}
		});
		textCodigoSerie.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					pesquisaSerie();
			}
		});
		textCodigoForma.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					pesquisaFormaPagto();
			}
		});
		textCodigoCadastro.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					pesquisaCadastro();
			}
		});
		textDataEmissao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					Funcoes.mostraData(textDataEmissao, buttonBuscaDataEmissao, (JPanel) textDataEmissao.getParent(), true);
			}
		});
		textDataParcela.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					Funcoes.mostraData(textDataParcela, buttonBuscaDataParcela, (JPanel) textDataParcela.getParent(), true);
			}
		});
		textMaterial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buttonBuscaMaterial.doClick();
			}
		});
		textMaterial.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// An empty code skips the lookup, the field update and the focus move.
				if (textMaterial.getText().isEmpty()) return;
				// The material is reloaded only when none is cached, the text is not numeric, or
				// the code differs from the cached one; re-leaving the field with the same code
				// reuses materialAux.
				if (materialAux == null || !Funcoes.isNumeric(textMaterial.getText()) || (Funcoes.isNumeric(textMaterial.getText()) && materialAux.getCodigo() != Integer.parseInt(textMaterial.getText()))) {
					// Atualiza os dados do material
					try {
						// Text with a comma skips the service lookup, so materialAux keeps its
						// previous value going into the alternatives step.
						if (!textMaterial.getText().contains(",")) {
							materialAux = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, textMaterial.getText(), null, null);
						}
					} catch (Exception e1) {
						// A lookup error is treated as "not registered" and returns before
						// alternatives are offered and before focus moves.
						materialAux = null;
						labelDescricaoMaterial.setText("Não cadastrado");
						controlaCampos();
						return;
					}
					// Busca se há materiais alternativos ao informado pelo usuário
					materialAux = VisualizarMateriaisAlternativos.getTelaMaterialAlternativo(materialAux, textMaterial);
					// Se encontrar algum, popula o textMaterial com o código do material selecionado
					if (materialAux!=null) {
						labelDescricaoMaterial.setText(materialAux.getDescricao());
						textMaterial.setText(materialAux.getCodigo().toString());
					} else
						labelDescricaoMaterial.setText("Não cadastrado");
				}
				controlaCampos();
				// Focus goes to whichever field comes next in the chosen order: unit value
				// normally, quantity when alterarOrdemCamposNota is set.
				if (!alterarOrdemCamposNota) {
					if (textUnitario.isEnabled() && textUnitario.isFocusable())
						textUnitario.grabFocus();
				} else {
					if (textQuantidade.isEnabled() && textQuantidade.isFocusable())
						textQuantidade.grabFocus();
				}
			}
		});
		buttonBuscaMaterial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null result means the search was closed without a choice; nothing changes then
				// except the field state refresh.
				Hashtable hash = Pesquisas.materialAtivo(Laboratorio.getInstancia(), true);
				if (hash != null) {
					MaterialBean bean = null;
					try {
						bean = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, String.valueOf((Integer) hash.get("mat_codigo")), null, null);
					} catch (Exception e1) {
						Funcoes.mensagem(NotaFiscalEntrada.this, "Não foi possível buscar dados do material.", 2);
						return;
					}
					if (bean != null) {
						textMaterial.setText(String.valueOf(bean.getCodigo()));
						labelDescricaoMaterial.setText(bean.getDescricao());
						materialAux = bean;
						calculaTotais();
					}//não encontrou material
					else {
						textMaterial.setText(String.valueOf((Integer) hash.get("mat_codigo")));
						labelDescricaoMaterial.setText("Não cadastrado");
					}
				}
				controlaCampos();
			}
		});
		buttonOpcoes.setMnemonic('O');
		buttonOpcoes.addActionListener(this);

		comboDesconto.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				calculaTotais();
			}
		});
		textDescontoNota.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				calculaTotais();
			}
		});
		textFrete.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				calculaTotais();
			}
		});
		// Each freight option updates the button symbol, its tooltip and tipoFrete together; they
		// must stay consistent with the codes set at construction.
		itemPrimeiraParcela.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonRateioFrete.setText("▲");
				buttonRateioFrete.setToolTipText("Primeira Parcela");
				tipoFrete = 0;
			}
		});
		itemRateioParcelas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonRateioFrete.setText("÷");
				buttonRateioFrete.setToolTipText("Rateio entre Parcelas");
				tipoFrete = 1;
			}
		});
		itemUltimaParcela.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonRateioFrete.setText("▼");
				buttonRateioFrete.setToolTipText("Última Parcela");
				tipoFrete = 2;
			}
		});

		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		painelCentral.add(labelSerie, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		textCodigoSerie.setMinimumSize(new Dimension(69, 20));
		textCodigoSerie.setPreferredSize(new Dimension(69, 20));
		painelCentral.add(textCodigoSerie, c);
		c.gridx++;
		buttonBuscaSerie.setPreferredSize(new Dimension(20, 20));
		buttonBuscaSerie.setMaximumSize(new Dimension(20, 20));
		buttonBuscaSerie.setMinimumSize(new Dimension(20, 20));
		painelCentral.add(buttonBuscaSerie, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The series description spans three columns so it lines up with the date fields on the
		// next row.
		c.gridwidth = 3;
		c.weightx = 1;
		labelDescSerie.setPreferredSize(new Dimension(100, 20));
		labelDescSerie.setMinimumSize(new Dimension(100, 20));
		painelCentral.add(labelDescSerie, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.gridwidth = 1;
		labelDataHora.setPreferredSize(new Dimension(180, 20));
		labelDataHora.setMinimumSize(new Dimension(180, 20));
		c.gridy++;
		c.gridx = 0;
		painelCentral.add(labelNumero, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		textNumero.setPreferredSize(new Dimension(75, 20));
		painelCentral.add(textNumero, c);

		textDataEmissao.setMinimumSize(new Dimension(100, 20));
		textDataEmissao.setPreferredSize(new Dimension(100, 20));
		buttonBuscaDataEmissao.setPreferredSize(new Dimension(20, 20));
		// Skips the column used by the series search button so the issue date starts under the
		// series description.
		c.gridx += 2;
		painelCentral.add(labelDataEmissao, c);
		c.gridx++;
		textDataEmissao.setMinimumSize(new Dimension(90, 20));
		textDataEmissao.setPreferredSize(new Dimension(90, 20));
		painelCentral.add(textDataEmissao, c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		buttonBuscaDataEmissao.setPreferredSize(new Dimension(20, 20));
		buttonBuscaDataEmissao.setMinimumSize(new Dimension(20, 20));
		painelCentral.add(buttonBuscaDataEmissao, c);

		c.gridx = 0;
		c.gridy++;
		c.insets = new Insets(0, 0, 0, 0);
		labelCadastro.setPreferredSize(new Dimension(20, 20));
		painelCentral.add(labelFornecedor, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		textCodigoCadastro.setMinimumSize(new Dimension(69, 20));
		textCodigoCadastro.setPreferredSize(new Dimension(69, 20));
		painelCentral.add(textCodigoCadastro, c);
		c.gridx++;
		buttonBuscaCadastro.setMinimumSize(new Dimension(20, 20));
		buttonBuscaCadastro.setPreferredSize(new Dimension(20, 20));
		painelCentral.add(buttonBuscaCadastro, c);
		c.gridx++;
		c.weightx = 1;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelCadastro.setPreferredSize(new Dimension(20, 20));
		labelCadastro.setMinimumSize(new Dimension(20, 20));
		painelCentral.add(labelCadastro, c);
		c.gridx = 0;
		c.gridy++;
		// The item panel spans all six columns and takes the full vertical weight, so it gets most
		// of any extra height.
		c.gridwidth = 6;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = new Insets(0, 0, 0, 0);
		painelCentral.add(panelMateriais, c);

		panelMaterial1 = new JPanel();
		labelMaterial = new JLabel();
		labelUnitario = new JLabel();
		textUnitario = new TTextField(12, 2, 4);
		panelMaterial2 = new JPanel();
		labelQuantidade = new JLabel();
		textQuantidade = new TTextField(12, 2);
		labelIpi = new JLabel();
		textIpi = new TTextField(12, 2, 4);
		labelIcms = new JLabel();
		textIcms = new TTextField(12, 2, 4);
		labelAux = new JLabel();
		textValorDesconto = new TTextField(12, 2);

		panelMaterial1.setLayout(new GridBagLayout());
		labelMaterial.setLabelFor(textMaterial);
		labelMaterial.setDisplayedMnemonic('M');
		labelMaterial.setText("Material:");
		panelMaterial1.add(labelMaterial, new GridBagConstraints());

		textMaterial.setMaximumSize(new Dimension(70, 20));
		textMaterial.setMinimumSize(new Dimension(70, 20));
		textMaterial.setPreferredSize(new Dimension(70, 20));
		labelDescricaoMaterial.setMinimumSize(new Dimension(20, 20));
		labelDescricaoMaterial.setPreferredSize(new Dimension(20, 20));
		panelMaterial1.add(textMaterial, new GridBagConstraints());
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 2;
		g.gridy = 0;
		g.insets = new Insets(0, 0, 1, 0);
		buttonBuscaMaterial.setMinimumSize(new Dimension(20, 20));
		buttonBuscaMaterial.setPreferredSize(new Dimension(20, 20));
		panelMaterial1.add(buttonBuscaMaterial, g);
		g = new GridBagConstraints();
		g.gridx = 3;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1;
		panelMaterial1.add(labelDescricaoMaterial, g);

		labelUnitario.setText("Vlr. Unitário:");
		labelUnitario.setDisplayedMnemonic('U');
		labelUnitario.setLabelFor(textUnitario);
		// Normal order puts unit value at columns 4-5 and quantity at 6-7; alterarOrdemCamposNota
		// swaps them. The grid widths and focus order above follow the same flag.
		g = new GridBagConstraints();
		if (!alterarOrdemCamposNota)
			g.gridx = 4;
		else
			g.gridx = 6;
		g.gridy = 0;
		g.insets = new Insets(0, 10, 0, 0);
		panelMaterial1.add(labelUnitario, g);
		textUnitario.setMaximumSize(null);
		textUnitario.setMinimumSize(new Dimension(90, 20));
		textUnitario.setPreferredSize(new Dimension(90, 20));
		g = new GridBagConstraints();
		if (!alterarOrdemCamposNota)
			g.gridx = 5;
		else
			g.gridx = 7;
		g.gridy = 0;
		panelMaterial1.add(textUnitario, g);

		labelQuantidade.setText("Quantidade:");
		labelQuantidade.setDisplayedMnemonic('Q');
		labelQuantidade.setLabelFor(textQuantidade);
		g = new GridBagConstraints();
		if (!alterarOrdemCamposNota)
			g.gridx = 6;
		else
			g.gridx = 4;
		g.gridy = 0;
		g.anchor = GridBagConstraints.WEST;
		g.insets = new Insets(0, 10, 0, 0);
		panelMaterial1.add(labelQuantidade, g);
		textQuantidade.setMaximumSize(null);
		textQuantidade.setMinimumSize(new Dimension(90, 20));
		textQuantidade.setPreferredSize(new Dimension(90, 20));
		g = new GridBagConstraints();
		if (!alterarOrdemCamposNota)
			g.gridx = 7;
		else
			g.gridx = 5;
		g.gridy = 0;
		g.anchor = GridBagConstraints.WEST;
		panelMaterial1.add(textQuantidade, g);

		g = new GridBagConstraints();
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1.0;
		panelMateriais.add(panelMaterial1, g);

		panelMaterial2.setLayout(new GridBagLayout());
		labelValorDesconto.setText("Vlr. Desconto:");
		labelValorDesconto.setDisplayedMnemonic('V');
		labelValorDesconto.setLabelFor(textValorDesconto);
		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 0;
		g.anchor = GridBagConstraints.WEST;
		panelMaterial2.add(labelValorDesconto, g);
		textValorDesconto.setMaximumSize(null);
		textValorDesconto.setMinimumSize(new Dimension(70, 20));
		textValorDesconto.setPreferredSize(new Dimension(70, 20));
		g.gridx++;
		g.gridy = 0;
		panelMaterial2.add(textValorDesconto, g);

		labelIpi.setText("Ipi:");
		// Normal order is IPI (columns 2-4) then ICMS (5-7); alterarOrdemCamposNota swaps the two
		// groups.
		if (!alterarOrdemCamposNota)
			g.gridx = 2;
		else
			g.gridx = 5;
		g.gridy = 0;
		g.insets = new Insets(0, 20, 0, 0);
		panelMaterial2.add(labelIpi, g);
		textIpi.setMinimumSize(new Dimension(70, 20));
		textIpi.setPreferredSize(new Dimension(70, 20));
		g.insets = new Insets(0, 0, 0, 0);
		if (!alterarOrdemCamposNota)
			g.gridx = 3;
		else
			g.gridx = 6;
		g.gridy = 0;
		panelMaterial2.add(textIpi, g);
		comboIpi.setMinimumSize(new Dimension(40, 20));
		comboIpi.setPreferredSize(new Dimension(40, 20));
		if (!alterarOrdemCamposNota)
			g.gridx = 4;
		else
			g.gridx = 7;
		panelMaterial2.add(comboIpi, g);
		labelIcms.setText("Icms:");
		if (!alterarOrdemCamposNota)
			g.gridx = 5;
		else
			g.gridx = 2;
		g.gridy = 0;
		g.insets = new Insets(0, 20, 0, 0);
		panelMaterial2.add(labelIcms, g);
		textIcms.setMinimumSize(new Dimension(70, 20));
		textIcms.setPreferredSize(new Dimension(70, 20));
		if (!alterarOrdemCamposNota)
			g.gridx = 6;
		else
			g.gridx = 3;
		g.gridy = 0;
		g.insets = new Insets(0, 0, 0, 0);
		panelMaterial2.add(textIcms, g);
		comboIcms.setMinimumSize(new Dimension(40, 20));
		comboIcms.setPreferredSize(new Dimension(40, 20));
		if (!alterarOrdemCamposNota)
			g.gridx = 7;
		else
			g.gridx = 4;
		panelMaterial2.add(comboIcms, g);
		labelTotalMaterial = new JLabel("Valor:");
		g.gridx = 8;
		g.gridy = 0;
		g.insets = new Insets(0, 20, 0, 0);
		panelMaterial2.add(labelTotalMaterial, g);
		labelVlrTotalMaterial.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrTotalMaterial.setMinimumSize(new Dimension(80, 20));
		labelVlrTotalMaterial.setPreferredSize(new Dimension(80, 20));
		g.gridx = 9;
		g.gridy = 0;
		g.insets = new Insets(0, 0, 0, 0);
		panelMaterial2.add(labelVlrTotalMaterial, g);
		buttonOKMaterial.setMnemonic('K');
		buttonOKMaterial.setMinimumSize(new Dimension(40, 20));
		buttonOKMaterial.setPreferredSize(new Dimension(40, 20));
		buttonOKMaterial.setMargin(new Insets(1, 1, 1, 1));
		g.gridx = 10;
		g.gridy = 0;
		panelMaterial2.add(buttonOKMaterial, g);

		// With default gridx this filler lands after the OK button and takes the spare width,
		// keeping the item fields packed to the left.
		g = new GridBagConstraints();
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1.0;
		panelMaterial2.add(labelAux, g);

		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 1;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1.0;
		panelMateriais.add(panelMaterial2, g);

		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 2;
		g.fill = GridBagConstraints.BOTH;
		g.weightx = 1.0;
		g.weighty = 1.0;
		JScrollPane scrollMateriais = new JScrollPane(tableMateriais);
		panelMateriais.add(scrollMateriais, g);

		JPanel panelMaterial3 = new JPanel(new GridBagLayout());
		g = new GridBagConstraints();
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1.0;
		g.gridheight = 1;
		g.gridx = 0;
		g.gridy = 0;
		// Empty label with all the horizontal weight pushes the totals row to the right edge.
		panelMaterial3.add(new JLabel(), g);
		g.fill = GridBagConstraints.NONE;
		g.weightx = 0;
		g.gridx++;
		labelSubTotalNota.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelSubTotalNota, g);
		g.gridx++;
		labelVlrSubTotalNota.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrSubTotalNota.setPreferredSize(new Dimension(90, 20));
		labelVlrSubTotalNota.setMinimumSize(new Dimension(90, 20));
		panelMaterial3.add(labelVlrSubTotalNota, g);
		g.gridx++;
		g.insets = new Insets(0, 20, 0, 0);
		labelFrete.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelFrete, g);
		g.insets = new Insets(0, 0, 0, 0);
		g.gridx++;
		textFrete.setPreferredSize(new Dimension(70, 20));
		textFrete.setMinimumSize(new Dimension(70, 20));
		panelMaterial3.add(textFrete, g);
		buttonRateioFrete.setMargin(new Insets(0, 0, 0, 0));
		buttonRateioFrete.setPreferredSize(new Dimension(30, 20));
		buttonRateioFrete.setMinimumSize(new Dimension(30, 20));
		buttonRateioFrete.setToolTipText("Rateio entre Parcelas");
		g.gridx++;
		panelMaterial3.add(buttonRateioFrete, g);
		g.insets = new Insets(0, 20, 0, 0);
		g.gridx++;
		labelDescontoNota.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelDescontoNota, g);
		g.insets = new Insets(0, 0, 0, 0);
		g.gridx++;
		textDescontoNota.setPreferredSize(new Dimension(70, 20));
		textDescontoNota.setMinimumSize(new Dimension(70, 20));
		panelMaterial3.add(textDescontoNota, g);
		g.gridx++;
		comboDesconto.setPreferredSize(new Dimension(40, 20));
		comboDesconto.setMinimumSize(new Dimension(40, 20));
		panelMaterial3.add(comboDesconto, g);

		// Skipping a row leaves a gap between the subtotal/freight/discount line and the tax
		// totals line.
		g.gridy += 2;
		g.gridx = 1;
		labelTotalIpi.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelTotalIpi, g);
		g.gridx++;
		labelVlrTotalIpi.setPreferredSize(new Dimension(90, 20));
		labelVlrTotalIpi.setMinimumSize(new Dimension(90, 20));
		labelVlrTotalIpi.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelVlrTotalIpi, g);
		g.gridx++;
		g.insets = new Insets(0, 20, 0, 0);
		labelTotalIcms.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelTotalIcms, g);
		g.gridx++;
		g.gridwidth = 2;
		g.insets = new Insets(0, 0, 0, 0);
		labelVlrTotalIcms.setPreferredSize(new Dimension(100, 20));
		labelVlrTotalIcms.setMinimumSize(new Dimension(100, 20));
		labelVlrTotalIcms.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelVlrTotalIcms, g);
		g.gridx += 2;
		g.insets = new Insets(0, 20, 0, 0);
		g.gridwidth = 1;
		labelTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelTotal, g);
		g.gridx++;
		g.insets = new Insets(0, 0, 0, 0);
		g.gridwidth = 2;
		labelVlrTotal.setPreferredSize(new Dimension(110, 20));
		labelVlrTotal.setMinimumSize(new Dimension(110, 20));
		labelVlrTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		panelMaterial3.add(labelVlrTotal, g);

		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 3;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1;
		panelMateriais.add(panelMaterial3, g);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weighty = 0;
		painelCentral.add(labelForma, c);

		JPanel p = new JPanel(new GridBagLayout());
		g = new GridBagConstraints();

		textCodigoForma.setPreferredSize(new Dimension(70, 20));
		buttonBuscaForma.setPreferredSize(new Dimension(20, 20));
		labelDescForma.setPreferredSize(new Dimension(20, 20));

		g.gridx = 0;
		g.gridy = 0;
		p.add(textCodigoForma, g);
		g.gridx++;
		p.add(buttonBuscaForma, g);
		g.gridx++;
		g.weightx = 1;
		g.fill = GridBagConstraints.HORIZONTAL;
		p.add(labelDescForma, g);
		c.gridx = 1;
		c.gridwidth = 5;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		painelCentral.add(p, c);
		c.gridx = 0;
		c.gridy++;
		// Installments and notes share 0.2 of extra height against 1 for the items panel, so the
		// item grid grows the most.
		c.weighty = 0.2;
		c.weightx = 1.0f;
		c.gridwidth = 6;
		c.fill = GridBagConstraints.BOTH;
		JPanel panelTemp = ComponenteFactory.novoJPanel(new GridBagLayout(), null);
		GridBagConstraints cTemp = new GridBagConstraints();
		painelCentral.add(panelTemp, c);

		cTemp.gridx = 0;
		cTemp.weighty = 1;
		cTemp.anchor = GridBagConstraints.WEST;
		cTemp.fill = GridBagConstraints.VERTICAL;
		p = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Parcelas"));
		montaPanelParcela(p);
		panelTemp.add(p, cTemp);

		// Column 1 is left empty; the notes panel takes 0.6 of spare width while the installments
		// panel keeps its preferred width.
		cTemp.gridx = 2;
		cTemp.weightx = 0.6;
		cTemp.fill = GridBagConstraints.BOTH;
		JPanel panelObs = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Observação"));
		JScrollPane scrollObs = new JScrollPane(textObs);
		scrollObs.setMinimumSize(new Dimension(20, 100));
		scrollObs.setPreferredSize(new Dimension(20, 100));
		panelObs.add(scrollObs, BorderLayout.CENTER);
		panelTemp.add(panelObs, cTemp);

		textObs.setLineWrap(true);
		textObs.setWrapStyleWord(true);


		// These fields are handled by this form's own focusGained/focusLost.
		textCodigoForma.addFocusListener(this);
		textCodigoCadastro.addFocusListener(this);
		textCodigoSerie.addFocusListener(this);
		textParcela.addFocusListener(this);
		textValorMaterial.addFocusListener(this);
		textNumero.addFocusListener(this);

		// Leaving any item field recalculates the line total. textMaterial also has the lookup
		// listener added earlier, so both run when it loses focus.
		FocusAdapter focusMaterial = new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				calculaTotalMaterial();
			}
		};
		textMaterial.addFocusListener(focusMaterial);
		textUnitario.addFocusListener(focusMaterial);
		textQuantidade.addFocusListener(focusMaterial);
		textValorDesconto.addFocusListener(focusMaterial);
		textIpi.addFocusListener(focusMaterial);
		textIcms.addFocusListener(focusMaterial);
		comboIcms.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				calculaTotalMaterial();
			}
		});
		comboIpi.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				calculaTotalMaterial();
			}
		});
		// Initial sort by the first column, without reversing the direction if it is already
		// sorted.
		modeloMateriais.ordenarColunaSemTrocarSentido(0);
		montaPanelBotoes();
		// Runs last, once every field and button exists, to set the initial enabled state.
		controlaCampos();
	}
}
