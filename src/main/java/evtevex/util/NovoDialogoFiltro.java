/*
 * Shows a modal Swing dialog that queries a database table, or a caller-supplied select, and lets
 * the user move result rows between a "Localizados" (found) grid and a "Selecionados" (chosen)
 * grid, then returns the chosen rows. Callers create it, call setDados to store the columns and
 * run the first query, show it, and then read ok() and getSelecionados(). Every model row carries
 * two hidden trailing columns: a Boolean checkbox and an Item wrapping the row values, and the
 * Item is what moves between the grids. filtrar builds a parameterised where clause and reruns
 * buscar, which rebuilds the found grid but keeps the chosen one and flags chosen items as present
 * or absent in the new result. threadIniciada and threadFinalizada disable and re-enable the
 * controls around a search.
 */
package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class NovoDialogoFiltro extends JDialog implements DisposeListener, 
														  ActionListener,
														  ThreadFinalizadaListener {
	
	/**
	 * Fixed window size, applied once in montaTela; the GridBag weights below decide how extra
	 * space is shared.
	 */
	private final int LARGURA_JANELA = 530;
	private final int ALTURA_JANELA = 480;
	
	private final int LARGURA_COMBO_FILTRO = 120;
	private final int LARGURA_COMBO_CONDICAO = 105;
	private final int LARGURA_BOTAO_FILTRAR = 70;
	private final int LARGURA_BOTAO_MARCAR = 80;
	private final int LARGURA_BOTAO_DESMARCAR = 90;
	private final int LARGURA_BOTAO_MARCAR_TODOS = 115;
	private final int LARGURA_BOTAO_DESMARCAR_TODOS = 120;
	
	/**
	 * These values must match the item order of comboCondicao, because filtrar switches on the
	 * combo's selected index rather than on its text.
	 */
	private final int CONDICAO_INICIE_COM = 0;
	private final int CONDICAO_TERMINE_COM = 1;
	private final int CONDICAO_CONTENHA = 2;
	private final int CONDICAO_SEJA_IGUAL = 3;
	
	private JPanel panelLocalizados = new JPanel(new GridBagLayout());
	private JPanel panelSelecionados = new JPanel(new GridBagLayout());
	private JPanel panelBotoes = new JPanel(new BorderLayout());
	
	private JPanel panelLocalizadosFiltro = new JPanel(new GridBagLayout());
	private JPanel panelLocalizadosDados = new JPanel(new BorderLayout());
	private JPanel panelLocalizadosLocalizar = new JPanel(new BorderLayout());
	private JPanel panelLocalizadosBotoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
	
	private JPanel panelSelecionadosDados = new JPanel(new BorderLayout());
	private JPanel panelSelecionadosLocalizar = new JPanel(new BorderLayout());
	private JPanel panelSelecionadosBotoes = new JPanel(new FlowLayout(FlowLayout.LEFT));
	
	private JPanel panelBotoesEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JPanel panelBotoesDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	
	private JLabel labelFiltro = new JLabel("Filtro:");
	private JLabel labelQue = new JLabel(" que ");
	private JLabel labelLocalizarLocalizados = new JLabel("Localizar:"); 
	private JLabel labelLocalizarSelecionados= new JLabel("Localizar:"); 
	
	/**
	 * Holds the display column names in the same order as campos, so filtrar can use the selected
	 * index both as the JDBC metadata column (index + 1) and as the index into campos.
	 */
	private JComboBox comboFiltro = new JComboBox();
	private JComboBox comboCondicao = new JComboBox(new String[] {"inicie com",
																  "termine com",
																  "contenha",
																  "seja igual a"});
	
	private JButton buttonFiltrarLocalizados = new JButton("Filtrar");
	private JButton buttonMarcarLocalizados = new JButton("Selecionar");
	private JButton buttonMarcarTodosLocalizados = new JButton("Selecionar Todos");
	private JButton buttonDesmarcarSelecionados = new JButton("Desmarcar");
	private JButton buttonDesmarcarTodosSelecionados = new JButton("Desmarcar Todos");
	private JButton buttonInverterSelecao = new JButton("Inverter Seleção");
	private JButton buttonOk = new JButton("OK");
	private JButton buttonCancelar = new JButton("Cancelar");
	
	private TTextField textFiltroLocalizados = new TTextField();
	private TTextField textLocalizarLocalizados = new TTextField();
	private TTextField textLocalizarSelecionados = new TTextField();
	
	private JScrollPane scrollLocalizados = new JScrollPane();
	private JScrollPane scrollSelecionados = new JScrollPane();
	
	private JTable tableLocalizados = new JTable();
	private JTable tableSelecionados = new JTable();
	
	/**
	 * modeloLocalizados is recreated on every buscar, while modeloSelecionados is created only
	 * when configurandoBusca is true (from setDados), so chosen rows survive later filtering.
	 */
	private ModeloGridTable modeloLocalizados = null;
	private ModeloGridTable modeloSelecionados = null;
	
	private boolean ok = false;
	/**
	 * campos and colunas hold the caller's arrays plus one trailing " " entry, so their length is
	 * one more than the real column count; buscar's select loop stops at that blank, and
	 * carregarDadosResultSet reads colunas.length - 1 columns.
	 */
	private String[] campos = null;
	private String[] colunas = null;
	/**
	 * After getTamanhoColunas this ends with a width of 20 for the checkbox column and -1 for the
	 * hidden Objeto column.
	 */
	private int[] tamanhoColunas;
	private String tabela;
	/**
	 * When true, tabela is a complete select statement used as-is, and any where clause is
	 * appended directly after it.
	 */
	private boolean considerarComoSelect;
	/**
	 * The caller's base condition; filtrar joins it to the user's condition with " and ", and it
	 * is used alone when the filter field is empty.
	 */
	private String filtroInicial;
	private int colunaOrdenacao;
	/**
	 * Refreshed after each query; its column types drive both the filter field's input mask and
	 * the SQL form that filtrar builds.
	 */
	private ResultSetMetaData metadadosPesquisa;
	private boolean executandoBusca = false;
	
	/**
	 * Registers for dispose notification when the parent is a Laboratorio, builds the whole UI,
	 * then centers the dialog; no data is loaded until setDados is called.
	 */
	public NovoDialogoFiltro(Window pai, String titulo, boolean isModal) { 
		super(pai, titulo);
		setModal(isModal);
		
		if (pai instanceof Laboratorio) {
			((Laboratorio)pai).addDisposeListener(this);
		}
		
		montaTela();
		
		ScreenUtil.centralizar(this);
	}
	
	/**
	 * Returns null when the parent is not a Window, so callers must check the result before
	 * calling setDados.
	 */
	static public NovoDialogoFiltro novaInstancia(Object pai, String titulo) {
		if (pai instanceof Window) {
			return new NovoDialogoFiltro((Window)pai, titulo, true);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Sizes are set before layout, and listeners are installed only once all components exist; the
	 * uppercase rule and Enter handling run last so they reach every component already added to
	 * the content pane.
	 */
	private void montaTela() {	
		configuraComponentes();
		montaPanelPrincipal();
		montaPanelLocalizados();
		montaPanelSelecionados();
		montaPanelBotoes();
		instalaListeners();
		
		setSize(new Dimension(LARGURA_JANELA, ALTURA_JANELA));
		
		Funcoes.defineUpperCase(getContentPane(), ParametrosGerais.getUpperCase());
		Funcoes.montaEnter((JComponent)getContentPane());
	}
	
	private void instalaListeners() {
		buttonFiltrarLocalizados.addActionListener(this);
		buttonMarcarLocalizados.addActionListener(this);
		buttonMarcarTodosLocalizados.addActionListener(this);
		buttonDesmarcarSelecionados.addActionListener(this);
		buttonDesmarcarTodosSelecionados.addActionListener(this);
		buttonInverterSelecao.addActionListener(this);
		buttonOk.addActionListener(this);
		buttonCancelar.addActionListener(this);
		
		// Each edit of the search box jumps to the first matching row; changedUpdate reports
		// attribute changes, not text changes, so it is left empty.
		textLocalizarLocalizados.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				localizar(tableLocalizados, textLocalizarLocalizados.getText());
			}
			
			public void insertUpdate(DocumentEvent e) {
				localizar(tableLocalizados, textLocalizarLocalizados.getText());
			}
			
			@Deprecated
			public void changedUpdate(DocumentEvent e) {}
		});
		
		textLocalizarSelecionados.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				localizar(tableSelecionados, textLocalizarSelecionados.getText());
			}
			
			public void insertUpdate(DocumentEvent e) {
				localizar(tableSelecionados, textLocalizarSelecionados.getText());
			}
			
			@Deprecated
			public void changedUpdate(DocumentEvent e) {}
		});
		
		// Space moves the highlighted found row to the chosen grid, the same as the Selecionar
		// button.
		tableLocalizados.addKeyListener(new KeyListener() {
			@Deprecated
			public void keyTyped(KeyEvent e) {}
			
			@Deprecated
			public void keyReleased(KeyEvent e) {}
			
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					marcarLocalizado();
				}
			}
		});
		
		// Space moves the highlighted chosen row back to the found grid, the same as the Desmarcar
		// button.
		tableSelecionados.addKeyListener(new KeyListener() {
			@Deprecated
			public void keyTyped(KeyEvent e) {}

			@Deprecated
			public void keyReleased(KeyEvent e) {}

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					desmarcarSelecionado();
				}
			}
		});
		
		// Only SELECTED events are handled, because a single combo change fires both a DESELECTED
		// event for the old item and a SELECTED event for the new one.
		comboFiltro.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					String coluna = e.getItem().toString();
					atualizaCombo(coluna);
				}
			}
		});
		
	}
	
	/**
	 * Maps the display name to its model column with findColumn and adds 1 because JDBC metadata
	 * columns are 1-based; for example, model column 2 reads metadata column 3. If the type lookup
	 * fails, tipo stays 0 and the text branch is used. Nothing happens before the first buscar,
	 * because both the metadata and the chosen model are still null then.
	 */
	private void atualizaCombo(String coluna) {
		if (metadadosPesquisa != null && modeloSelecionados != null) {
			int pos = modeloSelecionados.findColumn(coluna) + 1;
			int tipo = 0;
			
			try {
				tipo = metadadosPesquisa.getColumnType(pos);
			} catch (SQLException e1) {
				ErrorLogger.mostraMensagem(this, "Não foi possível verificar tipo da coluna.\n" +  e1.getMessage(), e1.getStackTrace());
			}
			
			// Cleared first so a value typed in the previous column's format does not carry over
			// into the new document type.
			textFiltroLocalizados.clear();
			//tipos inteiros
			if (tipo == Types.BIGINT || tipo ==  Types.INTEGER || 
				tipo == Types.SMALLINT || tipo == Types.TINYINT) {
					// Integer types accept up to 12 digits.
					textFiltroLocalizados.setDocument(12, TTextField.INTEIRO);
					textFiltroLocalizados.setMaskDecimal("############");
			}
			//tipos decimais
			else if (tipo == Types.DECIMAL || tipo == Types.DOUBLE || 
					 tipo == Types.FLOAT || tipo == Types.NUMERIC || tipo == Types.REAL) {
				// Decimal types accept 17 characters, with a mask allowing four decimal places.
				textFiltroLocalizados.setDocument(17, TTextField.DECIMAL);
				textFiltroLocalizados.setMaskDecimal("############.####");
			}
			else if (tipo == Types.DATE || tipo == Types.TIMESTAMP) {
				textFiltroLocalizados.setDocument(10, TTextField.DATA);
				textFiltroLocalizados.setMaskDecimal("##/##/####");
			}
			else if (tipo == Types.TIME) {
				textFiltroLocalizados.setDocument(5, TTextField.HORA);
				textFiltroLocalizados.setMaskDecimal("##:##");
			}
			else {
				textFiltroLocalizados.setDocument(40, TTextField.TEXTO);
				textFiltroLocalizados.setMaskDecimal("");
			}
		}
	}
	
	/**
	 * Searches only the column the model is currently sorted by and selects the first row whose
	 * value, uppercased and passed through StringUtil.removerAcentos, starts with the typed text
	 * treated the same way. For example, typing "jo" selects the first row starting with "JO".
	 * With no sort column (-1) nothing happens, and empty text matches the first row with a
	 * non-null value.
	 */
	private void localizar(JTable tabela, String texto) {
		ModeloGridTable modelo = (ModeloGridTable)tabela.getModel();
		
		if (modelo != null && texto != null) {
			texto = texto.toUpperCase();
			
			int coluna = modelo.getColunaOrdenacao();
		
			if (coluna > -1) {
				for (int i = 0; i < modelo.getRowCount(); i++) {
					if (modelo.getValueAt(i, coluna) != null) {
						String valor = modelo.getValueAt(i, coluna).toString().toUpperCase();
						
						if (valor != null) {
							valor = StringUtil.removerAcentos(valor);
						}
						
						if (valor.startsWith(StringUtil.removerAcentos(texto))) {
							tabela.setRowSelectionInterval(i, i);
							// Scrolls using the cell rectangle of column 0 on that row, so the row
							// becomes visible even when the grid is scrolled sideways.
							tabela.scrollRectToVisible(tabela.getCellRect(i, 0, false));
							
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Minimum sizes equal preferred sizes so GridBagLayout does not shrink these 20-pixel-high
	 * controls when the window is narrow. The mnemonic letters r, S, D, T, e, F, L, a, I, O and C
	 * are all distinct, so each Alt shortcut reaches a single control.
	 */
	private void configuraComponentes() {
		comboFiltro.setPreferredSize(new Dimension(LARGURA_COMBO_FILTRO, 20));
		comboFiltro.setMinimumSize(new Dimension(LARGURA_COMBO_FILTRO, 20));
		
		comboCondicao.setPreferredSize(new Dimension(LARGURA_COMBO_CONDICAO, 20));
		comboCondicao.setMinimumSize(new Dimension(LARGURA_COMBO_CONDICAO, 20));
		
		textFiltroLocalizados.setPreferredSize(new Dimension(20, 20));
		textFiltroLocalizados.setMinimumSize(new Dimension(20, 20));
		
		textLocalizarLocalizados.setPreferredSize(new Dimension(20, 20));
		textLocalizarLocalizados.setMinimumSize(new Dimension(20, 20));
		
		buttonFiltrarLocalizados.setMnemonic('r');
		buttonFiltrarLocalizados.setPreferredSize(new Dimension(LARGURA_BOTAO_FILTRAR, 20));
		buttonFiltrarLocalizados.setMinimumSize(new Dimension(LARGURA_BOTAO_FILTRAR, 20));
		buttonFiltrarLocalizados.setMargin(new Insets(1, 1, 1, 1));
		
		buttonMarcarLocalizados.setMnemonic('S');
		buttonMarcarLocalizados.setPreferredSize(new Dimension(LARGURA_BOTAO_MARCAR, 20));
		buttonMarcarLocalizados.setMinimumSize(new Dimension(LARGURA_BOTAO_MARCAR, 20));
		buttonMarcarLocalizados.setMargin(new Insets(1, 1, 1, 1));
		
		buttonDesmarcarSelecionados.setMnemonic('D');
		buttonDesmarcarSelecionados.setPreferredSize(new Dimension(LARGURA_BOTAO_DESMARCAR, 20));
		buttonDesmarcarSelecionados.setMinimumSize(new Dimension(LARGURA_BOTAO_DESMARCAR, 20));
		buttonDesmarcarSelecionados.setMargin(new Insets(1, 1, 1, 1));
		
		buttonMarcarTodosLocalizados.setMnemonic('T');
		buttonMarcarTodosLocalizados.setPreferredSize(new Dimension(LARGURA_BOTAO_MARCAR_TODOS, 20));
		buttonMarcarTodosLocalizados.setMinimumSize(new Dimension(LARGURA_BOTAO_MARCAR_TODOS, 20));
		buttonMarcarTodosLocalizados.setMargin(new Insets(1, 1, 1, 1));
		
		buttonDesmarcarTodosSelecionados.setMnemonic('e');
		buttonDesmarcarTodosSelecionados.setPreferredSize(new Dimension(LARGURA_BOTAO_DESMARCAR_TODOS, 20));
		buttonDesmarcarTodosSelecionados.setMinimumSize(new Dimension(LARGURA_BOTAO_DESMARCAR_TODOS, 20));
		buttonDesmarcarTodosSelecionados.setMargin(new Insets(1, 1, 1, 1));
		
		labelFiltro.setDisplayedMnemonic('F');
		labelFiltro.setLabelFor(comboFiltro);
		
		labelLocalizarLocalizados.setDisplayedMnemonic('L');
		labelLocalizarLocalizados.setLabelFor(textLocalizarLocalizados);
		
		labelLocalizarSelecionados.setDisplayedMnemonic('a');
		labelLocalizarSelecionados.setLabelFor(textLocalizarSelecionados);
		
		buttonInverterSelecao.setMnemonic('I');
		buttonOk.setMnemonic('O');
		buttonCancelar.setMnemonic('C');
	}
	
	/**
	 * The found panel takes 55% of the extra vertical space and the chosen panel 45%; the button
	 * row gets none and keeps its preferred height.
	 */
	private void montaPanelPrincipal() {
		JPanel panelPrincipal = (JPanel)getContentPane();
		panelPrincipal.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		
		c.gridx = 0;
		c.gridy = 0;
		
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 1;
		c.weighty = 0.55;
		
		panelPrincipal.add(panelLocalizados, c);
		
		c.gridy++;
		c.weighty = 0.45;
		
		panelPrincipal.add(panelSelecionados, c);
		
		c.gridy++;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		panelPrincipal.add(panelBotoes, c);
	}

	private void montaPanelLocalizados() {
		panelLocalizados.setBorder(new TitledBorder("Localizados"));
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		c.gridx = 0;
		c.gridy = 0;
		
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 2;
		
		panelLocalizados.add(panelLocalizadosFiltro, c);
		
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		
		panelLocalizados.add(panelLocalizadosDados, c);
		
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		c.gridwidth = 1;
		c.weightx = 1;
		
		panelLocalizados.add(panelLocalizadosLocalizar, c);
		
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		
		panelLocalizados.add(panelLocalizadosBotoes, c);
		
		//montando panel Localizados Filtro:
		
		c = new GridBagConstraints();
		
		// Within the filter bar only the text field has weightx, so it alone absorbs extra width.
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		
		c.gridx = 0;
		c.gridy = 0;
		
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0;
		c.weighty = 0;
		
		panelLocalizadosFiltro.add(labelFiltro, c);
		
		c.gridx++;
		panelLocalizadosFiltro.add(comboFiltro, c);
		
		c.gridx++;
		panelLocalizadosFiltro.add(labelQue, c);
		
		c.gridx++;
		panelLocalizadosFiltro.add(comboCondicao, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		panelLocalizadosFiltro.add(textFiltroLocalizados, c);
		
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;

		panelLocalizadosFiltro.add(buttonFiltrarLocalizados, c);
		
		//montando panel Localizados Dados:
		
		scrollLocalizados.setViewportView(tableLocalizados);
		
		panelLocalizadosDados.add(scrollLocalizados, BorderLayout.CENTER);
		
		scrollLocalizados.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
		//montando panel Localizados Localizar:
		panelLocalizadosLocalizar.add(labelLocalizarLocalizados, BorderLayout.WEST);
		panelLocalizadosLocalizar.add(textLocalizarLocalizados, BorderLayout.CENTER);
		panelLocalizadosLocalizar.add(buttonMarcarLocalizados, BorderLayout.EAST);
		
		//montando panel Localizados Botoes:
		panelLocalizadosBotoes.add(buttonMarcarTodosLocalizados);
	}
	
	/**
	 * Same arrangement as the found panel but without a filter bar: the table on top takes all
	 * extra height, with the search row below it.
	 */
	private void montaPanelSelecionados() {
		panelSelecionados.setBorder(new TitledBorder("Selecionados"));
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		
		c.gridx = 0;
		c.gridy = 0;
		
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 2;
		
		panelSelecionados.add(panelSelecionadosDados, c);
		
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		c.gridwidth = 1;
		c.weightx = 1;
		
		panelSelecionados.add(panelSelecionadosLocalizar, c);
		
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		
		panelSelecionados.add(panelSelecionadosBotoes, c);
		
		//montando panel Selecionados Dados:
		
		scrollSelecionados.setViewportView(tableSelecionados);
		
		panelSelecionadosDados.add(scrollSelecionados, BorderLayout.CENTER);
		
		scrollSelecionados.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
		//montando panel Selecionados Localizar:
		panelSelecionadosLocalizar.add(labelLocalizarSelecionados, BorderLayout.WEST);
		panelSelecionadosLocalizar.add(textLocalizarSelecionados, BorderLayout.CENTER);
		panelSelecionadosLocalizar.add(buttonDesmarcarSelecionados, BorderLayout.EAST);
		
		//montando panel Selecionados Botoes:
		panelSelecionadosBotoes.add(buttonDesmarcarTodosSelecionados);
	}
	
	/**
	 * "Inverter Seleção" sits on the left, and OK and Cancelar on the right.
	 */
	private void montaPanelBotoes() {
		panelBotoesEsquerda.add(buttonInverterSelecao);

		panelBotoesDireita.add(buttonOk);
		panelBotoesDireita.add(buttonCancelar);
		
		panelBotoes.add(panelBotoesEsquerda, BorderLayout.WEST);
		panelBotoes.add(panelBotoesDireita, BorderLayout.EAST);
	}
	
	/**
	 * Dispatches on the event source, since this dialog is the single ActionListener for all eight
	 * buttons.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonFiltrarLocalizados) {
			filtrar();
		}
		else if (e.getSource() == buttonMarcarLocalizados) {
			marcarLocalizado();
		}
		else if (e.getSource() == buttonMarcarTodosLocalizados) {
			marcarTodosLocalizados();
		}
		else if (e.getSource() == buttonDesmarcarSelecionados) {
			desmarcarSelecionado();
		}
		else if (e.getSource() == buttonDesmarcarTodosSelecionados) {
			desmarcarTodosSelecionados();
		}
		else if (e.getSource() == buttonInverterSelecao) {
			inverterSelecao();
		}
		else if (e.getSource() == buttonOk) {
			acaoOk();
		}
		else if (e.getSource() == buttonCancelar) {
			acaoCancelar();
		}
	}
	
	/**
	 * Only hides the dialog; for a modal dialog, setVisible(true) returns to the caller, which
	 * then reads ok().
	 */
	private void acaoCancelar() {
		ok = false;
		setVisible(false);
	}

	private void acaoOk() {
		ok = true;
		setVisible(false);
	}

	/**
	 * Swaps the two grids. Found items are collected first, because clear() empties the model they
	 * are read from. Chosen items go back to the found grid only when valid (present in the last
	 * query), so pre-selected rows missing from the current result are dropped. Former found items
	 * become chosen and valid. Both grids are re-sorted in their current direction.
	 */
	private void inverterSelecao() {
		ArrayList<Item> localizados = new ArrayList<Item>();
		
		for (int i = 0; i < modeloLocalizados.getRowCount(); i++) {
			localizados.add((Item)modeloLocalizados.getValueAt(i, modeloLocalizados.getColumnCount() - 1));
		}
		
		modeloLocalizados.clear();
		
		for (int i = 0; i < modeloSelecionados.getRowCount(); i++) {
			Item item = (Item)modeloSelecionados.getValueAt(i, modeloSelecionados.getColumnCount() - 1);
			item.setSelecionado(false);
			
			if (item.isValido()) {
				modeloLocalizados.addLine(ArraysUtil.concatenar(item.getCampos(), 
																new Object[] {Boolean.valueOf(false), 
																		      item}));
			}
		}
		
		modeloSelecionados.clear();
		
		for (int i = 0; i < localizados.size(); i++) {
			Item item = localizados.get(i);
			item.setValido(true);
			item.setSelecionado(true);
			
			modeloSelecionados.addLine(ArraysUtil.concatenar(item.getCampos(),
														    new Object[] {Boolean.valueOf(true), item}));
		}
		
		modeloLocalizados.ordenarColunaSemTrocarSentido(modeloLocalizados.getColunaOrdenacao());
		modeloSelecionados.ordenarColunaSemTrocarSentido(modeloSelecionados.getColunaOrdenacao());
	}

	/**
	 * Returns each valid chosen item to the found grid unchecked; invalid ones are discarded when
	 * the chosen grid is cleared.
	 */
	private void desmarcarTodosSelecionados() {
		int qtde = modeloSelecionados.getRowCount();
		
		for (int i = 0; i < qtde; i++) {
			Item item = (Item)modeloSelecionados.getValueAt(i, modeloSelecionados.getColumnCount() - 1);
			item.setSelecionado(false);
			
			if (item.isValido()) {
				modeloLocalizados.addLine(ArraysUtil.concatenar(item.getCampos(), 
																new Object[] {Boolean.valueOf(false), 
																		      item}));
			}
		}
		
		modeloSelecionados.clear();
		modeloLocalizados.ordenarColunaSemTrocarSentido(modeloLocalizados.getColunaOrdenacao());
	}

	/**
	 * Acts on the highlighted row; does nothing when no row is highlighted (-1).
	 */
	private void desmarcarSelecionado() {
		int row = tableSelecionados.getSelectedRow();
		if (row > -1) {
			desmarcarSelecionado(row, true);
		}
	}
	
	/**
	 * Moves one chosen row back to the found grid when its item is valid. After removal the
	 * highlight stays on the same index, or on the new last row when the last row was removed; for
	 * example, with 3 rows and index 2 removed, index 1 is highlighted.
	 */
	private void desmarcarSelecionado(int row, boolean isRemover) {
		if (row > -1) {
			Item aux = (Item)modeloSelecionados.getValueAt(row, modeloSelecionados.getColumnCount() - 1);
			
			if (aux != null) {
				aux.setSelecionado(false);
			}
			
			if (aux != null && aux.isValido()) {
				modeloLocalizados.addLine(ArraysUtil.concatenar(aux.campos, new Object[] {Boolean.valueOf(false), aux}));
			}
			
			if (isRemover) {
				modeloSelecionados.removeLine(row);
				if (tableSelecionados.getRowCount() > row) {
					tableSelecionados.getSelectionModel().setSelectionInterval(row, row);
				}
				else if (tableSelecionados.getRowCount() > 0) {
					tableSelecionados.getSelectionModel().setSelectionInterval(tableSelecionados.getRowCount() - 1, tableSelecionados.getRowCount() - 1);
				}
			}
			
			modeloLocalizados.ordenarColunaSemTrocarSentido(modeloLocalizados.getColunaOrdenacao());
		}
	}

	/**
	 * Moves every found row to the chosen grid as checked and valid, then empties the found grid.
	 */
	private void marcarTodosLocalizados() {
		int qtde = modeloLocalizados.getRowCount();
		
		for (int i = 0; i < qtde; i++) {
			Item item = (Item)modeloLocalizados.getValueAt(i, modeloLocalizados.getColumnCount() - 1);
			item.setSelecionado(true);
			item.setValido(true);
			modeloSelecionados.addLine(ArraysUtil.concatenar(item.getCampos(), 
															new Object[] {Boolean.valueOf(true), 
																	      item}));
		}

		modeloLocalizados.clear();	
	}

	private void marcarLocalizado() {
		int row = tableLocalizados.getSelectedRow();
		if (row > -1) {
			marcarLocalizado(row, true);
		}
	}
	
	/**
	 * The item is marked valid because it comes from the current query result. Removal then keeps
	 * the highlight in place the same way desmarcarSelecionado does, and the chosen grid is
	 * re-sorted.
	 */
	private void marcarLocalizado(int row, boolean isRemover) {
		if (row > -1) {
			Item aux = (Item)modeloLocalizados.getValueAt(row, modeloLocalizados.getColumnCount() - 1);
			
			if (aux != null) {
				aux.setSelecionado(true);
			}
			
			if (aux != null) {
				aux.setValido(true);
				modeloSelecionados.addLine(ArraysUtil.concatenar(aux.campos, new Object[] {Boolean.valueOf(true), aux}));
			}
			
			if (isRemover) {
				modeloLocalizados.removeLine(row);
				if (tableLocalizados.getRowCount() > row) {
					tableLocalizados.getSelectionModel().setSelectionInterval(row, row);
				}
				else if (tableLocalizados.getRowCount() > 0) {
					tableLocalizados.getSelectionModel().setSelectionInterval(tableLocalizados.getRowCount() - 1, tableLocalizados.getRowCount() - 1);
				}
			}
			
			modeloSelecionados.ordenarColunaSemTrocarSentido(modeloSelecionados.getColunaOrdenacao());
		}
	}
	
	/**
	 * Builds the where clause from the filter column, condition and value. For example, a VARCHAR
	 * column nome with "contenha", value "ana" and base filter "ativo = true" gives "ativo = true
	 * and to_ascii(nome) ilike upper(to_ascii(?)) " with the parameter "%ana%". With an empty
	 * value the base filter is used alone and no parameters are passed.
	 */
	private void filtrar() {
		String pesquisa = "";
		String valor = textFiltroLocalizados.getText();
		ArrayList<Object> parametros = new ArrayList<Object>();
		
		String filtro = (filtroInicial == null)?null:filtroInicial.toString();
		
		if (!Funcoes.textoVazio(valor)) {
			if (filtro != null && !Funcoes.textoVazio(filtro)) {
				filtro += " and ";
			}
			else {
				filtro = "";
			}
			
			int tipo = -1;
			
			try {
				// The combo index plus 1 is taken as the result-set column, which lines up because
				// buscar selects the campos in combo order.
				tipo = metadadosPesquisa.getColumnType(comboFiltro.getSelectedIndex() + 1);
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar metadados.\n" + e.getMessage(), e.getStackTrace());
				return;
			}
			
			if (tipo == Types.VARCHAR || tipo == Types.CHAR) {
				filtro += "to_ascii(" + campos[comboFiltro.getSelectedIndex()] + ")";
			}
			else if (tipo == Types.TIMESTAMP) {
				filtro += "cast(" + campos[comboFiltro.getSelectedIndex()] + " as date)";
			}
			else {
				filtro += campos[comboFiltro.getSelectedIndex()];
			}
			
			int aux = comboCondicao.getSelectedIndex();
			
			String esq = null;
			String dir = null;
			
			// For numeric columns the text conditions become comparisons: "inicie com" becomes >=,
			// "termine com" becomes <=, and "contenha" or "seja igual a" become =. The value is
			// parsed as a BigDecimal, and a parse failure shows a message and skips the query.
			if (tipo == Types.BIGINT || tipo == Types.INTEGER || tipo == Types.SMALLINT || tipo == Types.TINYINT ||
				tipo == Types.DECIMAL || tipo == Types.DOUBLE || tipo == Types.FLOAT || tipo == Types.NUMERIC || tipo == Types.REAL) {	
				switch (aux) {
					case CONDICAO_INICIE_COM:
						esq = " >= ";
						break;
					case CONDICAO_TERMINE_COM:
						esq = " <= ";
						break;
					case CONDICAO_CONTENHA:
						esq = " = ";
						break;
					case CONDICAO_SEJA_IGUAL:
						esq = " = ";
						break;
				}
				
				try {
					parametros.add(new BigDecimal(valor.trim()));
				} catch (NumberFormatException e) {
					ErrorLogger.mostraMensagem(this, "Valor inválido para o filtro.\n" + e.getMessage(), e.getStackTrace());
					return;
				}
				
				pesquisa = esq + "?";
			}
			else if (tipo == Types.VARCHAR || tipo == Types.CHAR) {
				// The condition decides where the % wildcards go around the value; "seja igual a"
				// uses no wildcard, so ilike then compares the whole value without regard to case.
				switch (aux) {
					case CONDICAO_INICIE_COM:
						esq = "";
						dir = "%";
						break;
					case CONDICAO_TERMINE_COM:
						esq = "%";
						dir = "";
						break;
					case CONDICAO_CONTENHA:
						esq = "%";
						dir = "%";
						break;
					case CONDICAO_SEJA_IGUAL:
						esq = "";
						dir = "";
						break;
				}
				
				//valor enviado como parâmetro da consulta
				parametros.add(esq + valor + dir);
				pesquisa = " ilike upper(to_ascii(?)) ";
			}
			else if (tipo == Types.DATE || tipo == Types.TIMESTAMP) {
				// For date columns, conditions other than "inicie com" and "termine com" fall to
				// equality. The typed date is reformatted to yyyy-MM-dd so java.sql.Date.valueOf
				// can parse it, and an invalid date shows a message and skips the query.
				switch (aux) {
					case CONDICAO_INICIE_COM:
						esq = " >= ";
						dir = " ";
						break;
					case CONDICAO_TERMINE_COM:
						esq = " <= ";
						dir = " ";
						break;
					default:
						esq = " = ";
						dir = " ";
						break;
				}
				
				try {
					parametros.add(java.sql.Date.valueOf(String.valueOf(Funcoes.formataData("yyyy-MM-dd", valor)).trim()));
				} catch (IllegalArgumentException e) {
					ErrorLogger.mostraMensagem(this, "Valor inválido para o filtro.\n" + e.getMessage(), e.getStackTrace());
					return;
				}
				
				pesquisa = esq + "?" + dir;
			}
			
			filtro += pesquisa;
		}
		
		// The wait message stays up only while buscar runs; the query runs on this thread, between
		// mostrar and apagar.
		SplashMensagem telaEspera = SplashMensagem.getInstancia(this);
		telaEspera.mostrar("Aguarde...");
		
		// Passes this.campos, whose trailing blank stops buscar's select loop. Both flags are
		// false, so the where clause is applied and the chosen grid is kept.
		buscar(tabela, considerarComoSelect, filtro, colunaOrdenacao, campos, false, false, parametros.toArray());
		
		telaEspera.apagar();
	}

	/**
	 * Switches every interactive control on or off together, based on executandoBusca.
	 */
	private void controlaCampos() {
		boolean enabled = !executandoBusca;
		
		comboFiltro.setEnabled(enabled);
		comboCondicao.setEnabled(enabled);
		textFiltroLocalizados.setEnabled(enabled);
		buttonFiltrarLocalizados.setEnabled(enabled);
		tableLocalizados.setEnabled(enabled);
		textLocalizarLocalizados.setEnabled(enabled);
		buttonMarcarLocalizados.setEnabled(enabled);
		buttonMarcarTodosLocalizados.setEnabled(enabled);
		tableSelecionados.setEnabled(enabled);
		textLocalizarSelecionados.setEnabled(enabled);
		buttonDesmarcarSelecionados.setEnabled(enabled);
		buttonDesmarcarTodosSelecionados.setEnabled(enabled);
		buttonInverterSelecao.setEnabled(enabled);
		buttonOk.setEnabled(enabled);
		buttonCancelar.setEnabled(enabled);
	}
	
	/**
	 * True only when the dialog was closed with OK since the last acaoCancelar.
	 */
	public boolean ok() {
		return ok;
	}
	
	/**
	 * The shorter overloads default to no pre-selected rows, tabela as a table name, sort column 0
	 * (none) and running the query on open.
	 */
	public void setDados(String tabela, String[] campos, String[] colunas, int[] tamanhoColunas, String filtro) {
		setDados(null, tabela, campos, colunas, tamanhoColunas, filtro, false, 0, true);
	}
	
	public void setDados(String tabela, String[] campos, String[] colunas, int[] tamanhoColunas, String filtro, int colunaOrdenacao) {
		setDados(null, tabela, campos, colunas, tamanhoColunas, filtro, false, colunaOrdenacao, true);
	}

	public void setDados(Object[] selecionados, String tabela, String[] campos, String[] colunas, int[] tamanhoColunas, String filtro) {
		setDados(selecionados, tabela, campos, colunas, tamanhoColunas, filtro, false, 0, true);
	}
	
	public void setDados(Object[] selecionados, String tabela, String[] campos, String[] colunas, int[] tamanhoColunas, String filtro, int colunaOrdenacao) {
		setDados(selecionados, tabela, campos, colunas, tamanhoColunas, filtro, false, colunaOrdenacao, true);
	}
	
	public void setDados(String tabela, String[] campos, String[] colunas, int[] tamanhoColunas, String filtro, boolean considerarComoSelect) {
		setDados(null, tabela, campos, colunas, tamanhoColunas, filtro, considerarComoSelect, 0, true);
	}
	
	public void setDados(String tabela, String[] campos, String[] colunas, int[] tamanhoColunas, String filtro, boolean considerarComoSelect, int colunaOrdenacao) {
		setDados(null, tabela, campos, colunas, tamanhoColunas, filtro, considerarComoSelect, colunaOrdenacao, true);
	}

	/**
	 * Does nothing unless all three arrays are present and the same length. Order matters: the
	 * combo and fields are filled first, then buscar with configurandoBusca true creates both
	 * models, then the pre-selected rows are placed, and finally the sort column is chosen in the
	 * combo.
	 */
	public void setDados(Object[] selecionados, 
			             String tabela, 
			             String[] campos, 
			             String[] colunas, 
			             int[] tamanhoColunas, 
			             String filtro, 
			             boolean considerarComoSelect, 
			             int colunaOrdenacao,
			             boolean executarAoAbrir) {
		if (tabela != null && campos != null && colunas != null && tamanhoColunas != null && 
			campos.length == colunas.length && campos.length == tamanhoColunas.length) {
			comboFiltro.removeAllItems();
		
			for (String s : colunas) {
				comboFiltro.addItem(s);
			}
			
			this.tamanhoColunas = getTamanhoColunas(tamanhoColunas, colunas);
			this.colunas = ArraysUtil.concatenar(colunas, new String [] {" "});
			this.campos = ArraysUtil.concatenar(campos, new String [] {" "});
			this.tabela = tabela;
			this.considerarComoSelect = considerarComoSelect;
			filtroInicial = filtro;
			this.colunaOrdenacao = colunaOrdenacao;
			
			if (executarAoAbrir) {
				// With executarAoAbrir false, buscar fetches metadata only ("limit 0", no where
				// clause), so the found grid opens empty but the filter still knows the column
				// types.
				buscar(tabela, considerarComoSelect, filtro, colunaOrdenacao, campos, false, true);
			}
			else {
				buscar(tabela, considerarComoSelect, filtro, colunaOrdenacao, campos, true, true);
			}
			
			if (selecionados != null && selecionados.length > 0) {
				// Must run after buscar, because it matches rows against the found model that
				// buscar has just built.
				marcarSelecionados(selecionados);
			}
			
			//colunaOrdenacao começa em 1
			if (colunas != null && colunaOrdenacao > 0 && colunaOrdenacao <= colunas.length) {
				// The explicit atualizaCombo call covers the case where the item is already
				// selected, so no SELECTED event fires; for example, colunaOrdenacao 1 picks the
				// first column, which the combo already shows after addItem.
				comboFiltro.setSelectedItem(colunas[colunaOrdenacao - 1]);
				atualizaCombo(colunas[colunaOrdenacao - 1]);
			}
		}
	}

	/**
	 * Each entry must be an Object[] of row values in campos order. The first found row equal to
	 * it (see Item.equals) moves to the chosen grid as valid; with no match, the values are added
	 * as a chosen but invalid item, which is kept only until deselected unless a later query
	 * returns it.
	 */
	private void marcarSelecionados(Object[] selecionados) {
		if (selecionados != null && modeloSelecionados != null) {
			for (int i = 0; i < selecionados.length; i++) {
				Object[] aux = (Object[])selecionados[i];
				Item item = new Item(aux);
				boolean encontrado = false;
				Item itemEncontrado = null;
				int k;
				
				for (k = 0; k < modeloLocalizados.getRowCount(); k++) {
					itemEncontrado = (Item)modeloLocalizados.getValueAt(k, modeloLocalizados.getColumnCount() - 1);
					
					if (item.equals(itemEncontrado)) {
						encontrado = true;
						break;
					}
				}
				
				if (encontrado) {
					itemEncontrado.setValido(true);
					itemEncontrado.setSelecionado(true);
					modeloLocalizados.removeLine(k);
					
					modeloSelecionados.addLine(ArraysUtil.concatenar(itemEncontrado.getCampos(), new Object[] {Boolean.valueOf(itemEncontrado.isSelecionado()), itemEncontrado}));
				}
				else {
					item.setValido(false);
					item.setSelecionado(true);
					
					modeloSelecionados.addLine(ArraysUtil.concatenar(aux, new Object[] {Boolean.valueOf(true), item}));
				}
			}
		}
	}

	/**
	 * Convenience form with no query parameters, so the statement runs as plain SQL.
	 */
	private void buscar(String tabela, 
			            boolean considerarComoSelect, 
			            String filtro, 
			            int colunaOrdenacao, 
			            String[] campos, 
			            boolean pegarMetadados,
			            boolean configurandoBusca) {
		buscar(tabela, considerarComoSelect, filtro, colunaOrdenacao, campos, pegarMetadados, configurandoBusca, null);
	}

	/**
	 * Builds "select c1, c2 from tabela" from campos, stopping at the first blank entry; for
	 * example, {"id", "nome", " "} gives "select id, nome from tabela". The where clause is
	 * skipped when only metadata is wanted, and "limit 0" then returns no rows. A
	 * PreparedStatement is used only when there are parameters to bind.
	 */
	private void buscar(String tabela, 
			            boolean considerarComoSelect, 
			            String filtro, 
			            int colunaOrdenacao, 
			            String[] campos, 
			            boolean pegarMetadados,
			            boolean configurandoBusca,
			            Object[] parametros) {
		StringBuilder buf = new StringBuilder();
		
		if (!considerarComoSelect) {
			buf.append("select ");
			
			for (int i = 0; i < campos.length && !Funcoes.textoVazio(campos[i].trim()); i++) {
				if (i > 0) {
					buf.append(", ");
				}
				
				buf.append(campos[i]);
			}
			
			buf.append(" from ");
			buf.append(tabela);
		}
		else {
			buf.append(tabela);
		}
		
		if (!pegarMetadados && !Funcoes.textoVazio(filtro)) {
			buf.append(" where ");
			buf.append(filtro);
		}
		
		if (pegarMetadados) {
			buf.append(" limit 0 ");
		}
		
		try {
			Statement st = Conexao.getStatement();
			ResultSet rs;
			
			if (pegarMetadados || parametros == null || parametros.length == 0) {
				rs = Conexao.executeQuery(st, buf.toString());
			}
			else {
				PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
				
				for (int i = 0; i < parametros.length; i++) {
					// Parameters are bound in list order to the ? markers, which filtrar appends
					// left to right.
					ps.setObject(i + 1, parametros[i]);
				}
				
				rs = ps.executeQuery();
			}
			
			// Stored before the rows are loaded, so atualizaCombo and filtrar can read column
			// types from the latest query.
			metadadosPesquisa = rs.getMetaData();
			// colunas includes the trailing blank entry, so colunas.length - 1 is the real column
			// count.
			ArrayList<Object[]> dados = carregarDadosResultSet(rs, colunas.length - 1);
			carregarDadosTabela(colunaOrdenacao, dados, configurandoBusca);
		} 
		catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados da pesquisa.\n" + e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Widens each positive width to at least the header text width plus 20 pixels; for example, a
	 * width of 50 for a header 70 pixels wide becomes 90. Zero or negative widths are left as
	 * given. The caller's array is changed in place before 20 (checkbox) and -1 (Objeto) are
	 * appended.
	 */
	private int[] getTamanhoColunas(int[] tamanhoColunas, String[] colunas) {
		if (tableLocalizados != null) {
			for (int i = 0; i < colunas.length; i++) {
				if (tamanhoColunas[i] > 0) {
					int aux = tableLocalizados.getFontMetrics(tableLocalizados.getTableHeader().getFont()).stringWidth(colunas[i]) + 20;
					tamanhoColunas[i] = (tamanhoColunas[i] > aux)?tamanhoColunas[i]:aux;
				}
			}
			
			return tamanhoColunas = ArraysUtil.concatenar(tamanhoColunas, new int[] {20, -1});
		}
		
		return null;	
	}

	/**
	 * Returns null rather than an empty list when there are no rows; carregarDadosTabela checks
	 * for null.
	 */
	private ArrayList<Object[]> carregarDadosResultSet(ResultSet rs, int qtdeColunas) throws SQLException {
		if (rs != null) {
			ArrayList<Object[]> lista = new ArrayList<Object[]>();
			
			while (rs.next()) {
				Object[] aux = new Object[qtdeColunas];
				
				for (int i = 0; i < qtdeColunas; i++) {
					aux[i] = rs.getObject(i + 1);
				}
				
				lista.add(aux);
			}
			
			if (lista.size() == 0) {
				return null;
			}
			
			return lista;
		}
		
		return null;
	}
	
	/**
	 * Builds a fresh found model on every call and removes the Objeto column from the view only,
	 * leaving it in the model where the code reads the Item. Every chosen item is first marked
	 * invalid, then marked valid again when the new result contains an equal row; such rows are
	 * not added to the found grid, so no row appears in both grids. The 1-based colunaOrdernacao
	 * is converted to 0-based for sorting, so 0 becomes -1.
	 */
	private void carregarDadosTabela(int colunaOrdernacao, ArrayList<Object[]> dados, boolean configurandoBusca) {
		if (colunas != null) {
			modeloLocalizados = criarModelo(colunas, tableLocalizados);
			tableLocalizados.setModel(modeloLocalizados);
			
			modeloLocalizados.setColumnSize(tamanhoColunas, tableLocalizados);
			tableLocalizados.getTableHeader().addMouseListener(modeloLocalizados);
			tableLocalizados.removeColumn(tableLocalizados.getColumn("Objeto"));
			tableLocalizados.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			if (configurandoBusca) {
				modeloSelecionados = criarModelo(colunas, tableSelecionados);
				tableSelecionados.setModel(modeloSelecionados);
				
				modeloSelecionados.setColumnSize(tamanhoColunas, tableSelecionados);
				tableSelecionados.getTableHeader().addMouseListener(modeloSelecionados);
				tableSelecionados.removeColumn(tableSelecionados.getColumn("Objeto"));
				tableSelecionados.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				
				modeloSelecionados.ordenarColunaSemTrocarSentido(colunaOrdernacao - 1);
			}
			
			for (int i = 0; i < modeloSelecionados.getRowCount(); i++) {
				((Item)modeloSelecionados.getValueAt(i, modeloSelecionados.getColumnCount() - 1)).setValido(false);
			}
			
			if (dados != null) {
				for (int i = 0; i < dados.size(); i++) {
					Object[] aux = dados.get(i);
					Item item = new Item(aux);
					boolean encontrado = false;
					Item itemEncontrado = null;
					
					for (int j = 0; j < modeloSelecionados.getRowCount(); j++) {
						itemEncontrado = (Item)modeloSelecionados.getValueAt(j, modeloSelecionados.getColumnCount() - 1);
						
						if (item.equals(itemEncontrado)) {
							encontrado = true;
							break;
						}
					}
					
					if (encontrado) {
						itemEncontrado.setValido(true);
					}
					else {
						modeloLocalizados.addLine(ArraysUtil.concatenar(aux, new Object[] {Boolean.valueOf(item.isSelecionado()), item}));
					}
				}
			}
			
			modeloLocalizados.ordenarColunaSemTrocarSentido(colunaOrdernacao - 1);
		}
	}
	
	/**
	 * Appends the Objeto column; the checkbox column sits at count - 2 and is the only editable
	 * one, and reporting Boolean.class makes JTable draw it as a checkbox. A structure change
	 * makes JTable rebuild its columns from the model, so Objeto is removed from the view again;
	 * the exception JTable.getColumn throws when the column is already gone is ignored.
	 */
	private ModeloGridTable criarModelo(String[] colunas, JTable tabela) {
		colunas = ArraysUtil.concatenar(colunas, new String[] {"Objeto"});
		
		ModeloGridTable modelo = new ModeloGridTable(colunas) {
			public boolean isCellEditable(int row, int col) {
				if (col == getColumnCount() - 2) {
					return true;
				}
				
				return false;
			}
			
			public Class getColumnClass(int c) {
				if (c == getColumnCount() - 2) {
					return Boolean.class;
				}
				else {
					return super.getColumnClass(c);
				}
			}
			
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
			}
			
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();
			
				try {
					if (tabela != null) {
						tabela.removeColumn(tabela.getColumn("Objeto"));
					}
				}
				catch (Exception e) {}
			}
		};
		
		// Any edit of the checkbox column moves that row to the other grid, whatever the new
		// value: from the found grid it is marked, and from the chosen grid it is unmarked.
		modelo.addTableModelListener(new TableModelListener() {
   	       	public void tableChanged(TableModelEvent e) {
   	       		if (e.getType() == TableModelEvent.UPDATE) {
  					if (e.getColumn() == (modelo.getColumnCount() - 2)) {
  						if (tabela == tableLocalizados) {
  							marcarLocalizado(e.getFirstRow(), true);
  						}
  						else {
  							desmarcarSelecionado(e.getFirstRow(), true);
  						}
   					}
  				}
   	    	}
		});
		
		return modelo;
	}
	
	/**
	 * Returns one Object[] per chosen row, holding only the data columns (the checkbox and Objeto
	 * columns are left out). The result is empty when nothing is chosen, and null if setDados
	 * never built the models.
	 */
	public Object[] getSelecionados() {
		if (modeloSelecionados != null) {
			int qtde = modeloSelecionados.getRowCount();
			Object[] retorno = new Object[qtde];
			
			for (int i = 0; i < qtde; i++) {
				Object[] aux = new Object[modeloSelecionados.getColumnCount() - 2];
				
				for (int j = 0; j < modeloSelecionados.getColumnCount() - 2; j++) {
					aux[j] = modeloSelecionados.getValueAt(i, j);
				}
				
				retorno[i] = aux;
			}
			
			return retorno;
		}
		
		return null;
	}
	
	/**
	 * Counts chosen rows, including invalid pre-selected ones; 0 before any models exist.
	 */
	public int getQtdeRegistros() {
		if (modeloSelecionados != null) {
			return modeloSelecionados.getRowCount();
		}
		
		return 0;
	}
	
	/**
	 * Wraps one row's values. isValido means the row appears in the latest query result, and
	 * isSelecionado tracks which grid currently holds the item.
	 */
	class Item {
		private Object[] campos = null;
		private boolean isSelecionado = false;
		private boolean isValido = false;
		
		public Item(Object[] dados) {
			campos = dados;
		}
		
		/**
		 * Two items are equal when their arrays have the same length and each position matches by
		 * toString ignoring case, with a null on either side counting as a match; for example, {1,
		 * "Ana"} equals both {1, "ANA"} and {null, "Ana"}.
		 */
		public boolean equals(Object o) {
			if (o instanceof Item) {
				Item aux = (Item)o;
				
				if (aux.campos.length == campos.length) {
					for (int i = 0; i < aux.campos.length; i++) {
						if (!(aux.campos[i] == null || campos[i] == null || aux.campos[i].toString().equalsIgnoreCase(campos[i].toString()))) {
							return false;
						}
					}
					
					return true;
				}
			}
			
			return false;
		}
		
		public void setValido(boolean isValido) {
			this.isValido = isValido;
		}
		
		public boolean isValido() {
			return isValido;
		}
		
		public void setCampos(Object[] campos) {
			this.campos = campos;
		}
		
		/**
		 * Returns a new array with the same elements, so concatenating it for a model row leaves
		 * the item's own array unchanged.
		 */
		public Object[] getCampos() {
			if (campos != null) {
				Object[] aux = new Object[campos.length];
				
				for (int i = 0; i < campos.length; i++) {
					aux[i] = campos[i];
				}
				
				return aux;
			}
			
			return null;
		}
		
		public void setSelecionado(boolean isSelecionado) {
			this.isSelecionado = isSelecionado;
		}
		
		public boolean isSelecionado() {
			return isSelecionado;
		}
	}

	/**
	 * Called when a search thread starts; locks every control until threadFinalizada.
	 */
	public void threadIniciada(EventObject e) {
		executandoBusca = true;
		controlaCampos();
	}

	/**
	 * Called when the search thread ends; controls are re-enabled.
	 */
	public void threadFinalizada(EventObject e) {
		executandoBusca = false;
		controlaCampos();
	}

}
