/*
 * Modal dialog asking for a new rack. The answer stays in the rack field and is read through
 * getRack after the dialog closes. setRack pre-fills both the field and the text box. Ok keeps the
 * typed text, while Cancel resets the answer to "".
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasmp;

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

public class SolicitarRack extends JDialog
{
	JPanel painelTopo;
	JPanel painelBotoes;
	JButton botaoOK = new JButton("Ok");
	JButton botaoCancelar = new JButton("Cancelar");
	JLabel jLabel1 = new JLabel();
	TTextField jTextField1 = new TTextField(4, TTextField.INTEIRO);
	/**
	 * Starts empty, so getRack returns "" if the window is closed without any button and setRack
	 * was never called.
	 */
	String rack = "";

	public SolicitarRack()
	{
		painelTopo = new JPanel(new GridBagLayout());
		painelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		Funcoes.montaEnter(painelTopo);
		Funcoes.montaEnter(painelBotoes);

		botaoOK.setMnemonic('S');

		jLabel1.setText("Informe a nova rack:");

		jTextField1.setText("");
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

		setSize(new Dimension(100, 100));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(painelTopo, BorderLayout.CENTER);
		getContentPane().add(painelBotoes, BorderLayout.SOUTH);
		// Being modal, setVisible(true) blocks until dispose, so the caller can read getRack right
		// after it returns.
		setModal(true);

		//<editor-fold defaultstate="collapsed" desc="Implementação dos listeners">
		botaoOK.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (jTextField1.getText().trim().length() >= 0)
				{
					// The text is stored untrimmed, exactly as typed.
					rack = jTextField1.getText();
					dispose();
				}
			}
		});

		botaoCancelar.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Cancel also discards any value given through setRack, so "" means either
				// cancelled or left blank.
				rack = "";
				dispose();
			}
		});
		//</editor-fold>
	}

	public String getRack()
	{
		return rack;
	}

	/**
	 * Sets the initial answer and shows it in the field. Closing the window without a button keeps
	 * this value.
	 */
	public void setRack(String rack)
	{
		this.rack = rack;
		jTextField1.setText(rack);
	}
}
