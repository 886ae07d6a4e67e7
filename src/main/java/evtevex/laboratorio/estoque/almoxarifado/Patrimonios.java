/*
 * Swing screen that assigns asset numbers (patrimônios) to a material and saves them, requiring
 * the number of assets to equal the material's stock balance. editar() picks a material through a
 * search and keeps it in materialAux. preencherCampos then fills in the stock total, an assets
 * table and a per-cell stock table, and the screen moves to status 3, where only the entry fields
 * are enabled. OK appends or overwrites a row, Delete removes an allowed row, and Space or a
 * double click loads a row back into the fields, with isAlterando and patrimonioAlterado marking
 * the row being edited. salvar checks the row count against qtdeEstoqueAux, rebuilds the
 * material's asset list from the hidden 'Objeto' column and writes it through MaterialService.
 * cancelar, a failed load and a successful save all clear the screen and return it to status 1.
 */
package evtevex.laboratorio.estoque.almoxarifado;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialPatrimonioBean;
import evtevex.model.bean.estoque.SaldoEstoqueBean;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.cadastro.exame.SetorService;
import evtevex.service.estoque.MaterialPatrimonioService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.SaldoEstoqueCelulaService;
import evtevex.service.estoque.SaldoEstoqueService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.JOptionPane;

public class Patrimonios extends FrmCadPadrao {

	private JButton buttonOk = new JButton("OK");
	private JButton buttonTamanhoPainel = new JButton("-");
	private JLabel labelDescricaoMaterial = new JLabel();
	private JLabel labelMaterial = new JLabel("Material:");
	private JLabel labelCodigoMaterial = new JLabel();
	private JLabel labelEstoqueTotal = new JLabel("Estoque Total:");
	private JLabel labelVlrEstoqueTotal = new JLabel();
	private JLabel labelPatrimonio = new JLabel("Patrimônio");
	private JLabel labelSerie = new JLabel("Série");
	private JLabel labelNumeroNF = new JLabel("Número NF");
	private JLabel labelSetor = new JLabel("Setor");
	private JLabel labelQtdePatrimonios = new JLabel("Quantidade: 0");
	private TTextField textPatrimonio = new TTextField(13, TTextField.TEXTO);
	private TTextField textSerie = new TTextField(2, TTextField.TEXTO);
	private TTextField textNumeroNF = new TTextField(10, TTextField.INTEIRO);
	private JComboBox comboSetor = new JComboBox();

	private JPanel panelMaterial = new JPanel(new GridBagLayout());
	private JPanel panelPatrimonios = new JPanel(new GridBagLayout());
	private JPanel panelCelulasEstoque = new JPanel(new GridBagLayout());

	private JScrollPane scrollPatrimonios;
	private JScrollPane scrollCelulasEstoque;

	private ModeloGridTable modeloPatrimonios;
	private ModeloGridTable modeloCelulasEstoque;

	private JTable tablePatrimonios;
	private JTable tableCelulasEstoque;

	/**
	 * Material chosen in editar(); its stored asset list feeds the duplicate check in
	 * adicionarPatrimonio, and salvar writes it back with the table's rows. Null whenever nothing
	 * is loaded.
	 */
	private MaterialBean materialAux = null;

	/**
	 * Tracks which of the two layouts minimizarPainelCelulasEstoque last applied to the cells
	 * panel.
	 */
	private boolean isPainelMinimizado = false;

	/**
	 * Stock balance of the loaded material (0.0 when no balance exists); validaCampos requires
	 * exactly this many asset rows.
	 */
	private Double qtdeEstoqueAux = null;

	/**
	 * True between alterarPatrimonio loading a row into the fields and the next OK, single click
	 * or limparCampos; while set, OK overwrites instead of appending.
	 */
	private boolean isAlterando = false;

	/**
	 * Bean held in the 'Objeto' column of the row being edited; getLinhaAlterada finds the row by
	 * identity with it, so the match survives re-sorting.
	 */
	private MaterialPatrimonioBean patrimonioAlterado = null;

	/**
	 * CONSTRUTOR PADRÃO
	 */
	public Patrimonios() {
		super();

		// Adds the standard title bar with the screen's name, subtitle and image.
		Funcoes.criaBarraDescricao(this, "Patrimônios", "Cadastro e manutenção de patrimônios",
				"estoque/patrimonio.jpg");

		ScreenUtil.setBorda(new Component[] { labelCodigoMaterial, labelDescricaoMaterial, labelVlrEstoqueTotal },
				new TitledBorder(""));

		// Only editing an existing material is supported here: novo() and excluir() are empty, so
		// their buttons are hidden.
		botaoExcluir.setVisible(false);
		botaoNovo.setVisible(false);

		painelCentral.setLayout(new GridBagLayout());

		buttonTamanhoPainel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				minimizarPainelCelulasEstoque();
			}
		});

		buttonOk.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				adicionarPatrimonio();
			}
		});

		/**
		 * PAINEL DE MATERIAL
		 */
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		panelMaterial.add(labelMaterial, gridBagConstraints);
		labelCodigoMaterial.setHorizontalAlignment(SwingConstants.RIGHT);
		labelCodigoMaterial.setMinimumSize(new Dimension(70, 20));
		labelCodigoMaterial.setPreferredSize(new Dimension(70, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		panelMaterial.add(labelCodigoMaterial, gridBagConstraints);
		labelDescricaoMaterial.setMinimumSize(new Dimension(200, 20));
		labelDescricaoMaterial.setPreferredSize(new Dimension(200, 20));
		labelDescricaoMaterial.setRequestFocusEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		panelMaterial.add(labelDescricaoMaterial, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		// Fixed 20x20 spacer between the description and the stock total; the same constraints
		// object is then reused with gridx stepping 3 -> 4 -> 5.
		panelMaterial.add(getPanelVazio(20, 20), gridBagConstraints);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx++;
		panelMaterial.add(labelEstoqueTotal, gridBagConstraints);
		labelVlrEstoqueTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVlrEstoqueTotal.setMinimumSize(new Dimension(90, 20));
		labelVlrEstoqueTotal.setPreferredSize(new Dimension(90, 20));
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx++;
		panelMaterial.add(labelVlrEstoqueTotal, gridBagConstraints);

		panelPatrimonios.setBorder(BorderFactory.createTitledBorder("Patrimônios"));

		panelCelulasEstoque.setBorder(BorderFactory.createTitledBorder("Células de Estoque"));

		// The last two columns hold the per-row edit flag and the MaterialPatrimonioBean itself;
		// they stay in the model but are removed from the view below, so code reads them through
		// findColumn on the model.
		modeloPatrimonios = new ModeloGridTable(new String[] { "Patrimônio", "Série", "Número NF", "Setor",
				"Pode Alterar", "Objeto" }) {
			// Keeps the 'Quantidade' label in step with every model change; the null check matters
			// because the model exists before tablePatrimonios is assigned.
			public void fireTableChanged(TableModelEvent e) {
				super.fireTableChanged(e);
				if (tablePatrimonios != null) {
					labelQtdePatrimonios.setText("Quantidade: " + tablePatrimonios.getRowCount());
				}
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			public Class<?> getColumnClass(int columnIndex) {

				Object[] classes = new Object[] { String.class, String.class, Integer.class, String.class,
						MaterialPatrimonioBean.class };

				return (Class<?>) classes[columnIndex];
			}

			// A structure change makes the JTable rebuild its columns from the model, which brings
			// the two hidden columns back; they are removed again. getColumn throws
			// IllegalArgumentException when a column is already absent, which is ignored here.
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();

				try {
					if (tablePatrimonios != null) {
						tablePatrimonios.removeColumn(tablePatrimonios.getColumn("Objeto"));
						tablePatrimonios.removeColumn(tablePatrimonios.getColumn("Pode Alterar"));
					}
				} catch (IllegalArgumentException e) {
				}
			}

			// The model also listens to header clicks (see the listener added below); after its
			// own handling, the hidden columns are removed again in case they reappeared.
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);

				try {
					tablePatrimonios.removeColumn(tablePatrimonios.getColumn("Objeto"));
					tablePatrimonios.removeColumn(tablePatrimonios.getColumn("Pode Alterar"));
				} catch (IllegalArgumentException e1) {
				}
			}

		};
		// Read-only view of the material's stock per storage cell, filled once by preencherCampos.
		modeloCelulasEstoque = new ModeloGridTable(new String[] { "Código", "Célula", "Saldo Atual", "Inativa?" }) {
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			public Class<?> getColumnClass(int columnIndex) {

				Object[] classes = new Object[] { Integer.class, String.class, Object.class, Boolean.class };

				return (Class<?>) classes[columnIndex];
			}
		};

		tablePatrimonios = new JTable(modeloPatrimonios);

		// Delete removes and Space edits the selected asset, but only in status 2 or 3, so nothing
		// happens while no material is loaded.
		tablePatrimonios.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					if (getStatus() == 2 || getStatus() == 3) {
						removerPatrimonioSelecionado();
					}
				} else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					if (getStatus() == 2 || getStatus() == 3) {
						alterarPatrimonio();
					}
				}
			}
		});

		tablePatrimonios.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}
			}

		});
		// A double click edits the row only in status 3. A single click while an edit is pending
		// abandons it: fields are cleared, the number field re-enabled (it may have been locked by
		// alterarPatrimonio) and isAlterando reset, so the next OK appends.
		tablePatrimonios.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					if (getStatus() == 3) {
						alterarPatrimonio();
					}
				} else if (e.getClickCount() == 1) {
					if (isAlterando) {
						textPatrimonio.clear();
						textSerie.clear();
						textNumeroNF.clear();
						comboSetor.setSelectedIndex(0);

						textPatrimonio.setEnabled(true);

						isAlterando = false;
					}
				}
			}
		});

		modeloPatrimonios.setColumnSize(new int[] { 200, 50, 90, 0, 0, 0 }, tablePatrimonios);
		tablePatrimonios.getTableHeader().addMouseListener(modeloPatrimonios);
		// Hidden from the view only; the values remain in the model for
		// removerPatrimonioSelecionado, alterarPatrimonio, getLinhaAlterada and getBeanPreenchido.
		tablePatrimonios.removeColumn(tablePatrimonios.getColumn("Objeto"));
		tablePatrimonios.removeColumn(tablePatrimonios.getColumn("Pode Alterar"));
		scrollPatrimonios = new JScrollPane(tablePatrimonios);

		tableCelulasEstoque = new JTable(modeloCelulasEstoque);

		modeloCelulasEstoque.setColumnSize(new int[] { 70, 0, 100, 70 }, tableCelulasEstoque);
		tableCelulasEstoque.getTableHeader().addMouseListener(modeloCelulasEstoque);

		scrollCelulasEstoque = new JScrollPane(tableCelulasEstoque);

		/**
		 * LINHA 1
		 */
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		labelPatrimonio.setDisplayedMnemonic('P');
		labelPatrimonio.setLabelFor(textPatrimonio);
		panelPatrimonios.add(labelPatrimonio, gridBagConstraints);
		gridBagConstraints.gridx++;
		labelSerie.setDisplayedMnemonic('r');
		labelSerie.setLabelFor(textSerie);
		panelPatrimonios.add(labelSerie, gridBagConstraints);
		gridBagConstraints.gridx++;
		labelNumeroNF.setDisplayedMnemonic('N');
		labelNumeroNF.setLabelFor(textNumeroNF);
		panelPatrimonios.add(labelNumeroNF, gridBagConstraints);
		gridBagConstraints.gridx++;
		labelSetor.setDisplayedMnemonic('t');
		labelSetor.setLabelFor(comboSetor);
		panelPatrimonios.add(labelSetor, gridBagConstraints);

		/**
		 * LINHA 2
		 */
		textPatrimonio.setMinimumSize(new Dimension(120, 20));
		textPatrimonio.setPreferredSize(new Dimension(120, 20));
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy++;
		panelPatrimonios.add(textPatrimonio, gridBagConstraints);
		textSerie.setMinimumSize(new Dimension(40, 20));
		textSerie.setPreferredSize(new Dimension(40, 20));
		gridBagConstraints.gridx++;
		panelPatrimonios.add(textSerie, gridBagConstraints);
		textNumeroNF.setMinimumSize(new Dimension(90, 20));
		textNumeroNF.setPreferredSize(new Dimension(90, 20));
		gridBagConstraints.gridx++;
		panelPatrimonios.add(textNumeroNF, gridBagConstraints);
		comboSetor.setMinimumSize(new Dimension(80, 20));
		comboSetor.setPreferredSize(new Dimension(80, 20));
		gridBagConstraints.gridx++;
		// Only the sector combo stretches horizontally; weight and fill are reset right after so
		// the OK button keeps its fixed size.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelPatrimonios.add(comboSetor, gridBagConstraints);
		buttonOk.setMinimumSize(new Dimension(30, 20));
		buttonOk.setPreferredSize(new Dimension(30, 20));
		buttonOk.setMargin(new Insets(1, 1, 1, 1));
		gridBagConstraints.gridx++;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.fill = GridBagConstraints.NONE;

		buttonOk.setMnemonic('O');
		panelPatrimonios.add(buttonOk, gridBagConstraints);

		/**
		 * LINHA 3
		 */
		gridBagConstraints = new GridBagConstraints();
		// The table spans all five grid columns of the row above and takes all spare vertical
		// space in the panel.
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.insets = new Insets(2, 1, 1, 1);
		panelPatrimonios.add(scrollPatrimonios, gridBagConstraints);

		/**
		 * LINHA 4
		 */
		labelQtdePatrimonios.setHorizontalAlignment(SwingConstants.RIGHT);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy++;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 0;
		gridBagConstraints.insets = new Insets(2, 1, 1, 1);
		panelPatrimonios.add(labelQtdePatrimonios, gridBagConstraints);

		buttonTamanhoPainel.setMargin(new Insets(0, 0, 0, 0));
		buttonTamanhoPainel.setMinimumSize(new Dimension(20, 20));
		buttonTamanhoPainel.setPreferredSize(new Dimension(20, 20));

		// An empty label with weight 1 pushes the collapse button to the right edge, above the
		// cells table.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelCelulasEstoque.add(new JLabel(), gridBagConstraints);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		panelCelulasEstoque.add(buttonTamanhoPainel, gridBagConstraints);
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		panelCelulasEstoque.add(scrollCelulasEstoque, gridBagConstraints);

		/**
		 * LINHA 0
		 */
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new Insets(1, 1, 2, 1);
		painelCentral.add(panelMaterial, gridBagConstraints);

		/**
		 * LINHA 1
		 */
		gridBagConstraints.gridy++;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 0.7;
		painelCentral.add(panelPatrimonios, gridBagConstraints);

		/**
		 * LINHA 2
		 */
		gridBagConstraints.gridy++;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 0.3;
		painelCentral.add(panelCelulasEstoque, gridBagConstraints);

		// The sector combo must be filled before any row can be edited, since alterarPatrimonio
		// and adicionarPatrimonio rely on its leading blank item at index 0; controlaCampos then
		// enables the inputs only if the status is 3.
		preencheSetores();
		controlaCampos();

		modeloPatrimonios.ordenarColuna(modeloPatrimonios.findColumn("Patrimônio"));
		modeloCelulasEstoque.ordenarColuna(modeloCelulasEstoque.findColumn("Célula"));
	}

	/**
	 * Handler for OK. It validates the typed asset, then either appends a new row or, while
	 * isAlterando is set, overwrites the row loaded for editing. Either way the entry fields are reset
	 * afterwards. It relies on materialAux having been loaded by editar().
	 */
	private void adicionarPatrimonio() {
		//VERIFICA SE O NUMERO DO PATRIMONIO FOI INFORMADO
		if (textPatrimonio.getText().isEmpty()) {
			// Each validation shows a warning, moves focus to the offending field when it can take
			// focus, and leaves the fields untouched so the user can correct them.
			Funcoes.mensagem(this, "O número do patrimônio deve ser informado.", Funcoes.MENSAGEM_AVISO);

			if (textPatrimonio.isEnabled() && textPatrimonio.isFocusable()) {
				ScreenUtil.requisitarFoco(textPatrimonio);
			}

			return;
		}

		//VERIFICA SE O SETOR DO PATRIMONIO FOI INFORMADO
		if (comboSetor.getSelectedIndex() == 0) {
			Funcoes.mensagem(this, "O setor deve ser selecionado.", Funcoes.MENSAGEM_AVISO);

			if (comboSetor.isEnabled() && comboSetor.isFocusable()) {
				ScreenUtil.requisitarFoco(comboSetor);
			}

			return;
		}

		//VERIFICA SE O NUMERO DO PATRIMONIO JA FOI UTILIZADO
		try {
			// A number already used in the default branch is still accepted when it is one of this
			// material's stored assets (case-insensitive), so a stored asset can be re-entered
			// with the same number; any other match is rejected.
			if (new MaterialPatrimonioService().patrimonioJaUsado(Variaveis.filialPadrao, textPatrimonio.getText())) {
				boolean erro = true;
				ArrayList<MaterialPatrimonioBean> patrimonios = materialAux.getPatrimonios();
				for (int i = 0; i < patrimonios.size(); i++) {
					MaterialPatrimonioBean patrimonio = patrimonios.get(i);

					if (patrimonio.getPatrimonio().equalsIgnoreCase(textPatrimonio.getText())) {
						erro = false;
						break;
					}
				}

				if (erro) {
					Funcoes.mensagem(this, "O código do patrimônio informado já foi utilizado.", Funcoes.MENSAGEM_AVISO);

					if (textPatrimonio.isEnabled() && textPatrimonio.isFocusable()) {
						ScreenUtil.requisitarFoco(textPatrimonio);
					}

					return;
				}
			}
		} catch (SQLException e) {
			Funcoes.mensagem(this, "Não foi possível verificar se o patrimônio está disponível.", Funcoes.MENSAGEM_AVISO);
			return;
		}

		//VERIFICA SE O PATRIMONIO JA FOI INFORMADO
		int linhaAlterada = getLinhaAlterada();
		if (modeloPatrimonios.getRowCount() > 0) {
			for (int i = 0; i < modeloPatrimonios.getRowCount(); i++) {
				if (i != linhaAlterada && ((String) modeloPatrimonios.getValueAt(i, modeloPatrimonios.findColumn("Patrimônio")))
						.equalsIgnoreCase(textPatrimonio.getText())) {
					Funcoes.mensagem(this, "O patrimônio já foi informado.", Funcoes.MENSAGEM_AVISO);

					if (textPatrimonio.isEnabled() && textPatrimonio.isFocusable()) {
						ScreenUtil.requisitarFoco(textPatrimonio);
					}

					return;
				}
			}
		}

		// A fresh bean is built on every OK, also when editing, so the row's previous bean is
		// replaced rather than modified. An empty NF field becomes null; otherwise its text is
		// parsed as an int.
		MaterialPatrimonioBean materialPatrimonio = new MaterialPatrimonioBean();
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		materialPatrimonio.setFilial(filial);
		materialPatrimonio.setInutilizado(false);
		materialPatrimonio.setMaterial((MaterialVO) materialAux.toVO());
		materialPatrimonio
				.setNumeroNotaFiscal(((textNumeroNF.getText().isEmpty()) ? null : Integer.valueOf(Integer.parseInt(textNumeroNF.getText()))));
		materialPatrimonio.setSerie(textSerie.getText());
		materialPatrimonio.setPatrimonio(textPatrimonio.getText());
		materialPatrimonio.setSetor((SetorVO) comboSetor.getSelectedItem());

		// -1 means no row is being edited (or the edited row is gone), so the asset is appended
		// with the edit flag set to true, meaning new rows can always be changed or removed.
		if (linhaAlterada < 0) {
			modeloPatrimonios.addLine(new Object[] { materialPatrimonio.getPatrimonio(), materialPatrimonio.getSerie(),
					materialPatrimonio.getNumeroNotaFiscal(), materialPatrimonio.getSetor(), true, materialPatrimonio });
		} else {
			// When overwriting, the 'Pode Alterar' flag of the row is kept, and the 'Objeto' cell
			// gets the new bean so salvar picks up the changes.
			int row = linhaAlterada;

			modeloPatrimonios.setValueAt(materialPatrimonio.getPatrimonio(), row,
					modeloPatrimonios.findColumn("Patrimônio"));
			modeloPatrimonios.setValueAt(materialPatrimonio.getSerie(), row, modeloPatrimonios.findColumn("Série"));
			modeloPatrimonios.setValueAt(materialPatrimonio.getNumeroNotaFiscal(), row, modeloPatrimonios.findColumn("Número NF"));
			modeloPatrimonios.setValueAt(materialPatrimonio.getSetor(), row, modeloPatrimonios.findColumn("Setor"));
			modeloPatrimonios.setValueAt(materialPatrimonio, row, modeloPatrimonios.findColumn("Objeto"));
		}

		// Re-enabled because alterarPatrimonio may have locked the number for a row that cannot
		// change.
		textPatrimonio.setEnabled(true);

		isAlterando = false;
		textPatrimonio.clear();
		textSerie.clear();
		textNumeroNF.clear();
		comboSetor.setSelectedIndex(0);
	}

	/**
	 * Searches the model for the row whose 'Objeto' cell is the very bean stored in
	 * patrimonioAlterado (reference equality, not equals), returning its model index, or -1 when
	 * not editing or when that row was removed.
	 */
	private int getLinhaAlterada() {
		if (isAlterando) {
			for (int i = 0; i < modeloPatrimonios.getRowCount(); i++) {
				if (modeloPatrimonios.getValueAt(i, modeloPatrimonios.findColumn("Objeto")) == patrimonioAlterado) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Loads the sectors of the default branch, sorts them by description ignoring case, and puts a
	 * blank item first; index 0 therefore means 'no sector chosen' throughout the screen. Any
	 * failure is only reported, leaving the combo as it was if the error came before
	 * removeAllItems.
	 */
	private void preencheSetores() {
		SetorService service = new SetorService();

		try {
			Set<SetorVO> setores = service.loadVO(" where fil_codigo = " + Variaveis.filialPadrao);
			ArrayList<SetorVO> set = new ArrayList<SetorVO>(setores);

			Collections.sort(set, new Comparator() {

				public int compare(Object o1, Object o2) {
					if (o1 instanceof SetorVO && o2 instanceof SetorVO) {
						return ((SetorVO) o1).getDescricao().compareToIgnoreCase(((SetorVO) o2).getDescricao());
					}

					return 0;
				}
			});

			comboSetor.removeAllItems();
			comboSetor.addItem("");

			for (SetorVO s : set) {
				comboSetor.addItem(s);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Patrimonio: 894");
		}
	}

	/**
	 * Toggles the cells panel between expanded and collapsed. GridBagLayout keeps a copy of the
	 * constraints given at add time, so the panel is removed and re-added with weighty 0.3
	 * (expanded) or 0.0 (collapsed) to change its share of the height.
	 */
	private void minimizarPainelCelulasEstoque() {

		if (isPainelMinimizado) {
			// PAINEL EXPANDIDO

			buttonTamanhoPainel.setText("-");
			painelCentral.remove(panelCelulasEstoque);
			scrollCelulasEstoque.setVisible(true);

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.weightx = 1;
			gridBagConstraints.insets = new Insets(1, 1, 2, 1);

			gridBagConstraints.gridy = 2;

			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weighty = 0.3;
			painelCentral.add(panelCelulasEstoque, gridBagConstraints);

			isPainelMinimizado = false;

		} else {
			// PAINEL RECOLHIDO

			buttonTamanhoPainel.setText("+");
			painelCentral.remove(panelCelulasEstoque);
			// Hiding the scroll pane leaves only the header row with the toggle button, so with
			// weighty 0 the panel shrinks to that row.
			scrollCelulasEstoque.setVisible(false);

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.weightx = 1;
			gridBagConstraints.insets = new Insets(1, 1, 2, 1);

			gridBagConstraints.gridy = 2;

			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weighty = 0.0;
			painelCentral.add(panelCelulasEstoque, gridBagConstraints);

			isPainelMinimizado = true;
		}
	}

	/**
	 * Removes the selected row only when its 'Pode Alterar' flag is true. Loaded rows get this
	 * flag from the service, and rows added on this screen always get true.
	 */
	private void removerPatrimonioSelecionado() {
		int row = tablePatrimonios.getSelectedRow();

		// sem linha selecionada não há o que remover
		if (row < 0) {
			return;
		}

		if (!(Boolean) modeloPatrimonios.getValueAt(row, modeloPatrimonios.findColumn("Pode Alterar"))) {
			Funcoes.mensagem(
					this,
					"O patrimônio não pode ser removido, pois, já foi utilizado numa transferência/manutenção de estoque.",
					Funcoes.MENSAGEM_AVISO);
			return;
		}

		if (row >= 0) {
			modeloPatrimonios.removeLine(row);
		}
	}

	/**
	 * RETORNO DO MODULO
	 * 
	 * @return Retorna o código do módulo
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("1200300110");
	}

	/**
	 * Confirming drops all unsaved rows and returns the screen to status 1 with the fields
	 * disabled.
	 */
	public void cancelar() {
		// Only an explicit YES discards the work; any other answer leaves the loaded material and
		// rows untouched.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			limparCampos();

			setStatus(1);
			controlaCampos();
		}
	}

	/**
	 * Resets the labels, fields, both tables and the loaded material. qtdeEstoqueAux and
	 * patrimonioAlterado keep their values; the latter is ignored once isAlterando is false.
	 */
	private void limparCampos() {
		labelCodigoMaterial.setText("");
		labelDescricaoMaterial.setText("");
		labelVlrEstoqueTotal.setText("");

		textPatrimonio.clear();
		textSerie.clear();
		textNumeroNF.clear();
		comboSetor.setSelectedIndex(0);
		modeloPatrimonios.clear();
		modeloCelulasEstoque.clear();

		materialAux = null;

		isAlterando = false;
	}

	/**
	 * Opens the search for fixed-asset materials with assets; a null result means the search was
	 * cancelled and nothing changes. The chosen code is then reloaded in full for the default
	 * branch.
	 */
	public void editar() {
		MaterialBean bean = null;

		try {
			MaterialVO vo = (MaterialVO) new MaterialService().pesquisaMaterialImobilizadoComPatrimonioVO(
					Laboratorio.getInstancia(), new MaterialVO(), "Pesquisando Materiais imobilizados", true);

			if (vo == null) {
				return;
			}

			bean = (MaterialBean) new MaterialService().getTodos(Variaveis.filialPadrao, vo.getCodigo().toString(),
					null, null);
		} catch (Exception e1) {
			Funcoes.mensagem(this, "Não foi possível buscar dados do material.", Funcoes.MENSAGEM_AVISO);
			return;
		}

		if (bean != null) {
			materialAux = bean;
			preencherCampos(bean);
		}

		// materialAux is checked again because preencherCampos calls limparCampos on any load
		// failure, which nulls it and sets status 1; in that case the screen must not move to
		// status 3.
		if (bean == null || materialAux == null) {
			return;
		}

		setStatus(3);
		controlaCampos();

		if (textPatrimonio.isEnabled() && textPatrimonio.isFocusable()) {
			ScreenUtil.requisitarFoco(textPatrimonio);
		}
	}

	private void controlaCampos() {
		// Only status 3 (a material loaded by editar) enables the entry fields and OK; any other
		// status disables them.
		boolean habilita = getStatus() == 3;

		textPatrimonio.setEnabled(habilita);
		textSerie.setEnabled(habilita);
		textNumeroNF.setEnabled(habilita);
		comboSetor.setEnabled(habilita);
		buttonOk.setEnabled(habilita);
	}

	/**
	 * Fills the screen in three steps: stock total, assets, then cell balances. If any step
	 * throws, the screen is cleared back to status 1 and the remaining steps are skipped, so a
	 * partly filled screen is never left enabled.
	 */
	private void preencherCampos(MaterialBean material) {

		if (material == null) {
			return;
		}

		labelCodigoMaterial.setText(String.valueOf(material.getCodigo()));
		labelDescricaoMaterial.setText(material.getDescricao());

		SaldoEstoqueBean saldo = null;

		try {
			saldo = (SaldoEstoqueBean) new SaldoEstoqueService().getSaldoAtualEstoqueMaterial(Variaveis.filialPadrao,
					material.getCodigo().toString());
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível buscar o estoque atual do material.\n" + e.getMessage(), e.getStackTrace());

			limparCampos();

			setStatus(1);
			controlaCampos();
			return;
		}

		// A missing balance row counts as zero stock, which then requires zero asset rows in
		// validaCampos.
		if (saldo != null) {
			labelVlrEstoqueTotal.setText(Funcoes.formataDecimal(saldo.getSaldo().doubleValue()));

			qtdeEstoqueAux = saldo.getSaldo();
		} else {
			labelVlrEstoqueTotal.setText(Funcoes.formataDecimal(0.0));

			qtdeEstoqueAux = 0.0;
		}

		/*MONTA A TABELA COM OS PATRIMONIOS DO MATERIAL*/
		MaterialPatrimonioService serviceMatPatrimonio = new MaterialPatrimonioService();
		ArrayList<MaterialPatrimonioBean> patrimonios = material.getPatrimonios();
		try {
			for (int i = 0; i < patrimonios.size(); i++) {
				MaterialPatrimonioBean patrimonio = patrimonios.get(i);

				// The edit flag for each stored asset comes from podeAlterarPatrimonioMaterial,
				// one service call per asset; the bean itself goes into the hidden 'Objeto'
				// column.
				modeloPatrimonios.addLine(new Object[] {
						patrimonio.getPatrimonio(),
						patrimonio.getSerie(),
						patrimonio.getNumeroNotaFiscal(),
						patrimonio.getSetor(),
						serviceMatPatrimonio.podeAlterarPatrimonioMaterial(Variaveis.filialPadrao, material.getCodigo()
								.toString(), patrimonio.getPatrimonio()), patrimonio });
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível carregar os patrimônios do material.\n" + e.getMessage(), e.getStackTrace());
			limparCampos();

			setStatus(1);
			controlaCampos();
			return;
		}

		/*MONTA A TABELA COM AS CELULAS*/
		ArrayList<SaldoEstoqueCelulaBean> listaEstoqueCel = null;
		try {
			listaEstoqueCel = new SaldoEstoqueCelulaService().getSaldoAtualEstoqueMaterial(Variaveis.filialPadrao,
					material.getCodigo().toString());
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível buscar o estoque das células do material.\n" + e.getMessage(), e.getStackTrace());

			limparCampos();

			setStatus(1);
			controlaCampos();
			return;
		}

		if (listaEstoqueCel != null) {
			for (int i = 0; i < listaEstoqueCel.size(); i++) {
				SaldoEstoqueCelulaBean saldoCelula = listaEstoqueCel.get(i);

				modeloCelulasEstoque.addLine(new Object[] { saldoCelula.getCelula().getCodigo(),
						saldoCelula.getCelula().getDescricao(), Funcoes.formataDecimal(saldoCelula.getSaldo().doubleValue()),
						saldoCelula.getCelula().getInativa() });
			}
		}
	}

	/**
	 * Kept empty; the delete button is hidden in the constructor.
	 */
	@Deprecated
	public void excluir() {
	}

	/**
	 * Closing with a record open (status other than 1) requires confirmation. Any answer other
	 * than YES_OPTION keeps the screen open.
	 */
	public void fechar() {
		if (getStatus() != 1) {
			if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
				return;
			}
		}

		setVisible(false);
	}

	@Deprecated
	public void novo() {
	}

	/**
	 * This screen supplies no value to a search caller.
	 */
	public String getRetornoParaPesquisa() {
		return "";
	}

	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	/**
	 * Builds the material to save from the table: each row's 'Objeto' bean becomes the asset list.
	 * With no rows the list is set to null rather than an empty list. Returns null when no
	 * material is loaded.
	 */
	private MaterialBean getBeanPreenchido() {

		if (materialAux == null) {
			return null;
		}

		ArrayList<MaterialPatrimonioBean> patrimonios = null;
		if (tablePatrimonios.getRowCount() > 0) {
			patrimonios = new ArrayList<MaterialPatrimonioBean>();

			for (int i = 0; i < tablePatrimonios.getRowCount(); i++) {
				patrimonios
						.add((MaterialPatrimonioBean) modeloPatrimonios.getValueAt(i, modeloPatrimonios.findColumn("Objeto")));
			}
		}

		materialAux.setPatrimonios(patrimonios);

		return materialAux;
	}

	/**
	 * Saves only when the row count matches the stock. Status 2 passes 0 to
	 * gravaAutoCopiaSemCommit and any other status passes 1. Success clears the screen and then
	 * calls Conexao.arquivaSQL; any exception calls Conexao.anulaSQL, ignores an SQLException it
	 * raises, and reports the error with the rows still on screen.
	 */
	public void salvar() {
		MaterialService service = new MaterialService();

		if (validaCampos()) {
			MaterialBean bean = getBeanPreenchido();

			if (bean != null) {
				try {
					service.gravaAutoCopiaSemCommit(bean, (getStatus() == 2 ? 0 : 1), Variaveis.filialPadrao,
							ParametrosGerais.getCopiaMaterial());

					limparCampos();

					setStatus(1);
					controlaCampos();
					Conexao.arquivaSQL();
				} catch (Exception e) {

					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
					}

					ErrorLogger.mostraMensagem(this,
							"Não foi possível salvar os patrimônios do material. - " + e.getMessage(), e.getStackTrace());
				}
			}
		}

	}

	/**
	 * Only a row count exactly equal to the stock passes. For example, a stock of 3.0 with 2 rows
	 * fails the first check and with 4 rows the second; the message shows the stock truncated by
	 * intValue().
	 */
	public boolean validaCampos() {
		//VERIFICA SE A QUANTIDADE DE PATRIMONIOS FOI INFORMADA

		if (qtdeEstoqueAux > tablePatrimonios.getRowCount()) {
			Funcoes.mensagem(this,
					"A quantidade de patrimônios informados é inferior à quantidade em estoque.\n" + "Deve-se informar "
							+ qtdeEstoqueAux.intValue() + " patrimônios.", Funcoes.MENSAGEM_AVISO);

			return false;
		}

		if (qtdeEstoqueAux < tablePatrimonios.getRowCount()) {
			Funcoes.mensagem(this,
					"A quantidade de patrimônios informados é superior à quantidade em estoque.\n"
							+ "Deve-se informar apenas " + qtdeEstoqueAux.intValue() + " patrimônios.", Funcoes.MENSAGEM_AVISO);

			return false;
		}

		return true;
	}

	/**
	 * Fixed-size empty panel used as a spacer in GridBagLayout rows.
	 */
	public JPanel getPanelVazio(int width, int height) {
		JPanel panel = new JPanel();
		Dimension d = new Dimension(width, height);
		panel.setMinimumSize(d);
		panel.setPreferredSize(d);

		return panel;
	}

	/**
	 * Copies the selected row into the entry fields and marks it as the row being edited. The
	 * number field is disabled when the row's edit flag is false, so only series, NF and sector
	 * can change. Nothing happens without a selected row.
	 */
	private void alterarPatrimonio() {
		int row = tablePatrimonios.getSelectedRow();

		if (row >= 0) {
			textPatrimonio.setEnabled((Boolean) modeloPatrimonios.getValueAt(row,
					modeloPatrimonios.findColumn("Pode Alterar")));
			textPatrimonio.setText((String) modeloPatrimonios.getValueAt(row,
					modeloPatrimonios.findColumn("Patrimônio")));
			textSerie.setText((String) modeloPatrimonios.getValueAt(row, modeloPatrimonios.findColumn("Série")));
			if (modeloPatrimonios.getValueAt(row, modeloPatrimonios.findColumn("Número NF")) != null) {
				textNumeroNF.setText(((Integer) modeloPatrimonios.getValueAt(row,
						modeloPatrimonios.findColumn("Número NF"))).toString());
			} else {
				textNumeroNF.clear();
			}
			textSerie.setText((String) modeloPatrimonios.getValueAt(row, modeloPatrimonios.findColumn("Série")));

			// Selects the combo item whose sector code equals the row's sector code, skipping the
			// blank first item; if none matches, the current selection stays.
			for (int i = 0; i < comboSetor.getItemCount(); i++) {
				if (!(comboSetor.getItemAt(i) instanceof SetorVO)) {
					continue;
				}

				if (((SetorVO) comboSetor.getItemAt(i)).getCodigo().intValue() == ((SetorVO) modeloPatrimonios.getValueAt(
						row, modeloPatrimonios.findColumn("Setor"))).getCodigo().intValue()) {
					comboSetor.setSelectedIndex(i);
					break;
				}
			}

			// Focus goes to the number field, or to the series when the number is locked.
			if (textPatrimonio.isEnabled() && textPatrimonio.isFocusable()) {
				ScreenUtil.requisitarFoco(textPatrimonio);
			} else if (textSerie.isEnabled() && textSerie.isFocusable()) {
				ScreenUtil.requisitarFoco(textSerie);
			}

			// Stored by reference so getLinhaAlterada can find this row again even after the table
			// is re-sorted.
			patrimonioAlterado = (MaterialPatrimonioBean) modeloPatrimonios.getValueAt(row,
					modeloPatrimonios.findColumn("Objeto"));
			isAlterando = true;

			return;
		}

	}
}
