package evtevex.laboratorio.financeiro.lancamentos;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import java.util.HashMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class ReceberPagar extends FrmCadPadraoBeanLancamento implements BuscaBeanPreenchido {

	/**
	 * Dialog for setting up the installments of a title: generates them automatically, takes
	 * single rows typed in the fields, edits a row loaded by double-click, and clears the grid.
	 */
	class DialogVencimentos extends AbstractDialogoOKCancelar {

		private JLabel labelQtdeParcelas = new JLabel("Qtde. Parc.:");
		private TTextField textQtdeParcelas = new TTextField(3, 1);

		private JButton buttonGerarParcelas = new JButton("Gerar");
		private JButton buttonLimpar = new JButton("Limpar");
		
		private JPanel panelParcelas = new JPanel(new GridBagLayout());
		private JLabel labelNumParcela = new JLabel("Número");
		private JLabel labelVctoParcela = new JLabel("Vencimento");
		private JLabel labelCompParcela = new JLabel("Competência");
		private JLabel labelValorParcela = new JLabel("Valor");

		private JButton buttonVcto = new JButton();
		private JButton buttonComp = new JButton();
		private JButton buttonOK = new JButton("OK");
		
		private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Número", "Vencimento", "Competência", "Valor"});
		private JTable grid = new JTable(modelo);
		
		private TTextField textNumParcela = new TTextField(3, 1);
		private TTextField textVctoParcela = new TTextField(10, 4);
		private TTextField textCompParcela = new TTextField(10, 4);
		private TTextField textValorParcela = new TTextField(10, 2);
		
		private JPanel panelPrincipal = getPanelCentral();

		private JScrollPane scrollGrid;
		
		private JLabel labelIntervaloParcelas = new JLabel("Interv. dias:");
		private TTextField textIntervaloParcelas = new TTextField(4, 1);
		
		/**
		 * Starting number, due date, competence date and title value handed to the generators when
		 * Gerar is pressed.
		 */
		private int numeroInicial;
		private String stringDataVcto;
		private String stringDataComp;
		private BigDecimal valorTitulo;

		private JCheckBox checkDiasFixos = new JCheckBox("Usar dias fixos", true);
		private JPanel panelDiasFixos = new JPanel(new GridBagLayout());
		private JPanel panelDiasVariaveis = new JPanel(new GridBagLayout());
		
		private JPanel panelDatas = new JPanel(new BorderLayout());

		/**
		 * Null means OK adds a new row; non-null means OK rewrites the selected row, which a
		 * double-click loaded into the fields.
		 */
		private HashMap<String, Object> linhaSelecionada = null;

		private void montaTela() {

			setResizable(false);

			modelo.setColumnSize(new int[]{60, 0, 0, 90}, grid);
			
			checkDiasFixos.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					JCheckBox aux = (JCheckBox) e.getSource();
					// Both layouts share the quantity field and the Gerar and Limpar buttons. A
					// Swing component has only one parent, so the chosen panel is rebuilt on each
					// toggle to take them back.
					panelDatas.removeAll();
					if (aux.isSelected()) {
						montaPanelDiasFixos();
						panelDatas.add(panelDiasFixos, BorderLayout.CENTER);
					}
					else {
						montaPanelDiasVariaveis();
						panelDatas.add(panelDiasVariaveis, BorderLayout.CENTER);
					}
					// Without revalidate the swapped panel would not be laid out until some other
					// resize.
					panelDatas.revalidate();
				}
			});
			
			buttonLimpar.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removerTodasParcelas();
				}
			});
			
			buttonGerarParcelas.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only blank text is rejected here; any other text goes straight to
					// Integer.parseInt.
					if (textQtdeParcelas.getText().equals("")) {
						Funcoes.mensagem(Laboratorio.getInstancia(), "Por favor, defina a quantidade de parcelas.", 2);
						textQtdeParcelas.selectAll();
						if (textQtdeParcelas.isFocusable()) {
							textQtdeParcelas.grabFocus();
						}
						return;
					}
					// The interval is required only in variable-day mode; fixed-day mode never
					// reads it.
					if (!checkDiasFixos.isSelected() && textIntervaloParcelas.getText().equals("")) {
						Funcoes.mensagem(Laboratorio.getInstancia(), "Por favor, defina o intervalo entre parcelas.", 2);
						textIntervaloParcelas.selectAll();
						if (textIntervaloParcelas.isFocusable()) {
							textIntervaloParcelas.grabFocus();
						}
						return;
					}
					if (checkDiasFixos.isSelected()) {
						addParcelasAutomaticasDiasFixos(Integer.parseInt(textQtdeParcelas.getText()), numeroInicial, stringDataVcto, stringDataComp, valorTitulo);
					}
					else {
						addParcelasAutomaticas(Integer.parseInt(textQtdeParcelas.getText()), Integer.parseInt(textIntervaloParcelas.getText()), numeroInicial, stringDataVcto, stringDataComp, valorTitulo);
					}
					// Cleared so the next Gerar needs the quantity and interval typed again.
					textQtdeParcelas.setText("");
					textIntervaloParcelas.setText("");
					if (grid.isFocusable()) {
						grid.grabFocus();					
					}
				};
			});
			
			buttonVcto.setPreferredSize(new Dimension(20, 20));
			buttonVcto.setMinimumSize(new Dimension(20, 20));
			// Kept out of the focus chain so Enter and Tab move between fields; the date popup is
			// also reachable with F2 in the field.
			buttonVcto.setFocusable(false);
			buttonVcto.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Funcoes.mostraData(textVctoParcela, buttonVcto, panelPrincipal, true);
				}
			});
			Funcoes.imagemPesquisa(buttonVcto);
			
			buttonComp.setPreferredSize(new Dimension(20, 20));
			buttonComp.setMinimumSize(new Dimension(20, 20));
			buttonComp.setFocusable(false);
			buttonComp.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Funcoes.mostraData(textCompParcela, buttonComp, panelPrincipal, true);
				}
			});
			Funcoes.imagemPesquisa(buttonComp);
			
			buttonOK.setPreferredSize(new Dimension(40, 20));
			buttonOK.setMinimumSize(new Dimension(40, 20));
			buttonOK.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Only the add path checks for blank fields; the edit path starts from the
					// values carregaDadosLinha filled in.
					if (linhaSelecionada == null) {
						if (textNumParcela.getText().equals("") || 
							textVctoParcela.getText().equals("") || 
							textCompParcela.getText().equals("") ||
							textValorParcela.getText().equals("")) {
								Funcoes.mensagem(ReceberPagar.this, "Por favor, preencha todos os campos.", 2);
								return;
						}
						addParcela(Integer.parseInt(textNumParcela.getText()), textVctoParcela.getText(), textCompParcela.getText(), new BigDecimal(textValorParcela.getText()));
					}
					else {
						alterarParcela(Integer.parseInt(textNumParcela.getText()), textVctoParcela.getText(), textCompParcela.getText(), new BigDecimal(textValorParcela.getText()));
					}
					// Cleared after both add and edit, so the next OK starts from empty fields.
					textNumParcela.setText("");
					textVctoParcela.setText("");
					textCompParcela.setText("");
					textValorParcela.setText("");
				}
			});
			buttonOK.setText("OK");
			buttonOK.setMargin(new Insets(0, 0, 0, 0));

			textNumParcela.setPreferredSize(new Dimension(60, 20));
			textNumParcela.setMinimumSize(new Dimension(60, 20));
			
			textVctoParcela.setPreferredSize(new Dimension(80, 20));
			textVctoParcela.setMinimumSize(new Dimension(80, 20));
			
			textVctoParcela.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					// Selecting all on focus lets a typed date replace the old one instead of
					// being appended.
					textVctoParcela.selectAll();
				}
			});
			textVctoParcela.addKeyListener(new KeyAdapter() {
				public void keyPressed(java.awt.event.KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_F2) {
						Funcoes.mostraData(textVctoParcela, buttonVcto, panelPrincipal, true); 
					}
				};
			});

			textCompParcela.setPreferredSize(new Dimension(80, 20));
			textCompParcela.setMinimumSize(new Dimension(80, 20));
			textCompParcela.setMaximumSize(new Dimension(80, 20));
			textCompParcela.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					textCompParcela.selectAll();
				}
			});
			textCompParcela.addKeyListener(new KeyAdapter() {
				public void keyPressed(java.awt.event.KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_F2) {
						Funcoes.mostraData(textCompParcela, buttonComp, panelPrincipal, true); 
					}
				};
			});

			textValorParcela.setPreferredSize(new Dimension(80, 20));
			textValorParcela.setMinimumSize(new Dimension(80, 20));

			// With sorting on, view row indexes differ from model indexes, so every selected-row
			// lookup must convert them.
			RowSorter<TableModel> sorterParcelas = new TableRowSorter<TableModel>(grid.getModel());
			grid.setRowSorter(sorterParcelas);
			
			grid.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_DELETE) {
						removeParcela();
					}
				}
			});
			
			grid.addMouseListener(new MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					int linha = -1;
					if (grid.getSelectedRow() >= 0) {
						// The view index is converted to a model index; using it directly would
						// read or edit the wrong installment once the grid is sorted.
						linha = grid.getRowSorter().convertRowIndexToModel(grid.getSelectedRow());
					}
					// A double-click on a row enters edit mode. A double-click with nothing
					// selected, or any single click, returns to add mode.
					if (e.getClickCount() == 2) {
						if (linha == -1) {
							linhaSelecionada = null;
						}
						else {
							linhaSelecionada = modelo.getLine(linha);
							carregaDadosLinha(linhaSelecionada);
						}
					}
					else if (e.getClickCount() == 1) {
						linhaSelecionada = null;
					}
				};
			});

			scrollGrid = new JScrollPane(grid);
			scrollGrid.setPreferredSize(new Dimension(400, 170));
			scrollGrid.setMinimumSize(new Dimension(400, 170));
			// The vertical bar is always shown, so the viewport keeps the same width when rows
			// start to overflow.
			scrollGrid.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			
			// The check box starts selected and its listener fires only on changes, so the
			// fixed-day panel is built here for the first display.
			montaPanelDiasFixos();
			panelDatas.add(panelDiasFixos, BorderLayout.CENTER);
			
			panelPrincipal.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			setSize(new Dimension(415, 350));

			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 1, 1, 1);
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			c.weighty = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			panelPrincipal.add(checkDiasFixos, c);
			
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelPrincipal.add(new JLabel(""), c);
			
			c.gridy++;
			c.gridx = 0;
			c.gridwidth = 2;
			panelPrincipal.add(panelDatas, c);

			c.gridx = 0;
			c.gridy++;
			c.anchor = GridBagConstraints.WEST;
			c.weightx = 1;
			c.weighty = 1;
			c.gridwidth = 5;
			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(1, 1, 1, 1);
			panelPrincipal.add(panelParcelas, c);

			panelParcelas.setLayout(new GridBagLayout());
			panelParcelas.setBorder(new TitledBorder("Parcelas"));

			// Fresh constraints, so the weights and insets used in panelPrincipal do not carry
			// over.
			c = new GridBagConstraints();

			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.weighty = 1;
			panelParcelas.add(labelNumParcela, c);
			// Labels sit at columns 0, 2, 5 and 8, matching the fields below them. The calendar
			// buttons take 3 and 6 and OK takes 9. Columns 1, 4 and 7 stay empty and take no
			// width.
			c.gridx += 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelParcelas.add(labelVctoParcela, c);
			c.fill = GridBagConstraints.NONE;
			c.gridx += 3;
			panelParcelas.add(labelCompParcela, c);
			c.gridx += 3;
			panelParcelas.add(labelValorParcela, c);

			c.gridx = 0;
			c.gridy += 1;
			panelParcelas.add(textNumParcela, c);
			c.gridx += 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelParcelas.add(textVctoParcela, c);
			c.fill = GridBagConstraints.NONE;
			c.gridx += 1;
			panelParcelas.add(buttonVcto, c);
			c.gridx += 2;
			panelParcelas.add(textCompParcela, c);		
			c.gridx += 1;
			panelParcelas.add(buttonComp, c);		
			c.gridx += 2;
			panelParcelas.add(textValorParcela, c);
			c.gridx += 1;
			panelParcelas.add(buttonOK, c);
			
			c.gridx = 0;
			c.gridy += 1;
			// REMAINDER stretches the grid across every column used above.
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.BOTH;
			panelParcelas.add(scrollGrid, c);

			setLocationRelativeTo(Laboratorio.getInstancia());
			Funcoes.montaEnter(panelPrincipal);
			
			// Shown last, after all components and listeners are in place.
			setVisible(true);
		}
		
		/**
		 * Writes into the currently selected model row. With no selection nothing changes, and
		 * linhaSelecionada stays set, so the dialog stays in edit mode.
		 */
		private void alterarParcela(int numeroParcela, String stringDataVcto, String stringDataComp, BigDecimal valorTitulo) {

			if (linhaSelecionada != null) {

				int linha = -1;
				if (grid.getSelectedRow() >= 0) {
					linha = grid.getRowSorter().convertRowIndexToModel(grid.getSelectedRow());
				}
				if (linha > -1) {
					// Columns are found by header text, so these names must match the headers
					// given to modelo.
					modelo.setValueAt(numeroParcela, linha, modelo.findColumn("Número"));
					modelo.setValueAt(Funcoes.formataData("dd/MM/yyyy", stringDataVcto), linha, modelo.findColumn("Vencimento"));
					modelo.setValueAt(Funcoes.formataData("dd/MM/yyyy", stringDataComp), linha, modelo.findColumn("Competência"));
					// The value passes through double before formatting, so digits beyond double
					// precision are not kept.
					modelo.setValueAt(Funcoes.formataDecimal(valorTitulo.doubleValue()), linha, modelo.findColumn("Valor"));
					linhaSelecionada = null;
				}
			}			

		}

		/**
		 * Fills the edit fields from a row map keyed by the same header names. A null row leaves
		 * the fields as they are.
		 */
		private void carregaDadosLinha(HashMap<String, Object> linha) {

			if (linha != null) {

				textCompParcela.setText(linha.get("Competência").toString());
				textNumParcela.setText(linha.get("Número").toString());
				textVctoParcela.setText(linha.get("Vencimento").toString());
				textValorParcela.setText(linha.get("Valor").toString());

				if (textNumParcela.isFocusable()) {
					textNumParcela.grabFocus();
				}

			}
		}
		
		/**
		 * Quantity, Gerar and Limpar on one row; the trailing empty label with weightx 1 takes the
		 * spare width and keeps the controls at the left.
		 */
		private void montaPanelDiasFixos() {

			textQtdeParcelas.setPreferredSize(new Dimension(50, 20));
			textQtdeParcelas.setMinimumSize(new Dimension(50, 20));

			buttonGerarParcelas.setPreferredSize(new Dimension(70, 20));
			buttonGerarParcelas.setMinimumSize(new Dimension(70, 20));
			
			buttonLimpar.setPreferredSize(new Dimension(80, 20));
			buttonLimpar.setMinimumSize(new Dimension(80, 20));

			GridBagConstraints c = new GridBagConstraints();

			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			c.weighty = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			panelDiasFixos.add(labelQtdeParcelas, c);

			c.gridx++;
			panelDiasFixos.add(textQtdeParcelas, c);

			c.gridx++;
			panelDiasFixos.add(buttonGerarParcelas, c);

			c.gridx++;
			panelDiasFixos.add(buttonLimpar, c);

			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			panelDiasFixos.add(new JLabel(""), c);

        }

		/**
		 * Same as the fixed-day row, plus the interval field between the quantity and the buttons.
		 */
		private void montaPanelDiasVariaveis() {

			textQtdeParcelas.setPreferredSize(new Dimension(50, 20));
			textQtdeParcelas.setMinimumSize(new Dimension(50, 20));

			textIntervaloParcelas.setPreferredSize(new Dimension(50, 20));
			textIntervaloParcelas.setMinimumSize(new Dimension(50, 20));

			buttonGerarParcelas.setPreferredSize(new Dimension(70, 20));
			buttonGerarParcelas.setMinimumSize(new Dimension(70, 20));
			
			buttonLimpar.setPreferredSize(new Dimension(80, 20));
			buttonLimpar.setMinimumSize(new Dimension(80, 20));

			GridBagConstraints c = new GridBagConstraints();

			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			c.weighty = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			panelDiasVariaveis.add(labelQtdeParcelas, c);

			c.gridx++;
			panelDiasVariaveis.add(textQtdeParcelas, c);

			c.gridx++;
			panelDiasVariaveis.add(new JLabel(" "), c);

			c.gridx++;
			panelDiasVariaveis.add(labelIntervaloParcelas, c);

			c.gridx++;
			panelDiasVariaveis.add(textIntervaloParcelas, c);

			c.gridx++;
			panelDiasVariaveis.add(buttonGerarParcelas, c);

			c.gridx++;
			panelDiasVariaveis.add(buttonLimpar, c);

			c.gridx++;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			panelDiasVariaveis.add(new JLabel(""), c);

		}

		private void removerTodasParcelas() {
			// Removes every row, including ones typed in by hand.
			modelo.clear();
		}
		
	}
}
