/*
 * Shows a modal list of the materials, alternatives included, that the service returns for the
 * product code of one invoice entry item. The user can narrow the list with a live,
 * case-insensitive regex typed in Localizar, and the dialog records the chosen code. Either
 * constructor stores the item and the caller's list of codes already used, fills the bold header
 * labels and builds the dialog with iniciar, which ends by loading the rows. Selecionar rejects a
 * code already in that shared list and otherwise appends it, so later searches over the same list
 * cannot pick it again. The outcome is read through getRegistroSelecionado and isCancelada, and F3
 * or the Cadastrar button, shown only with access, opens material registration and reloads the
 * rows when it returns a new code.
 */
package evtevex.service.estoque;

import evtevex.comum.Acesso;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.CamposPesquisaService;
import evtevex.comum.pesquisa.DialogoCadastroService;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.Material;
import evtevex.laboratorio.estoque.pedido.ImportacaoNotaFiscalEntradaService;
import evtevex.laboratorio.estoque.pedido.ItemNotaFiscalEntradaDTO;
import evtevex.laboratorio.estoque.pedido.MaterialImportacaoDTO;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TableUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Tela de pesquisa de materiais
 */

public class TelaPesquisaMateriais extends JDialog implements ActionListener, DisposeListener {


	/**
	 * Column positions of the table; they must follow the order of the colunas array in
	 * configTable and of each row array built in preencheLocalizados, and getRegistroSelecionado
	 * and contemMaterial read the code from model column 0, the same as COL_CODIGO.
	 */
	private static final int COL_CODIGO = 0;
	private static final int COL_DESCRICAO = 1;
	private static final int COL_TIPO = 2;
	private static final int COL_UNIDADE = 3;

	//declaracao dos componentes
	JPanel painelCabecalho = new JPanel(new GridBagLayout());
	JPanel painelLocalizar = new JPanel(new GridBagLayout());

	/**
	 * Each caption label only supplies the prefix text copied into its bold twin by
	 * ajustarCamposFonte; only the twins are placed in painelCabecalho.
	 */
	JLabel labelNF = new JLabel("NF: ");
	JLabel lblCodigoNF = new JLabel();

	JLabel labelSerie = new JLabel("Série: ");
	JLabel lblSerie = new JLabel();

	JLabel labelFornecedor = new JLabel("Fornecedor: ");
	JLabel lblForncedor = new JLabel();

	JLabel labelCodProduto = new JLabel("Cód. Prod.:");
	JLabel lblCodProduto = new JLabel();

	JLabel labelDescProduto = new JLabel("Desc. Prod.:");
	JLabel lblDescProduto = new JLabel();

	JLabel lblLocalizar = new JLabel("Localizar:");
	JTextField txtLocalizar = new JTextField();

	/**
	 * Both are rebuilt on every configTable call, which preencheLocalizados also makes, so code
	 * must reach the current table through these fields and not keep an older reference.
	 */
	DefaultTableModel modelo;
	JTable table;

	JScrollPane scroll;

	JButton btnSelecionar = new JButton("Selecionar");
	JButton btnCancelar = new JButton("Cancelar");
	JButton btnCadastrar = new JButton("Cadastrar");

	private String tituloTela = "Pesquisando materiais";
	private String filial = Variaveis.filialPadrao;
	/**
	 * Read once at construction; componentShown uses it to show the Cadastrar button and, when it
	 * is not -1, to add the F3 tooltip.
	 */
	private long moduloCadPadrao = Material.getModuloAcesso();

	private AbstractThreadVO bean = null;
	/**
	 * Both start false and are set only in actionPerformed: selecionou ends true only after a row
	 * was chosen that was not yet in codigosJaInseridos, and cancelada only after Cancelar.
	 */
	private boolean selecionou = false;
	private boolean cancelada = false;
	
	ItemNotaFiscalEntradaDTO produto;
	/**
	 * Replaced in either constructor by the caller's list, so the code appended on selection lands
	 * in that same list; a null list makes contains throw, which the catch in actionPerformed
	 * reports.
	 */
	private List<String> codigosJaInseridos = new ArrayList<String>();
	
	
	@Override
	public void actionPerformed(ActionEvent e) {

		try {

			// Double-click and Enter or Space on the table reach here through
			// btnSelecionar.doClick, so every selection path runs the same checks.
			Object o = e.getSource();
			if (o == btnSelecionar || o == btnCancelar) {

				selecionou = (o == btnSelecionar);
				if (selecionou) {
					// With no row selected the flag is reset and the dialog stays open.
					if (table.getSelectedRow() < 0) {
						selecionou = false;
						Funcoes.mensagem(this, "É necessário selecionar um material", Funcoes.MENSAGEM_AVISO);	
					} else {
						
						// JTable.getValueAt takes view indexes, so this reads the code of the row
						// as shown after filtering and sorting.
						String codigoMat = (String) table.getValueAt( table.getSelectedRow() , COL_CODIGO);
						
						// se o material ja foi inserido em outra linha da tela de conferencia nota fiscal entrada
						if ( codigosJaInseridos.contains( codigoMat )) {
							selecionou = false;
							Funcoes.mensagem(this, "Esse material já foi inserido na nota fiscal.", Funcoes.MENSAGEM_AVISO);
						} else {
							// Recording the code before closing makes a later search sharing the
							// list refuse it; for example, with the list holding "A1", choosing
							// "A1" only warns, while choosing "B2" makes the list "A1", "B2" and
							// disposes the dialog.
							codigosJaInseridos.add( codigoMat );
							cancelada = false;
							dispose();
						}
					}
				} else  {
					cancelada = true;
					dispose();
				}

			} else if (o == btnCadastrar) {
				abrirTelaCadastro();
			}
		} catch (Exception ex) {
			// Any exception from the buttons or the registration dialog is shown through
			// ErrorLogger with this fixed location tag instead of propagating to the event thread.
			ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace(),"TelaPesquisaMateriais (112)");
		}

	}

	@SuppressWarnings("unused")
	public static TelaPesquisaMateriais novaInstancia(Object pai, String titulo, AbstractThreadVO bean,			
			String codigoNF, String serie, String fornecedor,
			ItemNotaFiscalEntradaDTO produto, List<String> codigosJaInseridos) {
		if (pai instanceof Frame) {
			return new TelaPesquisaMateriais((Frame) pai, titulo, bean,  codigoNF,
					serie, fornecedor, produto, codigosJaInseridos);
		} else if (pai instanceof Dialog) {
			return new TelaPesquisaMateriais((Dialog) pai, titulo, bean,  codigoNF,
					serie, fornecedor, produto, codigosJaInseridos);
		}
		return null;
	}

	public TelaPesquisaMateriais(Dialog dialog, String titulo, AbstractThreadVO bean,			
			String codigoNF, String serie, String fornecedor,
			ItemNotaFiscalEntradaDTO produto, List<String> codigosJaInseridos) {
		super(dialog, titulo, true);
		// produto must be set and non-null before iniciar and ajustarCamposFonte, since both read
		// its product code, iniciar through preencheLocalizados.
		this.bean = bean;
		this.codigosJaInseridos = codigosJaInseridos;
		this.produto = produto;
		iniciar();
		ajustarCamposFonte(codigoNF, serie, fornecedor);
		this.setLocationRelativeTo(dialog);
	}

	public TelaPesquisaMateriais(Frame frame, String titulo, AbstractThreadVO bean,String codigoNF,
			String serie, String fornecedor, ItemNotaFiscalEntradaDTO produto, List<String> codigosJaInseridos) {
		super(frame, titulo, true);
		this.bean = bean;
		this.produto = produto;
		this.codigosJaInseridos = codigosJaInseridos;
		// Only a Laboratorio owner gets this dialog registered as a dispose listener.
		if (frame instanceof Laboratorio) {
			((Laboratorio) frame).addDisposeListener(this);
		}
		// Labels are filled here before the layout is built; either order works because the labels
		// exist as field initializers and iniciar only adds them to the panels.
		ajustarCamposFonte(codigoNF, serie, fornecedor);
		iniciar();
		this.setLocationRelativeTo(frame);
	}

	public boolean isCancelada() {
		return cancelada;
	}
	
	private void ajustarCamposFonte(String codigoNF, String serie, String fornecedor) {
		// The bold font is derived from the caption's font at the same size; each text is caption
		// plus a space plus the value, so "NF: " and "123" give "NF:  123", and a null value shows
		// as "null".
		Font f = labelNF.getFont();
		f = new Font(f.getFontName(), Font.BOLD, f.getSize());
		lblCodigoNF.setText(labelNF.getText() + " " + codigoNF);
		lblSerie.setText(labelSerie.getText() + " " + serie);
		lblForncedor.setText(labelFornecedor.getText() + " " + fornecedor);
		lblCodProduto.setText(labelCodProduto.getText() + " " + produto.getcProd());
		lblDescProduto.setText(labelDescProduto.getText() + " " + produto.getDescricaoProduto());

		lblCodigoNF.setFont(f);
		lblSerie.setFont(f);
		lblForncedor.setFont(f);
		lblCodProduto.setFont(f);
		lblDescProduto.setFont(f);
	}

	/**
	 * Builds the whole dialog; scroll must be created before configTable runs, and the method ends
	 * by loading the rows through preencheLocalizados.
	 */
	private void iniciar() {

		txtLocalizar.addHierarchyListener(new ListenerHierarquiaPesquisaMaterial());

		GridBagConstraints c = new GridBagConstraints();
		
		// primeira linha do cabecalho
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 0;
		painelCabecalho.add(lblCodProduto, c);
		
		// weightx is never reset to 0, so every label added from here on, the whole second row
		// included, has weight 1 and shares the spare width.
		c.weightx = 1;
		c.gridx = 1;
		painelCabecalho.add(lblDescProduto, c);
		
		// segunda linha do cabecalho
		c.gridy = 1;
		c.gridx = 0;
		painelCabecalho.add(lblCodigoNF, c);
		c.weightx = 1;
		c.gridx = 1;
		painelCabecalho.add(lblForncedor, c);
		c.gridx = 2;
		painelCabecalho.add(lblSerie, c);

		scroll = new JScrollPane();
		JPanel pane = new JPanel(new BorderLayout());
		setContentPane(pane);

		// Stays hidden until componentShown checks access.
		btnCadastrar.setVisible(false);

		pane.setLayout(new BorderLayout());
		pane.setBorder(ScreenUtil.criarBordaVazia());
		pane.add(painelCabecalho, BorderLayout.NORTH);
		pane.add(scroll, BorderLayout.CENTER);
		pane.add(painelLocalizar, BorderLayout.SOUTH);

		// The third argument true binds F3 on key release, and the ancestor map lets it fire
		// whichever child of the pane has focus.
		pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true), "F3_PRESSIONADO");

		pane.getActionMap().put("F3_PRESSIONADO", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {

				abrirTelaCadastro();
			}
		});
		
		addComponentListener(new ComponentAdapter() {
			
			@Override
			public void componentShown(ComponentEvent e) {
				// Access is checked on each show, so the button follows current rights; the F3
				// tooltip only needs a module other than -1.
				btnCadastrar.setVisible(Acesso.getAcesso(moduloCadPadrao));
				if (moduloCadPadrao != -1)
					table.setToolTipText("F3 - Abrir tela de cadastro");
			}
			
			@Override
			public void componentResized(ComponentEvent e) {
				reposicionar();
			}
		});

		//
		// monatgem do painel de localizar
		//
		GridBagConstraints cons = new GridBagConstraints();

		cons.gridx = 0;
		cons.gridy = 0;
		cons.fill = GridBagConstraints.NONE;
		cons.anchor = GridBagConstraints.WEST;

		painelLocalizar.add(lblLocalizar, cons);

		cons.gridx = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 2.0;
		txtLocalizar.setPreferredSize(new Dimension(100, 22));
		txtLocalizar.setMinimumSize(new Dimension(100, 22));

		painelLocalizar.add(txtLocalizar, cons);

		cons.gridx = 2;
		btnSelecionar.setPreferredSize(new Dimension(100, 22));
		btnSelecionar.setMinimumSize(new Dimension(100, 22));
		btnSelecionar.setName("btnSelecionar");

		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0;
		cons.insets = new Insets(1, 1, 1, 1);

		painelLocalizar.add(btnSelecionar, cons);

		cons.gridx = 3;
		btnCancelar.setPreferredSize(new Dimension(100, 22));
		btnCancelar.setMinimumSize(new Dimension(100, 22));

		painelLocalizar.add(btnCancelar, cons);

		cons.gridx = 4;
		btnCadastrar.setPreferredSize(new Dimension(100, 22));
		btnCadastrar.setPreferredSize(new Dimension(100, 22));

		painelLocalizar.add(btnCadastrar, cons);
		//
		// botoes
		//

		lblLocalizar.setDisplayedMnemonic('L');
		lblLocalizar.setLabelFor(txtLocalizar);

		btnSelecionar.addActionListener(this);
		btnSelecionar.setMnemonic('n');

		btnCancelar.addActionListener(this);
		btnCancelar.setMnemonic('C');

		btnCadastrar.setMnemonic('t');
		btnCadastrar.addActionListener(this);

		Funcoes.montaEnter(painelLocalizar);

		// Every insertion or removal re-runs the filter over the full text; changedUpdate only
		// reports attribute changes, which a plain text field does not produce.
		txtLocalizar.getDocument().addDocumentListener(new DocumentListener() {
					
					@Override
					public void removeUpdate(DocumentEvent e) {
						localizar(txtLocalizar.getText());
					}
					
					@Override
					public void insertUpdate(DocumentEvent e) {
						localizar(txtLocalizar.getText());
					}
					
					@Override
					public void changedUpdate(DocumentEvent e) {
						
					}
				});
		
		txtLocalizar.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyPressed(KeyEvent e) {
				// With rows present and none selected, any key pressed here, typing included,
				// selects view row 0; otherwise Down and Up move the selection by one row,
				// stopping at the last and first rows, and hand focus to the table.
				if (table.getRowCount() > 0) {
					int row = table.getSelectedRow();	
					if (row < 0) {
						table.setRowSelectionInterval(0, 0);
					} else if (row < table.getRowCount() - 1	&& e.getKeyCode() == KeyEvent.VK_DOWN) {
						table.setRowSelectionInterval(row+1, row+1);
						table.grabFocus();
						TableUtil.scrollToVisible(table, row);
					} else if (row > 0 && e.getKeyCode() == KeyEvent.VK_UP) {
						table.setRowSelectionInterval(row-1, row-1);
						table.grabFocus();
						TableUtil.scrollToVisible(table,row);
					}
				}
			}
		});
		
		setName("TelaPesquisaMaterial");
		txtLocalizar.setName("txtLocalizar");
		btnCadastrar.setName("btnCadastrar");
		btnCancelar.setName("btnCancelar");

		// This first call gives an empty table in the scroll created above; preencheLocalizados
		// below rebuilds it with data.
		configTable();

		setSize(new Dimension(700, 300));
		setModal(true);

		reposicionar();
		preencheLocalizados();
	}

	/**
	 * Loads materials for Variaveis.filialPadrao and the item's product code, then rebuilds model,
	 * table and sorter before adding one String row per material in column order; the new sorter
	 * carries no filter, so all rows show even if txtLocalizar still holds text, until that text
	 * changes again.
	 */
	private void preencheLocalizados() {
		
		// le da tabela fisica
		List<MaterialImportacaoDTO> materiais = ImportacaoNotaFiscalEntradaService.getTodosMateriaisComAlternativo( Variaveis.filialPadrao, produto.getcProd() );
		configTable(); // limpar a tabela antes de popula-la
		for (MaterialImportacaoDTO mat : materiais) {
			modelo.addRow(new String[] { mat.getCodigo(), mat.getDescricao(), mat.getDescricaoTipo(), mat.getUnidadeMedida()});
		}
	}
	
	@SuppressWarnings("unchecked")
	private void localizar(String valor) {
		
		if ( Funcoes.textoVazio(valor)) {
			((TableRowSorter<DefaultTableModel>) table.getRowSorter()).setRowFilter(null);
		} else {
			try {
				((TableRowSorter<DefaultTableModel>) table.getRowSorter()).setRowFilter(RowFilter.regexFilter("(?i)" + valor));
			} catch (PatternSyntaxException ex) {
				// expressao incompleta: mantem o filtro atual
			}
		}
	}
	
	public String getRegistroSelecionado() {
		// Returns the code only after a successful Selecionar, converting the view row to the
		// model row; after Cancelar, or with nothing selected, the result is null.
		if (selecionou && table.getSelectedRow() > -1) {
			// a linha selecionada esta na ordem da visao (filtro/ordenacao), converter para o modelo
			return (String) modelo.getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 0);
		} else {
			return null;
		}
	}

	private void reposicionar() {
		Dimension size = getContentPane().getSize();
		// Fixing both panels at 33 pixels high lets BorderLayout give all remaining height to the
		// table; their width is stretched by the layout.
		painelCabecalho.setPreferredSize(new Dimension(100, 33));
		painelLocalizar.setPreferredSize(new Dimension(100, 33));
	}

	private boolean temAcesso ( ) {
		// Checked live on each call, unlike moduloCadPadrao, which was read once.
		return Acesso.getAcesso(Material.getModuloAcesso());
	}

	private void abrirTelaCadastro() {

		Material cadPadrao; 

		// Without access, F3 and Cadastrar do nothing; the new Material is seeded with the item's
		// product code.
		if ( temAcesso() && (cadPadrao = new Material(produto.getcProd())) != null ) {

			try {
				// The registration dialog searches by the "codigo" field mapped to the
				// "mat_codigo" column, with type 1.
				CamposPesquisaService campo = new CamposPesquisaService("codigo", "mat_codigo");
				campo.setTipo(1);
				DialogoCadastroService dc = new DialogoCadastroService(this, tituloTela, cadPadrao, campo,"");
				dc.setVisible(true);
				// Reloads only when registration returned a non-empty code not already in the
				// model; for example, a returned "M10" absent from the rows triggers a fresh
				// query, while an empty result or a listed code leaves the table as it is.
				if (!StringUtil.isEmpty(cadPadrao.getRetornoParaPesquisa())
						&& !contemMaterial(cadPadrao.getRetornoParaPesquisa())) {
					preencheLocalizados();
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),	"TelaPesquisaMaterial (203)");
			}
		}

	}

	private boolean contemMaterial(String codigo) {
		// A linear scan of the model's code column with equals, so the answer is the same whatever
		// filter or sort the view applies.
		for (int i = 0; i < modelo.getRowCount(); i++) {
			if (modelo.getValueAt(i, 0).equals(codigo)) {
				return true;
			}
		}
		return false;
	}

	private void configTable() {

		String[] colunas = {"Código", "Descrição", "Tipo", "Unid. Medida" };

		modelo = new DefaultTableModel(new Object[][]{}, colunas) {
			
			// Read-only cells let a double-click reach the mouse listener as a selection instead
			// of starting an edit.
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
			
			// Reports the class of the first non-null value in the column, or Object when the
			// model is empty or the column is all null; with String codes, TableRowSorter compares
			// them with a Collator.
			public Class getColumnClass(int column) {
				
				Class returnValue = Object.class;

		        if ((column >= 0) && (column < getColumnCount()) && getRowCount() > 0) {
		            if (getValueAt(0, column) == null) {
		                for (int i = 0; i < getRowCount(); i++) { // Se todas as linhas estiverem em brancas retorno o texto...
		                    if (getValueAt(i, column) != null) {
		                        returnValue = getValueAt(i, column).getClass();
		                        break;
		                    }
		                }
		            } else {
		                returnValue = getValueAt(0, column).getClass();
		            }
		        }
		        return returnValue;
			}
			
		};

		table = new JTable(modelo);
		table.setName("table");
		
		// setCursor here resolves to the enclosing dialog, so the wait cursor shows during each
		// re-sort, such as one started by a header click.
		RowSorter<TableModel> sorterTable = new TableRowSorter<TableModel>(table.getModel()) {
			
			@Override
			public void setSortKeys(List<? extends SortKey> sortKeys) {
				
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				super.setSortKeys(sortKeys);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				
			}
		};
		
		
		table.setRowSorter(sorterTable);

		scroll.setViewportView(table);
		
		TableColumn codigo = table.getColumnModel().getColumn(COL_CODIGO);
		codigo.setPreferredWidth(100);
		
		TableColumn nome = table.getColumnModel().getColumn(COL_DESCRICAO);
		nome.setPreferredWidth(400);
		
		TableColumn tipo = table.getColumnModel().getColumn(COL_TIPO);
		tipo.setPreferredWidth(100);
		
		TableColumn unidade = table.getColumnModel().getColumn(COL_UNIDADE);
		unidade.setPreferredWidth(100);
			
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					btnSelecionar.doClick();
				}
			}
		});

		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter or Space selects the highlighted row, and Tab sends focus back to the
				// search field.
				if (e.getKeyCode() == KeyEvent.VK_ENTER
						|| e.getKeyCode() == KeyEvent.VK_SPACE) {
					btnSelecionar.doClick();
				} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
					txtLocalizar.requestFocus();
				}
			}
		});

		/* retirar a acao de selecionar pelo ENTER da tabela */
		InputMap tableInputMap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Mapping Enter to "none" stops JTable's default move to the next row, so the key listener
		// above acts on the row that was highlighted.
		tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),"none");
	}
	
}
