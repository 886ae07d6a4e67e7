/*
 * Modal Swing dialog that lists code and description pairs in a table, narrows them as the user
 * types in the search field, and reports the chosen pair. Callers build it with novaInstancia,
 * fill it with setHistoricos, show it, and after it closes read ok(), getCodigoSelecionado and
 * getDescricaoSelecionado. Both buttons go through actionPerformed. Enter, Escape, Up and Down on
 * the content pane press those buttons or move the table selection from the keyboard.
 */
package evtevex.laboratorio.configurador.historicos;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.digitacao.componente.ModeloTabelaHistoricos;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class DialogoHistorico extends JDialog implements DisposeListener, ActionListener {
	
	/**
	 * Every document change passes this text to the model's filtrar through the listener
	 * registered in iniciar.
	 */
	private JTextField textLocalizar = new JTextField();
	private JButton buttonOk = ComponenteFactory.novoJButton("Ok", 'O', this, null, null);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
	private ModeloTabelaHistoricos modeloHistoricos = new ModeloTabelaHistoricos();
	private JTable tabelaHistoricos = new JTable(modeloHistoricos);
	/**
	 * Becomes true only when Ok is pressed with a row selected; it stays false after Cancelar or
	 * Escape.
	 */
	private boolean ok;
	/**
	 * Both start empty, so the getters return "" rather than null when nothing was chosen.
	 */
	private String codigoSelecionado = "", descricaoSelecionado = "";
	
	/**
	 * Returns null for any owner that is neither a Frame nor a Dialog, including null, so callers
	 * must check the result.
	 */
	public static DialogoHistorico novaInstancia(Object pai) {
		if (pai instanceof Frame) {
			return new DialogoHistorico((Frame) pai); 
		} else if (pai instanceof Dialog) {
			return new DialogoHistorico((Dialog) pai);
		}
		return null;
	}
	
	public DialogoHistorico(Frame pai) {
		super(pai, "Históricos", true);
		iniciar();
	}
	
	public DialogoHistorico(Dialog pai) {
		super(pai, "Históricos", true);
		iniciar();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == buttonOk || o == buttonCancelar) {
			int linha = 0;
			// The assignment inside the condition sets ok only when the source is Ok and
			// getSelectedRow is not -1. Pressing Ok with no selection leaves ok false, nothing is
			// copied, and the dialog stays open.
			if (ok = o == buttonOk && (linha = tabelaHistoricos.getSelectedRow()) > -1) {
				codigoSelecionado = (String) modeloHistoricos.getValueAt(linha, 0);
				descricaoSelecionado = (String) modeloHistoricos.getValueAt(linha, 1);
			}
			// Cancelar always closes; Ok closes only after a selection was taken above.
			if (o == buttonCancelar || ok) {
				dispose();
			}
		}
	}
	
	/**
	 * A null map is ignored and the current rows stay. After a reload, column 0 (the code) is
	 * capped at 70 px wide.
	 */
	public void setHistoricos(Map<String, String> historicos) {
		if (historicos != null) {
			modeloHistoricos.setHistoricos(historicos);
			tabelaHistoricos.getColumnModel().getColumn(0).setMaxWidth(70);
		}
	}
	
	public boolean ok() {
		return ok;
	}
	
	public String getDescricaoSelecionado() {
		return descricaoSelecionado;
	}
	
	public String getCodigoSelecionado() {
		return codigoSelecionado;
	}
	
	private void iniciar() {
		getContentPane().setLayout(new BorderLayout());
		JPanel panel;
		getContentPane().add(
				panel = new JPanel(new BorderLayout()), 
				BorderLayout.NORTH 
		);
		panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		panel.add(ComponenteFactory.novoJLabel("Localizar: ", 'L', null, textLocalizar), BorderLayout.WEST);
		panel.add(textLocalizar, BorderLayout.CENTER);
		tabelaHistoricos.getTableHeader().setReorderingAllowed(false);
		// The model itself is the header's mouse listener, so clicks on column titles reach it
		// directly.
		tabelaHistoricos.getTableHeader().addMouseListener(modeloHistoricos);
		getContentPane().add(new JScrollPane(tabelaHistoricos), BorderLayout.CENTER);
		getContentPane().add(
				panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)),
				BorderLayout.SOUTH
		);
		panel.add(buttonOk);
		panel.add(buttonCancelar);
		
		textLocalizar.setBorder(BorderFactory.createTitledBorder(""));
		textLocalizar.setPreferredSize(new Dimension(10, 25));
		ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {
			@Override
			public void run() {
				modeloHistoricos.filtrar(textLocalizar.getText());
				
				// Selecting the first match lets Enter pick it at once. The step is skipped when
				// the filter leaves no rows, because setRowSelectionInterval(0, 0) on an empty
				// table throws IllegalArgumentException.
				if (modeloHistoricos.getRowCount() > 0) {
					tabelaHistoricos.setRowSelectionInterval(0, 0);
				}
			}
		});
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "ENTER", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Enter goes through doClick, so it follows the same path as pressing Ok, and only
				// while the button is enabled.
				if (buttonOk.isEnabled()) {
					buttonOk.doClick();
				}
			}
		});
		// The true flag binds Escape on key release; doClick on Cancelar then disposes the dialog.
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "ESCAPE", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonCancelar.doClick();
			}
		});
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), "UP", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = 0;
				// Moves the selection up one row; at the top row, or with nothing selected, it
				// does nothing.
				if ((row = tabelaHistoricos.getSelectedRow()) > -1 && row > 0) {
					tabelaHistoricos.setRowSelectionInterval(row - 1, row - 1);
				}
			}
		});
		ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "DOWN", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = tabelaHistoricos.getSelectedRow();
				// With no selection, Down selects the first row; otherwise it moves down one. At
				// the last row nothing changes, e.g. with 3 rows and row 2 selected.
				if (row < 0 && tabelaHistoricos.getRowCount() > 0) {
					tabelaHistoricos.setRowSelectionInterval(0, 0);
				} else if (row > -1 && row < tabelaHistoricos.getRowCount() - 1) {
					tabelaHistoricos.setRowSelectionInterval(row + 1, row + 1);
				}
			}
		});
		
		// Size comes from the packed layout, then the dialog is centred and the search field gets
		// focus, so typing filters at once.
		pack();
		setSize(getPreferredSize());
		ScreenUtil.centralizar(this);
		
		ScreenUtil.requisitarFoco(textLocalizar);
	}
}
