/*
 * Shows a modal dialog that edits a list of integer times for one result line, whose text becomes
 * the title. The constructor copies the existing Tempos values into a one-column table; the top
 * row appends typed values to the table. Ok parses every row back into the same Tempos object and
 * hides the dialog, while Cancel empties the table and hides it without touching Tempos. Callers
 * read getTempos after the modal call returns, and a Tempos passed in is changed in place on Ok.
 */
package evtevex.laboratorio.util.parsers.reacao;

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
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class EditarTempoLinhaResultado extends JDialog implements ActionListener {
	private JPanel panelTempo = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JLabel labelTempo = new JLabel("Tempo");
	private TTextField editTempo = ComponenteFactory.novoTTextField(5, 1);
	private JButton botaoAddTempo = ComponenteFactory.novoJButton("Ok", 'k', this);
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton botaoOk = ComponenteFactory.novoJButton("Ok", 'O', this);
	private JButton botaoCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);
	private ModeloGridTable modTempo = new ModeloGridTable(new String[]{"Tempo"});
	private JTable tableTempo = ComponenteFactory.novoJTable(modTempo);
	private JScrollPane scrollTempo = new JScrollPane(tableTempo);
	/**
	 * Empty default, kept when the constructor receives null, so getTempos never returns null.
	 */
	private Tempos tempos = new Tempos();
	
	public EditarTempoLinhaResultado(JDialog parent, String linha, Object tempos) {
		super(parent);
		setModal(true);
		// The window's close button does nothing, so only Ok or Cancel can hide the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setPreferredSize(new Dimension(200, 250));
		setLayout(new BorderLayout());
		setTitle(linha);
		
		editTempo.setPreferredSize(new Dimension(70, 20));
		
		botaoAddTempo.setMargin(new Insets(2,2,2,2));
		panelTempo.add(labelTempo);
		panelTempo.add(editTempo);
		panelTempo.add(botaoAddTempo);
		add(panelTempo, BorderLayout.NORTH);
		
		panelBotoes.add(botaoOk);
		panelBotoes.add(botaoCancelar);
		add(panelBotoes, BorderLayout.SOUTH);
		
		scrollTempo.setPreferredSize(new Dimension(200, 50));
		add(scrollTempo, BorderLayout.CENTER);
		
		// Keeps the caller's object itself rather than a copy, so Ok's clear and add calls change
		// the caller's Tempos; an argument of any other type fails here with ClassCastException.
		if (tempos != null) this.tempos = (Tempos) tempos;
		populateTalbeWithTempos();

		pack();
		setLocationRelativeTo(parent);
		Funcoes.montaEnter(panelTempo);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.botaoOk) {
			populateTemposWhitTable();
			setVisible(false);
		} else if (e.getSource() == this.botaoCancelar) {
			// Removes the first row until none are left; this empties only the table, and Tempos
			// keeps its earlier values.
			while(this.tableTempo.getRowCount() > 0)
				this.modTempo.removeLine(0);
			setVisible(false);
		} else if (e.getSource() == this.botaoAddTempo) {
			// The typed text is stored as a String without checking; it is only parsed to an
			// integer when Ok is pressed.
			this.modTempo.addLine(new String[]{this.editTempo.getText()});
			this.editTempo.setText("");
			this.editTempo.grabFocus();
		}
	}
	
	/**
	 * Returns the same object given to the constructor (or the default), holding the table values
	 * only after Ok.
	 */
	public Tempos getTempos() { return tempos; }
	
	private void populateTalbeWithTempos() {
		for (Integer tempo : this.tempos.getTempos())
			this.modTempo.addLine(new Object[]{tempo});
	}
	
	/**
	 * All rows are parsed into a separate list before tempos is cleared, so a row that is not an
	 * integer (for example an empty add) throws NumberFormatException and leaves tempos unchanged.
	 */
	private void populateTemposWhitTable() {
		List<Integer> lidos = new ArrayList<Integer>();
		for (int i = 0; i < this.tableTempo.getRowCount(); i++) {
			lidos.add(Integer.valueOf(this.tableTempo.getValueAt(i, 0).toString()));
		}
		this.tempos.clear();
		for (Integer tempo : lidos)
			this.tempos.add(tempo);
	}
}
