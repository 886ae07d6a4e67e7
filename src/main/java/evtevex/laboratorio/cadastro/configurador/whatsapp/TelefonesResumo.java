/*
 * Dialog for editing a list of mobile numbers, shown as a one-column table. The list is loaded
 * from a semicolon-separated string with setTelefones and written back with getTelefones. Numbers
 * are added from a masked field with the OK button, duplicates are skipped, and the Delete key
 * removes the selected row after confirmation.
 */
package evtevex.laboratorio.cadastro.configurador.whatsapp;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ComponenteUtils;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

/**
 * <p>Título: TelefonesResumo.java</p>
 *
 * <p>Descrição: recebe a lista de telefones para resumir em uma lista</p>
 *
 */
class TelefonesResumo extends AbstractDialogoOKCancelar {

	private TTextFieldTelefone textFone = new TTextFieldTelefone(20,
			ParametrosGerais.getMascaraFone());

	private JButton buttonOKFone = ComponenteFactory.novoJButton("OK", 'O', this);

	private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Celular"});

	private JTable tabela = new JTable(modelo);

	/**
	 * Returns null for an owner that is neither a Frame nor a Dialog, including null, so callers
	 * must check the result.
	 */
	public static TelefonesResumo novaInstancia(Window owner) {
		if (owner instanceof Frame) {
			return new TelefonesResumo((Frame)owner);
		}
		else if (owner instanceof Dialog) {
			return new TelefonesResumo((Dialog)owner);
		}
		else {
			return null;
		}
	}

	public TelefonesResumo(Frame owner) {

		super(owner, "Telefones");
		montaTela();
	}

	public TelefonesResumo(Dialog owner) {
		super(owner, "Telefones");
		montaTela();
	}

	/**
	 * Row 0 holds the label, the masked field and the OK button, and row 1 holds the table across
	 * all three columns, taking all spare space. The label mnemonic 'e' moves focus to textFone.
	 */
	private void montaTela() {
		setSize(new Dimension(250, 300));
		setLocationRelativeTo(getParent());
		JPanel p = getPanelCentral();
		p.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;//inicio dos campos da coluna
		JLabel labelCelular = new JLabel("Celular:");
		labelCelular.setDisplayedMnemonic('e');
		labelCelular.setLabelFor(textFone);
		p.add(labelCelular, c);
		c.gridx++;
		c.weightx = 1D;
		c.fill = GridBagConstraints.HORIZONTAL;
		textFone.setPreferredSize(new Dimension(70, 20));
		textFone.setMinimumSize(new Dimension(70, 20));
		p.add(textFone, c);
		c.gridx++;
		c.weightx = 0D;
		c.fill = GridBagConstraints.NONE;
		buttonOKFone.setPreferredSize(new Dimension(40, 20));
		buttonOKFone.setMinimumSize(new Dimension(40, 20));
		buttonOKFone.setMaximumSize(new Dimension(40, 20));
		p.add(buttonOKFone, c);
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1D;
		c.weighty = 1D;
		c.gridwidth = 3;
		p.add(new JScrollPane(tabela), c);
		tabela.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				// Only acts when a row is selected, and removes it only after the confirmation
				// returns YES_OPTION.
				if (e.getKeyCode() == KeyEvent.VK_DELETE && tabela.getSelectedRow() > -1) {
					if (Funcoes.mensagem(TelefonesResumo.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) ==
							JOptionPane.YES_OPTION) {
						modelo.removeLine(tabela.getSelectedRow());
					}

				}
			}

		});
		ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(),
				textFone);
		ScreenUtil.requisitarFoco(textFone);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonOKFone) {
			// A number is added only if its text, with "(", ")" and "-" removed, is non-empty and
			// the exact masked text is not already in column 0. For example, entering "(11)
			// 9999-0000" twice keeps one row. The field is cleared either way.
			if (!Funcoes.textoVazio(StringUtil.limpaString(textFone.getText(), new String[]{"(", ")", "-"})) &&
					modelo.localizar(0, textFone.getText()) < 0) {
				modelo.addLine(new String[]{textFone.getText()});
			}
			textFone.clear();
			ScreenUtil.requisitarFoco(textFone);
		}
		else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Replaces all rows, and a null or empty string leaves the table empty. For example, "a;b"
	 * gives two rows, while "a;;b" also adds an empty middle row, since split drops only trailing
	 * empty parts.
	 */
	public void setTelefones(String valores) {
		modelo.clear();
		if (!Funcoes.textoVazio(valores)) {
			String[] v = valores.split(";");
			for (String s : v) {
				modelo.addLine(new String[]{s});
			}
		}
	}


	/**
	 * Joins the rows with ";" and no trailing separator, returning "" for an empty table, in the
	 * same format setTelefones reads.
	 */
	public String getTelefones() {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < modelo.getRowCount(); i++) {
			if (buf.length() > 0) {
				buf.append(";");
			}
			buf.append(modelo.getValueAt(i, 0));
		}
		return buf.toString();
	}

	/**
	 * Accepts OK without any validation.
	 */
	public boolean acaoOk() {
		return true;
	}
}
