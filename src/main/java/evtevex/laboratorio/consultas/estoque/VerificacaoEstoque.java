/*
 * Swing screen where the user builds a list of materials and sees, for each one, its last purchase
 * date and value, its total stock and its reorder point; it also shows the per-cell balances of
 * the selected row. Materials enter the list in two ways: by typing a code, which is looked up
 * when the field loses focus and added by OK, or through the modal DialogoFiltroMateriais, which
 * queries materials by description and type. Both paths end in adicionarMaterial, which fetches
 * the balances and keeps the bean and the cell list in hidden model columns. EstoqueRenderer and
 * the selection buttons read those columns back. The inherited status (2 after novo, 1 after
 * cancelar) drives controlaCampos, so entry stays disabled until novo runs; checked rows can then
 * be sent to SolicitarCotacao with a computed quantity.
 */
package evtevex.laboratorio.consultas.estoque;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.estoque.cotacao.SolicitarCotacao;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.SaldoEstoqueBean;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.SaldoEstoqueCelulaService;
import evtevex.service.estoque.SaldoEstoqueService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**Classe para que o laboratorio possa verificar o estoque dele.
 */
public class VerificacaoEstoque extends FrmCadPadrao{
	/**
	 * Background for rows whose total stock is at or below the reorder point: red lightened by
	 * ScreenUtil.clarearCor with amount 125. The legend swatch uses the same color.
	 */
	private final static Color COR_ABAIXO_PONTO_REPOSICAO = ScreenUtil.clarearCor(Color.RED, 125);
	/**
	 * Background for rows whose MaterialBean is inactive; it takes priority over the reorder
	 * highlight in EstoqueRenderer and is also the legend swatch.
	 */
	private final static Color COR_MATERIAL_INATIVO = Color.GRAY;
	private JButton buttonBuscaMaterial = new JButton();
	private JButton buttonOk = new JButton("OK");
	private JButton buttonSolicitarCotacao = new JButton("Solicitar Cotação");
	private JButton buttonSelecionarTodos = new JButton("Selecionar Todos");
	private JButton buttonLimparSelecao = new JButton("Limpar Seleção");
	private JButton buttonInverterSelecao = new JButton("Inverter Seleção");
	private JButton buttonSelecionarReposicaoAtingida = new JButton("Selecionar Estoque em Falta");

	private JLabel labelDescricaoMaterial = new JLabel();
	private JLabel labelMaterial = new JLabel();
	private JPanel panelBusca = new JPanel();
	private JPanel panelDetalhamento = new JPanel();
	private JPanel panelMateriais = new JPanel();
	private JPanel panelLegenda = new JPanel(new GridBagLayout());
	private JPanel panelBotoesTabela = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JScrollPane scrollCelulaMateriais;
	private JScrollPane scrollMateriais;
	private JTable tableCelulaMateriais;
	private JTable tableMateriais;
	private ModeloGridTable modeloCelulaMateriais;
	private ModeloGridTable modeloMateriais;
	/**
	 * Code entry field with 8 columns and integer type; its focus-lost listener looks up the
	 * material and fills labelDescricaoMaterial and materialAux.
	 */
	private TTextField textMaterial = new TTextField(8,TTextField.INTEIRO);
	/**
	 * Material found by the last focus-lost lookup. buttonOk adds it and then always resets it to
	 * null; it is null after a failed lookup.
	 */
	private MaterialBean materialAux = null;
	/**
	 * Access code passed to Acesso.getAcesso both when controlaCampos enables the quote button and
	 * again when the button is clicked.
	 */
	private static long ACESSO_SOLICITAR_ESTOQUE = Long.parseLong("1200100100");

	/**Construtor simples
	 */
	public VerificacaoEstoque() {
		// The listeners registered below use modeloMateriais and tableMateriais, which are only
		// assigned further down this constructor; that works because the listeners run only after
		// construction has finished.
		Funcoes.criaBarraDescricao(this, "Verificação de Estoque", "Verificação do estoque e detalhamento por célula", "consultas/consulta-verificacao_estoque.jpg");
		ScreenUtil.setBorda(new Component[]{labelDescricaoMaterial},new TitledBorder(""));

		// Replaces the inherited button bar with just Novo, Cancelar, Solicitar Cotação and
		// Fechar, in that order.
		this.painelBotoes.removeAll();
		this.painelBotoes.add(this.botaoNovo);
		this.painelBotoes.add(this.botaoCancelar);
		this.painelBotoes.add(this.buttonSolicitarCotacao);
		this.painelBotoes.add(this.botaoFechar);
		//Painel
		this.painelCentral.setLayout(new GridBagLayout());
		//Painel de Busca
		this.panelBusca.setLayout(new GridBagLayout());
		this.labelMaterial.setText("Material:");
		this.labelMaterial.setDisplayedMnemonic('M');
		// With setLabelFor, the mnemonic M on the label moves focus to the code field.
		this.labelMaterial.setLabelFor(this.textMaterial);
		// This constraints object is reused: first the label gets a WEST anchor, then the
		// description label also gets HORIZONTAL fill and weight 1, so it takes all extra width.
		// The field and the buttons get fresh default constraints.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		this.panelBusca.add(this.labelMaterial, gridBagConstraints);
		this.textMaterial.setMinimumSize(new Dimension(70, 20));
		this.textMaterial.setPreferredSize(new Dimension(70, 20));
		this.panelBusca.add(this.textMaterial, new GridBagConstraints());
		// The search button is not focusable, so Tab skips it; it is reached by mouse or through
		// pressioneiF2.
		this.buttonBuscaMaterial.setFocusable(false);
		this.buttonBuscaMaterial.setMinimumSize(new Dimension(20, 20));
		this.buttonBuscaMaterial.setPreferredSize(new Dimension(20, 20));
		Funcoes.imagemPesquisa(buttonBuscaMaterial);
		this.panelBusca.add(this.buttonBuscaMaterial, new GridBagConstraints());
		this.labelDescricaoMaterial.setPreferredSize(new Dimension(20, 20));
		this.labelDescricaoMaterial.setMinimumSize(new Dimension(20, 20));
		this.labelDescricaoMaterial.setRequestFocusEnabled(false);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		this.panelBusca.add(this.labelDescricaoMaterial, gridBagConstraints);
		this.buttonOk.setMnemonic('o');
		this.buttonOk.setMinimumSize(new Dimension(30, 20));
		this.buttonOk.setPreferredSize(new Dimension(30, 20));
		this.buttonOk.setMargin(new Insets(1, 1, 1, 1));
		gridBagConstraints.weightx = 0;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		this.panelBusca.add(this.buttonOk, new GridBagConstraints());
		// The search strip sits in row 0 of the central panel and stretches only horizontally.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		this.painelCentral.add(this.panelBusca, gridBagConstraints);
		//Painel de Materiais
		this.panelMateriais.setBorder(BorderFactory.createTitledBorder("Materiais"));
		this.panelMateriais.setLayout(new GridBagLayout());
		//Listeners dos botoes
		this.buttonSelecionarTodos.setMnemonic('T');
		this.buttonSelecionarTodos.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Marks Sel only on rows whose hidden Objeto bean is active; inactive rows keep
				// their current value, matching isCellEditable, which also blocks them.
				for (int i = 0; i < modeloMateriais.getRowCount(); i++) {
					MaterialBean bean = (MaterialBean) modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Objeto"));
					if ((bean != null) && !bean.getInativo())
						modeloMateriais.setValueAt(true, i, modeloMateriais.findColumn("Sel"));
				}
			}
		});
		this.buttonLimparSelecao.setMnemonic('L');
		this.buttonLimparSelecao.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Clears Sel on every row, inactive ones included.
				for (int i = 0; i < modeloMateriais.getRowCount(); i++) {
					modeloMateriais.setValueAt(false, i, modeloMateriais.findColumn("Sel"));
				}
			}
		});
		this.buttonInverterSelecao.setMnemonic('I');
		this.buttonInverterSelecao.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Flips Sel on active rows only; the Boolean cast relies on adicionarMaterial
				// always storing false at insertion.
				for (int i = 0; i < modeloMateriais.getRowCount(); i++) {
					MaterialBean bean = (MaterialBean) modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Objeto"));
					if ((bean != null) && !bean.getInativo())
						modeloMateriais.setValueAt(!((Boolean) modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Sel"))), i, modeloMateriais.findColumn("Sel"));
				}
			}
		});
		this.buttonSelecionarReposicaoAtingida.setMnemonic('E');
		this.buttonSelecionarReposicaoAtingida.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Selects each active row whose total stock is at or below its reorder point and
				// deselects the other active rows. For example, stock 5 against point 10 is
				// selected, and stock 12 against point 10 is deselected. Rows with a null value in
				// either column, and inactive rows, are left as they are.
				for (int i = 0; i < modeloMateriais.getRowCount(); i++) {
					MaterialBean bean = (MaterialBean) modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Objeto"));
					if ((bean != null) && !bean.getInativo())
						if ((modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Ponto Reposição")) != null) && (modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Tot. Estoque")) != null)) {
							// Both columns hold text from Funcoes.formataDecimal, so it goes
							// through Funcoes.limpaDecimal before Double.parseDouble turns it back
							// into a number.
							Double pontoRep = Double.parseDouble(Funcoes.limpaDecimal((String) modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Ponto Reposição"))));
							Double saldo = Double.parseDouble(Funcoes.limpaDecimal((String) modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Tot. Estoque"))));
							if (saldo <= pontoRep)
								modeloMateriais.setValueAt(true, i, modeloMateriais.findColumn("Sel"));
							else
								modeloMateriais.setValueAt(false, i, modeloMateriais.findColumn("Sel"));
						}
				}
			}
		});
		this.buttonSolicitarCotacao.setMnemonic('S');
		this.buttonSolicitarCotacao.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Permission is checked again at click time, on top of controlaCampos disabling
				// the button.
				if (Acesso.getAcesso(VerificacaoEstoque.ACESSO_SOLICITAR_ESTOQUE)) {
					if (modeloMateriais.getRowCount() > 0) {
						ArrayList<Object[]> materiais = new ArrayList<Object[]>();
						// Builds one pair per checked row: element 0 is the Material column value,
						// which is the MaterialBean itself, and element 1 is the quantity to
						// request.
						for (int i = 0; i < modeloMateriais.getRowCount(); i++)
							if ((Boolean) modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Sel"))) {
								Object[] obj = new Object[2];
								Double quantidade = 0.0;
								// The quantity is the reorder point minus the total stock, plus
								// one, or 1.0 when that difference is zero or negative. For
								// example, point 10 and stock 4 give 6, so 7.0 is requested; point
								// 10 and stock 12 give -2, so 1.0 is requested.
								quantidade = Double.parseDouble(Funcoes.limpaDecimal((String) modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Ponto Reposição")))) - Double.parseDouble(Funcoes.limpaDecimal((String) modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Tot. Estoque"))));
								obj[0] = modeloMateriais.getValueAt(i, modeloMateriais.findColumn("Material"));
								obj[1] = (quantidade <= 0) ? 1.0 : (quantidade + 1.0);
								materiais.add(obj);
							}
						// Nothing checked gives a warning; otherwise the quote dialog opens with
						// the Laboratorio instance as parent and the list of pairs.
						if (materiais.size() <= 0)
							Funcoes.mensagem(VerificacaoEstoque.this, "Nenhum material selecionado.", Funcoes.MENSAGEM_AVISO);
						else {
							SolicitarCotacao.novaInstanciaDialog(Laboratorio.getInstancia(), materiais);
						}
					}
					else
						Funcoes.mensagem(VerificacaoEstoque.this, "Não há materiais.", Funcoes.MENSAGEM_AVISO);
				}
				else
					Funcoes.mensagem(VerificacaoEstoque.this, "Você não possui acesso suficiente para realizar a operação.", Funcoes.MENSAGEM_AVISO);
			}
		});
		//Lisneters dos campos de busca
		this.textMaterial.addFocusListener(new FocusAdapter() {
			//Pesquisa a descricao do material com o codigo
			public void focusLost(FocusEvent e) {
				// An empty field leaves both the description label and materialAux unchanged.
				if (VerificacaoEstoque.this.textMaterial.getText().isEmpty())
					return;
				MaterialBean bean = null;
				try {
					// Looks the code up in the default branch; any exception is treated like "not
					// registered" and clears materialAux.
					bean = (MaterialBean) new MaterialService().getTodos(Variaveis.filialPadrao, VerificacaoEstoque.this.textMaterial.getText(), null, null);
				} catch (Exception e1) {
					VerificacaoEstoque.this.labelDescricaoMaterial.setText("Não cadastrado");
					VerificacaoEstoque.this.materialAux = null;
					return;
				}
				if (bean != null) {
					VerificacaoEstoque.this.labelDescricaoMaterial.setText(bean.getDescricao());
					VerificacaoEstoque.this.materialAux = bean;
					// On success, focus jumps to OK so the user can confirm the material at once.
					if (VerificacaoEstoque.this.buttonOk.isEnabled() && VerificacaoEstoque.this.buttonOk.isFocusable())
						VerificacaoEstoque.this.buttonOk.grabFocus();
				}
				else {
					VerificacaoEstoque.this.labelDescricaoMaterial.setText("Não cadastrado");
					VerificacaoEstoque.this.materialAux = null;
				}
			}
		});
		this.buttonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// OK adds materialAux when one was found, then always clears the field, the label
				// and materialAux, and puts focus back on the code field for the next entry.
				if (VerificacaoEstoque.this.materialAux != null)
					adicionarMaterial(VerificacaoEstoque.this.materialAux);
				VerificacaoEstoque.this.textMaterial.setText("");
				VerificacaoEstoque.this.labelDescricaoMaterial.setText("");
				VerificacaoEstoque.this.materialAux = null;
				if (VerificacaoEstoque.this.textMaterial.isEnabled() && VerificacaoEstoque.this.textMaterial.isFocusable())
					VerificacaoEstoque.this.textMaterial.grabFocus();
			}
		});
		//Listeners das Tabelas e Botoes
		this.buttonBuscaMaterial.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				VerificacaoEstoque.this.buscaMateriais();
			}
		});
		//Tabela de Materiais
		this.modeloMateriais = new ModeloGridTable(new String[]{"Código","Material","Dt. Últ. Compra", "Vlr. Últ. Compra", "Tot. Estoque", "Ponto Reposição", "Sel", "Objeto", "Obj Celula"}) {
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// Only the Sel column is editable, and only on rows whose bean exists and is
				// active.
				if ((VerificacaoEstoque.this.modeloMateriais.findColumn("Sel") == columnIndex) && (rowIndex >= 0)) {
					MaterialBean aux = (MaterialBean) VerificacaoEstoque.this.modeloMateriais.getValueAt(rowIndex, VerificacaoEstoque.this.modeloMateriais.findColumn("Objeto"));
					if (aux == null)
						return false;
					else
						return !aux.getInativo();
				}
				else
					return false;
			}

			public Class<?> getColumnClass(int columnIndex) {
				// The declared class only picks the renderer. The Double columns actually hold
				// strings from Funcoes.formataDecimal, which is why readers cast them to String.
				Object[] classes = new Object[]{Integer.class, String.class, Date.class, Double.class, Double.class, Double.class, Boolean.class, MaterialBean.class, SaldoEstoqueCelulaBean.class};
				return (Class) classes[columnIndex];
			}

			// A structure change rebuilds the view columns from the model, which would show Objeto
			// and Obj Celula again, so they are removed once more. The null check covers calls
			// made before tableMateriais is assigned, and the IllegalArgumentException from
			// getColumn when a column is already gone is ignored.
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();

				try {
					if (VerificacaoEstoque.this.tableMateriais != null) {
						VerificacaoEstoque.this.tableMateriais.removeColumn(VerificacaoEstoque.this.tableMateriais.getColumn("Objeto"));
						VerificacaoEstoque.this.tableMateriais.removeColumn(VerificacaoEstoque.this.tableMateriais.getColumn("Obj Celula"));
					}
				} catch (IllegalArgumentException e) {}
			}

			// The model is also the header's mouse listener; after ModeloGridTable handles the
			// header click, the two hidden columns are removed again in case they came back.
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					VerificacaoEstoque.this.tableMateriais.removeColumn(VerificacaoEstoque.this.tableMateriais.getColumn("Objeto"));
					VerificacaoEstoque.this.tableMateriais.removeColumn(VerificacaoEstoque.this.tableMateriais.getColumn("Obj Celula"));
				} catch (IllegalArgumentException e1) {}
			}
		};
		this.tableMateriais = new JTable(this.modeloMateriais);
		this.tableMateriais.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {

				// Delete removes the selected row from the list.
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					removerMaterialSelecionado();
				}

				/*Caso o tecla espaço foi preionada fora da ultima coluna, selecionar uma linha a tecla espaço sera inserida na celula selecionada)*/
				int[] colunas = ((JTable) e.getSource()).getSelectedColumns();
				// colunaSelecionada is true when the last view column is among the selected
				// columns; with the two bean columns hidden, that is Sel.
				boolean colunaSelecionada = false;
				for (int i = 0; i < colunas.length; i++) {

					if (colunas[i] == (((JTable) e.getSource()).getColumnCount() - 1)) {
						colunaSelecionada = true;
						break;
					}
				}

				// Space toggles "Sel" of the selected row unless the last
				// view column is selected, where the cell's own editor already handles the key.
				if (e.getKeyCode() == KeyEvent.VK_SPACE && colunaSelecionada == false) {
					int row = ((JTable) e.getSource()).getSelectedRow();
					if (row >= 0) {
						// Toggles Sel on the selected row only for an active bean, which is the
						// same rule as the Sel-editing and selection buttons.
						MaterialBean bean = (MaterialBean) VerificacaoEstoque.this.modeloMateriais.getValueAt(row, VerificacaoEstoque.this.modeloMateriais.findColumn("Objeto"));
						if ((bean != null) && !bean.getInativo()) {
							Boolean valor = (Boolean) VerificacaoEstoque.this.modeloMateriais.getValueAt(row, VerificacaoEstoque.this.modeloMateriais.findColumn("Sel"));
							VerificacaoEstoque.this.modeloMateriais.setValueAt(!valor, row, VerificacaoEstoque.this.modeloMateriais.findColumn("Sel"));
						}
					}
				}
			}

			public void keyReleased(KeyEvent e) {
				// After any key release, such as arrow navigation, the detail table shows the cell
				// balances of the selected row; with no selected row, the detail table is left
				// unchanged.
				if (VerificacaoEstoque.this.tableMateriais.getSelectedRow() < 0)
					return;
				// Obj Celula is null when the cell-balance lookup failed in adicionarMaterial;
				// mostrarDetalhesCelulas then only clears the detail table.
				ArrayList<SaldoEstoqueCelulaBean> detalhes = (ArrayList<SaldoEstoqueCelulaBean>) VerificacaoEstoque.this.modeloMateriais.getValueAt(VerificacaoEstoque.this.tableMateriais.getSelectedRow(), VerificacaoEstoque.this.modeloMateriais.findColumn("Obj Celula"));
				mostrarDetalhesCelulas(detalhes);
			}
		});
		this.tableMateriais.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting())
					return;
			}
		});
		this.tableMateriais.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A mouse click on a row shows that row's cell balances, the same as the
				// key-release path.
				ArrayList<SaldoEstoqueCelulaBean> detalhes = (ArrayList<SaldoEstoqueCelulaBean>) VerificacaoEstoque.this.modeloMateriais.getValueAt(VerificacaoEstoque.this.tableMateriais.getSelectedRow(), VerificacaoEstoque.this.modeloMateriais.findColumn("Obj Celula"));
				mostrarDetalhesCelulas(detalhes);
			}
		});

		//Botoes da tabela de Materiais
		this.panelBotoesTabela.add(this.buttonSelecionarTodos);
		this.panelBotoesTabela.add(this.buttonLimparSelecao);
		this.panelBotoesTabela.add(this.buttonInverterSelecao);
		this.panelBotoesTabela.add(this.buttonSelecionarReposicaoAtingida);

		//Ajustes na tabela de materiais
		this.modeloMateriais.setColumnSize(new int[]{70,0,110,115,95,120,30,0,0}, this.tableMateriais);
		// Registering the model as header mouse listener is what triggers its mouseClicked
		// override above.
		this.tableMateriais.getTableHeader().addMouseListener(this.modeloMateriais);
		// Hidden from the view only; the values stay in the model for the renderer, the buttons
		// and the detail table.
		this.tableMateriais.removeColumn(this.tableMateriais.getColumn("Objeto"));
		this.tableMateriais.removeColumn(this.tableMateriais.getColumn("Obj Celula"));

		// One renderer for every column class except Boolean, so the Sel checkbox keeps the
		// default boolean rendering.
		EstoqueRenderer renderer = new EstoqueRenderer();
		this.tableMateriais.setDefaultRenderer(Integer.class, renderer);
		this.tableMateriais.setDefaultRenderer(String.class, renderer);
		this.tableMateriais.setDefaultRenderer(java.util.Date.class, renderer);
		this.tableMateriais.setDefaultRenderer(Double.class, renderer);

		//Montar layout da tela de Materiais
		this.scrollMateriais = new JScrollPane(this.tableMateriais);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		this.panelMateriais.add(this.scrollMateriais, gridBagConstraints);
		// The button strip goes in the row under the table with no vertical weight, so the table
		// receives all the extra height.
		gridBagConstraints.gridy++;
		gridBagConstraints.weighty = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		this.panelMateriais.add(this.panelBotoesTabela, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		// The materials panel has weighty 1 in row 1, and the detail panel below has 0.2, so the
		// materials list gets most of the extra height.
		this.painelCentral.add(this.panelMateriais, gridBagConstraints);
		//Painel de Detalhes de Celulas
		this.panelDetalhamento.setBorder(BorderFactory.createTitledBorder("Detalhamento por Célula"));
		this.panelDetalhamento.setLayout(new GridBagLayout());
		//Tabela de Celulas
		this.modeloCelulaMateriais = new ModeloGridTable(new String[]{"Código", "Célula", "Saldo", "Inativa?"}) {
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			public Class<?> getColumnClass(int columnIndex) {
				Object[] classes = new Object[]{Integer.class, String.class, String.class, Boolean.class};
				return (Class) classes[columnIndex];
			}
		};
		this.tableCelulaMateriais = new JTable(this.modeloCelulaMateriais);
		this.tableCelulaMateriais.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting())
					return;
			}
		});
		this.modeloCelulaMateriais.setColumnSize(new int[]{70,0,85,75}, this.tableCelulaMateriais);
		this.tableCelulaMateriais.getTableHeader().addMouseListener(this.modeloCelulaMateriais);
		//Montar layout da tela de Detalhes de Celulas
		this.scrollCelulaMateriais = new JScrollPane(this.tableCelulaMateriais);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		this.panelDetalhamento.add(this.scrollCelulaMateriais, gridBagConstraints);
		//Montar layout da tela
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 0.2;
		this.painelCentral.add(this.panelDetalhamento, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 0;
		this.painelCentral.add(this.panelLegenda, gridBagConstraints);
		// The legend is built, then controlaCampos applies the inherited status to enable or
		// disable the inputs.
		montaPainelLegenda();
		controlaCampos();

		//ordenar as tabelas
		this.modeloMateriais.ordenarColuna(this.modeloMateriais.findColumn("Material"));
		this.modeloCelulaMateriais.ordenarColuna(this.modeloCelulaMateriais.findColumn("Célula"));
	}

	/**
	 * Lays out two swatch-and-label pairs in one row, followed by an empty label with weight 1
	 * that pushes them to the left.
	 */
	private void montaPainelLegenda() {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0;
		c.weighty = 0;

		JPanel pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(VerificacaoEstoque.COR_ABAIXO_PONTO_REPOSICAO);
		this.panelLegenda.add(pnlCorLegenda, c);

		JLabel lblLegenda = new JLabel("Ponto de reposição atingido");
		Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		this.panelLegenda.add(lblLegenda, c);

		c.gridx++;
		// A 20-pixel left inset separates the second pair from the first.
		c.insets = new Insets(1, 20, 1, 1);
		pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
		pnlCorLegenda.setBackground(VerificacaoEstoque.COR_MATERIAL_INATIVO);
		this.panelLegenda.add(pnlCorLegenda, c);

		c.gridx++;
		c.insets = new Insets(1, 1, 1, 1);
		lblLegenda = new JLabel("Material Inativo");
		lblLegenda.setFont(font);
		this.panelLegenda.add(lblLegenda, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		this.panelLegenda.add(new JLabel(), c);
	}

	/**
	 * Removes the selected row and clears the detail table, which was showing that row's cells.
	 * controlaCampos disables the quote button when the list becomes empty.
	 */
	private void removerMaterialSelecionado() {
		if (this.modeloMateriais.getRowCount() <= 0
				|| this.tableMateriais.getSelectedRow() < 0) {
			return;
		}
		this.modeloMateriais.removeLine(this.tableMateriais.getSelectedRow());
		this.modeloCelulaMateriais.clear();
		controlaCampos();
	}

	/**
	 * Clears the detail table and adds one row per cell balance, re-sorting after each add without
	 * flipping direction. Without a sort column (-1), it sorts by Célula; three balances mean
	 * three sorts.
	 */
	private void mostrarDetalhesCelulas(ArrayList<SaldoEstoqueCelulaBean> detalhes) {
		this.modeloCelulaMateriais.clear();
		if (detalhes != null) {
			Iterator<SaldoEstoqueCelulaBean> it = detalhes.iterator();
			while (it.hasNext()) {
				SaldoEstoqueCelulaBean saldo = it.next();
				// Each row holds the cell code, the cell description, the balance formatted by
				// Funcoes.formataDecimal and the cell's inactive flag.
				this.modeloCelulaMateriais.addLine(new Object[]{saldo.getCelula().getCodigo(), saldo.getCelula().getDescricao(), Funcoes.formataDecimal(saldo.getSaldo().doubleValue()), saldo.getCelula().getInativa()});
				if (this.modeloCelulaMateriais.getColunaOrdenacao() != -1)
					this.modeloCelulaMateriais.ordenarColunaSemTrocarSentido(this.modeloCelulaMateriais.getColunaOrdenacao());
				else
					this.modeloCelulaMateriais.ordenarColunaSemTrocarSentido(this.modeloCelulaMateriais.findColumn("Célula"));
			}
		}
	}

	/**Método executado quando o F2 foi pressionado
	 */
	public void pressioneiF2() {
		// F2 only acts while the code field has focus, and opens the filter dialog as the search
		// button does.
		if (this.textMaterial.hasFocus()) {
			this.buttonBuscaMaterial.doClick();
		}
	}

	/**Metodo para Adicionar um material a tabela
	 */
	private void adicionarMaterial(MaterialBean bean) {
		// A null bean skips everything except the final controlaCampos.
		if (bean != null) {
			//verificar se o material inserido ja nao existe na tabela
			for (int i = 0; i < this.modeloMateriais.getRowCount(); i++) {
				// A material whose code is already in the Código column is silently ignored, so
				// repeated searches never duplicate rows.
				if (bean.getCodigo().intValue() == ((Integer) this.modeloMateriais.getValueAt(i, this.modeloMateriais.findColumn("Código"))).intValue()) {
					return;
				}
			}

			// A failed balance query shows a warning, but the row is still added, with total stock
			// 0 and a null cell list.
			SaldoEstoqueBean saldo = null;
			try {
				saldo = (SaldoEstoqueBean) new SaldoEstoqueService().getSaldoAtualEstoqueMaterial(String.valueOf(bean.getFilial().getCodigo()), String.valueOf(bean.getCodigo()));
			} catch (SQLException e) {
				Funcoes.mensagem(this, "Não foi possível buscar o saldo do estoque do material.", Funcoes.MENSAGEM_AVISO);
			} catch (ThreadDaoException e) {
				Funcoes.mensagem(this, "Não foi possível buscar o saldo do estoque do material.", Funcoes.MENSAGEM_AVISO);
			}
			ArrayList<SaldoEstoqueCelulaBean> saldoCelulas = null;
			try {
				saldoCelulas = new SaldoEstoqueCelulaService().getSaldoAtualEstoqueMaterial(String.valueOf(bean.getFilial().getCodigo()), String.valueOf(bean.getCodigo()));
			} catch (SQLException e) {
				Funcoes.mensagem(this, "Não foi possível buscar o saldo do material nas células.", Funcoes.MENSAGEM_AVISO);
			} catch (ThreadDaoException e) {
				Funcoes.mensagem(this, "Não foi possível buscar o saldo do material nas células.", Funcoes.MENSAGEM_AVISO);
			}
			// Values follow the model header order: the bean itself sits under Material and again
			// under Objeto, Sel starts false, and the cell list goes under Obj Celula.
			this.modeloMateriais.addLine(new Object[]{bean.getCodigo(), bean, Funcoes.formataData(bean.getDataUltimaCompra()), Funcoes.formataDecimal(bean.getValorUltimaCompra().doubleValue()), Funcoes.formataDecimal((saldo == null) ? 0.0 : saldo.getSaldo().doubleValue()), Funcoes.formataDecimal(bean.getPontoReposicao().doubleValue()), false, bean, saldoCelulas});
			// Re-sorts on the user's current column while keeping its direction, or on Material
			// when no column is set.
			if (this.modeloMateriais.getColunaOrdenacao() != -1) {
				this.modeloMateriais.ordenarColunaSemTrocarSentido(this.modeloMateriais.getColunaOrdenacao());
			}
			else {
				this.modeloMateriais.ordenarColunaSemTrocarSentido(this.modeloMateriais.findColumn("Material"));
			}
		}
		controlaCampos();
	}

	/**Método executado para limpar todos os campos da tela e outros objetos., este metodo fica separado de "cancelar()" pois tambem é utilizado
	 * ao iniciar um novo registro.
	 */
	private void limparCampos() {
		this.textMaterial.setText("");
		this.labelDescricaoMaterial.setText("");
		this.modeloMateriais.clear();
		this.modeloCelulaMateriais.clear();
	}

	/**Metodo para controlar quais botoes ficam enable e quais ficam diseble*/
	private void controlaCampos() {
		// Only status 2, set by novo, enables entry. Cancelar sets 1. The quote button also needs
		// the access code and at least one row.
		boolean enabe = getStatus() == 2;

		this.textMaterial.setEnabled(enabe);
		this.buttonBuscaMaterial.setEnabled(enabe);
		this.buttonOk.setEnabled(enabe);
		this.buttonSolicitarCotacao.setEnabled(Acesso.getAcesso(VerificacaoEstoque.ACESSO_SOLICITAR_ESTOQUE) && enabe && this.modeloMateriais.getRowCount() > 0);
	}

	/**Método executado quando o menu Cancelar for chamado. restaura uns objetos a um estado anterior.
	 */
	public void cancelar() {
		// Clears everything and returns to status 1 only when the user answers OK to the
		// confirmation.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	/**Não utilizado nesta tela.
	 */
	@Deprecated
	public void editar() {}

	/**Não utilizado nesta tela.
	 */
	@Deprecated
	public void excluir() {}

	/**Método executado quando o menu fechar for chamado. fecha a tela
	 */
	public void fechar() {
		// In status 1 the screen hides immediately; otherwise it hides only when the user answers
		// OK to the question.
		if ((getStatus() == 1) || (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION)) {
			this.setVisible(false);
		}
	}

	/**Método executado quando o menu novo for chamado. coloca os objetos em um estado inicial para inserção de dados.
	 */
	public void novo() {
		// Clears the lists, switches to status 2 so controlaCampos enables entry, and focuses the
		// code field.
		limparCampos();
		setStatus(2);
		controlaCampos();
		if (this.textMaterial.isEnabled() && this.textMaterial.isFocusable()) {
			this.textMaterial.grabFocus();
		}
	}

	/**Não utilizado nesta tela.
	 */
	@Deprecated
	public void salvar() {}

	/**Não utilizado nesta tela; sempre retorna false.
	 */
	@Deprecated
	public boolean validaCampos() {
		return false;
	}

	/**Retorna o tipo modulo na tabela de modulos do acesso, caso haja<br>
	 * para poder pesquisar se o usuário possui acesso aquele tela.
	 */
	public static long getModuloAcesso() {
		// The access module code as a long; parsing drops the leading zero, so the value is
		// 700800100.
		return Long.parseLong("0700800100");
	}

	/**Retorna o campo da outra tela para qual deve ser retornado o conteudo
	 * quando se pressiona enter na pesquisa.
	 */
	public String getCampoRetornoParaPesquisa() {
		// null: this screen gives no field to return a search result to.
		return null;
	}

	/**Retorna o método get da tela de cadastro, caso haja.<br>
	 * para poder retornar o objeto para outra tela quando pesquisado.
	 */
	public String getRetornoParaPesquisa() {
		// Empty: this screen has no getter for returning an object to another screen.
		return "";
	}

	/**
	 * Colors each cell by its row's material: gray for inactive, lightened red when stock is at or
	 * below the reorder point, and darker variants while selected.
	 */
	class EstoqueRenderer extends DefaultTableCellRenderer {

		public EstoqueRenderer() {
			super();
		}

		/**
		 * DefaultTableCellRenderer returns itself, so c and this are the same component, reused
		 * for every cell.
		 */
		public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);

			setValue(value);
			// Colors are reset on every call; since the component is shared, a highlight set for
			// one row would otherwise leak into the next cell painted.
			if (selected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			// The row index is used directly on the model. An inactive bean wins, so the reorder
			// test runs only for active or missing beans.
			MaterialBean bean = (MaterialBean) VerificacaoEstoque.this.modeloMateriais.getValueAt(row, VerificacaoEstoque.this.modeloMateriais.findColumn("Objeto"));
			//cor de fundo conforme a situacao do material
			if ((bean != null) && bean.getInativo()) {
				c.setBackground(VerificacaoEstoque.COR_MATERIAL_INATIVO);
			}
			else if ((VerificacaoEstoque.this.modeloMateriais.getValueAt(row, VerificacaoEstoque.this.modeloMateriais.findColumn("Ponto Reposição")) != null) && (VerificacaoEstoque.this.modeloMateriais.getValueAt(row, VerificacaoEstoque.this.modeloMateriais.findColumn("Tot. Estoque")) != null)) {
				Double pontoRep = Double.parseDouble(Funcoes.limpaDecimal((String) VerificacaoEstoque.this.modeloMateriais.getValueAt(row, VerificacaoEstoque.this.modeloMateriais.findColumn("Ponto Reposição"))));
				Double saldo = Double.parseDouble(Funcoes.limpaDecimal((String) VerificacaoEstoque.this.modeloMateriais.getValueAt(row, VerificacaoEstoque.this.modeloMateriais.findColumn("Tot. Estoque"))));
				if (saldo <= pontoRep)
					c.setBackground(VerificacaoEstoque.COR_ABAIXO_PONTO_REPOSICAO);
				// A selected row whose background differs from the selection color, meaning a
				// highlighted one, is darkened by 30 so that selection stays visible. Gray
				// inactive rows are outside this branch.
				if (selected && c.getBackground() != table.getSelectionBackground())
					c.setBackground(ScreenUtil.escurecerCor(c.getBackground(), 30));
			}
			// Mirrors the default focus border. A focused, unselected, editable cell (Sel on an
			// active row) takes the UIManager focus colors when they are defined, replacing any
			// highlight.
			if (focused) {
				Border border = null;
				if (selected) {
					border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
				}
				else {
					border = UIManager.getBorder("Table.focusCellHighlightBorder");
				}
				((JComponent) c).setBorder(border);

				if (!selected && table.isCellEditable(row, column)) {
					Color col;
					col = UIManager.getColor("Table.focusCellForeground");
					if (col != null) {
						c.setForeground(col);
					}
					col = UIManager.getColor("Table.focusCellBackground");
					if (col != null) {
						c.setBackground(col);
					}
				}
			}
			else {
				((JComponent) c).setBorder(this.noFocusBorder);
			}
			return c;
		}
	}

	/**Pesquisar e adicioanr os materiais a lista*/
	private void buscaMateriais() {
		// setVisible blocks until the modal dialog is disposed. Only after OK is each selected
		// code fetched and added, with a progress splash. Any exception stops the remaining
		// additions and shows one warning.
		try {
			List<HashMap<String, Object>> materiais = null;
			DialogoFiltroMateriais diag = new DialogoFiltroMateriais(Laboratorio.getInstancia());
			diag.setVisible(true);
			if (diag.getOk()) {
				materiais = diag.getMateriaisSelecionados();
				if (materiais != null) {
					Iterator it = materiais.iterator();
					if (!materiais.isEmpty()) {
						SplashMensagem janelaEspera = SplashMensagem.getInstancia(this);
						janelaEspera.mostrar("Adicionando materiais");
						int i = 0;
						int qtde = materiais.size();
						while (it.hasNext()) {
							HashMap<String, Object> reg = (HashMap<String, Object>) it.next();
							i++;
							// The percentage uses integer division before the float cast; with 3
							// materials it shows 33%, 66% and 100%.
							janelaEspera.setText("Adicionando materiais - " + (int) Funcoes.arredondar((float) (i * 100 / qtde), 2) + "%");
							// Each code is fetched again through MaterialService to get the full
							// bean; adicionarMaterial skips codes already listed.
							MaterialBean material = (MaterialBean) new MaterialService().getTodos(Variaveis.filialPadrao, String.valueOf(reg.get("Código")), null, null);
							if (material != null) {
								adicionarMaterial(material);
							}
						}
						janelaEspera.apagar();
					}
				}
			}
		} catch (Exception e) {
			Funcoes.mensagem(VerificacaoEstoque.this, "Não foi possível adicionar materiais.", Funcoes.MENSAGEM_AVISO);
		}
	}

	/**Dialogo de filtro de materiais*/
	class DialogoFiltroMateriais extends JDialog implements ActionListener {
		/**
		 * Every button gets this dialog as its ActionListener, so actionPerformed dispatches on
		 * the event source.
		 */
		private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'n', this);
		private JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("Desmarcar Todos", 'D', this);
		private JButton buttonMarcarTodos = ComponenteFactory.novoJButton("Selecionar Todos", 'S', this);
		private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
		private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
		private TTextField textDescricao = new TTextField(40, TTextField.TEXTO);
		/**
		 * Type-of-material picker restricted to the default branch; its selected codes become the
		 * IN filter in getSelect.
		 */
		private CheckItemFiltro itemTipoMaterial = new CheckItemFiltro("Tipo Material", "Filtrar", "Filtrando Tipo de Material","fil_codigo = "+Variaveis.filialPadrao);
		private ModeloGridTable modMat;
		/**
		 * false until OK is pressed; stays false after Cancelar or any other way of closing.
		 */
		private boolean ok;

		public DialogoFiltroMateriais(Frame pai) {
			super(pai, "Pesquisando Materiais", true);
			// Only the last column, Sel, is editable and is typed Boolean so it shows as a
			// checkbox.
			modMat = new ModeloGridTable(new String[]{"Código", "Descrição Material", "Sel"}) {
				public boolean isCellEditable(int row, int col) {
					if (col == (getColumnCount() - 1)) {
						return true;
					}
					else
						return false;
				}

				public Class getColumnClass(int c) {
					if (c == (getColumnCount() - 1)) {
						return Boolean.class;
					}
					else
						return super.getColumnClass(c);
				}
			};
			iniciar();
		}

		/**
		 * Same model as the Frame constructor, for when the parent is a Dialog.
		 */
		public DialogoFiltroMateriais(Dialog pai) {
			super(pai, "Pesquisando Materiais", true);
			modMat = new ModeloGridTable(new String[]{"Código", "Descrição Material", "Sel"}) {
				public boolean isCellEditable(int row, int col) {
					if (col == (getColumnCount() - 1)) {
						return true;
					}
					else
						return false;
				}

				public Class getColumnClass(int c) {
					if (c == (getColumnCount() - 1)) {
						return Boolean.class;
					}
					else
						return super.getColumnClass(c);
				}
			};
			iniciar();
		}

		public boolean getOk() {
			return this.ok;
		}

		/**
		 * Each line comes back as a map keyed by column name; only the maps whose Sel equals true
		 * are returned, in model row order.
		 */
		public List<HashMap<String, Object>> getMateriaisSelecionados() {
			HashMap<String, Object> hash;
			ArrayList<HashMap<String, Object>> sel = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < this.modMat.getRowCount(); i++) {
				hash = this.modMat.getLine(i);
				if (hash.get("Sel").equals(true)) {
					sel.add(hash);
				}
			}
			return sel;
		}

		public void actionPerformed(ActionEvent e) {
			Object o = e.getSource();
			if ((o == this.buttonOK) || (o == this.buttonCancelar)) {
				// OK and Cancelar both close the dialog; only OK sets ok to true.
				this.ok = o == this.buttonOK;
				dispose();
			}
			else if ((o == this.buttonMarcarTodos) || (o == this.buttonDesmarcarTodos)) {
				// Sets every row's Sel to true or false, then fires a single data-changed event.
				boolean marcar = o == this.buttonMarcarTodos;
				for (int i = 0; i < this.modMat.getRowCount(); i++) {
					this.modMat.setValueAt(marcar, i, this.modMat.findColumn("Sel"));
				}
				this.modMat.fireTableDataChanged();
			}
			else if (o == this.buttonConsultar) {
				consultarMateriais();
			}
		}

		/**
		 * Does nothing when Conexao.getStatement returns null. Consultar stays disabled while the
		 * query runs and is re-enabled in finally, even after an SQLException.
		 */
		private void consultarMateriais() {
			Object[] obj;
			Statement st = Conexao.getStatement();
			ResultSet res;

			if (st != null) {
				try {
					this.buttonConsultar.setEnabled(false);
					// Previous results are cleared first, so each query replaces the list and
					// earlier checks are lost.
					this.modMat.clear();
					res = Conexao.executeQuery(st, getSelect());
					while (res.next()) {
						obj = new Object[]{res.getInt("codigo"), res.getString("descricao"), new Boolean(false)};
						this.modMat.addLine(obj);
					}
					this.modMat.fireTableDataChanged();
				} catch (SQLException e) {
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
				} finally {
					this.buttonConsultar.setEnabled(true);
				}
			}
		}

		/**
		 * Builds the query for the default branch's materials, left-joined to their type and
		 * ordered by description. The description filter is a case-insensitive ilike substring
		 * match with single quotes doubled. The type filter is an IN list; types 3 and 7 give "
		 * and tpm.tpm_codigo in (3, 7) ".
		 */
		private String getSelect() {
			StringBuilder buf = new StringBuilder();
			buf.append(" select mat.mat_codigo as codigo ");
			buf.append("       ,mat.mat_descricao as descricao ");
			buf.append("   from material mat ");
			buf.append("   left join tipomaterial tpm on mat.fil_codigo = tpm.fil_codigo and mat.tpm_codigo = tpm.tpm_codigo ");
			//filtro da empresa
			buf.append("  where mat.fil_codigo = ").append(Variaveis.filialPadrao);
			//filtro descricao material (aspas escapadas)
			if (!Funcoes.textoVazio(this.textDescricao))
				buf.append(" and mat_descricao ilike '%").append(this.textDescricao.getText().replace("'", "''")).append("%' ");
			//filtro tipo material
			String[] materiais = this.itemTipoMaterial.getSelecionados();
			if ((materiais != null) && (materiais.length > 0)) {
				buf.append(" and tpm.tpm_codigo in (");
				int i =0;
				for (i = 0; i < materiais.length; i++) {
					// Puts ", " after every code except the last.
					if (i != (materiais.length - 1)) {
						buf.append(materiais[i]).append(", ");
					}
					else {
						buf.append(materiais[i]);
					}
				}
				buf.append(") ");
			}
			buf.append("  order by mat.mat_descricao ");
			return buf.toString();
		}

		/**
		 * Filters go in row 0, the table in row 1 and the buttons in row 2. Funcoes.montaEnter is
		 * applied to the content pane, the table starts sorted by description, and the dialog is
		 * packed, set non-resizable and centered.
		 */
		private void iniciar() {
			getContentPane().setLayout(new GridBagLayout());
			JPanel panelBotoes = new JPanel(new BorderLayout());
			panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component[]{this.buttonMarcarTodos, this.buttonDesmarcarTodos}), BorderLayout.WEST);
			panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{this.buttonOK, this.buttonCancelar}), BorderLayout.EAST);
			JPanel panelTabela = new JPanel(new BorderLayout());
			panelTabela.setBorder(BorderFactory.createTitledBorder("Materiais"));
			JTable table = new JTable(this.modMat);
			this.modMat.setColumnSize(new int[]{60, 0, 20}, table);
			table.getTableHeader().addMouseListener(this.modMat);
			// Space toggles Sel as in the main table; here no columns are hidden, so the last view
			// column and the last model column are both Sel.
			table.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					/*Caso o tecla espaço foi preionada fora da ultima coluna, selecionar uma linha a tecla espaço sera inserida na celula selecionada)*/
					int[] colunas = ((JTable) e.getSource()).getSelectedColumns();
					boolean colunaSelecionada = false;
					for (int i = 0; i < colunas.length; i++) {

						if (colunas[i] == (((JTable) e.getSource()).getColumnCount() - 1)) {
							colunaSelecionada = true;
							break;
						}
					}

					if (e.getKeyCode() == KeyEvent.VK_SPACE && colunaSelecionada == false) {
						int row = ((JTable) e.getSource()).getSelectedRow();
						if (row >= 0) {
							Boolean valor = (Boolean) DialogoFiltroMateriais.this.modMat.getValueAt(row, DialogoFiltroMateriais.this.modMat.getColumnCount() - 1);
							DialogoFiltroMateriais.this.modMat.setValueAt(!valor, row, DialogoFiltroMateriais.this.modMat.getColumnCount() - 1);
						}
					}
				}
			});
			JScrollPane scroll = new JScrollPane(table);
			scroll.setPreferredSize(new Dimension(600, 200));
			panelTabela.add(scroll,BorderLayout.CENTER);
			JPanel panelFiltros = new JPanel(new GridBagLayout());
			panelFiltros.setBorder(BorderFactory.createTitledBorder("Filtros"));

			Dimension d;
			this.textDescricao.setPreferredSize(d=new Dimension(200, 20));
			this.textDescricao.setMinimumSize(d);
			// The type picker reads tpm_codigo and tpm_descricao from tipomaterial, shown under
			// Código and Descrição with hint column 1.
			this.itemTipoMaterial.setDados("tipomaterial", new String[]{"tpm_codigo", "tpm_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
			this.itemTipoMaterial.setColunaHint(1);
      this.itemTipoMaterial.setPreferredSize(d = new Dimension(180, 20));
      this.itemTipoMaterial.setMinimumSize(d);
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(1, 1, 1, 0);
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0;
			c.weighty = 0;
			c.anchor = GridBagConstraints.WEST;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.fill = GridBagConstraints.NONE;
			panelFiltros.add(new JLabel("Descrição:"), c);
			c.gridx++;
			panelFiltros.add(this.textDescricao, c);
			c.gridx++;
			// A 20-pixel left gap separates the type picker from the description field.
			c.insets = new Insets(0, 20, 0, 0);
      panelFiltros.add(this.itemTipoMaterial, c);
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0, 0, 0, 0);
			// An empty label with weight 1 takes the spare width and pushes Consultar to the right
			// edge.
			panelFiltros.add(new JLabel(""), c);
			c.gridx++;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.SOUTHEAST;
			panelFiltros.add(this.buttonConsultar, c);
			Container panelPrinc = getContentPane();
			panelPrinc.setLayout(new GridBagLayout());
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.insets = new Insets(1, 1, 1, 1);
			c.weightx = 0;
			c.weighty = 0;
			panelPrinc.add(panelFiltros, c);
			c.gridy++;
			c.gridx = 0;
			c.weightx = 1;
			c.fill = GridBagConstraints.BOTH;
			panelPrinc.add(panelTabela, c);
			c.gridy++;
			panelPrinc.add(panelBotoes, c);
			Funcoes.montaEnter((JComponent) getContentPane());
			// Initial sort by description.
			this.modMat.ordenarColuna(this.modMat.findColumn("Descrição Material"));
			pack();
			setPreferredSize(d=new Dimension(250, 200));
			setMinimumSize(d);
			setResizable(false);
			ScreenUtil.centralizar(this);
		}
	}
}
