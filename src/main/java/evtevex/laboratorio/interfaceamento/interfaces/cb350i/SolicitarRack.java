/*
 * Shows a modal dialog that asks for a new rack value. The caller pre-fills it with setRack and
 * shows it with setVisible(true), which blocks because the dialog is modal. The caller then reads
 * getRack, which holds the typed text after OK or an empty string after Cancelar.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cb350i;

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
	 * Result read by getRack; it holds the pre-filled value until a button replaces it.
	 */
	String rack = "" ;
	
	public SolicitarRack() {
		painelTopo = new JPanel( new GridBagLayout() );
		painelBotoes = new JPanel( new FlowLayout(FlowLayout.RIGHT) );
		
		Funcoes.montaEnter(painelTopo);
		Funcoes.montaEnter(painelBotoes);
		
		botaoOK.setMnemonic('S');
		jLabel1.setText("Informe a nova rack:");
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
		
		this.setSize( new Dimension(100, 100) );
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(painelTopo, java.awt.BorderLayout.CENTER);
		this.getContentPane().add(painelBotoes, java.awt.BorderLayout.SOUTH);
		this.setModal(true);
		
		// OK copies the field text into rack and disposes the dialog.
		botaoOK.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ( jTextField1.getText().trim().length() >= 0 ) {
					rack = jTextField1.getText();
					dispose();
				}
			}
		});
		
		// Cancelar resets the result to an empty string, which alteraRack treats as no change.
		botaoCancelar.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rack = "";
				dispose();
			}
		});
	}
	
	public String getRack() {
		return rack;
	}
	
	/**
	 * Sets both the result and the field, so closing through the title bar leaves getRack
	 * returning the pre-filled value.
	 */
	public void setRack(String rack) {
		this.rack = rack;
		jTextField1.setText( rack );
	}
}
