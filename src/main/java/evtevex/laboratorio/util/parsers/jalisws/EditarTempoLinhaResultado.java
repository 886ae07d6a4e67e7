/*
 * Runs a modal dialog that edits a list of time strings held in a Tempos object through a
 * one-column table. The constructor copies the given Tempos into the table. The text field and its
 * OK button add a value, or overwrite the row chosen by a double-click or the space key, and
 * Delete removes the selected row. The bottom OK button copies the table back into tempos, while
 * Cancel discards the rows. Either button only hides the dialog, so the caller reads the result
 * through getTempos afterwards.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

class EditarTempoLinhaResultado extends JDialog implements ActionListener {

	private JPanel panelTempo = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JLabel labelTempo = new JLabel("Tempo");
	private TTextField editTempo = ComponenteFactory.novoTTextField(30, 3);
	private JButton botaoAddTempo = ComponenteFactory.novoJButton("OK", 'K', this);
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton botaoOk = ComponenteFactory.novoJButton("OK", 'O', this);
	private JButton botaoCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);
	private ModeloGridTable modTempo = new ModeloGridTable(new String[]{"Tempo"});
	private JTable tableTempo = ComponenteFactory.novoJTable(modTempo);
	private JScrollPane scrollTempo = new JScrollPane(tableTempo);

	/**
	 * This is replaced by the caller's object when one is given, so OK changes that same instance.
	 * A non-null argument that is not a Tempos fails the cast with a ClassCastException.
	 */
	private transient Tempos tempos = new Tempos();
	/**
	 * The row being edited, or -1 while new values are being added.
	 */
	private int linhaAlterada = -1;

	public EditarTempoLinhaResultado(JDialog parent, String linha, Object object) {
		super(parent);
		setModal(true);
		// The window's close button does nothing, so the dialog can only be left through OK or
		// Cancel.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setPreferredSize(new Dimension(200, 250));
		setLayout(new BorderLayout());
		setTitle(linha);

		editTempo.setPreferredSize(new Dimension(70, 20));
		botaoAddTempo.setMargin(new Insets(2, 2, 2, 2));
		panelTempo.add(labelTempo);
		panelTempo.add(editTempo);
		panelTempo.add(botaoAddTempo);
		add(panelTempo, BorderLayout.NORTH);
		panelBotoes.add(botaoOk);
		panelBotoes.add(botaoCancelar);
		add(panelBotoes, BorderLayout.SOUTH);
		scrollTempo.setPreferredSize(new Dimension(200, 50));
		add(scrollTempo, BorderLayout.CENTER);

		if (object != null) {
			tempos = (Tempos) object;
		}

		populateTalbeWithTempos();

		pack();
		setLocationRelativeTo(parent);
		Funcoes.montaEnter(panelTempo);

		tableTempo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					int row = ((JTable) e.getSource()).getSelectedRow();
					if (row >= 0) {
						modTempo.removeLine(row);
					}
				}
			}
		});

		tableTempo.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					alteraTempo(tableTempo.getSelectedRow());
				}
			}
		});

		tableTempo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE && tableTempo.getSelectedRow() > -1) {
					e.consume();
					// The space key is consumed so the table does not handle it, and the edit runs
					// after the current key event has finished.
					SwingUtilities.invokeLater(() -> alteraTempo(tableTempo.getSelectedRow()));
				}
			}
		});
	}

	private void alteraTempo(int row) {
		if (row > -1) {
			linhaAlterada = row;
			// Loads the row's value into the text field. The next press of the add button then
			// overwrites this row instead of adding a new one.
			editTempo.setText(modTempo.getValueAt(linhaAlterada, 0).toString());
			editTempo.grabFocus();
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == botaoOk) {
			populateTemposWhitTable();
			setVisible(false);
		} else if (e.getSource() == botaoCancelar) {
			// Only the table is emptied. tempos is left untouched, so getTempos still returns the
			// earlier values.
			while (tableTempo.getRowCount() > 0) {
				modTempo.removeLine(0);
			}
			setVisible(false);
		} else if (e.getSource() == botaoAddTempo) {
			// A value that already exists in another row is ignored. With rows "10" and "20",
			// editing row 0 to "20" finds row 1, so nothing changes, the field is cleared and row
			// 0 stays selected for editing.
			int localizado = modTempo.localizar(0, editTempo.getText());
			if (localizado < 0 || (linhaAlterada > -1 && localizado == linhaAlterada)) {
				if (linhaAlterada > -1) {
					modTempo.setValueAt(editTempo.getText(), linhaAlterada, 0);
					linhaAlterada = -1;
				} else {
					modTempo.addLine(new String[]{editTempo.getText()});
					editTempo.grabFocus();
				}
			}
			editTempo.setText("");
		}
	}

	public Tempos getTempos() {
		return tempos;
	}

	private void populateTalbeWithTempos() {
		for (String tempo : tempos.getTempos()) {
			modTempo.addLine(new Object[]{tempo});
		}
	}

	private void populateTemposWhitTable() {
		// Rebuilds tempos from scratch in table order, so deleted rows disappear and edited rows
		// replace their old values.
		tempos.clear();
		for (int i = 0; i < tableTempo.getRowCount(); i++) {
			String tempo = tableTempo.getValueAt(i, 0).toString();
			tempos.add(tempo);
		}
	}
}
