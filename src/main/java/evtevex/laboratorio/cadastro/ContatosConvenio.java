/*
 * Dialog for editing a list of contacts, each kept as a row of five strings in a grid table model.
 * Callers load rows with setContatos and read them back as ContatoConvenio objects with
 * getContatos. The OK button checks the entry fields, then either appends a row or overwrites the
 * row that the space key loaded into the fields. alterandoLinha holds that pending-edit index and
 * is shared by the key listener, the delete handling and adicionarContato; it is -1 when no edit
 * is pending.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ComponenteUtils;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class ContatosConvenio extends AbstractDialogoOKCancelar implements
		ActionListener {

	JLabel labelContatoNome = new JLabel("Nome:"), labelContatoFone = new JLabel(
			"Fone:"), labelContatoCelular = new JLabel("Celular:"),
			labelContatoCargo = new JLabel("Cargo:"), labelContatoEmail = new JLabel(
					"E-mail:");
	TTextField textContatoNome = new TTextField(150, TTextField.TEXTO);
	/**
	 * Both phone fields take the phone mask from ParametrosGerais, and iniciar passes the same
	 * mask again to ComponenteUtils.novaMascaraTelefone.
	 */
	TTextFieldTelefone textContatoFone = new TTextFieldTelefone(20,
			ParametrosGerais.getMascaraFone()), textContatoCelular = new TTextFieldTelefone(
			20, ParametrosGerais.getMascaraFone());
	TTextField textContatoCargo = new TTextField(100), textContatoEmail = new TTextField(
			100);
	/**
	 * Rows are read and written by position, so this header order must match the COLUNA_* indices
	 * and the array order used in every addLine call.
	 */
	ModeloGridTable modeloContatos = new ModeloGridTable(new String[] { "Nome",
			"Fone", "Celular", "Cargo", "E-mail" });
	JTable tableContatos = new JTable(modeloContatos) {
		@Override
		public String getToolTipText() {
			// Builds a tooltip from the whole row under the mouse, joined by " | ", such as "ANA |
			// fone | celular | cargo | email". It returns null, meaning no tooltip, when
			// rowAtPoint gives -1. Each cell is cast to String, so the cells must hold strings.
			int row = tableContatos
					.rowAtPoint(tableContatos.getMousePosition());
			if (row >= 0) {
				String nome = (String) modeloContatos.getValueAt(row, 0), fone = (String) modeloContatos
						.getValueAt(row, 1), celular = (String) modeloContatos
						.getValueAt(row, 2), cargo = (String) modeloContatos
						.getValueAt(row, 3), email = (String) modeloContatos
						.getValueAt(row, 4);
				return nome + " | " + fone + " | " + celular + " | " + cargo
						+ " | " + email;
			}
			return null;
		}
	};
	JScrollPane scrollContatos = new JScrollPane(tableContatos);
	JButton buttonOKContatos = ComponenteFactory.novoJButton("OK", this);
	final int COLUNA_NOME = 0, COLUNA_FONE = 1, COLUNA_CELULAR = 2,
			COLUNA_CARGO = 3, COLUNA_EMAIL = 4;
	/**
	 * Index of the row loaded into the fields for editing, or -1 when the next OK adds a new row.
	 */
	int alterandoLinha = -1;

	/**
	 * Chooses the constructor by owner type and returns null for an owner that is neither a Frame
	 * nor a Dialog, null included.
	 */
	public static ContatosConvenio novaInstancia(Object owner) {
		if (owner instanceof Frame) {
			return new ContatosConvenio((Frame) owner);
		} else {
			if (owner instanceof Dialog) {
				return new ContatosConvenio((Dialog) owner);
			}
		}
		return null;
	}

	public ContatosConvenio(Frame owner) {
		super(owner, "Contatos");
		// The layout is built before the dialog is placed relative to its owner.
		iniciar();
		setLocationRelativeTo(owner);
	}

	public ContatosConvenio(Dialog owner) {
		super(owner, "Contatos");
		iniciar();
		setLocationRelativeTo(owner);
	}

	/**
	 * Lays out three grid rows: name, phone and mobile; then role, email and the OK button; then
	 * the contacts table, which takes all the extra space.
	 */
	private void iniciar() {
		this.setSize(new Dimension(670, 300));
		this.setResizable(false);
		ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(),
				textContatoFone, textContatoCelular);
		Dimension d;
		// These tiny preferred widths keep the stretched components from sizing to their content,
		// so GridBagLayout's fill and weights set their real width.
		scrollContatos.setPreferredSize(d = new Dimension(20, 20));
		textContatoNome.setPreferredSize(d = new Dimension(20, 20));
		// Equal preferred, minimum and maximum sizes keep the phone, mobile and role fields and
		// the button at a fixed width.
		textContatoFone.setPreferredSize(d = new Dimension(110, 20));
		textContatoFone.setMinimumSize(d);
		textContatoFone.setMaximumSize(d);
		textContatoCelular.setPreferredSize(d = new Dimension(110, 20));
		textContatoCelular.setMinimumSize(d);
		textContatoCelular.setMaximumSize(d);
		textContatoCargo.setPreferredSize(d = new Dimension(110, 20));
		textContatoCargo.setMinimumSize(d);
		textContatoCargo.setMaximumSize(d);
		textContatoEmail.setPreferredSize(d = new Dimension(20, 20));
		textContatoEmail.setMinimumSize(d);
		textContatoEmail.setMaximumSize(d);
		buttonOKContatos.setPreferredSize(d = new Dimension(40, 20));
		buttonOKContatos.setMinimumSize(d);
		buttonOKContatos.setMaximumSize(d);
		buttonOKContatos.setMargin(new Insets(2, 2, 2, 2));
		// Widths are given in header order; the name column is passed 0 and the others fixed pixel
		// values.
		modeloContatos.setColumnSize(new int[] { 0, 100, 100, 90, 110 },
				tableContatos);

		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 0, 0, 0);
		panel.add(labelContatoNome, c);
		c.gridx++;
		// The name field spans three grid columns, 1 to 3, which is why the next cell starts at
		// gridx 4.
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(textContatoNome, c);
		c.gridwidth = 1;
		c.gridx += 3;
		// A 20-pixel left inset separates each label from the field before it.
		c.insets = new Insets(1, 20, 0, 0);
		c.weightx = 0;
		panel.add(labelContatoFone, c);
		c.gridx++;
		c.insets = new Insets(1, 0, 0, 0);
		panel.add(textContatoFone, c);
		c.gridx++;
		c.insets = new Insets(1, 20, 0, 0);
		panel.add(labelContatoCelular, c);
		c.gridx++;
		c.insets = new Insets(1, 0, 0, 0);
		panel.add(textContatoCelular, c);

		c.gridx = 0;
		c.gridy++;
		c.insets = new Insets(0, 0, 0, 0);
		panel.add(labelContatoCargo, c);
		c.gridx++;
		panel.add(textContatoCargo, c);
		c.gridx++;
		c.insets = new Insets(0, 20, 0, 0);
		panel.add(labelContatoEmail, c);
		c.gridx++;
		// Email spans five columns, gridx 3 to 7, which puts the OK button at gridx 8.
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.insets = new Insets(0, 0, 0, 0);
		panel.add(textContatoEmail, c);
		c.gridx += 5;
		c.gridwidth = 1;
		c.weightx = 0;
		panel.add(buttonOKContatos, c);

		c.gridy++;
		c.gridx = 0;
		// A width of 10 lets the table run under every cell of the rows above, which use gridx 0
		// to 8.
		c.gridwidth = 10;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = new Insets(10, 0, 0, 0);
		panel.add(scrollContatos, c);

		// Delete remove o contato selecionado; espaço carrega-o nos campos para alteração
		tableContatos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The delete question is asked only when a row is selected and the key is Delete.
				// After a removal, alterandoLinha is kept on the same contact: it is cleared if
				// that row was deleted and lowered if an earlier row went. For example, editing
				// row 3 and deleting row 1 makes it 2.
				if (tableContatos.getSelectedRow() > -1
						&& e.getKeyCode() == KeyEvent.VK_DELETE
						&& Funcoes.mensagem(
								ContatosConvenio.this,
								"Deseja excluir o registro selecionado?",
								Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					int linha = tableContatos.getSelectedRow();
					modeloContatos.removeLine(linha);
					if (linha == alterandoLinha) {
						alterandoLinha = -1;
					} else if (linha < alterandoLinha) {
						alterandoLinha--;
					}
				} else {
					if (tableContatos.getSelectedRow() > -1
							&& e.getKeyCode() == KeyEvent.VK_SPACE) {
						// Space loads the selected row into the fields and records its index, so
						// the next OK overwrites that row instead of adding one. toString is
						// called on each cell, so the cells must be non-null.
						alterandoLinha = tableContatos.getSelectedRow();
						textContatoNome.setText(modeloContatos.getValueAt(
								alterandoLinha, COLUNA_NOME).toString());
						textContatoFone.setText(modeloContatos.getValueAt(
								alterandoLinha, COLUNA_FONE).toString());
						textContatoCelular.setText(modeloContatos.getValueAt(
								alterandoLinha, COLUNA_CELULAR).toString());
						textContatoCargo.setText(modeloContatos.getValueAt(
								alterandoLinha, COLUNA_CARGO).toString());
						textContatoEmail.setText(modeloContatos.getValueAt(
								alterandoLinha, COLUNA_EMAIL).toString());
						textContatoNome.grabFocus();
					}
				}
			}
		});

		// Applies the general upper-case setting to the dialog's fields, then exempts the email
		// field afterwards so addresses keep their case.
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		textContatoEmail.setUpperCase(false);
		ScreenUtil.requisitarFoco(textContatoNome);
	}

	/**
	 * Gives each column a width equal to the largest of its header text width plus 18 and each
	 * cell's text width plus 10, counting null cells as 15. For example, a 30-pixel header gives
	 * 48, and a 60-pixel cell raises that to 70. It returns an empty array when there is no table.
	 */
	private int[] calculaTamanhoColunas() {
		if (tableContatos != null) {
			FontMetrics met = tableContatos.getFontMetrics(tableContatos
					.getFont());
			int[] tamCols = new int[modeloContatos.getColumnCount()];
			for (int i = 0; i < tamCols.length; i++) {
				int tamanho = met.stringWidth(modeloContatos.getColumnName(i)) + 18;
				for (int j = 0; j < modeloContatos.getRowCount(); j++) {
					int tmp = 15;
					if (met != null && modeloContatos.getValueAt(j, i) != null) {
						tmp = met.stringWidth(modeloContatos
								.getValueAt(j, i).toString()) + 10;
					}
					if (tmp > tamanho)
						tamanho = tmp;
				}
				tamCols[i] = tamanho;
			}
			return tamCols;
		} else {
			return new int[0];
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the OK button adds or saves a contact; events from any other source go to the base
		// dialog's handler.
		if (e.getSource() == buttonOKContatos) {
			adicionarContato();
		} else {
			super.actionPerformed(e);
		}
	}

	private void adicionarContato() {
		if (Funcoes.textoVazio(textContatoNome)) {
			Funcoes.mensagem(this,
					"Algum nome/descrição deve ser informado.",
					Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textContatoNome);
			return;
		} else {
			if (Funcoes.textoVazio(textContatoFone)
					&& Funcoes.textoVazio(textContatoCelular)
					&& Funcoes.textoVazio(textContatoEmail)) {
				Funcoes.mensagem(this,
						"Algum telefone ou e-mail deve ser informado.",
						Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textContatoFone);
				return;
			} else {
				if (!Funcoes.textoVazio(textContatoEmail.getText())
						&& textContatoEmail.getText().indexOf("@") <= 0) {
					Funcoes.mensagem(this, "E-mail inválido",
							Funcoes.MENSAGEM_AVISO);
					textContatoEmail.selectAll();
					textContatoEmail.grabFocus();
					return;
				}
			}
		}
		// With no pending edit a new row is appended; otherwise the loaded row's five cells are
		// overwritten in place and the edit index goes back to -1.
		if (alterandoLinha == -1) {
			modeloContatos.addLine(new String[] { textContatoNome.getText(),
					textContatoFone.getText(), textContatoCelular.getText(),
					textContatoCargo.getText(), textContatoEmail.getText() });
		} else {
			modeloContatos.setValueAt(textContatoNome.getText(),
					alterandoLinha, COLUNA_NOME);
			modeloContatos.setValueAt(textContatoFone.getText(),
					alterandoLinha, COLUNA_FONE);
			modeloContatos.setValueAt(textContatoCelular.getText(),
					alterandoLinha, COLUNA_CELULAR);
			modeloContatos.setValueAt(textContatoCargo.getText(),
					alterandoLinha, COLUNA_CARGO);
			modeloContatos.setValueAt(textContatoEmail.getText(),
					alterandoLinha, COLUNA_EMAIL);
			alterandoLinha = -1;
		}
		// The fields are cleared only after a successful save, ready for the next entry.
		textContatoNome.clear();
		textContatoFone.clear();
		textContatoCelular.clear();
		textContatoCargo.clear();
		textContatoEmail.clear();
		ScreenUtil.requisitarFoco(textContatoNome);
	}

	/**
	 * Replaces every row with the given contacts in list order; the list itself must not be null.
	 */
	public void setContatos(ArrayList<ContatoConvenio> contatos) {
		modeloContatos.clear();
		for (ContatoConvenio c : contatos) {
			modeloContatos.addLine(new String[] { c.nome, c.fone, c.celular,
					c.cargo, c.email });
		}
	}

	/**
	 * Builds a new list from the rows in table order, calling toString on each cell, so every cell
	 * must hold a value.
	 */
	public ArrayList<ContatoConvenio> getContatos() {
		ArrayList<ContatoConvenio> c = new ArrayList<ContatoConvenio>();
		for (int i = 0; i < modeloContatos.getRowCount(); i++) {
			c.add(new ContatoConvenio(
					modeloContatos.getValueAt(i, COLUNA_NOME).toString(),
					modeloContatos.getValueAt(i, COLUNA_FONE).toString(),
					modeloContatos.getValueAt(i, COLUNA_CELULAR).toString(),
					modeloContatos.getValueAt(i, COLUNA_CARGO).toString(),
					modeloContatos.getValueAt(i, COLUNA_EMAIL).toString()));
		}
		return c;
	}

}
