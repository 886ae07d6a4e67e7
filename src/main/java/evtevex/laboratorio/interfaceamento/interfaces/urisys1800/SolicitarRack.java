/*
 * A small modal dialog asks for a rack value. setRack prefills the field, setVisible blocks until
 * OK or Cancel disposes the dialog, and getRack then returns the typed text, or an empty string
 * after Cancel.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urisys1800;

import evtevex.util.Funcoes;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class SolicitarRack extends JDialog {
	JPanel painelTopo;
	JPanel painelBotoes;
	JButton botaoOK = new JButton("Ok");
	JButton botaoCancelar = new JButton("Cancelar");
	JLabel jLabel1 = new JLabel();
	TTextField jTextField1 = new TTextField(4, TTextField.INTEIRO);
	/**
	 * Starts empty, so getRack returns an empty string if setRack was never called and no button
	 * was pressed.
	 */
	String rack = "";

	public SolicitarRack() {
		painelTopo = new JPanel(new GridBagLayout());
		painelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		Funcoes.montaEnter(painelTopo);
		Funcoes.montaEnter(painelBotoes);
		botaoOK.setMnemonic('S');
		jLabel1.setText("Informe a nova rack:");

		// This initial text is replaced when the caller uses setRack before showing the dialog.
		jTextField1.setText("127.0.0.1");
		jTextField1.setSize(new Dimension(80, 20));
		jTextField1.setPreferredSize(new Dimension(80, 20));
		jTextField1.setMaximumSize(new Dimension(80, 20));
		jTextField1.setMinimumSize(new Dimension(80, 20));

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;

		painelTopo.add(jLabel1, c);

		c.gridy++;
		painelTopo.add(jTextField1, c);

		painelBotoes.add(botaoOK);
		painelBotoes.add(botaoCancelar);

		this.setSize(new Dimension(100, 100));
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(painelTopo, BorderLayout.CENTER);
		this.getContentPane().add(painelBotoes, BorderLayout.SOUTH);
		this.setModal(true);

		botaoOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK copies the field text into rack, then dispose unblocks the caller waiting in
				// setVisible.
				if (jTextField1.getText().trim().length() >= 0) {
					rack = jTextField1.getText();
					dispose();
				}

			}
		});

		botaoCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel clears rack, so the caller keeps its old value on an empty answer.
				rack = "";
				dispose();
			}
		});
	}

	/**
	 * Retorna a rack informada.
	 * 
	 * @return - rack.
	 */
	public String getRack() {
		return rack;
	}

	/**
	 * Altera o rack para edição.
	 * 
	 * @param rack
	 */
	public void setRack(String rack) {
		// The field is set too, so the prompt opens showing the current rack for editing.
		this.rack = rack;
		jTextField1.setText(rack);
	}

}
