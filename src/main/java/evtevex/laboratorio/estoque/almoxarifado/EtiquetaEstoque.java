/*
 * Builds a screen for making stock identification labels: the user fills a table with materials
 * and label quantities, then sends every row to ImprimirEtiquetaEstoque at once. Rows come from
 * four places: typing or searching a material code and pressing OK, importing all items of a
 * purchase order or of an entry invoice, or filling a free-form label dialog. The fields
 * materialVO and objetoTabela hold the material and row currently being built or edited; the focus
 * listener, editarMaterial, addMaterial, materialAdicionado and quantidade all read or replace
 * them. Each table row is an array whose fourth slot holds its ObjetoTabela, and that object is
 * what gets printed.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetaEstoque;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.bean.estoque.PedidoBean;
import evtevex.model.bean.estoque.PedidoMaterialBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.dao.estoque.PedidoDao;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.PedidoVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.PedidoService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * The screen is passed as this to ComponenteFactory for each of its buttons and menu items, and
 * actionPerformed tells their clicks apart by event source.
 */
public class EtiquetaEstoque extends FrmCadPadraoBean implements ActionListener {

	/**
	 * Indexes into each row array: 0 is the material code as an Integer, 2 is the quantity already
	 * formatted as text, and 3 is the ObjetoTabela behind the row.
	 */
	private static final int POSICAO_COD_MATERIAL = 0;
	private static final int POSICAO_QTD_ETIQUETA = 2;
	private static final int POSICAO_OBJETO_TABELA = 3;

	private JButton buttonBuscarMaterial = ComponenteFactory.novoJButton(this, true);
	private JButton buttonAddMaterial = ComponenteFactory.novoJButton("OK", 'O', this);
	private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'P', this);
	private JButton buttonImportar = ComponenteFactory.novoJButton("Importar \u25BC", 'M', this);
	private JButton buttonAvulsa = ComponenteFactory.novoJButton("Etiqueta avulsa", 'l', this);

	private TTextField textCodMaterial = new TTextField(15, TTextField.INTEIRO);
	private TTextField textQuantidade = new TTextField(12, TTextField.DECIMAL);

	private JLabel labelMateiral = ComponenteFactory.novoJLabel("Material", 'A', textCodMaterial);
	private JLabel labelQuantidade = ComponenteFactory.novoJLabel("Quantidade", 'Q', textQuantidade);
	private JLabel labelVlrDescMaterial = new JLabel();

	private JPanel painelOpcoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JPanel painelCrud = new JPanel(new FlowLayout());

	private final JPopupMenu popMenu = new JPopupMenu();
	private final JMenuItem importarPedido = ComponenteFactory.novoJMenuItem("Pedido", 'P', this);
	private final JMenuItem importarNota = ComponenteFactory.novoJMenuItem("Nota", 'N', this);

	private ModeloGridTable modeloMaterial = new ModeloGridTable(new String[]{"Código",
		"Descrição", "Quantidade"});
	private JTable tableMaterial = new JTable(modeloMaterial);
	private JScrollPane scrollPaneMaterial = new JScrollPane(tableMaterial);

	/**
	 * Material chosen for the next OK press; it stays null until a lookup succeeds, and OK refuses
	 * to add while it is null.
	 */
	private MaterialVO materialVO = null;
	private PedidoVO pedidoVO = new PedidoVO();
	private NotaFiscalVO notaFiscalVO = new NotaFiscalVO();

	private MaterialService materialService = new MaterialService();
	private NotaFiscalService notaFiscalService = new NotaFiscalService();
	private PedidoService pedidoService = new PedidoService();

	/**
	 * Row object being created or edited; addMaterialModelo resets it to null once its row is
	 * added.
	 */
	private ObjetoTabela objetoTabela = null;
	private ImprimirEtiquetaEstoque imprimirEtiquetaEstoque = new ImprimirEtiquetaEstoque();

	public EtiquetaEstoque() {
		try {
			jbInit();
			controlaCampos();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
	}

	/**
	 * Puts together the button bar, the entry fields, the materials table and the keyboard and
	 * mouse handlers that drive editing.
	 */
	private void jbInit() {

		ScreenUtil.setBorda(new JComponent[]{labelVlrDescMaterial}, new TitledBorder(""));
		modeloMaterial.setColumnSize(new int[]{80, 0, 80}, tableMaterial);

		tableMaterial.getTableHeader().addMouseListener(modeloMaterial);

		// Replaces the base form's button bar with import and free-form label buttons on the left
		// and new, print, cancel and close buttons on the right.
		painelBotoes.removeAll();
		painelBotoes.setLayout(new BorderLayout());
		painelOpcoes.add(buttonImportar);
		painelOpcoes.add(buttonAvulsa);
		painelBotoes.add(painelOpcoes, BorderLayout.WEST);
		painelBotoes.add(painelCrud, BorderLayout.EAST);
		painelCrud.add(botaoNovo);
		painelCrud.add(buttonImprimir);
		painelCrud.add(botaoCancelar);
		painelCrud.add(botaoFechar);

		popMenu.add(importarNota);
		popMenu.add(importarPedido);

		setLabelFormulario("Impressão de etiquetas");
		setLabelDescricao("Impressão de etiquetas de estoque para identificação de material");
		setIcone(ImagemUtils.carregaImagemEvtevex("estoque/impressao_etiquetas.jpg"));

		// Grid layout: row 0 holds the two captions, row 1 holds code field, search button,
		// stretching description, quantity field and OK at columns 0 to 4, and row 2 holds the
		// table across all five columns.
		GridBagConstraints bagConstraints = new GridBagConstraints();
		bagConstraints.fill = GridBagConstraints.WEST;
		bagConstraints.anchor = GridBagConstraints.WEST;
		bagConstraints.insets = new Insets(0, 0, 0, 0);
		bagConstraints.gridx = 0;
		bagConstraints.gridy = 0;
		bagConstraints.weightx = 0;
		bagConstraints.weighty = 0;

		painelCentral.setLayout(new GridBagLayout());
		painelCentral.add(labelMateiral, bagConstraints);
		bagConstraints.gridy++;

		textCodMaterial.setMinimumSize(new Dimension(70, 21));
		textCodMaterial.setPreferredSize(new Dimension(70, 21));
		painelCentral.add(textCodMaterial, bagConstraints);
		bagConstraints.gridx++;

		buttonBuscarMaterial.setPreferredSize(new Dimension(20, 20));
		buttonBuscarMaterial.setMinimumSize(new Dimension(20, 20));
		painelCentral.add(buttonBuscarMaterial, bagConstraints);
		bagConstraints.gridx++;

		bagConstraints.fill = GridBagConstraints.HORIZONTAL;
		bagConstraints.weightx = 1;
		bagConstraints.insets = new Insets(0, 1, 0, 0);
		labelVlrDescMaterial.setPreferredSize(new Dimension(20, 20));
		labelVlrDescMaterial.setMinimumSize(new Dimension(20, 20));
		painelCentral.add(labelVlrDescMaterial, bagConstraints);

		bagConstraints.insets = new Insets(0, 0, 0, 0);
		bagConstraints.fill = GridBagConstraints.WEST;
		bagConstraints.weightx = 0;
		bagConstraints.gridx++;
		// Steps back to row 0 so the Quantity caption sits above the quantity field in column 3.
		bagConstraints.gridy--;
		painelCentral.add(labelQuantidade, bagConstraints);
		bagConstraints.gridy++;

		bagConstraints.insets = new Insets(0, 1, 0, 0);
		textQuantidade.setMinimumSize(new Dimension(100, 21));
		textQuantidade.setPreferredSize(new Dimension(100, 21));
		painelCentral.add(textQuantidade, bagConstraints);
		bagConstraints.insets = new Insets(0, 0, 0, 0);
		bagConstraints.gridx++;

		buttonAddMaterial.setMinimumSize(new Dimension(40, 20));
		buttonAddMaterial.setPreferredSize(new Dimension(40, 20));
		painelCentral.add(buttonAddMaterial, bagConstraints);

		bagConstraints.gridx = 0;
		bagConstraints.gridy++;

		bagConstraints.fill = GridBagConstraints.BOTH;
		bagConstraints.weightx = 1;
		bagConstraints.weighty = 1;
		bagConstraints.gridwidth = 5;
		painelCentral.add(scrollPaneMaterial, bagConstraints);

		// Enter or Space on a selected row loads it into the entry fields for editing.
		tableMaterial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if ((e.getKeyCode() == KeyEvent.VK_ENTER) || (e.getKeyCode() == KeyEvent.VK_SPACE)) {
					editarMaterial();
				}
			}
		});

		tableMaterial.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					editarMaterial();
				}
			}
		});

		// Delete removes the selected row only after the user confirms; nothing happens when no
		// row is selected.
		tableMaterial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					int row = ((JTable) e.getSource()).getSelectedRow();
					if (row >= 0) {
						int resp = Funcoes.mensagem(painelCentral, "Deseja remover o material da composição ?", Funcoes.MENSAGEM_PERGUNTA);
						if (resp == JOptionPane.YES_OPTION) {
							modeloMaterial.removeLine(row);
						}
					}
				}
			}
		});
		// Resolves the typed code to an active material of the default branch when the field loses
		// focus.
		textCodMaterial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// While a row is being edited and its code is unchanged, the lookup is skipped so
				// materialVO keeps the row's own material.
				if (objetoTabela != null && objetoTabela.isEditando() && !Funcoes.textoVazio(textCodMaterial) && textCodMaterial.getText().equals(objetoTabela.getMaterialVO().getCodigo().toString())) {
					return;
				}

				try {
					if (!Funcoes.textoVazio(textCodMaterial.getText())) {
						materialVO = (MaterialVO) materialService.getAtivoVO(Variaveis.filialPadrao, textCodMaterial.getText().toString());
						if (materialVO != null) {
							textCodMaterial.setText(materialVO.getCodigo().toString());
							labelVlrDescMaterial.setText(materialVO.getDescricao());
						} else {
							// An unknown code leaves materialVO null, shows a not-registered
							// caption and keeps focus in the field.
							textCodMaterial.selectAll();
							labelVlrDescMaterial.setText("Não cadastrado");
							textCodMaterial.grabFocus();
						}
					}
				} catch (Exception ex) {
					ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível buscar material.", ex.getStackTrace());
				}
			}
		});

		// F2 opens the same material search as the search button.
		textCodMaterial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonBuscarMaterial.doClick();
				}
			}
		});

		ScreenUtil.requisitarFoco(botaoNovo);
	}

	/**
	 * Copies the selected row's material, description and quantity into the entry fields and flags
	 * its ObjetoTabela as being edited, so the next OK updates that row instead of adding a new
	 * one.
	 */
	private void editarMaterial() {
		int linha = tableMaterial.getSelectedRow();
		if (linha > -1) {
			objetoTabela = (ObjetoTabela) modeloMaterial.getValueAt(linha, POSICAO_OBJETO_TABELA);
			if (objetoTabela != null) {
				textCodMaterial.setText(objetoTabela.getMaterialVO().getCodigo().toString());
				labelVlrDescMaterial.setText(objetoTabela.getMaterialVO().getDescricao());
				textQuantidade.setText(Funcoes.formataDecimal(objetoTabela.getQuantidade()));
				objetoTabela.setEditando(true);
				materialVO = objetoTabela.getMaterialVO();
				ScreenUtil.requisitarFoco(textCodMaterial);
			}
		}
	}

	@Override
	public void fechar() {
		setVisible(false);
	}

	@Override
	public void novo() {
		super.novo();
		botaoFechar.setEnabled(true);
		textCodMaterial.grabFocus();
		controlaCampos();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(buttonImprimir)) {
			if (modeloMaterial.getRowCount() <= 0) {
				Funcoes.mensagem(this, "Informe os materiais para impressão das etiquetas.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textCodMaterial);
				return;
			}

			// The splash message stays up while the labels print and is removed on both return
			// paths.
			SplashMensagem splashMensagem = SplashMensagem.getInstancia(this);
			splashMensagem.mostrar("Imprimindo");
			imprimir();
			// imprimir empties the table only when printing succeeds, so rows still present mean
			// it failed and the screen keeps its data and status.
			if (modeloMaterial.getRowCount() > 0) {
				splashMensagem.apagar();
				return;
			}
			// After a successful print the status goes to 1 and controlaCampos disables editing
			// and enables closing again.
			setStatus(1);
			controlaCampos();
			botaoFechar.setEnabled(true);
			splashMensagem.apagar();
		} else if (e.getSource() == buttonImportar) {
			// Opens the import menu above the button: with the button at y=5 and height 25, the
			// menu's y is 5×(−2)−25 = −35 relative to the options panel.
			popMenu.show(painelOpcoes, buttonImportar.getX(), (buttonImportar.getY() * (-2)) - buttonImportar.getHeight());
		} else if (e.getSource() == buttonAvulsa) {
			// Free-form label: a modal dialog offers the stock label fields and the branch's label
			// layout, and nothing is added unless the user confirms.
			PreencherDadosEtiquetaAvulsa pd =
					new PreencherDadosEtiquetaAvulsa(Laboratorio.getInstancia(), "Preencher dados");
			pd.setCamposPossiveis(Impressao.CAMPOS_ETIQUETA_ESTOQUE,
					PreencherDadosEtiquetaAvulsa.getLayoutEtiqueta(Conexao.getStatement(), Variaveis.filialPadrao));
			pd.setLocationRelativeTo(Laboratorio.getInstancia());
			pd.setModal(true);
			pd.setVisible(true);
			if (pd.getOK()) {
				FilialVO f = new FilialVO();
				f.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
				MaterialVO m = new MaterialVO();
				m.setFilial(f);
				// Math.random() is below 1, so the cast yields 0 to Integer.MAX_VALUE−2 and the
				// code lands between −1 and −2147483646, always negative.
				m.setCodigo(-1 - (int) (Math.random() * (Integer.MAX_VALUE - 1))); // nunca é positivo
				m.setDescricao("Etiqueta avulsa");

				// Free-form rows go straight into the table with the dialog's filled data
				// attached, bypassing addMaterial and its duplicate-code check.
				ObjetoTabela o = new ObjetoTabela(m, new Double(pd.getQuantidade()), ObjetoTabela.TIPO_MANUAL, null, null, "", null, null);
				o.setModeloDadosPreenchido(pd.getModeloDados());
				modeloMaterial.addLine(new Object[]{o.getMaterialVO().getCodigo(), o.getMaterialVO().getDescricao(),
							Funcoes.formataDecimal(o.getQuantidade()), o});
			}
		} else if (e.getSource() == importarNota) {
			pesquisarNotaFiscal();
		} else if (e.getSource() == importarPedido) {
			pesquisarPedido();
		} else if (e.getSource() == buttonBuscarMaterial) {
			pesquisarMaterial();
		} else if (e.getSource() == buttonAddMaterial) {
			// OK requires a resolved material and a non-empty quantity; later steps parse the
			// quantity text with Double.valueOf.
			if (materialVO == null) {
				Funcoes.mensagem(getTopLevelAncestor(), "Informe o material.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textCodMaterial);
				return;
			}
			if (Funcoes.textoVazio(textQuantidade)) {
				Funcoes.mensagem(getTopLevelAncestor(), "Informe a quantidade de etiquetas.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textQuantidade);
				return;
			}

			String lote = "";
			java.util.Date dataLote = null;
			java.util.Date validadeLote = null;

			// Materials flagged as needing a lot open a lot picker; the chosen lot code, lot date
			// and expiry go into the row.
			if (materialVO.getSolicitarLote()) {
				SelecionarLote sl = new SelecionarLote(Laboratorio.getInstancia());
				sl.setLocationRelativeTo(Laboratorio.getInstancia());
				sl.setMaterial(materialVO.getFilial().getCodigo().toString(), materialVO.getCodigo().toString());
				sl.setVisible(true);
				// Cancelling the lot picker clears the entry fields and adds nothing.
				if (!sl.getOK()) {
					Funcoes.mensagem(this, "O lote deve ser selecionado", JOptionPane.INFORMATION_MESSAGE);
					textCodMaterial.clear();
					textQuantidade.clear();
					labelVlrDescMaterial.setText("");
					textCodMaterial.grabFocus();
					return;
				}
				lote = sl.getCodigoLoteSelecionado();
				dataLote = sl.getDataLoteSelecionado();
				validadeLote = sl.getValidadeLoteSelecionado();
			}

			// Editing a row and switching it to a material not yet in the table: the edited row is
			// removed, and its object is refilled with the new material, quantity, lot and that
			// material's latest invoice and order, then re-added by addMaterial.
			if ((objetoTabela != null) && objetoTabela.isEditando() && !Funcoes.textoVazio(textCodMaterial)
					&& !textCodMaterial.getText().equals(objetoTabela.getMaterialVO().getCodigo().toString()) && !materialAdicionado()) {
				for (int linha = 0; linha < modeloMaterial.getRowCount(); linha++) {
					// Matches by object identity, because the edited row is found through its
					// ObjetoTabela rather than its code.
					if (modeloMaterial.getValueAt(linha, POSICAO_OBJETO_TABELA) == objetoTabela) {
						modeloMaterial.removeLine(linha);
						break;
					}
				}
				objetoTabela.setQuantidade(Double.valueOf(textQuantidade.getText()));
				objetoTabela.setMaterialVO(materialVO);
				objetoTabela.setNotaFiscalBean(getUltimaNotaFiscal(materialVO));
				objetoTabela.setPedidoBean(getUltimoPedido(materialVO));
				objetoTabela.setDataLote(dataLote);
				objetoTabela.setValidadeLote(validadeLote);
				objetoTabela.setLote(lote);

			} else if ((objetoTabela == null) || !objetoTabela.isEditando()) {
				objetoTabela = new ObjetoTabela(materialVO, Double.valueOf(textQuantidade.getText()), ObjetoTabela.TIPO_MANUAL, null, null, lote, dataLote, validadeLote);
				objetoTabela.setNotaFiscalBean(getUltimaNotaFiscal(materialVO));
				objetoTabela.setPedidoBean(getUltimoPedido(materialVO));
			}

			// Fields are cleared here too, since addMaterial can return without adding when the
			// user declines to replace.
			addMaterial(false);
			textCodMaterial.clear();
			textQuantidade.clear();
			labelVlrDescMaterial.setText("");
			textCodMaterial.grabFocus();
		}
	}

	/**
	 * Loads the most recent non-deleted purchase order of the default branch that contains the
	 * given material, or null when none is found or a query fails.
	 */
	private PedidoBean getUltimoPedido(MaterialVO materialVO) {
		StringBuilder sql = new StringBuilder();
		sql.append(" select max(p.ped_codigo) as codPedido from pedido p inner join ");
		sql.append("        pedidomaterial pm on p.ped_codigo = pm.ped_codigo and p.fil_codigo = pm.fil_codigo ");
		sql.append("  where pm.mat_codigo = ").append(materialVO.getCodigo());
		sql.append("    and p.usr_codexclusao is null and p. ped_dataexclusao is null ");
		sql.append("    and p.fil_codigo = ").append(Variaveis.filialPadrao);

		try {
			// A MAX query with no GROUP BY always returns one row; with no matching order the
			// value is SQL NULL, which getInt reads as 0, so the lookup then runs with code 0.
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql.toString());
			if (rs.next()) {

				try {
					Set set = pedidoService.load(" where ped_codigo = "
							+ rs.getInt("codPedido") + " and fil_codigo = " + Variaveis.filialPadrao);
					if (set == null || set.isEmpty()) {
						return null;
					} else {
						// Only the first bean of the loaded set is used.
						return (PedidoBean) set.toArray()[0];
					}
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível buscar pedido.", e.getStackTrace());
				}
			} else {
				return null;
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível buscar pedido.", e.getStackTrace());
		}

		return null;
	}

	/**
	 * Loads the most recent non-cancelled entry invoice of the default branch that lists the given
	 * material, or null when none is found or a query fails.
	 */
	private NotaFiscalBean getUltimaNotaFiscal(MaterialVO materialVO) {
		StringBuilder sql = new StringBuilder();
		sql.append(" select max(nf.nfi_codigo) as codNotaFiscal from notafiscal nf inner join notafiscalmaterial nfm  ");
		sql.append("     on nfm.nfi_codigo = nf.nfi_codigo and nfm.fil_codigo = nf.fil_codigo ");
		sql.append("  where nfm.mat_codigo = ").append(materialVO.getCodigo())
				.append(" and nf.fil_codigo = ").append(Variaveis.filialPadrao);
		// Only invoices of type E are considered.
		sql.append("    and nf.usr_codcancelada is null and nf.nfi_datahoracancelada is null and nf.nfi_tipo = '")
				.append("E").append("'");

		try {
			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql.toString());
			if (rs.next()) {
				try {
					Set set = notaFiscalService.load(" where fil_codigo = "
							+ Variaveis.filialPadrao + " and nfi_codigo = " + rs.getInt("codNotaFiscal"));
					if (set == null || set.isEmpty()) {
						return null;
					} else {
						return (NotaFiscalBean) set.toArray()[0];
					}
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível buscar nota.", e.getStackTrace());
				}
			} else {
				return null;
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível buscar nota.", e.getStackTrace());
		}
		return null;
	}

	/**
	 * Prints every table row in table order; limparCampos runs only when imprimir throws no
	 * SQLException, which lets actionPerformed tell success from failure by the row count.
	 */
	private void imprimir() {
		try {
			imprimirEtiquetaEstoque.imprimir(getListaObjetoTabela());
			limparCampos();
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível imprimir etiquetas de estoque.", e.getStackTrace());
		}
	}

	/**
	 * Lets the user pick a purchase order and adds one row per order item, tagged as coming from
	 * an order.
	 */
	private void pesquisarPedido() {
		try {
			String codigo = null;
			boolean adicionou = false;
			// Purchase authorisation types P and E restrict the search to authorised orders; any
			// other type searches available ones.
			if (ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("P") ||
					ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("E")) {
				codigo = pedidoService.pesquisaPedidoAutorizadoNaoConferidoVO(getTopLevelAncestor(), null);
			} else {
				codigo = pedidoService.pesquisaPedidoDisponivelNaoConferidoVO(getTopLevelAncestor(), null);
			}

			if (!Funcoes.textoVazio(codigo)) {
				PedidoBean pedido = (PedidoBean) new PedidoDao().getBean(Variaveis.filialPadrao, codigo);

				// Refuses the import if the table already holds any invoice rows; manual and
				// free-form rows may be mixed with order rows.
				for (int linha = 0; linha < modeloMaterial.getRowCount(); linha++) {
					ObjetoTabela ob = (ObjetoTabela) modeloMaterial.getValueAt(linha, POSICAO_OBJETO_TABELA);
					if (ob.getTipo().equals(ObjetoTabela.TIPO_NOTA)) {
						Funcoes.mensagem(getTopLevelAncestor(), "Não é possível importar materiais de notas e pedidos juntos.", JOptionPane.WARNING_MESSAGE);
						return;
					}
				}
				if (pedido != null) {
					if (pedido.getMateriais() != null) {
						// Each item overwrites materialVO and objetoTabela before addMaterial, so
						// an item already in the table prompts for replacement one at a time.
						for (PedidoMaterialBean pedidoMaterialBean : pedido.getMateriais()) {

							materialVO = (MaterialVO) pedidoMaterialBean.getMaterial().toVO();
							objetoTabela = new ObjetoTabela(materialVO, pedidoMaterialBean.getQuantidade(), ObjetoTabela.TIPO_PEDIDO, null, pedido, "", null, null);
							adicionou = addMaterial(true);
						}
						// adicionou holds the result of the last item only; when that item was
						// added the import button is disabled until limparCampos enables it again.
						if (!pedido.getMateriais().isEmpty() && adicionou) {
							bloquearImportacao(false);
						}
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível carregar dados do pedido de compra.\n", e.getStackTrace());
		}
	}

	/**
	 * Lets the user pick an entry invoice and adds one row per invoice item, tagged as coming from
	 * an invoice; it mirrors pesquisarPedido with the order and invoice roles swapped.
	 */
	private void pesquisarNotaFiscal() {
		try {
			Hashtable resultado = null;
			boolean adicionou = false;
			if (ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("F") ||
					ParametrosGerais.getTipoAutorizacaoCompra().equalsIgnoreCase("E")) {
				resultado = notaFiscalService.pesquisaNotaEntradaAutorizadaNaoConferidaVO(Laboratorio.getInstancia(), new NotaFiscalVO(), "Pesquisando Notas Fiscais de Entrada (autorizadas)");
			} else {
				resultado = notaFiscalService.pesquisaNotaEntradaVO(Laboratorio.getInstancia(), new NotaFiscalVO(), "Pesquisando Notas Fiscais de Entrada");
			}
			if ((resultado != null) && (resultado.size() > 0)) {
				// The search returns the chosen record as a Hashtable, and its nfi_codigo entry
				// identifies the invoice to load.
				NotaFiscalBean nota = (NotaFiscalBean) notaFiscalService.get(Variaveis.filialPadrao, resultado.get("nfi_codigo").toString());
				if (nota != null) {
					if (nota.getMateriais() != null) {
						for (int linha = 0; linha < modeloMaterial.getRowCount(); linha++) {
							ObjetoTabela ob = (ObjetoTabela) modeloMaterial.getValueAt(linha, POSICAO_OBJETO_TABELA);
							if (ob.getTipo().equals(ObjetoTabela.TIPO_PEDIDO)) {
								Funcoes.mensagem(getTopLevelAncestor(), "Não é possível importar materiais de pedidos e notas juntos.", JOptionPane.WARNING_MESSAGE);
								return;
							}
						}
						for (NotaFiscalMaterialBean notaFiscalMaterialBean : nota.getMateriais()) {
							materialVO = notaFiscalMaterialBean.getMaterial();
							objetoTabela = new ObjetoTabela(materialVO, notaFiscalMaterialBean.getQuantidade(), ObjetoTabela.TIPO_NOTA, nota, null, "", null, null);
							adicionou = addMaterial(true);
						}
						if (!nota.getMateriais().isEmpty() && adicionou) {
							bloquearImportacao(false);
						}
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível carregar dados da nota fiscal.", e.getStackTrace());
		}
	}

	/**
	 * Adds objetoTabela to the table, or, when materialVO's code is already listed, asks whether
	 * to replace that row; returns true only when a row was actually added.
	 */
	private boolean addMaterial(boolean origemImportacao) {
		boolean adicionou = false;
		if (materialAdicionado()) {
			// An edited row whose quantity did not change needs no action; since isEditando is
			// false for imports and new rows, the quantity text is not parsed on that path even
			// when the field is empty.
			if (!((objetoTabela != null) && (objetoTabela.isEditando()) && objetoTabela.getQuantidade().equals(Double.valueOf(textQuantidade.getText())))) {

				boolean substitui = false;
				// Imports compare the listed quantity text with the imported quantity; manual
				// entries compare the object's quantity with the typed one.
				if ((objetoTabela != null) && origemImportacao) {
					substitui = Funcoes.mensagem(getTopLevelAncestor(), "O material " + objetoTabela.getMaterialVO().getDescricao()
							+ " já foi informado, deseja substituir as informações vindas da importação ? \n Quantidade atual de "
							+ quantidade() + " será alterada para " + Funcoes.formataDecimal(objetoTabela.getQuantidade())
							+ ".", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
				} else {
					substitui = Funcoes.mensagem(getTopLevelAncestor(), "O material " + objetoTabela.getMaterialVO().getDescricao()
							+ " já foi informado, deseja substituir as informações ? \n Quantidade atual:"
							+ Funcoes.formataDecimal(objetoTabela.getQuantidade()) + ", nova quantidade:"
							+ Funcoes.formataDecimal(Double.parseDouble(textQuantidade.getText())) + ".", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
				}

				if (substitui) {
					if ((objetoTabela != null) && objetoTabela.isEditando()) {
						objetoTabela.setQuantidade(Double.valueOf(textQuantidade.getText()));
						// Example: rows A (5) and B (3); the user edits A, types B and 7. A's row
						// is removed, B's object takes quantity 7 and becomes objetoTabela, its
						// row is removed, and B is re-added with 7, leaving one row.
						if ((materialVO != null) && !objetoTabela.getMaterialVO().getCodigo().equals(materialVO.getCodigo())) {
							for (int linha = 0; linha < modeloMaterial.getRowCount(); linha++) {
								Integer codMaterial = (Integer) modeloMaterial.getValueAt(linha, POSICAO_COD_MATERIAL);
								if ((objetoTabela.getMaterialVO() != null) && objetoTabela.getMaterialVO().getCodigo().equals(codMaterial)) {
									// The edited row and the listed row of the selected material must be
									// removed before addMaterialModelo, which refuses to add a code
									// already in the table.
									modeloMaterial.removeLine(linha);
									// The listed object replaces the edited one so that its
									// source, lot and type carry over with only the quantity
									// changed.
									for (int outra = 0; outra < modeloMaterial.getRowCount(); outra++) {
										if (materialVO.getCodigo().equals(modeloMaterial.getValueAt(outra, POSICAO_COD_MATERIAL))) {
											ObjetoTabela listado = (ObjetoTabela) modeloMaterial.getValueAt(outra, POSICAO_OBJETO_TABELA);
											listado.setQuantidade(objetoTabela.getQuantidade());
											objetoTabela = listado;
											modeloMaterial.removeLine(outra);
											break;
										}
									}
									adicionou = addMaterialModelo();
									return adicionou;
								}
							}
						} else {
							// Same material kept while editing: its row is removed and re-added
							// with the updated quantity.
							for (int linha = 0; linha < modeloMaterial.getRowCount(); linha++) {
								Integer codMaterial = (Integer) modeloMaterial.getValueAt(linha, POSICAO_COD_MATERIAL);
								if ((materialVO != null) && materialVO.getCodigo().equals(codMaterial)) {
									modeloMaterial.removeLine(linha);
									adicionou = addMaterialModelo();
									return adicionou;
								}
							}
						}
					} else {
						// A new or imported row for a material already listed replaces the
						// existing row entirely.
						for (int linha = 0; linha < modeloMaterial.getRowCount(); linha++) {
							Integer codMaterial = (Integer) modeloMaterial.getValueAt(linha, POSICAO_COD_MATERIAL);
							if ((materialVO != null) && materialVO.getCodigo().equals(codMaterial)) {
								modeloMaterial.removeLine(linha);
								adicionou = addMaterialModelo();
								return adicionou;
							}
						}
					}
				}
			}
		} else {
			// Material not yet listed: add it directly.
			adicionou = addMaterialModelo();
		}
		return adicionou;
	}

	/**
	 * Appends objetoTabela as a new row unless materialVO's code is already listed, then clears
	 * the entry fields and both shared fields so the next entry starts fresh.
	 */
	private boolean addMaterialModelo() {
		if (!materialAdicionado()) {
			modeloMaterial.addLine(new Object[]{objetoTabela.getMaterialVO().getCodigo(),
						objetoTabela.getMaterialVO().getDescricao(), Funcoes.formataDecimal(objetoTabela.getQuantidade()), objetoTabela});
			textCodMaterial.clear();
			textQuantidade.clear();
			labelVlrDescMaterial.setText("");
			objetoTabela = null;
			materialVO = null;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the formatted quantity text of the row holding materialVO's code, or "0.0" when no
	 * row does.
	 */
	private String quantidade() {
		for (int linha = 0; linha < modeloMaterial.getRowCount(); linha++) {
			Integer codMaterial = (Integer) modeloMaterial.getValueAt(linha, POSICAO_COD_MATERIAL);
			if ((materialVO != null) && materialVO.getCodigo().equals(codMaterial)) {
				return modeloMaterial.getValueAt(linha, POSICAO_QTD_ETIQUETA).toString();
			}
		}
		return "0.0";
	}

	/**
	 * True when any row's code equals materialVO's code; always false while materialVO is null.
	 */
	private boolean materialAdicionado() {
		for (int linha = 0; linha < modeloMaterial.getRowCount(); linha++) {
			Integer codMaterial = (Integer) modeloMaterial.getValueAt(linha, POSICAO_COD_MATERIAL);
			if ((materialVO != null) && materialVO.getCodigo().equals(codMaterial)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the active-material search; cancelling leaves materialVO null and shows the
	 * not-registered caption.
	 */
	private void pesquisarMaterial() {
		try {
			materialVO = (MaterialVO) materialService.pesquisaAtivosVO(getTopLevelAncestor(), new MaterialVO(), "Pesquisando material", false);
			if (materialVO != null) {
				textCodMaterial.setText(materialVO.getCodigo().toString());
				labelVlrDescMaterial.setText(materialVO.getDescricao());
			} else {
				textCodMaterial.selectAll();
				labelVlrDescMaterial.setText("Não cadastrado");
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), "Não foi possível buscar material.", e.getStackTrace());
		}
	}

	/**
	 * Entry controls are usable only while the base form's status is 2 or 3.
	 */
	private boolean habilitaDesabilitaCampo() {
		return (getStatus() == 3) || (getStatus() == 2);
	}

	@Override
	protected void controlaCampos() {
		textCodMaterial.setEditable(habilitaDesabilitaCampo());
		textQuantidade.setEnabled(habilitaDesabilitaCampo());
		modeloMaterial.clear();
		buttonAddMaterial.setEnabled(habilitaDesabilitaCampo());
		buttonBuscarMaterial.setEnabled(habilitaDesabilitaCampo());
		buttonImprimir.setEnabled(habilitaDesabilitaCampo());
		buttonImportar.setEnabled(habilitaDesabilitaCampo());
		buttonAvulsa.setEnabled(habilitaDesabilitaCampo());
		botaoFechar.setEnabled(!habilitaDesabilitaCampo());
	}

	@Override
	protected void limparCampos() {
		modeloMaterial.clear();

		textCodMaterial.clear();
		textQuantidade.clear();
		labelVlrDescMaterial.setText("");

		bloquearImportacao(true);

		materialVO = null;
	}

	/**
	 * The screen keeps no record of its own, so the base form's search, fill, copy, validation and
	 * return hooks return null, false or nothing.
	 */
	@Override
	protected AbstractThreadBean pesquisar() {
		return null;
	}

	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		return null;
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean) {
	}

	@Override
	protected String getCopiaFiliais() {
		return null;
	}

	@Override
	public boolean validaCampos() {
		return false;
	}

	@Override
	public String getRetornoParaPesquisa() {
		return null;
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	/**
	 * Returns this screen's fixed access module number, parsed from its decimal text.
	 */
	public static long getModuloAcesso() {
		return Long.valueOf("1200300120");
	}

	/**
	 * Collects the row objects in table order for printing.
	 */
	private List<ObjetoTabela> getListaObjetoTabela() {
		List<ObjetoTabela> lista = new ArrayList<ObjetoTabela>();
		for (int linha = 0; linha < modeloMaterial.getRowCount(); linha++) {
			lista.add((ObjetoTabela) modeloMaterial.getValueAt(linha, POSICAO_OBJETO_TABELA));
		}
		return lista;
	}

	/**
	 * The argument is passed straight to setEnabled: false disables the import button and true
	 * enables it.
	 */
	private void bloquearImportacao(boolean bloquear) {
		buttonImportar.setEnabled(bloquear);
		buttonImportar.repaint();
	}

	/**
	 * One table row: material, label quantity, where the row came from, the related invoice or
	 * order, lot data, an editing flag and, for free-form labels, the filled-in layout data.
	 */
	public class ObjetoTabela {

		private static final String TIPO_NOTA = "N";
		private static final String TIPO_PEDIDO = "P";
		private static final String TIPO_MANUAL = "M";
		private MaterialVO materialVO;
		private Double quantidade;
		/**
		 * Set once by the constructor; the import methods read it to keep order and invoice rows
		 * apart.
		 */
		private String tipo; //N, P ou M
		private NotaFiscalBean notaFiscalBean = null;
		private PedidoBean pedidoBean = null;
		/**
		 * Set by editarMaterial and read by the OK handler and addMaterial to treat the next OK as
		 * an update of this row.
		 */
		private boolean editando = false;
		private String lote;
		private Date dataLote;
		private Date validadeLote;
		/**
		 * Used only by free-form labels, whose content comes from this data instead of a real
		 * material.
		 */
		private ModeloGridTable modeloDadosPreenchido = null;

		public ObjetoTabela(MaterialVO materialVO, Double quantidade, String tipo, NotaFiscalBean notaFiscalBean, PedidoBean pedidoBean, String lote,
				Date dataLote, Date validadeLote) {
			this.materialVO = materialVO;
			this.quantidade = quantidade;
			this.tipo = tipo;
			this.notaFiscalBean = notaFiscalBean;
			this.pedidoBean = pedidoBean;
			this.lote = lote;
			this.dataLote = dataLote;
			this.validadeLote = validadeLote;
		}

		public void setModeloDadosPreenchido(ModeloGridTable modelo) {
			this.modeloDadosPreenchido = modelo;
		}

		public ModeloGridTable getModeloDadosPreenchido() {
			return this.modeloDadosPreenchido;
		}

		public boolean isEditando() {
			return editando;
		}

		public void setEditando(boolean editando) {
			this.editando = editando;
		}

		public void setPedidoBean(PedidoBean pedidoBean) {
			this.pedidoBean = pedidoBean;
		}

		public void setNotaFiscalBean(NotaFiscalBean notaFiscalBean) {
			this.notaFiscalBean = notaFiscalBean;
		}

		public NotaFiscalBean getNotaFiscalBean() {
			return notaFiscalBean;
		}

		public MaterialVO getMaterialVO() {
			return materialVO;
		}

		public void setMaterialVO(MaterialVO materialVO) {
			this.materialVO = materialVO;
		}

		public Double getQuantidade() {
			return quantidade;
		}

		public PedidoBean getPedidoBean() {
			return pedidoBean;
		}

		public void setQuantidade(Double quantidade) {
			this.quantidade = quantidade;
		}

		public String getTipo() {
			return this.tipo;
		}

		/**
		 * Expose the private type constants to code outside this class.
		 */
		public String getTipoNota() {
			return TIPO_NOTA;
		}

		public String getTipoPedido() {
			return TIPO_PEDIDO;
		}

		public String getTipoManual() {
			return TIPO_MANUAL;
		}

		public String getLote() {
			// A null lot is reported as an empty string.
			return lote == null ? "" : this.lote;
		}

		public void setLote(String lote) {
			this.lote = lote;
		}

		public Date getDataLote() {
			return dataLote;
		}

		public void setDataLote(Date dataLote) {
			this.dataLote = dataLote;
		}

		public Date getValidadeLote() {
			return validadeLote;
		}

		public void setValidadeLote(Date validadeLote) {
			this.validadeLote = validadeLote;
		}
	}
}
