/*
 * A modal Swing dialog that shows rows in a sorted table with an extra checkbox column at the end,
 * lets the user mark rows and reports which ones were marked. A caller creates it with
 * novaInstancia, fills it with setDados (which appends a false flag to every row), may pre-mark
 * rows with setSelecionados, shows it, then reads ok() and getSelecionados(), which strip the flag
 * back off. Typing in the Localizar field jumps to the first row whose sorted-column value starts
 * with the typed text, and Selecionar toggles the flag on the selected row.
 */
package evtevex.laboratorio.exportacao.filial;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TableUtil;
import evtevex.util.tabela.TabelaModelada;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

public class DialogoFiltroFilial extends JDialog implements ActionListener, DisposeListener {
	
	// construção da aparência de DialogoFiltro
	JScrollPane scrollFiltro = new JScrollPane();
	JPanel painelLocalizar = new JPanel(null);
	JLabel lblLocalizar = new JLabel("Localizar:");
	JTextField txtLocalizar = new JTextField();
	JButton btnSelecionar = new JButton("Selecionar");
	TabelaModelada tabela;
	
	JButton buttonMarcarTodos = new JButton("Marcar todos");
	JButton buttonDesmarcarTodos = new JButton("Desmarcar todos");
	
	JButton buttonOk = new JButton("OK");
	JButton buttonCancelar = new JButton("Cancelar");
	boolean ok = false;
	
	/**
	 * Returns null when the parent is neither a Frame nor a Dialog; both constructors are called
	 * with modal set to true.
	 */
	public static DialogoFiltroFilial novaInstancia(Object pai, String titulo, String[] column_names, int[] column_sizes) {
		if ( pai instanceof Frame )
			return new DialogoFiltroFilial((Frame)pai, titulo, column_names, column_sizes, true);
		else if ( pai instanceof Dialog )
			return new DialogoFiltroFilial((Dialog)pai, titulo, column_names, column_sizes, true);
		else
			return null;
	}
	
	private DialogoFiltroFilial(Frame pai, String titulo, final String[] column_names, int[] column_sizes, boolean modal) {
		super(pai, titulo, modal);
		// Only a Laboratorio parent receives this dialog as a dispose listener; the Dialog-parent
		// constructor registers nothing.
		if ( pai instanceof Laboratorio )
			((Laboratorio)pai).addDisposeListener(this);
		// Only the last column, the flag appended by setDados, is editable, so column_names must
		// include a name for it. The column class is read from row 0 so that Boolean values render
		// as checkboxes, and it falls back to String while the table is empty.
		tabela = new TabelaModelada(column_names) {
			public boolean isCellEditable(int row, int col) {return column_names.length == col + 1;}
			public Class getColumnClass(int col) {
				Object o = getValueAt(0, col);
				return o != null ? o.getClass() : String.class;
			}
		};
		setColumnSizes(column_sizes);
		iniciar();
		ScreenUtil.centralizar(this);
	}
	
	private DialogoFiltroFilial(Dialog pai, String titulo, final String column_names[], int[] column_sizes, boolean modal) {
		super(pai, titulo, modal);
		
		tabela = new TabelaModelada(column_names) {
			public boolean isCellEditable(int row, int col) {return column_names.length == col + 1;}
			public Class getColumnClass(int col) {
				Object o = getValueAt(0, col);
				return o != null ? o.getClass() : String.class;
			}
		};
		setColumnSizes(column_sizes);
		iniciar();
		ScreenUtil.centralizar(this);
	}
	
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if ( o == buttonMarcarTodos )
			marcarDesmarcarTodos(true);
		else if ( o == buttonDesmarcarTodos )
			marcarDesmarcarTodos(false);
		else if ( o == buttonOk || o == buttonCancelar ) {
			// OK and Cancel both only hide the dialog, so the table stays intact for ok() and
			// getSelecionados() to read afterwards.
			ok = o == buttonOk;
			setVisible(false);
		}
	}
	
	public boolean ok() {return ok;}
	
	/**
	 * Each row is copied into an array one element longer, ending in false: for example
	 * {"01","Centro"} becomes {"01","Centro",false}. The sort column falls back to 0 when the
	 * requested index is greater than the column count. Setting the viewport view here is what
	 * later lets marcarDesmarcarTodos find the table, so this must run before setSelecionados or
	 * the mark/unmark buttons.
	 */
	public void setDados(ArrayList<Object[]> matriz, int colunaOrdenacao) {
		ArrayList<Object[]> nova = new ArrayList<Object[]>();
		for ( Object[] linha : matriz ) {
			Object[] full = new Object[linha.length + 1];
			int i = -1;
			for ( Object elemento : linha )
				full[++i] = elemento;
			full[++i] = new Boolean(false);
			nova.add(full);
		}
		tabela.setSortedData(nova, colunaOrdenacao > tabela.getColumnCount() ? 0 : colunaOrdenacao);
		scrollFiltro.setViewportView(tabela);
	}
	
	public void setDados(ArrayList<Object[]> matriz) {setDados(matriz, 0);}
	
	/**
	 * The sizes are applied only when the array is no longer than the column count, and entries of
	 * zero or less are skipped; the checkbox column is then forced to 20.
	 */
	public void setColumnSizes(int[] column_sizes) {
		if ( column_sizes.length <= tabela.getColumnCount() ) {
			for ( int i = 0; i < column_sizes.length; i++ )
				if ( column_sizes[i] > 0 )
					tabela.forceSize(i, column_sizes[i]);
			tabela.forceSize(tabela.getColumnCount() - 1, 20);
		}
	}
	
	/**
	 * Returns copies of the marked rows without their trailing flag, in the table's current row
	 * order.
	 */
	public ArrayList<Object[]> getSelecionados() {
		ArrayList<Object[]> selecionados = new ArrayList<Object[]>();
		for ( int i = 0; i < tabela.getRowCount(); i++ )
			if ( (Boolean)tabela.getValueAt(i, tabela.getColumnCount() - 1) ) {
				Object[] linha_completa = tabela.getRow(i);
				Object[] linha_corrigida = new Object[linha_completa.length - 1];
				for ( int j = 0; j < linha_corrigida.length; j++ )
					linha_corrigida[j] = linha_completa[j];
				selecionados.add(linha_corrigida);
			}
		return selecionados;
	}
	
	/**
	 * Sets every row's flag to the given value; when selecting it also returns all rows without
	 * the flag, and when deselecting it returns an empty list.
	 */
	public ArrayList<Object[]> selectAll(boolean selected) {
		ArrayList<Object[]> selecionados = new ArrayList<Object[]>();
		for ( int i = 0; i < tabela.getRowCount(); i++ ) {
			tabela.setValueAt(new Boolean(selected), i, tabela.getColumnCount() - 1);
			if ( selected ) {
				Object[] linha = tabela.getRow(i);
				Object[] nova = new Object[linha.length-1];
				for ( int j = 0; j < nova.length; j++ )
					nova[j] = linha[j];
				selecionados.add(nova);
			}
		}
		
		scrollFiltro.revalidate();
		
		return selecionados;
	}
	
	/**
	 * Works through the model of the table currently shown in the scroll pane rather than through
	 * the tabela field.
	 */
	private void marcarDesmarcarTodos(boolean valor) {
		TableModel model = ((JTable)scrollFiltro.getViewport().getView()).getModel();
		for ( int i = 0; i < model.getRowCount(); i++ )
			model.setValueAt(new Boolean(valor), i, model.getColumnCount() - 1);
	}
	
	public int getQtdeRegistros() {return tabela.getRowCount();}
	
	private void iniciar() {
		JPanel panelBarra, panelBarraSouth, panelTmp;

		panelBarra = new JPanel(new BorderLayout()); // painel principal
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scrollFiltro, BorderLayout.CENTER);
		getContentPane().add(panelBarra, BorderLayout.SOUTH);
		panelBarra.setBorder(BorderFactory.createEtchedBorder());
		panelBarra.setPreferredSize(new Dimension(10, 65));
		panelBarra.setLayout(new BorderLayout());
		
		// utiliza o painel "panelBarra" para distribuir os componentes
		panelBarra.add(panelBarraSouth = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
		
		painelLocalizar = new JPanel(new GridBagLayout());
		painelLocalizar.setPreferredSize(new Dimension(50,40));
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0,5,5,0);
		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 0;
		painelLocalizar.add(lblLocalizar,c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1;
		painelLocalizar.add(txtLocalizar,c);
		c.insets = new Insets(0,5,5,5);
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 2;
		c.gridy = 0;
		painelLocalizar.add(btnSelecionar,c);
		
		panelBarra.add(painelLocalizar,BorderLayout.NORTH);
		
		// utiliza o painel "panelBarraSouth" para distribuir os componentes
		panelBarraSouth.add(panelTmp = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3)), BorderLayout.WEST);
		panelTmp.setPreferredSize(new Dimension(300, 30));
		panelTmp.add(buttonDesmarcarTodos);
		panelTmp.add(buttonMarcarTodos);
		
		panelBarraSouth.add(panelTmp = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), BorderLayout.EAST);	
		panelTmp.setPreferredSize(new Dimension(200, 10));
		panelTmp.add(buttonOk);
		panelTmp.add(buttonCancelar);
		
		buttonDesmarcarTodos.addActionListener(this);
		buttonMarcarTodos.addActionListener(this);
		buttonOk.addActionListener(this);
		buttonCancelar.addActionListener(this);

		// The toggle happens only when a row is selected and the last column's class is Boolean,
		// which holds once row 0 carries its flag. Focus then goes back to the search field so the
		// user can keep typing.
		btnSelecionar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = tabela.getSelectedRow();
				int lastcol = tabela.getColumnCount() - 1;
				if ( row >= 0 && row < tabela.getRowCount() && tabela.getColumnClass(lastcol) == Boolean.class ) {
					Boolean valor = (Boolean)tabela.getValueAt(row, lastcol);
					valor = new Boolean(!valor.booleanValue());
					tabela.setValueAt(valor, row, lastcol);
				}
				txtLocalizar.grabFocus();
			}
		});
		btnSelecionar.setMnemonic('S');
		btnSelecionar.setToolTipText("Botão que alterna a marcação da linha selecionada na tabela");

		
		setSize(new Dimension(500, 480));

		// localizar
		lblLocalizar.setDisplayedMnemonic('L');
		lblLocalizar.setLabelFor(txtLocalizar);
		Funcoes.montaEnter(painelLocalizar);
		// Every insertion or removal re-runs the search with the full current text; changedUpdate
		// is left empty because attribute changes do not alter the text.
		txtLocalizar.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {localizar(txtLocalizar.getText());}
			public void removeUpdate(DocumentEvent e) {localizar(txtLocalizar.getText());}
			public void changedUpdate(DocumentEvent e) {}
		});
		// The whole text is selected on focus so that the next keystrokes replace the previous
		// search.
		txtLocalizar.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				txtLocalizar.selectAll();
			}
		});

		buttonCancelar.setMnemonic('C');
		buttonDesmarcarTodos.setMnemonic('D');
		buttonMarcarTodos.setMnemonic('M');
		buttonOk.setMnemonic('O');
		
		txtLocalizar.grabFocus();
	}
	
	/**
	 * All marks are cleared first, so each given row extended with false can be compared to the
	 * table rows with Arrays.equals. A matched entry is removed from temp, so a row listed twice
	 * marks only one table row per occurrence, and scanning stops once nothing is left to match.
	 */
	public void setSelecionados(ArrayList<Object[]> selecionados) {
		marcarDesmarcarTodos(false);
		ArrayList<Object[]> temp = new ArrayList<Object[]>();
		for ( Object[] linha : selecionados ) {
			Object[] novo = new Object[linha.length + 1];
			for ( int i = 0; i < linha.length; i++ )
				novo[i] = linha[i];
			novo[novo.length - 1] = new Boolean(false);
			temp.add(novo);
		}
		for ( int i = 0; i < tabela.getRowCount() && temp.size() > 0; i++ )
			for ( Object[] corrigido : temp )
				if ( Arrays.equals(corrigido, tabela.getRow(i)) ) {
					tabela.setValueAt(new Boolean(true), i, tabela.getColumnCount() - 1);
					temp.remove(corrigido);
					break;
				}
	}
	
	/**
	 * Matching is a case-insensitive prefix test on the currently sorted column, and the first
	 * match is selected and scrolled to the centre. For example, typing "ce" selects the first row
	 * whose value is "Centro". Empty text matches row 0. The loop stops at the first cell that is
	 * neither a String nor an Integer, so columns holding other types never match.
	 */
	private void localizar(String valor) {
		String value, prefix = valor.toLowerCase();
		int
		column = tabela.getColunaOrdenada(),
		rows = tabela.getRowCount();

		for ( int i = 0; i < rows; i++ ) {
			Object o = tabela.getValueAt(i, column);
			if ( o instanceof String || o instanceof Integer ) {
				value = o.toString().toLowerCase();
				if ( value.startsWith(prefix) ) {
					tabela.setRowSelectionInterval(i, i);
					TableUtil.scrollToCenter(tabela, i);
					break;
				}
			}
			else {
				break;
			}
		}
	}
}
