/*
 * Dialog that collects a start date and an end date as text. Each field can open a date picker
 * from its side button or with F2. OK is accepted only when both texts pass Funcoes.verificaData,
 * and the getters return the raw field text.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
class FiltroDataConvenio extends AbstractDialogoOKCancelar {

	private final TTextField textDataInicial = new TTextField(10, TTextField.DATA);

	private final TTextField textDataFinal = new TTextField(10, TTextField.DATA);

	private final JButton buttonDataInicial = ComponenteFactory.novoJButton(this, true);

	private final JButton buttonDataFinal = ComponenteFactory.novoJButton(this, true);

	public FiltroDataConvenio(Frame pai)
	{
		super(pai, "Filtro");
		montaTela(pai);
		ScreenUtil.requisitarFoco(textDataInicial);
	}

	/**
	 * Column 0 holds the labels, column 1 the date fields, which stretch horizontally because
	 * weightx is 1, and column 2 fixed 20×20 buttons. The shared constraints object is reset to
	 * weightx 0 and fill NONE before the buttons are placed.
	 */
	private void montaTela(Frame pai)
	{
		JPanel panelCentral = this.getPanelCentral();
		panelCentral.setLayout(new GridBagLayout());
		this.setSize(new Dimension(250, 120));
		this.setLocationRelativeTo(pai);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		panelCentral.add(new JLabel("Data inicial:"), c);
		c.gridy++;
		panelCentral.add(new JLabel("Data final:"), c);

		c.gridx = 1;
		c.gridy = 0;
		textDataInicial.setPreferredSize(new Dimension(80, 20));
		textDataFinal.setPreferredSize(new Dimension(80, 20));
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelCentral.add(textDataInicial, c);
		c.gridy++;
		panelCentral.add(textDataFinal, c);

		buttonDataInicial.setPreferredSize(new Dimension(20, 20));
		buttonDataFinal.setPreferredSize(new Dimension(20, 20));
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 2;
		c.gridy = 0;
		panelCentral.add(buttonDataInicial, c);
		c.gridy++;
		panelCentral.add(buttonDataFinal, c);

		// F2 opens the same picker as the side button, anchored to that button.
		textDataInicial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e)
			{
				if(e.getKeyCode() == KeyEvent.VK_F2)
				{
					Funcoes.mostraData(textDataInicial, buttonDataInicial, getPanelCentral(), true);
				}
			}
		});

		textDataFinal.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e)
			{
				if(e.getKeyCode() == KeyEvent.VK_F2)
				{
					Funcoes.mostraData(textDataFinal, buttonDataFinal, getPanelCentral(), true);
				}
			}
		});
	}

	/**
	 * Only the two picker buttons are handled here; every other source, such as OK and Cancel,
	 * goes to the superclass.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == buttonDataInicial)
		{
			Funcoes.mostraData(textDataInicial, buttonDataInicial, this.getPanelCentral(), true);
		}
		else if(e.getSource() == buttonDataFinal)
		{
			Funcoes.mostraData(textDataFinal, buttonDataFinal, this.getPanelCentral(), true);
		}
		else
		{
			super.actionPerformed(e);
		}
	}

	/**
	 * Both fields must pass verificaData; otherwise an error message is shown and false is
	 * returned. The order of the two dates is not compared.
	 */
	public boolean acaoOk()
	{
		if(Funcoes.verificaData(textDataInicial.getText()) && Funcoes.verificaData(textDataFinal.getText()))
		{
			return true;
		}
		else
		{
			Funcoes.mensagem(this, "Data inválida", Funcoes.MENSAGEM_ERRO);
			return false;
		}
	}

	public String getDataInicial()
	{
		return textDataInicial.getText();
	}

	public String getDataFinal()
	{
		return textDataFinal.getText();
	}

	/**
	 * An invalid string is ignored and the field keeps its previous text; setDataFinal below
	 * follows the same rule.
	 */
	public void setDataInicial(String data)
	{
		if(Funcoes.verificaData(data))
		{
			textDataInicial.setText(data);
		}
	}

	public void setDataFinal(String data)
	{
		if(Funcoes.verificaData(data))
		{
			textDataFinal.setText(data);
		}
	}

}
